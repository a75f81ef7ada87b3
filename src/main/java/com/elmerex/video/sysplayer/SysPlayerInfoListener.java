package com.elmerex.video.sysplayer;

import android.media.MediaPlayer;

import com.elmerex.video.Util;

final class SysPlayerInfoListener implements MediaPlayer.OnInfoListener {
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Util.Trace("status : " + what);
		
		// only buffering changes the player's status ; other info codes are no status
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
			SysPlayer.m_nStatus = SysPlayer.STATUS_BUFFERING;
		else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
			SysPlayer.m_nStatus = SysPlayer.STATUS_READY;
		
		return false;
	}
}
