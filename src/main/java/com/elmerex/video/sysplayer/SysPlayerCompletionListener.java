/*
 * Sets SysPlayer's shared status to FINISHED when the media player reports that playback reached
 * its end.
 */
package com.elmerex.video.sysplayer;

import android.media.MediaPlayer;

class SysPlayerCompletionListener implements
		MediaPlayer.OnCompletionListener {

    final SysPlayer owner;
    
    SysPlayerCompletionListener(SysPlayer owner)
    {
        this.owner = owner;
    }
    
	public void onCompletion(MediaPlayer mp) {
		SysPlayer.m_nStatus = SysPlayer.STATUS_FINISHED;
	}

}
