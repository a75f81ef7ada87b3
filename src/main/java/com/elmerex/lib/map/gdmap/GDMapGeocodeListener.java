/*
 * Turns AMap forward and reverse geocoding results into small JSON strings and posts each one to
 * the manager's handler as message 4098, which GDMapHandler relays to MapLua2Java. Every outcome
 * posts exactly one 4098, with "{}" when the search failed or found nothing, so a waiting caller
 * always gets an answer. A failed search (any rCode other than 1000) also posts 65535 just before
 * it.
 */
package com.elmerex.lib.map.gdmap;

import android.os.Message;
import android.util.Log;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.elmerex.video.Util;

class GDMapGeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {
	private final GDMapManager gdMapManager;

	GDMapGeocodeListener(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

		Util.Trace("onGeocodeSearched======result========" + result
				+ "====rCode====" + rCode);
		// Only rCode 1000 is taken as success.
		if (rCode == 1000) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				Util.Trace("======result====111====");
				// Only the first match is used. Its coordinates stay in degrees as doubles, e.g.
				// {"latitude":39.908823,"longitute":116.39747}, unlike the 1e-6 integers sent
				// elsewhere.
				GeocodeAddress address = (GeocodeAddress) result.getGeocodeAddressList().get(0);
				String bLocation = "{" +
						"\"latitude\":" + address.getLatLonPoint().getLatitude() +
						",\"longitute\":" + address.getLatLonPoint().getLongitude() +
						"}";
				gdMapManager.handler.sendMessage(Message.obtain(
						gdMapManager.handler, 4098, "" + bLocation));
			} else {
				Util.Trace("=====222========regeocode result is null!");
				gdMapManager.handler.sendMessage(Message.obtain(
						gdMapManager.handler, 4098, "{}"));
			}
		} else {
			Util.Trace("333======result========");
			gdMapManager.handler.sendMessage(Message.obtain(gdMapManager.handler, 65535));
			gdMapManager.handler.sendMessage(Message.obtain(
					gdMapManager.handler, 4098, "{}"));
		}

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		if (rCode == 1000) {
			// A result without a formatted address counts as empty, even if its other fields are
			// filled.
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress address = result.getRegeocodeAddress();
				StringBuilder resultStrBuilder = new StringBuilder();
				// The address joins district, township and building with commas and skips empty
				// parts: "D", "T" and an empty building give "D,T"; an empty district with
				// township "T" gives ",T".
				resultStrBuilder.append("{\"address\":\"");

				if (null != address.getDistrict()
						&& !address.getDistrict().isEmpty()) {
					resultStrBuilder.append(address.getDistrict());
				}
				if (null != address.getTownship()
						&& !address.getTownship().isEmpty()) {
					resultStrBuilder.append(",").append(address.getTownship());
				}
				if (null != address.getBuilding()
						&& !address.getBuilding().isEmpty()) {
					resultStrBuilder.append(",").append(address.getBuilding());
				}
				resultStrBuilder.append("\",");

				resultStrBuilder.append("\"city\":\"");
				// When the city is null or empty, the province is written instead.
				if (null != address.getCity() && !address.getCity().isEmpty()) {
					resultStrBuilder.append(address.getCity());
				} else {
					resultStrBuilder.append(address.getProvince());
				}
				resultStrBuilder.append("\"}");
				gdMapManager.handler.sendMessage(Message.obtain(
						gdMapManager.handler, 4098, resultStrBuilder.toString()));
			} else {
				Log.d("GDMapManager", "regeocode result is null!");
				gdMapManager.handler.sendMessage(Message.obtain(
						gdMapManager.handler, 4098, "{}"));
			}
		} else {
			gdMapManager.handler.sendMessage(Message.obtain(gdMapManager.handler, 65535));
			gdMapManager.handler.sendMessage(Message.obtain(
					gdMapManager.handler, 4098, "{}"));
		}

	}
}
