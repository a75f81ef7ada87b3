/*
 * Copies each buffering percent reported by the media player into SysPlayer's shared field for
 * playerGetBufferPercent.
 */
package com.elmerex.video.sysplayer;

import android.media.MediaPlayer;

import com.elmerex.video.Util;

final class SysPlayerBufferingListener implements
		MediaPlayer.OnBufferingUpdateListener {
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Util.Trace("percent : " + percent);
		SysPlayer.m_nBufferingPercent = percent;
	}
}
