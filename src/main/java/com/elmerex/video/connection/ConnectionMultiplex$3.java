package com.elmerex.video.connection;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

class ConnectionMultiplex$3 implements Runnable {
    final ConnectionMultiplex multiplex;

    ConnectionMultiplex$3(final ConnectionMultiplex multiplex) {
        super();
        this.multiplex = multiplex;
    }

    @Override
    public void run() {
        int j = 10;
        while (j > 0) {
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException ex) {}
            this.multiplex.refreshNetworkType();
            if (this.multiplex.networkType != 0 || !this.multiplex.isConnected()) {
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
