/*
 * Screen that reads a start city and two points from its Intent, then wires three buttons so that
 * a tap starts a GDRouteSearch in the chosen mode and closes the screen.
 */
package com.elmerex.lib.map.gdmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.amap.api.services.core.LatLonPoint;

/**
 * 路线规划：选择驾车、公交或步行，路线画在地图上
 */
public class BusRouteActivity extends Activity {

	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("gdmap_route", "layout", getPackageName()));
		cityName = getIntent().getStringExtra("startCityname");
		startPoint = point("startlatitude", "startlongitude");
		endPoint = point("endlatitude", "endlongitude");
		mode("route_drive_btn", 0);
		mode("route_bus_btn", 4);
		mode("route_walk_btn", 10);
	}

	private LatLonPoint point(String latitude, String longitude) {
		// Extras are decimal strings in 1e-6 degrees, so "39908823" becomes 39.908823; a missing
		// or non-numeric extra makes parseInt throw, and onCreate fails.
		return new LatLonPoint(Integer.parseInt(getIntent().getStringExtra(latitude)) * 1e-6,
				Integer.parseInt(getIntent().getStringExtra(longitude)) * 1e-6);
	}

	/** 按钮对应 GDRouteSearch 的模式：0 驾车，4 公交，10 步行 */
	private void mode(String button, final int mode) {
		findViewById(getResources().getIdentifier(button, "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GDMapManager manager = GDMapManager.getInstance();
				// The search uses the context and map view held by the GDMapManager singleton, so
				// that manager must already exist when a button is tapped.
				GDRouteSearch.getInstance(manager.mContext, manager.mMapView, null)
						.routeSearch(mode, startPoint, endPoint, cityName);
				finish();
			}
		});
	}
}
