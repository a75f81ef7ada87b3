/*
 * Exposes identity-verification actions (Alipay, face and bank card) to the Lua bridge and starts
 * each one through the DYRZ SDK on the app activity. execute stores the caller's callback id in a
 * static field, reads the personal data from args and hands the SDK a callback object. That
 * callback later calls postResult, which sends the JSON payload through one shared Handler.
 * ResultHandler then reads the stored id and returns the payload to Lua, so each id must be stored
 * before its SDK call starts.
 */
package com.elmerex.video.ca;

import android.os.Handler;
import android.os.Message;

import com.garlator.dyrz.DYRZSDK;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class CAObserver extends LuaContent
{
    /**
     * One pending callback id per action, written by execute and read by ResultHandler. A second
     * request of the same kind overwrites the first id, so only the latest caller receives the
     * result.
     */
    static String dyrzAuthCallbackId = null;
    static String faceAuthCallbackId = null;
    static String bankAuthCallbackId = null;

    private Integer buildMode;

    /**
     * Built when the class is first loaded, with no Looper given, so the Handler binds to that
     * thread's Looper. Every SDK result posted through postResult is handled on that thread.
     */
    private static Handler resultHandler = new ResultHandler();

    private final String appId = System.getProperty("dyrz.app_id", "YOUR_APP_ID");
    private final String publicKey = System.getProperty("dyrz.app_key", "YOUR_KEY");
    private final String authPassword = "12345678";

    public CAObserver()
    {
        // The same build mode is passed to every DYRZSDK.getInstance call made by this instance.
        buildMode = DYRZSDK.BUILD_RELEASE;
        Util.Trace("CAObserver================");
    }

    @Override
    public boolean isSynch(String strName)
    {
        return super.isSynch(strName);
    }

    @Override
    public LuaResult execute(String strName, JSONArray args, String callbackId)
    {
        // Only action names that match none of the three branches get this immediate OK result
        // with an empty message.
        LuaResult re = new LuaResult(LuaResult.Status.OK, "");

        Util.Trace("==execute=action =" + strName);
        if(strName.equals("dyrzAuth")) {
            Util.Trace("ACTION_dyrzAuth================");
            //支付宝认证
            dyrzAuthCallbackId = callbackId;

            DYRZSDK.getInstance(appId, publicKey, buildMode)
                    .alipayAuth(VenusActivity.appActivity, authPassword, new DyrzAlipayCallback(this));
            // The three auth branches return null instead of re, because their result reaches Lua
            // later through ResultHandler.
            return null;
        }

        else if(strName.equals("faceAuth")) {
            //人脸识别认证
            faceAuthCallbackId = callbackId;

            String strName2 = "";
            // JSONArray.getString throws when the index is missing, so a missing argument leaves
            // the value as an empty string and the SDK call still runs.
            try {
                strName2 = args.getString(0); //姓名
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String idNo = "";
            try {
                idNo = args.getString(1);   //身份证号
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Util.Trace("ACTION_faceAuth================");
            DYRZSDK.getInstance(appId, publicKey, buildMode)
                    .faceAuth(VenusActivity.appActivity, strName2, idNo, authPassword, new FaceAuthCallback(this));
            return null;
        }

        else if(strName.equals("bankAuth")) {
            //银行卡认证
            bankAuthCallbackId = callbackId;
            // Expects args in the order name, ID number, reserved mobile number, card number. With
            // only two entries, strMobile and strBank stay empty.
            String strName3 = "";
            try {
                strName3 = args.getString(0); //姓名
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String idNo = "";
            try {
                idNo = args.getString(1);   //身份证号
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String strMobile = "";
            try {
                strMobile = args.getString(2);   //银行卡预留手机号
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String strBank = "";
            try {
                strBank = args.getString(3);   //银行卡号
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Util.Trace("ACTION_bankAuth================");
            DYRZSDK.getInstance(appId, publicKey, buildMode)
                    .bankAuth(VenusActivity.appActivity, strName3, idNo, strMobile, strBank, authPassword, new BankAuthCallback(this));
            return null;
        }
        return re;
    }

    /**
     * 发送postResult消息
     * @param type       消息type
     * @param mes        消息体string
     */
    static void postResult(int type, String mes) {
        // obtainMessage takes a pooled Message already targeted at resultHandler. what selects the
        // branch in ResultHandler: 257 for Alipay, 258 for face and 259 for bank card.
        Message msg = resultHandler.obtainMessage();
        msg.what = type;
        msg.obj = mes;
        resultHandler.sendMessage(msg);
    }

}
