// Stand-in for Tencent's QQ SDK (a share / sign-in service, not rebuilt): the signed-in user's profile.
package com.tencent.connect;

import android.content.Context;

import com.tencent.Answer;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class UserInfo extends Answer {
    public UserInfo(Context context, QQToken token) {
        super(context, token);
    }

    public void getUserInfo(IUiListener listener) {
        answer(listener, () -> {
            String face = "http://qzapp.qlogo.example/qzapp/" + token.getOpenId();
            return new JSONObject().put("ret", 0).put("nickname", "QQ user " + token.getOpenId())
                    .put("figureurl", face + "/30").put("figureurl_qq_2", face + "/100");
        });
    }
}
