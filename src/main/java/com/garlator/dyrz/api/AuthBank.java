/*
 * Checks a person's name, ID number, bank-reserved phone number and bank card with the remote
 * service through two chained signed requests, then reports the outcome through the manager's
 * result listener. The public authBank stores the context and supplies the manager's transaction
 * id, and the private overload encrypts, signs and posts the form. If the first reply is accepted,
 * it carries an authorization code. That code either opens AuthorityActivity or is sent straight
 * to authToken, whose reply carries the access token. Every failure branch and the token success
 * end in resultCallBack with auth type 2, while the AuthorityActivity branch hands the code off
 * without a callback.
 */
package com.garlator.dyrz.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 银行卡认证
 */
public class AuthBank {

    /**
     * Set by the public authBank and read later inside the response callback to start
     * AuthorityActivity, so it must be assigned before the request goes out.
     */
    Context mContext;

    /**
     * 进行银行卡认证
     * @param mContext    上下文
     * @param name        姓名
     * @param idCard      身份证号码
     * @param mobileNum   银行卡预留手机号码
     * @param bankCard    银行卡号码
     */
    public void authBank(Context mContext, String name, String idCard, String mobileNum, String bankCard) {
        this.mContext = mContext;
        // The transaction id is read from the manager singleton once, at call time, and travels in
        // the encrypted form.
        this.authBank(name, idCard, mobileNum, bankCard, DYRZManager.getInstance().getTransactionId());
    }

