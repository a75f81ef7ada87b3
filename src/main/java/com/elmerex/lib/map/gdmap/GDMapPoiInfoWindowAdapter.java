/*
 * Builds the custom popup shown when a map marker is selected. Each marker's snippet is a
 * semicolon-separated record of id, title, subtitle, phone number and URL. Those fields fill an
 * inflated layout. Two click listeners are attached: the phone button dials, and the image button
 * forwards the id and URL. The inflated view is stored on the shared manager's popView field, so
 * each new popup replaces the one kept there.
 */
package com.elmerex.lib.map.gdmap;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.elmerex.video.Util;

class GDMapPoiInfoWindowAdapter implements AMap.InfoWindowAdapter {
	
	final GDMapPoiIconDownloadTask task;

	GDMapPoiInfoWindowAdapter(GDMapPoiIconDownloadTask task) {
		this.task = task;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here is fine because getInfoWindow supplies the whole window, frame
		// included.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow;
		// id;title;subtitle;tel;url
		String snippet = marker.getSnippet();
		// The limit of -1 keeps trailing empty fields. For example, "7;Cafe;Main St;555;" still
		// gives five entries, with an empty URL at index 4. The snippet must have at least five
		// fields or the indexing below throws.
		String[] strs = snippet.split(";", -1);
		Util.Trace(">>>+++++getInfoWindow===popView======strs==" + strs.toString());
		String phoneNumber = strs[3];
		// The layout is found by its resource name at run time and inflated fresh on every call.
		// The cast requires mContext to be an Activity.
		task.manager.popView = ((Activity) task.manager.mContext).getLayoutInflater().inflate(task.manager.mContext
				.getResources().getIdentifier("gdmap_popview_site", "layout",
						task.manager.mContext.getPackageName()), null);
		String title = strs[1];
		int id_titletext = task.manager.mContext.getResources().getIdentifier("tv_title", "id",
				task.manager.mContext.getPackageName());
		// Every view lookup goes through the popView just inflated, not an earlier one. It must
		// therefore come after the assignment above.
		TextView titletext = (TextView) task.manager.popView.findViewById(id_titletext);
		titletext.setText(title);
		String subtitle = strs[2];
		int id_subtitletext = task.manager.mContext.getResources().getIdentifier("tv_subtitle",
				"id", task.manager.mContext.getPackageName());
		Util.Trace(">>>+++++getInfoWindow===popView======id_subtitletext=="
				+ id_subtitletext);
		TextView subtitletext = (TextView) task.manager.popView
				.findViewById(id_subtitletext);
		Util.Trace(">>>+++++getInfoWindow===popView======subtitle=="
				+ subtitletext);
		subtitletext.setText(subtitle);
		String strTel = strs[3];
		int id_telephone = task.manager.mContext.getResources().getIdentifier("tv_telephone", "id",
				task.manager.mContext.getPackageName());
		Util.Trace(">>>+++++getInfoWindow===popView======id_telephone=="
				+ id_telephone);
		Button tvTelephone = (Button) task.manager.popView.findViewById(id_telephone);
		Util.Trace(">>>+++++getInfoWindow===popView======tvTelephone=="
				+ tvTelephone);
		tvTelephone.setText(strTel);
		// The listener gets phoneNumber, which holds the same field as strTel, so the number shown
		// and the number dialed always match.
		tvTelephone.setOnClickListener(new GDMapPhoneClickListener(this, phoneNumber));
		int id_imageView = task.manager.mContext.getResources().getIdentifier("imageView1", "id",
				task.manager.mContext.getPackageName());
		Util.Trace(">>>+++++getInfoWindow===popView======id_imageView1=="
				+ id_imageView);
		ImageButton imageView1Button = (ImageButton) task.manager.popView
				.findViewById(id_imageView);
		Util.Trace(">>>+++++getInfoWindow===popView======imageView1Button=="
				+ imageView1Button);
		// Index 0 is the POI id and index 4 is the URL. Both are passed on as raw strings.
		imageView1Button.setOnClickListener(new GDMapPopButtonClickListener(this, strs[0], strs[4]));
		infoWindow = task.manager.popView;
		return infoWindow;
	}
}
