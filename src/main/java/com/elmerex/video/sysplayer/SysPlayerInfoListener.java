package com.elmerex.video.sysplayer;

import android.media.MediaPlayer;

import com.elmerex.video.Util;

final class SysPlayerInfoListener implements MediaPlayer.OnInfoListener {
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Util.Trace("status : " + what);
		
		SysPlayer.m_nStatus = what; //if found problem, please check this expression
		
		return false;
	}
}
