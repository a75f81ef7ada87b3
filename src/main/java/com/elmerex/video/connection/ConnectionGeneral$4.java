package com.elmerex.video.connection;

import android.net.ConnectivityManager;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

class ConnectionGeneral$4 implements Runnable {
    final ConnectionGeneral general;

    ConnectionGeneral$4(final ConnectionGeneral general) {
        super();
        this.general = general;
    }

    @Override
    public void run() {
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
