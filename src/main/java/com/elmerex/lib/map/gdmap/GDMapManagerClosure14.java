package com.elmerex.lib.map.gdmap;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;

class GDMapManagerClosure14 implements AMap.OnMarkerClickListener {

	private final GDMapManager gdMapManager;
	
	GDMapManagerClosure14(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	
}
