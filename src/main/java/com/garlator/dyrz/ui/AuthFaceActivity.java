/*
 * Runs the face verification request and reports its outcome. It reads the face data that the
 * previous screen saved to AuthFace.data and combines it with the name and ID card number from the
 * Intent and the manager's transaction id. It posts this to the face-auth endpoint, encrypted with
 * the server certificate and signed with the app key. A successful reply carries a code. With app
 * trust that code goes to AuthorityActivity; otherwise authToken exchanges it for an access token.
 * Failures and the token's success all end in resultCallBack, which closes the registered
 * activities and reports a code, message and token to DYRZManager's result listener.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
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

public class AuthFaceActivity extends BaseActivity {
	/**
	 * Face data read from AuthFace.data in initializeData and sent unchanged as face_photo.
	 */
	private String 		mStrFacePhoto;		// 人脸
	
	@Override
	protected void setContentView() {
		setContentView(MResource.getIdByName(this, "layout", "activity_auth_face"));
	}

	@Override
	protected void initializeViews() {
		showTitle("人脸识别");
	}
	
	@Override
	protected void initializeData() {
		// Registers under the local class name so that closeAllActivity in resultCallBack can
		// finish this screen; onPause removes the entry once the screen is finishing.
		ActivityManager.getInstance().putActivity(getLocalClassName(), this);
		// The face data arrives through this file, written by AuthFaceIdActivity's handler, not
		// through the Intent extras.
		mStrFacePhoto = Utils.readFile(this, "AuthFace.data").toString();
		String name = getIntent().getExtras().getString("name");
		String idCard = getIntent().getExtras().getString("idCard");
		String transactionId = DYRZManager.getInstance().getTransactionId();
		// The request starts as soon as data is initialised; this screen takes no user action.
		authFace(name, idCard, transactionId);
	}
	
	/**
	 * Builds the query string and URL-encodes it as a whole. It then encrypts those bytes with the
	 * server certificate and signs them with the app key, and each result is Base64-encoded and
	 * URL-encoded again into a form field. The reply arrives later in the callback, so the catches
	 * here only cover building and sending the request.
	 */
	private void authFace(String name, String idCard, String transactionId)
	{
		try {
			String params = URLEncoder.encode("name="+name+"&id_card="+idCard+
					"&face_photo="+mStrFacePhoto+"&transaction_id="+transactionId+
					"&client_type="+"android", "UTF-8");
			
			// The same certificate encrypts the request and later verifies the reply signature, so
			// it is final for use inside the callback; a debug build uses the test certificate and
			// test URL.
			final String serverCert;
			if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
				serverCert = Constants.server_cert_t;
			else
				serverCert = Constants.server_cert;
			
			final byte[] rsaParams = SSLUtils.publicKeyEnc(serverCert, params.getBytes());
			String signBytes = Base64.encodeToString(SSLUtils.sign(params.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
			String strParams = Base64.encodeToString(rsaParams, Base64.DEFAULT);
			
			String strUrl;
			if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
				strUrl = Config.server_url_t;
			else
				strUrl = Config.server_url;
			
			PostFormBuilder postBuilder = OkHttpUtils.post().url(strUrl+Config.server_version+Config.auth_face)
					.addParams("app_id", DYRZSDK.getInstance().getAppID())
	                .addParams("charset", "UTF-8")
	                .addParams("channel", "app")
	                .addParams("sign", URLEncoder.encode(signBytes, "UTF-8"))
	                .addParams("sign_alg", "SHA256withRSA")
	                .addParams("params", URLEncoder.encode(strParams, "UTF-8"))
	                .addParams("enc_alg", "RSA");
			
			// Timeouts are in milliseconds: connect and read allow 180000 ms (180 s) and write
			// allows 18000 ms (18 s). authToken keeps the library defaults.
			postBuilder.build()
					.connTimeOut(180000L)
					.writeTimeOut(18000L)
					.readTimeOut(180000L)
					.execute(new StringCallback() {
				
				@Override
				public void onError(Call arg0, Exception e, int arg2) {
					// Any transport failure reports 3001, and through resultCallBack it closes the
					// whole flow.
					resultCallBack("3001", "网络异常", "");
				}
				
				@SuppressWarnings("unused")
				@Override
				public void onResponse(String result, int arg1) {
					try {
						// The whole body is URL-decoded before JSON parsing, and the envelope's
						// encrypted flag decides how biz_response is read.
						String resultStr = URLDecoder.decode(result, "UTF-8");
						
						JSONObject jsonInfoObj = (JSONObject)new JSONTokener(resultStr).nextValue();
						boolean encrypted = jsonInfoObj.getBoolean("encrypted");
						
						if(encrypted) {
							// Here biz_response is Base64 ciphertext, decrypted with the app key.
							// biz_response_sign is a Base64 signature over the decrypted bytes,
							// checked against the server certificate. A mismatch stops with 2002
							// before any field is read.
							String biz_response = jsonInfoObj.getString("biz_response");
		            		String biz_response_sign = jsonInfoObj.getString("biz_response_sign");
		                	//解密
		                	byte[] resParams= SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
		                	//验签
		                	boolean isOk = SSLUtils.verifySign(serverCert, Base64.decode(biz_response_sign, Base64.DEFAULT), resParams);
		                	if(!isOk) {
		                		resultCallBack("2002", "验签错误", "");
		                		return;
		                	}
		                	
		                	// The decrypted text is itself URL-encoded, as the request was, so it
		                	// is decoded once more before parsing.
		                	String resParamsStr = URLDecoder.decode(new String(resParams,"UTF-8"), "UTF-8");
		                	
		                	JSONObject jsonObj = (JSONObject)new JSONTokener(resParamsStr).nextValue();
		                	{
		                		// Only verify == 1 continues. Any other value is mapped to a
		                		// message by Utils.getVerifyErrInfo and reported as 2004 before
		                		// success is checked.
		                		int verify = jsonObj.getInt("verify");
		                		if(verify != 1)
		                		{
		                			String verifyErrInfo = Utils.getVerifyErrInfo(verify);
		                			resultCallBack("2004", verifyErrInfo, "");
		                			return;
		                		}
		                	}
		                	
		                	boolean success = jsonObj.getBoolean("success");
		                	
		                	if(success) {
		                		String code = jsonObj.getString("code");
		                		// With app trust the code goes to AuthorityActivity with auth_type
		                		// 3 and api_auth false, and nothing is reported from here.
		                		// Otherwise authToken trades the code for an access token.
		                		if(DYRZManager.getInstance().getAppTrust()) {
		                			Intent intent = new Intent(AuthFaceActivity.this, AuthorityActivity.class);
			                		Bundle bundle = new Bundle();
			                		bundle.putString("code", code);
			                		bundle.putInt("auth_type", 3);
			                		bundle.putBoolean("api_auth", false);
			                		intent.putExtras(bundle);
			                		startActivity(intent);
		                		}else {
		                			authToken(code);
		                		}
		                	}else {
		                		resultCallBack("2003", "实名认证处理失败", "");
		                	}
						}else {
							// An unencrypted envelope holds the server's own error_code and
							// error_message as plain JSON, and these are passed on unchanged.
							String biz_response = jsonInfoObj.getString("biz_response");
							JSONObject jsonObj = (JSONObject)new JSONTokener(biz_response).nextValue();
							
	                		String error_code = jsonObj.getString("error_code");
	                		String error_message = jsonObj.getString("error_message");
	                		
	                		resultCallBack(error_code, error_message, "");
						}
					}catch(Exception e) {
						// Any parse, decrypt or missing-field error in the reply is reported as
						// 3002.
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
	 * Second request on the path without app trust. It sends only code=<code>, encrypted and
	 * signed as in authFace, and on success reports code 0 with the returned access_token. Its
	 * reply handling matches authFace except that it has no verify check.
	 */
	final void authToken(String code)
	{
		try {
			String params = URLEncoder.encode("code="+code, "UTF-8");
			
			final String serverCert;
			if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
				serverCert = Constants.server_cert_t;
			else
				serverCert = Constants.server_cert;
			
			final byte[] rsaParams = SSLUtils.publicKeyEnc(serverCert, params.getBytes());
			String signBytes = Base64.encodeToString(SSLUtils.sign(params.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
			String strParams = Base64.encodeToString(rsaParams, Base64.DEFAULT);
			
			String strUrl;
			if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
				strUrl = Config.server_url_t;
			else
				strUrl = Config.server_url;
			
			PostFormBuilder postBuilder = OkHttpUtils.post().url(strUrl+Config.server_version+Config.auth_token)
					.addParams("app_id", DYRZSDK.getInstance().getAppID())
	                .addParams("charset", "UTF-8")
	                .addParams("channel", "app")
	                .addParams("sign", URLEncoder.encode(signBytes, "UTF-8"))
	                .addParams("sign_alg", "SHA256withRSA")
	                .addParams("params", URLEncoder.encode(strParams, "UTF-8"))
	                .addParams("enc_alg", "RSA");
			
			postBuilder.build()
					.execute(new StringCallback() {
				
				@Override
				public void onError(Call arg0, Exception e, int arg2) {
					resultCallBack("3001", "网络异常", "");
				}
				
				@SuppressWarnings("unused")
				@Override
				public void onResponse(String result, int arg1) {
					try {
						String resultStr = URLDecoder.decode(result, "UTF-8");
						
						JSONObject jsonInfoObj = (JSONObject)new JSONTokener(resultStr).nextValue();
						boolean encrypted = jsonInfoObj.getBoolean("encrypted");
						
						if(encrypted) {
							String biz_response = jsonInfoObj.getString("biz_response");
		            		String biz_response_sign = jsonInfoObj.getString("biz_response_sign");
		                	//解密
		                	byte[] resParams= SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
		                	//验签
		                	boolean isOk = SSLUtils.verifySign(serverCert, Base64.decode(biz_response_sign, Base64.DEFAULT), resParams);
		                	if(!isOk) {
		                		resultCallBack("2002", "验签错误", "");
		                		return;
		                	}
		                	
		                	String resParamsStr = URLDecoder.decode(new String(resParams,"UTF-8"), "UTF-8");
		                	
		                	JSONObject jsonObj = (JSONObject)new JSONTokener(resParamsStr).nextValue();
		                	boolean success = jsonObj.getBoolean("success");
		                	
		                	if(success) {
		                		String access_token = jsonObj.getString("access_token");
		                		
		                		// The only place that reports code 0, and the only one that passes
		                		// a token.
		                		resultCallBack("0", "认证成功", access_token);
		                	}else {
		                		resultCallBack("2003", "实名认证处理失败", "");
		                	}
						}else {
							String biz_response = jsonInfoObj.getString("biz_response");
							JSONObject jsonObj = (JSONObject)new JSONTokener(biz_response).nextValue();
							
	                		String error_code = jsonObj.getString("error_code");
	                		String error_message = jsonObj.getString("error_message");
	                		
	                		resultCallBack(error_code, error_message, "");
						}
					}catch(Exception e) {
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
	 * Closes every activity registered with ActivityManager, then hands a result with auth type 3
	 * to the listener held by DYRZManager. Failure calls pass an empty token.
	 */
	final void resultCallBack(String code, String msg, String access_token)
	{
		ActivityManager.getInstance().closeAllActivity();
		
		DYRZResultBean resultBean = new DYRZResultBean();
		resultBean.setCode(code);
		resultBean.setMsg(msg);
		resultBean.setAuthType(3);
		resultBean.setToken(access_token);
		DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(resultBean);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Only a finishing activity is unregistered, so a pause caused by another screen leaves it
		// in the registry for closeAllActivity.
		if(isFinishing()) {
			ActivityManager.getInstance().closeActivity(getLocalClassName());
		}
	}
}
