/*
 * Runs a real-name check through the Alipay app and returns one result to the host app.
 * authAlipay(Activity) stores the activity and builds an authorization string, with its parameters
 * sorted by key and then signed. AuthTask then runs on a worker thread, and its result is posted
 * to mHandler. On success, mHandler sends the Alipay auth code to the backend in an encrypted,
 * signed form POST; the reply is decrypted, checked, and its code is either handed to
 * AuthorityActivity or exchanged through authToken for an access token. Each path that reports an
 * outcome ends in resultCallBack, with a string code and auth type 4.
 */
package com.garlator.dyrz.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.AuthTask;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.AuthResult;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 支付宝认证
 */

public class AuthAlipay {
    /**
     * Shared by the worker thread, the network callbacks and the intent launch, so it must be set
     * before alipay() starts the thread.
     */
    Activity mActivity;


    /**
     * Entry point. Storing the activity first matters because alipay() hands it to AuthTask and
     * the later steps reuse it.
     */
    public void authAlipay(Activity activity)
    {
        mActivity=activity;
        alipay();

    }

    /**
     * 拉起支付宝，支付宝认证
     */
    private void alipay()
    {
        try{
        // The map holds 11 fixed or configured entries. getAuthInfo and getSign both read it, so
        // the string that is sent and the string that is signed list the same keys in the same
        // order.
        Map<String,String> map=buildAuthInfoMap(Constants.ALIPAY_PID, Constants.ALIPAY_APPID, "yx_test_1234");
        String info=getAuthInfo(map);
        // The private key is kept in Constants in encoded form and is decoded by SSLUtils only at
        // signing time.
        String sign=getSign(map,SSLUtils.des3decode("com.garlator.dyrz",Constants.RSA_PRIVATE2));
        // Example shape: "apiname=...&app_id=...&...&target_id=yx_test_1234&sign=<url-encoded
        // signature>"; the sign pair is always appended last, after the sorted pairs.
        final String signedInfo=info+"&"+sign;
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(mActivity);
                // 调用授权接口，获取授权结果
                String result = authTask.auth(signedInfo, true);

                // what = 1 is the only case mHandler acts on; the raw result string travels in obj
                // and is parsed there.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用授权接口
        Thread authThread = new Thread(authRunnable);
        authThread.start();}
        catch (Exception e)
        {
            // Failures while building or signing the string, or while starting the thread, are
            // reported as 3002 before Alipay is opened.
            resultCallBack("3002","系统异常","");
        }
    }

