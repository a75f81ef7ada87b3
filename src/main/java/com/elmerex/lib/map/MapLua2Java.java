/*
 * Dispatches map actions called from Lua by name to GDMapManager, and ties the map view to the
 * host's lifecycle through MapPluginMgr. setConext must run before initView or any lifecycle
 * callback, because it sets the static context and mapManager that those methods use. Most actions
 * run synchronously and return a LuaResult at once. GeoCode is reported as asynchronous by
 * isSynch, so execute stores its callback id in a static field and the answer arrives later
 * through m_Handler. All state is static, so every instance shares it, while getInstance keeps one
 * lazily built instance.
 */
package com.elmerex.lib.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.lib.luatojava.base.OnLuaReturn;
import com.elmerex.lib.map.gdmap.GDMapManager;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MapLua2Java extends LuaContent{

	private static final String TAG = "MapLua2Java";

	private static final String ACTION_FROMGCJTOBAIDU = "FromGcjToBaidu";
	private static final String ACTION_GEOCODE = "GeoCode";
	private static final String ACTION_GETCURMAPRECTLATLNG = "GetCurMapRectLatlng";
	private static final String ACTION_GETMAPSCREENSHOT = "GetMapScreenShot";
	private static final String ACTION_GETMAPZOOM = "GetMapZoom";
	private static final String ACTION_OPENPANORAMA = "OpenPanorama";
	private static final String ACTION_RemoveAllOverlays = "RemoveAllOverlays";
	private static final String ACTION_SETMAPLISTEN = "SetMapListen";
	private static final String ACTION_SETMAPZOOM = "SetMapZoom";
	private static final String ACTION_SHOWTOAST = "ShowToast";
	private static final String ACTION_startMapNativeApp = "startMapNativeApp";
	
	private static MapLua2Java instance = null;
	private static Context mContext = null;
	public static MapPluginMgr mapManager = null;
	/**
	 * Message what value that GeoCodeHandler matches before forwarding a geocode result.
	 */
	public final static int GeoCode_id = 0x00000101;

	/**
	 * Java=>Lua 之前已经调用过JavaToLua，传进来的是它的CallbackID
	 * */
	public static String GeoCode_CallbackId = null;
	/**
	 * Callback id saved by SetMapListen for screenshot notifications.
	 */
	public static String ScreenShot_CallbackId = null;
	public static OnLuaReturn mLuareturn = null;

	/**
	 * Created during class initialization, so the no-argument Handler binds to the Looper of the
	 * thread that first touches MapLua2Java.
	 */
	public static Handler m_Handler = new GeoCodeHandler();
	
	
	/**
	 * Builds the instance on the first call and returns the same one afterwards.
	 */
	public static MapLua2Java getInstance() {
		if (instance == null) {
			instance = new MapLua2Java();
		}
		return instance;
	}
	
	@Override
	public View initView() {
		return mapManager.getMapView();
	}
	@Override
	public void setConext(Context context) {
		
		super.setConext(context);
		
        // Stored statically so execute and the lifecycle methods can reach the map manager.
        mContext = context;
        mapManager = MapPluginMgr.getInstance(mContext);
}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		// Pauses the map along with the host; onResume starts it again.
		mapManager.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapManager.start();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the map when the host is destroyed.
		mapManager.destroyMap();
	}
	
	@Override
	public void setLuaReturn(OnLuaReturn luareturn) {
		super.setLuaReturn(luareturn);
		// Kept in a static field in addition to the superclass copy.
		mLuareturn = luareturn;
	}
	
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		// Actions that return early hand back this null instead of a LuaResult.
		LuaResult mResult = null;
		Util.Trace("[MapLuatoJava]...action==" + action + "...callbackId==" + callbackId + "...args==" + args);
		LuaResult.Status status = LuaResult.Status.OK;
		// Only GetMapZoom fills this; other known actions that reach the end return OK with an
		// empty string.
		String result = "";
		try{
			if(action.equals(ACTION_SETMAPZOOM)){//设置地图层级
				// The zoom arrives as a string in args[0]; for example, "15.5" is parsed to 15.5f.
				GDMapManager.getInstance(mContext).setMapZoom(Float.parseFloat(args.getString(0)));
				return mResult;
			}else if(action.equals(ACTION_FROMGCJTOBAIDU)){//转换成百度地图	
				return mResult;
			}else if(action.equals(ACTION_GEOCODE)){//坐标和地址换算
				// Saved before geoCode runs so the handler can find it when the result is posted;
				// a second GeoCode call overwrites the earlier id.
				GeoCode_CallbackId = callbackId;
				Util.Trace("[MapLuatoJava]...GeoCode_CallbackId==" + GeoCode_CallbackId);
				GDMapManager.getInstance(mContext).geoCode(args.getString(0), args.getString(1));
				return mResult;
			}else if(action.equals(ACTION_GETMAPZOOM)){//获取缩放比
				// The float zoom is turned into text; for example, 15.0f gives "15.0".
				result = GDMapManager.getInstance(mContext).getMapZoom() + "";
			}else if(action.equals(ACTION_GETMAPSCREENSHOT)){//获取地图截图
				// Returns at once, so the image is not part of this result.
				GDMapManager.getInstance(mContext).getMapScreenShot();
				return mResult;
			}else if(action.equals(ACTION_GETCURMAPRECTLATLNG)){//获取可视范围
				
			}else if(action.equals(ACTION_SHOWTOAST)){//弹框
				GDMapManager.getInstance(mContext).showToast(args.getString(0));
				return mResult;
			}else if(action.equals(ACTION_OPENPANORAMA)){//启动街景图
				
			}else if(action.equals(ACTION_SETMAPLISTEN)){//设置截屏监听
				Util.Trace(" @@@ACTION_SETMAPLISTEN: ");
				// Remembered for later screenshot callbacks; this branch still returns OK with an
				// empty result.
				ScreenShot_CallbackId = callbackId;
				Util.Trace("[MAPluatojava]...ACTION_SETMAPLISTEN...ScreenShot_CallbackId==" + ScreenShot_CallbackId);
			}else if(action.equals(ACTION_RemoveAllOverlays)){//移除所有覆盖物和气泡
				Util.Trace(" @@@ACTION_RemoveAllOverlays: ");
				// Clears the overlays first and then the pop-up views.
				GDMapManager.getInstance(mContext).removeAllOverlays();
				GDMapManager.getInstance(mContext).removeAllPopViews();
			} else if (action.equals(ACTION_startMapNativeApp)) {
				String url = args.getString(0);
				Util.Trace(" @@@ACTION_startMapNativeApp===url: " + url);
				// Opens the URL with a VIEW intent when the package is installed; otherwise shows
				// a toast saying the app is missing.
				if (isAppInstalled("com.autonavi.minimap")) {
					Util.Trace(" @@@isAppInstalled===true=== ");
					Intent it = new Intent();
					it.setAction(Intent.ACTION_VIEW);
					it.addCategory(Intent.CATEGORY_DEFAULT);
					it.setData(Uri.parse(url));
					VenusActivity.appActivity.startActivity(it);
				} else {
					Util.Trace(" @@@isAppInstalled===false=== ");
					Toast toast = Toast.makeText(VenusActivity.appActivity,
							"你没有安装高德地图哦~", Toast.LENGTH_SHORT);
					toast.show();
				}
			}else{
				// Unknown action names get INVALID_ACTION and skip the OK result below.
				return new LuaResult(LuaResult.Status.INVALID_ACTION);
			}
			mResult = new LuaResult(status, result);
		}catch(JSONException e){
			// A missing or wrongly typed entry in args ends here as JSON_EXCEPTION.
			mResult = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		return mResult;
	}
	/**
	 * Scans every installed package for an exact name match; returns true if any entry matches,
	 * and false when none does or the list is empty.
	 */
	private boolean isAppInstalled(String packageName) {
		Util.Trace("[MapLua2Java]...isAppInstalled...packageName==" + packageName);
		boolean flag = false;
		String appInfo = "";
		List<PackageInfo> packages = VenusActivity.appActivity
				.getPackageManager().getInstalledPackages(0);
		Util.Trace("[isAppInstalled] packageName =" + packageName);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if (packageInfo.packageName.equals(packageName)) {
				appInfo = packageInfo.packageName;
			}
		}
		Util.Trace("[isAppInstalled] appInfo" + appInfo);
		// appInfo stays empty unless a match was found.
		if (!appInfo.equals("")) {
			Util.Trace("appInfo==not=equals=kong==");
			flag = true;
		} else {
			Util.Trace("appInfo===equals=kong==");
			flag = false;
		}
		return flag;
	}
	@Override
	public boolean isSynch(String action){
		// Only GeoCode is asynchronous; every other action, including unknown ones, reports as
		// synchronous.
		return action.equals(ACTION_GEOCODE) ? false : true;
	}
}
