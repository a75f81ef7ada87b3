package com.elmerex.video.camera;

import com.elmerex.video.VenusApplication;

import java.security.MessageDigest;

/** Names and folder of the album's cached thumbnails. */
public class CommonUtil {
    /** A file name that stands for the path: the hex MD5 of it. */
    public static String toFileName(String path) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(path.hashCode());
        }
    }

    /** The thumbnail cache folder, ending with '/'. */
    public static String getCacheDir() {
        return VenusApplication.getInstance().getCacheDir().getAbsolutePath() + "/album/";
    }
}
