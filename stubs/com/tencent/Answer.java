// Stand-in for Tencent's QQ SDK (a share / sign-in service, not rebuilt): answers a call on the main thread the
// way the SDK reports it. QQ's client ("com.tencent.mobileqq") must be installed; whether the user confirms or
// cancels on its screen is the host's setting "stubs.share.user" (confirm, the default, or cancel); a call
// without a valid session is refused with error 100030, as the open API does.
package com.tencent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class Answer {
    public interface Response {
        JSONObject make() throws Exception;
    }

    protected final Context context;
    protected final QQToken token;

    /** A call of the open API made with the session's token. */
    protected Answer(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    protected void answer(IUiListener listener, Response response) {
        to(context, token, listener, response);
    }

    public static void to(Context context, QQToken token, IUiListener listener, Response response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean installed;
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            if (!installed) {
                listener.onError(new UiError(-6, "QQ is not installed", null));
            } else if ("cancel".equals(System.getProperty("stubs.share.user"))) {
                listener.onCancel();
            } else if (token != null && !token.isSessionValid()) {
                listener.onError(new UiError(100030, "token is invalid or expired", null));
            } else {
                try {
                    listener.onComplete(response.make());
                } catch (Exception e) {
                    listener.onError(new UiError(-4, e.toString(), null));
                }
            }
        });
    }
}
