/*
 * Shows a menu of up to six identity-check options and runs whichever one the user taps. The
 * options come from the "items" JSON extra and are kept in mDataList, which showUI and the tile
 * click listeners both read by index. Mobile, bank-card and face checks open their own activities.
 * The Alipay path signs a request, runs AuthTask on a worker thread and hands the result to
 * mHandler on the main thread. From there authAlipay(String) posts the auth code to the backend,
 * decrypts and checks the reply, and then opens AuthorityActivity or calls authToken; every final
 * outcome goes through resultCallBack.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.bean.ServiceItemBean;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.AuthResult;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DyrzHomeActivity extends BaseActivity {
    /**
     * Raw list of ServiceItemBean. Element n-1 backs tile n. It holds only the entries whose id
     * addAuthItem recognises, in the same order as the JSON array, so it can be shorter than that
     * array.
     */
    List mDataList;
    private LinearLayout mItemLL1, mItemLL2, mItemLL3, mItemLL4, mItemLL5, mItemLL6;

      /**
       * The no-argument Handler binds to the looper of the thread that builds the activity, so
       * handleMessage runs there. The only message it acts on is what == 1, which the Alipay
       * worker thread posts with the raw AuthTask result string in obj.
       */
      Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The success branch needs both checks to pass. On failure, resultStatus is
                    // tested before the result code, so a status of 6001 reports a cancel even if
                    // the result code is 1005.
                    AuthResult authResult = new AuthResult((String) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
					// 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000")
                            && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // 获取授权码，并上传后台
                        authAlipay(authResult.getAuthCode());
                    } else {
                        // 其他状态值则为授权失败
                        if (TextUtils.equals(resultStatus, "4000")) {
                            // Only the 4000 status uses outcome code 2000; every other Alipay
                            // failure below reports 2001. Auth type 4 is used on every Alipay
                            // path.
                            resultCallBack("2000", "请确认支付宝是否安装", 4, "");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            resultCallBack("2001", "用户中途取消", 4, "");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            resultCallBack("2001", "网络连接出错", 4, "");
                        } else if (TextUtils.equals(authResult.getResultCode(), "1005")) {
                            resultCallBack("2001", "账户已冻结，如有疑问，请联系支付宝技术支持", 4, "");
                        } else if (TextUtils.equals(authResult.getResultCode(), "202")) {
                            resultCallBack("2001", "系统异常，请稍后再试或联系支付宝技术支持", 4, "");
                        } else {
                            // For unlisted statuses, the raw resultStatus string itself becomes
                            // the message.
                            resultCallBack("2001", resultStatus, 4, "");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void setContentView() {
        // The layout is found by its resource name through MResource, not through a generated R
        // constant. The same applies to every view id and drawable below.
        setContentView(MResource.getIdByName(this, "layout", "activity_dyrz_home"));
    }

    @Override
    protected void initializeViews() {
        showTitle("多源认证");

        // Finishing here leads to onPause with isFinishing() true, which removes this activity
        // from ActivityManager.
        left_back_btn.setVisibility(View.VISIBLE);
        left_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

        // Tile n reads mDataList element n-1 when it is clicked, so that element must exist.
        // showUI only makes tile n visible when the list holds at least n items.
        mItemLL1 = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "dyrz_auth_item1_ll"));
        mItemLL1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intoItemActivity(((ServiceItemBean) mDataList.get(0)).getId());
			}
        });
        mItemLL2 = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "dyrz_auth_item2_ll"));
        mItemLL2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intoItemActivity(((ServiceItemBean) mDataList.get(1)).getId());
			}
        });
        mItemLL3 = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "dyrz_auth_item3_ll"));
        mItemLL3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intoItemActivity(((ServiceItemBean) mDataList.get(2)).getId());
			}
        });
        mItemLL4 = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "dyrz_auth_item4_ll"));
        mItemLL4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intoItemActivity(((ServiceItemBean) mDataList.get(3)).getId());
			}
        });
        mItemLL5 = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "dyrz_auth_item5_ll"));
        mItemLL5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intoItemActivity(((ServiceItemBean) mDataList.get(4)).getId());
			}
        });
        mItemLL6 = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "dyrz_auth_item6_ll"));
        mItemLL6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intoItemActivity(((ServiceItemBean) mDataList.get(5)).getId());
			}
        });

    }

    @Override
    protected void initializeData() {
        // The activity is registered under its local class name. This lets resultCallBack close it
        // through closeAllActivity, and lets onPause remove it by the same key.
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);

        mDataList = new ArrayList();
        try {
            // "items" must be a JSON array of objects, each with an int "id" and a string "name".
            // The order of the array sets the order of the tiles.
            String authItemsStr = getIntent().getExtras().getString("items");
            JSONArray items = new JSONArray(authItemsStr);
            for (int i = 0; i < items.length(); i++) {
                // addAuthItem silently skips unknown ids. A missing "id" or "name" throws
                // JSONException, which aborts the whole loop.
                addAuthItem(items.getJSONObject(i).getInt("id"), items.getJSONObject(i).getString("name"));
            }
            // This is reached only if every entry parsed. Any malformed entry skips showUI, so no
            // tile is filled.
            showUI();
        } catch (JSONException e) {
            // Reports a data error (3003) with auth type 4. Through resultCallBack this also
            // closes every registered activity.
            resultCallBack("3003", "数据异常", 4, "");
        }
    }

	/**
	 * Routes a tile's service id to its action. Mobile, bank card and face each start an activity
	 * whose bundle carries the current transaction id. Alipay starts the in-app authorization. The
	 * other known ids only show a notice, and unknown ids do nothing. The case labels must be
	 * compile-time constants.
	 */
	final void intoItemActivity(int id) {
        switch (id) {
            case Constants.APP_ID_MOBILE:
                Intent mIntentYYS = new Intent(DyrzHomeActivity.this, AuthMobileActivity.class);
                Bundle mBundleYYS = new Bundle();
                // The same transaction id from the DYRZManager singleton is also sent to the
                // server by authAlipay(String), so all methods in one session share it.
                mBundleYYS.putString("transactionID", DYRZManager.getInstance().getTransactionId());
                mIntentYYS.putExtras(mBundleYYS);
                startActivity(mIntentYYS);
                return;
            case Constants.APP_ID_ALIPAY:
                // Unlike the other enabled methods, Alipay stays inside this activity. Its result
                // returns through mHandler, not through a child activity.
                authAlipay();
                return;
            case Constants.APP_ID_UNIONCARD:
                Intent mIntentYHK = new Intent(DyrzHomeActivity.this, AuthBankActivity.class);
                Bundle mBundleYHK = new Bundle();
                mBundleYHK.putString("transactionID", DYRZManager.getInstance().getTransactionId());
                mIntentYHK.putExtras(mBundleYHK);
                startActivity(mIntentYHK);
                return;
            case Constants.APP_ID_FACE:
                Intent mIntentFACEID = new Intent(DyrzHomeActivity.this, AuthFaceIdActivity.class);
                Bundle mBundleFACEID = new Bundle();
                mBundleFACEID.putString("transactionID", DYRZManager.getInstance().getTransactionId());
                mIntentFACEID.putExtras(mBundleFACEID);
                startActivity(mIntentFACEID);
                return;
            case Constants.APP_ID_EID:
                T.showShort(DyrzHomeActivity.this, "敬请期待!");
                return;
            case Constants.APP_ID_IDCARD:
                T.showShort(DyrzHomeActivity.this, "敬请期待!");
                return;
            case Constants.APP_ID_WEIXIN:
                T.showShort(DyrzHomeActivity.this, "敬请期待!");
                return;
            case Constants.APP_ID_INVITE:
                T.showShort(DyrzHomeActivity.this, "敬请期待!");
                return;
            case Constants.APP_ID_SMYHDB:
                T.showShort(DyrzHomeActivity.this, "敬请期待!");
                return;
            case Constants.APP_ID_YZTDB:
                T.showShort(DyrzHomeActivity.this, "敬请期待!");
                return;
            case Constants.APP_ID_OFFLINE:
                T.showShort(DyrzHomeActivity.this, "敬请期待!");
                return;
            default:
                return;
        }
    }

    /**
     * Pairs each known id with its drawable, looked up by name; several ids share ico_shiming. A
     * duplicate id in the input adds a second entry. An unknown id returns without adding
     * anything, which shifts the later items up one tile.
     */
    private void addAuthItem(int id, String name) {
        switch (id) {
            case Constants.APP_ID_MOBILE:
                ServiceItemBean mItem6 = new ServiceItemBean(Constants.APP_ID_MOBILE, name, MResource.getIdByName(this, "drawable", "ico_yys"));
                mDataList.add(mItem6);
                break;
            case Constants.APP_ID_UNIONCARD:
                ServiceItemBean mItem7 = new ServiceItemBean(Constants.APP_ID_UNIONCARD, name, MResource.getIdByName(this, "drawable", "ico_yhk"));
                mDataList.add(mItem7);
                break;
            case Constants.APP_ID_ALIPAY:
                ServiceItemBean mItem8 = new ServiceItemBean(Constants.APP_ID_ALIPAY, name, MResource.getIdByName(this, "drawable", "ico_alipay"));
                mDataList.add(mItem8);
                break;
            case Constants.APP_ID_FACE:
                ServiceItemBean mItem1= new ServiceItemBean(Constants.APP_ID_FACE, name, MResource.getIdByName(this, "drawable", "ico_face"));
                mDataList.add(mItem1);
                break;
            case Constants.APP_ID_EID:
                ServiceItemBean mItem9 = new ServiceItemBean(Constants.APP_ID_EID, name, MResource.getIdByName(this, "drawable", "ico_eid"));
                mDataList.add(mItem9);
                break;
            case Constants.APP_ID_IDCARD:
                ServiceItemBean mItem10 = new ServiceItemBean(Constants.APP_ID_IDCARD, name, MResource.getIdByName(this, "drawable", "ico_shiming"));
                mDataList.add(mItem10);
                break;
            case Constants.APP_ID_WEIXIN:
                ServiceItemBean mItem11 = new ServiceItemBean(Constants.APP_ID_WEIXIN, name, MResource.getIdByName(this, "drawable", "ico_weixin"));
                mDataList.add(mItem11);
                break;
            case Constants.APP_ID_INVITE:
                ServiceItemBean mItem100 = new ServiceItemBean(Constants.APP_ID_INVITE, name, MResource.getIdByName(this, "drawable", "ico_shiming"));
                mDataList.add(mItem100);
                break;
            case Constants.APP_ID_SMYHDB:
                ServiceItemBean mItem101 = new ServiceItemBean(Constants.APP_ID_SMYHDB, name, MResource.getIdByName(this, "drawable", "ico_shiming"));
                mDataList.add(mItem101);
                break;
            case Constants.APP_ID_YZTDB:
                ServiceItemBean mItem102 = new ServiceItemBean(Constants.APP_ID_YZTDB, name, MResource.getIdByName(this, "drawable", "ico_shiming"));
                mDataList.add(mItem102);
                break;
            case Constants.APP_ID_OFFLINE:
                ServiceItemBean mItem103 = new ServiceItemBean(Constants.APP_ID_OFFLINE, name, MResource.getIdByName(this, "drawable", "ico_shiming"));
                mDataList.add(mItem103);
                break;
            default:
                return;
        }
    }

    /**
     * For n from 1 to 6, when the list holds at least n items, tile n is made visible and gets
     * element n-1's picture and text. For example, three items fill tiles 1 to 3 and leave 4 to 6
     * untouched; a seventh item is never shown. This needs the mItemLL fields from
     * initializeViews, or setVisibility throws.
     */
    private void showUI() {
        if (mDataList != null && mDataList.size() >= 1)
        {
            mItemLL1.setVisibility(View.VISIBLE);

            ImageView itemImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "auth_item_iv1"));
            TextView itemText = (TextView) findViewById(MResource.getIdByName(this, "id", "auth_item_tv1"));
            ServiceItemBean poiItem = (ServiceItemBean) mDataList.get(0);
            itemImg.setImageResource(poiItem.getPictureId());
            itemText.setText(poiItem.getText());
        }

        if (mDataList != null && mDataList.size() >= 2)
        {
            mItemLL2.setVisibility(View.VISIBLE);

            ImageView itemImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "auth_item_iv2"));
            TextView itemText = (TextView) findViewById(MResource.getIdByName(this, "id", "auth_item_tv2"));
            ServiceItemBean poiItem = (ServiceItemBean) mDataList.get(1);
            itemImg.setImageResource(poiItem.getPictureId());
            itemText.setText(poiItem.getText());
        }

        if (mDataList != null && mDataList.size() >= 3)
        {
            mItemLL3.setVisibility(View.VISIBLE);

            ImageView itemImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "auth_item_iv3"));
            TextView itemText = (TextView) findViewById(MResource.getIdByName(this, "id", "auth_item_tv3"));
            ServiceItemBean poiItem = (ServiceItemBean) mDataList.get(2);
            itemImg.setImageResource(poiItem.getPictureId());
            itemText.setText(poiItem.getText());
        }

        if (mDataList != null && mDataList.size() >= 4)
        {
            mItemLL4.setVisibility(View.VISIBLE);

            ImageView itemImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "auth_item_iv4"));
            TextView itemText = (TextView) findViewById(MResource.getIdByName(this, "id", "auth_item_tv4"));
            ServiceItemBean poiItem = (ServiceItemBean) mDataList.get(3);
            itemImg.setImageResource(poiItem.getPictureId());
            itemText.setText(poiItem.getText());
        }

        if (mDataList != null && mDataList.size() >= 5)
        {
            mItemLL5.setVisibility(View.VISIBLE);

            ImageView itemImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "auth_item_iv5"));
            TextView itemText = (TextView) findViewById(MResource.getIdByName(this, "id", "auth_item_tv5"));
            ServiceItemBean poiItem = (ServiceItemBean) mDataList.get(4);
            itemImg.setImageResource(poiItem.getPictureId());
            itemText.setText(poiItem.getText());
        }

        if (mDataList != null && mDataList.size() >= 6)
        {
            mItemLL6.setVisibility(View.VISIBLE);

            ImageView itemImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "auth_item_iv6"));
            TextView itemText = (TextView) findViewById(MResource.getIdByName(this, "id", "auth_item_tv6"));
            ServiceItemBean poiItem = (ServiceItemBean) mDataList.get(5);
            itemImg.setImageResource(poiItem.getPictureId());
            itemText.setText(poiItem.getText());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // isFinishing() separates a real finish from the activity merely going to the background.
        // Only a finishing activity is removed from ActivityManager, so a backgrounded one can
        // still be closed later by closeAllActivity.
        if (isFinishing()) {
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }

    /**
     * Builds the authorization string, signs it and runs the blocking AuthTask.auth call on a new
     * thread, so the UI thread is not held while Alipay is open. The result comes back as a what
     * == 1 message to mHandler. A failure while building or signing reports 3002 and starts no
     * thread.
     */
    private void authAlipay()
    {
        try {
            // The third argument ends up as target_id in the parameter map.
            Map params = buildAuthInfoMap(Constants.ALIPAY_PID, Constants.ALIPAY_APPID, "dyrz_sdk_v1");
            String info = getAuthInfo(params);
            // 解密出用于签名授权信息的私钥
            String priKey = SSLUtils.des3decode("com.garlator.dyrz", Constants.RSA_PRIVATE2);
            String sign = getSign(params, priKey);
            // The sign pair is appended after the sorted parameters, so it is never part of the
            // content that getSign signed.
            final String authInfo = info + "&" + sign;
            Runnable authRunnable = new Runnable() {
                @Override
                public void run() {
                    AuthTask authTask = new AuthTask(DyrzHomeActivity.this);
                    String result = authTask.auth(authInfo, true);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            Thread authThread = new Thread(authRunnable);
            authThread.start();
        }  catch (Exception e) {
            resultCallBack("3002", "系统异常", 4, "");
        }
    }

    /**
     * Sorts the keys in string order and joins each key with its URL-encoded value, using & with
     * no trailing separator. With the map from buildAuthInfoMap the string begins
     * "apiname=com.alipay.account.auth&app_id=..." and ends with target_id. An empty map would
     * make keys.get(-1) throw, but the only caller always passes 11 entries.
     */
    private String getAuthInfo(Map params) {
        List keys = new ArrayList(params.keySet());
        // The raw list sorts only because every key is a String, which is Comparable. getSign
        // sorts the same way, so both strings list the pairs in the same order.
        Collections.sort(keys);
        StringBuilder authInfoBuilder = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = (String) keys.get(i);
            String value = (String) params.get(key);
            authInfoBuilder.append(getPair(key, value, true));
            authInfoBuilder.append("&");
        }

        String tailKey = (String) keys.get(keys.size() - 1);
        String tailValue = (String) params.get(tailKey);
        authInfoBuilder.append(getPair(tailKey, tailValue, true));

        return authInfoBuilder.toString();
    }

    /**
     * Returns a fixed 11-entry map; only app_id, pid and target_id come from the arguments.
     * HashMap iteration order does not matter, because both getAuthInfo and getSign sort the keys
     * first.
     */
    private Map buildAuthInfoMap(String pid, String appId, String appScheme) {
        Map keyValues = new HashMap();
        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("method", "alipay.open.auth.sdk.code.get");
// 商户签约拿到的app_id
        keyValues.put("app_id", appId);
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
// 商户签约拿到的pid
        keyValues.put("pid", pid);
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("target_id", appScheme);
        keyValues.put("auth_type", "AUTHACCOUNT");
        // Every map entry is signed by getSign, so this declared type is itself covered by the
        // signature.
        keyValues.put("sign_type", "RSA2");
        return keyValues;
    }

    /**
     * Uses the same sorted key=value join as getAuthInfo, but with raw values, and signs that
     * string with priKey. The signature is then URL-encoded and returned as a "sign=..." pair. The
     * signed content therefore differs from the string actually sent only in how the values are
     * encoded.
     */
    private String getSign(Map params, String priKey) {
        List keys = new ArrayList(params.keySet());
        Collections.sort(keys);
        StringBuilder authInfoBuilder = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = (String) keys.get(i);
            String value = (String) params.get(key);
            authInfoBuilder.append(getPair(key, value, false));
            authInfoBuilder.append("&");
        }
        String tailKey = (String) keys.get(keys.size() - 1);
        String tailValue = (String) params.get(tailKey);
        authInfoBuilder.append(getPair(tailKey, tailValue, false));
        String content = authInfoBuilder.toString();
        String signedStr = SSLUtils.sign(content, priKey, true);
        try {
            // UTF-8 is a charset every Java runtime must support, so the fallback that returns
            // "sign=" with an empty value is not expected to run.
            String encodedSign = URLEncoder.encode(signedStr, "UTF-8");
            return "sign=" + encodedSign;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "sign=" + "";
    }

    /**
     * Builds one "key=value" pair. For example, getPair("scope", "kuaijie", true) gives
     * "scope=kuaijie", and a value containing a space would be encoded with "+" when isUrlParam is
     * true. If encoding throws, the raw value is appended instead.
     */
    private String getPair(String key, String value, boolean isUrlParam) {
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append(key);
        paramBuilder.append("=");
        if (isUrlParam) {
            try {
                paramBuilder.append(URLEncoder.encode(value, "UTF-8"));
            }  catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                paramBuilder.append(value);
            }
        } else {
            paramBuilder.append(value);
        }

        return paramBuilder.toString();
    }

	/**
	 * Sends the Alipay auth code to the backend inside an encrypted, signed envelope. It then
	 * decrypts the reply and checks its signature before acting on it. The server public key is
	 * picked once from the build type and captured as final, so the callback verifies the reply
	 * against the same key family used to encrypt the request.
	 */
	final void authAlipay(String code)
	{
		final String publicKey;
        try {
            // With code "abc" this gives
            // "code=abc&biz_type=token&transaction_id=<id>&client_type=android". The URL encoding
            // on the next line turns = and & into %3D and %26, so the whole query becomes one
            // ASCII blob before it is encrypted.
            String content = "code=" + code + "&biz_type=token&transaction_id=" + DYRZManager.getInstance().getTransactionId() + "&client_type=android";
            content = URLEncoder.encode(content, "UTF-8");
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                publicKey = Constants.server_cert_t;
            } else {
                publicKey = Constants.server_cert;
            }
            // The content is ASCII after URL encoding, so the default charset used by getBytes()
            // does not change these bytes. The same bytes are both encrypted with the server key
            // and signed with the app key.
            byte[] content_encrypt = SSLUtils.publicKeyEnc(publicKey, content.getBytes());
            byte[] content_sign = SSLUtils.sign(content.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Base64.DEFAULT inserts line breaks into long output; URL encoding turns those breaks
            // and the characters + / = into percent escapes.
            String newSign = URLEncoder.encode(Base64.encodeToString(content_sign, Base64.DEFAULT), "UTF-8");
            String params = Base64.encodeToString(content_encrypt, Base64.DEFAULT);

            String tempUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                tempUrl = Config.server_url_t;
            } else {
                tempUrl = Config.server_url;
            }
            // The endpoint is the debug or release base URL, then the shared version segment, then
            // the Alipay path. authToken builds its URL the same way, with a different final path.
            PostFormBuilder postFormBuilder = OkHttpUtils.post().url(tempUrl + Config.server_version + Config.auth_alipay);
            postFormBuilder.addParams("app_id",DYRZSDK.getInstance().getAppID())
                    .addParams("charset","UTF-8")
                    .addParams("channel","app")
                    .addParams("sign",newSign)
                    .addParams("sign_alg","SHA256withRSA")
                    .addParams("params",URLEncoder.encode(params, "UTF-8"))
                    .addParams("enc_alg","RSA")
                    .build()
                    .connTimeOut(120000)
                    .writeTimeOut(12000)
                    .readTimeOut(120000)
                    .execute(new StringCallback() {
                        public void onResponse(String response, int id)
                        {
                            try {
                                // The whole response body is URL-decoded before parsing. The
                                // envelope's "encrypted" flag decides how to read biz_response:
                                // plain JSON carrying a server error, or Base64 ciphertext with a
                                // separate signature.
                                String responseValue = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonParser = new JSONTokener(responseValue);
                                JSONObject responseJSON = (JSONObject) jsonParser.nextValue();
                                if (!responseJSON.getBoolean("encrypted"))
                                {
                                    // In the unencrypted case the server's own error_code and
                                    // error_message are passed through unchanged, in place of the
                                    // SDK's codes.
                                    String bizResponse = responseJSON.getString("biz_response");
                                    jsonParser = new JSONTokener(bizResponse);
                                    JSONObject bizResponseJSON = (JSONObject) jsonParser.nextValue();
                                    String errorCode = bizResponseJSON.getString("error_code");
                                    String errorMessage = bizResponseJSON.getString("error_message");
                                    resultCallBack(errorCode, errorMessage, 4, "");
                                    return;
                                }

                                String content = responseJSON.getString("biz_response");
                                String newSign = responseJSON.getString("biz_response_sign");
                                byte[] temp = Base64.decode(content, android.util.Base64.DEFAULT);
                                // The reply is decrypted with the app key, and the signature is
                                // then checked over the decrypted bytes, not over the ciphertext.
                                // A mismatch reports 2002 before any of the payload is parsed.
                                byte[] decodeBytes = SSLUtils.privateKeyDec(temp, DYRZSDK.getInstance().getAppKey());
                                byte[] sign_bytes = Base64.decode(newSign,android.util.Base64.DEFAULT);
                                if(!SSLUtils.verifySign(publicKey, sign_bytes, decodeBytes))
                                {
                                    resultCallBack("2002", "验签错误", 4, "");
                                    return;
                                }

                                String stringValue = new String(decodeBytes, "UTF-8");
                                // The plaintext is UTF-8 text that was URL-encoded before
                                // encryption, so it is decoded in that order before JSON parsing.
                                stringValue = URLDecoder.decode(stringValue, "UTF-8");
                                jsonParser = new JSONTokener(stringValue);
                                JSONObject bizResponseJSON = (JSONObject) jsonParser.nextValue();
                                // A verify value of 1 goes on to the success check. Any other
                                // value is turned into a message by Utils.getVerifyErrInfo and
                                // reported as 2004, and success false reports 2003.
                                final int verify = bizResponseJSON.getInt("verify");
                                if (verify == 1)
                                {
                                    boolean success = bizResponseJSON.getBoolean("success");
                                    if (success)
                                    {
                                        // This local code holds the server's code and shadows the
                                        // method's Alipay auth code parameter.
                                        final String code = bizResponseJSON.getString("code");
                                        // When app trust is set, no result is reported here:
                                        // AuthorityActivity receives the server code with
                                        // auth_type 4 and api_auth false and carries the flow on.
                                        // Otherwise the code is exchanged for a token at once.
                                        if (DYRZManager.getInstance().getAppTrust())
                                        {
                                            Intent mIntent = new Intent(DyrzHomeActivity.this,AuthorityActivity.class);
                                            Bundle mBundle = new Bundle();
                                            mBundle.putString("code",code);
                                            mBundle.putInt("auth_type",4);
                                            mBundle.putBoolean("api_auth",false);
                                            mIntent.putExtras(mBundle);
                                            startActivity(mIntent);

                                        }
                                        else
                                            authToken(code,4);
                                    } else
                                    {
                                        resultCallBack("2003", "实名认证处理失败", 4, "");
                                    }
                                } else
                                {
                                    String msg = Utils.getVerifyErrInfo(verify);
                                    resultCallBack("2004", msg, 4, "");
                                }
                            } catch (Exception e) {
                                // Any failure here reports 3002, including a missing key, a Base64
                                // or decryption error, or a reply that does not parse to a
                                // JSONObject. This differs from authToken, which reports
                                // JSONException separately as 3003.
                                resultCallBack("3002", "系统异常", 4, "");
                            }
                        }

                        public void onError(Call call, Exception e, int id)
                        {
                            // 3001 covers transport failures reported by OkHttpUtils. A reply that
                            // arrives but cannot be read falls into the 3002 branch above.
                            resultCallBack("3001", "网络异常", 4, "");
                        }
                    });

        } catch (Exception e) {
            // This catch only covers building and sending the request. Failures inside the
            // callback are handled by its own try.
            resultCallBack("3002", "系统异常", 4, "");
        }
    }

    /**
     * Exchanges a server code for a token, using the same encrypt, sign, decrypt and verify
     * protocol as authAlipay(String). Here the content is only "code=<code>", and it is posted to
     * the token path. authType is carried into every outcome, so the result reports the method
     * that started the flow.
     */
    final void authToken(final String code, final Integer authType)
    {
		final String publicKey;
        try {
            String content = "code=" + code;
            content = URLEncoder.encode(content, "UTF-8");
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                publicKey = Constants.server_cert_t;
            } else {
                publicKey = Constants.server_cert;
            }
            byte[] content_encrypt = SSLUtils.publicKeyEnc(publicKey, content.getBytes());
            byte[] content_sign = SSLUtils.sign(content.getBytes(), DYRZSDK.getInstance().getAppKey());
            String newSign = URLEncoder.encode(Base64.encodeToString(content_sign, Base64.DEFAULT), "UTF-8");
            String params = Base64.encodeToString(content_encrypt, Base64.DEFAULT);

            String tempUrl ;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                tempUrl = Config.server_url_t;
            } else {
                tempUrl = Config.server_url;
            }
            PostFormBuilder postFormBuilder = OkHttpUtils.post().url(tempUrl + Config.server_version + Config.auth_token);
            postFormBuilder.addParams("app_id",DYRZSDK.getInstance().getAppID())
                    .addParams("charset","UTF-8")
                    .addParams("channel","app")
                    .addParams("sign",newSign)
                    .addParams("sign_alg","SHA256withRSA")
                    .addParams("params",URLEncoder.encode(params, "UTF-8"))
                    .addParams("enc_alg","RSA")
                    .build()
                    .execute(new StringCallback() {
                        public void onResponse(String response, int id)
                        {
                            try {
                                // 响应参数解析、验签
                                String responseValue = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonParser = new JSONTokener(responseValue);
                                JSONObject responseJSON = (JSONObject) jsonParser.nextValue();
                                if (!responseJSON.getBoolean("encrypted"))
                                {
                                    String bizResponse = responseJSON.getString("biz_response");
                                    jsonParser = new JSONTokener(bizResponse);
                                    JSONObject bizResponseJSON = (JSONObject) jsonParser.nextValue();
                                    String errorCode = bizResponseJSON.getString("error_code");
                                    String errorMessage = bizResponseJSON.getString("error_message");
                                    // As in authAlipay(String), an unencrypted reply carries the
                                    // server's own error code and message, passed through
                                    // verbatim.
                                    resultCallBack(errorCode, errorMessage, authType, "");
                                    return;
                                }

                                String content = responseJSON.getString("biz_response");
                                String newSign = responseJSON.getString("biz_response_sign");
                                byte[] temp = Base64.decode(content, android.util.Base64.DEFAULT);
                                byte[] decodeBytes = SSLUtils.privateKeyDec(temp, DYRZSDK.getInstance().getAppKey());
                                byte[] sign_bytes = Base64.decode(newSign,android.util.Base64.DEFAULT);
                                // The publicKey captured when the request was built is reused
                                // here, so a debug request is verified against the debug key.
                                if(!SSLUtils.verifySign(publicKey, sign_bytes, decodeBytes))
                                {
                                    resultCallBack("2002", "验签错误", authType, "");
                                    return;
                                }

                                String stringValue = new String(decodeBytes, "UTF-8");
                                stringValue = URLDecoder.decode(stringValue, "UTF-8");
                                jsonParser = new JSONTokener(stringValue);
                                JSONObject bizResponseJSON = (JSONObject) jsonParser.nextValue();
                                final int verify = bizResponseJSON.getInt("verify");
                                if (verify == 1)
                                {
                                    boolean success = bizResponseJSON.getBoolean("success");
                                    if (success)
                                    {
                                        // Success is the only path in this activity that passes a
                                        // non-empty token to resultCallBack, with code 0000.
                                        String auth_token = bizResponseJSON.getString("token");
                                        resultCallBack("0000", "操作成功", authType, auth_token);
                                    } else
                                    {
                                        resultCallBack("2003", "实名认证处理失败", authType, "");
                                    }
                                } else
                                {
                                    String msg = Utils.getVerifyErrInfo(verify);
                                    resultCallBack("2004", msg, authType, "");
                                }
                            } catch (JSONException e) {
                                resultCallBack("3003", "数据异常", authType, "");
                            } catch (Exception e) {
                                resultCallBack("3002", "系统异常", authType, "");
                            }
                        }

                        public void onError(Call call, Exception e, int id)
                        {
                            resultCallBack("3001", "网络异常", authType, "");
                        }
                    });

        } catch (Exception e) {
            resultCallBack("3002", "系统异常", authType, "");
        }
    }

    /**
     * Every outcome in this activity ends here. It first closes all activities registered in
     * ActivityManager, this one included, then hands the DYRZResultBean to the result listener
     * held by DYRZManager. The token is an empty string on every path except a successful
     * authToken.
     */
    final void resultCallBack(final String code, final String msg, final Integer authType, final String token)
    {
        ActivityManager.getInstance().closeAllActivity();

        final DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        dyrzResultBean.setAuthType(authType);
        dyrzResultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
    }
}
