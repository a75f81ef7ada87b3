/*
 * Wraps a ProgressDialog whose cancelability is fixed when it is built, and takes its message from
 * a string resource.
 */
package com.dalvavex.szt.util;

import android.app.ProgressDialog;
import android.content.Context;

/** The waiting dialog shown while the result is prepared. */
public class CustomProgressDialog {

    private final ProgressDialog dialog;

    public CustomProgressDialog(Context context, boolean cancelable) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
    }

    public void setMessage(int resId) {
        // The resource is resolved with the dialog's own context.
        dialog.setMessage(dialog.getContext().getString(resId));
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
