/*
 * Lazily created singleton around the ShareSDK "SinaWeibo" Platform, with one
 * SinaWeiboActionListener attached at construction. authorize, setAuthInfo and share act on that
 * platform, and their outcomes return only through the listener.
 */
package com.elmerex.video.share;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

import java.io.File;

public class SinaWeiboManager{
	
	private static SinaWeiboManager instance = null;
	private Platform platform = null;
	private PlatformActionListener actionListener;
	private Context context;
	
	private SinaWeiboManager(Context context){
		actionListener = new SinaWeiboActionListener(this);
		this.context = context;
		// The platform comes from VenusActivity.appContext; the passed context is used only for
		// the unsupported-type Toast.
		platform = ShareSDK.getPlatform(VenusActivity.appContext, "SinaWeibo");
		Util.Trace("[sharesdk]sinaWeibo===" + platform);
		platform.setPlatformActionListener(actionListener);
	}
	
	/**
	 * Only the first caller's context is kept; later contexts are ignored.
	 */
	public static SinaWeiboManager getInstance(Context context){
		if( instance == null)
			instance = new SinaWeiboManager(context);
		return instance;
	}
	
	public void authorize(){
		platform.authorize();
	}
	
	public void setAuthInfo(String token, String tokenSecret, String userId, String expiresTime){
		PlatformDb dataBase = platform.getDb();
		dataBase.putToken(token);
		dataBase.putTokenSecret(tokenSecret);
		dataBase.putUserId(userId);
		// expiresTime is an absolute time in milliseconds; store the remaining seconds
		dataBase.putExpiresIn((Long.parseLong(expiresTime) - System.currentTimeMillis() ) /1000 );
	}
		
	/**
	 * shareType 1 shares text with title and link; 2 adds an image; any other value shows a Toast
	 * and returns without sharing.
	 */
	public void share(int shareType, String sendContent,String imgPath,String title,String url){
		Platform.ShareParams params = new Platform.ShareParams();
		switch( shareType){
		case 1:{
			params.setShareType( Platform.SHARE_TEXT);
			params.setTitle(title);
			params.setTitleUrl(url);
			params.setText(sendContent);
			break;
		}
		case 2:{
			params.setShareType( Platform.SHARE_IMAGE);
			params.setTitle(title);
			params.setTitleUrl(url);
			params.setText(sendContent);
			// Only these three spellings count as remote; "https" also matches via its "http"
			// prefix, and other casings are treated as local paths.
			if( imgPath.startsWith("http") || imgPath.startsWith("HTTP") || imgPath.startsWith("Http")){
				Util.Trace("[shareSdk...sinaWeibo]...imagePath=startsWith=http=");	
				params.setImageUrl(imgPath);
			}
			else{
				Util.Trace("[shareSdk...sinaWeibo]...imagePath===not====startsWith=http=");
				File file = new File(imgPath);
				// A missing local file returns silently, so no share runs and no listener message
				// reaches Lua.
				if( file.exists())
					params.setImagePath(imgPath);
				else{
					Util.Trace("[shareSdk...sinaWeibo]...image=not=exist=");
					return;
				}
			}
			break;
		}
		default:
			Toast.makeText(context, "this sharetype is not support!", Toast.LENGTH_LONG).show();		
			return;
		}			
		// Runs asynchronously; success, cancel or error arrives through SinaWeiboActionListener.
		platform.share(params);
	}
}
