package com.alderel.um.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvavex.szt.activity.AuthMainActivity;

/** Entry to the face-capture flow: starts it and waits, off the main thread, for its result. */
public class UniTrust {

    public static final Object sLock = new Object();

    private final Activity mActivity;
    private String strSelfPhoto = "";

    public UniTrust(Activity activity) {
        mActivity = activity;
    }

    public void setStrSelfPhoto(String photo) {
        strSelfPhoto = photo == null ? "" : photo;
    }

    /** @param params "key=value" pairs joined by '&', e.g. "providerName=JunYu" */
    public String faceAuth(String params) {
        Bundle bundle = new Bundle();
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                bundle.putString(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        bundle.putString("isPhoto", strSelfPhoto);
        bundle.putInt("stylePosition", 0);
        bundle.putInt("styleColor", 0);
        bundle.putInt("styleVoice", 1);
        synchronized (sLock) {
            Result.setPayResult(null);
            mActivity.startActivity(new Intent(mActivity, AuthMainActivity.class).putExtras(bundle));
            while (Result.getPayResult() == null) {
                try {
                    sLock.wait(200); // the result screen wakes one waiter; look again in case it woke another
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return Result.getPayResult();
        }
    }
}
