/*
 * Holds storage path state, and its constructor captures the application context and the SDK
 * level.
 */
package com.elmerex.video.luatojava;

import android.content.Context;

import com.elmerex.video.Util;
import com.elmerex.video.VenusApplication;

import java.util.List;

public class StorageUtils {
    /**
     * Static fields like this are shared by every instance, and this list starts as null.
     */
    private static List entries = null;
    private static String primaryPath = "";
    private static String secondaryPath = "";
    /**
     * Holds two empty strings, so each slot is non-null from the start.
     */
    private static String[] paths = new String[] {"", ""};
    private Context context= null;
    private int sdkVersion = 0;
    /**
     * Each construction reads the application instance and the SDK level again.
     */
    public StorageUtils() {
        context = VenusApplication.getInstance();
        sdkVersion = Util.GetSDK();
    }

}
