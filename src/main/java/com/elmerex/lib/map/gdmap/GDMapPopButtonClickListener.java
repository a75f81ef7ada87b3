/*
 * Handles a tap on the popup's image button. It packs the marker's POI id and URL into a small
 * JSON string and hands that string to the map manager's handler, which takes care of it from
 * there.
 */
package com.elmerex.lib.map.gdmap;

import android.os.Message;
import android.view.View;

import com.elmerex.video.Util;

class GDMapPopButtonClickListener implements View.OnClickListener {

	final GDMapPoiInfoWindowAdapter adapter;
	final String poiId;
	final String url;

	GDMapPopButtonClickListener(GDMapPoiInfoWindowAdapter adapter, String poiId, String url) {
		this.adapter = adapter;
		this.poiId = poiId;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		Util.Trace(">>>+++++gdmap_btn===imageView1Button===onclick+++++<<<");

		// The values are inserted as they are, with no escaping. For example, id "7" and url "u"
		// give {"PoiId":"7", "url":"u"}.
		String str = String.format("{\"PoiId\":\"%s\", \"url\":\"%s\"}", poiId,
				url);
		Util.Trace(">>>+++++gdmap_btn===popView===onclick+++++=str==" + str);

		// The message carries what code 4103 and the JSON string as its obj.
		adapter.task.manager.handler
				.sendMessage(Message.obtain(adapter.task.manager.handler,
						4103, str));
	}

	
}
