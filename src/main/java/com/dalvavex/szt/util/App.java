package com.dalvavex.szt.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.alderel.um.dao.Result;
import com.alderel.um.dao.UniTrust;
import com.dalvavex.szt.instance.UploadPhotoThread;

/** Key handling and exit shared by the face-capture screens. */
public class App {

    /** The back key leaves the flow: the waiting caller gets the cancel result. */
    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        activity.finish();
        ExitApp();
        return true;
    }

    public static boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
        return false;
    }

    /** Shows the screen over the lock screen and keeps it on while a capture screen is in front. */
    public static void setLockScreenAndPattern(Activity activity, boolean inFront) {
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        if (inFront) {
            activity.getWindow().addFlags(flags);
        } else {
            activity.getWindow().clearFlags(flags);
        }
    }

    /** Ends the flow with the cancel result and wakes the waiting UniTrust. */
    public static void ExitApp() {
        synchronized (UniTrust.sLock) {
            Result.setPayResult(UploadPhotoThread.resultJson(UploadPhotoThread.STATUS_CANCEL, null));
            UniTrust.sLock.notifyAll();
        }
    }
}
