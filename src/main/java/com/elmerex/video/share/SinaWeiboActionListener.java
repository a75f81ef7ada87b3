/*
 * Receives ShareSDK callbacks for the Sina Weibo platform and turns each into a semicolon-joined
 * text "SinaWeibo;<action>;<event>[;fields]". It posts that text as a what-257 message to
 * ShareObserver.handler, so the result reaches Lua on the handler's thread, not the SDK's callback
 * thread. SinaWeiboManager attaches one instance to its platform.
 */
package com.elmerex.video.share;

import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.elmerex.video.Util;

import java.util.HashMap;

class SinaWeiboActionListener implements PlatformActionListener{

	final SinaWeiboManager manager;
	
	SinaWeiboActionListener(SinaWeiboManager manager){
		this.manager = manager;
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		Util.Trace("[shareSdk...sinaWeibo]...onCancel...arg1==" + action);
		// ShareObserver.getInstance creates the observer if none exists yet, so posting works even
		// before any Lua call.
		ShareObserver.getInstance().handler.sendMessage(Message.obtain(ShareObserver.getInstance().handler, 257, "SinaWeibo;" + action + ";onCancel"));
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onComplete(Platform platform, int action, HashMap res) {
		Util.Trace("[shareSdk...sinaWeibo]...onComplete...arg1==" + action + "...arg2==" + res);
		
		// Authorization and user-info completions build identical messages from the platform's
		// stored account data; the res map is only traced.
		if( action == Platform.ACTION_AUTHORIZING ){	
			String Token = platform.getDb().getToken();
			String WeiboPassport = platform.getDb().getTokenSecret();
			String UserIcon = platform.getDb().getUserIcon();
			String UserId = platform.getDb().getUserId();
			String UserName = platform.getDb().getUserName();
			long expiresIn = platform.getDb().getExpiresIn();
			long expiresTime = platform.getDb().getExpiresTime();
			Util.Trace("[shareSdk...sinaWeibo]...token=ACTION_AUTHORIZING=***...tokenSecret==***...userIcon==" + UserIcon + "...userId==" + UserId + "...userName==" + UserName + "...expiresIn==" + expiresIn + "...expiresTime==" + expiresTime);

			// Field order is token, icon, user id, user name, expiresIn, expiresTime, then token
			// secret last; a null value is concatenated as the text "null".
			String callbackFunctionInfo=Token+";"+UserIcon+";"+UserId+";"+UserName+";"+expiresIn+";"+expiresTime+";"+WeiboPassport;
			ShareObserver.getInstance().handler.sendMessage(Message.obtain(ShareObserver.getInstance().handler, 257, "SinaWeibo;" + action + ";onComplete;" + callbackFunctionInfo));
		}
		else if( action == Platform.ACTION_USER_INFOR ){
			String Token = platform.getDb().getToken();
			String WeiboPassport = platform.getDb().getTokenSecret();
			String UserIcon = platform.getDb().getUserIcon();
			String UserId = platform.getDb().getUserId();
			String UserName = platform.getDb().getUserName();
			long expiresIn = platform.getDb().getExpiresIn();
			long expiresTime = platform.getDb().getExpiresTime();
			Util.Trace("[shareSdk...sinaWeibo]...token=ACTION_USER_INFOR=***...tokenSecret==***...userIcon==" + UserIcon + "...userId==" + UserId + "...userName==" + UserName + "...expiresIn==" + expiresIn + "...expiresTime==" + expiresTime);

			String callbackFunctionInfo=Token+";"+UserIcon+";"+UserId+";"+UserName+";"+expiresIn+";"+expiresTime+";"+WeiboPassport;
			ShareObserver.getInstance().handler.sendMessage(Message.obtain(ShareObserver.getInstance().handler, 257, "SinaWeibo;" + action + ";onComplete;" + callbackFunctionInfo));
		}
		else if( action == Platform.ACTION_SHARE){			
			// A finished share carries no extra fields; any other action code posts nothing.
			ShareObserver.getInstance().handler.sendMessage(Message.obtain(ShareObserver.getInstance().handler, 257, "SinaWeibo;" + action + ";onComplete"));
		}		
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Util.Trace("[shareSdk...sinaWeibo]...onError...arg1==" + action);
		// The stack trace and message go only to logs; the posted text carries just the action and
		// "onError".
		throwable.printStackTrace();
		Util.Trace("[shareSdk...sinaWeibo]...Throwable...getClass==" + throwable.getClass());
		Util.Trace("[shareSdk...sinaWeibo]...Throwable...getMessage==" + throwable.getMessage());
		
		ShareObserver.getInstance().handler.sendMessage(Message.obtain(ShareObserver.getInstance().handler, 257, "SinaWeibo;" + action + ";onError"));
	}

}
