package com.elmerex.video.connection;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import com.elmerex.video.Util;

/**
 * The connection kind of the systems (SDK 8 and 14) where the engine binds its sockets to the data interface
 * itself: it opens the network, waits for its interface, and hands its name to the engine. The workers
 * ConnectionMultiplex$1..$3 do the waiting and report 260 / 261 to the engine.
 */
public class ConnectionMultiplex extends ConnectionImpl {
    public static boolean connecting = false;
    public static boolean dataConnectionEnabled = true;
    public static boolean restoreOnDataDisabled = true;
    public static boolean apnConfigured = false;
    public static long retryInterval = 1000L;
    public String interfaceName = "";
    public int networkType = -1;
    public int accessType = -1;
    /** One connector for each way of opening: the active network's, then Wi-Fi's. */
    public final Thread[] connectors = new Thread[2];
    public int connectorIndex = 0;

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public void refreshNetworkType() {
        NetworkInfo info = activeNetwork();
        networkType = info == null ? -1 : info.getType();
    }

    public void checkDataConnection() {
        dataConnectionEnabled = mobileDataEnabled();
    }

    /** True once the open network has an interface; its name is kept in interfaceName. */
    public boolean hasInterface() {
        Network network = manager().getActiveNetwork();
        LinkProperties link = network == null ? null : manager().getLinkProperties(network);
        interfaceName = link == null || link.getInterfaceName() == null ? "" : link.getInterfaceName();
        return interfaceName.length() > 0;
    }

    /** Asks for the network; 0 when asked, -1 when there is none to ask for. */
    public int startOpen() {
        refreshNetworkType();
        return networkType == -1 ? -1 : 0;
    }

    public void restoreConnection() {
        interfaceName = "";
        connecting = false;
    }

    public void openConnection(int type) {
        accessType = type;
        connecting = true;
        refreshNetworkType();
        Util.Trace("ConnectionMultiplex open type=" + type + " networkType=" + networkType);
        connectorIndex = type == ConnectivityManager.TYPE_WIFI ? 1 : 0;
        connectors[0] = new Thread(this::refreshNetworkType);
        connectors[1] = new Thread(this::refreshNetworkType);
        if (networkType == -1) {
            new Thread(new ConnectionMultiplex$3(this)).start();
        } else {
            new Thread(new ConnectionMultiplex$1(this)).start();
        }
    }

    /** After airplane mode changes: once mobile data is allowed, opens the connection again. */
    public void reopen() {
        new Thread(new ConnectionMultiplex$2(this)).start();
    }
}
