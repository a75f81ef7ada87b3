/*
 * Runs a face/body check screen. It embeds the window of a hosted CameraViewActivity into its own
 * layout and shows the check flow's progress as hint text, action and count labels, and rows of
 * check images. BodyCheckFlowInstance and a timer task post numbered messages to mHandler, and
 * OnMsg routes each message code to one parse method on the UI thread. onCreate creates the shared
 * sound, config and flow instances. onResume embeds the camera, hands the handler to the flow and
 * initialises it. onPause pauses sound, and onDestroy releases everything. Code 9 ends the screen
 * by opening ResultActivity with this activity's own intent.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.instance.PlaySoundInstance;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.gCount;
import com.alderel.um.dao.MResource;

import java.util.Timer;
import java.util.TimerTask;

public class AuthActivity extends ActivityGroup {
	LinearLayout mFloatLayout;
	private WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager = null;
	private ImageView mFloatView = null;
	private int stylePosition = 0;
    private int styleColor=0;
    private int styleVoice =1;
    /**
     * Created on the first resume that has frame display enabled, and cancelled and cleared in
     * onDestroy.
     */
    private Timer mTimer;
    /**
     * Key under which the camera child is started and later looked up in the LocalActivityManager;
     * both calls in CreateCameraView must use the same key.
     */
    private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";
	/**
	 * Snapshot taken in onPause of whether media was playing, so that onResume restarts playback
	 * only when it was interrupted.
	 */
	private boolean bBeforePauseTickPlay = false;
	
	// 专门处理Activity消息的Handler类
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnMsg(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "activity_auth"));
		Intent intentinfo = this.getIntent();
    	// The intent must carry extras or getExtras() returns null and this throws; a missing key
    	// reads as 0.
    	stylePosition = intentinfo.getExtras().getInt("stylePosition");
    	styleColor = intentinfo.getExtras().getInt("styleColor");
    	styleVoice = intentinfo.getExtras().getInt("styleVoice");
		// The guide overlay appears only until the "faceregauth" preference has been written by
		// setGuided.
		if(showFaceReg()){
			createFloatView();
		}
		// Each shared instance is created with this context only when the no-argument accessor
		// returns null, so an existing instance is reused.
		if(PlaySoundInstance.getInstance() == null) {
			PlaySoundInstance.getInstance(this);
		}
		if(SharedPrefCfgInstance.getInstance() == null) {
			SharedPrefCfgInstance.getInstance(this);
		}
		if(BodyCheckFlowInstance.getInstance() == null) {
			BodyCheckFlowInstance.getInstance(this);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// App gets the key first; when it returns true the event is consumed and the default
		// handling is skipped.
		return App.onKeyDown(this, keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		return App.dispatchKeyEvent(this, event) ? true : super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Portrait is forced on every resume, not only at creation.
		if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Without an embedded camera view the screen cannot work, so any missing piece exits the
		// app.
		if(!CreateCameraView()) {
			App.ExitApp();
		}
		
		if(PlaySoundInstance.getInstance() != null) {
    		PlaySoundInstance.getInstance().Init();
    	}
		// The person extra is set before the handler and Init, so Init runs with the current
		// person.
		BodyCheckFlowInstance.getInstance().setPerson((PersonTask) this.getIntent().getSerializableExtra("person"));
		if(BodyCheckFlowInstance.getInstance() != null) {
    		BodyCheckFlowInstance.getInstance().setHandler(mHandler);
			// onResume runs many times per instance, so Init runs only when the flow is not yet
			// initialised.
			if(!BodyCheckFlowInstance.getInstance().IsInit()) {
    			BodyCheckFlowInstance.getInstance().Init();;
    		}
    	}
    	
		if(SharedPrefCfgInstance.getInstance() != null) {
			if(!SharedPrefCfgInstance.getInstance().IsInit()) {
				SharedPrefCfgInstance.getInstance().Init();
			}
    	}

		if(SharedPrefCfgInstance.getInstance().IsFrameShow()){
			if(mTimer == null) {
				mTimer = new Timer();
	    	}
			// First tick after 3 seconds, then every 3 seconds; each tick may post message code
			// 10.
			mTimer.schedule(new ShowFPSInfo(), 3000, 3000); 
		}
		
		if(bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().startMediaPlay();
		}

		// Enabled here and disabled in onPause, so the setting holds only while the screen is in
		// the foreground.
		App.setLockScreenAndPattern(this, true);
	}
	
	@Override
	protected void onPause()
	{
	    super.onPause();

	    App.setLockScreenAndPattern(this, false);
	    bBeforePauseTickPlay = PlaySoundInstance.getInstance().IsMediaPlaying();
		if(bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().pauseMediaPlay();
		}
	}
	
	@Override
	protected void onStop()
	{
	    super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    // The overlay is still attached only if the guide button was never tapped; tapping already
	    // removes it.
	    if (mFloatLayout != null && mFloatLayout.isAttachedToWindow()) { // the guide still shown
	    	mWindowManager.removeView(mFloatLayout);
	    }
	    if(BodyCheckFlowInstance.getInstance() != null) {
	    	BodyCheckFlowInstance.getInstance().Release();
	    }
		if(PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().Release();
    	}
		if(SharedPrefCfgInstance.getInstance() != null) {
			SharedPrefCfgInstance.getInstance().Release();
    	}
		
		if(mTimer != null) {
			mTimer.cancel();
  	        mTimer = null;
    	}
	}
	
	/**
	 * Starts CameraViewActivity as a child of this group, then moves its decor view into the
	 * CameraActivity_TakeInfo frame and gives the GreenSurface image a green outline. It returns
	 * false when the manager, the frame or the child activity is missing.
	 */
	@SuppressLint("ResourceAsColor")
	private boolean CreateCameraView() { 
        final LocalActivityManager group = getLocalActivityManager();
        if(group == null) return false;
        //1st activity
        Intent intent = new Intent(this, CameraViewActivity.class);
        // Reorder-to-front and single-top make repeated resumes bring back the existing child
        // rather than stacking new ones.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        if(SharedPrefCfgInstance.getInstance() != null) {
        	intent.putExtra("SURFACE_SIZE_RATE_BFULL", SharedPrefCfgInstance.getInstance().getSurfaceSizeRate()); // 当前窗口支取全屏 大小
    	}
        
        group.startActivity(CAMERAACTIVITYNAME, intent);

        FrameLayout topview = (FrameLayout) findViewById(MResource.getIdByName(this, "id", "CameraActivity_TakeInfo"));
        if(topview == null) return false;
        // The decor view is already parented here after an earlier resume; removing it first lets
        // addView below accept it again.
        topview.removeAllViews();//先移除上次添加的myview 
        
        CameraViewActivity activity = (CameraViewActivity)group.getActivity(CAMERAACTIVITYNAME);
        if(activity == null) return false;
        
        ImageView greensurface = (ImageView)activity.findViewById(MResource.getIdByName(this, "id", "GreenSurface"));
        if(greensurface != null) {
        	greensurface.setBackgroundResource(MResource.getIdByName(this, "drawable","shape_corner_line_green"));
        }
        topview.addView(activity.getWindow().getDecorView());   

        return true;
    }
	
	/**
	 * Message codes: 0 hint, 1 action, 2 target count plus count row, 3 pass/fail highlight, 4 and
	 * 5 success and fail totals, 6 clock row, 7 done count, 8 action row, 9 finish, 10 frame-rate
	 * text. For codes 0–9, obj is unboxed to int and a null obj is ignored.
	 */
	final void OnMsg(Message msg) {
		Object obj = msg.obj;
		switch (msg.what) {
		case 0:
			if(obj != null) {
				parseHintMsg((int)obj);
			}
			break;
		case 1:
			if(obj != null) {
				parseTargetOperationAction((int)obj);
			}
			break;
		case 2:
			if(obj != null) {
				parseTargetOperationCount((int)obj);
				parseCheckImgView(MResource.getIdByName(this, "id", "operation_count_range"), (int)obj);
			}
			break;
		case 3:
			if(obj != null) {
				parseOperationResult((int)obj);
			}
			break;
		case 4:
			if(obj != null) {
				parseTotalCount(MResource.getIdByName(this, "id", "operation_success_count"), (int)obj);
			}
			break;
		case 5:
			if(obj != null) {
				parseTotalCount(MResource.getIdByName(this, "id", "operation_fail_count"), (int)obj);
			}
			break;
		case 6:
			if(obj != null) {
				parseClockTimeCheckImgView(MResource.getIdByName(this, "id", "operation_count_time"), (int)obj);
			}
			break;
		case 7:
			if(obj != null) {
				parseDoneOperationCount((int)obj);
			}
			break;
		case 8:
			if(obj != null) {
				parseCheckImgView(MResource.getIdByName(this, "id", "operation_action_range"), (int)obj);
			}
			break;
		case 9:
			if(obj != null) {
				parseFinishBodyCheck((int)obj);
			}
			break;
		case 10:
			// Only ShowFPSInfo sends code 10, with a String rather than an Integer.
			String frameRate = (String) msg.obj; 
			
	        TextView idView = (TextView) findViewById(MResource.getIdByName(this, "id", "CountTime_Warning"));
	        idView.setText(frameRate);
			break;
		}
	}
	
	/**
	 * Negative codes return false without touching the view. Code 0 clears the text, codes 3 and 4
	 * also trigger a sound change, and codes above 7 leave the text as is but still return true.
	 */
	private boolean parseHintMsg(int code) {
		if(code < 0) return false;
        TextView idView = (TextView) findViewById(MResource.getIdByName(this, "id", "hint_msg"));
        if(idView == null) return false;
        if(code == 0){
        	idView.setText("");
        } else if(code == 1) {
        	idView.setText(MResource.getIdByName(this, "string","hint_msg_nodo_warn"));
        } else if(code == 2) {
        	idView.setText(MResource.getIdByName(this, "string","hint_msg_nodo_fail"));
        } else if(code == 3) {
        	BodyCheckFlowInstance.getInstance().PlaySoundChanged(4, 0);
        	idView.setText(MResource.getIdByName(this, "string","hint_msg_straight_camera"));
        } else if(code == 4) {
        	BodyCheckFlowInstance.getInstance().PlaySoundChanged(3, 0);
        	idView.setText(MResource.getIdByName(this, "string","hint_msg_close_camera"));
        } else if(code == 5) {
        	idView.setText(MResource.getIdByName(this, "string","hint_msg_moreface"));
        } else if(code == 6) {
        	idView.setText(MResource.getIdByName(this, "string","hint_msg_nobody"));
        } else if(code == 7) {
        	idView.setText(MResource.getIdByName(this, "string","hint_msg_timeout"));
        }
        
        return true;
	}
	
	/**
	 * Codes 0–3 select a label; higher codes leave the current text unchanged.
	 */
	private boolean parseTargetOperationCount(int code) {
		if(code < 0) return false;
        TextView idView = (TextView) findViewById(MResource.getIdByName(this, "id", "operation_count"));
        if(idView == null) return false;
        if(code == 0){
        	idView.setText(MResource.getIdByName(this, "string", "operation_default"));
        }else if(code == 1){
        	idView.setText(MResource.getIdByName(this, "string", "operation_count1"));
        }else if(code == 2){
        	idView.setText(MResource.getIdByName(this, "string", "operation_count2"));
        }else if(code == 3){
        	idView.setText(MResource.getIdByName(this, "string", "operation_count3"));
        }
        
        return true;
	}
	
	/**
	 * Codes 3, 5 and 6 also trigger a sound change before the label is set.
	 */
	private boolean parseTargetOperationAction(int code) {
		if(code < 0) return false;
        TextView idView = (TextView) findViewById(MResource.getIdByName(this, "id", "operation_action"));
        if(idView == null) return false;
        if(code == 0){
        	idView.setText(MResource.getIdByName(this, "string", "operation_default"));
        }else if(code == 1){
        	idView.setText(MResource.getIdByName(this, "string", "operation_action_lefthead"));
        }else if(code == 2){
        	idView.setText(MResource.getIdByName(this, "string", "operation_action_righthead"));
        }else if(code == 3){
        	BodyCheckFlowInstance.getInstance().PlaySoundChanged(7, 0);
        	idView.setText(MResource.getIdByName(this, "string", "operation_action_uphead"));
        }else if(code == 4){
        	idView.setText(MResource.getIdByName(this, "string", "operation_action_downhead"));
        }else if(code == 5){
        	BodyCheckFlowInstance.getInstance().PlaySoundChanged(5, 0);
        	idView.setText(MResource.getIdByName(this, "string", "operation_action_openmouth"));
        }else if(code == 6){
        	BodyCheckFlowInstance.getInstance().PlaySoundChanged(6, 0);
        	idView.setText(MResource.getIdByName(this, "string", "operation_action_closeeye"));
        }
        
        return true;
	}
	
	/**
	 * Code 0 brightens the success label and code 1 the fail label, dimming the other; any other
	 * non-negative code dims both.
	 */
	private boolean parseOperationResult(int code) {
		if(code < 0) return false;
		TextView failStatus = (TextView) findViewById(MResource.getIdByName(this, "id", "operation_fail"));
		TextView successStatus = (TextView) findViewById(MResource.getIdByName(this, "id", "operation_success"));
        if(failStatus == null || successStatus == null) return false;
        if(code == 0){ // 识别通过
        	successStatus.setTextColor(getResources().getColor(MResource.getIdByName(this, "color", "white")));
        	failStatus.setTextColor(getResources().getColor(MResource.getIdByName(this, "color", "lowwhite")));
        }else if(code == 1){ // 识别失败
        	failStatus.setTextColor(getResources().getColor(MResource.getIdByName(this, "color", "white")));
        	successStatus.setTextColor(getResources().getColor(MResource.getIdByName(this, "color", "lowwhite")));
        }else{
        	failStatus.setTextColor(getResources().getColor(MResource.getIdByName(this, "color", "lowwhite")));
        	successStatus.setTextColor(getResources().getColor(MResource.getIdByName(this, "color", "lowwhite")));
        }

        return true;
	}
	
	/**
	 * Shared by the success and fail totals; the caller passes the view id, and codes 0–3 pick the
	 * matching string.
	 */
	private boolean parseTotalCount(int id, int code) {
		if(code < 0) return false;
        TextView idView = (TextView) findViewById(id);
        if(idView == null) return false;
        if(code == 0){
        	idView.setText(MResource.getIdByName(this, "string", "operation_done_count0"));
        }else if(code == 1){
        	idView.setText(MResource.getIdByName(this, "string", "operation_done_count1"));
        }else if(code == 2){
        	idView.setText(MResource.getIdByName(this, "string", "operation_done_count2"));
        }else if(code == 3){
        	idView.setText(MResource.getIdByName(this, "string", "operation_done_count3"));
        }
        
        return true;
	}
	
	private boolean parseDoneOperationCount(int code) {
		if(code < 0) return false;
		LinearLayout idView = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "operation_count_range"));
        if(idView == null) return false;
        
        final int MAX_COUNT = 3;
        
        // Codes above 3 are accepted but change nothing.
        if(code < 0 || code > MAX_COUNT) {
        	return true;
        } 
        
        // Only turns on images; images turned on by an earlier, larger code stay on.
        setCheckAbleImgViewChanged(idView, code);
        
        return true;
	}
	
	/**
	 * Marks children 1 through code as checked and the rest unchecked; for example, code 2 on
	 * three children gives check, check, uncheck.
	 */
	private boolean parseCheckImgView(int id, int code) {
		if(code < 0) return false;
		LinearLayout idView = (LinearLayout) findViewById(id);
        if(idView == null) return false;
        if(code < 0) {
        	return true;
        } 
        
        setCheckImgViewChanged(idView, 1, code);
        
        return true;
	}
	
	private boolean parseClockTimeCheckImgView(int id, int code) {
		if(code < 0) return false;
		LinearLayout idView = (LinearLayout) findViewById(id);
        if(idView == null) return false;
        if(code < 0) {
        	return true;
        } 
        
        // start is 6 − code and stop is 5. Code 1 checks only child 5, code 3 checks children 3–5,
        // and code 6 gives start 0, so children 1–5 are checked.
        setCheckImgViewChanged(idView, 5-(code-1), 5);	// 下标5代表时间；1-6
        
        return true;
	}
	
	/**
	 * Releases the flow before leaving, then reuses this activity's intent so ResultActivity gets
	 * the same extras, including the person and style values.
	 */
	private boolean parseFinishBodyCheck(int code) {
		if(code < 0) return false;
		
		if(BodyCheckFlowInstance.getInstance() != null) {
    		BodyCheckFlowInstance.getInstance().Release();
    	}

		Intent intent = getIntent();
		intent.setClass(this, ResultActivity.class );
		startActivity(intent);
		AuthActivity.this.finish();
        
        return true;
	}
	
	private boolean setCheckImgViewChanged(LinearLayout layout, int start, int stop) {
		
		if(layout == null) return false;
		
		int index = 1;
			
        // index is 1-based against the start/stop range and shifted to 0-based for getChildAt;
        // every child must be an ImageView or the cast throws.
        for(index = 1; index <= layout.getChildCount(); index++) {
        	ImageView checkImg = (ImageView)layout.getChildAt(index - 1);
        	if(start <= index && index <= stop) {
        		checkImg.setImageResource(MResource.getIdByName(this, "drawable","check"));
        	}else {
        		checkImg.setImageResource(MResource.getIdByName(this, "drawable","uncheck"));
        	}
        }
        
        return true;
	}
	
	private boolean setCheckAbleImgViewChanged(LinearLayout layout, int code) {
		
		if(layout == null) return false;
			
        for(int index = 1; index <= layout.getChildCount(); index++) {
        	ImageView checkImg = (ImageView)layout.getChildAt(index - 1);
        	// Children past code are never reset here, so marks only accumulate.
        	if(1 <= index && index <= code) {
        		checkImg.setImageResource(MResource.getIdByName(this, "drawable","check2_enable"));
        	}
        }
        
        return true;
	}

	private boolean showFaceReg(){
		SharedPreferences settings = getSharedPreferences("settings", 0);
		int mylook = settings.getInt("faceregauth", -1);
		// -1 is the default for an unset key, so the guide shows until setGuided stores 1.
		return mylook==-1;
	}

	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = getWindowManager();
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		mFloatLayout = (LinearLayout) getLayoutInflater().inflate(MResource.getIdByName(this, "layout", "face_reg_auth"), null);
		// Added full-screen through the activity's window manager, so it covers the whole screen
		// until the reg_btn tap removes it.
		mWindowManager.addView(mFloatLayout,wmParams);
		mFloatView = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(this,"id","reg_btn"));
		mFloatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mFloatLayout) {
					mWindowManager.removeView(mFloatLayout);
					// The preference is written right after removal, so the guide does not
					// reappear on the next onCreate.
					setGuided();
				}
			}
		});
	}

	/**
	 * 记录已显示人脸认证引导
	 */
	final void setGuided(){
		//获取SharedPreferences对象
		Context ctx = AuthActivity.this;
		SharedPreferences sp = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
		try
		{
			//设置SharedPreferences
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("faceregauth", 1);
			// commit writes synchronously; any exception while editing shows a toast instead of
			// propagating.
			edit.commit();
		}catch (Exception e){Toast.makeText(AuthActivity.this, "获取应用程序版本号失败!", Toast.LENGTH_SHORT).show();};
	}

	/**
	 * Runs on the Timer's own thread and touches no views; it posts the text as code 10 for OnMsg
	 * to show.
	 */
	class ShowFPSInfo extends TimerTask {
		public void run() {
			// gCount.getTimeCount() divided by 1000 gives whole seconds.
			long costTime = gCount.getTimeCount() / 1000;
			String frameRate = "";
			// Zero elapsed seconds skips the tick, which also avoids dividing by zero below.
			if(costTime != 0) {
				int frame = gCount.getCameraFrameCount();
				// Rates are frames per second times 100; for example, 100 frames in 4 seconds
				// gives 100 × 100 / 4 = 2500.
				frameRate = "[" + costTime + ";" + frame + "]" +"照" + (int)(frame * 100.0 / costTime) + ";"
						+ "处理:" + (int)(gCount.getProcessFrameCount() * 100.0 / costTime) + ";"
						+ "空:" + (gCount.getNullCountTime() / 1000) + ";"
						+ "丢弃:" + gCount.getDropFrameCount();
				
				if (AuthActivity.this.mHandler != null) {
					Message message = new Message();
					message.what = 10;
					message.obj = frameRate;
					AuthActivity.this.mHandler.sendMessage(message);
				}
			}
		}
	}
}
