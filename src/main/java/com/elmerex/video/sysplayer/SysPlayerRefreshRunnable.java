/*
 * Gives the refresh thread a looper, builds the owner's RefreshHandler on it, releases
 * playerCreate's latch, then loops until told to quit.
 */
package com.elmerex.video.sysplayer;

import android.os.Looper;

class SysPlayerRefreshRunnable implements Runnable {
	
	final SysPlayer owner;
	
	SysPlayerRefreshRunnable(SysPlayer owner)
	{
		this.owner = owner;
	}
	
    public void run() {
            Looper.prepare();
            owner.playerHandler = owner.new RefreshHandler();
            owner.handlerInitLatch.countDown();
            Looper.loop();
    }
}
