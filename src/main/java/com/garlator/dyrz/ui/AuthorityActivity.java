/*
 * Shows the authorization screen for a code handed over in the launching Intent's extras, under
 * the keys "code", "auth_type" and "api_auth". Tapping the button sends that code in the same
 * encrypted, signed form as the mobile screen, then decrypts and checks the reply. Every outcome,
 * including the cancel action, goes through resultCallBack, which closes the registered screens
 * and reports a DYRZResultBean whose auth type is read from the extras. No progress dialog is used
 * here.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Function : 授权页
 */

public class AuthorityActivity extends BaseActivity {
    private ImageView mLogoIV;

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_authority"));
    }

    @Override
    protected void initializeViews() {
        mLogoIV = (ImageView) findViewById(MResource.getIdByName(this, "id", "auth_app_logo_iv"));
        showTitle("认证授权");
        Bundle bundle = getIntent().getExtras();
        // Relies on the launching Intent carrying extras. AuthMobileActivity passes api_auth
        // false, so in that path the back button is not made visible or given this handler.
        boolean isApi =  bundle.getBoolean("api_auth");
        if(isApi) {
            left_back_btn.setVisibility(View.VISIBLE);
            // 设置点击事件
            left_back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling reports code "1" with an empty token and closes all registered
                    // screens.
                    resultCallBack("1", "授权取消", "");
                }
            });
        }
    }

    @Override
    protected void initializeData() {
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
    }

    /**
     * The code is read again from the extras on every click, and each click sends a new request.
     */
    public void authBtnClick(View v) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String code = bundle.getString("code");
        authToken(code);
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing()){
            ActivityManager.getInstance().closeActivity(getLocalClassName()) ;
        }
    }

    /**
     * Uses the same request and reply handling as the token exchange on the mobile screen, but
     * without a dialog to dismiss. A successful reply yields code "0" with the access_token.
     */
    private void authToken(String code) {
        try {
            String originParam = "code=" + code;
            String encodeParam = URLEncoder.encode(originParam, "UTF-8");
            String server_key;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_key = Constants.server_cert_t;
            } else {
                server_key = Constants.server_cert;
            }
            byte[] encpub = SSLUtils.publicKeyEnc(server_key, encodeParam.getBytes());
            byte[] sign = SSLUtils.sign(encodeParam.getBytes(), DYRZSDK.getInstance().getAppKey());
            String signString = Base64.encodeToString(sign, Base64.DEFAULT);
            String paramsString = Base64.encodeToString(encpub, Base64.DEFAULT);
            String server_url;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_url = Config.server_url_t;
            } else {
                server_url = Config.server_url;
            }
            String mURL = server_url + Config.server_version + Config.auth_token;
            OkHttpUtils.post().url(mURL).addParams("app_id", DYRZSDK.getInstance().getAppID()).addParams("charset", "UTF-8")
                    .addParams("channel", "app").addParams("sign", URLEncoder.encode(signString,"UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA").addParams("params", URLEncoder.encode(paramsString, "UTF-8"))
                    .addParams("enc_alg", "RSA").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    // A transport failure is reported as 3001.
                    resultCallBack("3001", "网络异常", "");
                }
                @Override
                public void onResponse(String s, int i) {
                    try {
                        String response = URLDecoder.decode(s, "UTF-8");
                        JSONTokener jsonParser = new JSONTokener(response);
                        JSONObject jsonObject = null;
                        jsonObject = (JSONObject) jsonParser.nextValue();

                        Boolean encrypted = jsonObject.getBoolean("encrypted");
                        // The decrypted bytes are trusted only after their signature is checked
                        // with the server key chosen above for the build type.
                        if(encrypted) {
                            String biz_response_string = jsonObject.getString("biz_response");
                            String biz_response_sign_string = jsonObject.getString("biz_response_sign");
                            byte[] enBytes = Base64.decode(biz_response_string, Base64.DEFAULT);
                            byte[] check_sign_bytes = SSLUtils.privateKeyDec(enBytes, DYRZSDK.getInstance().getAppKey());
                            byte[] check_sigh_sync = Base64.decode(biz_response_sign_string, Base64.DEFAULT);

                            if(!SSLUtils.verifySign(server_key, check_sigh_sync, check_sign_bytes)) {
                                resultCallBack("2002", "验签错误", "");
                            } else {
                                // The decrypted payload is URL-decoded again before it is parsed
                                // as JSON.
                                String biz_response = URLDecoder.decode(new String(check_sign_bytes, "UTF-8"), "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(biz_response);
                                JSONObject jsonObject1 = null;
                                jsonObject1 = (JSONObject)jsonTokener.nextValue();
                                boolean success = jsonObject1.getBoolean("success");
                                if(!success) {
                                    resultCallBack("2003", "实名认证处理失败", "");
                                } else {
                                    String access_token = jsonObject1.getString("access_token");
                                    resultCallBack("0", "认证成功", access_token);
                                }
                            }
                        } else {
                            // 数据错误
                            String biz_response_string = jsonObject.getString("biz_response");
                            // The unencrypted biz_response carries the server's error_code and
                            // error_message, which are passed on unchanged.
                            JSONTokener jsonTokener = new JSONTokener(biz_response_string);
                            JSONObject jsonObject1 = null;
                            jsonObject1 = (JSONObject)jsonTokener.nextValue();
                            String error_code = jsonObject1.getString("error_code");
                            String error_message = jsonObject1.getString("error_message");
                            resultCallBack(error_code, error_message, "");
                        }
                    } catch (Exception e) {
                        // Reply parsing errors, including JSONException, all become 3002.
                        resultCallBack("3002", "系统异常", "");
                    }
                }
            });
        } catch (JSONException e) {
            resultCallBack("3003", "数据异常", "");
        } catch(Exception e) {
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * The auth type comes from the launching Intent, so a screen opened from AuthMobileActivity
     * reports 1. As a result this method also relies on the extras being present.
     */
    final void resultCallBack(String code, String msg, String token) {
        ActivityManager.getInstance().closeAllActivity();

        DYRZResultBean resultBean = new DYRZResultBean();
        resultBean.setCode(code);
        resultBean.setMsg(msg);
        resultBean.setAuthType(getIntent().getExtras().getInt("auth_type"));
        resultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(resultBean);
    }
}
