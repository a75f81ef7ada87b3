/*
 * Unlike okhttputils, execute here calls no onBefore or onAfter, always passes id 0, and the call
 * cannot be cancelled; each execute derives its own client from the shared one with any positive
 * timeouts.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Replacement for okhttputils' call: timeouts set in place, then one asynchronous execution answered on the main thread. */
public class RequestCall {

    private final Request request;
    private long connTimeOut;
    private long writeTimeOut;
    private long readTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long millis) {
        connTimeOut = millis;
        return this;
    }

    public RequestCall writeTimeOut(long millis) {
        writeTimeOut = millis;
        return this;
    }

    public RequestCall readTimeOut(long millis) {
        readTimeOut = millis;
        return this;
    }

    /** Posts the form; a non-2xx answer or a failed connection is onError, otherwise onResponse with the body. */
    public void execute(final StringCallback callback) {
        OkHttpClient.Builder client = OkHttpUtils.getClient().newBuilder();
        if (connTimeOut > 0) client.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        if (writeTimeOut > 0) client.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        if (readTimeOut > 0) client.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        final Handler main = new Handler(Looper.getMainLooper());
        client.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                final int code = response.code();
                final String body = response.body().string();
                response.close();
                main.post(() -> {
                    if (code / 100 == 2) {
                        callback.onResponse(body, 0);
                    } else {
                        callback.onError(call, new IOException("HTTP " + code), 0);
                    }
                });
            }
        });
    }
}
