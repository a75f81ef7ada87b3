package com.elmerex.video.camera;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint({"NewApi"})
public class AlbumBitmapCacheHelper
{
	public interface ILoadImageCallback
	{

		public abstract void onImageLoaded(Bitmap bitmap, String path, Object... args);
	}


	LruCache cache;
	ThreadPoolExecutor executor;
	ArrayList paths;
	private static volatile AlbumBitmapCacheHelper instance = null;

	@SuppressLint("NewApi")
	private AlbumBitmapCacheHelper()
	{
		executor = new ThreadPoolExecutor(2, 5, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue());
		int maxKb = (int)(Runtime.getRuntime().maxMemory() / 1024L);
		cache = new AlbumBitmapCacheHelper$1(this, maxKb / 4);
		paths = new ArrayList();
	}

	public void clearCache()
	{
		cache.evictAll();
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
		cache.evictAll();
		cache = null;
		executor.shutdown();
		instance = null;
	}

	public static AlbumBitmapCacheHelper getInstance()
	{
		if (instance == null)
		{
			synchronized (AlbumBitmapCacheHelper.class)
			{
				if (instance == null)
				{
					instance = new AlbumBitmapCacheHelper();
				}
			}
		}
		return instance;
	}

	public Bitmap loadBitmap(String path, int reqWidth, int reqHeight, ILoadImageCallback callback, Object... args)
	{
		Bitmap bitmap = getCachedBitmap(path, reqWidth, reqHeight);
		if (bitmap != null)
		{
			Log.e("Test", "get bitmap from cache");
		}
		else
		{
			loadBitmapAsync(path, reqWidth, reqHeight, callback, args);
		}
		return bitmap;
	}

	private void loadBitmapAsync(String path, int reqWidth, int reqHeight, ILoadImageCallback callback, Object... args)
	{
		executor.execute(new AlbumBitmapCacheHelper$3(this, path, reqWidth, reqHeight, new AlbumBitmapCacheHelper$2(this, callback, path, args)));
	}

	public static Bitmap cropToSquare(Bitmap bitmap, int size)
	{
		if (bitmap == null || size <= 0)
		{
			return null;
		}
		int x = (bitmap.getWidth() - size) / 2;
		int y = (bitmap.getHeight() - size) / 2;
		if (bitmap.getWidth() == size && bitmap.getHeight() == size)
		{
			return bitmap;
		}
		Bitmap cropped;
		try
		{
			cropped = Bitmap.createBitmap(bitmap, x, y, size, size);
		}
		catch (OutOfMemoryError e)
		{
			return bitmap;
		}
		try
		{
			bitmap.recycle();
		}
		catch (OutOfMemoryError e)
		{
			return cropped;
		}
		return cropped;
	}

	int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int sampleSize = 1;
		if (options != null)
		{
			int widthRatio = (int)((float)options.outWidth / (float)reqWidth);
			int ratio = (int)((float)options.outHeight / (float)reqHeight);
			if (widthRatio > ratio)
			{
				ratio = widthRatio;
			}
			sampleSize = ratio;
			if (ratio < 1)
			{
				sampleSize = 1;
			}
		}
		return sampleSize;
	}

	private Bitmap getCachedBitmap(String path, int reqWidth, int reqHeight)
	{
		String key = (new StringBuilder(String.valueOf(path))).append("_").append(reqWidth).append("_").append(reqHeight).toString();
		return (Bitmap)cache.get(key);
	}

	public void addPath(String path)
	{
		paths.add(path);
	}

	public void removePath(String path)
	{
		paths.remove(path);
	}

	public void cancelAll()
	{
		paths.clear();
		for (Iterator iterator = executor.getQueue().iterator(); iterator.hasNext(); executor.remove((Runnable)iterator.next()))
		{
		}
	}
}
