// Stand-in for Tencent's QQ SDK (a share / sign-in service, not rebuilt): sharing to a QQ friend.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.Answer;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class QQShare {
    private final Context context;
    private final QQToken token;

    public QQShare(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Answer.to(context, token, listener, () -> {
            if (params.getString("title", "").isEmpty() && params.getString("imageLocalUrl", "").isEmpty()) {
                throw new IllegalArgumentException("title or image required");
            }
            return new JSONObject().put("ret", 0);
        });
    }
}
