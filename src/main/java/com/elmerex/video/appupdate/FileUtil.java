/*
 * Sets the shared downloadDir and apkFile for a named app on external storage, and makes sure both
 * exist before a download writes to the file.
 */
package com.elmerex.video.appupdate;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	public static  File downloadDir = null;
	public static File apkFile = null;
	public static String downloadDirName="downloadupdate";
	public static void prepareDownloadFile(String appName) {
		// Nothing is set unless storage is mounted, so the fields keep earlier values, which are
		// null before any successful call.
		if("mounted".equals(Environment.getExternalStorageState())){
			downloadDir = new File(Environment.getExternalStorageDirectory() + "/"+ downloadDirName);
			apkFile = new File(downloadDir + "/"+ appName+".apk");
			
			if (!(downloadDir.exists())) {
				downloadDir.mkdirs();
			}
			if (!(apkFile.exists())) {
				try {
					apkFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
