/*
 * Runs AMap route searches (driving, bus or walking) between two points and draws the first path
 * of a successful result on the shared map held by GDMapManager. routeSearch() picks the search
 * kind and its mode from one integer, shows a spinner, binds the listener and starts an
 * asynchronous query. The matching callback in mRouteSearchListener later hides the spinner and
 * either replaces all map overlays with the route or posts message 65535 to GDMapManager's
 * handler. The mode fields are shared state: each must be set before its search method runs,
 * because the query reads the field, not a parameter.
 */
package com.elmerex.lib.map.gdmap;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.elmerex.video.Util;

public class GDRouteSearch {
	private final static String TAG="GDRouteSearch";	  
	private static GDRouteSearch instance = null;
	/**
	 * Created lazily in registerListener and then reused; the search methods call it directly, so
	 * registerListener must have run first.
	 */
	private RouteSearch routeSearch; 
	/**
	 * Last successful result of each kind; set only when it holds at least one path, and left
	 * unchanged by a failed search.
	 */
	BusRouteResult busRouteResult;	
	DriveRouteResult driveRouteResult;	
	WalkRouteResult walkRouteResult;	
	private ProgressDialog progDialog = null;// 进度条
	/**
	 * The search methods read these mode fields when they build queries, and routeSearch sets the
	 * matching one just before each call.
	 */
	private int busMode =0;	// 公交模式 
	private int drivingMode = 0;	// 行车模式 	
	private int walkMode = 0;	// 步行模式 	
	Context context;
	private Bundle savedInstanceState;

	/**
	 * Builds a new instance when none exists or when the given Context is not the same object as
	 * the stored one; a caller passing the same Context keeps the same RouteSearch and progress
	 * dialog.
	 */
	public static GDRouteSearch getInstance(Context context, MapView mapView,
			Bundle savedInstanceState) {
		if (instance == null || instance.context != context) { // a recreated activity gets its own
			instance = new GDRouteSearch(context, mapView, savedInstanceState);
		}
		return instance;
	}
	
	private GDRouteSearch(Context context, MapView mapView,
			Bundle savedInstanceState) {
		Log.d(TAG, ">>>GDRouteSearch<<<");
		this.context = context;
		this.savedInstanceState = savedInstanceState;
	}
	/**
	 * 路线查询 0 快车 4 公交
	 */
	public boolean routeSearch(int mode,LatLonPoint fromPoint,LatLonPoint toPoint,String strCityCode) {
		// Returns false without showing anything when either end is null. Otherwise it always
		// returns true, since the result arrives later through the listener, not here.
		if(fromPoint == null || toPoint == null)return false;
		showProgressDialog();
		// Must come before the switch: it creates routeSearch, which every search method below
		// uses.
		registerListener(); // 注册监听  	

		// Modes 0 to 3 are driving searches with drivingMode 0, 2, 6 and 1. Modes 4 to 9 are bus
		// searches with busMode 0, 2, 3, 4, 1 and 5. Mode 10 is walking. Any other value, for
		// example -1 or 11, falls back to a bus search with busMode 0. Every bus search here
		// passes 0 as the last argument.
		switch (mode) {
		case 0:	//驾车
		{
			drivingMode = 0;
			searchRouteDriveResult(fromPoint, toPoint);
		}
			break;
		case 1:
		{
			drivingMode = 2;
			searchRouteDriveResult(fromPoint, toPoint);
		}
			break;
		case 2:
		{
			drivingMode = 6;
			searchRouteDriveResult(fromPoint, toPoint);
		}
			break;
		case 3:
		{
			drivingMode = 1;
			searchRouteDriveResult(fromPoint, toPoint);
		}
			break;
		case 4:
		{
			busMode = 0;
			searchRouteBusResult(fromPoint, toPoint, strCityCode,0);
		}
			break;
		case 5:
		{
			busMode = 2;
			searchRouteBusResult(fromPoint, toPoint, strCityCode,0);
		}
			break;
		case 6:
		{
			busMode = 3;
			searchRouteBusResult(fromPoint, toPoint, strCityCode,0);
		}
			break;
		case 7:
		{
			busMode = 4;
			searchRouteBusResult(fromPoint, toPoint, strCityCode,0);
		}
			break;
		case 8:
		{
			busMode = 1;
			searchRouteBusResult(fromPoint, toPoint, strCityCode,0);
		}
			break;
		case 9:
		{
			busMode = 5;
			searchRouteBusResult(fromPoint, toPoint, strCityCode,0);
		}
			break;
		case 10:	//步行
		{
			walkMode = 0;
			searchRouteWalkResult(fromPoint, toPoint);
		}
			break;
		default:	//单纯查询公交结果
		{
			busMode = 0;
			searchRouteBusResult(fromPoint, toPoint, strCityCode,0);
		}
			break;
		}
		return true;
	}
	/**
	 * 注册监听
	 */
	private void registerListener() {
		if(routeSearch == null){
			routeSearch = new RouteSearch(context);
		}
		routeSearch.setRouteSearchListener(mRouteSearchListener);
	}
	/**
	 * Receives each asynchronous result. Each handler dismisses the progress dialog first, so it
	 * closes on success and on failure alike. Code 1000 with a non-empty path list counts as
	 * success; anything else, including a null result, sends message 65535 to GDMapManager's
	 * handler.
	 */
	private RouteSearch.OnRouteSearchListener mRouteSearchListener = new RouteSearch.OnRouteSearchListener() {

		@Override
		public void onWalkRouteSearched(WalkRouteResult walkRouteResult,
				int rCode) {
			dissmissProgressDialog();
			if (rCode == 1000) {
				if (walkRouteResult != null
						&& walkRouteResult.getPaths() != null
						&& walkRouteResult.getPaths().size() > 0) {
					// The parameter shadows the field, so the outer instance is named explicitly
					// to store the result.
					GDRouteSearch.this.walkRouteResult = walkRouteResult;
					// Only the first path is drawn; any other paths stay in the stored result.
					WalkPath walkPath = GDRouteSearch.this.walkRouteResult
							.getPaths().get(0);

					GDMapManager.getInstance(context).aMap.clear();// 清理地图上的所有覆盖物
					WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
							context, GDMapManager.getInstance(context).aMap,
							walkPath,
							GDRouteSearch.this.walkRouteResult.getStartPos(),
							GDRouteSearch.this.walkRouteResult.getTargetPos());
					// removeFromMap clears this overlay's own items before addToMap draws them,
					// and zoomToSpan then fits the camera to the route.
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					walkRouteOverlay.zoomToSpan();
				} else {
					GDMapManager
							.getInstance(context)
							.getHandler()
							.sendMessage(
									Message.obtain(GDMapManager.getInstance(
											context).getHandler(), 65535));

				}
			} else {
				GDMapManager
						.getInstance(context)
						.getHandler()
						.sendMessage(
								Message.obtain(GDMapManager.getInstance(context)
										.getHandler(), 65535));
			}

		}

