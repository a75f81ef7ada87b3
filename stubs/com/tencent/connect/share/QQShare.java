// Stand-in for Tencent's QQ SDK (a share / sign-in service, not rebuilt): sharing to a QQ friend.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.Answer;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class QQShare extends Answer {
    public QQShare(Context context, QQToken token) {
        super(context, token);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, () -> {
            if (params.getString("title", "").isEmpty() && params.getString("imageLocalUrl", "").isEmpty()) {
                throw new IllegalArgumentException("title or image required");
            }
            return new JSONObject().put("ret", 0);
        });
    }
}
