/*
 * Bridges share and sign-in requests from Lua to the social platforms. execute matches the action
 * name, takes positional arguments from the JSON array and calls a private method. That method
 * either hands the call to the WeixinManager, SinaWeiboManager or QQConnect singleton or only
 * writes a trace. Replies come two ways: execute returns an immediate LuaResult, while platform
 * outcomes arrive later as what-257 messages on the static handler, which forwards them to the
 * callback id saved by a "setListen" action. Lua must send setListen before any auth or share
 * whose result it needs, since messages handled while no listener is set are dropped.
 */
package com.elmerex.video.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareObserver extends LuaContent{
	/**
	 * Created when the class loads; the no-argument Handler constructor binds to the current
	 * thread's Looper and throws without one, so the class must first be touched on a Looper
	 * thread such as the main thread.
	 */
	public static Handler        handler = new ShareObserverHandler();
	/**
	 * Callback id from the latest setListen, read by ShareObserverHandler; null until then, and
	 * each new setListen replaces the previous id.
	 */
	static String               listenAction = null;
	private static ShareObserver instance = null;
	/**
	 * Lazily creates the singleton; because the constructor also assigns instance, any direct
	 * construction replaces what this returns afterwards.
	 */
	public static ShareObserver getInstance() {
		if( instance == null)
			instance = new ShareObserver();
		return instance;
	}
	public Context context = null;
	public ShareObserver(){
		instance = this;
		// Read once here, so a later change to VenusActivity.appContext is not seen; this context
		// is what every manager singleton below receives.
		context = VenusActivity.appContext;
	}
	
	
	
	
	@Override
	public boolean isSynch(String action) {
		// Only traces the action and answers false for every action name.
		Util.Trace("[shareSdk]isSynch...action==" + action);
		return false;
	}
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId){
		LuaResult result = null;
		LuaResult.Status status = LuaResult.Status.OK;
		String  ret = "";
		try{
			Util.Trace("[shareSdk]execute...action==" + action);
			if( action.equals("setListen"))
			{
				// setListen ignores args and returns null rather than a LuaResult, so it produces
				// no immediate status.
				listenAction = callbackId;
				return null;
			}
			else if(action.equals("shareByWeixin")){
				shareByWeixin(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
			}
			else if(action.equals("shareByWeixinFriends")){
				// The "shareByWeixinFriends" action name is routed to the Moments share.
				shareByWeixinMoments(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
			}
			else if(action.equals("shareBySinaWeibo")){
				shareBySinaWeibo(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
			}
			else if(action.equals("shareByTencentWeibo")){
				// Tencent Weibo takes only three arguments: type, text and image path.
				shareByTencentWeibo(args.getInt(0),args.getString(1),args.getString(2));
			}
			else if(action.equals("shareByShortMessage")){
				shareByShortMessage(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
			}
			else if(action.equals("shareByQQ")){
				shareByQQ(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
			}
			else if(action.equals("shareByQZone")){
				// QZone needs seven entries: type, title, comment, text, url, image path, then
				// site url at index 6.
				shareByQZone(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4),args.getString(5),args.getString(6));
			}
			else if(action.equals("shareByYiXin")){
				// Index 5 is read as an int flag, unlike the string tails of the other shares.
				shareByYiXin(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4),args.getInt(5));
			}
			else if(action.equals("shareByRenren")){
				shareByRenren(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4),args.getString(5));
			}
			else if(action.equals("shareByEverNote")){
				shareByEverNote(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
			}
			else if(action.equals("authBySinaWeibo")){
				authBySinaWeibo();
			}
			else if(action.equals("authByQQ")){
				authByQQ();
			}
			else if(action.equals("authByRenren")){
				authByRenren();
			}
			else if(action.equals("authByEverNote")){
				authByEverNote();
			}
			else if(action.equals("authByQQConnect")){
				authByQQConnect();
			}
			else if(action.equals("shareToTcByQQConnect")){
				shareToTcByQQConnect(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
			}
			else if(action.equals("cancelAuthByQQConnect")){
				Util.Trace("[shareSdk]execute...ACTION_CancelAuthByQQConnect==" + action);
				cancelAuthByQQConnect();
			}
			else if(action.equals("setAuthInfoBySinaWeibo")){
				Util.Trace("[shareSdk]execute...ACTION_setAuthInfoBySinaWeibo==" + action);
				setAuthInfoBySinaWeibo(args.getString(0),args.getString(1),args.getString(2),args.getString(3));
			}
			else if(action.equals("setAuthInfoByRenren")){
				Util.Trace("[shareSdk]execute...ACTION_setAuthInfoByRenren==" + action);
				setAuthInfoByRenren(args.getString(0),args.getString(1),args.getString(2),args.getString(3));
			}
			else if(action.equals("setAuthInfoByEverNote")){
				Util.Trace("[shareSdk]execute...ACTION_setAuthInfoByEverNote==" + action);
				setAuthInfoByEverNote(args.getString(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
			}
			else if(action.equals("setAuthInfoByQQConnect")){
				Util.Trace("[shareSdk]execute...ACTION_setAuthInfoByQQConnect==" + action);
				setAuthInfoByQQConnect(args.getString(0),args.getString(1),args.getString(2),args.getString(3));
			}
			else if(action.equals("shareToQQByQQConnect")){
				shareToQQByQQConnect(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
			}
			else if(action.equals("shareToQzoneByQQConnect")){
				shareToQzoneByQQConnect(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
			}
			else if(action.equals("authByYoudao")){
				authByYoudao();
			}
			else if(action.equals("setAuthInfoByYoudao")){
				Util.Trace("[shareSdk]execute...setAuthInfoByYoudao==" + action);
				setAuthInfoByYoudao(args.getString(0),args.getString(1),args.getString(2),args.getString(3));
			}
			else if(action.equals("shareByYoudao")){
				shareByYoudao(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4),args.getString(5));
			}
			else if(action.equals("authByWechat")){
				authByWechat();
			}
			else if(action.equals("shareByFetion")){
				// optString yields an empty string for a missing index, so the Fetion actions
				// never raise JSONException on short arrays.
				shareByFetion(args.optString(0),args.optString(1));
			}
			else if(action.equals("shareByFetionFriends")){
				shareByFetionFriends(args.optString(0),args.optString(1),args.optString(2),args.optString(3),args.optString(4));
			}
			else if( action.equals("isAppInstalled"))
				ret = isPackageInstalled(args.getString(0));	
	
			// ret stays empty for every action except isAppInstalled; unrecognised action names
			// fall through every branch and also get OK with an empty string.
			result = new LuaResult(status,ret);
		}
        catch(JSONException e){
        	status = LuaResult.Status.JSON_EXCEPTION;
        	result = new LuaResult(status);
        }
        return result;
	}
	/**
	 * Answers as the strings "true" or "false" because LuaResult carries text. For example, a name
	 * present in the installed list is copied into appInfo and turned into "true".
	 */
	private String isPackageInstalled(String packagename){
		Util.Trace("[sharesdk]...isAppInstalled...packageName==" + packagename);
		PackageManager pm = VenusActivity.appActivity.getPackageManager();
		// Flags 0 request plain package entries; only packageName is compared.
		List<PackageInfo> appList = pm.getInstalledPackages(0);
		String appInfo = "";
		Util.Trace("[isAppInstalled] packageName ="+packagename);
		for (int i = 0; i < appList.size(); i++){
			PackageInfo pinfo = appList.get(i);
			// The scan does not stop on a match; appInfo keeps the matched name, which equals
			// packagename, or stays empty.
			appInfo = pinfo.packageName.equals(packagename)? pinfo.packageName:appInfo;
		}
		Util.Trace("[isAppInstalled] appInfo"+appInfo);
		// An empty appInfo is the only not-found signal.
		if ( ! appInfo.equals("") ){
			Util.Trace("appInfo==" + "not=equals=kong==");
			appInfo = "true";
      	}else{
			appInfo = "false";
      	}
		return appInfo;
	}
    //分享信息
	private void shareByShortMessage(int shareType,String toPhoneNumber,String subject,String text,String starPicPath){
		// Only traces the request; nothing is sent and no result reaches the listener.
		Util.Trace("[sharesdk]...shareByShortMessage...shareType==" + shareType + "...address==" + toPhoneNumber + "...title==" + subject + "...text==" + text + "...imagePath==" + starPicPath);
	
	}	
	//分享信息
	public void shareByWeixin(int shareType,String title,String text,String starPicPath,String url){	
		Util.Trace("[sharesdk]...shareByWeixin...shareType==" + shareType + "...title==" + title + "...desc==" + text + "...imagePath==" + starPicPath + "...url==" + url);
		// Arguments pass through unchanged; the outcome, if any, is reported by WeixinManager
		// rather than returned here.
		WeixinManager.getInstance(context).share(shareType,title,text,starPicPath,url);	
	}
    //分享信息
	private void shareByWeixinMoments(int shareType,String title,String text,String starPicPath,String url){
		Util.Trace("[sharesdk]...shareByWeixinMoments...shareType==" + shareType + "...title==" + title + "...desc==" + text + "...imagePath==" + starPicPath + "...url==" + url);
		WeixinManager.getInstance(context).shareToMoments(shareType,title,text,starPicPath,url);
	}		
	//分享信息
	private void shareBySinaWeibo(int shareType,String text,String starPicPath,String ShareTitle,String url){
		Util.Trace("[sharesdk]...shareBySinaWeibo...shareType==" + shareType + "...text==" + text + "...imagePath==" + starPicPath + "...title==" + ShareTitle + "...titleurl==" + url);
		// Argument order changes here: text comes before image, title and url to match
		// SinaWeiboManager.share. Only shareType 1 or 2 leads to a share.
		SinaWeiboManager.getInstance(context).share(shareType, text, starPicPath, ShareTitle, url);
	}
	//分享信息
	private void shareByTencentWeibo(int shareType,String text,String starPicPath){	
		// Tencent Weibo, QQ, QZone, YiXin, Renren and EverNote shares below only trace their
		// arguments and send nothing.
		Util.Trace("[sharesdk]...shareByTencentWeibo...shareType==" + shareType + "...text==" + text + "...imagePath==" + starPicPath);
	}
	//分享信息
	private void shareByQQ(int shareType,String text,String starPicPath,String title,String url){	
		Util.Trace("[sharesdk]...shareByQQ...shareType==" + shareType + "...text==" + text + "...imagePath==" + starPicPath);
	}
	//分享信息
	private void shareByQZone(int shareType,String ShareTitle,String comment,String text,String url,String starPicPath,String siteUrl){	
		Util.Trace("[sharesdk]...shareByQZone...shareType==" + shareType + "...text==" + text + "...imagePath==" + starPicPath);
	}
	//分享信息
	private void shareByYiXin(int shareType,String title,String text,String starPicPath,String url,int isFriendCircle){	
		Util.Trace("[sharesdk]...shareByYiXin...shareType==" + shareType + "...title==" + title + "...desc==" + text + "...imagePath==" + starPicPath + "...url==" + url + "...isFriendCircle==" + isFriendCircle);
	}
	//分享信息
	private void shareByRenren(int shareType,String text,String starPicPath,String title,String url,String imageUrl){	
		Util.Trace("[sharesdk]...shareByRenren...shareType==" + shareType + "...text==" + text + "...imagePath==" + starPicPath + "...title==" + title + "...titleurl==" + url);
	}
	//分享信息
	private void shareByEverNote(int shareType,String text,String starPicPath,String title,String url){	
		Util.Trace("[sharesdk]...shareByEverNote...shareType==" + shareType + "...text==" + text + "...imagePath==" + starPicPath + "...title==" + title + "...titleurl==" + url);
	}
	
	//登录信息
	private void authBySinaWeibo(){	
		Util.Trace("[sharesdk]...authBySinaWeibo...==");		
		// The result comes back through SinaWeiboActionListener as an ACTION_AUTHORIZING message
		// carrying the token fields.
		SinaWeiboManager.getInstance(context).authorize();
	}
	//登录信息
	private void authByQQ(){	
		// QQ, Renren and EverNote sign-ins below only trace.
		Util.Trace("[sharesdk]...authByQQ...==");		
	}	
	//登录信息
	private void authByRenren(){	
		Util.Trace("[sharesdk]...authByRenren...==");		
	}
	//登录信息
	private void authByEverNote(){	
		Util.Trace("[sharesdk]...authByEverNote...==");		
	}
	//登录信息
	private void authByQQConnect(){
		Util.Trace("[sharesdk]...authByQQConnect...==");		
		// Sign-in through QQConnect; any reply is QQConnect's to deliver.
		QQConnect.getInstance(context).login();
	}
	//分享信息
	private void shareToTcByQQConnect(int shareType,String text,String starPicPath,String title,String url){	
		Util.Trace("[sharesdk]...shareToTcByQQConnect...shareType==" + shareType + "...text==" + text + "...imagePath==" + starPicPath);
		// Indexes 3 and 4 are still read by execute, but empty strings are passed for title and
		// url.
		QQConnect.getInstance(context).shareToTc(shareType, text, starPicPath, "", "");
	}	
	//取消登录
	private void cancelAuthByQQConnect(){	
		Util.Trace("[sharesdk]...cancelAuthByQQConnect...==");
		QQConnect.getInstance(context).cancelAuth();
	}
	
	private void setAuthInfoBySinaWeibo(String token,String tokenSecret,String userId,String expiresTime){
		// Token and secret are masked in the trace; only user id and expiry are printed.
		Util.Trace("[sharesdk]...setAuthInfoBySinaWeibo...=token=***...tokenSecret==***...userId==" + userId + "...expiresTime==" + expiresTime);
		// expiresTime must parse as a long number of milliseconds, otherwise NumberFormatException
		// escapes execute.
		SinaWeiboManager.getInstance(context).setAuthInfo( token, tokenSecret,  userId, expiresTime);		
	}
	private void setAuthInfoByRenren(String token,String tokenSecret,String userId,String expiresTime){
//		认证信息
		Util.Trace("[sharesdk]...setAuthInfoByRenren...=token=***...tokenSecret==***...userId==" + userId + "...expiresTime==" + expiresTime);
	}
	private void setAuthInfoByEverNote(String token,String tokenSecret,String userId,String expiresTime,String notestoreUrl){
//		认证信息
		Util.Trace("[sharesdk]...setAuthInfoByEverNote...=token=***...tokenSecret==***...userId==" + userId + "...expiresTime==" + expiresTime + "...notestoreUrl==" + notestoreUrl);
	}
	private void setAuthInfoByQQConnect(String token,String tokenSecret,String userId,String expiresTime){
		Util.Trace("[sharesdk]...setAuthInfoByQQConnect...=token=***...tokenSecret==***...userId==" + userId + "...expiresTime==" + expiresTime);
		// All four values are forwarded unchanged to QQConnect.
		QQConnect.getInstance(context).setAuthInfo(token, tokenSecret, userId, expiresTime);
	}
	//分享信息
	private void shareToQQByQQConnect(int shareType,String text,String starPicPath,String title,String url){	
		Util.Trace("[sharesdk]...shareToQQByQQConnect...shareType==" + shareType + "...text==" + text + "...imagePath==" + starPicPath);
		QQConnect.getInstance(context).shareToQQ(shareType,text,starPicPath,title,url);
	}	
	//分享信息
	private void shareToQzoneByQQConnect(int shareType,String text,String starPicPath,String site,String siteUrl){	
		Util.Trace("[sharesdk]...shareToQzoneByQQConnect...shareType==" + shareType + "...text==" + text + "...imagePath==" + starPicPath);
		// site and siteUrl travel in the positions the QQ share uses for title and url.
		QQConnect.getInstance(context).shareToQzone(shareType,text,starPicPath,site,siteUrl);
	}	
	//登录信息
	private void authByYoudao(){	
		// Youdao sign-in, auth info and share below only trace.
		Util.Trace("[sharesdk]...authByYoudao...==");		
	}
	private void setAuthInfoByYoudao(String token,String tokenSecret,String userId,String expiresTime){
		Util.Trace("[sharesdk]...setAuthInfoByYoudao...=token=***...tokenSecret==***...userId==" + userId + "...expiresTime==" + expiresTime);		
	}
	//分享信息
	private void shareByYoudao(int shareType,String text,String starPicPath,String ShareTitle,String url,String comment){	
		Util.Trace("[sharesdk]...shareByYoudao...shareType==" + shareType + "...text==" + text + "...imagePath==" + starPicPath + "...title==" + ShareTitle + "...titleurl==" + url+ "...comment==" + comment);
	}	
	
	//登录信息
	private void authByWechat(){	
		Util.Trace("[sharesdk]...authByWechat...==");		
		// Calls clearAccount on WeixinManager instead of starting a sign-in.
		WeixinManager.getInstance(context).clearAccount();
	}
	//分享信息
	private void shareByFetionFriends(String text,String starPicPath,String imageThumbPath,String videoUrl,String videoThumbPath){	
		// Both Fetion shares only trace their arguments.
		Util.Trace("[sharesdk]...shareByFetionFriends...text==" + text + "...imagePath==" + starPicPath + "...imageThumbPath==" + imageThumbPath  + "...videoUrl==" + videoUrl  + "...videoThumbPath==" + videoThumbPath);
	}		
	//分享信息
	private void shareByFetion(String text,String starPicPath){	
		Util.Trace("[sharesdk]...shareByFetion...text==" + text + "...imagePath==" + starPicPath);
	}	
}
