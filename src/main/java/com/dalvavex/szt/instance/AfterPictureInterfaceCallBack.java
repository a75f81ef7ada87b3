package com.dalvavex.szt.instance;

/** Called by the camera screen once a picture is taken. */
public interface AfterPictureInterfaceCallBack {
    boolean AfterTakePicture();
}
