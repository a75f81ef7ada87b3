/*
 * Shows a progress dialog while UploadPhotoThread runs with mHandler. When the handler receives a
 * message, it stores the result text through Result.setPayResult, ends the thread, dismisses the
 * dialog, wakes one thread waiting on UniTrust.sLock and finishes. getBestFacePhoto and its two
 * helpers turn the native library's NV21 frames into rotated, scaled images written back to the
 * library, then return the library's data buffer as a Base64 string.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;

import com.dalvavex.szt.instance.UploadPhotoThread;
import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.CustomProgressDialog;
import com.dalvavex.szt.util.InvokeSoLib;
import com.alderel.um.dao.MResource;
import com.alderel.um.dao.Result;
import com.alderel.um.dao.UniTrust;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ResultActivity extends Activity {

	/**
	 * Scratch objects reused across photo conversions in _getBestPhotoFromBottom.
	 */
	private Bitmap mBMPTemp = null;
	private ByteArrayOutputStream mOutStream;
	private YuvImage mYuvImg = null;
	
	CustomProgressDialog mProgressDialog = null;
	private String strResult = "";
	
	/**
	 * At most one upload thread; ExitThread nulls it so a new one can be started later.
	 */
	private UploadPhotoThread mUploadThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getIdByName(this, "layout",
				"activity_auth_result"));
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startDialog(); // 显示进度条
		// The dialog is shown before the thread starts, so it is on screen before any result
		// message can arrive.
		startThread(); // 启用信息上传的线程
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		return App.onKeyDown(this, keyCode, keyEvent) ? true : super
				.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		return App.dispatchKeyEvent(this, keyEvent) ? true : super
				.dispatchKeyEvent(keyEvent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		App.setLockScreenAndPattern(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.setLockScreenAndPattern(this, false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Converts each of the native library's photos in turn (none when the library is absent), then
	 * returns the library's data buffer Base64-encoded, or null.
	 */
	private String getBestFacePhoto() {
		int iPhotoCount = 0;
		if(InvokeSoLib.getInstance() != null){
			iPhotoCount  = InvokeSoLib.getInstance().getOFPhotoNum();
		}
		
		int i_type = 0;
		// 逐张取出照片并转换为JPEG
		for (i_type = 0; i_type < iPhotoCount; i_type++) {
			_getBestPhotoFromBottom(new NV21PhotoBufParam(), i_type);
		}

		// 上传时取最优传递，即客户发送到服务器
		OFDataParam pOFDataBufStru = new OFDataParam();
		return _getBestPhotoFromBottom(pOFDataBufStru);
	}
	
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam pWBNV21PhotoBufStru, int iIndex) {
		boolean ulRet = true;
		try {
			if(InvokeSoLib.getInstance() != null){
				InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, pWBNV21PhotoBufStru);
			}
			if (pWBNV21PhotoBufStru.FeatureBuf != null) {
				mOutStream = new ByteArrayOutputStream();
				// 17 is ImageFormat.NV21, matching the buffer the native library fills.
				mYuvImg = new YuvImage(pWBNV21PhotoBufStru.FeatureBuf, 17,
						pWBNV21PhotoBufStru.iWidth, pWBNV21PhotoBufStru.iHeight, null);

				mOutStream.reset();
				mYuvImg.compressToJpeg(new Rect(0, 0, pWBNV21PhotoBufStru.iWidth,
						pWBNV21PhotoBufStru.iHeight), 100, mOutStream);

				mBMPTemp = BitmapFactory.decodeByteArray(mOutStream.toByteArray(),
								0, mOutStream.size());

				Matrix m = new Matrix();
				// The frame is turned 90 degrees counter-clockwise, so its original height becomes
				// the output width.
				m.postRotate(-90);
				
				// Example: a 640 x 480 frame is scaled by 240 / 480 = 0.5, giving a 240 x 320
				// image after rotation.
				if(mBMPTemp.getHeight() > 240.0f){
					// 等比缩放至高度 240
					float ftmpscale = 240.0f / mBMPTemp.getHeight();
					
					m.postScale(ftmpscale, ftmpscale);
				}
				
				mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp.getWidth(),
						mBMPTemp.getHeight(), m, true);
			
				byte[] byteBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
				// The converted image replaces the library's entry at the same index.
				InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, byteBuffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ulRet = false;
		} finally{
			try {
				if (mOutStream != null) {
					mOutStream.close();
				}
				mYuvImg = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return ulRet;
	}
	
	/**
	 * Returns null when no data buffer was filled or an exception occurs.
	 */
	private String _getBestPhotoFromBottom(OFDataParam pOFDataBufStru) {
		String facePhotoByte = null;
		try {
			if(InvokeSoLib.getInstance() != null){
				InvokeSoLib.getInstance().getDataBuffer(pOFDataBufStru);
			}
			
			if (pOFDataBufStru.DataBuf != null) {
				facePhotoByte = Base64ImgUtil.GetImageStr(pOFDataBufStru.DataBuf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return facePhotoByte;
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
    		// 显示认证结果
    		showAuthResult(msg.what, String.valueOf(msg.obj));
    		// 销毁线程
    		ExitThread();
    		// 取消进度框
    		if (mProgressDialog != null) {
    			mProgressDialog.dismissDialog();
    		}
		}
	};
	
	
	private void DoResultActivity() {
		// 一轮活体已经执行完
		// 中断程序的另一个线程的锁
		synchronized (UniTrust.sLock) {
			try {
				// notify must be called while holding sLock's monitor and wakes only one waiting
				// thread; any exception is ignored.
				UniTrust.sLock.notify();
			} catch (Exception e) {
			}
		}
		
		// 关闭当前activity
		ResultActivity.this.finish();
	}
	
	/**
	 * 启动进度框, 防止用户不动
	 */
	private void startDialog() {
		// The false argument is passed to CustomProgressDialog when it is created; its effect is
		// defined in that class.
		mProgressDialog = new CustomProgressDialog(this, false);
		mProgressDialog.setMessage(MResource.getIdByName(this, "string",
				"label_loading_txt1"));
		mProgressDialog.showDialog();
	}

	/**
	 * 发送信息的线程启动
	 */
	private void startThread() {
		// The guard keeps repeated calls from starting a second upload thread.
		if (mUploadThread == null) {
			mUploadThread = new UploadPhotoThread(mHandler);
			mUploadThread.ThreadBegin();
		}
	}

	/**
	 * 上传服务器数据, 删除线程
	 */
	final void ExitThread() {
		if (mUploadThread != null) {
			mUploadThread.ThreadEnd();
			mUploadThread = null;
		}
	}
	
	/**
	 * statusCode is not used here; only the result text is stored before the activity closes.
	 */
	final void showAuthResult(int statusCode, String result) {
		// 显示结果
		Result.setPayResult(result);
		
		this.DoResultActivity();
	}
}
