// Stand-in for Tencent's QQ SDK (a share / sign-in service, not rebuilt): posting to Tencent Weibo.
package com.tencent.open.t;

import android.content.Context;

import com.tencent.Answer;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.io.File;

public class Weibo {
    private final Context context;
    private final QQToken token;

    public Weibo(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    public void sendText(String text, IUiListener listener) {
        Answer.to(context, token, listener, () -> new JSONObject().put("ret", text == null || text.isEmpty() ? 1 : 0));
    }

    public void sendPicText(String text, String picturePath, IUiListener listener) {
        Answer.to(context, token, listener, () -> new JSONObject().put("ret", new File(picturePath).exists() ? 0 : 1));
    }
}
