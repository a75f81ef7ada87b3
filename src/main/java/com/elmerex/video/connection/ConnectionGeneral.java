package com.elmerex.video.connection;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.elmerex.video.Util;

/**
 * Opens and watches the device's connection for the engine; the workers ConnectionGeneral$1..$4 wait for it
 * and report 260 (connected) or 261 (failed, with a reason) to the engine.
 */
public class ConnectionGeneral extends ConnectionImpl {
    public static int networkType = -1;
    public static boolean connecting = false;
    public static boolean dataConnectionEnabled = true;
    public static int apnRetryCount = 0;
    public static String connectedApnName = "";
    public static String connectedApnProxy = "";
    public int accessType = -1;

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    private static boolean connected(int type) {
        NetworkInfo info = activeNetwork();
        return info != null && info.getType() == type && info.isConnected();
    }

    /** Mobile data connected. */
    public static boolean c() {
        return connected(ConnectivityManager.TYPE_MOBILE);
    }

    /** Wi-Fi connected. */
    public static boolean d() {
        return connected(ConnectivityManager.TYPE_WIFI);
    }

    public void refreshNetworkType() {
        NetworkInfo info = activeNetwork();
        networkType = info == null ? -1 : info.getType();
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            apnName = info.getExtraInfo() == null ? "" : info.getExtraInfo();
            apnProxy = Proxy.getDefaultHost() == null ? "" : Proxy.getDefaultHost();
        }
    }

    public void checkDataConnection() {
        dataConnectionEnabled = mobileDataEnabled();
    }

    /** Opens the connection of the given kind (ConnectivityManager.TYPE_*) and reports the outcome. */
    public void openConnection(int type) {
        accessType = type;
        connecting = true;
        refreshNetworkType();
        Util.Trace("openConnection type=" + type + " networkType=" + networkType);
        if (networkType == ConnectivityManager.TYPE_MOBILE && !isConnected()) {
            apnRetryCount = 5;
            new Thread(new ConnectionGeneral$2(this)).start();
        } else if (networkType == -1) {
            new Thread(new ConnectionGeneral$4(this)).start();
        } else {
            new Thread(new ConnectionGeneral$1(this)).start();
        }
    }

    /** After airplane mode changes: once mobile data is allowed, opens the connection again. */
    public void reopen() {
        new Thread(new ConnectionGeneral$3(this)).start();
    }
}
