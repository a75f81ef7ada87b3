/*
 * Runs bank card real-name verification as a screen: onClick checks the four inputs, and authBank
 * encrypts and signs them and posts them to the auth_bank endpoint. A good response yields a
 * one-time code. With the trust flag from DYRZManager set, the code goes to AuthorityActivity;
 * otherwise authToken trades it for an access token with a second signed request. Every failure,
 * and the token success, dismisses the shared progress dialog and goes through resultCallBack,
 * which closes the registered activities and hands a DYRZResultBean with auth type 2 to the
 * callback stored in DYRZManager.
 */
package com.garlator.dyrz.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.Utils;
import com.garlator.dyrz.utils.ValidateUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 银行卡认证流程：<br>
 * 1.点击执行onClick函数，检验参数合法性，提交银行卡认证请求获取code<br>
 * 2.免密时跳转授权页，否则用code调用接口获取实名认证token<br>
 */
public class AuthBankActivity extends BaseActivity {
	/**
	 * Bound in initializeViews by resource type and name through MResource, so onClick depends on
	 * that having run first.
	 */
	private EditText mNameET;
	private EditText mIdET;
	private EditText mMobileET;
	private EditText mBankET;
	
	/**
	 * Shown by authBank; authToken reuses it, so it stays up across both network calls until an
	 * outcome branch dismisses it.
	 */
	ProgressDialog mProgressDlg = null;
	
	@Override
	protected void setContentView() {
		setContentView(MResource.getIdByName(this, "layout","activity_auth_bank"));
	}

	@Override
	protected void initializeViews() {
		showTitle("银行卡认证");
		mNameET = (EditText)findViewById(MResource.getIdByName(this, "id","auth_id_name_et"));
		mIdET = (EditText)findViewById(MResource.getIdByName(this, "id","auth_id_id_et"));
		mMobileET = (EditText)findViewById(MResource.getIdByName(this, "id","auth_id_mobile_et"));
		mBankET = (EditText)findViewById(MResource.getIdByName(this, "id","auth_id_bank_et"));
	}

	@Override
	protected void initializeData() {
		// Registers this screen under its class name so resultCallBack's closeAllActivity can
		// close it; onPause removes the entry when the screen finishes.
		ActivityManager.getInstance().putActivity(getLocalClassName(), this);
	}
	
