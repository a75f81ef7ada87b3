/*
 * Runnable that the playback timer schedules; each run posts message 4104, so one playback step
 * happens on the handler.
 */
package com.elmerex.lib.map.gdmap;

import android.os.Message;

class GDMapTrackPlaybackStep implements Runnable {

	private final GDMapManager gdMapManager;
	
	GDMapTrackPlaybackStep(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	@Override
	public void run() {
		gdMapManager.handler.sendMessage(Message.obtain(gdMapManager.handler,
				4104));
	}

}
