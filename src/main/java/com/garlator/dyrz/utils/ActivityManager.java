/*
 * Eager singleton mapping names to open activities in registration order, with every method
 * synchronized on the instance.
 */
package com.garlator.dyrz.utils;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/** The SDK's open screens by name, so a finished authentication can close them all. */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();

    private final Map<String, Activity> activities = new LinkedHashMap<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    /**
     * Registering a name again replaces the earlier activity without finishing it.
     */
    public synchronized void putActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    public synchronized void closeActivity(String name) {
        // Unknown names are ignored, and an activity already finishing is not finished again.
        Activity activity = activities.remove(name);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes in registration order, skipping those already finishing, then forgets them all.
     */
    public synchronized void closeAllActivity() {
        for (Activity activity : activities.values()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
