/*
 * Runs a face capture through UniTrust on a background thread, then sends the capture result
 * together with a name and ID number to the remote service through two chained signed requests.
 * The public authFace stores the activity, name and ID, and faceAuth starts the capture. The
 * result comes back through mHandler on the thread that created this object, which calls the
 * four-argument authFace. That method encrypts, signs and posts the form. An accepted reply yields
 * an authorization code that either opens AuthorityActivity or goes to authToken for the access
 * token, and failures and the token result go through resultCallBack with auth type 3.
 */
package com.garlator.dyrz.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.alderel.um.dao.UniTrust;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 人脸比对
 */
public class AuthFace {
    /**
     * The message code that handleMessage uses to route the capture result to the four-argument
     * authFace.
     */
    private static final int RQF_FACE_AUTH = 0x01;

    /**
     * Used as the UniTrust context and later to start AuthorityActivity.
     */
    Activity mActivity;
    /**
     * The name and ID are held until the handler runs and are read when the message arrives, so a
     * second authFace call before then replaces them.
     */
    String mName;   // 姓名
    String mIdNo;   // 身份证号码

    /**
     * 进行人脸比对
     * @param mActivity activity
     * @param name      姓名
     * @param idNo      身份证号码
     */
    public void authFace(Activity mActivity, String name, String idNo) {
        this.mActivity = mActivity;
        this.mName = name;
        this.mIdNo = idNo;
        // Returns at once; the outcome arrives later through resultCallBack.
        faceAuth();
    }

    /**
     * 进行人脸比对
     */
    private void faceAuth() {
        // uniTrust.faceAuth returns its result directly, so it runs on a new thread, and the
        // result is passed back through mHandler instead of continuing on this thread.
        new Thread(){
            public void run() {
                String msg = String.format("%s=%s", "providerName", "JunYu");
                UniTrust uniTrust = new UniTrust(mActivity);
                uniTrust.setStrSelfPhoto("");
                // The returned string is sent unchanged as the face_photo field of the request
                // form.
                String result = uniTrust.faceAuth(msg);

                // Tagged with RQF_FACE_AUTH so handleMessage dispatches it. sendMessage queues it
                // on the Looper that mHandler is bound to.
                Message message = new Message();
                message.what = RQF_FACE_AUTH;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this AuthFace, so an
     * instance must be created on a thread that has a Looper, such as the main thread.
     * handleMessage then runs on that thread.
     */
    Handler mHandler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_FACE_AUTH:
                    // The transaction id is read from the manager here, after capture, while the
                    // name and ID come from the fields set by the public call.
                    authFace((String) msg.obj, mName, mIdNo,
                            DYRZManager.getInstance().getTransactionId());
                    break;
                // Messages with any other code are ignored.
                default:
                    break;
            }
        }
    };

    /**
     * @param faceJson 人脸识别结果
     * @param name     姓名
     * @param id_card  身份证号码
     * @param  transaction_id  调用方产生用于跟踪请求的唯一ID
     */
    final void authFace(String faceJson, String name, String id_card, String transaction_id) {
        // Exceptions while building or sending the request map to 3003 for JSONException and 3002
        // for anything else. Reply errors are handled inside the callback.
        try {
            // 拼装信息
            String params = "name=" + name + "&id_card=" + id_card + "&face_photo=" + faceJson
                    + "&transaction_id=" + transaction_id + "&client_type=android";
            // The capture string is concatenated as-is, and then the whole form is encoded,
            // separators included; "a=1&b=2" becomes "a%3D1%26b%3D2". The encoded text is what is
            // encrypted and signed.
            params = URLEncoder.encode(params, "UTF-8");

            // 选择证书
            String server_cert_t;
            // The debug build selects the test certificate. The callback reuses it to verify the
            // reply's signature.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert_t = Constants.server_cert_t;
            } else {
                server_cert_t = Constants.server_cert;
            }

            // 公钥加密
            byte [] enc_data = SSLUtils.publicKeyEnc(server_cert_t, params.getBytes());
            // RSA签名
            byte [] sig_data = SSLUtils.sign(params.getBytes(), DYRZSDK.getInstance().getAppKey());

            // 转为Base64
            String sign = Base64.encodeToString(sig_data, Base64.DEFAULT);
            // Base64.DEFAULT output may contain '+', '/', '=' and line breaks, which is why both
            // strings are URL-encoded again as parameters.
            String encParams = Base64.encodeToString(enc_data, Base64.DEFAULT);

            String url;
            // The same build check as the certificate, so the test server is always paired with
            // the test certificate.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                url = Config.server_url_t + Config.server_version + Config.auth_face;
            } else {
                url = Config.server_url + Config.server_version + Config.auth_face;
            }

