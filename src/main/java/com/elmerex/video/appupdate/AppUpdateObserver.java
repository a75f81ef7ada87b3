/*
 * Keeps one lazily created instance that starts UpdateService with the app's display name and a
 * download URL as extras.
 */
package com.elmerex.video.appupdate;

import android.content.Context;
import android.content.Intent;

import com.elmerex.video.VenusActivity;

public class AppUpdateObserver	{
	private static AppUpdateObserver instance = null;
	private Context context = null;
	
	/**
	 * Captures VenusActivity.appActivity once, so the shared instance keeps whichever activity was
	 * current at the first getInstance call.
	 */
	public AppUpdateObserver()	{
		this.context = VenusActivity.appActivity;
	}
	
	public static AppUpdateObserver getInstance()	{
		if (null == AppUpdateObserver.instance)	{
			AppUpdateObserver.instance = new AppUpdateObserver();
		}
		
		return AppUpdateObserver.instance;
	}

	public void startUpdate(String url)	{
		//启动应用升级
		Intent intent_service = new Intent(this.context, UpdateService.class);
		// The name is looked up by resource identifier at run time, and UpdateService resolves it
		// again itself rather than reading this extra.
		String appName = this.context.getResources().getString(this.context.getResources().getIdentifier("app_name", "string", this.context.getPackageName()));
		intent_service.putExtra("app_name", appName);
		intent_service.putExtra("app_url", url);
		this.context.startService(intent_service);
	}

}
