package com.elmerex.video.connection;

import android.net.ConnectivityManager;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

/*
 *  
	@ Function: This class implements the runnable interface with run()
 */
class ConnectionGeneral$1 implements Runnable {
	final ConnectionGeneral general;

    ConnectionGeneral$1( final ConnectionGeneral general )
    {
        super();
        this.general = general;
    }
    
	@Override
	public void run() 
	{
		int nRetryCount = 5;
		do 
		{
			// try to get connectivity type again
			this.general.refreshNetworkType(); 
			if (ConnectionGeneral.networkType == ConnectivityManager.TYPE_MOBILE)
			{
				if( ConnectionGeneral.isConnected() )
				{
					Util.Trace("Open APN successfully... 2");
					
					VenusActivity.getInstance().nativesendevent(260, 1, 0);
					
					Util.m_nNetwork_Connected_Type = 1;
					ConnectionGeneral.connecting = false;
					return;
				}
			}
			else if (ConnectionGeneral.networkType == ConnectivityManager.TYPE_WIFI)
			{
				if( ConnectionGeneral.isConnected() )
				{
					Util.Trace("Now connect Net");
					
					VenusActivity.getInstance().nativesendevent(260, 1, 0);
					return;
				}
			}
			else
			{
				if( ConnectionGeneral.isConnected() )
				{					
					VenusActivity.getInstance().nativesendevent(260, 1, 0);
					return;
				}
			}
			
			nRetryCount --;
			try 
			{
				Thread.sleep(1000);
			} 
			catch (InterruptedException e) 
			{
			}
		} while (nRetryCount > 0);
		
		Util.Trace("Send message ENetworkError_Trans_ShowNetSetting out...2");
		
		VenusActivity.getInstance().nativesendevent(261, 5, 0);
	}

}
