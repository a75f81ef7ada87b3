package com.elmerex.video.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class AlbumBitmapCacheHelper$2 extends Handler
{

	AlbumBitmapCacheHelper helper;
	com.elmerex.video.camera.AlbumBitmapCacheHelper.ILoadImageCallback callback;
	Object args[];
	String path;

	AlbumBitmapCacheHelper$2(AlbumBitmapCacheHelper helper, com.elmerex.video.camera.AlbumBitmapCacheHelper.ILoadImageCallback callback, String path, Object args[])
	{
		super();
		this.helper = helper;
		this.callback = callback;
		this.path = path;
		this.args = args;
	}

	public void handleMessage(Message message)
	{
		callback.onImageLoaded((Bitmap)message.obj, path, args);
	}
}
