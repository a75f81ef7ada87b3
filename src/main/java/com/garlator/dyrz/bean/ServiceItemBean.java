package com.garlator.dyrz.bean;

/** One auth type on the home screen: its id, name and icon. */
public class ServiceItemBean {
    private final int id;
    private final String text;
    private final int pictureId;

    public ServiceItemBean(int id, String text, int pictureId) {
        this.id = id;
        this.text = text;
        this.pictureId = pictureId;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getPictureId() {
        return pictureId;
    }
}
