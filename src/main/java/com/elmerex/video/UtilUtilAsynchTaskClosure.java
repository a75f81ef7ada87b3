package com.elmerex.video;

import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class UtilUtilAsynchTaskClosure implements Runnable {
    final Util.UtilAsynchTask task;

    UtilUtilAsynchTaskClosure(Util.UtilAsynchTask util) {
        this.task = util;
    }

    public void run() {
        if (Util.mContactsChange) {
            Util.mContactsChange = false;
            Util.Trace("---Contacts have been changed---");
            Process.setThreadPriority(10);
            VenusApplication.getInstance();
            File writerfile = new File(VenusApplication.appAbsPath, "contacts.txt");
            if (writerfile.exists()) {
                writerfile.delete();
            }
            String info = VenusActivity.getInstance().getContacts();
            if (info.length() > 0) {
                String writerinfo = info.substring(0, info.length() - 1);
                boolean needdel = false;
                FileWriter resultWriter = null;
                try {
                    writerfile.createNewFile();
                    resultWriter = new FileWriter(writerfile, true);
                    resultWriter.write(writerinfo);
                } catch (IOException io) {
                    needdel = true;
                    Util.Trace(io.toString());
                } finally {
                    try {
                        if (resultWriter != null) {
                            resultWriter.close();
                        }
                        if (needdel && writerfile.exists()) {
                            writerfile.delete();
                        }
                        if (writerfile.exists()) {
                            Util.Trace("Get contacts SUCCESS");
                        } else {
                            Util.Trace("Get contacts FAIL");
                        }
                    } catch (IOException e) {
                        writerfile.delete(); // the close failed: what was written is partial
                    }
                }
            }
        }
        VenusActivity.getInstance().nativesendevent(272, 0, 0);
        Util.mGetContactsFinish = true;
    }
}
