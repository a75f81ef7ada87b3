/*
 * Listens for broadcasts: boot completion is only logged, while the custom click action that
 * UpdateService puts on its notification posts message 5 to the application handler.
 */
package com.elmerex.video.appupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.elmerex.video.Util;
import com.elmerex.video.VenusApplication;

public class UpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Util.Trace("UpdateReceiver::onReceive: " + intent.getAction());		
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))	{
			Util.Trace("UpdateReceiver::onReceive: ACTION_BOOT_COMPLETED===IN");
		} else if (intent.getAction().equals("com.elmerex.paper.appupdateclick"))	{
			Util.Trace("UpdateReceiver::onReceive: appupdateclick===IN");
			//启动应用自升级
			Message msg = new Message();			
			// The message goes to VenusApplication.applicationHandler, and any other action falls
			// through both checks and is only traced.
			msg.what = 5;
			VenusApplication.applicationHandler.sendMessage(msg);
		}
	}
}
