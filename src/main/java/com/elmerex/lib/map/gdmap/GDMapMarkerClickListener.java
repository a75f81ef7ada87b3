/*
 * On a marker tap, shows the marker's info window. For markers carrying a PoiItem, which are the
 * ones GDPoiSearch adds, it also posts that POI as JSON to the handler as 4102.
 */
package com.elmerex.lib.map.gdmap;

import android.os.Message;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.PoiItem;

class GDMapMarkerClickListener implements AMap.OnMarkerClickListener {
	private final GDMapManager gdMapManager;

	GDMapMarkerClickListener(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	/**
	 * 点击Marker：显示气泡；搜索结果的 POI 把详情交给引擎（4102）
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		Object object = marker.getObject();
		if (object instanceof PoiItem) {
			gdMapManager.handler.sendMessage(Message.obtain(gdMapManager.handler, 4102,
					GDPoiSearch.toJson((PoiItem) object).toString()));
		}
		// Returning true marks the click as handled, which is why the window is shown here
		// explicitly.
		return true;
	}
}
