package com.elmerex.video;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmerex.video.appupdate.AppUpdateObserver;
import com.elmerex.video.appupdate.UpdateService;

/** The application: its files folder for the engine, and its handler. */
public class VenusApplication extends Application {
    static {
        System.loadLibrary("venus"); // the native engine
    }

    private static VenusApplication instance;
    public static String appAbsPath;
    public static Handler applicationHandler;

    public static VenusApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appAbsPath = getFilesDir().getAbsolutePath();
        applicationHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Util.Trace("applicationHandler: " + msg.what);
                if (msg.what == 5) { // the update notification was clicked: start the update again
                    AppUpdateObserver.getInstance().startUpdate(UpdateService.downloadUrl);
                }
            }
        };
    }

    /** A string resource by name; "" when there is none. */
    public String getResString(String name) {
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return id == 0 ? "" : getString(id);
    }
}
