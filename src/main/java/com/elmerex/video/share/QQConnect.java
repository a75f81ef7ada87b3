/*
 * Wraps the Tencent SDK to log in with QQ and to share text, images and links to Tencent Weibo,
 * Qzone and QQ. Each outcome goes out as a semicolon-separated string in a message with what = 257
 * to ShareObserver's handler. One instance holds the context, while the Tencent object is static
 * and created lazily. login starts the SDK flow, and loginListener then stores the token, open id
 * and absolute expiry in the "QQConnect_info" preferences and fetches the nickname and avatar.
 * Each share method reads those preferences first, logs in again when a value is empty or expired,
 * and otherwise restores the session into the SDK before sharing.
 */
package com.elmerex.video.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQConnect {

	public static String APP_ID = "1105767213";

	private UserInfo userInfo;
	private Context context;
	private static QQConnect instance = null;
	private Weibo weibo = null;
	/**
	 * Set by loginListener on success; the user-info callback reads ret, access_token, openid and
	 * expires_in from it to build its result string.
	 */
	JSONObject authResponse = null;
	/**
	 * Shared across instances; set only when tencent.login returns 1, and cleared by every outcome
	 * of loginListener.
	 */
	static boolean loginPending = false;
	QzoneShare qzoneShare = null;
	QQShare qqShare = null;

	public static Tencent tencent;

	/**
	 * The Tencent object is created only if no earlier instance or login call made it, so it is
	 * shared by every caller of the static field.
	 */
	private QQConnect(Context context) {
		this.context = context;
		if (tencent == null) {
			tencent = Tencent.createInstance(QQConnect.APP_ID, this.context);
		}

	}

	/**
	 * The first context passed is the one kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static QQConnect getInstance(Context context) {
		if (instance == null) {
			instance = new QQConnect(context);
		}
		return instance;
	}

	/**
	 * Runs after the SDK login flow. On success it applies the token, requests the profile, and
	 * only then keeps the raw response. Failures and cancels post a message with tag 1 instead.
	 */
	public IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {

			Util.Trace("loginListener==@@@=doComplete===");
			loginPending = false;
			initOpenidAndToken(values);
			fetchUserInfo();
			authResponse = values;

		}

		public void onError(UiError e) {

			Util.Trace("loginListener==@@@==onError==e:" + e);
			loginPending = false;

			ShareObserver
					.getInstance()
					.handler
					.sendMessage(
							Message.obtain(ShareObserver.getInstance()
									.handler,
									257, "QQConnect;" + 1 + ";onError"));

		}

		public void onCancel() {
			Util.Trace("loginListener==@@@==onCancel==:");
			loginPending = false;

			ShareObserver
					.getInstance()
					.handler
					.sendMessage(
							Message.obtain(ShareObserver.getInstance()
									.handler,
									257, "QQConnect;" + 1 + ";onCancel"));
		}
	};

	/**
	 * Does nothing but log when there is no valid SDK session. Otherwise it asks for the profile
	 * asynchronously and posts one message with tag 1 built from both the profile and the stored
	 * login response.
	 */
	final void fetchUserInfo() {

		if (null != tencent && tencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				public void onError(UiError e) {
					ShareObserver.getInstance().handler.sendMessage(
							Message.obtain(ShareObserver.getInstance().handler, 257, "QQConnect;" + 1 + ";onError"));
				}

				@Override
				public void onComplete(Object response) {
					JSONObject values = (JSONObject) response;
					String userIcon = null;
					String userName = null;
					if (values.has("nickname")) {
						try {
							userName = values.getString("nickname");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The check is on "figureurl" but the read is on "figureurl_qq_2"; if that
					// second key is absent, getString throws, and userIcon stays null.
					if (values.has("figureurl")) {
						try {
							userIcon = values.getString("figureurl_qq_2");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
						// A JSON error here, such as a missing key in authResponse, is only
						// printed, so no message is posted in that case.
						try {
							int ret = authResponse.getInt("ret");
							String token = authResponse.getString("access_token");
							String userId = authResponse.getString("openid");
							String expiresIn = authResponse.getString("expires_in");
							Util.Trace("updateUserInfo=doComplete=@@@=ret===:"	+ ret);
							if (ret == 0) {
								Util.Trace("updateUserInfo=@@@=...token==***"+ "...userIcon=="+ userIcon+ "...userId=="+ userId+ "...userName=="+ userName+ "...expiresIn=="+ expiresIn);
								
								// String concatenation turns null fields into "null". For example,
								// with no nickname the payload reads
								// "token;icon;openid;null;expires", so the receiver splits on ';'
								// by position.
								String strLocalInfo = token + ";" + userIcon + ";"+ userId + ";" + userName+ ";" + expiresIn;
								Util.Trace("total==@@@===:");
								
								ShareObserver
										.getInstance()
										.handler
										.sendMessage(
												Message.obtain(
														ShareObserver.getInstance().handler,
														257, "QQConnect" + ";"+ 1 + ";onComplete"+ ";" + strLocalInfo));
							} else {
								ShareObserver
										.getInstance()
										.handler
										.sendMessage(
												Message.obtain(
														ShareObserver.getInstance().handler,
														257, "QQConnect;"+ 1+ ";onError"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}

				// A cancelled profile request posts nothing.
				@Override
				public void onCancel() {
				}

			};
			userInfo = new UserInfo(this.context, tencent.getQQToken());
			userInfo.getUserInfo(listener);
		} else {
			Util.Trace("你需要重新授权==@@@===:");
		}
	}

	/**
	 * Turns the login response into SDK state and stored preferences. If expires_in is "7776000"
	 * seconds, EXPIRES is stored as now plus 7,776,000,000 ms, an absolute time that the share
	 * methods later convert back to seconds.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String expiresTime = String.valueOf(System.currentTimeMillis()
					+ Long.parseLong(expires) * 1000);
			String openId = jsonObject.getString("openid");

			Util.Trace("initOpenidAndToken=@@@=token=***" + "===expires===" + expiresTime + "===openId===" + openId);

			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expiresTime) && !TextUtils.isEmpty(openId)) {
				// The SDK gets the raw seconds-remaining value from the response, not the absolute
				// time stored below.
				tencent.setAccessToken(token,expires);
				tencent.setOpenId(openId);
				
				SharedPreferences.Editor editor = context.getSharedPreferences("QQConnect_info",Activity.MODE_PRIVATE).edit();
				editor.putString("TOKEN", token);
				editor.putString("EXPIRES", expiresTime);
				editor.putString("OPENID", openId);
				editor.commit();
			}

		} catch (Exception e) {
		}
	}

	
	/**
	 * Logging out first drops any prior session so the login always starts fresh. The result
	 * arrives through loginListener, not as a return value.
	 */
	public void login() {
		if (tencent == null) {
			Util.Trace("authByQQConnect==mTencent =111= null==@@@=");
			tencent = Tencent.createInstance(APP_ID, this.context);
		}
		tencent.logout(context);
		Util.Trace("authByQQConnect==mTencent ==222==@@@=" + tencent);
		if (tencent.login(VenusActivity.appActivity, "all", loginListener) == 1) {
			loginPending = true;
		}
	}

	/**
	 * Needs a valid session and a non-null open id. It shows a toast when either check fails, but
	 * returns false silently if tencent was never created.
	 */
	public static boolean isLoggedIn(Context context) {
		boolean mLoggedIn = false;
		if (tencent != null) {
			mLoggedIn = tencent.isSessionValid()&& tencent.getQQToken().getOpenId() != null;
			
			if (!mLoggedIn) {
				Toast.makeText(context, "login and get openId first, please!",Toast.LENGTH_SHORT).show();
			}
		}
		return mLoggedIn;
	}


	/**
	 * Expects expires as an absolute time in milliseconds and hands the SDK the seconds remaining.
	 * For example, an expiry 3,600,000 ms ahead gives 3600. The value is written to preferences
	 * unchanged so the share methods can use it again.
	 */
	public void setAuthInfo(String token, String expiresTime, String openId,
			String expires) {

		Util.Trace("setAuthInfoByQQConnect=@@@=token=***"+"===expiresTime===" + expires + "===userId===" + openId);

		long expiresIn = (Long.parseLong(expires) - System.currentTimeMillis()) / 1000;
		
		Util.Trace("setAuthInfoByQQConnect=expiresFinal=@@@=="+expiresIn);
		
		SharedPreferences.Editor editor = context.getSharedPreferences("QQConnect_info", Activity.MODE_PRIVATE).edit();
		editor.putString("TOKEN", token);
		editor.putString("EXPIRES", expires);
		editor.putString("OPENID", openId);
		editor.commit();

		tencent.setAccessToken(token, String.valueOf(expiresIn));
		tencent.setOpenId(openId);
	}

	
	
	/**
	 * Only type 1 (text) and type 2 (text with image) send anything to Weibo; title and titleUrl
	 * are only logged. Other types fall through without a message once the session checks pass.
	 */
	public void shareToTc(final int type,final String text,final String imageUri,final String title,final String titleUrl) {
		
		SharedPreferences sp = context.getSharedPreferences("QQConnect_info",Activity.MODE_PRIVATE);
		String token = sp.getString("TOKEN", "");
		String expires = sp.getString("EXPIRES", "");
		String openId = sp.getString("OPENID", "");
		
		Util.Trace("shareToTcByQQConnect=@@@=token=***"+"===expires===" +expires+"===openId===" + openId);
		Util.Trace("shareToTcByQQConnect=@@@=text="+text +"===imagePath===" +imageUri+"===title===" +title+"===titleurl===" +titleUrl);
		
		
		// Any missing value means no login has been stored yet. Login is started, and the share
		// itself is not retried here.
		if (token.equals("") || expires.equals("") || openId.equals("")) {
			login();
		}else{
			
			// Converts the stored absolute milliseconds into seconds remaining. Integer division
			// truncates toward zero, so an expiry 500 ms in the past gives 0, not a negative
			// value, and sharing still goes ahead.
			long expiresTime = (Long.parseLong(expires) - System.currentTimeMillis()) / 1000;
			
			Util.Trace("expiresFinal=@@@=="+expiresTime);
			
			tencent.setAccessToken(token, String.valueOf(expiresTime));
			tencent.setOpenId(openId);
			
			if (expiresTime < 0) {
				// Unlike login(), this skips the logout and does not set loginPending.
				tencent.login(VenusActivity.appActivity, "all", loginListener);
			} else {
				
				// Created once with the session in place at that time and then reused on later
				// shares.
				if (weibo == null) {
					weibo = new Weibo(this.context, tencent.getQQToken());
				}

					if (isLoggedIn(this.context)) {
						if(type == 1){
							weibo.sendText(text, new TQQApiListener("add_t",false, VenusActivity.appActivity));
						}else if(type == 2){
							weibo.sendPicText(text, imageUri, new TQQApiListener("add_t",false, VenusActivity.appActivity));
						}
					}

			}
		}
	}
	
	/**
	 * Reports a Weibo post result with tag 9. onComplete is overridden directly, so
	 * BaseUiListener's JSON cast and doComplete are bypassed. ret == 0 means success, and a JSON
	 * error posts nothing.
	 */
	private class TQQApiListener extends BaseUiListener {
		private String type = "all";
		private Boolean flag = false;
		private Activity activity;

		public TQQApiListener(String type, boolean flag, Activity activity) {
			this.type = type;
			this.flag = flag;
			this.activity = activity;
		}

		public void onComplete(Object response) {

			Activity appActivity = VenusActivity.appActivity;
			try {
				JSONObject reponse = (JSONObject) response;
				int ret = reponse.getInt("ret");
				Util.Trace("TQQApiListener=onComplete==@@@===ret="+ret);
				if (ret == 0) {
					ShareObserver
							.getInstance()
							.handler
							.sendMessage(
									Message.obtain(
											ShareObserver.getInstance().handler,
											257, "QQConnect"+ ";"+ 9+ ";onComplete"));
				} else {
					ShareObserver
							.getInstance()
							.handler
							.sendMessage(
									Message.obtain(
											ShareObserver.getInstance().handler,
											257, "QQConnect"+ ";"+ 9+ ";onError"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onError(UiError e) {
			Util.Trace("TQQApiListener==@@@==onError==e:" + e);
		

			ShareObserver
					.getInstance()
					.handler
					.sendMessage(
							Message.obtain(ShareObserver.getInstance().handler,
									257, "QQConnect"+ ";"+ 9+ ";onError"));
		}

		public void onCancel() {
			Util.Trace("TQQApiListener==@@@==onCancel==:");

			ShareObserver
					.getInstance()
					.handler
					.sendMessage(
							Message.obtain(ShareObserver.getInstance().handler,
									257, "QQConnect"+ ";"+ 9+ ";onCancel"));
		}
	}

	
	
	/**
	 * Only logs; neither the stored preferences nor the SDK session are changed.
	 */
	public void cancelAuth() {
		
		Util.Trace("cancelAuthByQQConnect==@@@=:");
		
	}
	
	/**
	 * Follows the same preference and expiry checks as shareToTc, then builds a Bundle in which
	 * the image goes in as a one-element list under "imageUrl". The type argument is not read.
	 */
	public void shareToQzone(final int type,final String text,final String imageUri,final String title,final String titleUrl) {
		
		SharedPreferences sp = context.getSharedPreferences("QQConnect_info",Activity.MODE_PRIVATE);
		String token = sp.getString("TOKEN", "");
		String expires = sp.getString("EXPIRES", "");
		String openId = sp.getString("OPENID", "");
		
		Util.Trace("shareToQzoneByQQConnect=@@@=token=***"+"===expires===" +expires+"===openId===" + openId);
		Util.Trace("shareToQzoneByQQConnect=@@@=text="+text +"===imagePath===" +imageUri+"===title===" +title+"===titleurl===" +titleUrl);
		
		if (token.equals("") || expires.equals("") || openId.equals("")) {
			login();
		}else{
			
			long expiresTime = (Long.parseLong(expires) - System.currentTimeMillis()) / 1000;
			
			Util.Trace("expiresFinal=@@@=="+expiresTime);
			
			tencent.setAccessToken(token, String.valueOf(expiresTime));
			tencent.setOpenId(openId);
			
			if (expiresTime < 0) {
				tencent.login(VenusActivity.appActivity, "all", loginListener);
			} else {
				
				if (qzoneShare == null) {
					qzoneShare = new QzoneShare(context, tencent.getQQToken());
				}
				
				final Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", title);
				params.putString("summary", text);
				params.putString("targetUrl", titleUrl);
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imageUri);
				Util.Trace("imageUrls=@@@=="+imageUrls);
				params.putStringArrayList("imageUrl", imageUrls);
				runQzoneShare(params);
				
			}
		}
		
	}

	/**
	 * The SDK call is made on a new background thread, and each of its outcomes posts a message
	 * with tag 7 through the handler. Every call starts its own thread.
	 */
	private void runQzoneShare(final Bundle params) {
		
		final Activity activity = VenusActivity.appActivity;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				qzoneShare.shareToQzone(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
						Util.Trace("shareToQzone=@@@=onCancel=");
						ShareObserver
								.getInstance()
								.handler
								.sendMessage(
										Message.obtain(ShareObserver.getInstance().handler,
												257, "QQConnect"+ ";"+ 7+ ";onCancel"));
					}

					@Override
					public void onError(UiError e) {
						Util.Trace("shareToQzone=@@@=onError=========e======" + e);
						
						ShareObserver
								.getInstance()
								.handler
								.sendMessage(
										Message.obtain(ShareObserver.getInstance().handler,
												257, "QQConnect"+ ";"+ 7+ ";onError"));
					}

					@Override
					public void onComplete(Object response) {
						Util.Trace("shareToQzone=@@@=onComplete=");
		
			
						ShareObserver
								.getInstance()
								.handler
								.sendMessage(
										Message.obtain(ShareObserver.getInstance().handler,
												257, "QQConnect"+ ";"+ 7+ ";onComplete"));
					}
				});
			}
		}).start();
	}
	

	
	/**
	 * Follows the same checks as shareToQzone, but it puts imageUrl as a single string and sends
	 * the request through QQShare. The type argument is not read.
	 */
	public void shareToQQ(final int type,final String text, final String imageUri,final String title, final String titleUrl) {
		
		SharedPreferences sp = context.getSharedPreferences("QQConnect_info",Activity.MODE_PRIVATE);
		String token = sp.getString("TOKEN", "");
		String expires = sp.getString("EXPIRES", "");
		String openId = sp.getString("OPENID", "");
		
		Util.Trace("shareToQQByQQConnect=@@@=token=***"+"===expires===" +expires+"===openId===" + openId);
		Util.Trace("shareToQQByQQConnect=@@@=text="+text +"===imagePath===" +imageUri+"===title===" +title+"===titleurl===" +titleUrl);
		
		if (token.equals("") || expires.equals("") || openId.equals("")) {
			login();
		}else{
			
			long expiresTime = (Long.parseLong(expires) - System.currentTimeMillis()) / 1000;
			
			Util.Trace("expiresFinal=@@@=="+expiresTime);
			
			tencent.setAccessToken(token, String.valueOf(expiresTime));
			tencent.setOpenId(openId);
			
			if (expiresTime < 0) {
				tencent.login(VenusActivity.appActivity, "all", loginListener);
			} else {
				
				if (qqShare == null) {
					qqShare = new QQShare(context, tencent.getQQToken());
				}
				
				final Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", title);
				params.putString("summary", text);
				params.putString("targetUrl", titleUrl);
				params.putString("imageUrl", imageUri);
				runQQShare(params);
				
			}
		}

	}

	/**
	 * The same threading pattern as runQzoneShare, with outcomes reported under tag 6.
	 */
	private void runQQShare(final Bundle params) {
		
		final Activity activity = VenusActivity.appActivity;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				qqShare.shareToQQ(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
						Util.Trace("shareToQQ=@@@=onCancel=");
						ShareObserver
								.getInstance()
								.handler
								.sendMessage(
										Message.obtain(ShareObserver.getInstance().handler,
												257, "QQConnect"+ ";"+ 6+ ";onCancel"));
					}

					@Override
					public void onComplete(Object response) {
						Util.Trace("shareToQQ=@@@=onComplete=");
						ShareObserver
								.getInstance()
								.handler
								.sendMessage(
										Message.obtain(ShareObserver.getInstance().handler,
												257, "QQConnect"+ ";"+ 6+ ";onComplete"));
					}

					@Override
					public void onError(UiError e) {
						Util.Trace("shareToQQ=@@@=onError=====e======" + e);
				
						ShareObserver
								.getInstance()
								.handler
								.sendMessage(
										Message.obtain(ShareObserver.getInstance().handler,
												257, "QQConnect"+ ";"+ 6+ ";onError"));
					}
				});
			}
		}).start();
	}
	
	

	/**
	 * Casts every successful response to JSONObject and passes it to doComplete. Subclasses
	 * override doComplete, onError or onCancel; by default they do nothing.
	 */
	class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}

	}

}
