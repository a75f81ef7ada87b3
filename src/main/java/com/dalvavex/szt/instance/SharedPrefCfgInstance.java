package com.dalvavex.szt.instance;

import android.content.Context;
import android.content.SharedPreferences;

/** The liveness check's settings, kept in the "szt_cfg" preferences. */
public class SharedPrefCfgInstance {

    private static SharedPrefCfgInstance instance;

    private final SharedPreferences prefs;
    private boolean init;

    private SharedPrefCfgInstance(Context context) {
        prefs = context.getSharedPreferences("szt_cfg", Context.MODE_PRIVATE);
    }

    public static SharedPrefCfgInstance getInstance() {
        return instance;
    }

    public static synchronized SharedPrefCfgInstance getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefCfgInstance(context.getApplicationContext());
        }
        return instance;
    }

    public boolean IsInit() {
        return init;
    }

    public void Init() {
        init = true;
    }

    public void Release() {
        init = false;
    }

    /** Whether the camera preview takes the whole window. */
    public boolean getSurfaceSizeRate() {
        return prefs.getBoolean("surfaceFull", true);
    }

    /** Whether the frame rate is shown and test photos are saved. */
    public boolean IsFrameShow() {
        return prefs.getBoolean("frameShow", false);
    }

    /** How many actions the person is asked to do (at most 3). */
    public int getActionCount() {
        return Math.min(3, prefs.getInt("actionCount", 3));
    }

    /** Seconds the person has for all actions. */
    public int getTimeLimit() {
        return prefs.getInt("timeLimit", 30);
    }

    /** Frames in a row without a face that fail the current action. */
    public int getNoFaceFrames() {
        return prefs.getInt("noFaceFrames", 10);
    }

    /** Failed actions that end the check (at most 3). */
    public int getMaxFail() {
        return Math.min(3, prefs.getInt("maxFail", 3));
    }
}
