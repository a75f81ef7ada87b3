/*
 * Saves each AMap screenshot as a PNG named map_screenshot_<milliseconds>.png in the app's
 * external files directory and posts its absolute path to the handler as 4112, which hands it to
 * Lua.
 */
package com.elmerex.lib.map.gdmap;

import android.graphics.Bitmap;
import android.os.Message;

import com.amap.api.maps2d.AMap;
import com.elmerex.video.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class GDMapScreenShotListener implements AMap.OnMapScreenShotListener {
	private final GDMapManager gdMapManager;

	GDMapScreenShotListener(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	/**
	 * 截图完成：保存为 PNG，路径交给引擎（4112）
	 */
	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// A null bitmap, or a failed write below, sends nothing, so the Lua caller gets no answer.
		if (bitmap == null) {
			return;
		}
		File file = new File(gdMapManager.mContext.getExternalFilesDir(null), "map_screenshot_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Util.Trace("onMapScreenShot " + e.getMessage());
			return;
		}
		gdMapManager.handler.sendMessage(Message.obtain(gdMapManager.handler, 4112, file.getAbsolutePath()));
	}
}
