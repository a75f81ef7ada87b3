/*
 * Marker listener that ignores taps and returns false, leaving AMap's own handling of the click in
 * place.
 */
package com.elmerex.lib.map.gdmap;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;

class GDMapMyLocationMarkerClickListener implements AMap.OnMarkerClickListener {

	private final GDMapManager gdMapManager;
	
	GDMapMyLocationMarkerClickListener(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	
}