		// This class never starts a ride search, so nothing arrives here.
		@Override
		public void onRideRouteSearched(RideRouteResult arg0, int arg1) {
		}

		@Override
		public void onBusRouteSearched(BusRouteResult result, int rCode) {
			Util.Trace("onBusRouteSearched...result=="+result+"...rCode=="+rCode);
			dissmissProgressDialog();
			if (rCode == 1000) {
				if (result != null && result.getPaths() != null) {
					Util.Trace("onBusRouteSearched...result=="+result.getPaths()+"..."+result.getPaths().size());
				}
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0) {
					busRouteResult = result;
					BusPath busPath = busRouteResult.getPaths().get(0);
					
					GDMapManager.getInstance(context).aMap.clear();// 清理地图上的所有覆盖物
					BusRouteOverlay routeOverlay = new BusRouteOverlay(context,
							GDMapManager.getInstance(context).aMap, busPath,
							busRouteResult.getStartPos(),
							busRouteResult.getTargetPos());
					routeOverlay.removeFromMap();
					routeOverlay.addToMap();
					routeOverlay.zoomToSpan();
				} else {
					GDMapManager
							.getInstance(context)
							.getHandler()
							.sendMessage(
									Message.obtain(GDMapManager.getInstance(
											context).getHandler(), 65535));

				}
			} else {
				GDMapManager
						.getInstance(context)
						.getHandler()
						.sendMessage(
								Message.obtain(GDMapManager.getInstance(context)
										.getHandler(), 65535));
			}
		}

		@Override
		public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
			dissmissProgressDialog();
			if (rCode == 1000) {
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0) {
					driveRouteResult = result;
					DrivePath drivePath = driveRouteResult.getPaths().get(0);

					GDMapManager.getInstance(context).aMap.clear();// 清理地图上的所有覆盖物
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
							context, GDMapManager.getInstance(context).aMap,
							drivePath, driveRouteResult.getStartPos(),
							driveRouteResult.getTargetPos());
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
				} else {
					GDMapManager
							.getInstance(context)
							.getHandler()
							.sendMessage(
									Message.obtain(GDMapManager.getInstance(
											context).getHandler(), 65535));

				}
			} else {
				GDMapManager
						.getInstance(context)
						.getHandler()
						.sendMessage(
								Message.obtain(GDMapManager.getInstance(context)
										.getHandler(), 65535));
			}

		}

	};

	/**
	 * 开始搜索公交路径规划方案
	 */
	public void searchRouteBusResult(LatLonPoint fromPoint, LatLonPoint toPoint,String strCityCode,int mMode) {
		// busMode comes from the field rather than a parameter; mMode goes into the query's fourth
		// argument.
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromPoint, toPoint);

		RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode, strCityCode, mMode);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
		routeSearch.calculateBusRouteAsyn(query);
	}	
	/**
	 * 开始搜索驾车路径规划方案
	 */
	public void searchRouteDriveResult(LatLonPoint fromPoint, LatLonPoint toPoint) {
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromPoint, toPoint);
		
		Log.d(TAG, "searchRouteDriveResult");
		// drivingMode comes from the field. No waypoints or avoid areas are passed, and the
		// avoid-road string is empty.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);
	}	
	/**
	 * 开始搜索步行路径规划方案
	 */
	public void searchRouteWalkResult(LatLonPoint fromPoint, LatLonPoint toPoint) {
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromPoint, toPoint);
		
		// walkMode is 0 in every path through the shown code.
		RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);//第一个参数表示路径规划的起点和终点，第二个参数表示步行路径规划的计算策略
		routeSearch.calculateWalkRouteAsyn(query);
	}	
	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// The dialog is made once per instance and reused. Its settings are reapplied on each
		// call, and it is cancelable, so the user can close it before a result arrives.
		if (progDialog == null)
			progDialog = new ProgressDialog(context);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在努力搜索中……");
		progDialog.show();
	}
	
	/**
	 * 隐藏进度框
	 */
	final void dissmissProgressDialog() {
		// The null check covers a callback arriving when no dialog was ever created.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
}
