/*
 * Holds at most one MediaPlayer for the spoken prompts, in a singleton created through
 * getInstance(Context). Each play releases the previous player first, so only the latest prompt
 * sounds; after Release, the other calls do nothing until the next play.
 */
package com.dalvavex.szt.instance;

import android.content.Context;
import android.media.MediaPlayer;

import com.alderel.um.dao.MResource;

/** Plays the spoken prompts (raw "voice_N") of the liveness check. */
public class PlaySoundInstance {

    private static PlaySoundInstance instance;

    private final Context context;
    private MediaPlayer player;

    private PlaySoundInstance(Context context) {
        this.context = context;
    }

    public static PlaySoundInstance getInstance() {
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold on to an activity.
     */
    public static synchronized PlaySoundInstance getInstance(Context context) {
        if (instance == null) {
            instance = new PlaySoundInstance(context.getApplicationContext());
        }
        return instance;
    }

    public void Init() {
        Release();
    }

    /** Plays prompt N, looping unless loop is 0; a prompt the device cannot play is skipped. */
    public void play(int sound, int loop) {
        Release();
        // The prompt is found by name in the app's raw resources; a missing name gives id 0, and
        // create then returns null, which leaves player null.
        player = MediaPlayer.create(context, MResource.getIdByName(context, "raw", "voice_" + sound));
        if (player != null) {
            player.setLooping(loop != 0);
            player.start();
        }
    }

    public boolean IsMediaPlaying() {
        return player != null && player.isPlaying();
    }

    public void startMediaPlay() {
        if (player != null) {
            player.start();
        }
    }

    public void pauseMediaPlay() {
        if (player != null) {
            player.pause();
        }
    }

    public void Release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
