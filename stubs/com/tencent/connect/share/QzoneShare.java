// Stand-in for Tencent's QQ SDK (a share / sign-in service, not rebuilt): sharing to Qzone.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.Answer;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class QzoneShare extends Answer {
    public QzoneShare(Context context, QQToken token) {
        super(context, token);
    }

    /**
     * Unlike the SDK, this opens no Qzone screen and only checks for a title.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, () -> {
            if (params.getString("title", "").isEmpty()) throw new IllegalArgumentException("title required");
            return new JSONObject().put("ret", 0);
        });
    }
}
