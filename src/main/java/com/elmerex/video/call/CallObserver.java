/*
 * Places a phone call or opens the dialer for a number, and first asks for the call permission
 * when the platform requires it. initCall either records the request and asks for permission, or
 * reports the permission as granted to native code and launches the call at once. The getters
 * return the recorded values.
 */
package com.elmerex.video.call;

import android.content.Intent;
import android.net.Uri;

import com.elmerex.video.PermissionManager;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

public class CallObserver
{

	private static CallObserver instance = null;
	private String phoneNumber;
	private int nType;
	private int nCall;
	public static final String TAG = "call";

	private CallObserver(VenusActivity activity)
	{
		phoneNumber = "";
	}

	public static CallObserver getInstance(VenusActivity activity, PermissionManager manager)
	{
		if (instance == null)
		{
			instance = new CallObserver(activity);
		}
		return instance;
	}

	/**
	 * The three values are stored only when permission is requested (SDK 21 and up, not yet
	 * granted). When the permission is already held, the getters keep their defaults or an earlier
	 * request.
	 */
	public void initCall(String phoneNumber, int nType, int nCall)
	{
		if (Util.GetSDK() >= 21 && !PermissionManager.isGranted(PermissionManager.CALL_PHONE))
		{
			this.phoneNumber = phoneNumber;
			this.nType = nType;
			this.nCall = nCall;
			PermissionManager.requestPermission(PermissionManager.CALL_PHONE, 4);
		}
		else
		{
			PermissionManager.nativeSendPermissionResult(Util.buildInt8((short) 4, (short) 1), "");
			CallAction(phoneNumber, nType, nCall);
		}
	}

	private void CallAction(String phoneNumber, int nType, int nCall)
	{
		Util.Trace((new StringBuilder("callphoneNumber: ")).append(phoneNumber).append("nType: ").append(nType).append(" ncall: ").append(nCall).toString());
		if (phoneNumber != null)
		{
			String uri = (new StringBuilder("tel:")).append(phoneNumber).toString();
			Intent intent;
			// An nCall of 1 places the call directly. Any other value only opens the dialer with
			// the number filled in.
			if (nCall == 1)
			{
				intent = new Intent("android.intent.action.CALL");
			}
			else
			{
				intent = new Intent("android.intent.action.DIAL");
			}
			intent.setFlags(0x10000000);
			intent.setData(Uri.parse(uri));
			Util.Trace((new StringBuilder("callintent: ")).append(intent.toString()).toString());
			VenusActivity.appActivity.startActivityForResult(intent, 101);
		}
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public int getType()
	{
		return nType;
	}

	public int getCall()
	{
		return nCall;
	}

	public void callback()
	{
	}
}
