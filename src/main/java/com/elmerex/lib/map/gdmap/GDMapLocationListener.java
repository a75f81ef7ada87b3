/*
 * Receives AMap location fixes and posts them to the manager's handler. While auto-location is
 * enabled, a fix only updates the stored current point (4100). Otherwise it becomes a JSON report
 * for the engine (4096), and the camera is moved onto it.
 */
package com.elmerex.lib.map.gdmap;

import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.elmerex.video.Util;

class GDMapLocationListener implements AMapLocationListener {
	
	private final GDMapManager gdMapManager;

	GDMapLocationListener(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {

		Util.Trace("onLocationChanged");
		if (aLocation.getErrorCode() != 0) return; // a failed fix holds no position

		// Coordinates are cut to whole 1e-6 degrees and sent as quoted strings, so 39.9088236
		// becomes "39908823".
		String bLocation = "{" +
				"\"latitude\":\"" + ((int) (aLocation.getLatitude() * 1E6)) +
				"\",\"longitude\":\"" + ((int) (aLocation.getLongitude() * 1E6)) +
				"\",\"locationAddress\":\"" + aLocation.getAddress() +
				"\"}";
		
		Util.Trace("onLocationChanged====location=====" + bLocation);
		Message msg = gdMapManager.handler.obtainMessage();
		if (gdMapManager.bAutoLocationEnable) {
			msg.what = 4100;
			// This LatLonPoint therefore holds 1e-6-degree values, e.g. 39908823.0 rather than
			// 39.908823.
			msg.obj = new LatLonPoint(
					((int) (aLocation.getLatitude() * 1E6)),
					((int) (aLocation.getLongitude() * 1E6)));
		} else {
			msg.what = 4096;
			msg.obj = bLocation;
			gdMapManager.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					aLocation.getLatitude(), aLocation.getLongitude())));
		}
		gdMapManager.handler.sendMessage(msg);

	}
}
