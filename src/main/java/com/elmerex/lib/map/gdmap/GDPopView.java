/*
 * Builds, once per activity, a location pop-up view whose button asks the map manager for the
 * current position. getInstance keeps one shared object and replaces it whenever a different
 * context is passed in. getLocationPopView inflates the layout and wires the button on first use,
 * then returns the cached view, so the context must be an Activity.
 */
package com.elmerex.lib.map.gdmap;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 地图上的定位按钮（map_location_btn）：点击后定位到当前位置
 */
public class GDPopView {

	private static GDPopView instance = null;

	private final Context context;
	private View locationPopView = null;

	private GDPopView(Context context) {
		this.context = context;
	}

	public static GDPopView getInstance(Context context) {
		if (instance == null || instance.context != context) { // a recreated activity gets its own
			instance = new GDPopView(context);
		}
		return instance;
	}

	public View getLocationPopView() {
		if (locationPopView == null) {
			// The layout and the button id are looked up by name at runtime, so both must exist in
			// the app's resources under these names.
			locationPopView = ((Activity) context).getLayoutInflater().inflate(context.getResources()
					.getIdentifier("gdmap_popview_location", "layout", context.getPackageName()), null);
			locationPopView.findViewById(context.getResources().getIdentifier("map_location_btn", "id",
					context.getPackageName())).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GDMapManager.getInstance(context).getCurrentPosition();
				}
			});
		}
		return locationPopView;
	}
}
