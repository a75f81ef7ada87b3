package com.elmerex.video;

import android.os.Process;

class UtilUtilAsynchTaskClosure7 implements Runnable {
    final Util.UtilAsynchTask task;

    UtilUtilAsynchTaskClosure7(Util.UtilAsynchTask util) {
        this.task = util;
    }

    public void run() {
        Util.Trace("---EditContact-run--");
        Process.setThreadPriority(10);
        VenusActivity.getInstance().editContact(Util.params1, Util.params2, Util.params3, Util.params4);
        Util.mGetContactsFinish = true;
    }
}
