/*
 * Supplies a custom info window for the user's own location marker, filled with the address, time,
 * type and coordinate strings passed to the constructor. Each getInfoWindow call inflates a fresh
 * gdmap_popview_item_location layout, stores it in the manager's shared locationView field and
 * returns it, so locationView holds the most recently built window. Each of the four TextViews is
 * expected to hold static label text; the value is appended after that label, and the label part
 * is coloured black.
 */
package com.elmerex.lib.map.gdmap;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;

class GDMapMyLocationInfoWindowAdapter implements AMap.InfoWindowAdapter {

	private final GDMapManager gdMapManager;
	private final String addr;
	private final String time;
	private final String type;
	private final String latlng;
	
	GDMapMyLocationInfoWindowAdapter(GDMapManager gdMapManager, String addr, String time, String type, String latlng) {
		this.gdMapManager = gdMapManager;
		this.addr = addr;
		this.time = time;
		this.type = type;
		this.latlng = latlng;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = null;
		// The manager's context must be an Activity, or this cast fails; layout and view ids are
		// resolved by name at run time.
		gdMapManager.locationView = ((Activity) gdMapManager.mContext).getLayoutInflater().inflate(
				gdMapManager.mContext.getResources().getIdentifier(
						"gdmap_popview_item_location", "layout",
						gdMapManager.mContext.getPackageName()), null);
		// 加载经纬度命名，时间，类型
		int id_addr = gdMapManager.mContext.getResources().getIdentifier("location_addr", "id",
				gdMapManager.mContext.getPackageName());
		TextView tvAddr = (TextView) gdMapManager.locationView.findViewById(id_addr);
		// append keeps the layout's existing text and adds the value after it, so a label "Addr:"
		// with addr "X" shows "Addr:X".
		tvAddr.append(addr);
		SpannableStringBuilder builderAddr = new SpannableStringBuilder(
				tvAddr.getText());
		ForegroundColorSpan blackSpanAddr = new ForegroundColorSpan(
				Color.BLACK);
		// Colours characters 0 to 5 black, so the label plus the appended value must be at least
		// five characters long, or setSpan throws IndexOutOfBoundsException.
		builderAddr.setSpan(blackSpanAddr, 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAddr.setText(builderAddr);

		int id_time = gdMapManager.mContext.getResources().getIdentifier("location_time", "id",
				gdMapManager.mContext.getPackageName());
		TextView tvTime = (TextView) gdMapManager.locationView.findViewById(id_time);
		tvTime.append(time);
		SpannableStringBuilder builderTime = new SpannableStringBuilder(
				tvTime.getText());
		ForegroundColorSpan blackSpanTime = new ForegroundColorSpan(Color.BLACK);
		builderTime.setSpan(blackSpanTime, 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTime.setText(builderTime);

		int id_type = gdMapManager.mContext.getResources().getIdentifier("location_type", "id",
				gdMapManager.mContext.getPackageName());
		TextView tvType = (TextView) gdMapManager.locationView.findViewById(id_type);
		tvType.append(type);
		SpannableStringBuilder builderType = new SpannableStringBuilder(
				tvType.getText());
		ForegroundColorSpan blackSpanType = new ForegroundColorSpan(Color.BLACK);
		builderType.setSpan(blackSpanType, 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvType.setText(builderType);

		int id_latlng = gdMapManager.mContext.getResources().getIdentifier("location_latlng", "id",
				gdMapManager.mContext.getPackageName());
		TextView tvLatlng = (TextView) gdMapManager.locationView.findViewById(id_latlng);
		tvLatlng.append(latlng);
		SpannableStringBuilder builderLatlng = new SpannableStringBuilder(
				tvLatlng.getText());
		ForegroundColorSpan blackSpanLatlng = new ForegroundColorSpan(
				Color.BLACK);
		// The coordinate label is coloured over four characters instead of five.
		builderLatlng.setSpan(blackSpanLatlng, 0, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvLatlng.setText(builderLatlng);
		infoWindow = gdMapManager.locationView;
		return infoWindow;
	}

	
}
