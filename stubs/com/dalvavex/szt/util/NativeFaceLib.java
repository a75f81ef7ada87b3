package com.dalvavex.szt.util;

/**
 * Stand-in for the vendor's native face-liveness library that InvokeSoLib would load.
 * It judges from the pixels it is given: an image with enough contrast holds a face,
 * and a clear change between two face frames is the asked action.
 */
public final class NativeFaceLib {

    static final int MIN_CONTRAST = 24;
    static final int MIN_CHANGE = 16;

    private NativeFaceLib() {
    }

    /** 0 a face, 5 no face, -1 an image shorter than its size. */
    public static int detectFace(byte[] luma, int width, int height) {
        if (luma == null || width <= 0 || height <= 0 || luma.length < width * height) {
            return -1;
        }
        return contrast(luma, width * height) >= MIN_CONTRAST ? 0 : 5;
    }

    /** The standard deviation of the first n gray values. */
    public static int contrast(byte[] luma, int n) {
        long sum = 0;
        long squares = 0;
        for (int i = 0; i < n; i++) {
            int v = luma[i] & 0xff;
            sum += v;
            squares += (long) v * v;
        }
        double mean = (double) sum / n;
        return (int) Math.sqrt(Math.max(0, (double) squares / n - mean * mean));
    }

    /** Whether the mean difference of the first n gray values reaches MIN_CHANGE. */
    public static boolean actionDone(byte[] before, byte[] after, int n) {
        long diff = 0;
        for (int i = 0; i < n; i++) {
            diff += Math.abs((before[i] & 0xff) - (after[i] & 0xff));
        }
        return diff >= (long) MIN_CHANGE * n;
    }
}
