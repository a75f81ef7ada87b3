/*
 * On a long press, posts the pressed point to the handler as 4101, formatted as {"latitude":"...",
 * "longitude":"..."} in whole 1e-6 degrees; the handler passes it to nativeSendMapPoint.
 * 39.9088236 becomes "39908823".
 */
package com.elmerex.lib.map.gdmap;

import android.os.Message;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;

class GDMapLongClickListener implements AMap.OnMapLongClickListener {
	private final GDMapManager gdMapManager;

	GDMapLongClickListener(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	/**
	 * 长按地图：把该点交给引擎（4101）
	 */
	@Override
	public void onMapLongClick(LatLng latlng) {
		String point = String.format("{\"latitude\":\"%d\", \"longitude\":\"%d\"}",
				(int) (latlng.latitude * 1E6), (int) (latlng.longitude * 1E6));
		gdMapManager.handler.sendMessage(Message.obtain(gdMapManager.handler, 4101, point));
	}
}