    /**
     * 进行银行卡认证
     * @param name        姓名
     * @param idCard      身份证号码
     * @param mobileNum   银行卡预留手机号码
     * @param bankCard    银行卡号码
     * @param transactionId 调用方产生用于跟踪请求的唯一ID
     */
    private void authBank(String name, String idCard, String mobileNum, String bankCard, String transactionId) {
        // Exceptions thrown while building or sending the request are mapped by the catches at the
        // end: JSONException to code 3003, anything else to 3002. Failures after a reply arrives
        // are handled inside the callback instead.
        try {
            // 拼装信息
            String params = "name=" + name + "&id_card=" + idCard + "&mobile_num=" + mobileNum
                    + "&bank_card=" + bankCard + "&transaction_id=" + transactionId;
            // The whole query string is encoded, separators included, so "name=A&id_card=1"
            // becomes "name%3DA%26id_card%3D1". This encoded text is what gets encrypted and
            // signed.
            params = URLEncoder.encode(params, "UTF-8");

            // 选择证书
            String server_cert_t;
            // The debug build uses the test certificate. The callback below reuses this same
            // certificate to verify the reply's signature, so request and reply always use one
            // certificate.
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
            // Base64.DEFAULT output can contain '+', '/', '=' and line breaks, so both strings are
            // URL-encoded again when added as parameters; for example '+' becomes %2B and a line
            // break becomes %0A.
            String encParams = Base64.encodeToString(enc_data, Base64.DEFAULT);

            String url;
            // Same build check as the certificate choice, so a debug build both targets the test
            // server and uses the test certificate.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                url = Config.server_url_t + Config.server_version + Config.auth_bank;
            } else {
                url = Config.server_url + Config.server_version + Config.auth_bank;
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
                    .connTimeOut(120000L)
                    .writeTimeOut(12000L)
                    .readTimeOut(120000L)
                    .execute(new StringCallback() {
                        // This request allows 120000 ms to connect, 120000 ms to read and 12000 ms
                        // to write. A call that fails, including a timeout, lands here and reports
                        // 3001 with an empty token.
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                // The whole body is URL-decoded before parsing, so the reply must
                                // be a URL-encoded JSON object. If the first value is not an
                                // object, the cast fails and the catch reports 3002.
                                String params = URLDecoder.decode(s, "UTF-8");
                                // 解析JSON数据
                                JSONTokener jsonTokener = new JSONTokener(params);
                                JSONObject resParams = (JSONObject) jsonTokener.nextValue();

                                // getBoolean throws when "encrypted" is missing, which also ends
                                // in 3002. The flag chooses between an encrypted, signed business
                                // reply and a plain error object.
                                boolean encrypted = resParams.getBoolean("encrypted");
                                if (encrypted) {
                                    String bizResponse = resParams.getString("biz_response");
                                    String bizResponseSign = resParams.getString("biz_response_sign");

                                    // 解码
                                    byte [] encData = Base64.decode(bizResponse, Base64.DEFAULT);
                                    // Decrypted with the app key, the same key that signed the
                                    // request.
                                    byte [] bizResData = SSLUtils.privateKeyDec(encData, DYRZSDK.getInstance().getAppKey());

                                    // 验签
                                    byte [] signData = Base64.decode(bizResponseSign, Base64.DEFAULT);
                                    // The signature covers the decrypted bytes and is checked
                                    // against the request's certificate. On a mismatch, 2002 is
                                    // reported and nothing from the payload is used.
                                    boolean isValid = SSLUtils.verifySign(server_cert_t, signData, bizResData);

                                    if (isValid) {
                                        // Decoding mirrors the request: bytes become UTF-8 text,
                                        // the text is URL-decoded, then it is parsed as a JSON
                                        // object.
                                        params = new String(bizResData, "UTF-8");
                                        params = URLDecoder.decode(params, "UTF-8");

                                        jsonTokener = new JSONTokener(params);
                                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                        int verify = jsonObject.getInt("verify");
                                        // Only a verify value of 1 goes on to read success. Any
                                        // other value is turned into a message by
                                        // Utils.getVerifyErrInfo and reported as 2004.
                                        if (verify == 1) {
                                            boolean success = jsonObject.getBoolean("success");
                                            if (success) {
                                                // 获取授权码
                                                String code = jsonObject.getString("code");

                                                // 判断是否需要对开发商身份进行认证
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    // 需要，跳转
                                                    Intent intent = new Intent(mContext, AuthorityActivity.class);
                                                    // Taken when the manager's app-trust flag is set.
                                                    // The code goes to AuthorityActivity with auth_type
                                                    // 2 and api_auth true, and no result callback is
                                                    // made on this path.
                                                    Bundle mBundle = new Bundle();
                                                    mBundle.putString("code", code);
                                                    mBundle.putInt("auth_type", 2);
                                                    mBundle.putBoolean("api_auth", true);
                                                    intent.putExtras(mBundle);
                                                    mContext.startActivity(intent);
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
                                    // Unencrypted replies carry biz_response as a JSON string
                                    // holding error_code and error_message. Both are passed
                                    // through unchanged as the result code and message.
                                    String bizResponse = resParams.getString("biz_response");

                                    jsonTokener = new JSONTokener(bizResponse);
                                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                    String error_code = jsonObject.getString("error_code");
                                    String error_message = jsonObject.getString("error_message");
                                    resultCallBack(error_code, error_message, "");
                                }

                            } catch (Exception e) {
                                // Any exception while decoding, decrypting or parsing the reply,
                                // including a missing key or a wrong value type, reports 3002.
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
        // Exchanges the authorization code for an access token using the same encrypt, sign and
        // post steps as authBank, but against the auth_token path. No timeouts are set here, so
        // the HTTP client's defaults apply.
        try {
            // 拼装信息
            String params = "code=" + code;
            // For example, "code=XYZ" becomes "code%3DXYZ" before encryption.
            params = URLEncoder.encode(params, "UTF-8");

            // 选择证书
            String server_cert_t;
            // The certificate is chosen again here and captured by this callback for signature
            // checking.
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

                                // The reply layout matches the first request's: either an
                                // encrypted, signed payload or a plain error object.
                                boolean encrypted = resParams.getBoolean("encrypted");
                                if (encrypted) {
                                    String bizResponse = resParams.getString("biz_response");
                                    String bizResponseSign = resParams.getString("biz_response_sign");

                                    // 解码
                                    byte [] encData = Base64.decode(bizResponse, Base64.DEFAULT);
                                    byte [] bizResData = SSLUtils.privateKeyDec(encData, DYRZSDK.getInstance().getAppKey());

                                    // 验签
                                    byte [] signData = Base64.decode(bizResponseSign, Base64.DEFAULT);
                                    // A failed signature check reports 2002, as in the first step.
                                    boolean isValid = SSLUtils.verifySign(server_cert_t, signData, bizResData);

                                    if (isValid) {
                                        params = new String(bizResData, "UTF-8");
                                        params = URLDecoder.decode(params, "UTF-8");

                                        jsonTokener = new JSONTokener(params);
                                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                        // This payload has no verify field, so only success is
                                        // read.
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
                                // Any reply-handling exception, such as a missing access_token,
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
        // Every reported outcome of this class is built here. Auth type 2 is the same value sent
        // to AuthorityActivity, and the bean goes to the listener registered on the manager.
        DYRZResultBean result  = new DYRZResultBean();
        result.setCode(code);
        result.setMsg(msg);
        result.setAuthType(2);
        result.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(result);
    }
}