	/**
	 * Checks in a fixed order and shows only the first problem: empty name, ID, mobile, bank card,
	 * then an ID number that ValidateUtils rejects. Text is not trimmed, so a field holding only
	 * spaces counts as filled.
	 */
	public void onClick(View v){
		hideKeyBoard();
		
		String name = mNameET.getText().toString();
		String idNum = mIdET.getText().toString();
		String mobile = mMobileET.getText().toString();
		String bank = mBankET.getText().toString();
		
		if(name.length() == 0){
			T.showShort(getApplicationContext(), "请输入真实姓名!");
		}
		else if(idNum.length() == 0){
			T.showShort(getApplicationContext(), "请输入身份证号!");
		}
		else if(mobile.length() == 0){
			T.showShort(getApplicationContext(), "请输入手机号!");
		}
		else if(bank.length() == 0){
			T.showShort(getApplicationContext(), "请输入银行卡号!");
		}
		else if(!ValidateUtils.validateIdentityCard(idNum)){
			T.showShort(getApplicationContext(), "身份证号有误!");
		}
		else{
			authBank(name, idNum, mobile, bank);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void authBank(String userName, String idNum, String mobileNum, String bank){
			
		// Indeterminate dialog; each branch below dismisses it except the non-trust success, which
		// leaves it showing for authToken.
		mProgressDlg = ProgressDialog.show(this, "", "认证中...", true);
		try {
			// Values are appended raw, e.g. name=A&id_card=B&...&transaction_id=T; a null
			// transaction ID becomes the text null through StringBuilder.append.
			String str = new StringBuilder().append("name=").append(userName)
					.append("&id_card=").append(idNum)
					.append("&mobile_num=").append(mobileNum)
					.append("&bank_card=").append(bank)
					.append("&transaction_id=").append(DYRZManager.getInstance().getTransactionId()).toString();
			
			// Encodes the whole string, separators too, so = and & become %3D and %26; the result
			// is pure ASCII, so the getBytes calls below give the same bytes whatever the default
			// charset.
			str = URLEncoder.encode(str, "UTF-8");
			
			// Kept final so the response callback can verify the server signature with the same
			// certificate; debug builds pair the test cert with the test URL, and other builds use
			// the production pair.
			final String server_cert;
			if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
				server_cert = Constants.server_cert_t;
			}
			else{
				server_cert = Constants.server_cert;
			}
			
			byte[] paramEnc = SSLUtils.publicKeyEnc(server_cert, str.getBytes());
			
			// Signs the same encoded plaintext that was encrypted, with the app key from DYRZSDK,
			// matching the sign_alg field sent below.
			byte[] sign = SSLUtils.sign(str.getBytes(), DYRZSDK.getInstance().getAppKey());
			// Base64.DEFAULT wraps lines and can emit +, / and =, all of which the
			// URLEncoder.encode calls in the form fields turn into percent escapes.
			byte[] finalSign = Base64.encodeToString(sign, Base64.DEFAULT).getBytes();
			
			String strParamEnc = Base64.encodeToString(paramEnc, Base64.DEFAULT);
			
			String server_url;
			if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
				server_url = Config.server_url_t;
			}
			else{
				server_url = Config.server_url;
			}
			
			// Request URL is the base URL, then the version, then the auth_bank path; the plain
			// fields name the charset and algorithms the server needs to decrypt params and check
			// sign.
			PostFormBuilder builder = OkHttpUtils.post()
					.url(server_url + Config.server_version + Config.auth_bank)
					.addParams("app_id", DYRZSDK.getInstance().getAppID())
					.addParams("charset", "UTF-8")
					.addParams("channel", "app")
					.addParams("sign", URLEncoder.encode(new String(finalSign), "UTF-8"))
					.addParams("sign_alg", "SHA256withRSA")
					.addParams("params", URLEncoder.encode(strParamEnc, "UTF-8"))
					.addParams("enc_alg", "RSA");
			// Asynchronous call: connect and read wait up to 120 s each and write up to 12 s, and
			// the outcome arrives only through the callback.
			builder.build().connTimeOut(120000).writeTimeOut(12000).readTimeOut(120000).execute(new StringCallback() {
						
				@Override
				public void onError(Call call, Exception e, int arg2) {
					mProgressDlg.dismiss();
					// Transport failure, such as a timeout or no connection, is reported as 3001
					// with no token.
					resultCallBack("3001", "网络异常", "");
				}
				
				@Override
				public void onResponse(String arg0, int arg1) {
					try {
						// The whole body is URL-decoded before parsing; encrypted tells whether
						// biz_response is signed ciphertext or a plain JSON error.
						arg0 = URLDecoder.decode(arg0, "UTF-8");
						JSONTokener jsonParser = new JSONTokener(arg0);
						JSONObject obj = (JSONObject)jsonParser.nextValue();
						if(obj.getBoolean("encrypted")){
							String strBiz_response = obj.getString("biz_response");
							String strBiz_response_sign = obj.getString("biz_response_sign");
							byte[] biz_response = Base64.decode(strBiz_response, Base64.DEFAULT);
							byte[] biz_response_sign = Base64.decode(strBiz_response_sign, Base64.DEFAULT);
							
							// Decrypts with the app key, then checks the server signature over the
							// decrypted bytes; on a mismatch the payload is never parsed and 2002
							// is reported.
							byte[] biz_response_d = SSLUtils.privateKeyDec(biz_response, DYRZSDK.getInstance().getAppKey());
							if(!SSLUtils.verifySign(server_cert, biz_response_sign, biz_response_d)){
								mProgressDlg.dismiss();
								resultCallBack("2002", "验签错误", "");
							}
							else{
								String strBiz_response_d = new String(biz_response_d, "UTF-8");
								// The decrypted payload is UTF-8 text that is itself URL-encoded
								// JSON, so it is decoded again before parsing.
								strBiz_response_d =  URLDecoder.decode(strBiz_response_d, "UTF-8");
								jsonParser = new JSONTokener(strBiz_response_d);
								JSONObject authInfo = (JSONObject)jsonParser.nextValue();
								
								int verify;
								// Any verify value other than 1 is turned into a message by
								// Utils.getVerifyErrInfo and reported as 2004; only after that is
								// success checked, and false gives 2003.
								if((verify=authInfo.getInt("verify")) != 1){
									mProgressDlg.dismiss();
									String info = Utils.getVerifyErrInfo(verify);
									resultCallBack("2004", info, "");
								}
								else{
									if(!authInfo.getBoolean("success")){
										mProgressDlg.dismiss();
										resultCallBack("2003", "实名认证处理失败", "");
									}
									else{
										String code = authInfo.getString("code");
										// With trust set, the code goes to AuthorityActivity with
										// auth_type 2 and api_auth false, and no result is sent
										// from here.
										if(DYRZManager.getInstance().getAppTrust() == true){
											mProgressDlg.dismiss();
											Intent intent = new Intent(AuthBankActivity.this, AuthorityActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("code", code);
											bundle.putInt("auth_type", 2);
											bundle.putBoolean("api_auth", false);
											intent.putExtras(bundle);
											startActivity(intent);
										}
										else{
											authToken(code);
										}
									}
								}
							}
						}
						else{
							// Unencrypted replies carry the server's own error_code and
							// error_message, which are passed to the caller unchanged.
							mProgressDlg.dismiss();
							String strBiz_response = obj.getString("biz_response");
							JSONTokener jsonParserInfo = new JSONTokener(strBiz_response);
							JSONObject resultInfo = (JSONObject)jsonParserInfo.nextValue();
							
							String error_code = resultInfo.getString("error_code");
							String error_message = resultInfo.getString("error_message");
							resultCallBack(error_code, error_message, "");
						}
					} catch (Exception e) {
						// Any decode, parse, crypto or missing-key failure while handling the
						// response ends here as 3002.
						mProgressDlg.dismiss();
						resultCallBack("3002", "系统异常", "");
					}
					
				}
			});
		} catch (JSONException e) {
			// Failures while building the request happen before any network call and are reported
			// right away: 3003 for JSON errors, 3002 for the rest.
			mProgressDlg.dismiss();
			resultCallBack("3003", "数据异常", "");
		} catch (Exception e) {
			mProgressDlg.dismiss();
			resultCallBack("3002", "系统异常", "");
		}
	}
	
	/**
	 * Second step: the same encode, encrypt, sign and post sequence as authBank, sending only
	 * code=authCode to the auth_token path.
	 */
	final void authToken(String authCode){
		try {
			String str = new StringBuilder().append("code=").append(authCode).toString();
			
			str = URLEncoder.encode(str, "UTF-8");
			
			final String server_cert;
			if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
				server_cert = Constants.server_cert_t;
			}
			else{
				server_cert = Constants.server_cert;
			}
			
			byte[] paramEnc = SSLUtils.publicKeyEnc(server_cert, str.getBytes());
			
			byte[] sign = SSLUtils.sign(str.getBytes(), DYRZSDK.getInstance().getAppKey());
			byte[] finalSign = Base64.encodeToString(sign, Base64.DEFAULT).getBytes();
			
			String strParamEnc = Base64.encodeToString(paramEnc, Base64.DEFAULT);
			
			String server_url;
			if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
				server_url = Config.server_url_t;
			}
			else{
				server_url = Config.server_url;
			}
			
			PostFormBuilder builder = OkHttpUtils.post()
					.url(server_url + Config.server_version + Config.auth_token)
					.addParams("app_id", DYRZSDK.getInstance().getAppID())
					.addParams("charset", "UTF-8")
					.addParams("channel", "app")
					.addParams("sign", URLEncoder.encode(new String(finalSign), "UTF-8"))
					.addParams("sign_alg", "SHA256withRSA")
					.addParams("params", URLEncoder.encode(strParamEnc, "UTF-8"))
					.addParams("enc_alg", "RSA");
			// Same timeouts as the first request: 120 s to connect and read, 12 s to write.
			builder.build().connTimeOut(120000).writeTimeOut(12000).readTimeOut(120000).execute(new StringCallback() {
						
				@Override
				public void onError(Call call, Exception e,  int arg2) {
					mProgressDlg.dismiss();
					resultCallBack("3001", "网络异常", "");
				}
				
				@Override
				public void onResponse(String arg0, int arg1) {
					try {
						arg0 = URLDecoder.decode(arg0, "UTF-8");
						JSONTokener jsonParser = new JSONTokener(arg0);
						JSONObject obj = (JSONObject)jsonParser.nextValue();
						if(obj.getBoolean("encrypted")){
							String strBiz_response = obj.getString("biz_response");
							String strBiz_response_sign = obj.getString("biz_response_sign");
							byte[] biz_response = Base64.decode(strBiz_response, Base64.DEFAULT);
							byte[] biz_response_sign = Base64.decode(strBiz_response_sign, Base64.DEFAULT);
							
							byte[] biz_response_d = SSLUtils.privateKeyDec(biz_response, DYRZSDK.getInstance().getAppKey());
							if(!SSLUtils.verifySign(server_cert, biz_response_sign, biz_response_d)){
								mProgressDlg.dismiss();
								resultCallBack("2002", "验签错误", "");
							}
							else{
								String strBiz_response_d = new String(biz_response_d, "UTF-8");
								strBiz_response_d =  URLDecoder.decode(strBiz_response_d, "UTF-8");
								jsonParser = new JSONTokener(strBiz_response_d);
								JSONObject tokenInfo = (JSONObject)jsonParser.nextValue();

								// Token replies have no verify field, so only success decides
								// between 2003 and the token.
								if(!tokenInfo.getBoolean("success")){
									mProgressDlg.dismiss();
									resultCallBack("2003", "实名认证处理失败", "");
								}
								else{
									mProgressDlg.dismiss();
									String token = tokenInfo.getString("access_token");
									// Only path that returns a non-empty token, with code 0.
									resultCallBack("0", "认证成功", token);
								}
							}
						}
						else{
							mProgressDlg.dismiss();
							String strBiz_response = obj.getString("biz_response");
							JSONTokener jsonParserInfo = new JSONTokener(strBiz_response);
							JSONObject resultInfo = (JSONObject)jsonParserInfo.nextValue();
							
							String error_code = resultInfo.getString("error_code");
							String error_message = resultInfo.getString("error_message");
							resultCallBack(error_code, error_message, "");
						}
					} catch (Exception e) {
						mProgressDlg.dismiss();
						resultCallBack("3002", "系统异常", "");
					}
					
				}
			});
		} catch (JSONException e) {
			mProgressDlg.dismiss();
			resultCallBack("3003", "数据异常", "");
		} catch (Exception e) {
			mProgressDlg.dismiss();
			resultCallBack("3002", "系统异常", "");
		}
	}
	
	/**
	 * The caller must have set a DYRZResult in DYRZManager before starting, since it is used
	 * without a null check.
	 */
	final void resultCallBack(String code, String msg, String token){
		// Closes every registered activity, this one included, before handing over the result.
		ActivityManager.getInstance().closeAllActivity();
		
		DYRZResultBean result = new DYRZResultBean();
		
		result.setCode(code);
		result.setMsg(msg);
		result.setAuthType(2);
		result.setToken(token);
		
		DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(result);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters only when finishing, not on a temporary pause, so closeAllActivity can still
		// reach this screen while it is in the back stack.
		if(this.isFinishing()) {
			ActivityManager.getInstance().closeActivity(this.getLocalClassName());
		}
	}
}
