/*
 * Static frame counters: camera frames, frames processed and frames dropped by the liveness flow,
 * plus the milliseconds since the class loaded, which a rate can be computed from.
 */
package com.dalvavex.szt.util;

/** Frame counters behind the frame-rate line (shown when the setting asks for it). */
public class gCount {

    /**
     * Set when the class first loads, so getTimeCount measures from first use rather than from a
     * check's start.
     */
    private static final long startTime = System.currentTimeMillis();
    private static int cameraFrameCount;
    private static int processFrameCount;
    private static int dropFrameCount;
    private static long nullCountTime;

    /**
     * Increments are synchronized because frames can be counted from different callers.
     */
    public static synchronized void IDECameraFrameCount() {
        cameraFrameCount++;
    }

    public static synchronized void IDEProcessFrameCount() {
        processFrameCount++;
    }

    public static synchronized void IDEDropFrameCount() {
        dropFrameCount++;
    }

    public static long getTimeCount() {
        return System.currentTimeMillis() - startTime;
    }

    public static int getCameraFrameCount() {
        return cameraFrameCount;
    }

    public static int getProcessFrameCount() {
        return processFrameCount;
    }

    public static long getNullCountTime() {
        return nullCountTime;
    }

    public static int getDropFrameCount() {
        return dropFrameCount;
    }
}
