/*
 * Single entry point that forwards player commands to one SysPlayer, which is created only when
 * the "sys" provider is selected. The observer is a process-wide singleton. InitObserver must run
 * before the forwarding methods, since they all dereference the player. DeInitObserver releases
 * and drops the player, so InitObserver is needed again afterwards. Several methods are stubs that
 * return fixed values.
 */
package com.elmerex.video.sysplayer;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

public class SysPlayerObserver {
	public static final String PROVIDER_SYS = "sys";
	
	private String ACTIVE_PROVIDER = null;
	private VenusActivity venusHandle = null;
	private SysPlayer player;
	
	private static SysPlayerObserver instance = null;
	private SysPlayerObserver(VenusActivity handle)
	{
		instance = this;
		venusHandle = handle;
	}

	/**
	 * The handle is used only by the first call; later calls return the existing instance and
	 * ignore it.
	 */
	public static SysPlayerObserver getInstance(VenusActivity handle)
	{
		Util.Trace("PlayerObserver::getInstance1-------------------");
		if (instance == null){
			instance = new SysPlayerObserver(handle);
			Util.Trace("PlayerObserver::getInstance2");
		}
		return instance;
	}
	
	/**
	 * The provider is recorded even when it is not "sys"; in that case no player is made and false
	 * is returned. An existing player is reused rather than replaced.
	 */
	public boolean InitObserver(String provider)
	{
		Util.Trace("InitObserver " + provider);
		
		boolean bresult = false;
		ACTIVE_PROVIDER = provider;
		Util.Trace("InitObserver ----ACTIVE_PROVIDER--" + ACTIVE_PROVIDER);
		if (PROVIDER_SYS.equals(ACTIVE_PROVIDER))
		{
			if (player == null) 
				player = new SysPlayer(venusHandle);
			venusHandle.javaSetMediaplayerType(9);
			Util.Trace("InitObserver ----player--" + player);
			bresult = true;
		}

		return bresult;
	}
	
	public void DeInitObserver()
	{
		ACTIVE_PROVIDER = null;
		if(player != null)
		{
			player.playerRelease();
			player = null;
		}
	}
	
	public String getPlayerProvider()
	{
		return ACTIVE_PROVIDER;
	}

	public boolean Create(int x, int y, int w, int h)
	{
		Util.Trace("playObserver ----Create--" + x +","+ y +","+ w +","+ h);
		return player.playerCreate(x, y, w, h);
	}

	public boolean Release()
	{
		return player.playerRelease();
	}
	
	/**
	 * Always returns true, whatever playerMoveWindow returns.
	 */
	public boolean MoveWindow(int x, int y, int w, int h)
	{
		player.playerMoveWindow(x, y, w, h);
		return true;
	}
	
	public boolean FullScreen(boolean bFullScreen)
	{
		return player.FullScreen(bFullScreen);
	}

	/**
	 * type is not passed on; second is the start offset in seconds.
	 */
	public boolean Open(String strFile,int second,int type)
	{
		Util.Trace("Open ----IN--" + strFile);
		return player.playerOpen(strFile,second);
	}

	public boolean Play()
	{
		return player.playerPlay();
	}

	public boolean Pause()
	{
		Util.Trace("PlayerWD ----Pause");
		return player.playerPause();
	}

	public boolean Stop()
	{
		return player.playerStop();
	}

	public boolean Seek(int pos)
	{
		return player.playerSeek(pos);
	}

	public int GetVolume()
	{
		return player.playerGetVolume();
	}

	public int SetVolume(int value)
	{
		return player.playerSetVolume(value);
	}

	public boolean DrawPicture(short  pWidth[], int sz, int  pXsrc[], int  pYsrc[],int  pXdst[], int   pYdst[])
	{
		return true;
	}

	public int GetCurTime()
	{
		return player.playerGetCurTime();
	}

	public int GetTotalTime()
	{
		return player.playerGetTotalTime();
	}

	public int GetBufferPercent()
	{
		return player.playerGetBufferPercent();	
	}

	/**
	 * Queries the status twice, once for the trace and once for the result.
	 */
	public int GetStatus()
	{
		Util.Trace("PlayerWD ----GetStatus--" + player.playerGetStatus());
		return player.playerGetStatus();	
	}

	public boolean Show(boolean bshow)
	{
		return player.playerShow(bshow);
	}

	public int GetPlayerState2(int para)
	{
		return 0;
	}

	public boolean BeginShow()
	{
		return true;
	}

	public boolean UpdateSurface()
	{
		player.UpdateSurface();
		return true;
	}

	public int GetRawPicture(int [] RawPic)
	{
		return 0;
	}

	public boolean EndShow()
	{
		return true;
	}

	public int GetVideoWidth()
	{
		return player.playerGetWidth();
	}

	public int GetVideoHeight()
	{
		return player.playerGetHeight();	
	}
}
