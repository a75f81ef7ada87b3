/*
 * Unlike okhttputils, this callback has no onBefore, onAfter or progress hooks.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/** Replacement for okhttputils' text callback. */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
