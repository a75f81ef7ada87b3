package com.elmerex.video.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.elmerex.video.VenusApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class AlbumBitmapCacheHelper$3
	implements Runnable
{

	Handler handler;
	AlbumBitmapCacheHelper helper;
	String path;
	int reqHeight;
	int reqWidth;

	AlbumBitmapCacheHelper$3(AlbumBitmapCacheHelper helper, String path, int reqWidth, int reqHeight, Handler handler)
	{
		this.helper = helper;
		this.path = path;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.handler = handler;
	}

	public void run()
	{
		if (!helper.paths.contains(path) || helper.cache == null)
		{
			return;
		}
		Bitmap bitmap;
		int size;
		if (reqWidth != 0 && reqHeight != 0)
		{
			String fileName = CommonUtil.toFileName(path);
			File dir = new File(CommonUtil.getCacheDir());
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			String tempPath = (new StringBuilder(String.valueOf(CommonUtil.getCacheDir()))).append(fileName).append(".temp").toString();
			File source = new File(path);
			File tempFile = new File(tempPath);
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
			int sampleWidth = ((WindowManager)VenusApplication.getInstance().getSystemService("window")).getDefaultDisplay().getWidth();
			int sampleHeight = ((WindowManager)VenusApplication.getInstance().getSystemService("window")).getDefaultDisplay().getHeight();
			options.inSampleSize = helper.calculateInSampleSize(options, sampleWidth, sampleHeight);
			options.inJustDecodeBounds = false;
			try
			{
				bitmap = BitmapFactory.decodeFile(path, options);
			}
			catch (OutOfMemoryError e)
			{
				helper.clearCache();
				bitmap = BitmapFactory.decodeFile(path, options);
			}
		}
		if (bitmap != null && helper.cache != null)
		{
			String key = (new StringBuilder(String.valueOf(path))).append("_").append(reqWidth).append("_").append(reqHeight).toString();
			helper.cache.put(key, bitmap);
		}
		Message message = Message.obtain();
		message.obj = bitmap;
		handler.sendMessage(message);
	}
}
