// Stand-in for Baidu's location SDK (a location service, not rebuilt): the request's options.
package com.baidu.location;

public class LocationClientOption {
    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;
    boolean openGps;
    int priority;

    public void setCoorType(String type) {}

    public void disableCache(boolean disable) {}

    public void setAddrType(String type) {}

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
