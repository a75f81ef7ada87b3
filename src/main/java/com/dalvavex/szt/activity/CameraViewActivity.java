/*
 * Opens a camera, preferring a front-facing one, and sets its picture and preview sizes for a
 * portrait screen. It shows the preview on a SurfaceView and forwards each raw preview frame to
 * BodyCheckFlowInstance. takePicture and takeRectPicture capture a JPEG, rotate it, and put the
 * full image or a centered, scaled-down crop into mCurFrame before calling the registered
 * AfterPictureInterfaceCallBack. The camera is opened in onResume and released in onPause, onStop
 * and onDestroy. The isPreviewing flag gates capture and restart, and a Handler given to the flow
 * switches frame delivery on and off with messages 11 and 12.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout.LayoutParams;
import android.widget.Toast;

import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.DisplayUtil;
import com.dalvavex.szt.util.FileUtil;
import com.dalvavex.szt.util.GuidUtil;
import com.dalvavex.szt.util.gCount;
import com.alderel.um.dao.MResource;

import java.io.File;
import java.util.List;

//摄像头预览界面
public class CameraViewActivity extends Activity implements SurfaceHolder.Callback{
	 
	/**
	 * Non-null only from a successful onResume until releaseCamera runs in the next pause, stop or
	 * destroy.
	 */
	Camera mCamera;
	SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Holds the latest rotated photo: the full image from takePicture, or the cropped and possibly
	 * scaled rectangle from takeRectPicture.
	 */
	Bitmap  mCurFrame = null;
	/**
	 * After onResume this is the chosen preview size; it goes with every frame to PutImgFrame and
	 * sets the SurfaceView's aspect ratio.
	 */
	Size mSize = null;
    /**
     * Stays 0 unless a front-facing camera is found; the picture callbacks choose their rotation
     * by comparing it with 1.
     */
    int mDefaultCameraId = 0;
    private int 		mNumberOfCameras = 0;//摄像头数量
    
    /**
     * Used only to log the time between consecutive preview frames.
     */
    long mLastTime = 0;

  
    protected static final String TAG = "CameraPreview";
 
    /**
     * Boolean intent extra key; when absent it counts as true and the screen size is used, false
     * selects a fixed 240x320 target.
     */
    public static final String SURFACE_SIZE_RATE_NAME="SURFACE_SIZE_RATE_BFULL";	//是否使用全屏幕宽高
    
    /**
     * Rectangle crops wider than this many pixels are scaled proportionally down to this width.
     */
    public static final float IMG_SCALE = 240f;             //矩形照片缩放后的宽度阈值

    /**
     * Ends with a slash so generated file names can be appended directly; stays null when no SD
     * card root path is found.
     */
    String mPath = null;
    
    
    // the running camera screen (set in onCreate, cleared in onDestroy), or null
    public  static CameraViewActivity getInstance(){
    	return mInstance;
    }
    /**
     * Static handle to the running screen; set in onCreate, cleared in onDestroy.
     */
    static CameraViewActivity mInstance = null;  
	@SuppressLint("WrongCall")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getIdByName(this, "layout", "childactivity_camera_view"));
		
        mInstance = this; // the running camera screen
        
		//创建存放测试照片的路径
	    	if(FileUtil.getSDCardRootPath() ==null){
				Toast.makeText(this, "SD卡不存在，无法保存测试照片！", Toast.LENGTH_SHORT).show();
	    	}else{
				mPath =  FileUtil.getSDCardRootPath()+"/PhotoCache/";
				File f = new File(mPath);
				if(!f.exists()){
					f.mkdirs();
				}else{//清空图片
					// mkdirs after the delete recreates the folder in case the delete removed the
					// directory itself.
					FileUtil.del(mPath);
					f.mkdirs();
				}
	    	}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here means every resume reopens the camera and applies the parameters again;
		// the later onStop and onDestroy calls do nothing because releaseCamera checks for null.
		releaseCamera();
	}
	@Override
	protected void onStop() {
		super.onStop();
		releaseCamera();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
		// Cleared only when it still points at this screen, so a newer instance stays registered.
		if (mInstance == this) mInstance = null;
	}	
	  protected void onResume() {
	        super.onResume();
  	        //----禁止横屏手机界面旋转 -- Begin
  	        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//如果非竖屏
  	            // Portrait is forced because the 90-degree rotations and the swapped width and
  	            // height below assume a portrait screen.
  	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
  	        }   	   

	        // 检查摄像头是否存在
	        if (!checkCameraHardware(this)){
	            Toast.makeText(this,"摄像头不存在，请先安装！",Toast.LENGTH_SHORT).show();
	            this.finish();
	            return;
	        }
	       // Create an instance of Camera
	        mCamera = getCameraInstance();
	        if(mCamera == null ){
	        	Toast.makeText(this,"摄像头不可用！程序退出！",Toast.LENGTH_SHORT).show();
	        	this.finish();
	        	return;
	        }
	        
	        DisplayMetrics metrics = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);//取得窗口属性
	        Log.i(TAG, "h1:"+metrics.heightPixels+" w1:"+metrics.widthPixels);
	        int h = metrics.heightPixels;
	        int w = metrics.widthPixels;
	        
	        //从该Intent对象里读值，不存在时默认使用屏幕宽高
	        boolean bIsFullSurface = getIntent().getBooleanExtra(SURFACE_SIZE_RATE_NAME, true);//Extras
	        
	        //非全屏时使用固定尺寸
	        if(bIsFullSurface==false){
	        	h = 320;
	        	w = 240;
	        }
	        
	        //配置摄像头
	        Parameters initParams = mCamera.getParameters();
	        List<Size> list = initParams.getSupportedPictureSizes();
	        List<Size> list1 = initParams.getSupportedPreviewSizes();
	        //设置图像的大小
			mSize = getOptimalPreviewSize(list,h,w);//由于摄像头默认是横屏，这里需要把"高、宽"对调
			initParams.setPictureSize(mSize.width, mSize.height);
			Log.i(TAG, " h2:"+mSize.height+" w2:"+mSize.width);
	        //设置预览的大小
			mSize = getOptimalPreviewSize(list1, mSize.width, mSize.height);
			initParams.setPreviewSize(mSize.width, mSize.height);
			Log.i(TAG, " h3:"+mSize.height+" w3:"+mSize.width);
			
			//竖屏画幅90度旋转
			Log.i(TAG, "竖屏画幅90度旋转");
			mCamera.setDisplayOrientation(90);
			// setDisplayOrientation turns only the on-screen preview; setRotation asks the camera
			// to rotate the captured JPEG.
			initParams.setRotation(90);
			initParams.set("orientation", "portrait");

			initParams.setPictureFormat(ImageFormat.JPEG);
			Log.i(TAG, "帧率："+mCamera.getParameters().getPreviewFrameRate());
	        // Parameters must be applied before the surface callbacks start the preview.
	        mCamera.setParameters(initParams);
	        
	        mSurfaceView = (SurfaceView) this.findViewById(MResource.getIdByName(this, "id", "SurfaceView1"));
	        mSurfaceView.setZOrderOnTop(false);
	        mSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
	        @Override
		        public void onGlobalLayout() {
	        	// Removed at once, so the resize runs only after the first layout, when the view
	        	// has real dimensions.
	        	mSurfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        	//we need call the method here.
	        	LayoutParams lp = (LayoutParams) mSurfaceView.getLayoutParams();
	        	lp.height = mSurfaceView.getHeight();
	        	lp.width = mSurfaceView.getWidth();
	        	 Log.i(TAG, " h4:"+lp.height+" w4:"+lp.width);
	        	// Height and width are swapped because preview sizes are landscape; for example, a
	        	// 1280x720 preview gives a portrait target ratio of 720/1280 = 0.5625.
	        	getOptimalSurfaceSize(lp,mSize.height,mSize.width);
	        	mSurfaceView.setLayoutParams(lp);
	        	Log.i(TAG, " h5:"+lp.height+" w5:"+lp.width);
	        }
	    });
	        mSurfaceHolder = mSurfaceView.getHolder();
	        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);//Camera需要透明 
	        // 为SurfaceHolder添加回调
	        mSurfaceHolder.addCallback(this);
	        // 调用setType()以显示解决Android版本的bug
	        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	        
	        // Gives the flow the handler it uses to start and stop frame delivery through OnMsg.
	        if(BodyCheckFlowInstance.getInstance()!=null){
	        	BodyCheckFlowInstance.getInstance().setCameraHandler(mCameraHandler);
	        }
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	//按键事件
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		return App.onKeyDown(this,keyCode,event);
	}
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event) {  
        return App.dispatchKeyEvent(this,event);  
    }

	//触屏事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			if (mSurfaceView != null && mSurfaceView.getVisibility() == View.VISIBLE
					&& mCamera != null && isPreviewing()){
				// Tap-to-focus is requested only while the preview is running.
				mCamera.autoFocus(null);
			}
		}
		// Always returns true, so every touch counts as handled.
		return true;
	}
	
	 public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		 Log.i(TAG, "surfaceChanged");
	        // 用户调整尺寸或旋转屏幕时，处理预览
		 if (mSurfaceHolder.getSurface() == null){
			 // preview surface does not exist
			 return;
		 }
		 // 开始预览之前，停止预览
		 try {
			 // Stopping first is required before resetting the display; exceptions are ignored
			 // because stopping a preview that is not running can throw.
			 mCamera.setPreviewCallback(null);
			 mCamera.stopPreview();
		 } catch (Exception e){
			
		 }
		 // 用刚才的配置重新预览
		 try {
		    mCamera.setPreviewDisplay(mSurfaceHolder);
		    mCamera.setPreviewCallback(mPreviewCallback);
		    mCamera.startPreview();
		    // Only this callback sets the previewing flag; surfaceCreated starts the preview
		    // without setting it, and the system calls surfaceChanged after creation.
		    setPreviewing(true);
		 } 
		 catch (Exception e){
		    Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		 }
	}
	
	 public void surfaceCreated(SurfaceHolder holder) {
		 Log.i(TAG, "surfaceCreated");
        // SurfaceView已创建，开始预览
	     try {
	        mCamera.setPreviewDisplay(mSurfaceHolder);
        	mCamera.setPreviewCallback(mPreviewCallback);
	        mCamera.startPreview();
	    } 
		catch (Exception e){
	        Log.d(TAG, "Error setting camera preview: " + e.getMessage());
	    }
	}
	/**
	 * Only logs; the camera itself is released by the lifecycle methods.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		 Log.i(TAG, "surfaceDestroyed");
		}
	//获取摄像头实例，优先使用前置摄像头
	public Camera getCameraInstance(){
		
		Camera c = null;
	    try {
	    	// Find the total number of cameras available
	    	mNumberOfCameras = Camera.getNumberOfCameras();
			// Find the ID of the front-facing camera
	    	CameraInfo cameraInfo = new CameraInfo();
	    	// The loop does not stop at the first match, so the last front-facing index wins; with
	    	// none, camera 0 is opened.
	    	for (int i = 0; i < mNumberOfCameras; i++) {
	    		Camera.getCameraInfo(i, cameraInfo);
	    		if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
	    			mDefaultCameraId = i;
	    		}
	    	}
	        c = Camera.open(mDefaultCameraId); // attempt to get a Camera instance
	    }
	    catch (Exception e){
	    	// Camera is not available (in use or does not exist)
	    	Log.i(TAG," 摄像头不可用（正被占用或不存在): "+e.getMessage());
	    	// onResume treats null as an unavailable camera and closes the screen.
	    	return null;
	    }
	    return c;
	}
	
	//当前设备是否有摄像头
	public static boolean checkCameraHardware(Context context) {
		if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			return true; // 摄像头存在
		}
		else{
			return false; // 失败
		}
	}
	
	//获取当前帧
	public Bitmap  getCurFrame(){
		return mCurFrame;
	}
	
	public void setmCurFrame(Bitmap mFrame) {
		this.mCurFrame = mFrame;
	}
	
	//拍照接口
	public void takePicture() {
		// The flag is cleared before capturing, so a second call while a capture is pending does
		// nothing.
		if (mCamera != null && isPreviewing()) {     		
			setPreviewing(false);
	  		mCamera.takePicture(mShutterCallback, null, mJpegCallback);
	  		
		} 
	}

	//拍取矩形照片
	public void takeRectPicture(){
		if (mCamera != null && isPreviewing()){
			//创建矩形，调整画幅模式为矩形
			if(rectPictureSize == null){
				// Computed on the first call only, from the surface and picture sizes at that
				// moment, and then reused.
				rectPictureSize = _createCenterPictureRect(PictureActivity.DST_CENTER_RECT_WIDTH,	PictureActivity.DST_CENTER_RECT_HEIGHT);
			}
			setPreviewing(false);
	  		mCamera.takePicture(mShutterCallback, null, mRectJpegPictureCallback);
		}
	}
	
    // 视频直播开始
	public void startPreview(){
		// Used to resume after a capture, which stops the preview and clears the flag.
		if(mCamera!=null && isPreviewing()==false){
			mCamera.startPreview();
			setPreviewing(true);
		}
	} 

	AfterPictureInterfaceCallBack afterPictureCallback =  null; 
	public void setAfterPictureCallback(AfterPictureInterfaceCallBack afterPictureCallback) {
		this.afterPictureCallback = afterPictureCallback;
	}
	
	public AfterPictureInterfaceCallBack getAfterPictureCallback() {
		return afterPictureCallback;
	}

	

	/**
	 * 获取合适的预览大小 
	 * OptimalPreviewSize
	 * @param sizes
	 * @param w
	 * @param h
	 * @return
	 */
	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
	     final double ASPECT_TOLERANCE = 0.1;
	     double targetRatio = (double)w/h;
	     if(sizes == null){
	    	 return null;
	     }
	     Size optimalSize = null;
	     double minDiff = Double.MAX_VALUE;

	     int targetHeight = h;

	    // Try to find an size match aspect ratio and size
	     for (Size size : sizes) {
	        double ratio = (double) size.width / size.height;
	        // Sizes whose width/height ratio differs from the target by more than 0.1 are skipped
	        // in this first pass.
	        if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE){
	        	continue;
	        }
	        else{
	        	if (Math.abs(size.height - targetHeight) < minDiff) {
	        		optimalSize = size;
	        		minDiff = Math.abs(size.height - targetHeight);
	        	}
	        }		   
	     }

	    // 无法找到匹配的纵横比,忽略要求
	     if (optimalSize == null) {
	        minDiff = Double.MAX_VALUE;
	        for (Size size : sizes) {
	           if (Math.abs(size.height - targetHeight) < minDiff) {
	              optimalSize = size;
	              minDiff = Math.abs(size.height - targetHeight);
	           }
	        }
	     }
	     return optimalSize;
	}
	
	/**
	 * 获取合适的SurfaceView尺寸
	 * @param frame
	 * @param w
	 * @param h
	 */
	protected void getOptimalSurfaceSize(LayoutParams frame, int w, int h)  {   
        if(frame==null || frame.height<=0 || frame.width<=0){
        	return;
        }
	    //没有获取到最佳的previewSize
        if(w != frame.width || h != frame.height){
        	double targetRatio = (double)w/h;
        	int tempH = frame.height;
        	int tempW = frame.width;
        	
        	if((double)tempW/tempH < targetRatio){//高将于宽,原有宽
        		tempH = (int) (tempW/targetRatio);
        		if(tempH>frame.height){//检查最大高度
        			tempH = frame.height;
        			tempW = (int) (tempH*targetRatio);
        		}
        	}else{//宽将于高,原有高
        		tempW = (int) (tempH*targetRatio);
        		if(tempW>frame.width){//检查最大宽度
        			tempW = frame.width;
        			tempH = (int) (tempW/targetRatio);
        		}
        	}
        	frame.height = tempH;
        	frame.width =  tempW;
        }
     }	
	/**
	 * Scales a frame larger than w by h in either dimension to fit within it, using integer
	 * arithmetic; for example, a 1080x1920 frame with w=720, h=1280 becomes 720x1280. Otherwise it
	 * uses the aspect-fit above.
	 */
	protected void getOptimalSurfaceSize2(LayoutParams frame, int w, int h)  {   
		if(frame==null || frame.height<=0 || frame.width<=0){
			return;
		}
		int tempH =0,tempW =0;
		if(frame.height>h || frame.width>w){
			if(frame.height>h){//以高为准
				tempW = w;
				tempH = (int) (frame.height*w/frame.width);
			}
			if(tempH==0 || tempH>h){//以宽为准
				tempH = h;
				tempW = (int) (frame.width*h/frame.height);
			}
			frame.height = tempH;
			frame.width =  tempW;
		}else{
			getOptimalSurfaceSize(frame, w, h);
		}
	}	
	
	/**
	 * True while the preview runs and capture is allowed; cleared at capture and set again by
	 * surfaceChanged or startPreview.
	 */
	private boolean isPreviewing;
	public boolean isPreviewing() {
		return isPreviewing;
	}
	public void setPreviewing(boolean isPreviewing) {
		this.isPreviewing = isPreviewing;
	}
	//预览帧回调，将帧交给活体检测流程
	protected Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
	    public void onPreviewFrame(byte[] _data, Camera _camera) {
	    	Log.d(TAG,"预览间隔"+(System.currentTimeMillis()-mLastTime));
	    	mLastTime = System.currentTimeMillis();
	    	gCount.IDECameraFrameCount();
            // The size is sent with each frame because the raw data has no dimensions of its own.
            if(_data!=null && BodyCheckFlowInstance.getInstance()!=null)
			{
				BodyCheckFlowInstance.getInstance().PutImgFrame(_data,mSize);
			}
	    }
	};
	
	public void setCameraPreviewCallback(boolean bPreviewOrNot)
	{
		// Calls mCamera directly, so it needs an open camera.
		if(bPreviewOrNot)
			mCamera.setPreviewCallback(mPreviewCallback);
		else
			mCamera.setPreviewCallback(null);
	}
	//释放摄像机 
	private void releaseCamera(){
		if (mCamera != null){
			// The frame callback is removed before stopping and releasing, so no frame reaches a
			// released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			// Setting null makes repeated release calls do nothing.
			mCamera = null;
		}
	}
	
	// from android.hardware.Camera.ShutterCallback
	private ShutterCallback mShutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};
	
	// from android.hardware.Camera.PictureCallback
	// called after taking picture
	private PictureCallback mJpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {	
			Parameters params = camera.getParameters();
			// Only JPEG results are handled; otherwise the callback does nothing and the preview
			// flag is not reset here.
			if (params.getPictureFormat() == ImageFormat.JPEG){
				mCurFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
				//使图片正确显示                           
				Matrix m = new Matrix(); 
			    int w = mCurFrame.getWidth(); 
			    int h = mCurFrame.getHeight(); 
			    // Portrait images are turned 180 degrees only for camera 1; landscape images are
			    // turned 270 degrees for camera 1 and 90 for the others, so a 1920x1080 image from
			    // camera 0 becomes 1080x1920.
			    if(w<=h){
				    if(mDefaultCameraId==1){
				    	 m.postRotate(180);
				    } 
			    }else{
			    	if(mDefaultCameraId==1){
				    	 m.postRotate(270);
			    	}else{
				    	 m.postRotate(90);
			    	} 
			    }
			    mCurFrame = Bitmap.createBitmap(mCurFrame, 0, 0, w, h, m, true);               
				setPreviewing(false);
				// The preview stays stopped after a capture until startPreview is called.
				mCamera.stopPreview();
		  		Log.i(TAG, "拍照完");
		  		if(afterPictureCallback!= null){
		  			afterPictureCallback.AfterTakePicture();
		  		}
			}
		}
	};

	/**
	 * @category 形成矩形拍照回调
	 */
	Camera.PictureCallback mRectJpegPictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {

			mCurFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
			//使图片正确显示
			Matrix m = new Matrix();
			int w = mCurFrame.getWidth();
			int h = mCurFrame.getHeight();
			if(w<=h){
				if(mDefaultCameraId==1){
					m.postRotate(180);
				}
			}else{
				if(mDefaultCameraId==1){
					m.postRotate(270);
				}else{
					m.postRotate(90);
				}
			}
			mCurFrame = Bitmap.createBitmap(mCurFrame, 0, 0, w, h, m, true);

			//获取矩形
			int left = (mCurFrame.getWidth() / 2) - (rectPictureSize.x / 2);
			int top =  (mCurFrame.getHeight() / 2) - (rectPictureSize.y / 2);
			Log.i(TAG, "拍照矩形："+left+":"+top+":"+rectPictureSize.x+":"+rectPictureSize.y);
			Bitmap bitmap_rect = Bitmap.createBitmap(mCurFrame,left,top,rectPictureSize.x,rectPictureSize.y);

			// Both the crop and the full image are saved under new GUID names only when
			// IsFrameShow is on.
			if(SharedPrefCfgInstance.getInstance().IsFrameShow()){
			//保存矩形
			String filePath = mPath + GuidUtil.CreateGuid()+".jpg";
				Log.i(TAG, "保存的照片路径："+filePath);
			BmpUtil.saveBmpFile(bitmap_rect, filePath);

			//保存整图
			String filePath2 = mPath + GuidUtil.CreateGuid()+".jpg";
				Log.i(TAG, "保存的照片路径："+filePath2);
			BmpUtil.saveBmpFile(mCurFrame, filePath2);
			}
			
			// Example: a 540-pixel-wide crop gets scale 240/540 ≈ 0.444, giving roughly 240x240.
			if(bitmap_rect.getWidth() > IMG_SCALE ){
				float scale = IMG_SCALE / bitmap_rect.getWidth();
				Bitmap bmpResult = BmpUtil.getScaleBitmap(bitmap_rect, scale, scale);
				mCurFrame =  bmpResult;	
			}else{
				mCurFrame = bitmap_rect;
			}

			// The unscaled crop is recycled only when a scaled copy replaced it, since otherwise
			// mCurFrame still refers to it.
			if (mCurFrame != bitmap_rect && !bitmap_rect.isRecycled()) { // the scaled copy replaced it
				bitmap_rect.recycle();
			}
				
			mCamera.stopPreview();

			setPreviewing(false);

			if(afterPictureCallback!= null){
	  			afterPictureCallback.AfterTakePicture();
	  		}
		}
	};
	
	/**
	 * Rectangle size in pixels of the rotated portrait photo: x is width, y is height.
	 */
	Point rectPictureSize = null;
	/**
	 * @category 创建中心矩形拍照区域
	 * @param rw 矩形宽度
	 * @param rh 矩形高度
	 */
	private Point _createCenterPictureRect(int rw, int rh) {
		Log.i(TAG, "矩形拍照尺寸:w = "+rw+" h = "+rh);
		Point pictureRect = null;
		int dw = 0;
		int dh = 0;

		// Falls back to the screen size when no surface view exists.
		if(mSurfaceView == null) {
			dw = DisplayUtil.getScreenMetrics(this).x;
			dh = DisplayUtil.getScreenMetrics(this).y;
		} else {
			dw = mSurfaceView.getWidth();
			dh = mSurfaceView.getHeight();
		}

		// Picture sizes are landscape while the saved photo is portrait, so width and height are
		// swapped.
		int nw = mCamera.getParameters().getPictureSize().height; // width -> height
		int nh = mCamera.getParameters().getPictureSize().width; // height -> width

		// Example: a 1920x1080 picture (nw=1080, nh=1920) on a 540x960 surface gives sx=sy=2, so
		// the rectangle doubles; the compound assignments truncate to int.
		float sx = nw / (float)dw;
		float sy = nh / (float)dh;
		rw *= sx;
		rh *= sy;

		// Clamped so the centered crop never goes past the photo.
		if(rw > nw) rw = nw;
		if(rh > nh) rh = nh;

		Log.i(TAG, "矩形拍照尺寸:width = "+rw+" h = "+rh);

		pictureRect = new Point(rw, rh);

		return pictureRect;
	}

	//----------------------------------------Handler Begin------------------------------------------
	@SuppressLint("HandlerLeak")
	private final Handler mCameraHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnMsg(msg);
		}
	};
	
	final void OnMsg(Message msg) {
		// Codes 11 and 12 switch frame delivery on and off; any other code is ignored.
		switch (msg.what) {
			case 11://开始接收预览帧
				mCamera.setPreviewCallback(mPreviewCallback);
				break;
			case 12://停止接收预览帧
				mCamera.setPreviewCallback(null);
				break;
		}
	}
}
