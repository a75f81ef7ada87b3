package com.elmerex.video.sysplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elmerex.video.EngineTestBase;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SysPlayerObserverTest extends EngineTestBase {
    @Test
    public void localFilePlaysThroughItsStates() {
        // the host's part: the media's facts (60 s long, ready after 100 ms)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/movie.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 100));
        // and the window system's: the media view's surface exists
        for (android.view.SurfaceHolder.Callback cb : shadowOf(activity.getSurfaceView()).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(activity.getSurfaceView().getHolder());
        }
        SysPlayerObserver player = SysPlayerObserver.getInstance(activity);
        assertTrue(player.InitObserver(SysPlayerObserver.PROVIDER_SYS));
        player.DeInitObserver(); // never created: nothing to release
        assertTrue(player.InitObserver(SysPlayerObserver.PROVIDER_SYS));
        assertTrue(player.Create(0, 0, 320, 240));
        assertTrue(player.Open("/sdcard/movie.mp4", 0, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(player.Play());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(4 /* playing */, player.GetStatus());
        assertEquals(60, player.GetTotalTime());
        assertTrue(player.GetCurTime() >= 2);
        assertEquals(0, player.GetBufferPercent()); // a local file reports no buffering
        assertEquals(0, player.GetVideoWidth()); // the host's media has no picture size
        assertEquals(0, player.GetVideoHeight());
        assertTrue(player.Seek(30));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(player.GetCurTime() >= 30);
        assertTrue(player.Pause());
        assertEquals(5 /* paused */, player.GetStatus());
        assertTrue(player.MoveWindow(10, 10, 100, 80));
        idle();
        assertEquals(100, activity.getSurfaceView().getLayoutParams().width);
        assertTrue(player.FullScreen(true));
        assertTrue(player.Stop());
        // opened again after a pause and a stop: connecting, then buffering as the player reports it, then playing
        assertTrue(player.Open("/sdcard/movie.mp4", 0, 0));
        assertEquals(1 /* connecting */, player.GetStatus());
        android.media.MediaPlayer mp = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(player, "player"), "m_pMediaPlayer");
        shadowOf(mp).invokeInfoListener(android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(3 /* buffering */, player.GetStatus());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(4 /* playing */, player.GetStatus());
        assertTrue(player.Stop());
        assertTrue(player.Release());
    }
}
