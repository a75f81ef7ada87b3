/*
 * Opens the device's connection for the engine. openConnection records the requested kind, marks
 * connecting, reads the active network and starts one of three waiter threads: ApnWaiter when
 * mobile is active but not yet connected, MobileNetworkWaiter when there is no active network at
 * all, and NetworkWaiter otherwise. Each waiter polls the connectivity service and ends by sending
 * an event to the engine through the activity. State lives mostly in static fields (networkType,
 * connecting, apnRetryCount, the connected APN name and proxy) written from those worker threads,
 * plus apnName and apnProxy inherited from ConnectionImpl. reopen starts DataConnectionWaiter,
 * which checks the mobile-data setting and may call openConnection again.
 */
package com.elmerex.video.connection;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

/**
 * Opens and watches the device's connection for the engine; its waiting workers
 * report 260 (connected) or 261 (failed, with a reason) to the engine.
 */
public class ConnectionGeneral extends ConnectionImpl {
    /**
     * The active network's ConnectivityManager type, or -1 when there is none; refreshNetworkType
     * writes it and the waiters read it.
     */
    public static int networkType = -1;
    public static boolean connecting = false;
    public static boolean dataConnectionEnabled = true;
    /**
     * Set to 5 by openConnection and counted down by ApnWaiter once per 2 s sleep; failure is
     * reported when it drops below zero.
     */
    public static int apnRetryCount = 0;
    /**
     * Filled from apnName only when ApnWaiter succeeds, and cleared to "" when it fails.
     */
    public static String connectedApnName = "";
    public static String connectedApnProxy = "";
    /**
     * Kept so that DataConnectionWaiter can call openConnection again with the same kind.
     */
    public int accessType = -1;

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * True only when the active network is of this type and connected; a connected network of
     * another type gives false.
     */
    private static boolean connected(int type) {
        NetworkInfo info = activeNetwork();
        return info != null && info.getType() == type && info.isConnected();
    }

