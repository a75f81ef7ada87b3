// Stand-in for Baidu's location SDK (a location service, not rebuilt): the listener of a fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    default void onReceivePoi(BDLocation location) {}
}
