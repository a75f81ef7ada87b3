/*
 * Sends the owner's timerMessage value to the native side as event 280/8, the same event the
 * handler raises for code 259. It does nothing while no activity instance exists.
 */
package com.elmerex.video.luatojava;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

class UtilsTimerRunnable implements Runnable {
	final Utils	owner;

	UtilsTimerRunnable(Utils owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Util.Trace("[Utils]..." + "Imessage_SystemTimer ==259");
		if (VenusActivity.getInstance() != null) {
			Util.Trace("[Utils]..." + "Imessage_SystemTimer =VenusActivity.getInstance() != null=");
			VenusActivity.getInstance().nativesendevent(280, 8, this.owner.timerMessage);
		}
	}
}
