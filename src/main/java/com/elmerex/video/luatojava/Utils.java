/*
 * Bridges named actions from a script layer to Android services such as pickers, storage, app
 * launch and install, volume, status bar, notifications, location and an IP lookup. execute
 * dispatches on the action name and returns a LuaResult whose payload is a string, or null for
 * fire-and-forget actions. Answers that arrive later, from picker choices, the delayed timer and
 * install failures, go back through VenusActivity.getInstance().nativesendevent, either directly
 * or via the static messageHandler. Static callback-id fields keep the caller id of the latest
 * date, video-picker and permission request, and each new request overwrites it. The constructor
 * reads VenusActivity.appActivity, so that activity must exist before an instance is made.
 */
package com.elmerex.video.luatojava;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.lib.luatojava.base.LuaResult.Status;
import com.elmerex.video.PermissionManager;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.appupdate.AppUpdateObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils extends LuaContent {
	/**
	 * Callback id of the latest requsetAndroidPermission call, stored before the permission check.
	 * When the grant is already in place it goes straight to
	 * PermissionManager.nativeSendPermissionResult. It is public static, so it outlives this
	 * instance and any class can read it.
	 */
	public static String permissionCallbackId = "";

	final byte[] emptyBytes = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Set only by setDateOrTimeListen; a later registration replaces the earlier id.
	 */
	public static String dateCallbackId = null;
	/**
	 * Holds the callback id of the latest runSystemVideoPicker call, which launches the chooser
	 * with request code 104.
	 */
	public static String videoPickerCallbackId = null;
	private static Utils instance = null;
	/**
	 * Both this and audioManager are taken from VenusActivity.appActivity in the constructor.
	 */
	public Context context = null;
	private final Timer timer = new Timer(); // 用于Timer计时
	private AudioManager audioManager = null;
	private String installPath = "";
	/**
	 * Set to 1 after an install intent is started; nothing else in this class changes it.
	 */
	public int installState = 0;
	/**
	 * Static handler built with the no-argument constructor, so it binds to the looper of the
	 * thread that loads this class. It maps picker messages to native events: a picked time goes
	 * out as ACTION_GETTIME with 1, a time change as ACTION_GETTIME with 2, and a picked date as
	 * ACTION_GETDATE with 1, each carrying msg.obj as a string. Other what codes are dropped.
	 */
	public static Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
        	Util.Trace("messageHandler.handleMessage===msg===@@@===="+msg);
          int what = msg.what;
          Object obj = msg.obj;
          switch(what){
          case VenusActivity.ACTION_GETTIMEEXTERPASTE:
        	  VenusActivity.getInstance().nativesendevent(VenusActivity.ACTION_GETTIME,1,obj.toString());
        	  break;
          case VenusActivity.ACTION_GETTIMEEXTERPASTE_CHANGE:
        	  VenusActivity.getInstance().nativesendevent(VenusActivity.ACTION_GETTIME,2,obj.toString());
        	  break;
          case VenusActivity.ACTION_GETDATEEXTERPASTE:
        	  VenusActivity.getInstance().nativesendevent(VenusActivity.ACTION_GETDATE,1,obj.toString());
        	  break;
          }
        }
		
	};
	/**
	 * Value sent back when the timer fires; each startTimer call overwrites it.
	 */
	int timerMessage;
	
	/**
	 * Instance handler on the constructing thread's looper; it only runs timerRunnable.
	 */
	Handler handler = new Handler();
	
	/**
	 * Runs once per startTimer call and reports timerMessage to native code under
	 * ACTION_STARTSYSTEMTIMER with a zero third argument.
	 */
	Runnable timerRunnable = new Runnable() {
		
		@Override
		public void run() {
			Util.Trace("timerMessage=="+timerMessage);
			VenusActivity.getInstance().nativesendevent(Util.ACTION_STARTSYSTEMTIMER, timerMessage, 0);
		}
	};

	/**
	 * Created lazily by startLocation and replaced only when absent or no longer started.
	 */
	LocationClient locationClient = null;
	BDLocationListener locationListener = null;

	@Override
	public boolean isSynch(String methodName) {
		return false;
	}
	
	/**
	 * Throws NullPointerException if VenusActivity.appActivity is still null, because
	 * getSystemService is called on it.
	 */
	public Utils() {
		context =  VenusActivity.appActivity;
		audioManager = (AudioManager) VenusActivity.appActivity.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Lets listeners hand a string result to messageHandler, so the native event is sent from that
	 * handler's thread instead of the caller's.
	 */
	public static void postMessage(String msg,int what){ 
		  Message message = messageHandler.obtainMessage();
		  message.what = what;
		  message.obj = msg;
		  messageHandler.sendMessage(message);
		 }

	/**
	 * Results depend on the branch. Unknown names give INVALID_ACTION, and a JSONException from
	 * missing or mistyped args gives JSON_EXCEPTION. Branches that return duResult early give
	 * null, because it is still unassigned at that point. Every other branch gives OK with ret,
	 * which stays "" when the action yields no value. NumberFormatException from Integer.parseInt
	 * is not caught here and reaches the caller.
	 */
	@Override
	public LuaResult execute(String actionName, JSONArray args,
			String callbackId) {
		LuaResult duResult = null;

		String ret = "";
		Status status = Status.OK;
		Util.Trace("[Utils]..." + "action =" + actionName + "..." + "callbackId=="+callbackId);

		try {
			// Only records the callback id; the reply is OK with an empty string.
			if (actionName.equals("setDateOrTimeListen")) {
				dateCallbackId = callbackId;
			} else if (actionName.equals("getDate")) {
				showDatePicker();
			} else if (actionName.equals("getTime")) {
				showTimePicker();
			} else if (actionName.equals("getStorageSize")) {
				ret = String.valueOf(getStorageSize(args.getString(0),
						args.getInt(1)));
			}
			else if (actionName.equals("appRecommend")) {
				openUrl(args.getString(0));
			}
			else if (actionName.equals("getInstalledAppInfoById")) {
				ret = getInstalledAppInfo(args.getString(0));
				Util.Trace("result ==ACTION_getInstalledAppInfoById="+ret);
			} else if (actionName.equals("InstallApp")) {
				Util.Trace("==ACTION_InstallApp==args.getString(0)==="+args.getString(0));
				installApp(args.getString(0));
			} else if (actionName.equals("runApp")) {
				Util.Trace("==ACTION_runApp==args.getString(0)==="+args.getString(0));
				runApp(args.getString(0));
			} 
			else if (actionName.equals("exists")) {
				ret = isWXAppInstalled();
				Util.Trace("result ==ACTION_EXISTS="+ret);
			}
			else if (actionName.equals("addStatusBar")) {
				Util.Trace("action ==ACTION_AddStatusBar=");
				addStatusBar();
				// Returning null here means no result object is delivered for this action.
				return duResult;
			}
			else if (actionName.equals("clearStatusBar")) {
				Util.Trace("action ==ACTION_ClearStatusBar=");
				clearStatusBar();
				return duResult;
			}
			else if (actionName.equals("getRealScreenWidth")) {
				Util.Trace("action ==ACTION_GetRealScreenWidth=");
				ret = String.valueOf(getRealScreenWidth());
				Util.Trace("action ==ACTION_GetRealScreenWidth=result="+ret);
			}
			else if (actionName.equals("getRealScreenHeight")) {
				Util.Trace("action ==ACTION_GetRealScreenHeight=");
				ret = String.valueOf(getRealScreenHeight());
				Util.Trace("action ==ACTION_GetRealScreenHeight=result="+ret);
			}
			else if(actionName.equals("appUpdate")){
				Util.Trace("action ==ACTION_AppUpdate=");
				checkAppUpdate(args.getString(0));
				return duResult;
			}
			else if(actionName.equals("getIpAddressCity")){
				Util.Trace("action ==ACTION_GetIpAddressCity=");
				ret = getIpAddressCity();
				Util.Trace("action ==ACTION_GetIpAddressCity=result="+ret);
			}
			else if(actionName.equals("getLocFromBaiduLocSDK")){
				startLocation(0);
			}
			else if(actionName.equals("clearNotificationById")){
				Util.Trace("action ==ACTION_ClearNotificationById=");
				// The notification id arrives as a string and is parsed to int.
				cancelNotification(Integer.parseInt(args.getString(0)));
			}
			else if(actionName.equals("clearAllNotification")){
				Util.Trace("action ==ACTION_ClearAllNotification=");
				clearAllNotifications();
			}
			else if(actionName.equals("getRealUserAgent")){
				Util.Trace("action ==ACTION_GetRealUserAgent=");
				ret = getUserAgent();
				Util.Trace("action ==ACTION_GetRealUserAgent==ua=result="+ret);
			}
			else if(actionName.equals("setNightModeToEngine")){
				Util.Trace("action ==ACTION_SetNightModeToEngine=");
				saveNightMode(args.getInt(0));
				return duResult;
			}
			else if(actionName.equals("startSystemTimer")){
				Util.Trace("action ==ACTION_StartSystemTimer=");
				// Both arguments arrive as strings: the value to echo back and the delay in whole
				// seconds.
				startTimer(Integer.parseInt(args.getString(0)),Integer.parseInt(args.getString(1)));
				return duResult;
			}
			else if(actionName.equals("wrpWebviewFromJs")){
				Util.Trace("action ==ACTION_wrpWebviewFromJs="+args.getString(0));
				VenusActivity.getInstance().javaWebviewFromJSLoadUrl(args.getString(0));	
				return duResult;
			}
			else if(actionName.equals("requsetAndroidPermission")){
				Util.Trace("action ==ACTION_REQUESTANDROIDPERMISSION===param1==="+args.getInt(0)+"===param2===="+args.getString(1));
				int permissionType = args.getInt(0);
				permissionCallbackId = args.getString(1);
				// Only type 6 is handled; any other type does nothing and replies OK with "".
				switch(permissionType)
				{
				case 6:
						// On SDK LOLLIPOP or later without the storage grant, it stores 4 under
						// paperExternStoragePermission and then asks for the permission with
						// request code 6. Otherwise it reports at once buildInt8(6, 1) to the
						// stored callback id.
						if (Util.GetSDK() >= Build.VERSION_CODES.LOLLIPOP && !PermissionManager.isGranted(PermissionManager.STORAGE) ){
							SharedPreferences.Editor editor = VenusActivity.getInstance().mSharePrefs.edit();
							editor.putInt("paperExternStoragePermission", 4);
							editor.commit();
							PermissionManager.requestPermission(PermissionManager.STORAGE, 6);
						}
						else
						PermissionManager.nativeSendPermissionResult(Util.buildInt8((short) 6, (short) 1), permissionCallbackId);
					break;
				}
			}
			else if(actionName.equals("refreshMedaiStoreImage")){
				Util.Trace("action ==ACTION_RefreshMedaiStoreImage=");
				// Asks the media scanner to index the single file at the given path.
				VenusActivity.appActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(args.getString(0)))));
				return duResult;
			}
			else if(actionName.equals("getSystemMaxVolume")){
				Util.Trace("action ==ACTION_getSystemMaxVolume=");
				int maxStreamVolume = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				Util.Trace("action ==ACTION_getSystemMaxVolume=maxStreamVolume==="+maxStreamVolume);
				ret = String.valueOf(maxStreamVolume);
			}
			else if(actionName.equals("getSystemCurrentVolume")){
				Util.Trace("action ==ACTION_getSystemCurrentVolume=");
				int mCurrentVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				Util.Trace("action ==ACTION_getSystemCurrentVolume=mCurrentVolume==="+mCurrentVolume);
				ret = String.valueOf(mCurrentVolume);
			}
			else if(actionName.equals("setSystemCurrentVolume")){
				Util.Trace("action ==ACTION_setSystemCurrentVolume===setVolume===="+args.getString(0));
				// Flags 0 set the volume without showing the system volume UI. The value should
				// lie between 0 and the value getSystemMaxVolume returns.
				int setVolume = Integer.parseInt(args.getString(0));
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						setVolume, 0);
				return duResult;
			}
			else if(actionName.equals("runSystemVideoPicker")){
				Util.Trace("action ==ACTION_RunSystemVideoPicker===setVolume===="+args.getString(0));
				videoPickerCallbackId = callbackId;
				// Wraps a GET_CONTENT request for any video type in a system chooser started with
				// request code 104.
				Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); 
				innerIntent.setType("video/*");
				Intent wrapperIntent = Intent.createChooser(innerIntent, null);
				VenusActivity.appActivity.startActivityForResult(wrapperIntent, 104);
				return duResult;
			}
		    else if(actionName.equals("encodeBy3DES")){
		    	Util.Trace("action ==ACTION_encodeBy3DES="+args.getString(0)+"===getString(1)==="+args.getString(1));
		    	return duResult;
		    }
		    else if(actionName.equals("decodeBy3DES")){
		    	Util.Trace("action ==ACTION_decodeBy3DES="+args.getString(0)+"===getString(1)==="+args.getString(1));
		    	return duResult;
		    }
			else if(actionName.equals("getPhoneNavigationBarHeight")){
		        Util.Trace("action ==ACTION_getPhoneNavigationBarHeight=");
		        Display mDisplay = VenusActivity.appActivity.getWindowManager().getDefaultDisplay();
		        int W = mDisplay.getWidth();
		        int H = mDisplay.getHeight();
		        Util.Trace("W=mDisplay=@@@== "+W);
		        Util.Trace("H=mDisplay=@@@== "+H);
		        Util.Trace("VenusActivity=fakeScreenHeight==@@@== "+VenusActivity.fakeScreenHeight);
		        Util.Trace("VenusActivity=fakeScreenStatusBarHeight==@@@== "+VenusActivity.fakeScreenStatusBarHeight);
		        // The navigation bar height is the display height minus the stored fake screen
		        // height and status bar height. For example, 1920 - 1776 - 63 = 81.
		        ret = String.valueOf(H - VenusActivity.fakeScreenHeight - VenusActivity.fakeScreenStatusBarHeight);
		        Util.Trace("result ==ACTION_getPhoneNavigationBarHeight="+ret);
			}
			else {
				return new LuaResult(Status.INVALID_ACTION);
			}
			// Reached by every branch that did not return early, including the permission branch.
			duResult = new LuaResult(status, ret);

		} catch (JSONException e) {
			duResult = new LuaResult(Status.JSON_EXCEPTION);
		}

		return duResult;
	}
	
	/**
	 * removeCallbacks first ensures only one timer is pending, so a new call cancels and replaces
	 * the previous one. The delay is time*1000 ms: 5 gives 5000 ms. The multiplication is int, so
	 * a time above 2147483 seconds overflows.
	 */
	private void startTimer(int msg,int time){
		 Util.Trace("msg==startSystemTimer="+msg);
		 Util.Trace("time==startSystemTimer="+time);
		 timerMessage = msg;
		 timerMessage = msg;
		 handler.removeCallbacks(timerRunnable);
	    handler.postDelayed(timerRunnable, time*1000);
	}
	/**
	 * Reports an install outcome as native event 267 with 1 for success and 0 for failure.
	 * packageName is used only in the log.
	 */
	private void notifyInstallResult(boolean result, String packageName) {
		if (result) {

			VenusActivity
					.getInstance()
					.nativesendevent(267, 1, 0);
			Util.Trace("[onPackageInstalled] success: " + packageName);
		} else {
			VenusActivity
					.getInstance()
					.nativesendevent(267, 0, 0);
			Util.Trace("[onPackageInstalled] failed");
		}
	}
	/**
	 * Splits url at the first '?' into the part before it, appended to str, and the '&'-separated
	 * parameters after it, added to result. For example, "pkg?a=1&b=2" gives "pkg" and
	 * ["a=1","b=2"]. Empty pieces between "&&" are kept as "", but a trailing "&" adds nothing.
	 * Without '?' the whole url goes to str.
	 */
	public void splitUrlParams(String url, StringBuffer str, List result) {
		int s1 = url.indexOf('?');
		if (s1 == -1) {
			str.append(url);
		} else {
			str.append(url.substring(0, s1));
			url = url.substring(s1 + 1, url.length());
			int s2 = url.indexOf('&');
			while (s2 != -1) {
				result.add(url.substring(0, s2));
				url = url.substring(s2 + 1, url.length());
				s2 = url.indexOf('&');
			}
			if (url.length() != 0)
				result.add(url);
		}
	}
	/**
	 * req has the form package?params. It returns false for null or empty input and when no
	 * activity or service can be resolved.
	 */
	public boolean runApp(String req) {
		if (req == null) {
			return false;
		}
		if (req.equals("")) {
			return false;
		}
		Util.Trace("RunApp name = " + req);
		StringBuffer pkgName = new StringBuffer();
		List extra = new ArrayList();
		splitUrlParams(req, pkgName, extra);
		String className = null;
		String action = null;
		Intent newIntent = new Intent();
		if (extra.size() > 0) {
			Bundle b = new Bundle();
			// First pass: if the first parameter is named activity, its value becomes the class
			// name. Every other parameter, including a later activity, is put into the bundle as a
			// string.
			for (int i = 0; i < extra.size(); i++) {
				// Because the split stops at the next '=', "k=a=b" yields the value "a".
				String[] pair = (extra.get(i) + "=").split("=", -1); // a parameter without "=" has an empty value
				if (i == 0 && pair[0].equals("activity")) {
					className = pair[1];
				} else {
					b.putString(pair[0], pair[1]);
				}
			}
			// Second pass writes extras straight into the intent. If the first parameter is named
			// service, its value becomes the start or stop action. Cmv_PlayerType is always stored
			// as int 3 whatever its value, and Cmv_GetUrl is parsed as int. Everything else,
			// including a leading activity parameter, is stored as a string.
			for (int i = 0; i < extra.size(); i++) {
				String[] pair = (extra.get(i) + "=").split("=", -1); // a parameter without "=" has an empty value
				if (i == 0 && pair[0].equals("service")) {
					action = pair[1];
				} else if (pair[0].equalsIgnoreCase("Cmv_PlayerType")) {
					newIntent.putExtra(pair[0], 3);
				} else if (pair[0].equalsIgnoreCase("Cmv_GetUrl")) {
					int sVal = Integer.parseInt(pair[1]);
					newIntent.putExtra(pair[0], sVal);
				} else {
					newIntent.putExtra(pair[0], pair[1]);
				}
			}
			// The string bundle is merged only when no service action was given. Keys it shares
			// with the second pass are overwritten by its string values.
			if (action == null)
				newIntent.putExtras(b);
		}
		// With neither an activity nor a service given, it searches the launcher activities of all
		// packages. The first one whose package matches supplies the class name. Lookup errors are
		// logged and leave className null.
		if (className == null && action == null) {
			List list;
			PackageManager pm = VenusActivity.appActivity
					.getPackageManager();
			try {
				Intent intent = new Intent("android.intent.action.MAIN", null);
				intent.addCategory("android.intent.category.LAUNCHER");
				list = pm.queryIntentActivities(intent,
						PackageManager.GET_INTENT_FILTERS);

				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					ResolveInfo res = (ResolveInfo) iterator.next();
					if (pkgName.toString().equals(res.activityInfo.packageName)) {
						className = res.activityInfo.name;
						break;
					}
				}
			} catch (Exception ex) {
				Util.Trace("[start] error: package no found");
				ex.printStackTrace();
			}
		}
		// The new-task flag is set on the explicit component intent before it is started.
		if (className != null) {
			ComponentName cmp_name = new ComponentName(pkgName.toString(),
					className);
			newIntent.setComponent(cmp_name);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			VenusActivity.appActivity.startActivity(newIntent);
			return true;
		} else if (action != null) {
			newIntent.setAction(pkgName.toString());
			newIntent.setPackage(pkgName.toString()); // Android 5+ starts only explicit service intents

			if (action.equals("start")) {
				Util.Trace("startService intent=" + newIntent);
				VenusActivity.appActivity.startService(newIntent);
			} else if (action.equals("stop")) {
				Util.Trace("stopService intent=" + newIntent);
				VenusActivity.appActivity.stopService(newIntent);
			}
			return true;
		}
		return false;
	}
	/**
	 * A null, empty or missing path reports failure through notifyInstallResult(false, null). On
	 * success only the installer is launched; no success event is sent here.
	 */
	public boolean installApp(String path) {
		if (path == null) {
			notifyInstallResult(false, null);
			return false;
		}
		if (path.equals("")) {
			notifyInstallResult(false, null);
			return false;
		}
		Util.Trace("[install] in path =" + path);
		File f = new File(path);
		if (f.exists()) {
			Uri uri = Uri.fromFile(f);
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			VenusActivity.appActivity.startActivity(intent);
			installState = 1;
			installPath = "";
			return true;
		} else {
			Util.Trace("[install] error: file no exist");
			notifyInstallResult(false, null);
			return false;
		}
	}
	/**
	 * Scans every installed package and returns the id when it is installed, or "" when it is not.
	 * For the package id hard-coded below, the result also carries ";" and the versionCode, which
	 * stays 0 if the second lookup throws.
	 */
	private String getInstalledAppInfo(String id) {
		String appInfo = "";
		List<PackageInfo> appList = VenusActivity.appActivity.getPackageManager()
				.getInstalledPackages(0);
		Util.Trace("[getInstalledAppInfoById] id =" + id);
		for (int i = 0; i < appList.size(); i++) {
			PackageInfo packageInfo = appList.get(i);
			Util.Trace("[getInstalledAppInfoById] packageInfo=packageName=="
					+ packageInfo.packageName);
			if (packageInfo.packageName.equals(id)) {
				if("com.sina.weibo".equals(id)){
					int versionCode = 0;
					try{
						versionCode = VenusActivity.appActivity.getPackageManager().getPackageInfo(
								"com.sina.weibo", 0).versionCode;
						Util.Trace("versionCode==getInstalledAppInfoById===" + versionCode);
					}
					catch(Exception ex){
						Util.Trace("[getInstalledAppInfoById]===versionCode===Exception ="+ex);
					}
					appInfo = packageInfo.packageName + ";" + versionCode;
				}
				else{
				appInfo = packageInfo.packageName;}
			}
		}
		Util.Trace("[getInstalledAppInfoById] appInfo" + appInfo);
		return appInfo;
	}
	/**
	 * commit writes synchronously to the private henewsMode preferences file.
	 */
	private void saveNightMode(int nightMode) {
		SharedPreferences sharedPrefs = VenusActivity.appActivity
				.getSharedPreferences("henewsMode", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt("henesNightMode", nightMode);
		editor.commit();
	}

	/**
	 * Builds a throwaway WebView only to read its default user-agent string. As with any WebView,
	 * this must run on the UI thread.
	 */
	private String getUserAgent() {
		WebView webView = new WebView(VenusActivity.appActivity);
		webView.layout(0, 0, 0, 0);
		WebSettings settings = webView.getSettings();
		String userAgent = settings.getUserAgentString();
		Util.Trace("userAgent==@@@=" + userAgent);
		return userAgent;
	}
	/**
	 * The dialog starts on today's date. The chosen date is formatted with the default-locale date
	 * format and posted as ACTION_GETDATEEXTERPASTE. The calendar keeps the current time of day,
	 * which the date-only format ignores.
	 */
	private void showDatePicker() {
		Util.Trace("[Utils]...getDate");
		final Calendar c = Calendar.getInstance(Locale.CHINA);
		final DateFormat df = DateFormat.getDateInstance();

		DatePickerDialog.OnDateSetListener onDL = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				c.set(year, month, dayOfMonth);
				String dayValue = df.format(c.getTime());
				postMessage(dayValue, VenusActivity.ACTION_GETDATEEXTERPASTE);
				Util.Trace("[Utils]...dayValue==" + dayValue);
			}
		};

		DatePickerDialog dpD = new DatePickerDialog(context, onDL,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dpD.show();

	}

	/**
	 * Opens a 24-hour time dialog that starts at the current time. The chosen time is formatted
	 * with the full date-time format. The text after the first space is kept and its last three
	 * characters are dropped, so "<date> 14:30:00" becomes "14:30". This assumes the default
	 * format has a space-free date part and ends in ":ss".
	 */
	private void showTimePicker() {
		Util.Trace("[Utils]...getTime");
		final Calendar c = Calendar.getInstance(Locale.CHINA);
		final DateFormat df = DateFormat.getDateTimeInstance();

		TimePickerDialog.OnTimeSetListener onTS = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				String dayValue = df.format(c.getTime());
				dayValue = dayValue.substring(dayValue.indexOf(" ") + 1,
						dayValue.length() - 3);
				postMessage(dayValue, VenusActivity.ACTION_GETTIMEEXTERPASTE);
			}
		};
		TimePickerDialog tpD = new TimePickerDialog(context, onTS,
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		tpD.show();
	}

	/**
	 * Returns free space (type 0) or total space (any other type) in MiB, or 0 when the path does
	 * not exist. The long multiplication avoids overflow: 4096-byte blocks × 262144 blocks / 1024
	 * / 1024 = 1024.
	 */
	public static int getStorageSize(String path, int type) {
		File file = new File(path);
		final int kilobyte = 1024;
		int size = 0;

		if (file.exists()) {
			StatFs stat = new StatFs(file.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			long allBlocks = stat.getBlockCount();
			long availsize = blockSize * availableBlocks / kilobyte / kilobyte;
			long allsize = blockSize * allBlocks / kilobyte / kilobyte;
			if (type == 0) {
				size = (int) availsize;
				Util.Trace("getStorageSize path: " + path + ", availablesize: "
						+ size);
			} else {
				size = (int) allsize;
				Util.Trace("getStorageSize path: " + path + ", allsize: "
						+ size);
			}
		}

		return size;
	}

	/**
	 * Leaves full-screen mode, records that a status bar is shown, and re-applies the render width
	 * and height at origin 0,0 to venusView. clearStatusBar is its mirror.
	 */
	private void addStatusBar() {
		Util.Trace("[Utils]......addStatusBar==");
		VenusActivity.appActivity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		VenusActivity.getInstance().mRealityHaveStatusBar = true;
		VenusActivity
				.getInstance()
				.venusView
				.setLayoutParams(
						new AbsoluteLayout.LayoutParams(VenusActivity
								.getInstance().javaGetRenderWidth(),
								VenusActivity.getInstance()
										.javaGetRenderHeight(), 0, 0));
	}

	private void clearStatusBar() {
		Util.Trace("[Utils]......clearStatusBar==");
		VenusActivity.appActivity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		VenusActivity.getInstance().mRealityHaveStatusBar = false;
		VenusActivity
				.getInstance()
				.venusView
				.setLayoutParams(
						new AbsoluteLayout.LayoutParams(VenusActivity
								.getInstance().javaGetRenderWidth(),
								VenusActivity.getInstance()
										.javaGetRenderHeight(), 0, 0));
	}

	/**
	 * Returns the render width kept by VenusActivity, not a value measured from the display.
	 */
	private int getRealScreenWidth() {
		int width = VenusActivity.getInstance().javaGetRenderWidth();
		Util.Trace("[Utils]......getRealScreenWidth=width=" + width);
		return width;
	}

	private int getRealScreenHeight() {
		int height = VenusActivity.getInstance().javaGetRenderHeight();

		Util.Trace("[Utils]......getRealScreenHeight=height=" + height);
		return height;
	}

	/**
	 * Always returns "true"; nothing is queried.
	 */
	private String isWXAppInstalled() {
		Util.Trace("isWXAppInstalledAndSupported===");
		boolean ret = true;
		return String.valueOf(ret);
	}
	/**
	 * Starts ACTION_VIEW for the given URI. If no app can handle it, startActivity throws
	 * ActivityNotFoundException.
	 */
	private void openUrl(String url){
		Util.Trace("[Utils]...appRecommend...url=="+url);
		Uri uri=Uri.parse(url);
		Intent intent=new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		VenusActivity.appActivity.startActivity(intent);
	}

	private void checkAppUpdate(String url){
		Util.Trace("[Utils]......appUpdate=url="+url);
		AppUpdateObserver.getInstance().startUpdate(url);
	}

	/**
	 * Performs a blocking HTTP GET on the calling thread and joins the body lines. On status 0 it
	 * walks content, then address_detail, then city; each nested object is read with optString and
	 * re-parsed. Any exception is logged and the result stays "", which is also returned when a
	 * field is missing.
	 */
	private String getIpAddressCity(){
		String returnvalue = "";
		String urlString = "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK";
		Util.Trace("urlString=getIpAddress=="+urlString);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(urlString);
			HttpResponse httpResponse = httpClient.execute(get);
			HttpEntity entity = httpResponse.getEntity();
			BufferedReader buffreader = new BufferedReader(
					new InputStreamReader(entity.getContent()));
			StringBuffer result = new StringBuffer();
			String line;
			while ((line = buffreader.readLine()) != null) {
				result.append(line);
			}
			String resultString = result.toString();
			Util.Trace("resultString==getIpAddress="+resultString);
			if (resultString != null && resultString.length() > 0) {	
				JSONObject jsonObject = new JSONObject(resultString);
				int statusint = jsonObject.optInt("status");
				if (statusint == 0) {
					String contentStr = jsonObject.optString("content");
					jsonObject = new JSONObject(contentStr);
					String sub = jsonObject.optString("address_detail");
					Util.Trace("add==getIpAddress="+sub);
					if (sub != null && sub.length() > 0){
						jsonObject = new JSONObject(sub);
						String returnStr = jsonObject.optString("city");
						returnvalue = returnStr;
						Util.Trace("returnvalue=222=getIpAddress="+returnvalue);
					}
				}
			Util.Trace("returnvalue==getIpAddress="+returnvalue);
			}
		} catch (Exception e) {
			Util.Trace("error:"+e.getMessage());
		}
		return returnvalue;
	}
	/**
	 * Does nothing while a started client exists. Mode 0 prefers network and keeps GPS off, mode 1
	 * allows GPS but prefers network, and mode 2 prefers GPS; other modes keep default options.
	 * execute only ever passes 0.
	 */
	private void startLocation(int mode) {
		if (locationClient == null || !locationClient.isStarted()) {
			LocationClientOption option = new LocationClientOption();

			option.setCoorType("bd09ll");
			option.disableCache(true);
			option.setAddrType("all");
			switch (mode) {
			case 0:
				option.setOpenGps(false);
				option.setPriority(LocationClientOption.NetWorkFirst);
				break;
			case 1:
				option.setOpenGps(true);
				option.setPriority(LocationClientOption.NetWorkFirst);
				break;
			case 2:
				option.setOpenGps(true);
				option.setPriority(LocationClientOption.GpsFirst);
				break;
			default:
				break;
			}

			locationListener = new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					// Sets locationSuccess true only for a GPS or network fix, and false for every
					// other location type.
					int errCode = location.getLocType();
					VenusActivity.getInstance().locationSuccess=errCode == BDLocation.TypeGpsLocation
							|| errCode == BDLocation.TypeNetWorkLocation;
				}
			};

			// A fresh client replaces any stopped one. It gets two listeners, the flag-setting one
			// and a UtilsLocationListener given this instance, before starting and requesting a
			// fix.
			locationClient = new LocationClient(context.getApplicationContext());
			locationClient.registerLocationListener(locationListener);
			locationClient.registerLocationListener(new UtilsLocationListener(this));
			locationClient.setLocOption(option);
			locationClient.start();
			locationClient.requestLocation();
		}
	}
	/**
	 * Removes one notification posted by this app, identified by its numeric id.
	 */
	private void cancelNotification(int id){
		Util.Trace("[Utils]......clearNotificationById=id=" + id);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}
	/**
	 * Removes every notification this app has posted.
	 */
	private void clearAllNotifications(){
		Util.Trace("[Utils]......clearAllNotification=id=");
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

}
