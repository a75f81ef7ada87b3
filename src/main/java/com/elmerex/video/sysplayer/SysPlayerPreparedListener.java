/*
 * Marks the player READY, seeks to the requested start offset clamped to the duration, then starts
 * playback; for example, 90000 ms into a 60000 ms clip seeks to 60000.
 */
package com.elmerex.video.sysplayer;

import android.media.MediaPlayer;

final class SysPlayerPreparedListener implements
		MediaPlayer.OnPreparedListener {
	public void onPrepared(MediaPlayer mp) {

		SysPlayer.m_nStatus = SysPlayer.STATUS_READY;
		if(SysPlayer.m_posttime > 0 ){			
			if (SysPlayer.m_posttime > mp.getDuration()) {
				SysPlayer.m_posttime = mp.getDuration();
			}
			mp.seekTo(SysPlayer.m_posttime);
		}
		mp.start();
	}
}
