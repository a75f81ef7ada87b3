package com.elmerex.video;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

/** Shared state and helpers of the Java side of the engine. */
public class Util {
    public static final int ACTION_STARTSYSTEMTIMER = 285;

    public static int m_nNetwork_Connected_Type = 0;
    public static int WIFI_STATE = 0;
    public static boolean Util_WaitforConnConnected = false;

    public static boolean mContactsChange = true;
    public static boolean mGetContactsFinish = true;
    public static String mSearchcondition = "";
    public static String params1, params2, params3, params4;

    private static Util instance;
    private Handler utilHandler;

    public static Util getInstance() {
        if (instance == null) {
            instance = new Util();
        }
        return instance;
    }

    public Handler getUtilHandler() {
        if (utilHandler == null) {
            utilHandler = new UtilClosure(this);
        }
        return utilHandler;
    }

    public static void Trace(String msg) {
        Log.d("Venus", msg);
    }

    /** A request code in the high byte, a result in the low byte. */
    public static int buildInt8(short high, short low) {
        return (high << 8) | (low & 0xff);
    }

    public static int GetSDK() {
        return Build.VERSION.SDK_INT;
    }

    /** Contacts work the engine asks for, run off the main thread; each type is one worker. */
    public static class UtilAsynchTask {
        public static final int GET_CONTACTS = 1, SEARCH_CONTACTS = 2, GET_GROUPS = 3, GET_GROUP_INFO = 4,
                ADD_CONTACT = 5, DELETE_CONTACT = 6, EDIT_CONTACT = 7;

        public UtilAsynchTask(int type) {
            Runnable[] workers = {new UtilUtilAsynchTaskClosure(this), new UtilUtilAsynchTaskClosure2(this),
                    new UtilUtilAsynchTaskClosure3(this), new UtilUtilAsynchTaskClosure4(this),
                    new UtilUtilAsynchTaskClosure5(this), new UtilUtilAsynchTaskClosure6(this),
                    new UtilUtilAsynchTaskClosure7(this)};
            mGetContactsFinish = false;
            new Thread(workers[type - 1]).start();
        }
    }
}
