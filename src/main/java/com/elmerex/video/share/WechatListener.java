/*
 * Receives ShareSDK callbacks for the Wechat friends platform, which WeixinManager uses both for
 * sharing and, through clearAccount, for a fresh user-info request. Each callback clears the
 * shared sharing flag and posts a semicolon-separated string with what code 257 to the
 * ShareObserver handler, in the form "wechat;<action>;<callback>". On a successful login, account
 * data is appended to that string. User-info cancels, errors and results are all posted under the
 * authorization code, so a caller of clearAccount watches for one code whatever way the request
 * ends.
 */
package com.elmerex.video.share;

import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.elmerex.video.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class WechatListener implements PlatformActionListener {

    WechatListener(WeixinManager weixinManager) {
        outerManager = weixinManager;
    }

    /**
     * Only the static sharing flag is touched through this reference.
     */
    final WeixinManager outerManager;

    @Override
    public void onCancel(Platform arg0, int arg1) {
        Util.Trace("[shareSdk...wechat]...onCancel...arg1==" + arg1);
        outerManager.sharing = false;
        // user info requests are reported as authorization
        if (arg1 == Platform.ACTION_USER_INFOR) {
            // Because of this remap, a cancel during the request started by clearAccount arrives
            // under the same code as its success.
            arg1 = Platform.ACTION_AUTHORIZING;
        }
        ShareObserver.getInstance().handler.sendMessage(Message.obtain(ShareObserver.getInstance().handler, 257, "wechat" + ";" + arg1 + ";onCancel"));
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap arg2) {
        // arg2 holds the platform's response map, and it is read only in the user-info branch
        // below.
        Util.Trace("[shareSdk...wechat]...onComplete...arg1==" + arg1 + "...arg2==" + arg2);
        outerManager.sharing = false;
        if (arg1 == Platform.ACTION_AUTHORIZING) {

            String token = "";
            String tokenSecret = "";
            String userID = "";
            String userName = "";

            String usericon = "";
            long expiresIn = 0;
            long expiresTime = 0;
            String returnString = "";

            // Every value is read from the platform's account store rather than from arg2, so it
            // reflects what the platform saved for this login.
            token = arg0.getDb().getToken();
            tokenSecret = arg0.getDb().getTokenSecret();
            usericon = arg0.getDb().getUserIcon();
            userID = arg0.getDb().getUserId();
            userName = arg0.getDb().getUserName();
            expiresIn = arg0.getDb().getExpiresIn();
            expiresTime = arg0.getDb().getExpiresTime();

            Util.Trace("[shareSdk...wechat]...token=" + "ACTION_AUTHORIZING"
                    + "...userIcon==" + usericon
                    + "...userId==" + userID + "...userName==" + userName + "...expiresIn==" + expiresIn
                    + "...expiresTime==" + expiresTime);
            returnString += token + ";" + usericon + ";" + userID + ";" + userName + ";"
                    + expiresIn + ";" + expiresTime + ";" + tokenSecret + ";";

            // Example: "wechat;<auth code>;onComplete;t;i;u;n;7200;0;s;". That is seven fields
            // after the callback name, then an empty field where the user-info path puts unionid.
            ShareObserver.getInstance().handler.sendMessage(Message.obtain(ShareObserver.getInstance().handler, 257, "wechat" + ";" + arg1 + ";onComplete" + ";" + returnString));
        } else if (arg1 == Platform.ACTION_USER_INFOR) {
            String strInforPage = "";
            strInforPage = WeixinManager.toJsonString(arg2);
            Util.Trace("GetInforPage=aaa=222=@@@=" + strInforPage);

            String strUnionid = "";
            try {
                // optString gives an empty string when unionid is absent. A missing key and a
                // parse failure therefore both leave the last field empty.
                JSONObject json = new JSONObject(strInforPage);

                strUnionid = json.optString("unionid");
                Util.Trace("onComplete=unionid==@@@==" + strUnionid);

            } catch (JSONException e) {
                Util.Trace("onComplete=JSONException==@@@=e=" + e.getMessage());
            }

            String token = "";
            String tokenSecret = "";
            String userID = "";
            String userName = "";

            String usericon = "";
            long expiresIn = 0;
            long expiresTime = 0;
            String returnString = "";

            token = arg0.getDb().getToken();
            tokenSecret = arg0.getDb().getTokenSecret();
            usericon = arg0.getDb().getUserIcon();
            userID = arg0.getDb().getUserId();
            userName = arg0.getDb().getUserName();
            expiresIn = arg0.getDb().getExpiresIn();
            expiresTime = arg0.getDb().getExpiresTime();

            Util.Trace("[shareSdk...wechat]...token=" + "ACTION_USER_INFOR"
                    + "...userIcon==" + usericon
                    + "...userId==" + userID + "...userName==" + userName + "...expiresIn==" + expiresIn
                    + "...expiresTime==" + expiresTime);
            // unionid is appended last with no trailing separator, which gives eight fields after
            // the callback name.
            returnString += token + ";" + usericon + ";" + userID + ";" + userName + ";"
                    + expiresIn + ";" + expiresTime + ";" + tokenSecret + ";" + strUnionid;

            // user info results are reported as authorization
            ShareObserver.getInstance().handler.sendMessage(Message.obtain(ShareObserver.getInstance().handler, 257, "wechat" + ";" + Platform.ACTION_AUTHORIZING + ";onComplete" + ";"
                    + returnString));
        } else if (arg1 == Platform.ACTION_SHARE) {

            // Only the share action gets a bare completion message. Any other action code ends the
            // call after the flag reset.
            ShareObserver.getInstance().handler.sendMessage(Message.obtain(ShareObserver.getInstance().handler, 257, "wechat" + ";" + arg1 + ";onComplete"));
        }

    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        Util.Trace("[shareSdk...wechat]...onError...arg1==" + arg1);
        outerManager.sharing = false;
        if (arg1 == Platform.ACTION_USER_INFOR) {
            arg1 = Platform.ACTION_AUTHORIZING;
        }
        // The error is only logged here. The posted string names just the action and onError.
        arg2.printStackTrace();
        Util.Trace("[shareSdk...wechat]...Throwable...getClass==" + arg2.getClass());
        Util.Trace("[shareSdk...wechat]...Throwable...getMessage==" + arg2.getMessage());
        ShareObserver.getInstance().handler.sendMessage(Message.obtain(ShareObserver.getInstance().handler, 257, "wechat" + ";" + arg1 + ";onError"));
    }

}
