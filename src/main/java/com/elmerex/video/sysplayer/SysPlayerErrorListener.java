/*
 * Records any player error as STATUS_ERROR and returns true, marking the error as handled so no
 * completion callback follows.
 */
package com.elmerex.video.sysplayer;

import android.media.MediaPlayer;

import com.elmerex.video.Util;

final class SysPlayerErrorListener implements MediaPlayer.OnErrorListener{

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Util.Trace("onError : " + what);
		SysPlayer.m_nStatus = SysPlayer.STATUS_ERROR;
		return true;
	}
}
