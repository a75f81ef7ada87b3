/*
 * On every map tap, hides the info window of the manager's sign-point marker if that marker
 * exists, and when point-marking mode is on, passes the tapped position to signPointOnMap.
 */
package com.elmerex.lib.map.gdmap;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;

class GDMapClickListener implements AMap.OnMapClickListener {
	private final GDMapManager gdMapManager;

	GDMapClickListener(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	/**
	 * 点击地图：打点模式下在此处打点
	 */
	@Override
	public void onMapClick(LatLng latlng) {
		if (gdMapManager.signPointMarker != null) {
			gdMapManager.signPointMarker.hideInfoWindow();
		}
		if (gdMapManager.isSignPointOnMap) {
			gdMapManager.signPointOnMap(latlng);
		}
	}
}
