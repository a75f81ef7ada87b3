package com.elmerex.video.connection;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

class ConnectionMultiplex$1 implements Runnable {
    final ConnectionMultiplex multiplex;
    
    ConnectionMultiplex$1(final ConnectionMultiplex multiplex) {
        super();
        this.multiplex = multiplex;
    }
    
    @Override
    public void run() {
        boolean success = false;
        Util.Trace("Custom Phone start to open WAP...");
        this.multiplex.interfaceName = "";
        int i = 15;
        this.multiplex.connectors[this.multiplex.connectorIndex].start();
        if (this.multiplex.hasInterface()) {
            success = true;
        }
        else {
            int openResult = -1;
            while (true) {
                final int remaining = i - 1;
                if (i <= 0) {
                    break;
                }
                try {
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
                if (openResult == -1) {
                    if ((Util.GetSDK() != 8 && Util.GetSDK() != 14) || ConnectionMultiplex.apnConfigured || this.multiplex.networkType == 0) {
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
            VenusActivity.getInstance().nativeSetParam("interfaceName", this.multiplex.interfaceName, this.multiplex.interfaceName.length());
            Util.Trace("...Success...");
            VenusActivity.getInstance().nativesendevent(260, 1, 0);
            Util.m_nNetwork_Connected_Type = 1;
            ConnectionMultiplex.connecting = false;
        }
        else {
            Util.Trace("...Failure...1");
            Util.m_nNetwork_Connected_Type = -1;
            VenusActivity.getInstance().nativesendevent(261, 2, 0);
        }
    }
}
