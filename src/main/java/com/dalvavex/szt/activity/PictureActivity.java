/*
 * Runs the self-photo step: the activity hosts a camera child activity, checks each captured frame
 * with the native library and passes the accepted photo on to AuthActivity. When the launching
 * intent carries a non-empty "isPhoto" string, that Base64 image is decoded and handed over
 * instead, and the camera layout is never loaded. Otherwise onResume rebuilds the embedded camera
 * view, the camera button triggers a capture, and the capture callback AfterTakePicture runs the
 * face check. A passing check goes straight on through _IsNextOperationAbled and _OnNextBtnClick;
 * a failing one restarts the preview. The initPhoto flag and the button states are shared by these
 * methods and decide whether the next camera click captures or returns to preview.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.DisplayUtil;
import com.dalvavex.szt.util.DrawImageView;
import com.dalvavex.szt.util.GrayBmpUtil;
import com.dalvavex.szt.util.InvokeSoLib;
import com.alderel.um.dao.MResource;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class PictureActivity extends ActivityGroup implements
		AfterPictureInterfaceCallBack {

	public static final String JPEGBUF_KEY = "jpgBuf";

	// Fixed id used both to start the camera child activity and to look it up again, so the two
	// calls stay matched.
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";

	// 当前是否为 "拍照" 的标志
	private boolean initPhoto = true;

	// Embedded camera activity, replaced on every onResume; most methods return early while it is
	// null.
	private CameraViewActivity mCameraView = null;
	private Button mCameraBtn = null;
	private Button mNextBtn = null;
	private DrawImageView mGreenSurface = null;
	// Size of the green guide rectangle, computed in onCreate and read by _CreateCameraView in
	// onResume.
	public static int DST_CENTER_RECT_WIDTH;
	public static int DST_CENTER_RECT_HEIGHT;

	private int stylePosition = 0;
	private int styleColor = 0;
	private int styleVoice = 1; // 声音开关

	// Consecutive failed checks; reset to 0 whenever the next step is enabled.
	private short iCheckPhotoCount = 0;
	// Limit of failed checks before the next step is enabled anyway; 20000 fits in a short (max
	// 32767).
	private short iTotalCheckCount = 20000;
	
	 // Set only by createFloatView, so it is non-null exactly when mFloatLayout has been created.
	 WindowManager mWindowManager = null;
	private WindowManager.LayoutParams wmParams;
	private ImageView mFloatView = null;
    LinearLayout mFloatLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 接收前面页面传递的参数
		Intent intent = getIntent();
		// Bundle.getInt yields 0 for a missing key, so styleVoice ends up 0, not its field default
		// 1, when the caller omits it.
		stylePosition = intent.getExtras().getInt("stylePosition"); // 样式
		styleColor = intent.getExtras().getInt("styleColor"); // 颜色
		styleVoice = intent.getExtras().getInt("styleVoice");
		String alipayPhoto = intent.getExtras().getString("isPhoto");
		// A supplied photo skips the camera page entirely; setSelfPhoto finishes this activity
		// straight away.
		if (!"".equals(alipayPhoto)) {
			setSelfPhoto(alipayPhoto);
		} else {
			// 载入布局
			setContentView(MResource.getIdByName(this, "layout",
					"activity_picture"));
			// The full-screen guide overlay is shown only until the user has dismissed it once
			// (see setGuided).
			if(showFaceReg() == true){
				createFloatView();
			}

			// 取屏幕高度的一半
			DST_CENTER_RECT_HEIGHT = DisplayUtil.getScreenMetrics(this).y / 2;
			// 如果屏幕高度的一半小于最小的高度，则高度为最小高度
			if (DST_CENTER_RECT_HEIGHT < DisplayUtil.dip2px(this,
					320.0f)) {
				// Example: a 1920 px tall screen gives 960; if 320 dp converts to fewer pixels the
				// height stays 960, and the width becomes 960 * 3 / 4 = 720.
				DST_CENTER_RECT_HEIGHT = DisplayUtil.dip2px(this,
						320.0f);
			}
			// 宽高比 3:4
			DST_CENTER_RECT_WIDTH = DST_CENTER_RECT_HEIGHT * 3 / 4;

			// The settings singleton is created with a context only if missing, because onResume
			// reads it without a context.
			if (SharedPrefCfgInstance.getInstance() == null) {
				SharedPrefCfgInstance.getInstance(this);
			}

			// 获取相机按钮
			mCameraBtn = (Button) findViewById(MResource.getIdByName(this,
					"id", "camera_btn"));
			mCameraBtn.setBackground(getBaseContext().getResources()
					.getDrawable(
							MResource.getIdByName(this, "drawable",
									"photonormal")));
			mCameraBtn.setOnClickListener(new View.OnClickListener() {
				// 相机按钮点击事件
				@Override
				public void onClick(View arg0) {
					_OnCameraBtnClick();
				}
			});

			// 下一步
			mNextBtn = (Button) findViewById(MResource.getIdByName(this, "id",
					"login_btn_next"));
			mNextBtn.setOnClickListener(new View.OnClickListener() {
				// 下一步按钮点击事件
				@Override
				public void onClick(View arg0) {
					_OnNextBtnClick();
				}
			});

			// Keeps the screen awake while the user positions the face.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Portrait is forced on every resume, since the guide rectangle is laid out for portrait
		// proportions.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// APP每次启动，检测一遍 拍照按钮状态
		if (mCameraBtn != null) {
			// After a resume the next camera click always captures a new frame.
			initPhoto = true;
		}
		// APP每次启动，禁用 下一步按钮
		if (mNextBtn != null) {
			mNextBtn.setAlpha(0.5f);
			mNextBtn.setClickable(false);
		}

		// 初始化摄像头
		boolean isSuccess = _CreateCameraView();
		// The camera view is rebuilt on each resume; any failure there ends the whole app.
		if (isSuccess == false) {
			App.ExitApp();
		}

		// 初始化活体配置文件
		if (SharedPrefCfgInstance.getInstance() != null
				&& SharedPrefCfgInstance.getInstance().IsInit() == false) {
			// The config is initialised only once, while the native library is initialised again
			// on every resume.
			SharedPrefCfgInstance.getInstance().Init();
		}

		if (InvokeSoLib.getInstance() != null) {
			// 初始化活体SDK配置
			InvokeSoLib.getInstance().Init();
		}
		
		// Paired with the false call in onPause so the setting is applied only while this page is
		// in front.
		App.setLockScreenAndPattern(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.setLockScreenAndPattern(this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A view added through WindowManager is not removed with the activity's layout, so the
		// guide overlay is taken down here if the user never dismissed it.
		if (mFloatLayout != null && mFloatLayout.isAttachedToWindow()) { // the guide still shown
			mWindowManager.removeView(mFloatLayout);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// App gets the key first; the framework default runs only when it returns false.
		return App.onKeyDown(this, keyCode, keyEvent) ? true : super
				.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		return App.dispatchKeyEvent(this, keyEvent) ? true : super
				.dispatchKeyEvent(keyEvent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Logs the preview surface position and size once the window gains focus.
		SurfaceView surfaceView = (SurfaceView) mCameraView.findViewById(MResource
				.getIdByName(this, "id", "SurfaceView1"));
		Log.i("CameraPreview", surfaceView.getLeft() + " "
				+ surfaceView.getTop() + " " + surfaceView.getRight() + " "
				+ surfaceView.getBottom());
		Log.i("CameraPreview", surfaceView.getHeight() + " "
				+ surfaceView.getWidth());
	}

	// 摄像头拍摄照片完成的回调函数
	@Override
	public boolean AfterTakePicture() {
		// A failed check counts toward iTotalCheckCount; reaching it enables the next step even
		// without a passing photo.
		boolean selfIsOK = _CheckSelfPhoto();
		if (!selfIsOK) {
			// 已重拍的次数
			iCheckPhotoCount++;
			// 如果已经超过尝试重拍的最大次数，就 禁用 重拍，只能点击下一步
			if (iCheckPhotoCount >= iTotalCheckCount) {
				Log.i("CameraPreview", "自动重拍次数到达上限");
				_IsNextOperationAbled(true);
			} else {
				Log.i("CameraPreview", "自动重拍");
				// Below the limit the frame is discarded and the preview restarted for another
				// attempt.
				_IsNextOperationAbled(false);
			}
		} else {
			// 如果没有问题，就可以直接点击下一步
			_IsNextOperationAbled(true);
		}
		return true;
	}

	/*
	 * 初始化摄像头
	 */
	private boolean _CreateCameraView() {
		// The child activity is started under CAMERAACTIVITYNAME with CLEAR_TOP | SINGLE_TOP, its
		// decor view is placed in the CameraActivity_TakeInfo frame, and false is returned if the
		// manager, container or child is missing.
		LocalActivityManager childActivityManager = this
				.getLocalActivityManager();
		if (childActivityManager == null) {
			return false;
		}

		// 启动一个摄像头的Activity
		Intent intent = new Intent(this, CameraViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		childActivityManager.startActivity(CAMERAACTIVITYNAME, intent);

		// 摄像头画面的容器
		FrameLayout cameraLayout = (FrameLayout) findViewById(MResource
				.getIdByName(this, "id", "CameraActivity_TakeInfo"));
		// The container is emptied before the decor view is added again, so repeated resumes do
		// not stack several camera views.
		if (cameraLayout == null) {
			return false;
		}
		// 移除摄像头
		cameraLayout.removeAllViews();

		mCameraView = (CameraViewActivity) childActivityManager
				.getActivity(CAMERAACTIVITYNAME);
		if (mCameraView == null) {
			return false;
		}
		// Clears any frame kept from an earlier capture so it cannot be submitted again.
		mCameraView.setmCurFrame(null);

		// 录入完成回调事件
		if (mCameraView.getAfterPictureCallback() == null) {
			// The callback is registered only when none is set, so a reused child keeps its
			// existing one.
			mCameraView.setAfterPictureCallback(this);
		}

		// 活体检测绿色框
		mGreenSurface = (DrawImageView) mCameraView.findViewById(MResource
				.getIdByName(this, "id", "GreenSurface"));
		// 设置绿色框属性
		Rect centerRect = this._createCenterScreenRect(DST_CENTER_RECT_WIDTH,
				DST_CENTER_RECT_HEIGHT, null);
		// With the null surface argument the rectangle is centred on the screen, e.g. 720 x 960 on
		// a 1080 x 1920 screen gives (180, 480, 900, 1440).
		mGreenSurface.setCenterRect(centerRect);
		if (mGreenSurface != null) {
			FrameLayout.LayoutParams currParams = (FrameLayout.LayoutParams) mGreenSurface
					.getLayoutParams();
			currParams.setMargins(0, 0, 0, 0);
			mGreenSurface.setLayoutParams(currParams);
			mGreenSurface.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mGreenSurface.setVisibility(View.VISIBLE);
		}

		// 添加Activity的view
		cameraLayout.addView(mCameraView.getWindow().getDecorView());

		return true;
	}

	/*
	 * 点击 拍照按钮 事件
	 */
	final boolean _OnCameraBtnClick() {
		// The camera button stays unclickable until _IsNextOperationAbled runs, either right away
		// in preview mode or through the capture callback.
		if (mCameraView == null || mCameraBtn == null) {
			return false;
		}

		// 禁用拍照按钮
		mCameraBtn.setClickable(false);

		if (initPhoto == false) {
			// 如果是 "预览" ，需要重置一些状态
			Log.i("CameraPreview", "预览");
			_IsNextOperationAbled(false);
		} else {
			// Capture mode: the result arrives later via AfterTakePicture.
			mCameraView.takeRectPicture();
			Log.i("CameraPreview", "拍照");
		}
		return true;
	}

	/*
	 * 点击 下一步按钮 事件
	 */
	final boolean _OnNextBtnClick() {
		// Returns false only when no frame exists; with no camera view it returns true without
		// moving on.
		if (mCameraView == null) {
			return true;
		}

		Bitmap bitMapTmp = mCameraView.getCurFrame();
		if (bitMapTmp == null) {
			Toast.makeText(this,
					getResources().getString(MResource.getIdByName(this, "string", "picture_none")),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// The current frame is converted with BmpUtil and handed to the native library before
		// moving on.
		if (InvokeSoLib.getInstance() != null) {
			InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(
					BmpUtil.Bitmap2Bytes(bitMapTmp));
		}

		showNextActivity();
		return true;
	}

	/*
	 * 按钮 是否可用
	 */
	private void _IsNextOperationAbled(boolean isAbled) {
		// true enables the next step and immediately submits the frame; false restarts the preview
		// and re-arms capture. The camera button is made clickable again in both cases.
		if (mCameraView == null) {
			return;
		}

		if (isAbled) {
			iCheckPhotoCount = 0;
			// 隐藏 绿色框
			mGreenSurface.setVisibility(View.INVISIBLE);
			// 激活 下一步按钮
			mNextBtn.setAlpha(1.0f);
			mNextBtn.setClickable(true);

			// A frame is now held, so the next camera click returns to preview instead of
			// capturing.
			initPhoto = false;
			// 条件符合，直接跳转下一步
			this._OnNextBtnClick();
		} else {
			// 拍照或者返回时，重置摄像头状态 开启预览
			mCameraView.startPreview();
			// Dropping the frame keeps _OnNextBtnClick from submitting a rejected photo.
			mCameraView.setmCurFrame(null);

			// 显示 绿色框
			mGreenSurface.setVisibility(View.VISIBLE);
			// 禁用 下一步按钮
			mNextBtn.setAlpha(0.5f);
			mNextBtn.setClickable(false);

			initPhoto = true;
		}
		mCameraBtn.setClickable(true);
	}

	/*
	 * 活体检测
	 */
	private boolean _CheckSelfPhoto() {
		// The current frame is converted to grayscale and checked natively. 0 passes, 1 to 5 show
		// a specific toast, other positive codes fail silently and negatives show a generic error.
		// Returns false if the native library is absent.
		boolean ulRet = false;

		// 检测图像的合格情况
		if (InvokeSoLib.getInstance() == null) {
			return ulRet;
		}

		GrayBmpUtil grayBmp = new GrayBmpUtil();
		grayBmp.PutImg(mCameraView.getCurFrame());

		int iFlag = InvokeSoLib.getInstance().checkSelfPhotoGrayBuffer(
				grayBmp.getGrayImg(), grayBmp.getGrayWidth(),
				grayBmp.getGrayHeight());

		Log.i("CameraPreview", "========" + iFlag);

		// 大于0都是错误信息
		if (iFlag >= 0) {
			// Only code 0 counts as a pass; every other code leaves ulRet false.
			if (iFlag == 0) {
				ulRet = true;
			} else if (iFlag == 1) { // 1-人脸尺寸大小不合格
				Toast.makeText(
						this,
						getResources().getString(
								MResource.getIdByName(this, "string",
										"picture_face_size")),
						Toast.LENGTH_SHORT).show();
			} else if (iFlag == 2) { // 2-人脸姿势不合格
				Toast.makeText(
						this,
						getResources().getString(
								MResource.getIdByName(this, "string",
										"picture_face_pose")),
						Toast.LENGTH_SHORT).show();
			} else if (iFlag == 3) { // 3-人脸位置不合格
				Toast.makeText(
						this,
						getResources().getString(
								MResource.getIdByName(this, "string",
										"picture_face_position")),
						Toast.LENGTH_SHORT).show();
			} else if (iFlag == 4) { // 4-人脸不止一张
				Toast.makeText(
						this,
						getResources().getString(
								MResource.getIdByName(this, "string",
										"picture_face_more")),
						Toast.LENGTH_SHORT).show();
			} else if (iFlag == 5) { // 5-无人脸
				Toast.makeText(
						this,
						getResources().getString(
								MResource.getIdByName(this, "string",
										"picture_face_none")),
						Toast.LENGTH_SHORT).show();
			}
		} else { // 小于0 错误
			// Negative codes from the native check all map to one generic error message.
			Toast.makeText(
					this,
					getResources().getString(
							MResource.getIdByName(this, "string",
									"picture_error")),
					Toast.LENGTH_SHORT).show();
		}
		return ulRet;
	}

	/*
	 * 生成中心矩形
	 */
	private Rect _createCenterScreenRect(int widthValue, int heightValue,
			View surfaceView) {
		Log.i("CameraPreview", "目标矩形宽高 w：" + widthValue + " h:" + heightValue);
		int left, top, right, bottom;
		// This file always passes null here, so only the screen-centred branch below runs.
		if (surfaceView != null && surfaceView.getHeight() > 0
				&& surfaceView.getWidth() > 0) {
			left = surfaceView.getLeft() + surfaceView.getWidth() / 2
					- widthValue / 2;
			top = surfaceView.getTop() + surfaceView.getHeight() / 2
					- widthValue / 2;
		} else {
			// Centre of the screen minus half the target size.
			left = DisplayUtil.getScreenMetrics(this).x / 2 - widthValue / 2;
			top = DisplayUtil.getScreenMetrics(this).y / 2 - heightValue / 2;
		}
		right = left + widthValue;
		bottom = top + heightValue;

		Log.i("CameraPreview", "目标矩形：" + left + ":" + top + ":" + right + ":"
				+ bottom);

		return new Rect(left, top, right, bottom);
	}
	
	private boolean showFaceReg() {
		SharedPreferences sharedPref = getSharedPreferences("settings",
				Context.MODE_PRIVATE);

		// 判断是否尚未显示过引导页
		int pictureIint = sharedPref.getInt("faceregpicture", -1);
		// The key is absent (default -1) until setGuided writes 1.
		if (pictureIint == -1) {
			return true;
		} else {
			return false;
		}
	}

	// A full-screen overlay is placed at the top-left through the window manager; tapping reg_btn
	// removes it and records that the guide was seen.
	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = getWindowManager();

		// 调整悬浮窗口至左上角
		wmParams.x = 0;
		wmParams.y = 0;

		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		// 获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout) getLayoutInflater().inflate(
				MResource.getIdByName(this, "layout", "face_reg_picture"), null);
		// 添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);
		
		mFloatView = (ImageView) mFloatLayout.findViewById(MResource
				.getIdByName(this, "id", "reg_btn"));
		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFloatLayout != null) {
					mWindowManager.removeView(mFloatLayout);
					setGuided();
				}
			}
		});
	}
	
	final void setGuided() {
		SharedPreferences sharedPref = getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = sharedPref.edit();
			// 记录引导页已显示
			editor.putInt("faceregpicture", 1);
			// commit writes synchronously, so the flag is stored before the overlay is shown again
			// on a later create.
			editor.commit();
		} catch (Exception e) {
			Toast.makeText(this, "获取应用程序版本号失败!", Toast.LENGTH_SHORT).show();
		}
	}

	// Base64 photo path: the decoded bytes go to the native library and the activity moves on
	// without using the camera.
	private void setSelfPhoto(String alipayPhoto) {
		if(InvokeSoLib.getInstance() != null){
			InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(Base64ImgUtil.GenerateImageByte(alipayPhoto));
		}
		this.showNextActivity();
	}

	private void showNextActivity() {
		// Reusing the incoming intent keeps all of its extras; only the target class changes and
		// the three style values are set again.
		Intent intent = this.getIntent();
		intent.setClass(PictureActivity.this, AuthActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("stylePosition", stylePosition);
		bundle.putInt("styleColor", styleColor);
		bundle.putInt("styleVoice", styleVoice);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing removes this page, so going back does not return to it.
		this.finish();
	}
}
