package com.elmerex.video;

import android.os.Process;

class UtilUtilAsynchTaskClosure6 implements Runnable {
    final Util.UtilAsynchTask task;

    UtilUtilAsynchTaskClosure6(Util.UtilAsynchTask util) {
        this.task = util;
    }

    public void run() {
        Util.Trace("---DeleteContact--run-");
        Process.setThreadPriority(10);
        VenusActivity.getInstance().deleteContact(Util.params1);
        Util.mGetContactsFinish = true;
    }
}
