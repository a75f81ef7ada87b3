/*
 * Marker listener for a set of POI markers. It finds the tapped marker's index in the list passed
 * in, then posts {"PoiId":"...","cmd":"Resource"} for the POI at the same index of poisArray to
 * the handler as 4103. list and poisArray must therefore line up index by index.
 */
package com.elmerex.lib.map.gdmap;

import android.os.Message;
import android.util.Log;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GDMapPoiMarkerClickListener implements AMap.OnMarkerClickListener {

	private final GDMapManager gdMapManager;
	private final JSONArray poisArray;
	private final ArrayList list;

	/**
	 * 显示 POI 点 标注的响应事件
	 */
	GDMapPoiMarkerClickListener(GDMapManager gdMapManager, JSONArray poisArray, ArrayList list) {
		this.gdMapManager = gdMapManager;
		this.poisArray = poisArray;
		this.list = list;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {// 点击Marker
		// marker当前点击的图标对象
		Log.d("GDMapManager",
				"mMarkerClickListener_res...onMarkerClick==" + marker.getId());

		// 选中 Marker 后的回调
		int i;
		if (gdMapManager.aMap != null) {
			for (i = 0; i < poisArray.length(); i++) {
				// 显示 POI 信息 窗口
				if (marker.equals(list.get(i))) {
					break;
				}
			}
			// A marker not found in the list falls back to index 0, so the first POI's id is sent.
			if (i >= poisArray.length())
				i = 0;

			JSONObject onePOIObj;
			try {
				onePOIObj = poisArray.getJSONObject(i);
				String str = String.format(
						"{\"PoiId\":\"%s\", \"cmd\":\"%s\"}",
						onePOIObj.optString("id"), "Resource");
				Log.d("GDMapManager", "str==" + str);
				gdMapManager.handler
						.sendMessage(Message.obtain(gdMapManager.handler,
								4103, str));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Returning false keeps AMap's own marker-click handling.
		return false;
	}
}
