/*
 * Camera-move listener for the AMap map whose two callbacks are both empty, so attaching it
 * changes nothing; the stored manager is not read.
 */
package com.elmerex.lib.map.gdmap;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.CameraPosition;

class GDMapCameraChangeListener implements AMap.OnCameraChangeListener {

	private final GDMapManager gdMapManager;
	
	GDMapCameraChangeListener(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	@Override
	public void onCameraChange(CameraPosition position) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {

	}

	
}