    /**
     * 支付宝 构造授权参数列表
     * @param map
     */
    private String getAuthInfo(Map<String,String> map)
    {
        // Sorted order of the 11 keys is apiname, app_id, app_name, auth_type, biz_type, method,
        // pid, product_id, scope, sign_type, target_id. The map must be non-empty, because
        // keys.get(keys.size() - 1) throws on an empty list.
        List<String> keys = new ArrayList<String>(map.keySet());
        // key值升序排序
        Collections.sort(keys);
        StringBuilder authInfo = new StringBuilder();
        // Stops one short of the last key so that every pair but the last gets a trailing "&"; the
        // tail pair is added below without one.
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value =map.get(key);
            authInfo.append(getPair(key, value,true)).append("&");
        }
        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        authInfo.append(getPair(tailKey, tailValue,true));
        return authInfo.toString();
    }

    /**
     * 支付宝 构造授权参数map
     */
    private Map<String,String> buildAuthInfoMap(String pid, String appId, String targetId) {
        // A HashMap has no defined order, which is why both consumers sort the keys before joining
        // them.
        Map<String, String> keyValues = new HashMap<String, String>();
        // 商户签约拿到的app_id
        keyValues.put("app_id",appId);
        // 商户签约拿到的pid
        keyValues.put("pid", pid);
        // 服务接口名称， 固定值
        keyValues.put("apiname", "com.alipay.account.auth");
        // 商户类型标识， 固定值
        keyValues.put("app_name", "mc");
        // 业务类型， 固定值
        keyValues.put("biz_type", "openservice");
        // 产品码， 固定值
        keyValues.put("product_id", "APP_FAST_LOGIN");
        // 授权范围， 固定值
        keyValues.put("scope", "kuaijie");
        // 商户唯一标识
        keyValues.put("target_id", targetId);
        // 授权类型， 固定值
        keyValues.put("auth_type", "AUTHACCOUNT");
        // Marks the signature as RSA2, which is the kind SSLUtils.sign is asked to produce in
        // getSign.
        keyValues.put("sign_type", "RSA2");
        keyValues.put("method", "alipay.open.auth.sdk.code.get");
        return keyValues;
    }
    /**
     * 支付宝 构造sign （RSA加签，URLEncode sign，再拼上sign=）
     * @param map
     * @param rsaPrivate
     * @return
     */
    private String getSign(Map<String,String> map, String rsaPrivate)
    {
        // Same join as getAuthInfo, but with raw values: the signature covers the unencoded text,
        // while the sent text carries URL-encoded values.
        List<String> keys = new ArrayList<String>(map.keySet());
        // key值升序排序
        Collections.sort(keys);
        StringBuilder authInfo = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value =map.get(key);
            authInfo.append(getPair(key, value,false)).append("&");
        }
        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        authInfo.append(getPair(tailKey, tailValue,false));
        // The signature text may contain "+", "/" and "=", which URLEncoder turns into %2B, %2F
        // and %3D so they survive inside the query string.
        String sign=SSLUtils.sign(authInfo.toString(),rsaPrivate,true);
        String signed="";
        //对sign进行URLEncode
        try {
            signed= URLEncoder.encode(sign,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding fails, signed stays empty and the result is just "sign=".
        return "sign="+signed;
    }

    /**
     * 支付宝获取键值对
     * @param key
     * @param value
     * @param keyValueSplitUrlEncoded
     * @return
     */
    private String getPair(String key, String value,boolean keyValueSplitUrlEncoded) {
        // Builds "key=value". Example: key "scope" with value "a b" gives "scope=a+b" when
        // encoding is on, and "scope=a b" when it is off.
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (keyValueSplitUrlEncoded) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }
    /**
     * 支付宝  认证
     * @param code
     */
    private void authAlipay(String code)
    {
        try{
            // The whole form-style string is URL-encoded as one value, so its "=" and "&" become
            // %3D and %26 before encryption.
            String body_param="code="+code+"&biz_type=token"
                    +"&transaction_id="+DYRZManager.getInstance().getTransactionId()
                    +"&client_type=android";
            body_param=URLEncoder.encode(body_param,"UTF-8");
            final String certText;
            //调试版使用测试证书，正式版使用正式服务器证书
            if(DYRZManager.getInstance().getBuild()==DYRZSDK.BUILD_DEBUG) {
                // certText is final because the response callback reuses it to verify the server's
                // signature with the same certificate that encrypted the request.
                certText=Constants.server_cert_t;
            } else {
                certText=Constants.server_cert;
            }
            //使用服务器公钥对参数进行加密
            byte[] enc_bytes= SSLUtils.publicKeyEnc(certText,body_param.getBytes());
            //使用app私钥对参数进行加签
            byte[] sign_bytes= SSLUtils.sign(body_param.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Both byte arrays are Base64-encoded here, then URL-encoded again as form parameters
            // below.
            String sign= Base64.encodeToString(sign_bytes,Base64.DEFAULT);
            String params=Base64.encodeToString(enc_bytes,Base64.DEFAULT);
            String server_url="";
            if(DYRZManager.getInstance().getBuild()==DYRZSDK.BUILD_DEBUG) {
                server_url= Config.server_url_t;
            } else {
                server_url= Config.server_url;
            }
            //post请求后台服务
            PostFormBuilder builder = OkHttpUtils.post()
                    .url(server_url+Config.server_version+Config.auth_alipay);
            //参数
            builder.addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign,"UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(params,"UTF-8"))
                    .addParams("enc_alg", "RSA");
            // Connect and read timeouts are 120000 ms (two minutes); the write timeout is 12000 ms
            // (twelve seconds).
            RequestCall call = builder.build();
            //设置超时
            call.connTimeOut(120000).writeTimeOut(12000).readTimeOut(120000);
            // The reply is handled inside the callback, so exceptions there are caught by the
            // inner try and never reach the outer catches.
            call.execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    resultCallBack("3001" ,"网络异常","");
                }

                @Override
                public void onResponse(String s, int i) {
                    try{
                        //解析AuthAlipay返回结果并解密
                        String result=URLDecoder.decode(s, "UTF-8");
                        // A top-level JSON value that is not an object fails the cast and ends in
                        // the 3002 catch.
                        JSONObject resultObj=(JSONObject) new JSONTokener(result).nextValue();
                        // Encrypted replies carry the business result. Unencrypted replies carry a
                        // server error whose code and message are passed through verbatim.
                        if(resultObj.getBoolean("encrypted"))
                        {
                            String res=resultObj.getString("biz_response");
                            String sign=resultObj.getString("biz_response_sign");
                            byte body_enc[]= Base64.decode(res,Base64.DEFAULT);
                            //使用app私钥对参数进行解密
                            byte body[]= SSLUtils.privateKeyDec(body_enc, DYRZSDK.getInstance().getAppKey());
                            // The signature is checked against the decrypted body, so decryption
                            // has to come first; a mismatch stops with 2002 and nothing is parsed.
                            byte sign_enc[]= Base64.decode(sign,Base64.DEFAULT);
                            //公钥验签
                            if(!SSLUtils.verifySign(certText,sign_enc,body))
                            {
                                resultCallBack("2002","验签错误","");
                            } else{
                                //进行UTF-8解码
                                String ret=new String(body,"UTF-8");
                                // The decrypted body is URL-decoded after UTF-8 decoding,
                                // mirroring the URL-encode-then-encrypt order used for requests.
                                ret=URLDecoder.decode(ret,"UTF-8");
                                JSONObject retObj=(JSONObject) new JSONTokener(ret).nextValue();

                                // verify must equal 1; any other value is turned into a message by
                                // Utils.getVerifyErrInfo and reported as 2004 before success is
                                // looked at.
                                int verify=retObj.getInt("verify");
                                if(verify!=1)
                                {
                                    String verifyErrInfo=Utils.getVerifyErrInfo(verify);
                                    resultCallBack("2004",verifyErrInfo,"");
                                }else{
                                    boolean success=retObj.getBoolean("success");
                                    if(!success)
                                    {
                                        resultCallBack("2003","实名认证处理失败","");
                                    }else{
                                        String authAlipayCode=retObj.getString("code");

                                        //API 授权
                                        if(DYRZManager.getInstance().getAppTrust()){
                                            // When the app is trusted, the code goes to
                                            // AuthorityActivity with auth_type 4 and api_auth
                                            // true, and this method sends no result itself.
                                            Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                            Bundle bundle=new Bundle();
                                            bundle.putString("code", authAlipayCode);
                                            bundle.putInt("auth_type", 4);
                                            bundle.putBoolean("api_auth", true);
                                            intent.putExtras(bundle);
                                            mActivity.startActivity(intent); // 跳转到同意二方授权
                                        } else {
                                            // Otherwise the code from the server is exchanged
                                            // straight away for an access token.
                                            authToken(authAlipayCode);
                                        }

                                    }
                                }
                            }
                        }else
                        {
                            String biz_response=resultObj.getString("biz_response");
                            JSONObject result_err_obj=(JSONObject) new JSONTokener(biz_response).nextValue();

                            String code=result_err_obj.getString("error_code");
                            String msg=result_err_obj.getString("error_message");
                            resultCallBack(code, msg, "");
                        }
                    }catch (Exception e)
                    {
                        resultCallBack("3002","系统异常","");
                    }
                }
            });

        }catch (JSONException e_j)
        {
            // Only exceptions from building and sending the request land here; reply errors are
            // reported by the callback.
            resultCallBack("3003","数据异常","");
        }catch (Exception e)
        {
            resultCallBack("3002","系统异常","");
        }
    }


    /**
     * app换取token，并返回给客户
     * @param token
     */
    final void authToken(String token)
    {
        try{
            // Same encrypted, signed envelope as authAlipay(String), but the body carries only the
            // code and is posted to Config.auth_token.
            String body_param="code="+token;
            body_param=URLEncoder.encode(body_param,"UTF-8");
            final String certText;
            //调试版使用测试证书，正式版使用正式服务器证书
            if(DYRZManager.getInstance().getBuild()==DYRZSDK.BUILD_DEBUG) {
                certText=Constants.server_cert_t;
            } else {
                certText=Constants.server_cert;
            }
            //使用服务器公钥对参数进行加密
            byte[] enc_bytes= SSLUtils.publicKeyEnc(certText,body_param.getBytes());
            //使用app私钥对参数进行加签
            byte[] sign_bytes= SSLUtils.sign(body_param.getBytes(), DYRZSDK.getInstance().getAppKey());
            String sign= Base64.encodeToString(sign_bytes,Base64.DEFAULT);
            String params=Base64.encodeToString(enc_bytes,Base64.DEFAULT);
            String server_url="";
            if(DYRZManager.getInstance().getBuild()==DYRZSDK.BUILD_DEBUG) {
                server_url= Config.server_url_t;
            } else {
                server_url= Config.server_url;
            }
            //post请求后台服务
            PostFormBuilder builder = OkHttpUtils.post()
                    .url(server_url+Config.server_version+Config.auth_token);
            //参数
            builder.addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign,"UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(params,"UTF-8"))
                    .addParams("enc_alg", "RSA");
            RequestCall call = builder.build();
            // No timeouts are set on this call, unlike the verification request.
            call.execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    resultCallBack("3001" ,"网络异常","");
                }

                @Override
                public void onResponse(String s, int i) {
                    try{
                        //解析AuthAlipay返回结果并解密
                        String result=URLDecoder.decode(s, "UTF-8");
                        JSONObject resultObj=(JSONObject) new JSONTokener(result).nextValue();
                        if(resultObj.getBoolean("encrypted"))
                        {
                            String res=resultObj.getString("biz_response");
                            String sign=resultObj.getString("biz_response_sign");
                            byte body_enc[]= Base64.decode(res,Base64.DEFAULT);
                            //使用app私钥对参数进行解密
                            byte body[]= SSLUtils.privateKeyDec(body_enc, DYRZSDK.getInstance().getAppKey());
                            byte sign_enc[]= Base64.decode(sign,Base64.DEFAULT);
                            //公钥验签
                            if(!SSLUtils.verifySign(certText,sign_enc,body))
                            {
                                resultCallBack("2002","验签错误","");
                            } else{
                                //进行UTF-8解码
                                String ret=new String(body,"UTF-8");
                                ret=URLDecoder.decode(ret,"UTF-8");
                                JSONObject retObj=(JSONObject) new JSONTokener(ret).nextValue();

                                // Unlike the verification reply, there is no verify field to check
                                // here; only success decides the outcome.
                                boolean success=retObj.getBoolean("success");
                                if(!success)
                                {
                                    resultCallBack("2003","实名认证处理失败","");
                                }else{
                                    // This is the only path that returns code "0" together with a
                                    // non-empty token.
                                    String accesstoken=retObj.getString("access_token");
                                    resultCallBack("0","认证成功",accesstoken);
                                }
                            }
                        }else
                        {
                            String biz_response=resultObj.getString("biz_response");
                            JSONObject result_err_obj=(JSONObject) new JSONTokener(biz_response).nextValue();

                            String code=result_err_obj.getString("error_code");
                            String msg=result_err_obj.getString("error_message");
                            resultCallBack(code, msg, "");
                        }
                    }catch (Exception e)
                    {
                        resultCallBack("3002","系统异常","");
                    }
                }
            });

        } catch (JSONException e_j)
        {
            resultCallBack("3003","数据异常","");
        }catch (Exception e)
        {
            resultCallBack("3002","系统异常","");
        }
    }

    /**
     * 返回结果给集成方APP
     * @param code
     * @param msg
     * @param auth_code
     */
    final void resultCallBack(String code,String msg,String auth_code)
    {
        // Every reported outcome goes through here. The token is an empty string except on
        // success, and the type is fixed at 4 for this flow.
        DYRZResultBean dyrzresult = new DYRZResultBean();
        dyrzresult.setCode(code);
        dyrzresult.setMsg(msg);
        dyrzresult.setAuthType(4);
        dyrzresult.setToken(auth_code);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzresult);
    }


    /**
     * 支付宝返回结果解析
     */
    Handler mHandler = new Handler() {
        // The Handler is created when the object is built and tied to that thread's Looper, so
        // handleMessage runs there rather than on the auth worker thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                        // Parses the raw AuthTask result into resultStatus, result_code and auth
                        // code.
                        AuthResult  authResult = new AuthResult((String) msg.obj, true);
                        // 判断resultStatus 为“9000”且result_code
                        // 为“200”则代表授权成功
                        String resultStatus=authResult.getResultStatus();
                        // Both checks must pass. Example: status "9000" with result code "1005"
                        // fails here, matches none of the status cases below, and reports the
                        // frozen-account message.
                        if (TextUtils.equals(resultStatus, "9000")
                                && TextUtils.equals(authResult.getResultCode(), "200")) {
                            // 使用授权码进行实名认证
                            authAlipay(authResult.getAuthCode());

                        } else {
                            // 其他状态值则为授权失败
                            if(TextUtils.equals(resultStatus,"4000"))
                            {
                                // Status checks come before result-code checks, so a status of
                                // 4000, 6001 or 6002 wins even if a result code is also present.
                                resultCallBack("2000","请确认支付宝是否安装","");
                            }else if(TextUtils.equals(resultStatus,"6001"))
                            {
                                resultCallBack("2001","用户中途取消","");
                            }else if(TextUtils.equals(resultStatus,"6002"))
                            {
                                resultCallBack("2001","网络连接出错","");
                            }else if(TextUtils.equals(authResult.getResultCode(),"1005"))
                            {
                                resultCallBack("2001","账户已冻结，如有疑问，请联系支付宝技术支持","");
                            }else if(TextUtils.equals(authResult.getResultCode(),"202"))
                            {
                                resultCallBack("2001","系统异常，请稍后再试或联系支付宝技术支持","");
                            }else
                            {
                                // Unrecognized failures report 2001, with the raw resultStatus
                                // string as the message.
                                resultCallBack("2001",resultStatus,"");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };


}
