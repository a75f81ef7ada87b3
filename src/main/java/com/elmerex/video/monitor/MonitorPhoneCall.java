/*
 * Reports call activity to the native side as event 280/1. It sends value 0 when an outgoing call
 * starts or the phone rings, and 1 when the phone returns to idle.
 */
package com.elmerex.video.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

public class MonitorPhoneCall extends MonitorBase {

	
	/**
	 * Nothing to set up, and it always reports success.
	 */
	@Override
	public boolean start(VenusActivity activity) {
		return true;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); 
		Util.Trace("WriteLogs:  ACTION::" + action);
		if(Intent.ACTION_NEW_OUTGOING_CALL.equals(action)){
			Util.Trace("===onReceive===ACTION_NEW_OUTGOING_CALL===");			
			VenusActivity.getInstance().nativesendevent(280,  1, 0);
		}else{
			// Any other action reads the current call state from TelephonyManager rather than from
			// the intent's extras.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch(tm.getCallState()){  
			case TelephonyManager.CALL_STATE_IDLE:
				Util.Trace("===onReceive===CALL_STATE_IDLE===");
				VenusActivity.getInstance().nativesendevent(280,  1, 1); 
				break;
			// Off-hook sends nothing, so after a ringing call is answered the last value sent
			// stays 0.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Util.Trace("===onReceive===CALL_STATE_OFFHOOK===");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				VenusActivity.getInstance().nativesendevent(280,  1, 0); 
				Util.Trace("===onReceive===CALL_STATE_RINGING===");
				break;
			default:
				break;              
			}		
		}


	}
	

	@Override
	public boolean attach(VenusActivity appActivity) {
		this.activity = appActivity;
		return true;
	}

	@Override
	public IntentFilter createIntentFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		// These literal strings are the values of Intent.ACTION_NEW_OUTGOING_CALL and
		// TelephonyManager.ACTION_PHONE_STATE_CHANGED.
		myIntentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		myIntentFilter.addAction("android.intent.action.PHONE_STATE");
		return myIntentFilter;
	}

}
