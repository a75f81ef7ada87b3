/*
 * Wraps one AMap 2D map view behind the IMapPlugin interface as a lazily built singleton: the
 * first getInstance(Context) creates the MapView at 1x1 size, sets up its UI and zoom, and later
 * calls resize, hide, resume or pause it. Callers pass coordinates as integers in millionths of a
 * degree, which the drawing methods scale by 1e-6 before adding markers, polylines or circles,
 * often after clearing earlier overlays. showPoisPopView reads a JSON "showType" to choose a
 * drawing mode and which click, info-window and camera listeners to install. Location, geocoding
 * and POI searches run asynchronously through AMap clients whose listeners are helper objects
 * given this instance, and results reach the main thread as messages posted to the shared handler.
 */
package com.elmerex.lib.map.gdmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.elmerex.lib.map.IMapPlugin;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.VenusApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GDMapManager implements IMapPlugin {

	/**
	 * Stays null until getInstance(Context) first runs, so the no-argument getInstance returns
	 * null before that call.
	 */
	private static GDMapManager instance = null;
	
	private static final String TAG = "GDMapManager";
	
	/**
	 * Taken from mMapView in the constructor; public, so code outside this class can add overlays
	 * to it directly.
	 */
	public AMap aMap = null;
	/**
	 * Returned by getMapView. It starts with a 1x1 layout at the origin, so it takes up no real
	 * space until setMapViewRect gives it bounds.
	 */
	public MapView mMapView = null;
	private UiSettings mUiSettings = null;
	
	Context mContext = null;
	
	private LatLonPoint mLongPressPoint = null;
	
	/**
	 * Built by the first geoCode call of either overload and reused afterwards, so the listener is
	 * attached once.
	 */
	private GeocodeSearch geocoderSearch = null;
	
	/**
	 * A new client is made by initLocation for each location request; deactivateLocation stops it,
	 * destroys it and sets this back to null.
	 */
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;	// 声明AMapLocationClientOption对象
	
	LatLonPoint currentPoint = null;
	
	View locationPopView = null;
	
	private LocationSource.OnLocationChangedListener locChangedListener = null;
	
	/**
	 * Set by showType 13 from the first POI's "isSignPointOnMap" field: 1 turns it on, 0 turns it
	 * off, and any other value leaves it unchanged.
	 */
	boolean isSignPointOnMap = false;		// 是否开启地图上打点显示清单
	
	boolean isCallBack = false;				// 是否回调
	
	/**
	 * Holds the marker added by the most recent signPointOnMap(LatLng) call; each call overwrites
	 * it.
	 */
	Marker signPointMarker = null;			// 地图上的标示点
	
	private Marker showmarker;        

	View locationView = null;
	View popView = null;
	
	private Drawable gray_star = null;
	
	private AMap.OnMarkerClickListener mylocationClickListener = null;
	
	private Bundle mSavedInstanceState;
	
	private boolean bFirst = true; 
	
	/**
	 * Last rectangle given to setMapViewRect. setMapViewVisible(true) reads it to restore the view
	 * after hiding shrank it to 1x1. All four start at 0, so showing the map before any rectangle
	 * is set gives a 0x0 view.
	 */
	private int map_x = 0;
	private int map_y = 0;
	int map_width = 0;
	int map_height = 0;
	
	/**
	 * True until the first stop or destroyMap. start checks it so that visibility is not
	 * re-applied on the very first resume.
	 */
	private boolean bFirstStart = true;
	/**
	 * Records the last setMapViewVisible request so that start can show the map again after a
	 * pause; start never hides it.
	 */
	private boolean bMapViewShow = true;
	
	boolean bAutoLocationEnable = false;
	
	
	//轨迹回放
	Handler timer = new Handler();
	/**
	 * Holds the playback step built for showType 11. Every showPoisPopView call removes it from
	 * timer, which drops any pending post from an earlier playback.
	 */
	Runnable runnable =null;
	/**
	 * Playback index. Each showPoisPopView call sets it to -1, and showType 11 then sets it to 0
	 * (the size of an empty local list).
	 */
	public int position;
	/**
	 * Raw JSON of the last showType 11 request, stored for the playback step to read.
	 */
	public String guijiPois;
	List geoPoints = new ArrayList();
	Button button;
	/**
	 * POI array stored by downloadImage so the icon download task can use it once the image
	 * arrives.
	 */
	JSONArray mPoisArrayShowType12;
	public List mPopViewList = new ArrayList();
	
	/// 主线程消息处理
	Handler handler = new GDMapHandler(this);
	
	/// 定时获取坐标
	private AMapLocationListener locationListener = new GDMapLocationListener(this);
	
	/**
	 * Attached to geocoderSearch when that object is created; it receives the results of both
	 * forward and reverse lookups.
	 */
	private GeocodeSearch.OnGeocodeSearchListener geoListener = new GDMapGeocodeListener(this);
	
	private AMap.OnMapScreenShotListener mMapScreenShotListener = new GDMapScreenShotListener(this);
	
	/**
	 * Shared marker click listener used by most drawing modes. showType 5 and 14 replace it with
	 * their own listener until another mode installs it again.
	 */
	AMap.OnMarkerClickListener mMarkerClickListener = new GDMapMarkerClickListener(this);
	
	private AMap.InfoWindowAdapter mInfoWindowAdpter = new GDMapInfoWindowAdapter(this);
	
	private AMap.OnInfoWindowClickListener mInfoWindowClickListener = new GDMapInfoWindowClickListener(this);
	
	
	/**
	 * 地图点击监听回调函数
	 */
	AMap.OnMapClickListener mMapClickListener = new GDMapClickListener(this);

	/**
	 * 地图长按监听回调函数
	 */
	private AMap.OnMapLongClickListener mMapLongClickListener = new GDMapLongClickListener(this);

	/**
	 * 地图摄像回调函数
	 */
	private AMap.OnCameraChangeListener mCameraChangeListener = new GDMapCameraChangeListener(this);

	
	/**
	 * Private, so instances come only through getInstance(Context). Map setup has to happen here,
	 * before any IMapPlugin call uses aMap.
	 */
	private GDMapManager(Context context) {
		Util.Trace(">>>GDMapManager<<<");
		mContext = context;
		
		mMapView = new MapView(mContext);
		mMapView.setLayoutParams(new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
		// Starts the MapView lifecycle with no saved state, before the map is fetched below.
		mMapView.onCreate(null);
		
		if (aMap == null) {
			aMap = mMapView.getMap();
			mUiSettings = aMap.getUiSettings();
			// setUI calls methods on mUiSettings, so mUiSettings must be assigned first.
			setUI();
			// Starting zoom is 15. showPoiPopView later moves the camera to zoom 12.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		}
	}
	

	/*
	 * 配置定位参数
	 */
	private void initLocation() {
		//初始化client
		locationClient = new AMapLocationClient(VenusApplication.getInstance().getApplicationContext());
		// Each call builds a fresh option set, so options are never shared between clients.
		locationOption = getDefaultOption();
		//设置定位参数
		locationClient.setLocationOption(locationOption);
		// Results arrive in locationListener. startLocation must be called separately, as
		// getCurrentPosition and enableAutoLocation do.
		locationClient.setLocationListener(locationListener);
	}

	/**
	 * 停止定位
	 * 
	 */
	public void deactivateLocation() {
		// Does nothing harmful when no client exists. The field always ends up null, so the next
		// initLocation starts from scratch.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}
	/**
	 * Requests a single high-accuracy fix with GPS not preferred, a 30000 ms network timeout, a
	 * reverse-geocoded address, Wi-Fi scanning and cached locations allowed.
	 */
	private AMapLocationClientOption getDefaultOption(){
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式
		mOption.setGpsFirst(false);//可选，设置是否gps优先
		mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
		mOption.setInterval(2000);//可选，设置定位间隔
		mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
		mOption.setOnceLocation(true);//可选，设置是否单次定位
		mOption.setOnceLocationLatest(true);//可选，设置是否等待wifi刷新
		// setLocationProtocol is a static setter, so it is not tied to mOption and applies beyond
		// this option object.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
		mOption.setSensorEnable(false);//可选，设置是否使用传感器
		mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
		mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
		return mOption;
	}
	

	/**
	 * 提供一个静态getInstance()方法，获得单例对象
	 */
	public static GDMapManager getInstance(Context context) {
		// The Context from the first call is the one kept. Later calls return the same instance
		// and ignore their argument.
		if (instance == null) {
			instance = new GDMapManager(context);
		}
		return instance;
	}

	public static GDMapManager getInstance() {
		return instance;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	public View getMapView() {
		return mMapView;
	}

	@Override
	public void start() {
		mMapView.onResume();
		
		// On the first start this is skipped. After a stop or destroy, the saved rectangle is
		// applied again only if the map was last shown.
		if (!bFirstStart) {
			if (true == bMapViewShow) {
				setMapViewVisible(true);
			}
		}
	}

	@Override
	public void stop() {
		// Marks that the first start is over, so later start calls restore the map's visibility.
		bFirstStart = false;
		mMapView.onPause();
	}

	@Override
	public void destroyMap() {
		bFirstStart = false;
		mMapView.onDestroy();
		// Also stops and discards any location client, so fixes do not outlive the map.
		disableLocationManager();
	}
	
	private void disableLocationManager() {
		Util.Trace("disableLocationManager");
		deactivateLocation();
	}
	
	/**
	 * Same steps as getCurrentPosition: build a fresh client, then start a one-shot fix.
	 */
	private void enableAutoLocation() {
		initLocation();
		locationClient.startLocation();
	}
	

	@Override
	public void setMapViewRect(int x, int y, int width, int height) {
		Util.Trace("setMapViewRect: (" + x + ", " + y + ", " + width + ", "	+ height + ")");

		map_x = x;
		map_y = y;
		map_width = width;
		map_height = height;
		
		// AbsoluteLayout params only position the view when its parent is an AbsoluteLayout. For
		// example, (0, 100, 720, 600) gives a 720x600 map 100 px below the top.
		mMapView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		mMapView.setVisibility(View.VISIBLE);
		mMapView.invalidate();
		
		// Resumes the map after the resize so it draws at its new size.
		mMapView.onResume();
	}
	
	@Override
	public void setMapViewVisible(boolean bShow) {
		Util.Trace("setMapViewVisible: " + bShow);
		if (false == bShow) {
			bMapViewShow = false;
			// Hiding shrinks the view to 1x1 at the origin rather than changing its visibility, so
			// the MapView stays attached and running.
			mMapView.setLayoutParams(new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
		} else {
			bMapViewShow = true;
			// Restores the last rectangle from setMapViewRect. If that was never called, all four
			// values are 0.
			mMapView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				map_width, map_height, map_x, map_y));
		}
	}

	@Override
	public void setAutoLocationButton(boolean bEnabled) {
		// Only logs the request. The location button is set only by setMyLocationStyle, which
		// setUI calls with false.
		Util.Trace("setAutoLocationButton: " + bEnabled);
	}

	/**
	 * 设置自定义定位蓝点图标
	 */
	private void setMyLocationStyle(boolean bEnabled) {
		Util.Trace("setMyLocationStyle!");
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// The drawable is looked up by name at runtime. getIdentifier returns 0 if no drawable has
		// that name.
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(mContext.getResources().getIdentifier("gdmap_iconlocr_nor", "drawable", mContext.getPackageName())));
		
		myLocationStyle.strokeColor(Color.BLUE);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.getUiSettings().setMyLocationButtonEnabled(bEnabled);
		// Turns the location layer on whatever bEnabled is; bEnabled controls only the button.
		aMap.setMyLocationEnabled(true);
	}
	
	@Override
	public void getCurrentPosition() {
		Util.Trace("getCurrentPosition===============");
		// Each call builds a new client. The fix arrives later through locationListener and is not
		// returned.
		initLocation();
		locationClient.startLocation();
	}

	@Override
	public void signPointOnMap() {
		
	}
	
	/**
	 * Installs the shared marker listeners and adds a fixed, bottom-anchored marker titled with
	 * its coordinates, then opens its info window. It then posts a message with what 4103 carrying
	 * the point as JSON; for example, 39.9 and 116.4 give {"latitude":"39.9",
	 * "longitude":"116.4"}.
	 */
	final void signPointOnMap(LatLng latlng) {
		aMap.setOnMarkerClickListener(mMarkerClickListener);
		aMap.setInfoWindowAdapter(mInfoWindowAdpter);
		aMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
		
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latlng);
		markerOption.title("经度" + "：" + latlng.longitude 
				+ "，"+ "维度" + "：" + latlng.latitude);
		markerOption.draggable(false);
		markerOption.visible(true);
		markerOption.anchor(0.5f, 1.0f);
		signPointMarker = aMap.addMarker(markerOption);
		signPointMarker.showInfoWindow();
		
		String callInfo = String.format("{\"latitude\":\"%s\", \"longitude\":\"%s\"}", latlng.latitude, latlng.longitude);
		handler.sendMessage(Message.obtain(handler, 4103, callInfo));
	}
	
	
	@Override
	public void showPoiPopView(int latitude, int longitude, String desc, boolean bRemoveCover) {
		// Coordinates are in millionths of a degree: 31230416 becomes 31.230416. The camera moves
		// there at zoom 12, overlays are cleared if asked, and a centred icon is added.
		Util.Trace("showPoiPopView  latitude: " + latitude + "  longitude: " + longitude + " desc: "
				+ desc + " RemoveCover: " + bRemoveCover);
		
		LatLonPoint geoPoint = new LatLonPoint(latitude, longitude);
		CameraUpdate cu = CameraUpdateFactory.zoomTo((float)12);
		// CameraPosition takes target, zoom 12, tilt 0 and bearing 0.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
				new CameraPosition(new LatLng(latitude * 1e-6, longitude * 1e-6), 12, 0, 0)));
		
		// The clear runs after the camera move. It removes earlier markers, lines and circles, so
		// only the marker added below remains.
		if (bRemoveCover) {
			removeAllPopViews();
			removeAllOverlays();
		}
		
		LatLng cur_latlng = new LatLng(latitude * 1e-6, longitude * 1e-6);
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
				mContext.getResources().getIdentifier("gdmap_pois_pic3", "drawable", mContext.getPackageName()));
		BitmapDescriptor bitmap_des = BitmapDescriptorFactory.fromBitmap(bmp);
		
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.icon(bitmap_des);
		// An anchor of 0.5, 0.5 centres the icon on the point, unlike the bottom-centre 1.0 anchor
		// used for pins elsewhere.
		markerOption.anchor(0.5f, 0.5f);
		markerOption.position(cur_latlng);
		aMap.addMarker(markerOption);
	}

	@Override
	public void showPoisPopView(String pois, boolean bRemoveCover) {
		// Expects {"showType":..., "anchorImageUrl":..., "pois":[...]}. If "pois" is missing,
		// getJSONArray throws before anything is cleared, and the catch below only logs it. A
		// missing showType becomes "", which matches no branch.
		Util.Trace("showPoisPopView  pois: " + pois
				+ " RemoveCover: " + bRemoveCover);
		
		try {
			JSONObject object = new JSONObject(pois);
			String showType = object.optString("showType");
			String anchorImageUrl = object.optString("anchorImageUrl");
			JSONArray mPoisArray = object.getJSONArray("pois");
			
			if (bRemoveCover) {
				removeAllPopViews();
				removeAllOverlays();
			}
			
			CameraUpdate cu = CameraUpdateFactory.zoomTo((float)12);
			
			Drawable purple_pin = mContext.getResources().getDrawable(
					mContext.getResources().getIdentifier("gdmap_icon_mis", "drawable", mContext.getPackageName()));
			
			Drawable red_pin = mContext.getResources().getDrawable(
					mContext.getResources().getIdentifier("gdmap_dingwei", "drawable", mContext.getPackageName()));
			
			Drawable luchihuang_pin = mContext.getResources().getDrawable(
					mContext.getResources().getIdentifier("gdmap_pois_pic1", "drawable", mContext.getPackageName()));
			
			Drawable fire = mContext.getResources().getDrawable(
					mContext.getResources().getIdentifier("gdmap_pois_iconfire", "drawable", mContext.getPackageName()));
			
			Drawable car = mContext.getResources().getDrawable(
					mContext.getResources().getIdentifier("gdmap_pois_iconcar", "drawable", mContext.getPackageName()));
			
			Drawable person1 = mContext.getResources().getDrawable(
					mContext.getResources().getIdentifier("gdmap_pois_person1", "drawable", mContext.getPackageName()));
			
			Drawable person2 = mContext.getResources().getDrawable(
					mContext.getResources().getIdentifier("gdmap_pois_person2", "drawable", mContext.getPackageName()));
			
			//轨迹回放
			List geoPoints = new ArrayList();
			// Playback state is reset on every call, whatever the showType, so pending steps of an
			// earlier showType 11 playback are dropped.
			this.geoPoints.clear();
			position = -1;
			timer.removeCallbacks(runnable);
			
			// Types 2, 3, 4, 9, 10 and unknown strings draw nothing, though the clearing and
			// playback reset above still happen.
			if(showType.equals("1")){
				
				aMap.setOnMarkerClickListener(mMarkerClickListener);
				aMap.setInfoWindowAdapter(mInfoWindowAdpter);
				aMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
				
				// One options object is reused; every field is set again on each pass, so nothing
				// carries over from the previous POI.
				MarkerOptions markerOption = new MarkerOptions();
				
				for(int i=0;i<mPoisArray.length();i++){
					JSONObject obj = mPoisArray.getJSONObject(i);
					// optInt returns 0 for a missing key, which puts the marker at 0,0.
					int latitude_ = obj.optInt("latitude");
					int longitude_ = obj.optInt("longitude");
					String desc = obj.optString("desc");
					String title = obj.optString("title");
					
					markerOption.position(new LatLng(latitude_ * 1e-6, longitude_ * 1e-6));
					markerOption.title(title);
					markerOption.snippet(desc);
					markerOption.draggable(false);
					markerOption.visible(true);
					markerOption.anchor(0.5f, 1.0f);
					markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));				// 默认的颜色
					
					aMap.addMarker(markerOption);
					
					// One message is posted per marker. JSONObject.quote escapes desc, so a value
					// like a"b becomes "a\"b" and the JSON stays valid.
					String callInfo = String.format("{\"showType\":\"%s\", \"desc\":%s}", showType, JSONObject.quote(desc));
					
					handler.sendMessage(Message.obtain(handler, 4103, callInfo));
				}
			}
			else if(showType.equals("2")){
			}
			else if(showType.equals("3")){
			}
			else if(showType.equals("4")){
			}
			else if(showType.equals("5")){
				// Markers are added to this list in the same order as mPoisArray. The list is
				// handed to the listener before the loop below fills it.
				final ArrayList XmarkerList = new ArrayList();
				
				AMap.OnMarkerClickListener XmarkerClickListener = new GDMapPoiMarkerClickListener(this, mPoisArray, XmarkerList);
				
				aMap.setOnMarkerClickListener(XmarkerClickListener);
				aMap.setInfoWindowAdapter(mInfoWindowAdpter);
				aMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
				
				MarkerOptions markerOption = new MarkerOptions();
				
				for(int i=0;i<mPoisArray.length();i++){
					JSONObject item = mPoisArray.getJSONObject(i);
					Log.d(TAG, "callback4" + item.optString("id"));
					int latitude_ = item.optInt("latitude");
					int longitude_ = item.optInt("longitude");
					String desc = item.optString("desc");
					String title = item.optString("title");
					
					markerOption.position(new LatLng(latitude_ * 1e-6, longitude_ * 1e-6));
					markerOption.title(title);
					markerOption.snippet(desc);
					markerOption.draggable(false);
					markerOption.visible(true);
					markerOption.anchor(0.5f, 1.0f);
					markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));				// 默认的颜色
					Marker markerAdd = aMap.addMarker(markerOption);
					XmarkerList.add(markerAdd);
				}
				
			}
			else if(showType.equals("6")){
				// Joins every point in array order into one red polyline, 10 px wide.
				PolylineOptions lineOption = new PolylineOptions();
				
				for(int i=0;i<mPoisArray.length();i++){
					JSONObject obj = mPoisArray.getJSONObject(i);
					int longitude_ = obj.optInt("longitude");
					int latitude_ = obj.optInt("latitude");
					
					lineOption.add(new LatLng(latitude_ * 1e-6, longitude_ * 1e-6));
				}
				
				lineOption.color(Color.RED);
				lineOption.width(10);

				aMap.addPolyline(lineOption);
				
			}
			else if(showType.equals("7")){
				// Draws one circle per POI. The radius comes from "radius" in metres and is 0 if
				// the key is missing. All fields are set again on each pass.
				CircleOptions cicleOption = new CircleOptions();
				
				for(int i=0;i<mPoisArray.length();i++){
					JSONObject obj = mPoisArray.getJSONObject(i);
					int longitude_ = obj.optInt("longitude");
					int latitude_ = obj.optInt("latitude");
					int radius = obj.optInt("radius");
					
					cicleOption.center(new LatLng(latitude_ * 1e-6, longitude_ * 1e-6));
					cicleOption.radius(radius);
					cicleOption.strokeColor(Color.RED);
					cicleOption.fillColor(Color.GREEN);
					cicleOption.strokeWidth(3);
					aMap.addCircle(cicleOption);
				}
			}
			else if(showType.equals("8")){
				aMap.setOnMarkerClickListener(mMarkerClickListener);
				aMap.setInfoWindowAdapter(mInfoWindowAdpter);
				aMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
				
				MarkerOptions markerOption = new MarkerOptions();
				
				for(int i=0;i<mPoisArray.length();i++){
					JSONObject obj = mPoisArray.getJSONObject(i);
					int latitude_ = obj.optInt("latitude");
					int longitude_ = obj.optInt("longitude");
					String desc = obj.optString("desc");
					String title = obj.optString("title");
					String role = obj.optString("role");
					
					markerOption.position(new LatLng(latitude_ * 1e-6, longitude_ * 1e-6));
					markerOption.title(title);
					markerOption.snippet(desc);
					markerOption.draggable(false);
					markerOption.visible(true);
					markerOption.anchor(0.5f, 1.0f);
					// Role "0" and role "1" choose between two person icons.
					if(role.equals("0")){
						markerOption.icon(BitmapDescriptorFactory.fromResource(
								mContext.getResources().getIdentifier("gdmap_pois_person1", "drawable", mContext.getPackageName())));
					}
					else if(role.equals("1")){
						markerOption.icon(BitmapDescriptorFactory.fromResource(
								mContext.getResources().getIdentifier("gdmap_pois_person2", "drawable", mContext.getPackageName())));
					}
					aMap.addMarker(markerOption);
				}
			}
			else if(showType.equals("9")){
			}
			else if(showType.equals("10")){
			}
			else if(showType.equals("11")){
				Util.Trace("@@@轨迹回放初始化: ");
				
				// Casts mContext to Activity, so a non-Activity context throws ClassCastException
				// here.
				LayoutInflater mInflater = ((Activity) mContext).getLayoutInflater();
				View popView = mInflater.inflate(mContext.getResources().getIdentifier("gdmap_popview_item_guijihuifang", "layout", mContext.getPackageName()), null);
				button = (Button) popView.findViewById(
						mContext.getResources().getIdentifier("gdmap_guijihuifang_button", "id", mContext.getPackageName()));
				
				//轨迹回放
				this.position = geoPoints.size();
	        	this.guijiPois=pois;

	        	Drawable MarkerRed = mContext.getResources().getDrawable(
	        			mContext.getResources().getIdentifier("gdmap_marker_red", "drawable", mContext.getPackageName()));
	        	MarkerRed.setBounds(0, 0, MarkerRed.getIntrinsicWidth(),MarkerRed.getIntrinsicHeight());
	        	
	        	runnable = new GDMapTrackPlaybackStep(this);
	        	
				// The first step runs on a new thread, not through timer. This same runnable is
				// what the next showPoisPopView call removes from timer.
				new Thread(runnable).start();	
			    
				button.setOnClickListener(new GDMapPlaybackButtonClickListener(this));			
				
			}
			else if(showType.equals("12")){
				Util.Trace(">>>+++++showType.equals=12=========anchorImageUrl==" + anchorImageUrl);
				
				// An empty array returns early, skipping both the download and the invalidate at
				// the end.
				if(mPoisArray == null || mPoisArray.length() <= 0){
					return;
				}
				
				downloadImage(anchorImageUrl, mPoisArray);
				
			}
			else if(showType.equals("13")){
				
				// Installs only the click, long-press and camera listeners. On an empty array,
				// getJSONObject(0) throws and the catch below handles it.
				aMap.setOnMapClickListener(mMapClickListener);
				aMap.setOnMapLongClickListener(mMapLongClickListener);
				aMap.setOnCameraChangeListener(mCameraChangeListener);
				
				JSONObject obj = mPoisArray.getJSONObject(0);
				
				int isSignPoint = obj.optInt("isSignPointOnMap");
				
				if (isSignPoint == 1) {
					isSignPointOnMap = true;
				} else if (isSignPoint == 0) {
					isSignPointOnMap = false;
				}
			}
			else if(showType.equals("14")){
				if(mPoisArray == null || mPoisArray.length() <= 0){
					return;
				}
				
				// Only the first POI is used; any others are ignored.
				final JSONObject obj = mPoisArray.getJSONObject(0);
				final int latitude_ = obj.optInt("latitude");
				final int longitude_ = obj.optInt("longitude");
				String addr = obj.optString("addr");
				String time = obj.optString("time");
				String type = obj.optString("type");
				
				DecimalFormat df = new DecimalFormat("0.000000");
				// Formats as "lng,lat" with six decimals. For example, 116397428 and 39909230 give
				// "116.397428,39.909230".
				String coord = new StringBuffer(df.format((double)longitude_* 1e-6) +","+df.format((double)latitude_* 1e-6)).toString();
				
				
				// The click listener and the info window adapter are replaced for this mode. The
				// adapter is built on each call with this POI's addr, time, type and coord.
				mylocationClickListener = new GDMapMyLocationMarkerClickListener(this);
				
				AMap.InfoWindowAdapter myInfoWindowAdapter = new GDMapMyLocationInfoWindowAdapter(this, addr, time, type, coord);
				
				aMap.setOnMarkerClickListener(mylocationClickListener);
				aMap.setOnMapClickListener(mMapClickListener);
				aMap.setInfoWindowAdapter(myInfoWindowAdapter);
				
				MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(new LatLng(latitude_ * 1e-6, longitude_ * 1e-6));
					// The info window content comes from the adapter's constructor arguments
					// above, not from these two strings.
					markerOption.title("aaaaaa");
					markerOption.snippet("bbbbbbb");
					markerOption.draggable(false);
					markerOption.visible(true);
					markerOption.anchor(0.5f, 1.0f);
					markerOption.icon(BitmapDescriptorFactory.fromResource(
							mContext.getResources().getIdentifier("gdmap_pois_location", "drawable", mContext.getPackageName())));		
					aMap.addMarker(markerOption);
			}
			// Runs after any branch that did not return early.
			mMapView.invalidate();
		} catch (JSONException e) {
			// Malformed JSON lands here. Overlays already cleared before the failure stay cleared.
			Util.Trace("showPoisPopView " + e.getMessage());			
		}
		
		
	}
	/**
	 * Inflates a marker layout by name and puts text on its TextView over a black background.
	 * mContext must be an Activity.
	 */
	protected View getMyView(String text) {
		// 引入xml文件      
		
		LayoutInflater mInflater = ((Activity) mContext).getLayoutInflater();
		View rl = mInflater.inflate(mContext.getResources().getIdentifier("gdmap_mymarker", "layout", mContext.getPackageName()), null);
		
		TextView customerCount = (TextView) rl.findViewById(mContext.getResources().getIdentifier("marker_tv_val", "id", mContext.getPackageName())); 
		
		customerCount.setBackgroundColor(Color.BLACK);  
		customerCount.setText(text);
		return rl;      
		}  
	
	
	/**  
	   * 通过传入字符串返回图片  
	   */  
	  protected Bitmap getMyBitmap(String val) {  
	    Bitmap  d;
			
			d =BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("gdmap_pois", "drawable", mContext.getPackageName())); 
			

	    // Canvas needs a mutable bitmap, and decodeResource normally returns an immutable one, so
	    // an ARGB_8888 mutable copy is made.
	    Bitmap bitmap = d.copy(Bitmap.Config.ARGB_8888, true);
	    //创建位图    
	    bitmap = Bitmap.createBitmap(  
	        bitmap, //位图    
	        0, //起始x位置    
	        0, //起始y位置    
	        bitmap.getWidth(), //x轴尺寸    
	        bitmap.getHeight() //y轴尺寸    
	    );  
	    //初始化画布绘制的图像到icon上  
	    Canvas canvas = new Canvas(bitmap);  
	    //建立画笔  
	    TextPaint textPaint = new TextPaint();  
	    textPaint.setAntiAlias(true);  
	    //设置字体大小  
	    textPaint.setTextSize(22.0f);  
	    //采用的颜色  
	    textPaint.setColor(Color.YELLOW);  
	    
	    // Draws 22 px yellow text with its baseline at y 35, so the glyphs extend upward from that
	    // line, starting 17 px from the left.
	    canvas.drawText(val, 17, 35, textPaint);// 设置bitmap上面的文字位置  
	    canvas.save(Canvas.ALL_SAVE_FLAG);  
	    canvas.restore();  
	    return bitmap;  
	  }  
	
	/*
	 * 下载图片
	 */
	public void downloadImage(String url, JSONArray mPoisArray) {
		// Stored before the task starts so the task can read it later. A second call before the
		// first finishes overwrites it.
		this.mPoisArrayShowType12 = mPoisArray;
		new GDMapPoiIconDownloadTask(this).execute(url);
	}
	
	/**
	 * aMap.clear removes every overlay, including the sign-point marker and any POI markers.
	 */
	public void removeAllOverlays() {
		if (aMap != null)
			aMap.clear();
	}
	
	public void removeAllPopViews() {
	}

	@Override
	public void poiSearch(String key, String cityName) {
		
		// The listeners are installed even when the key is blank and the method returns early.
		aMap.setOnMarkerClickListener(mMarkerClickListener);
		aMap.setInfoWindowAdapter(mInfoWindowAdpter);
		aMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
		
		Util.Trace("poiSearch cityName: " + cityName + " key: " + key);
		// A null key throws NullPointerException at trim.
		if (key.trim().equals("")) {
			return;
		}
		removeAllOverlays();
		removeAllPopViews();
		// The search is handed to GDPoiSearch with an empty second argument.
		GDPoiSearch.getInstance(mContext, mMapView, mSavedInstanceState).search(key, "", cityName);
	}

	@Override
	public void geoCode(String key, String city) {
		if (geocoderSearch == null) {
			geocoderSearch = new GeocodeSearch(mContext);
			geocoderSearch.setOnGeocodeSearchListener(geoListener);
		}
		GeocodeQuery query = new GeocodeQuery(key, city);
		// The result arrives asynchronously in geoListener.
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	@Override
	public void geoCode(int latitude, int longitude) {
		// For example, 31230416 and 121473701 become the point 31.230416, 121.473701.
		LatLonPoint lp = new LatLonPoint(latitude * 1e-6, longitude * 1e-6);
		if (geocoderSearch == null) {
			geocoderSearch = new GeocodeSearch(mContext);
			geocoderSearch.setOnGeocodeSearchListener(geoListener);
		}
		// Reverse lookup within 200 m of the point, using the AMap coordinate type.
		RegeocodeQuery query = new RegeocodeQuery(lp, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}
	
	@Override
	public void poiSearch(String key, int latitude, int longitude, int radius) {
		
		aMap.setOnMarkerClickListener(mMarkerClickListener);
		aMap.setInfoWindowAdapter(mInfoWindowAdpter);
		aMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
		
		Util.Trace("poiSearch  key: " + key + " latitude: " + latitude + " longitude: "
				+ longitude + " radius: " + radius);
		
		if (key.trim().equals("")) {
			return;
		}
		
		removeAllOverlays();
		removeAllPopViews();
		
		GDPoiSearch.getInstance(mContext, mMapView, mSavedInstanceState).search(key, "", latitude, longitude,
				radius);
	}

	@Override
	public boolean searchRoute(int transitType, String startCityName, String startAddress,
			int startLatitude, int startLongitude, String endCityName, String endAddress,
			int endLatitude, int endLongitude) {
		
		Util.Trace("searchRoute===RouteSearch Start: { [" + (double)startLatitude * 1e-6 + ", " + (double)startLongitude * 1e-6
				+ "] addr:" + startAddress + " City: " + startCityName + "}  End: { [" 
				+ (double)endLatitude * 1e-6 + ", " + (double)endLongitude * 1e-6 + "] addr: " + endAddress + " City: "
				+ endCityName + "}");
		
		// The intent carries only startCityName and the four raw integer coordinates as decimal
		// strings; the addresses and the end city are only logged. The method returns true once
		// startActivity returns.
		Intent intent = new Intent();
		intent.setClass(VenusActivity.appActivity, BusRouteActivity.class);
		
		intent.putExtra("startCityname", startCityName);
		intent.putExtra("startlatitude", String.valueOf(startLatitude));
		intent.putExtra("startlongitude", String.valueOf(startLongitude));
		intent.putExtra("endlatitude", String.valueOf(endLatitude));
		intent.putExtra("endlongitude", String.valueOf(endLongitude));
		
		VenusActivity.appActivity.startActivity(intent);
		
		return true;
	}
	
	/**
	 * Runs the lookup synchronously and returns the first match's point. It returns null when
	 * nothing matches or the call throws.
	 */
	private LatLonPoint getGeoPointFromName(String startAddress,
			String startCityName) {
		LatLonPoint latlon = null;
		try {
			GeocodeSearch searcher = new GeocodeSearch(mContext);
			List<GeocodeAddress> addrList = searcher
					.getFromLocationName(new GeocodeQuery(startAddress,
							startCityName));
			if (addrList != null && addrList.size() > 0) {
				latlon = addrList.get(0).getLatLonPoint();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return latlon;
	}

	@Override
	public void showWeather(int latitude, int longitude, int weatherType, String title, String desc) {
		aMap.setOnMarkerClickListener(mMarkerClickListener);
		aMap.setInfoWindowAdapter(mInfoWindowAdpter);
		aMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
		
		removeAllOverlays();
		removeAllPopViews();
		
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(new LatLng(latitude * 1e-6, longitude * 1e-6));
		markerOption.title(title);
		markerOption.snippet(desc);
		markerOption.draggable(false);
		markerOption.visible(true);
		markerOption.anchor(0.5f, 1.0f);
		
		switch (weatherType) {
			default:
				break;
		}
		
		aMap.addMarker(markerOption).showInfoWindow();
	}

	@Override
	public void drawRoute(int transitType) {
	}
	
	private void setUI() {
		// Normal map with no traffic; logo at bottom left; no scale, zoom or compass controls.
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);	

		aMap.setTrafficEnabled(false);
		
		mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);		// 左下角
		
		mUiSettings.setScaleControlsEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		
		mUiSettings.setCompassEnabled(false);	// 指南针
		
		mUiSettings.setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(false);

		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);
		// setAllGesturesEnabled(true) also covers the two gesture calls above it.
		mUiSettings.setAllGesturesEnabled(true);
		
		// Runs last, so its setMyLocationEnabled(true) overrides the false set above. The location
		// layer ends up on, with its button off.
		setMyLocationStyle(false);
	}

	/**
	 * Straight-line distance in metres between the two points.
	 */
	public float getLineDistance(LatLng latlng_s, LatLng latlng_e) {
		return AMapUtils.calculateLineDistance(latlng_s, latlng_e);
	}
	
	public void setMapZoom(float f) {
		Util.Trace("setMapZoom...f==" + f);
		// moveCamera jumps to the zoom level without animation.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(f));
	}

	public float getMapZoom() {
		return aMap.getCameraPosition().zoom;
	}

	public void getMapScreenShot() {
		// 获取截图
		aMap.getMapScreenShot(mMapScreenShotListener);
	}
	
	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Reads the metrics of the app activity's default display and logs width, height and dpi.
	 */
	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		VenusActivity.appActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d(TAG, "width=" + dm.widthPixels + "..." + "height==" + dm.heightPixels + "...dpi==" + dm.densityDpi);
		return dm;
	}
}
