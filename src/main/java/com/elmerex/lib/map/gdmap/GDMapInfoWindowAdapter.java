/*
 * Returns null from both callbacks, which leaves AMap to draw its standard info window with the
 * marker's title and snippet.
 */
package com.elmerex.lib.map.gdmap;

import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;

class GDMapInfoWindowAdapter implements AMap.InfoWindowAdapter {
	private final GDMapManager gdMapManager;

	GDMapInfoWindowAdapter(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	/**
	 * 默认气泡：标题和描述
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
