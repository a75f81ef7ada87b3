package com.dalvavex.szt.util;

import android.os.Environment;

import java.io.File;

/** External storage paths. */
public class FileUtil {

    /** The external storage's root, or null when none is mounted. */
    public static String getSDCardRootPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Deletes a file or a folder with everything in it. */
    public static void del(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                del(child.getPath());
            }
        }
        file.delete();
    }
}
