/*
 * When an info window is tapped, hides it and posts {"title":...,"desc":...}, built from the
 * marker's title and snippet, to the handler as 4103; the handler passes it to
 * nativePoiPopViewPressedCallback.
 */
package com.elmerex.lib.map.gdmap;

import android.os.Message;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;

import org.json.JSONException;
import org.json.JSONObject;

class GDMapInfoWindowClickListener implements AMap.OnInfoWindowClickListener {
	private final GDMapManager gdMapManager;

	GDMapInfoWindowClickListener(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	/**
	 * 点击气泡：标题和描述交给引擎（4103）
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
		try {
			String info = new JSONObject().put("title", marker.getTitle()).put("desc", marker.getSnippet()).toString();
			gdMapManager.handler.sendMessage(Message.obtain(gdMapManager.handler, 4103, info));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
