/*
 * Converts between bytes and Base64 text with Android's Base64 in NO_WRAP mode, so the text has no
 * line breaks and fits in a JSON string.
 */
package com.dalvavex.szt.util;

import android.util.Base64;

/** Pictures to and from Base64 text. */
public class Base64ImgUtil {

    public static byte[] GenerateImageByte(String imgStr) {
        return Base64.decode(imgStr, Base64.NO_WRAP);
    }

    public static String GetImageStr(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
