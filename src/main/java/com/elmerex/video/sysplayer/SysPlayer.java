/*
 * Wraps one Android MediaPlayer behind a status-code API. playerCreate builds the player and a
 * looper thread for the refresh handler, and playerOpen loads a path and prepares it
 * asynchronously. The listener classes then write readiness, buffering, completion and error back
 * into static fields here. playerGetStatus merges those codes with the local paused and stopped
 * flags, and play, pause, stop and seek each check it before acting. playerCreate must run before
 * any method that touches the media player, and UpdateSurface must see a ready surface before
 * video can be shown.
 */
package com.elmerex.video.sysplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmerex.video.MediaView;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class SysPlayer {

	/**
	 * Runs on the looper thread started by playerCreate. While active, each MSG_TIMER reschedules
	 * itself and traces the status; MSG_PLAYERQUIT makes it inactive and ends that thread's loop,
	 * so any later messages are ignored.
	 */
	public class RefreshHandler extends Handler {

		private boolean started = false;
		private boolean active = true;

		@Override
		public void handleMessage(Message msg) {
			if (!active)
				return;
			switch (msg.what) {
			case MSG_TIMER:
				scheduleTimer(System.currentTimeMillis());
				Util.Trace("playerGetStatus is : " + playerGetStatus());
				break;
			case MSG_PLAYERQUIT:
				active = false;
				Looper.myLooper().quit();
				break;
			}
		}

		/**
		 * Removes any pending timer message before posting a new one, so at most one is queued;
		 * the new one always fires after 500 ms.
		 */
		public void scheduleTimer(long delay) {
			removeMessages(MSG_TIMER);
			sendMessageDelayed(obtainMessage(MSG_TIMER), 500);
		}
	}

	/**
	 * Set by the refresh thread, not by the constructor, so it stays null until playerCreate has
	 * started that thread.
	 */
	public RefreshHandler playerHandler;
	/**
	 * Counted down once by the refresh thread after it stores playerHandler, so playerCreate can
	 * wait until the handler exists.
	 */
	final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private MediaPlayer m_pMediaPlayer = null;
	/**
	 * Becomes true only in UpdateSurface, after the display and listeners are attached; while it
	 * is false, playerOpen attaches the listeners itself.
	 */
	private boolean m_bInitPlayer = false;
	private VenusActivity venusHandle = null;
	private int m_rectDisplay[] = null;
	private int totalTime = -1;
	/**
	 * These static fields are shared by every SysPlayer instance; the half-screen rectangle saved
	 * by playerCreate is what FullScreen(false) restores.
	 */
	private static String m_strPath = "";
	private static int m_nHalfScrLeft = 0;
	private static int m_nHalfScrTop = 0;
	private static int m_nHalfScrWidth = 0;
	private static int m_nHalfScrHeight = 0;
	private static boolean m_bIsStopped = false;
	private static boolean m_bIsPaused = false;
	/**
	 * Written from the listener classes: the buffering percent, the last status code, and the
	 * start offset in milliseconds that onPrepared seeks to.
	 */
	static int m_nBufferingPercent = 0;
	static int m_nStatus = SysPlayer.STATUS_IDLE;
	static int m_posttime = 0;
	private static final int MSG_TIMER = 0;
	private static final int MSG_PLAYERQUIT = 1;

	/* PMP STATUS */
	static final int STATUS_IDLE = 0;
	static final int STATUS_CONNECTING = 1;
	static final int STATUS_READY = 2;
	static final int STATUS_BUFFERING = 3;
	static final int STATUS_PLAYING = 4;
	static final int STATUS_PAUSED = 5;
	static final int STATUS_STOPPED = 6;
	static final int STATUS_FINISHED = 7;
	static final int STATUS_ERROR = 8;
	static final int STATUS_TIMEOUT = 9;
	static final int STATUS_INVALIDURL = 10;

	private static final MediaPlayer.OnInfoListener InfoListener = new SysPlayerInfoListener();

	private static final MediaPlayer.OnBufferingUpdateListener BufferingUpdateListener = new SysPlayerBufferingListener();

	private final MediaPlayer.OnCompletionListener CompletionListener = new SysPlayerCompletionListener(
			this);

	private static final MediaPlayer.OnPreparedListener PreparedListener = new SysPlayerPreparedListener();

	public static MediaPlayer.OnErrorListener ErrorListener = new SysPlayerErrorListener();

	public SysPlayer(VenusActivity handle) {
		venusHandle = handle;
		m_bInitPlayer = false;
		m_bIsPaused = false;
	}

	/**
	 * Checks playing first, then paused, then stopped. If none of these holds, it returns the last
	 * code set elsewhere (CONNECTING, READY, FINISHED, ERROR) unchanged; for example, after
	 * onCompletion with neither flag set, FINISHED comes back.
	 */
	public int playerGetStatus() {
		// True, if this Player is currently playing;
		// false otherwise.
		if (m_pMediaPlayer.isPlaying()) {
			m_nStatus = STATUS_PLAYING;
		} else if (m_bIsPaused) {
			Util.Trace("m_nStatus = STATUS_PAUSED");
			m_nStatus = STATUS_PAUSED;
		} else if (m_bIsStopped) {
			m_nStatus = STATUS_STOPPED;
		}
		return (m_nStatus);
	}

	/**
	 * Only the first call builds the player and returns true; later calls return false and change
	 * nothing. It blocks on the latch until the refresh thread has set playerHandler, and an
	 * interrupt only prints the trace.
	 */
	public boolean playerCreate(int x, int y, int w, int h) {
		boolean bresult = false;
		if (m_pMediaPlayer == null) {
			Util.Trace("[SysPlayer " + "playerCreate : " + x + "," + y + ","
					+ w + "," + h + "]");
			m_pMediaPlayer = new MediaPlayer();

			m_nHalfScrLeft = x;
			m_nHalfScrTop = y;
			m_nHalfScrWidth = w;
			m_nHalfScrHeight = h;

			// the refresh handler lives on its own looper thread
			new Thread(new SysPlayerRefreshRunnable(this)).start();
			try {
				handlerInitLatch.await();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			venusHandle.JavaCreateElement(
					0, "PlayerSYS::Create", w, h, x,
					y);
			bresult = true;
		}

		return bresult;
	}

	/**
	 * second is the start offset, stored in milliseconds for onPrepared, so 30 becomes 30000.
	 * Status is CONNECTING on return and turns READY only when onPrepared runs; any caught player
	 * exception makes the result false.
	 */
	public boolean playerOpen(String strFile, int second) {
		boolean bresult = true;
		m_posttime = second * 1000;

		try {
			Util.Trace("[SysPlayer " + "playerOpen : " + strFile + "]");
			m_strPath = strFile;
			playerShow(true);
			m_nStatus = STATUS_CONNECTING;
			// Cleared so that playerGetTotalTime reads the new file's duration instead of the
			// previous one.
			totalTime = -1;

			m_pMediaPlayer.setDataSource(m_strPath);
			m_pMediaPlayer.prepareAsync();

			if (m_bInitPlayer == false) {
				m_pMediaPlayer.setOnInfoListener(InfoListener);
				m_pMediaPlayer.setOnBufferingUpdateListener(BufferingUpdateListener);
				m_pMediaPlayer.setOnCompletionListener(CompletionListener);
				m_pMediaPlayer.setOnPreparedListener(PreparedListener);
				m_pMediaPlayer.setOnErrorListener(ErrorListener);
			}

			_playerMoveWindowAtBegin(m_nHalfScrLeft, m_nHalfScrTop, m_nHalfScrWidth, m_nHalfScrHeight);
			m_bIsStopped = false;
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			bresult = false;
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
			bresult = false;
		} catch (IOException e3) {
			e3.printStackTrace();
			bresult = false;
		}
		return bresult;
	}

	/**
	 * Pauses only from PLAYING; in any other state it does nothing and still returns true.
	 */
	public boolean playerPause() {
		boolean bresult = true;
		try {
			if (playerGetStatus() == STATUS_PLAYING) {
				m_pMediaPlayer.pause();
				m_bIsPaused = true;
			}
		} catch (Exception e) {
			m_bIsPaused = false;
			e.printStackTrace();
			bresult = false;
		}
		return bresult;
	}

	/**
	 * Returns false while the surface view is not ready; otherwise it starts only from PAUSED or
	 * READY.
	 */
	public boolean playerPlay() {
		boolean bresult = true;
		if (!((MediaView) venusHandle.getSurfaceView()).isSurfaceViewReady()) {
			bresult = false;
		} else {
			try {
				if ((playerGetStatus() == STATUS_PAUSED)
						|| (playerGetStatus() == STATUS_READY)) {
					m_pMediaPlayer.start();
					m_bIsPaused = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				bresult = false;
			}
		}
		return bresult;
	}

	public int playerSetVolume(int value) {
		return 0;
	}

	public int playerGetVolume() {
		return 0;
	}

	/**
	 * Returns 0 while connecting or after an error; otherwise it returns the duration in whole
	 * seconds, read once and cached, so 125500 ms gives 125.
	 */
	public int playerGetTotalTime() {
		int total = 0;

		if (m_nStatus == STATUS_CONNECTING || m_nStatus == STATUS_ERROR) {
			return total;
		}

		if (totalTime == -1) {
			totalTime = m_pMediaPlayer.getDuration() / 1000;
		}
		return totalTime;
	}

	/**
	 * Also refreshes the cached total; the position is truncated to seconds, so 9999 ms reads as
	 * 9.
	 */
	public int playerGetCurTime() {
		totalTime = m_pMediaPlayer.getDuration() / 1000;
		return m_pMediaPlayer.getCurrentPosition() / 1000;
	}

	public int playerGetBufferPercent() {
		return m_nBufferingPercent;
	}

	/**
	 * Stops only from PAUSED, READY, PLAYING, STOPPED or FINISHED. reset returns the player to its
	 * idle state so setDataSource can be called again, and m_bIsStopped makes later status queries
	 * report STOPPED.
	 */
	public boolean playerStop() {
		boolean bresult = true;
		try {
			if ((playerGetStatus() == STATUS_PAUSED)
					|| (playerGetStatus() == STATUS_READY)
					|| (playerGetStatus() == STATUS_PLAYING)
					|| (playerGetStatus() == STATUS_STOPPED)
					|| (playerGetStatus() == STATUS_FINISHED)) {
				m_pMediaPlayer.stop();
				m_pMediaPlayer.reset();
				playerShow(false);
				m_bIsStopped = true;
				m_bIsPaused = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bresult = false;
		}

		return bresult;
	}

	/**
	 * pos is in seconds and is applied only while playing, so 42 seeks to 42000 ms; in other
	 * states nothing happens and the result is true.
	 */
	public boolean playerSeek(int pos) {
		boolean bresult = true;
		try {
			if (playerGetStatus() == STATUS_PLAYING) {
				m_pMediaPlayer.seekTo(pos * 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bresult = false;
		}

		return bresult;
	}

	/**
	 * Does nothing until the surface view is ready. The first ready call binds the display,
	 * attaches the listeners and marks the player initialised; later calls rebind the display and
	 * resume playback if it was paused.
	 */
	public void UpdateSurface() {
		if (((MediaView) venusHandle.getSurfaceView()).isSurfaceViewReady()) {
			if (m_bInitPlayer) {
				m_pMediaPlayer.setDisplay(venusHandle.getSurfaceView().getHolder());
				switch (playerGetStatus()) {
				case STATUS_PAUSED:
					playerPlay();
					break;

				default:
					Util.Trace("UpdateSurface");
					
					break;
				}
			} else {
				Util.Trace("PlayerWD ----UpdateSurface---playinit--in");
				m_pMediaPlayer.setDisplay(venusHandle.getSurfaceView().getHolder());
				if (m_bInitPlayer == false) {
					m_pMediaPlayer.setOnInfoListener(InfoListener);
					m_pMediaPlayer.setOnBufferingUpdateListener(BufferingUpdateListener);
					m_pMediaPlayer.setOnCompletionListener(CompletionListener);
					m_pMediaPlayer.setOnPreparedListener(PreparedListener);
					m_pMediaPlayer.setOnErrorListener(ErrorListener);

					m_bInitPlayer = true;
				}
			}
		}
	}

	public boolean playerShow(boolean bshow) {
		return true;
	}

	public boolean playerMoveWindow(int x, int y, int w, int h) {
		venusHandle.sendMoveWindowMessage(x, y, w, h);

		return true;

	}

	/**
	 * Called from playerOpen with the saved half-screen rectangle, passing it to the activity.
	 */
	private boolean _playerMoveWindowAtBegin(int x, int y, int w, int h) {
		venusHandle.JavaCreateElement(7, "test", w, h, x, y);
		return true;
	}

	/**
	 * Entering full screen sends a fixed 800 by 480 rectangle at the origin; leaving it sends the
	 * rectangle saved by playerCreate.
	 */
	public boolean FullScreen(boolean bFullScreen) {
		if (bFullScreen) {
			venusHandle.JavaCreateElement(4,
					"PlayerSYS::FullScreen", 800, 480, 0, 0);
		} else {
			venusHandle.JavaCreateElement(3,
					"PlayerSYS::FullScreen", m_nHalfScrWidth, m_nHalfScrHeight,
					m_nHalfScrLeft, m_nHalfScrTop);
		}
		return true;
	}

	public boolean playerRelease() {
		if (playerHandler != null) // Create was never called: no refresh looper, no media player
			playerHandler.sendEmptyMessageDelayed(MSG_PLAYERQUIT, 0);
		if (m_pMediaPlayer != null)
			m_pMediaPlayer.release();

		return true;
	}

	public int playerGetWidth() {
		Util.Trace("video true Width is : " + m_pMediaPlayer.getVideoWidth());
		return m_pMediaPlayer.getVideoWidth();
	}

	public int playerGetHeight() {
		Util.Trace("video true Height is : " + m_pMediaPlayer.getVideoHeight());
		return m_pMediaPlayer.getVideoHeight();
	}

	/**
	 * Chooses pause or play from the player's own isPlaying rather than from the cached status.
	 */
	public void playerSwitchPausePlay() {
		if (m_pMediaPlayer.isPlaying()) {
			playerPause();
		} else {
			playerPlay();
		}
	}

	/**
	 * When stopped, reopens the saved path with a blocking prepare and starts playback at once,
	 * only printing any exception; otherwise it stops.
	 */
	public void playerSwitchStopOpen() {
		if (m_bIsStopped) {
			try {
				Util.Trace("playerSwitchStopOpen------to open");
				playerShow(true);
				m_pMediaPlayer.setDataSource(m_strPath);
				m_pMediaPlayer.prepare();
				m_pMediaPlayer.start();
				// This branch runs only when m_bIsStopped is true, so this sets it to false.
				m_bIsStopped = m_bIsStopped ? false : true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Util.Trace("playerSwitchStopOpen------to stop");
			playerStop();
		}
	}
}
