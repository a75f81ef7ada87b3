/*
 * Downloads an APK from the URL in the start intent, shows its progress in a custom notification,
 * and opens the installer only when the file carries this package's name and signatures.
 * onStartCommand prepares FileUtil.apkFile, builds the notification and starts a worker thread.
 * downloadFile runs on that thread and sends progress as code 2, and the thread then sends 1 on a
 * signature match or 0 on a mismatch or error. A Handler made on the thread calling
 * startDownloadThread handles these messages. notificationId doubles as a busy flag: it is 101
 * while downloading and goes back to 0 when the handler finishes, fails or meets an unknown code.
 */
package com.elmerex.video.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.elmerex.video.Util;
import com.elmerex.video.VenusApplication;
import com.calnolor.ipudong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateService extends Service {
	NotificationManager notificationManager;
	Notification notification;
	RemoteViews remoteViews;
	PendingIntent pendingIntent;
	Intent clickIntent;
	/**
	 * Zero means no download is in progress, and onStartCommand only begins a new download while
	 * it is zero.
	 */
	int notificationId = 0;

	
	/**
	 * Static and replaced on every start command carrying a URL, even while a download runs; the
	 * worker reads it once when it starts.
	 */
	public static String downloadUrl = null;
	String appName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int res = 0;
		// find name
		appName = getResources().getString(getResources().getIdentifier("app_name", "string", getPackageName()));
		// Without an intent or URL nothing starts and 0 is returned directly.
		if (intent == null || intent.getStringExtra("app_url") == null ) {
			return res;
		}
		downloadUrl = intent.getStringExtra("app_url");
		Util.Trace("UpdateService=onStartCommand==down_url===@@@=" + downloadUrl);
		// A second start while busy only updates downloadUrl, so only one worker and one
		// notification exist at a time.
		if (notificationId == 0)	{
			FileUtil.prepareDownloadFile(appName);
			createNotification();//创建通知
			startDownloadThread();//创建工作线程
		}
		res = super.onStartCommand(intent, flags, startId);
		return res;
	}

	public void startDownloadThread()	{
				
		// Built on the thread calling this method (onStartCommand's thread), so handleMessage runs
		// there rather than on the worker, which only sends messages.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String str = null;
				switch (msg.what) {
					case 0://fail
						remoteViews.setTextViewText(R.id.showNoitficationProcessContent, UpdateService.this.appName + "下载失败");
						// Same request code and flag as in createNotification, so this refreshes
						// that pending intent, and tapping the failure notice sends the click
						// broadcast that UpdateReceiver handles.
						pendingIntent = PendingIntent.getBroadcast(VenusApplication.getInstance().getApplicationContext(),
								0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						notification.contentIntent = pendingIntent;
						notificationManager.notify(notificationId, notification);
						stopSelf();
						// Reset after stopSelf so a later start command can run a fresh download.
						notificationId = 0;
						break;
					case 1://ok
						Util.Trace("UpdateService=handleMessage==DOWN_OK===@@@=");
						// prepare the update
						Uri uri = Uri.fromFile(FileUtil.apkFile);
						//install the update
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						// Needed because the activity is started from a Service context, which has
						// no task of its own.
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.setDataAndType(uri, "application/vnd.android.package-archive");		
						startActivity(installIntent);
						// 101 is the id that createNotification assigned.
						notificationManager.cancel(101);// 删除通知
						stopSelf();
						notificationId = 0;
						break;
					case 2://running
						// obj is the boxed updateCount from downloadFile, e.g. 42 shows "42%" and
						// sets the bar to 42 of 100.
						str = msg.obj.toString();
						// 更新进度
						remoteViews.setTextViewText(R.id.processpercent, str+"%");
						remoteViews.setProgressBar(R.id.progressbar, 100, Integer.parseInt(str), false);
						notificationManager.notify(notificationId, notification);// 更新通知
						break;
					// Any other code stops the service and clears the busy flag.
					default://default 
						stopSelf();
						notificationId = 0;
				}
			}	
		};
				
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// downloadFile either returns 100 or throws, so a normal return always passes
					// the check below.
					long downloadSize = downloadFile(downloadUrl, FileUtil.apkFile.toString(), handler);
					Util.Trace("UpdateService=Thread==downloadSize=@@@=" + downloadSize);
					if (downloadSize == 100L) {
						Util.Trace("UpdateService=Thread==downloadSize=100=@@@=");
						Message message = new Message();
						// A download whose package or signatures differ is reported as a failure
						// rather than installed.
						message.what = hasMatchingSignature(FileUtil.apkFile) ? 1 : 0;
						handler.sendMessage(message);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					Util.Trace("UpdateService===Exception=@@@===e=============" + exception);
					// Any error from the download, including checked ones rethrown through
					// sneakyThrow, ends as failure code 0.
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Streams the response in 1 KB chunks into filePath, overwriting it, and sends progress to
	 * handler; it returns the constant 100 on completion and rethrows any error unchanged.
	 */
	public long downloadFile(String url, String filePath, Handler handler) {
		HttpURLConnection conn = null;
		InputStream readUrl = null;
		FileOutputStream savePath = null;
		long totalLength = 0;
		long readLength = 0;
		long updateCount = 0;
		int readSize = 0;
		// Fixed completion value that the caller compares with 100; it is not a byte count.
		long downloadCount = 100L;
		byte data[] = new byte[1024];

		try {
			// connect to the online update path
			URL fileUrl = new URL(url);
			conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			// get the lenght of the file
			totalLength = conn.getContentLength();
			// Only 404 is rejected explicitly before the body is read.
			if(conn.getResponseCode()==404){
				throw new Exception("fail!");	
			}
			readUrl = conn.getInputStream();
			savePath = new FileOutputStream(filePath, false);

			while ((readSize = readUrl.read(data)) != -1) {
				savePath.write(data, 0, readSize);
				readLength += readSize;
								
				// report progress only when another whole percent has been reached
				if(updateCount == 0 || 100 * readLength / totalLength - 1 >= updateCount){
					updateCount += 1;
					Util.Trace("UpdateService=downloadUpdateFile==updateCount=@@@=" + updateCount);
					
					// A count of 100 is not sent, so the bar shows at most 99 until code 1 or 0
					// arrives.
					if(updateCount < 100){
						Message reportMsg = new Message();
						reportMsg.what = 2;
						reportMsg.obj = updateCount;
						handler.sendMessage(reportMsg);
					}				
				}			
			}
					
			if (conn != null) {
				conn.disconnect();
			}
			readUrl.close();
			savePath.close();
			Util.Trace("UpdateService=downloadUpdateFile==downloadCount=@@@=" + downloadCount);
		}catch (Throwable t) {
			// The declared RuntimeException return lets this be written as a throw; sneakyThrow
			// itself throws t and never returns.
			throw sneakyThrow(t);
		}
		return downloadCount;
	}

	// checks that the archive is this app's package, signed with the same certificates
	private boolean hasMatchingSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			// Fails when the archive cannot be parsed, has no signatures, or belongs to another
			// package.
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so the installed and archive signatures
			// must match in count and order, and an empty archive array is rejected.
			return installed.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// Raised if getPackageInfo cannot find this package, which also counts as no match.
			return false;
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The unchecked cast is erased, so t leaves as itself, whether checked or not.
		throw (T) t;
	}

	/**
	 * Returns the label from the package manager's ApplicationInfo, used for the ticker text,
	 * while onStartCommand uses the app_name string resource instead.
	 */
	public String getAppName(){
		String applicationName = null;
		PackageManager pm = null;
		ApplicationInfo aInfo = null;
		try{
			pm = getApplicationContext().getPackageManager();
			aInfo = pm.getApplicationInfo(getPackageName(), 0);
		}catch(PackageManager.NameNotFoundException e){
			
		}
		applicationName = (String)pm.getApplicationLabel(aInfo);
		Util.Trace("UpdateService===getApplicationName==@@@==applicationName=" + applicationName);		
		return applicationName;
	}
	
	/**
	 * Builds notification 101 from the appupdate_notification_process layout at 0%, with a tap
	 * sending the click broadcast, and sets notificationId, which marks the service busy.
	 */
	public void createNotification(){
		Util.Trace("UpdateService===createNotification333==@@@=");
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);//获得NotificationManager
		remoteViews = new RemoteViews(getPackageName(), R.layout.appupdate_notification_process);
		notification = new Notification();// 初始化notification
		notification.icon = this.getResources().getIdentifier("notification", "drawable", getPackageName());
		notification.tickerText = getAppName() + "客户端下载";
		// Removes the notification when it is tapped.
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		
		// set the remote view 
		remoteViews.setTextViewText(R.id.processpercent, 0+"%");
		remoteViews.setProgressBar(R.id.progressbar, 100, 0, false);
		remoteViews.setTextViewText(R.id.showNoitficationProcessContent, "下载"+appName);
       
		// Same action string that UpdateReceiver checks, so a tap posts message 5 to the
		// application handler.
		clickIntent = new Intent("com.elmerex.paper.appupdateclick");
		pendingIntent = PendingIntent.getBroadcast(VenusApplication.getInstance().getApplicationContext(),
				0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		
		// The handler's cancel call on success uses this same value.
		notificationId = 101;
		notificationManager.notify(notificationId, notification);
	}
}
