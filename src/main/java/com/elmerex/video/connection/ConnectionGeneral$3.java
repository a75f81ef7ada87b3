package com.elmerex.video.connection;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

class ConnectionGeneral$3 implements Runnable {
    final ConnectionGeneral general;
    
    ConnectionGeneral$3(final ConnectionGeneral general) {
        super();
        this.general = general;
    }
    
    @Override
    public void run() {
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
