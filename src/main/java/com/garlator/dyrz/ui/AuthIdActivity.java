/*
 * Shows the same identity form layout as AuthFaceIdActivity and applies the same three checks on
 * click: name present, ID number present, ID number valid. Both values are passed to authId only
 * after all three checks pass.
 */
package com.garlator.dyrz.ui;

import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.ValidateUtils;

public class AuthIdActivity extends BaseActivity implements View.OnClickListener {
	private EditText mNameET;
	private EditText mIdET;
	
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
	}

	@Override
	public void onClick(View v) {
		hideKeyBoard();
		String name = mNameET.getText().toString();
		String id = mIdET.getText().toString();
		
		// The first failing check shows its toast and stops the rest; authId is reached only when
		// all three checks pass.
		if(name.length() == 0)
			T.showShort(getApplicationContext(), "请输入真实姓名!");
		else if(id.length() == 0) {
			T.showShort(getApplicationContext(), "请输入身份证号!");
		}
		else if(!ValidateUtils.validateIdentityCard(id)) {
			T.showShort(getApplicationContext(), "身份证号有误!");
		}
		else {
			authId(name, id);
		}
	}
	
	private void authId(String name, String idCard) {
		
	}
}
