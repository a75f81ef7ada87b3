/*
 * Loads picture files into bitmaps on a thread pool, keeps them in a memory-bounded LRU cache and
 * passes each result to a callback. loadBitmap returns a cached bitmap at once, or queues a
 * LoadTask. That task decodes with sampling, crops to a square when a size is given, may reuse or
 * write a PNG copy on disk, caches the result under a path-and-size key and posts it to a
 * LoadedHandler. The paths list acts as a gate: only paths added with addPath get loaded.
 */
package com.elmerex.video.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.view.WindowManager;

import com.elmerex.video.VenusApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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


	LruCache<String, Bitmap> cache;
	ThreadPoolExecutor executor;
	// LoadTask checks this list before decoding. A path must be added before loadBitmap, or its
	// task does nothing and the callback never fires.
	ArrayList<String> paths;
	private static volatile AlbumBitmapCacheHelper instance = null;

	@SuppressLint("NewApi")
	private AlbumBitmapCacheHelper()
	{
		// The pool grows past two threads only when its queue refuses work, and an unbounded
		// LinkedBlockingQueue never refuses. So at most two loads run at once.
		executor = new ThreadPoolExecutor(2, 5, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// The cache gets a quarter of the heap limit, in KB to match sizeOf: a 256 MB limit gives
		// 262144 KB and a 65536 KB cache.
		int maxKb = (int)(Runtime.getRuntime().maxMemory() / 1024L);
		cache = new BitmapCache(this, maxKb / 4);
		paths = new ArrayList<String>();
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

	// Setting the cache to null makes tasks still queued return early and running ones skip
	// caching. Clearing the singleton makes the next getInstance build a new pool.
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

	// Returns the cached bitmap, or null after queuing a load whose result arrives later through
	// the callback.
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
		// The handler is built on the caller's thread, so the callback runs on that thread's
		// looper.
		executor.execute(new LoadTask(this, path, reqWidth, reqHeight, new LoadedHandler(this, callback, path, args)));
	}

	// Centre-crops to size by size: a 400x300 bitmap with size 300 gives x 50 and y 0. After a
	// successful crop the source is recycled and must not be used again. On OutOfMemoryError the
	// uncropped source is returned.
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

	// Takes the larger of the truncated width and height ratios, never less than 1. For example,
	// 4000x3000 requested at 200x200 gives ratios 20 and 15, so 20.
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
		// The key holds the path and the requested size, so one file loaded at two sizes takes two
		// entries.
		String key = path + "_" + reqWidth + "_" + reqHeight;
		return cache.get(key);
	}

	public void addPath(String path)
	{
		paths.add(path);
	}

	public void removePath(String path)
	{
		paths.remove(path);
	}

	// Tasks not yet past their path check will return there, and queued tasks are also taken off
	// the pool.
	public void cancelAll()
	{
		paths.clear();
		for (Runnable task : executor.getQueue())
		{
			executor.remove(task);
		}
	}

	/** The bitmap cache, sized in KB. */
	private static class BitmapCache extends LruCache<String, Bitmap>
	{

		AlbumBitmapCacheHelper helper;

		BitmapCache(AlbumBitmapCacheHelper helper, int maxSize)
		{
			super(maxSize);
			this.helper = helper;
		}

		protected int sizeOf(String key, Bitmap bitmap)
		{
			// Size in KB, rounded down: 1200 row bytes times 300 rows is 360000 bytes, which gives
			// 351 KB.
			return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
		}
	}

	/** Hands a loaded bitmap to its callback on the main thread. */
	private static class LoadedHandler extends Handler
	{

		AlbumBitmapCacheHelper helper;
		ILoadImageCallback callback;
		Object args[];
		String path;

		LoadedHandler(AlbumBitmapCacheHelper helper, ILoadImageCallback callback, String path, Object args[])
		{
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

	/** Loads, scales and caches one picture, then posts it to the handler. */
	private static class LoadTask
		implements Runnable
	{

		Handler handler;
		AlbumBitmapCacheHelper helper;
		String path;
		int reqHeight;
		int reqWidth;

		LoadTask(AlbumBitmapCacheHelper helper, String path, int reqWidth, int reqHeight, Handler handler)
		{
			this.helper = helper;
			this.path = path;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			this.handler = handler;
		}

		public void run()
		{
			// Cancelled paths and a destroyed helper do no work. Returning here sends no message.
			if (!helper.paths.contains(path) || helper.cache == null)
			{
				return;
			}
			Bitmap bitmap;
			int size;
			// A nonzero size asks for a square thumbnail, which may come from the disk copy. A
			// zero in either dimension asks for a full picture sampled to the screen.
			if (reqWidth != 0 && reqHeight != 0)
			{
				String fileName = CommonUtil.toFileName(path);
				File dir = new File(CommonUtil.getCacheDir());
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				String tempPath = CommonUtil.getCacheDir() + fileName + ".temp";
				File source = new File(path);
				File tempFile = new File(tempPath);
				// The disk copy is reused only when it is not older than the source. Otherwise the
				// image is decoded again from the source.
				if (tempFile.exists() && source.lastModified() <= tempFile.lastModified())
				{
					bitmap = BitmapFactory.decodeFile(tempPath);
				}
				else
				{
					bitmap = null;
				}
				if (bitmap == null)
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					options.inSampleSize = helper.calculateInSampleSize(options, reqWidth, reqHeight);
					options.inJustDecodeBounds = false;
					bitmap = null;
					try
					{
						bitmap = BitmapFactory.decodeFile(path, options);
					}
					catch (OutOfMemoryError e)
					{
					}
					// A decode that ran out of memory leaves bitmap null, which skips both the
					// crop and the disk copy.
					if (bitmap != null && helper.cache != null)
					{
						if (bitmap.getWidth() > bitmap.getHeight())
						{
							size = bitmap.getHeight();
						} else
						{
							size = bitmap.getWidth();
						}
						bitmap = AlbumBitmapCacheHelper.cropToSquare(bitmap, size);
					}
					// heavily downsampled images are kept as a PNG thumbnail next to the cache
					if (options.inSampleSize >= 4 && bitmap != null)
					{
						try
						{
							File outFile = new File(tempPath);
							if (!outFile.exists())
							{
								outFile.createNewFile();
							} else
							{
								outFile.delete();
								outFile.createNewFile();
							}
							FileOutputStream outputStream = new FileOutputStream(outFile);
							ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);
							outputStream.write(bytearrayoutputstream.toByteArray());
							outputStream.flush();
							outputStream.close();
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				} else
				if (bitmap != null && helper.cache != null)
				{
					if (bitmap.getWidth() > bitmap.getHeight())
					{
						size = bitmap.getHeight();
					} else
					{
						size = bitmap.getWidth();
					}
					bitmap = AlbumBitmapCacheHelper.cropToSquare(bitmap, size);
				}
			} else
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// Sampling here targets the display size, and this result is never cropped or
				// written to disk.
				int sampleWidth = ((WindowManager)VenusApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
				int sampleHeight = ((WindowManager)VenusApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
				options.inSampleSize = helper.calculateInSampleSize(options, sampleWidth, sampleHeight);
				options.inJustDecodeBounds = false;
				try
				{
					bitmap = BitmapFactory.decodeFile(path, options);
				}
				catch (OutOfMemoryError e)
				{
					// The whole cache is emptied and the decode tried once more. A second failure
					// propagates out of run.
					helper.clearCache();
					bitmap = BitmapFactory.decodeFile(path, options);
				}
			}
			if (bitmap != null && helper.cache != null)
			{
				String key = path + "_" + reqWidth + "_" + reqHeight;
				helper.cache.put(key, bitmap);
			}
			// A null bitmap is still posted, so the callback also learns of a failed decode.
			Message message = Message.obtain();
			message.obj = bitmap;
			handler.sendMessage(message);
		}
	}
}
