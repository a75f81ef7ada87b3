/*
 * Performs a signed, encrypted app-initialisation request and starts the chosen authentication
 * flow from its answer. The request body carries client info and the stored transaction ID. It is
 * encrypted with the server certificate and signed with the app key, and the certificate and
 * endpoint follow DYRZManager's build value. The asynchronous response is URL-decoded, decrypted
 * with the app key, checked against the server signature and parsed layer by layer down to the
 * merchant record. Depending on the merchant status and its allowed auth types, control passes to
 * the home screen or an Auth class, or a failure code goes to the registered DYRZResult.
 */
package com.garlator.dyrz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.api.AuthAlipay;
import com.garlator.dyrz.api.AuthBank;
import com.garlator.dyrz.api.AuthFace;
import com.garlator.dyrz.api.AuthMobile;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.DyrzHomeActivity;
import com.garlator.dyrz.utils.SSLUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DYRZSDKInit {

    /**
     * authType picks the flow: 0 home screen, 1 mobile, 2 bank, 3 face, 4 alipay. Only one of
     * activity and context is non-null, as set by the DYRZSDK caller, and each branch uses the one
     * its caller supplies.
     */
    public void dyrzSDKAppInit(final Activity activity, final Context context, final Integer authType, final String userName, final String userId, final String mobile, final String bankNo) {
        try {
            JSONObject phoneObj = new JSONObject();
            phoneObj.put("version", "1.0");
            phoneObj.put("phone", "Android");
            //初始化数据
            String data = "client_info=" + phoneObj.toString() + "&transaction_id=" + DYRZManager.getInstance().getTransactionId();
            //URL编码
            data = URLEncoder.encode(data, "UTF-8");
            byte[] enData;

            // Declared final so the response callback can reuse the same certificate to verify the
            // server signature. Debug builds use the test certificate; every other build uses the
            // production one.
            final String server_cert;

            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert = Constants.server_cert_t;
            } else {
                server_cert = Constants.server_cert;
            }

            // Encryption and signing both take the same URL-encoded bytes: encryption uses the
            // server certificate's public key, and signing uses the app key.
            enData = SSLUtils.publicKeyEnc(server_cert, data.getBytes());
            //生成签名
            byte[] sig = SSLUtils.sign(data.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Both byte arrays are Base64-encoded with DEFAULT flags, which insert line breaks,
            // and are URL-encoded again when added as parameters below.
            String sign = Base64.encodeToString(sig, Base64.DEFAULT);
            String sendParams = Base64.encodeToString(enData, Base64.DEFAULT);

            // Like the certificate, the endpoint follows the build flag. The full path is the base
            // URL, then the version, then the init route from Config.
            String server_url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_url = Config.server_url_t;
            } else {
                server_url = Config.server_url;
            }
            // sign and params are URL-encoded before being added, and sign_alg and enc_alg tell
            // the server which algorithms were used. Connect and read waits time out after 180000
            // ms (180 s), and writes after 18000 ms (18 s).
            OkHttpUtils.post().url(server_url + Config.server_version + Config.app_init)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(sendParams, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {
                        // Any transport failure, including a timeout, reports 3001 without reading
                        // a response.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            resultCallBack("3001", "网络异常", authType, "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // A missing key, a wrong cast or a failed decryption anywhere below
                            // jumps to the catch and reports 3002. Each getX call therefore also
                            // acts as a check on the response format.
                            try {
                                String decodeResult = URLDecoder.decode(response, "UTF-8");
                                JSONObject result = (JSONObject) new JSONTokener(decodeResult).nextValue();
                                // When encrypted is true, biz_response holds Base64 ciphertext and
                                // biz_response_sign holds a Base64 signature. When it is false,
                                // biz_response holds plain JSON describing an error.
                                if (result.getBoolean("encrypted")) {
                                    String data = result.getString("biz_response");
                                    String biz_sig = result.getString("biz_response_sign");
                                    //解密业务数据
                                    byte[] code = SSLUtils.privateKeyDec(Base64.decode(data, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    //验签
                                    Boolean ver = SSLUtils.verifySign(server_cert, Base64.decode(biz_sig, Base64.DEFAULT), code);
                                    // The signature covers the decrypted bytes, so decryption must
                                    // come first. A mismatch stops with 2002 before any content is
                                    // parsed.
                                    if (!ver) {
                                        resultCallBack("2002", "初始化验签错误", authType, "");
                                        return;
                                    }
                                    // The decrypted bytes are UTF-8 text that is itself
                                    // URL-encoded, mirroring how the request was built, so they
                                    // are decoded in two steps before JSON parsing.
                                    decodeResult = URLDecoder.decode(new String(code, "UTF-8"), "UTF-8");
                                    JSONObject bizResponseObj = (JSONObject) new JSONTokener(decodeResult).nextValue();
                                    if (!bizResponseObj.getBoolean("success")) {
                                        resultCallBack("2003", "初始化处理失败", authType, "");
                                        return;
                                    }

                                    // data is a JSON string nested inside the response, so it
                                    // needs a second parse to become the merchant record.
                                    String dataObj = bizResponseObj.getString("data");
                                    JSONObject appInfo = (JSONObject) new JSONTokener(dataObj).nextValue();
                                    //取商户信息
                                    int app_status_id = appInfo.getInt("status");

                                    // Status 1 continues to the requested flow. Status 2 reports
                                    // 2005, and any other value also reports 2005 but with a
                                    // different message.
                                    switch (app_status_id) {
                                        case 1:
                                            //取商户名称
                                            String app_name = appInfo.getString("name");
                                            DYRZManager.getInstance().setAppName(app_name);
                                            // The logo is read from the outer business response,
                                            // not from the data record like the name and the
                                            // trusted flag.
                                            String logo_path = bizResponseObj.getString("logo");
                                            DYRZManager.getInstance().setAppLogo(logo_path);
                                            //设置商户认证
                                            boolean trusted = appInfo.getBoolean("trusted");
                                            DYRZManager.getInstance().setAppTrust(trusted);
                                            // auth_types is read twice: as text for the
                                            // home-screen extra, and as an array for the per-flow
                                            // checks below.
                                            String authTypes = appInfo.getString("auth_types");
                                            org.json.JSONArray authTypeArray = appInfo.getJSONArray("auth_types");
                                            switch (authType) {
                                                case 0:
                                                    // Flow 0 starts DyrzHomeActivity from the context,
                                                    // with the auth_types text under the items key, and
                                                    // reports no result from here.
                                                    Intent intent = new Intent(context, DyrzHomeActivity.class);
                                                    Bundle intentData = new Bundle();
                                                    intentData.putString("items", authTypes);
                                                    intent.putExtras(intentData);
                                                    context.startActivity(intent);
                                                    break;
                                                case 1:
                                                    boolean rs = false;
                                                    // Each direct flow scans auth_types for one id: 6
                                                    // for mobile, 7 for bank, 1 for face and 8 for
                                                    // alipay. The first match starts the flow, and no
                                                    // match reports 2006. For example, an array whose
                                                    // ids are 1 and 7 lets flows 2 and 3 run, while flow
                                                    // 1 gets 2006.
                                                    for (int i = 0; i < authTypeArray.length(); i++) {
                                                        if (authTypeArray.getJSONObject(i).getInt("id") == 6) {
                                                            AuthMobile authMobile = new AuthMobile();
                                                            authMobile.authMobile(context, userName, userId, mobile);
                                                            rs = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!rs) resultCallBack("2006", "无有效合约", authType, "");
                                                    break;
                                                case 2:
                                                    boolean rsBank = false;
                                                    for (int i = 0; i < authTypeArray.length(); i++) {
                                                        if (authTypeArray.getJSONObject(i).getInt("id") == 7) {
                                                            AuthBank authBank = new AuthBank();
                                                            authBank.authBank(context, userName, userId, mobile, bankNo);
                                                            rsBank = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!rsBank) resultCallBack("2006", "无有效合约", authType, "");
                                                    break;
                                                case 3:
                                                    boolean rsFace = false;
                                                    for (int i = 0; i < authTypeArray.length(); i++) {
                                                        if (authTypeArray.getJSONObject(i).getInt("id") == 1) {
                                                            AuthFace authFace = new AuthFace();
                                                            // The face flow receives the Activity, which only
                                                            // faceAuth supplies, so context is null on this
                                                            // path.
                                                            authFace.authFace(activity, userName, userId);
                                                            rsFace = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!rsFace) resultCallBack("2006", "无有效合约", authType, "");
                                                    break;
                                                case 4:
                                                    boolean rsAlipay = false;
                                                    for (int i = 0; i < authTypeArray.length(); i++) {
                                                        if (authTypeArray.getJSONObject(i).getInt("id") == 8) {
                                                            AuthAlipay authAlipay = new AuthAlipay();
                                                            authAlipay.authAlipay(activity);
                                                            rsAlipay = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!rsAlipay) resultCallBack("2006", "无有效合约", authType, "");
                                                    break;
                                            }
                                            break;
                                        case 2:
                                            resultCallBack("2005", "商户停用", authType, "");
                                            break;
                                        default:
                                            resultCallBack("2005", "商户注销", authType, "");
                                            break;
                                    }
                                } else {
                                    // An unencrypted answer carries its error as plain JSON, and
                                    // its error_message text is passed on under code 1001.
                                    String bizResponse = result.getString("biz_response");
                                    JSONObject bizResponseObj = (JSONObject) new JSONTokener(bizResponse).nextValue();
                                    String error_message = bizResponseObj.getString("error_message");
                                    resultCallBack("1001", error_message, authType, "");
                                }
                            } catch (Exception e) {
                                resultCallBack("3002", "系统异常", authType, "");
                            }
                        }
                    });
        } catch (JSONException e) {
            // This try covers only building and sending the request. A JSONException here comes
            // from filling the client info and reports 3003, while encoding, encryption and
            // signing errors fall to 3002.
            resultCallBack("3003", "数据异常", authType, "");
        } catch (Exception e) {
            resultCallBack("3002", "系统异常", authType, "");
        }
    }

    /**
     * Wraps the code, message, auth type and token in a DYRZResultBean and hands it to the
     * listener held by DYRZManager. A listener must therefore have been registered through a
     * DYRZSDK entry point first. Every call in this class passes an empty token.
     */
    final void resultCallBack(String code, String msg, Integer authType, String token) {
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        dyrzResultBean.setAuthType(authType);
        dyrzResultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
    }
}