    public static boolean isMobileConnected() {
        return connected(ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isWifiConnected() {
        return connected(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Only a mobile network updates apnName and apnProxy, with a null extra info or proxy host
     * stored as ""; on Wi-Fi or with no network both keep their earlier values.
     */
    public void refreshNetworkType() {
        NetworkInfo info = activeNetwork();
        networkType = info == null ? -1 : info.getType();
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            apnName = info.getExtraInfo() == null ? "" : info.getExtraInfo();
            apnProxy = Proxy.getDefaultHost() == null ? "" : Proxy.getDefaultHost();
        }
    }

    /**
     * The setting is read with a default of 1, so a device without it counts as data enabled.
     */
    public void checkDataConnection() {
        dataConnectionEnabled = mobileDataEnabled();
    }

    /** Opens the connection of the given kind (ConnectivityManager.TYPE_*) and reports the outcome. */
    public void openConnection(int type) {
        accessType = type;
        connecting = true;
        refreshNetworkType();
        Util.Trace("openConnection type=" + type + " networkType=" + networkType);
        // The path depends on the active network, not on type. Mobile-but-not-connected goes to
        // the APN wait, no network goes to the mobile wait, and anything else goes to
        // NetworkWaiter, which reports on its first check when already connected.
        if (networkType == ConnectivityManager.TYPE_MOBILE && !isConnected()) {
            apnRetryCount = 5;
            new Thread(new ApnWaiter(this)).start();
        } else if (networkType == -1) {
            new Thread(new MobileNetworkWaiter(this)).start();
        } else {
            new Thread(new NetworkWaiter(this)).start();
        }
    }

    /** After airplane mode changes: once mobile data is allowed, opens the connection again. */
    public void reopen() {
        new Thread(new DataConnectionWaiter(this)).start();
    }

    /** Waits up to 5 s for the current network to connect. */
    private static class NetworkWaiter implements Runnable {
        final ConnectionGeneral general;

        NetworkWaiter( final ConnectionGeneral general )
        {
            this.general = general;
        }

        @Override
        public void run()
        {
            // The network is checked before each sleep. That gives five checks, at about 0 to 4 s,
            // and the failure is sent after the fifth sleep, about 5 s in.
            int nRetryCount = 5;
            do
            {
                // try to get connectivity type again
                this.general.refreshNetworkType();
                if (ConnectionGeneral.networkType == ConnectivityManager.TYPE_MOBILE)
                {
                    if( ConnectionGeneral.isConnected() )
                    {
                        Util.Trace("Open APN successfully... 2");

                        VenusActivity.getInstance().nativesendevent(260, 1, 0);

                        // Only the mobile branch sets connected type 1 and clears connecting; the
                        // Wi-Fi and other branches send 260 and leave both as they were.
                        Util.m_nNetwork_Connected_Type = 1;
                        ConnectionGeneral.connecting = false;
                        return;
                    }
                }
                else if (ConnectionGeneral.networkType == ConnectivityManager.TYPE_WIFI)
                {
                    if( ConnectionGeneral.isConnected() )
                    {
                        Util.Trace("Now connect Net");

                        VenusActivity.getInstance().nativesendevent(260, 1, 0);
                        return;
                    }
                }
                else
                {
                    if( ConnectionGeneral.isConnected() )
                    {
                        VenusActivity.getInstance().nativesendevent(260, 1, 0);
                        return;
                    }
                }

                nRetryCount --;
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                }
            } while (nRetryCount > 0);

            Util.Trace("Send message ENetworkError_Trans_ShowNetSetting out...2");

            // Reason 5 is sent once all five checks have found no connected network.
            VenusActivity.getInstance().nativesendevent(261, 5, 0);
        }

    }

    /** Waits for the mobile access point to open, 2 s a try. */
    private static class ApnWaiter implements Runnable {
        final ConnectionGeneral general;

        ApnWaiter(final ConnectionGeneral general) {
            this.general = general;
        }

        @Override
        public void run() {
            // The sleep comes before each check, so even an already connected APN is reported
            // after 2 s. With apnRetryCount at 5, the sixth sleep takes it to -1, so failure (261
            // reason 2) comes after about 12 s.
            do  {
                try {
                    Thread.sleep(2000L);
                }
                catch (final InterruptedException e) {
                    // Restoring the interrupt flag makes every later sleep throw at once, so the
                    // remaining tries run without waiting.
                    Thread.currentThread().interrupt();
                }
                ConnectionGeneral.apnRetryCount--;
                if (ConnectionGeneral.apnRetryCount >= 0) continue;
                Util.Trace("Open APN failure...");
                ConnectionGeneral.connectedApnName = "";
                ConnectionGeneral.connectedApnProxy = "";
                VenusActivity.getInstance().nativesendevent(261, 2, 0);
                return;
            }
            while ( !ConnectionGeneral.isConnected());

            Util.Trace("Open APN successfully... 1");
            // On success, the APN name and proxy that refreshNetworkType read in openConnection
            // are recorded as the connected ones.
            ConnectionGeneral.connectedApnName = ConnectionImpl.apnName;
            ConnectionGeneral.connectedApnProxy = ConnectionImpl.apnProxy;
            VenusActivity.getInstance().nativesendevent(260, 1, 0);
            Util.m_nNetwork_Connected_Type = 1;
            ConnectionGeneral.connecting = false;
        }

    }

    private static class DataConnectionWaiter implements Runnable {
        final ConnectionGeneral general;

        DataConnectionWaiter(final ConnectionGeneral general) {
            this.general = general;
        }

        @Override
        public void run() {
            // The counter drops only when an exception is thrown. A normal pass sleeps 1 s, checks
            // once, acts and breaks, so retries (up to 10) happen only on exceptions.
            int i = 10;
            while (true) {
                try {
                    if (i > 0) {
                        Thread.sleep(1000L);
                        this.general.checkDataConnection();
                        if (!ConnectionGeneral.dataConnectionEnabled) {
                            VenusActivity.getInstance().nativesendevent(261, 6, 0);
                        }
                        else {
                            Util.Trace("@@ data connection successful!!!");
                            // Reopens with the saved kind, which starts a fresh waiter thread.
                            this.general.openConnection(this.general.accessType);
                        }
                    }
                }
                catch (Exception e2) {
                    Util.Trace("@ exception: " + e2);
                    --i;
                    continue;
                }
                break;
            }
        }
    }

    /** With no network: waits up to 5 s for mobile data to connect. */
    private static class MobileNetworkWaiter implements Runnable {
        final ConnectionGeneral general;

        MobileNetworkWaiter(final ConnectionGeneral general) {
            this.general = general;
        }

        @Override
        public void run() {
            // Sleeps first and then checks, five times at about 1 to 5 s. Only a connected mobile
            // network counts, so a Wi-Fi connection in that time still ends in 261 reason 5.
            int j = 5;
            while (j > 0) {
                try {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ex) {}
                this.general.refreshNetworkType();
                if (ConnectionGeneral.networkType != ConnectivityManager.TYPE_MOBILE || !ConnectionGeneral.isConnected()) {
                    --j;
                }
                else {
                    Util.Trace("Open APN successfully... 2");
                    VenusActivity.getInstance().nativesendevent(260, 1, 0);
                    Util.m_nNetwork_Connected_Type = 1;
                    ConnectionGeneral.connecting = false;
                    return;
                }
            }
            Util.Trace("Send message ENetworkError_Trans_ShowNetSetting out...2");
            VenusActivity.getInstance().nativesendevent(261, 5, 0);
        }
    }
}
