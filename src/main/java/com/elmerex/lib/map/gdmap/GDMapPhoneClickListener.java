/*
 * Handles a tap on the phone button in a map marker's popup by starting a call through the app's
 * shared call observer. It uses the number captured when the popup was built.
 */
package com.elmerex.lib.map.gdmap;

import android.view.View;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.call.CallObserver;

class GDMapPhoneClickListener implements View.OnClickListener {

	final GDMapPoiInfoWindowAdapter adapter;
	final String phoneNumber;
	
	GDMapPhoneClickListener(GDMapPoiInfoWindowAdapter adapter, String phoneNumber) {
		this.adapter = adapter;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onClick(View view) {
		Util.Trace(">>>+++++tvTelephone======onclick+++++<<" + "phoneNumber==="
				+ phoneNumber);
		// The observer comes from a getInstance call on the running activity and its permission
		// manager. The number goes to initCall unchanged, with no formatting or empty check here.
		CallObserver callObserver = CallObserver.getInstance(VenusActivity.getInstance(),
				VenusActivity.getInstance().permissionManager);
		callObserver.initCall(phoneNumber, 0, 0);
	}

	
}
