package com.elmerex.video;

import android.os.Handler;
import android.os.Message;

import com.elmerex.video.connection.SystemConnectionManager;

class UtilClosure extends Handler {
    final Util util;

    UtilClosure(Util uti) {
        super();
        this.util = uti;
    }

    public void handleMessage(Message msg) {
        SystemConnectionManager.a().a(msg);
    }
}
