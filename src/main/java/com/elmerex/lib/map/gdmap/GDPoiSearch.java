/*
 * Runs AMap POI searches either within a city or around a centre point, with a new PoiSearch for
 * each search and this object as its listener. onPoiSearched drops a marker for each result on the
 * manager's map. It attaches the PoiItem to that marker so GDMapMarkerClickListener can send its
 * details, then posts the result list as a JSON array to the handler as 4097.
 */
package com.elmerex.lib.map.gdmap;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.elmerex.video.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高德 POI 搜索：按城市或按中心点周边搜索，结果画在地图上并交给引擎（4097）
 */
public class GDPoiSearch implements PoiSearch.OnPoiSearchListener {

	private static GDPoiSearch instance = null;

	private final Context context;

	private GDPoiSearch(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; mapView and savedInstanceState are not used.
	 */
	public static GDPoiSearch getInstance(Context context, MapView mapView, Bundle savedInstanceState) {
		if (instance == null) {
			instance = new GDPoiSearch(context);
		}
		return instance;
	}

	/** 城市内搜索 */
	public void search(String key, String type, String city) {
		PoiSearch poiSearch = new PoiSearch(context, new PoiSearch.Query(key, type, city));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/** 周边搜索，坐标为 1e-6 度，半径为米 */
	public void search(String key, String type, int latitude, int longitude, int radius) {
		PoiSearch poiSearch = new PoiSearch(context, new PoiSearch.Query(key, type, ""));
		// Example: 39908823, 116397470 and 1000 search within 1000 m of 39.908823, 116.39747.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude * 1e-6, longitude * 1e-6), radius));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Uses the GDMapManager singleton's map and handler, fetched with the context this object
		// was created with.
		GDMapManager manager = GDMapManager.getInstance(context);
		JSONArray pois = new JSONArray();
		if (rCode == 1000 && result != null && result.getPois() != null) {
			for (PoiItem item : result.getPois()) {
				LatLonPoint point = item.getLatLonPoint();
				Marker marker = manager.aMap.addMarker(new MarkerOptions()
						.position(new LatLng(point.getLatitude(), point.getLongitude()))
						.title(item.getTitle()).snippet(item.getSnippet()));
				marker.setObject(item);
				pois.put(toJson(item));
			}
		} else {
			Util.Trace("onPoiSearched rCode: " + rCode);
		}
		// Always posts exactly once, with "[]" when the search failed or found nothing, so the
		// caller gets an answer either way.
		manager.handler.sendMessage(Message.obtain(manager.handler, 4097, pois.toString()));
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	/** {"id","title","address","tel","latitude","longitude"}，坐标为 1e-6 度 */
	static JSONObject toJson(PoiItem item) {
		JSONObject poi = new JSONObject();
		try {
			// A JSONException is only printed, so a partly filled object can be returned;
			// "address" takes the item's snippet.
			poi.put("id", item.getPoiId()).put("title", item.getTitle()).put("address", item.getSnippet())
					.put("tel", item.getTel())
					.put("latitude", (int) (item.getLatLonPoint().getLatitude() * 1E6))
					.put("longitude", (int) (item.getLatLonPoint().getLongitude() * 1E6));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return poi;
	}
}
