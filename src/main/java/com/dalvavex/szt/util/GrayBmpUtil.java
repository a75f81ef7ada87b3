/*
 * Converts a bitmap into one luminance byte per pixel, row by row, and keeps the bytes and size
 * until the next PutImg; the getters return null and 0 before the first call.
 */
package com.dalvavex.szt.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/** A bitmap's 8-bit gray image, as the face detector reads it. */
public class GrayBmpUtil {

    private byte[] grayImg;
    private int grayWidth;
    private int grayHeight;

    public void PutImg(Bitmap bitmap) {
        grayWidth = bitmap.getWidth();
        grayHeight = bitmap.getHeight();
        int[] pixels = new int[grayWidth * grayHeight];
        bitmap.getPixels(pixels, 0, grayWidth, 0, 0, grayWidth, grayHeight);
        grayImg = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Weights 0.299, 0.587 and 0.114, in thousandths, keep the sum within 0..255. Pure red
            // 255 gives 255*299/1000 = 76, and white gives 255, which is -1 as a signed byte.
            grayImg[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
        }
    }

    public byte[] getGrayImg() {
        return grayImg;
    }

    public int getGrayWidth() {
        return grayWidth;
    }

    public int getGrayHeight() {
        return grayHeight;
    }
}
