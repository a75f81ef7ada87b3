package com.elmerex.video.camera;

import android.graphics.Bitmap;
import android.util.LruCache;

class AlbumBitmapCacheHelper$1 extends LruCache
{

	AlbumBitmapCacheHelper helper;

	AlbumBitmapCacheHelper$1(AlbumBitmapCacheHelper helper, int maxSize)
	{
		super(maxSize);
		this.helper = helper;
	}

	protected int sizeOf(Object key, Object value)
	{
		return sizeOfBitmap((String)key, (Bitmap)value);
	}

	protected int sizeOfBitmap(String key, Bitmap bitmap)
	{
		return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
	}
}
