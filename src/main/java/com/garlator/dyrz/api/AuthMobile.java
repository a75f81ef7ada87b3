/*
 * Runs a two-step real-name check against a remote auth server. The public authMobile stores the
 * context, fetches the transaction id and posts name, ID card number and mobile number. A
 * successful reply yields an authorization code, which is either handed to AuthorityActivity or
 * exchanged for an access token through authToken. Each request URL-encodes a query-style string,
 * encrypts it with the server certificate's public key, signs it with the app key, and sends both
 * as base64 form fields. Encrypted replies are decrypted with the app key and their signature is
 * checked against the same certificate. Every outcome ends in resultCallBack with a code, a
 * message and a token.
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
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthMobile {

    /**
     * Set by the public authMobile and read later inside the asynchronous response handler to
     * start AuthorityActivity, so it must hold a usable context until the reply arrives.
     */
    Context   mContext;

    /**
     * 运营商 api 调用
     *
     * @param mContext
     * @param name        姓名
     * @param idcard      身份证号
     * @param mobile_num  手机号码
     */
    public  void authMobile(Context mContext,String name,String idcard,String mobile_num) {
        // Assigned before the request is sent, because the response callback reads this field
        // rather than a parameter.
        this.mContext=mContext;
        // The transaction id from the manager goes into the signed plain text, tying this check to
        // the current transaction.
        String transId = DYRZManager.getInstance().getTransactionId();
        authMobile(name,idcard,mobile_num,transId);

    }


    /**
     * Builds, encrypts, signs and posts the mobile check, then handles the reply asynchronously.
     * Any failure while preparing the request is reported at once (3003 for JSONException, 3002
     * for anything else), and later outcomes come only from the callback.
     */
    private void authMobile(String name, String idcard, String mobile_num,String transId) {

        try {

        // The values are joined unescaped, and the whole string is then URL-encoded once, so
        // separators are escaped too: "name=A&id_card=B" becomes "name%3DA%26id_card%3DB".
        String plainText = "name=" + name + "&id_card=" + idcard + "&mobile_num=" + mobile_num + "&transaction_id=" + transId;
        plainText= URLEncoder.encode(plainText,Config.UTF_8);
        String server_cert;

        // The debug build selects the test certificate. The callback captures this same
        // server_cert to verify the reply signature, so encryption and verification always use the
        // key for the current build.
        if(DYRZManager.getInstance().getBuild()==DYRZSDK.BUILD_DEBUG){
            server_cert=Constants.server_cert_t;
        }else {
            server_cert=Constants.server_cert;
        }

        // Encrypts the URL-encoded bytes with the server's public key. The signature below covers
        // these same plain bytes, not the ciphertext.
        byte[] cipherData = SSLUtils.publicKeyEnc(server_cert,plainText.getBytes());

        // Base64.DEFAULT wraps output lines with newlines, which is one reason sign and params are
        // URL-encoded again when added as form fields.
        String sign= Base64.encodeToString(SSLUtils.sign(plainText.getBytes(),DYRZSDK.getInstance().getAppKey()),Base64.DEFAULT);
        String params= Base64.encodeToString(cipherData,Base64.DEFAULT);

        String server_url="";
        // The base URL is chosen by the same build check as the certificate, so a debug build
        // talks to the test server with the test key.
        if(DYRZManager.getInstance().getBuild()==DYRZSDK.BUILD_DEBUG) {
            server_url=Config.server_url_t;
        }else {
            server_url=Config.server_url;
        }

       // sign_alg and enc_alg name the algorithms to the server. app_id tells the server which app
       // key to check the signature against.
       PostFormBuilder builder= OkHttpUtils
                .post()
                .url(server_url+Config.server_version+Config.auth_mobile)
                .addParams("app_id", DYRZSDK.getInstance().getAppID())
                .addParams("charset","UTF-8")
                .addParams("channel","app")
                .addParams("sign",URLEncoder.encode(sign,Config.UTF_8))
                .addParams("sign_alg","SHA256withRSA")
                .addParams("params",URLEncoder.encode(params,Config.UTF_8))
                .addParams("enc_alg","RSA");

                      // Timeouts are in milliseconds: connect and read wait 120000 ms (120 s), and
                      // write waits 12000 ms (12 s).
                      builder.build()
                .connTimeOut(120000L)
                .writeTimeOut(12000L)
                .readTimeOut(120000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String code = "3001";
                        String msg = "网络异常";
                        resultCallBack(code, msg, "");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            // The whole body is URL-decoded before JSON parsing. The encrypted
                            // flag then decides whether biz_response holds ciphertext or a plain
                            // error object.
                            String respData = URLDecoder.decode(response, Config.UTF_8);
                            JSONTokener VerTokener = new JSONTokener(respData);                              //解析respData 中 是否包含encrypted 字段
                            JSONObject verReceiveJson = (JSONObject) VerTokener.nextValue();
                            // getBoolean throws if the field is missing or not boolean, which
                            // lands in the catch below as 3002.
                            boolean IsEncrypted = verReceiveJson.getBoolean("encrypted");

                            if (IsEncrypted) {

                                // In the encrypted branch, biz_response is base64 ciphertext for
                                // the app key and biz_response_sign is a base64 signature over the
                                // decrypted bytes.
                                String biz_response = verReceiveJson.getString("biz_response");
                                String biz_response_sign= verReceiveJson.getString("biz_response_sign");
                                //解密返回业务数据
                                byte[] decRespData = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT),DYRZSDK.getInstance().getAppKey());
                                //验签
                                boolean verifyrResult = false;

                                // Checks the server's signature over the decrypted bytes using the
                                // certificate picked for this build.
                                verifyrResult= SSLUtils.verifySign(server_cert,Base64.decode(biz_response_sign, Base64.DEFAULT),decRespData);

                                // A signature mismatch is reported as 2002 and stops the flow
                                // before any business field is read.
                                if (!verifyrResult) {
                                    String code="2002";
                                    String msg="验签错误";
                                    resultCallBack(code,msg,"");

                                } else {
                                    // The decrypted bytes are UTF-8 text that was URL-encoded by
                                    // the server, so they are decoded back before parsing.
                                    String transData = URLDecoder.decode(new String(decRespData, Config.UTF_8), Config.UTF_8);                //解析最终获取的业务数据
                                    JSONTokener transDataTokener = new JSONTokener(transData);
                                    JSONObject transDataJson = (JSONObject) transDataTokener.nextValue();
              /*
                    获取业务数据中 verify字段信息 判断是否二次校验通过
                    如果通过 继续获取 code字段 进行下一步实人流程
                */
                                    String code = "";
                                    String msg = "";
                                    // Only a verify value of 1 passes. Any other value is turned
                                    // into a message by Utils.getVerifyErrInfo and reported as
                                    // 2004.
                                    int verifyCode = transDataJson.getInt("verify");

                                    if (verifyCode != 1) {
                                        String verifyErrInfo = Utils.getVerifyErrInfo(verifyCode);
                                        code="2004";
                                        msg=verifyErrInfo;
                                        resultCallBack(code,msg,"");
                                    } else {
                                        // A passed verification can still fail the business check,
                                        // which is reported as 2003.
                                        boolean success = transDataJson.getBoolean("success");

                                        if (!success) {
                                            code="2003";
                                            msg="实名认证处理失败";
                                            resultCallBack(code,msg,"");

                                        } else {

                                            // This code is the authorization code that the second
                                            // step exchanges for an access token.
                                            String authorize_code = transDataJson.getString("code");
                                            // A trusted app opens AuthorityActivity with the code,
                                            // auth_type 1 and api_auth true, and this method
                                            // reports nothing further in that branch. Otherwise
                                            // the token exchange runs directly here.
                                            if (DYRZManager.getInstance().getAppTrust()) {
                                                Intent intent = new Intent(mContext, AuthorityActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("code",authorize_code);
                                                bundle.putInt("auth_type",1);
                                                bundle.putBoolean("api_auth",true);
                                                intent.putExtras(bundle);
                                                // Started from the stored mContext inside the
                                                // network callback.
                                                mContext.startActivity(intent);
                                            } else {
                                               // Starts the second request. Its own callback
                                               // delivers the final result.
                                               authToken(authorize_code);
                                            }
                                        }
                                    }
                                }
                            } else {
                                //错误返回
                                String biz_response = verReceiveJson.getString("biz_response");
                                // When the reply is not encrypted, biz_response is a JSON string
                                // whose error_code and error_message are passed to the caller
                                // unchanged.
                                JSONTokener biz_tokener = new JSONTokener(biz_response);
                                JSONObject biz_json = (JSONObject) biz_tokener.nextValue();
                                String error_code = biz_json.getString("error_code");
                                String error_message = biz_json.getString("error_message");

                                resultCallBack(error_code,error_message,"");

                            }

                        } catch (Exception e) {
                            // Any decode, parse or crypto failure inside the handler, including a
                            // cast of a non-object reply, is reported as 3002.
                            resultCallBack("3002", "系统异常", "");
                        }
                    }
                });

        } catch (JSONException e) {
            // These catches cover only work done before the request is queued. Failures in the
            // reply are handled inside the callback.
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e) {
            resultCallBack("3002", "系统异常", "");
        }

    }





    /**
     * Second step: posts the authorization code to the token endpoint using the same
     * encrypt-and-sign scheme. A successful reply reports code "0" with the access token, and
     * every failure reports an empty token.
     */
    final void authToken(String authorize_code) {
        try {

            // For example, "code=abc" becomes "code%3Dabc" before it is encrypted and signed.
            String plainText = "code=" + authorize_code;
            plainText= URLEncoder.encode(plainText,Config.UTF_8);
            String server_cert;

            if(DYRZManager.getInstance().getBuild()==DYRZSDK.BUILD_DEBUG){
                server_cert=Constants.server_cert_t;
            }else {
                server_cert=Constants.server_cert;
            }

            byte[] cipherData = SSLUtils.publicKeyEnc(server_cert,plainText.getBytes());
            String sign=Base64.encodeToString(SSLUtils.sign(plainText.getBytes(),DYRZSDK.getInstance().getAppKey()),Base64.DEFAULT);
            String params= Base64.encodeToString(cipherData,Base64.DEFAULT);
            String server_url="";

            if(DYRZManager.getInstance().getBuild()==DYRZSDK.BUILD_DEBUG) {
                server_url=Config.server_url_t;
            }else {
                server_url=Config.server_url;
            }

            PostFormBuilder builder=  OkHttpUtils
                    .post()
                    .url(server_url+Config.server_version+Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset","UTF-8")
                    .addParams("channel","app")
                    .addParams("sign",URLEncoder.encode(sign,Config.UTF_8))
                    .addParams("sign_alg","SHA256withRSA")
                    .addParams("params",URLEncoder.encode(params,Config.UTF_8))
                    .addParams("enc_alg","RSA");



                          // No timeouts are set here, so the HTTP library's defaults apply to this
                          // request.
                          builder.build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            String code = "3001";
                            String msg = "网络异常";
                            resultCallBack(code, msg, "");
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            try {
                                String respData = URLDecoder.decode(response, Config.UTF_8);
                                JSONTokener VerTokener = new JSONTokener(respData);                              //解析respData 中 是否包含encrypted 字段
                                JSONObject verReceiveJson = (JSONObject) VerTokener.nextValue();
                                boolean IsEncrypted = verReceiveJson.getBoolean("encrypted");

                                if (IsEncrypted) {

                                    String biz_response = verReceiveJson.getString("biz_response");
                                    String biz_response_sign= verReceiveJson.getString("biz_response_sign");
                                    //解密返回业务数据
                                    byte[] decRespData = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT),DYRZSDK.getInstance().getAppKey());
                                    //验签
                                    boolean verifyrResult = false;


                                    verifyrResult= SSLUtils.verifySign(server_cert,Base64.decode(biz_response_sign, Base64.DEFAULT),decRespData);
                                    if (!verifyrResult) {
                                        String code="2002";
                                        String msg="验签错误";
                                        resultCallBack(code,msg,"");

                                    } else {
                                        String transData = URLDecoder.decode(new String(decRespData, Config.UTF_8), Config.UTF_8);                //解析最终获取的业务数据
                                        JSONTokener transDataTokener = new JSONTokener(transData);
                                        JSONObject transDataJson = (JSONObject) transDataTokener.nextValue();


                                        String code = "";
                                        String msg = "";


                                        // This step checks only success; unlike the first step, it
                                        // has no verify field check.
                                        boolean success = transDataJson.getBoolean("success");

                                        if (!success) {
                                            code="2003";
                                            msg="实名认证处理失败";
                                            resultCallBack(code,msg,"");


                                        } else {
                                            // This is the only place a non-empty token reaches
                                            // resultCallBack.
                                            String token = transDataJson.getString("access_token");

                                            code = "0";
                                            msg = "认证成功";
                                            resultCallBack(code, msg, token);
                                        }
                                    }


                                } else {
                                    //错误返回 解析错误原因
                                    String biz_response = verReceiveJson.getString("biz_response");
                                    // Uses the same plain error format as the first step:
                                    // error_code and error_message inside the biz_response string.
                                    JSONTokener tokener = new JSONTokener(biz_response);
                                    JSONObject json = (JSONObject) tokener.nextValue();
                                    String error_code = json.getString("error_code");
                                    String error_message = json.getString("error_message");

                                    resultCallBack(error_code, error_message, "");

                                }

                            } catch (Exception e) {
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
     * Wraps code, message and token in a result bean with auth type 1, the same value given to
     * AuthorityActivity, and hands it to the listener registered with the manager. getDyrzResult
     * must return a listener, or this call fails.
     */
    final void resultCallBack(String code, String msg, String token) {

        DYRZResultBean resultBean = new DYRZResultBean();
        resultBean.setCode(code);
        resultBean.setMsg(msg);
        resultBean.setAuthType(1);
        resultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(resultBean);
    }
}
