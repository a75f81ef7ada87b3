/*
 * Turns network and airplane mode broadcasts into messages on Util's handler instead of acting on
 * them directly. While the connected type is 0, wifi broadcasts or a pending wait for connection
 * post code 0. Connectivity changes post code 0 with the type name and a connected flag, and
 * airplane mode changes post code 1. Each post first removes pending messages with the same code
 * and is delayed, so a burst of broadcasts yields one message once it settles.
 */
package com.elmerex.video.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.connection.ConnectionGeneral;

public class MonitorConnection extends MonitorBase {

	@Override
	public boolean start(VenusActivity activity) {
		return true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Util.Trace("ACTION::" + action);

		// Because && binds tighter than ||, this reads as: type 0, and either one of the four wifi
		// actions with WIFI_STATE 2 or Util_WaitforConnConnected set. The flag matches any action.
		if(Util.m_nNetwork_Connected_Type == 0
				&& ((action.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)
					|| action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)
					|| action.equalsIgnoreCase(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
					|| action.equalsIgnoreCase(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
					&& Util.WIFI_STATE == 2 || Util.Util_WaitforConnConnected)){

			Message nMessage = Util.getInstance().getUtilHandler().obtainMessage(0);
			Bundle b = new Bundle();
			b.putInt("NET_TYPE", 0);
			nMessage.setData(b);
			// Removing before sending keeps only one pending message, so each new broadcast pushes
			// delivery back to 1000 ms after the latest one.
			Util.getInstance().getUtilHandler().removeMessages(0);
			Util.getInstance().getUtilHandler().sendMessageDelayed(nMessage,1000);
		}else{
			if(action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)){
				Util.Trace("MonitorConnection:: Util.m_nNetwork_Connected_Type = "+Util.m_nNetwork_Connected_Type);

				NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				String typeName = networkInfo.getTypeName();

				Message nMessage = Util.getInstance().getUtilHandler().obtainMessage(0);
				Bundle b = new Bundle();
				b.putInt("NET_TYPE",Util.m_nNetwork_Connected_Type);
				b.putString("TYPE_NAME", typeName);
				Util.Trace("MonitorConnection::typeName ="+typeName);
				// Starts from whether any network is connected or connecting. The block below can
				// only raise it to true.
				boolean connected=isNetworkAvailable(VenusActivity.appActivity);
				
				// Unknown network type names are mapped to mobile or wifi when such a connection exists
				if (!typeName.toLowerCase().equalsIgnoreCase("mobile")
						&& !typeName.toLowerCase().equalsIgnoreCase("wifi")) {
					// Mobile is checked first, so it wins when both are up. If neither is up, the
					// original name and the computed flag stay.
					if (ConnectionGeneral.isMobileConnected()) {
						 b.putString("TYPE_NAME", "mobile");
						 connected = true;
		     	     } else if (ConnectionGeneral.isWifiConnected()) {
		     	    	 b.putString("TYPE_NAME", "wifi");
		     	    	 connected = true;
		     	     }
		         }
				b.putBoolean("connect", connected);
				
				Util.Trace("MonitorConnection:: connected: " + connected);
				nMessage.setData(b);
				Util.getInstance().getUtilHandler().removeMessages(0);
				Util.getInstance().getUtilHandler().sendMessageDelayed(nMessage,1000);
			}else {				
				if(action.equalsIgnoreCase(Intent.ACTION_AIRPLANE_MODE_CHANGED)){
					// Carries no data. The 500 ms delay collapses repeated airplane mode changes
					// into one message.
					Message nMessage = Util.getInstance().getUtilHandler().obtainMessage(1);					
					Util.getInstance().getUtilHandler().removeMessages(1);
					Util.getInstance().getUtilHandler().sendMessageDelayed(nMessage,500);					
				}
			}
		}		
	}
	/**
	 * Returns true as soon as any network reports CONNECTED or CONNECTING, so a link still being
	 * set up counts. A missing service or network list gives false.
	 */
	public static boolean isNetworkAvailable(Context context) { 
		ConnectivityManager cm = (ConnectivityManager) context 
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) { 
			NetworkInfo[] info = cm.getAllNetworkInfo(); 
			Util.Trace("info====@@@==isNetworkAvailable==========="+info);
			if(info != null) {
				for (int i = 0; i < info.length; i++) { 
					Util.Trace("info[i]====@@@===getState=========="+info[i].getState());
					if ((info[i].getState() == NetworkInfo.State.CONNECTED) || (info[i].getState() == NetworkInfo.State.CONNECTING)) { 
						return true; 
					} 
				}
			}
		} 
		return false; 
	} 

	@Override
	public IntentFilter createIntentFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		myIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		myIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		myIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

		return myIntentFilter;
	}

	@Override
	public boolean attach(VenusActivity appActivity) {
		this.activity = appActivity;
		return true;
	}
}