            // 发送post
            OkHttpUtils.post()
                    .url(url)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encParams, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000L)
                    .writeTimeOut(18000L)
                    .readTimeOut(180000L)
                    .execute(new StringCallback() {
                        // This request allows 180000 ms to connect, 180000 ms to read and 18000 ms
                        // to write, longer than the bank request. Any failed call, including a
                        // timeout, reports 3001.
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                // The body is URL-decoded first and must parse to a JSON object.
                                // Otherwise the cast throws and the catch reports 3002.
                                String params = URLDecoder.decode(s, "UTF-8");
                                // 解析JSON数据
                                JSONTokener jsonTokener = new JSONTokener(params);
                                JSONObject resParams = (JSONObject) jsonTokener.nextValue();

                                // A missing "encrypted" key throws and ends in 3002. The flag
                                // separates an encrypted, signed payload from a plain error
                                // object.
                                boolean encrypted = resParams.getBoolean("encrypted");
                                if (encrypted) {
                                    String bizResponse = resParams.getString("biz_response");
                                    String bizResponseSign = resParams.getString("biz_response_sign");

                                    // 解码
                                    byte [] encData = Base64.decode(bizResponse, Base64.DEFAULT);
                                    // Decrypted with the app key that also signed the request.
                                    byte [] bizResData = SSLUtils.privateKeyDec(encData, DYRZSDK.getInstance().getAppKey());

                                    // 验签
                                    byte [] signData = Base64.decode(bizResponseSign, Base64.DEFAULT);
                                    // The signature over the decrypted bytes is checked with the
                                    // request's certificate. A mismatch reports 2002 and the
                                    // payload is ignored.
                                    boolean isValid = SSLUtils.verifySign(server_cert_t, signData, bizResData);

                                    if (isValid) {
                                        // The payload is decoded as UTF-8, then URL-decoded, then
                                        // parsed, mirroring the request encoding.
                                        params = new String(bizResData, "UTF-8");
                                        params = URLDecoder.decode(params, "UTF-8");

                                        jsonTokener = new JSONTokener(params);
                                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                        int verify = jsonObject.getInt("verify");
                                        // Only a verify value of 1 continues to success. Other
                                        // values are described by Utils.getVerifyErrInfo and
                                        // reported as 2004.
                                        if (verify == 1) {
                                            boolean success = jsonObject.getBoolean("success");
                                            if (success) {
                                                // 获取授权码
                                                String code = jsonObject.getString("code");

                                                // 判断是否需要对开发商身份进行认证
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    // 需要，跳转
                                                    Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                                    // Taken when the manager's app-trust flag is set.
                                                    // The code goes to AuthorityActivity with auth_type
                                                    // 3 and api_auth true, started from the stored
                                                    // activity, and no result callback is made on this
                                                    // path.
                                                    Bundle mBundle = new Bundle();
                                                    mBundle.putString("code", code);
                                                    mBundle.putInt("auth_type", 3);
                                                    mBundle.putBoolean("api_auth", true);
                                                    intent.putExtras(mBundle);
                                                    mActivity.startActivity(intent);
                                                } else {
                                                    // 不需要，执行认证
                                                    authToken(code);
                                                }
                                            } else {
                                                // verify was 1 but success was false.
                                                resultCallBack("2003", "实名认证处理失败", "");
                                            }

                                        } else {
                                            String errInfo = Utils.getVerifyErrInfo(verify);
                                            resultCallBack("2004", errInfo, "");
                                        }
                                    } else {
                                        resultCallBack("2002", "验签错误", "");
                                    }

                                } else {
                                    // Plain replies hold error_code and error_message in a JSON
                                    // string, and both pass through unchanged.
                                    String bizResponse = resParams.getString("biz_response");

                                    jsonTokener = new JSONTokener(bizResponse);
                                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                    String error_code = jsonObject.getString("error_code");
                                    String error_message = jsonObject.getString("error_message");
                                    resultCallBack(error_code, error_message, "");
                                }

                            } catch (Exception e) {
                                // Any decode, decrypt or parse exception, including a missing key,
                                // reports 3002.
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e) {
            resultCallBack("3002", "系统异常", "");
        }
    }


    /**
     * 认证授权码
     * @param code 授权码
     */
    final void authToken(String code) {
        // Exchanges the code for an access token with the same encrypt, sign and post steps,
        // against the auth_token path. No timeouts are set, so the HTTP client's defaults apply.
        try {
            // 拼装信息
            String params = "code=" + code;
            // For example, "code=XYZ" is encrypted as "code%3DXYZ".
            params = URLEncoder.encode(params, "UTF-8");

            // 选择证书
            String server_cert_t;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert_t = Constants.server_cert_t;
            } else {
                server_cert_t = Constants.server_cert;
            }

            // 公钥加密
            byte [] enc_data = SSLUtils.publicKeyEnc(server_cert_t, params.getBytes());
            // RSA签名
            byte [] sig_data = SSLUtils.sign(params.getBytes(), DYRZSDK.getInstance().getAppKey());

            // 转为Base64
            String sign = Base64.encodeToString(sig_data, Base64.DEFAULT);
            String encParams = Base64.encodeToString(enc_data, Base64.DEFAULT);

            String url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                url = Config.server_url_t + Config.server_version + Config.auth_token;
            } else {
                url = Config.server_url + Config.server_version + Config.auth_token;
            }

            // 发送post
            OkHttpUtils.post()
                    .url(url)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encParams, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // A failed token exchange reports 3001.
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                String params = URLDecoder.decode(s, "UTF-8");
                                // 解析JSON数据
                                JSONTokener jsonTokener = new JSONTokener(params);
                                JSONObject resParams = (JSONObject) jsonTokener.nextValue();

                                boolean encrypted = resParams.getBoolean("encrypted");
                                if (encrypted) {
                                    String bizResponse = resParams.getString("biz_response");
                                    String bizResponseSign = resParams.getString("biz_response_sign");

                                    // 解码
                                    byte [] encData = Base64.decode(bizResponse, Base64.DEFAULT);
                                    byte [] bizResData = SSLUtils.privateKeyDec(encData, DYRZSDK.getInstance().getAppKey());

                                    // 验签
                                    byte [] signData = Base64.decode(bizResponseSign, Base64.DEFAULT);
                                    // Verified with the certificate chosen for this request; a
                                    // mismatch reports 2002.
                                    boolean isValid = SSLUtils.verifySign(server_cert_t, signData, bizResData);

                                    if (isValid) {
                                        params = new String(bizResData, "UTF-8");
                                        params = URLDecoder.decode(params, "UTF-8");

                                        jsonTokener = new JSONTokener(params);
                                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                        // This payload has no verify field, so only success
                                        // decides the outcome.
                                        boolean success = jsonObject.getBoolean("success");
                                        if (success) {
                                            // 获取访问令牌
                                            String token = jsonObject.getString("access_token");
                                            // The only call in this class that passes a token;
                                            // every other call passes an empty string.
                                            resultCallBack("0", "认证成功", token);
                                        } else {
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        }
                                    } else {
                                        resultCallBack("2002", "验签错误", "");
                                    }

                                } else {
                                    // Plain error replies pass their code and message through
                                    // unchanged.
                                    String bizResponse = resParams.getString("biz_response");
                                    jsonTokener = new JSONTokener(bizResponse);
                                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                    String error_code = jsonObject.getString("error_code");
                                    String error_message = jsonObject.getString("error_message");
                                    resultCallBack(error_code, error_message, "");
                                }

                            } catch (Exception e) {
                                // A missing access_token or any other reply-handling exception
                                // reports 3002.
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e) {
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * 回调
     * @param msg   错误信息
     * @param code  错误码
     * @param token 访问令牌
     */
    final void resultCallBack(String code, String msg, String token) {
        // Every reported outcome of this class is built here. Auth type 3 matches the value sent
        // to AuthorityActivity, and the bean goes to the listener registered on the manager.
        DYRZResultBean result  = new DYRZResultBean();
        result.setCode(code);
        result.setMsg(msg);
        result.setAuthType(3);
        result.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(result);
    }
}
