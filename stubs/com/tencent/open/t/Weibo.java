// Stand-in for Tencent's QQ SDK (a share / sign-in service, not rebuilt): posting to Tencent Weibo.
package com.tencent.open.t;

import android.content.Context;

import com.tencent.Answer;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.io.File;

public class Weibo extends Answer {
    public Weibo(Context context, QQToken token) {
        super(context, token);
    }

    public void sendText(String text, IUiListener listener) {
        answer(listener, () -> new JSONObject().put("ret", text == null || text.isEmpty() ? 1 : 0));
    }

    public void sendPicText(String text, String picturePath, IUiListener listener) {
        answer(listener, () -> new JSONObject().put("ret", new File(picturePath).exists() ? 0 : 1));
    }
}
