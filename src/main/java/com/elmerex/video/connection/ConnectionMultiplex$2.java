package com.elmerex.video.connection;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

class ConnectionMultiplex$2 implements Runnable {
    final ConnectionMultiplex multiplex;
    
    ConnectionMultiplex$2(final ConnectionMultiplex multiplex) {
        super();
        this.multiplex = multiplex;
    }
    
    @Override
    public void run() {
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
