/*
 * Collects a name and ID card number, validates them, then runs a face-auth call on a worker
 * thread and passes its string result on to AuthFaceActivity. The worker sends the result to
 * mHandler in a message. The handler saves it to AuthFace.data, which AuthFaceActivity reads back.
 * It then starts that screen with the current field values and this screen's trusted extra.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.Utils;
import com.garlator.dyrz.utils.ValidateUtils;
import com.alderel.um.dao.UniTrust;

public class AuthFaceIdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code for a finished face auth; it is the only what value mHandler acts on.
	 */
	private static final int RQF_FACE_AUTH	= 1;
	
	EditText mNameET;
	EditText mIdET;
	
	String mStrVal = "";
	
	@Override
	protected void setContentView() {
		setContentView(MResource.getIdByName(this, "layout", "activity_auth_id"));
	}

	@Override
	protected void initializeViews() {
		showTitle("身份认证");
		
		mNameET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_name_et"));
		mIdET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_id_et"));
	}
	
	@Override
	protected void initializeData() {
		ActivityManager.getInstance().putActivity(getLocalClassName(), this);
	}

	@Override
	public void onClick(View v) {
		hideKeyBoard();
		String name = mNameET.getText().toString();
		String id = mIdET.getText().toString();
		
		// Checks run in order and stop at the first failure, each showing a short toast: empty
		// name, then empty ID number, then ID format as judged by ValidateUtils.
		if(name.length() == 0)
			T.showShort(getApplicationContext(), "请输入真实姓名!");
		else if(id.length() == 0) {
			T.showShort(getApplicationContext(), "请输入身份证号!");
		}
		else if(!ValidateUtils.validateIdentityCard(id)) {
			T.showShort(getApplicationContext(), "身份证号有误!");
		}
		else {
			faceAuth("");
		}
	}
	
	/**
	 * Built with the no-argument constructor while the activity is created, so handleMessage runs
	 * on that thread and can start the next screen. The fields are read again at that point, so
	 * any edit made while the worker runs is what gets sent.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_FACE_AUTH:
			{
				// The result goes to a file instead of the Intent, and AuthFaceActivity reads it
				// back under the same name.
				Utils.saveFile(AuthFaceIdActivity.this, (String)msg.obj, "AuthFace.data");
				
				Intent intent = new Intent(AuthFaceIdActivity.this, AuthFaceActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putString("name", 
        				mNameET.getText().toString());
        		bundle.putString("idCard", 
        				mIdET.getText().toString());
        		bundle.putBoolean("trusted", getIntent().getExtras().getBoolean("trusted"));
        		intent.putExtras(bundle);
        		startActivity(intent);
			}
				break;
			default :
				break;
			}
		}

	};
	
	/**
	 * Runs the blocking faceAuth call on a new thread with the given self photo (onClick passes an
	 * empty string). It stores the return value in mStrVal and posts it as msg.obj.
	 */
	private void faceAuth(String strSelfPhoto) {
		
		final String photo = strSelfPhoto;
		new Thread() {

			@Override
			public void run() {
		        String params = String.format("%s=%s", "providerName", "JunYu");
		        UniTrust ut = new UniTrust(AuthFaceIdActivity.this);
		        ut.setStrSelfPhoto(photo);//set photo
		        mStrVal = ut.faceAuth(params);
		        
		        Message msg = new Message();
				msg.what = RQF_FACE_AUTH;
				msg.obj = mStrVal;
				mHandler.sendMessage(msg);
			}
			
		}.start();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(isFinishing()) {
			ActivityManager.getInstance().closeActivity(getLocalClassName());
		}
	}
}
