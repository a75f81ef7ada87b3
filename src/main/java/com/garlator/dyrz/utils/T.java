/*
 * Shows a message as a short-duration Android toast through the given context.
 */
package com.garlator.dyrz.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public class T {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
