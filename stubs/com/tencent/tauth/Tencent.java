// Stand-in for Tencent's QQ SDK (a share / sign-in service, not rebuilt): the session and its QQ sign-in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.Answer;
import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final String appId;
    private final Context context;
    private QQToken token = new QQToken();

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public QQToken getQQToken() { return token; }

    public boolean isSessionValid() { return token.isSessionValid(); }

    public void setAccessToken(String accessToken, String expiresIn) { token.setAccessToken(accessToken, expiresIn); }

    public void setOpenId(String openId) { token.setOpenId(openId); }

    public void logout(Context context) { token = new QQToken(); }

    /** Signs in through QQ's client; 0 when the sign-in screen is shown (the answer comes to the listener). */
    public int login(Activity activity, String scope, IUiListener listener) {
        Answer.to(context, null, listener, () -> new JSONObject().put("ret", 0)
                .put("openid", Integer.toHexString((appId + context.getPackageName()).hashCode()).toUpperCase())
                .put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase())
                .put("expires_in", "7776000").put("pay_token", UUID.randomUUID().toString()));
        return 0;
    }
}
