package com.elmerex.video;

import android.os.Process;

class UtilUtilAsynchTaskClosure5 implements Runnable {
    final Util.UtilAsynchTask task;

    UtilUtilAsynchTaskClosure5(Util.UtilAsynchTask util) {
        this.task = util;
    }

    public void run() {
        Util.Trace("---AddContact--run-");
        Process.setThreadPriority(10);
        VenusActivity.getInstance().addContact(Util.params1, Util.params2);
        Util.mGetContactsFinish = true;
    }
}
