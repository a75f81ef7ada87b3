/*
 * Opens the connection on systems where the engine needs the data interface's name. openConnection
 * records the kind, marks connecting, reads the network type, picks a connector index (1 for
 * Wi-Fi, else 0) and builds two fresh connector threads. It then starts MobileNetworkWaiter when
 * there is no network, or InterfaceOpener otherwise. InterfaceOpener starts the chosen connector,
 * polls hasInterface, and passes the interface name to the engine as a parameter before reporting
 * success. Its loop is steered by the static flags dataConnectionEnabled, restoreOnDataDisabled,
 * apnConfigured and retryInterval, while networkType and interfaceName are per-instance fields
 * that the worker threads read and write.
 */
package com.elmerex.video.connection;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

/**
 * The connection kind of the systems (SDK 8 and 14) where the engine binds its sockets to the data interface
 * itself: it opens the network, waits for its interface, and hands its name to the engine. Its waiting
 * workers report 260 / 261 to the engine.
 */
public class ConnectionMultiplex extends ConnectionImpl {
    public static boolean connecting = false;
    public static boolean dataConnectionEnabled = true;
    /**
     * When true, InterfaceOpener resets interfaceName and connecting after it finds mobile data
     * turned off.
     */
    public static boolean restoreOnDataDisabled = true;
    /**
     * On SDK 8 and 14, lets InterfaceOpener go on when the active network is not mobile; without
     * it that case fails at once with reason 5.
     */
    public static boolean apnConfigured = false;
    /**
     * Pause between InterfaceOpener tries, in ms; at 1000 its 15 tries take about 15 s.
     */
    public static long retryInterval = 1000L;
    public String interfaceName = "";
    public int networkType = -1;
    public int accessType = -1;
    /** One connector for each way of opening: the active network's, then Wi-Fi's. */
    public final Thread[] connectors = new Thread[2];
    /**
     * Which connector InterfaceOpener starts; set by openConnection.
     */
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
        // With no active network, or no link properties for it, interfaceName becomes "" and the
        // result is false.
        Network network = manager().getActiveNetwork();
        LinkProperties link = network == null ? null : manager().getLinkProperties(network);
        interfaceName = link == null || link.getInterfaceName() == null ? "" : link.getInterfaceName();
        return interfaceName.length() > 0;
    }

    /** Asks for the network; 0 when asked, -1 when there is none to ask for. */
    public int startOpen() {
        // Only rereads the network type, so any active network gives 0.
        refreshNetworkType();
        return networkType == -1 ? -1 : 0;
    }

    /**
     * Clears the interface name and the connecting flag so a later open starts from nothing.
     */
    public void restoreConnection() {
        interfaceName = "";
        connecting = false;
    }

    public void openConnection(int type) {
        accessType = type;
        connecting = true;
        refreshNetworkType();
        Util.Trace("ConnectionMultiplex open type=" + type + " networkType=" + networkType);
        // TYPE_WIFI maps to 1; every other value, including -1, maps to 0.
        connectorIndex = type == ConnectivityManager.TYPE_WIFI ? 1 : 0;
        // New threads are built on every open because a Thread can be started only once;
        // InterfaceOpener starts the one at connectorIndex.
        connectors[0] = new Thread(this::refreshNetworkType);
        connectors[1] = new Thread(this::refreshNetworkType);
        if (networkType == -1) {
            new Thread(new MobileNetworkWaiter(this)).start();
        } else {
            new Thread(new InterfaceOpener(this)).start();
        }
    }

    /** After airplane mode changes: once mobile data is allowed, opens the connection again. */
    public void reopen() {
        new Thread(new DataConnectionWaiter(this)).start();
    }

    /** Opens the network and waits up to 15 tries for its interface. */
    private static class InterfaceOpener implements Runnable {
        final ConnectionMultiplex multiplex;

        InterfaceOpener(final ConnectionMultiplex multiplex) {
            this.multiplex = multiplex;
        }

        @Override
        public void run() {
            boolean success = false;
            Util.Trace("Custom Phone start to open WAP...");
            // Cleared so that only a name found during this run counts.
            this.multiplex.interfaceName = "";
            int i = 15;
            // The started connector rereads networkType on its own thread while this loop runs.
            this.multiplex.connectors[this.multiplex.connectorIndex].start();
            // An interface that is already up skips the polling loop entirely.
            if (this.multiplex.hasInterface()) {
                success = true;
            }
            else {
                int openResult = -1;
                while (true) {
                    // The loop runs while i is above 0, that is 15 tries, and i takes remaining
                    // after each sleep.
                    final int remaining = i - 1;
                    if (i <= 0) {
                        break;
                    }
                    try {
                        // Each try first checks the mobile-data setting. If data is off, it sends
                        // 261 reason 6 and returns without the final report. An exception while
                        // reading is only traced, and the try goes on.
                        this.multiplex.checkDataConnection();
                        if (!ConnectionMultiplex.dataConnectionEnabled) {
                            VenusActivity.getInstance().nativesendevent(261, 6, 0);
                            if (ConnectionMultiplex.restoreOnDataDisabled) {
                                this.multiplex.restoreConnection();
                            }
                            return;
                        }
                    }
                    catch (Exception e) {
                        Util.Trace("@ exception: " + e);
                    }
                    // While openResult is -1 the try asks startOpen; once it returns 0, later
                    // tries poll hasInterface. If startOpen returns -1 (no network), the next try
                    // asks again. On SDK 8 or 14 the request is made only when apnConfigured is
                    // set or the network is mobile; otherwise the opener sends reason 5 and stops.
                    if (openResult == -1) {
                        if ((Util.GetSDK() != 8 && Util.GetSDK() != 14) || ConnectionMultiplex.apnConfigured || this.multiplex.networkType == ConnectivityManager.TYPE_MOBILE) {
                            openResult = this.multiplex.startOpen();
                        }
                        else {
                            Util.Trace("Send message ENetworkError_Trans_ShowNetSetting out...1");
                            VenusActivity.getInstance().nativesendevent(261, 5, 0);
                            return;
                        }
                    }
                    else if (this.multiplex.hasInterface()) {
                        success = true;
                        break;
                    }
                    try {
                        Thread.sleep(ConnectionMultiplex.retryInterval);
                    }
                    catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    i = remaining;
                }
            }
            if (success) {
                Util.Trace("mInterfaceName = " + this.multiplex.interfaceName);
                // The name and its length reach the engine before 260, so the engine has it when
                // it hears of the connection.
                VenusActivity.getInstance().nativeSetParam("interfaceName", this.multiplex.interfaceName, this.multiplex.interfaceName.length());
                Util.Trace("...Success...");
                VenusActivity.getInstance().nativesendevent(260, 1, 0);
                Util.m_nNetwork_Connected_Type = 1;
                ConnectionMultiplex.connecting = false;
            }
            else {
                Util.Trace("...Failure...1");
                // After 15 tries without an interface: connected type -1 and 261 reason 2.
                Util.m_nNetwork_Connected_Type = -1;
                VenusActivity.getInstance().nativesendevent(261, 2, 0);
            }
        }
    }

    private static class DataConnectionWaiter implements Runnable {
        final ConnectionMultiplex multiplex;

        DataConnectionWaiter(final ConnectionMultiplex multiplex) {
            this.multiplex = multiplex;
        }

        @Override
        public void run() {
            // Same as ConnectionGeneral's waiter: one check after 1 s; the counter drops only on
            // exceptions.
            int i = 10;
            while (true) {
                try {
                    if (i > 0) {
                        Thread.sleep(1000L);
                        this.multiplex.checkDataConnection();
                        if (!ConnectionMultiplex.dataConnectionEnabled) {
                            VenusActivity.getInstance().nativesendevent(261, 6, 0);
                        }
                        else {
                            Util.Trace("@@ data connection successful!!!");
                            this.multiplex.openConnection(this.multiplex.accessType);
                        }
                    }
                }
                catch (Exception e) {
                    Util.Trace("@ exception: " + e);
                    --i;
                    continue;
                }
                break;
            }
        }
    }

    /** With no network: waits up to 10 s for mobile data to connect. */
    private static class MobileNetworkWaiter implements Runnable {
        final ConnectionMultiplex multiplex;

        MobileNetworkWaiter(final ConnectionMultiplex multiplex) {
            this.multiplex = multiplex;
        }

        @Override
        public void run() {
            // Ten checks, one per second after each sleep; only a connected mobile network ends it
            // early with 260.
            int j = 10;
            while (j > 0) {
                try {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ex) {}
                this.multiplex.refreshNetworkType();
                if (this.multiplex.networkType != ConnectivityManager.TYPE_MOBILE || !this.multiplex.isConnected()) {
                    --j;
                }
                else {
                    Util.Trace("Open APN successfully... 2");
                    VenusActivity.getInstance().nativesendevent(260, 1, 0);
                    Util.m_nNetwork_Connected_Type = 1;
                    ConnectionMultiplex.connecting = false;
                    return;
                }
            }
            Util.Trace("Send message ENetworkError_Trans_ShowNetSetting out...2");
            VenusActivity.getInstance().nativesendevent(261, 5, 0);
        }
    }
}
