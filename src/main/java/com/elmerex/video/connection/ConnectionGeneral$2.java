package com.elmerex.video.connection;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

/*
 *
	@ Function: This class implements the runnable interface with run()
 */
class ConnectionGeneral$2 implements Runnable {
    final ConnectionGeneral general;

    ConnectionGeneral$2(final ConnectionGeneral general) {
        super();
        this.general = general;
    }

    @Override
    public void run() {
        do  {
            try {
                Thread.sleep(2000L);
            }
            catch (final InterruptedException e) {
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
        ConnectionGeneral.connectedApnName = ConnectionImpl.apnName;
        ConnectionGeneral.connectedApnProxy = ConnectionImpl.apnProxy;
        VenusActivity.getInstance().nativesendevent(260, 1, 0);
        Util.m_nNetwork_Connected_Type = 1;
        ConnectionGeneral.connecting = false;
    }

}
