/*
 * Handles a Baidu location result by sending the city and province to the native side as event 11.
 * It then unregisters the owner's listener and stops its client, so updates end after the first
 * non-null result.
 */
package com.elmerex.video.luatojava;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

class UtilsLocationListener implements BDLocationListener {
	final Utils owner;

	UtilsLocationListener(Utils owner) {
		this.owner = owner;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {

		Util.Trace("BaiduLoc==onReceiveLocation");
		// A null location is ignored and the client keeps running.
		if (location != null) {
			StringBuffer CityLoc = new StringBuffer();

			String cityname = location.getCity();
			String provincename = location.getProvince();
			// Joined as city;province. StringBuffer appends a missing part as the text null.
			CityLoc.append(cityname).append(";").append(provincename);
			Util.Trace("BaiduLoc=getCity=" + location.getCity() + "==getProvince=" + location.getProvince());

			VenusActivity.getInstance().nativesendeventstring(11, CityLoc.toString());

			StringBuffer sb = new StringBuffer();
			sb.append(location.getLatitude()).append(",");
			sb.append(location.getLongitude());

			this.owner.locationClient.unRegisterLocationListener(this.owner.locationListener);

			this.owner.locationClient.stop();
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {}
}
