/*
 * Reads a provider name, a photo flag and three style integers from the launching intent. When the
 * provider matches one fixed value, it shows a layout, keeps the screen on and forwards those
 * values with a new PersonTask to PictureActivity, then finishes. The fields filled in onCreate
 * are what OnNextBtnClick reads. While in front, it forces portrait, gives App the first chance at
 * key events, and turns App's lock-screen setting on in onResume and off in onPause.
 */
package com.dalvavex.szt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.App;
import com.alderel.um.dao.MResource;

public class AuthMainActivity extends Activity {



    /**
     * Bundle key under which the new PersonTask travels to PictureActivity.
     */
    public static final String PERSONTASK = "person";

    private String strProviderName = "";
    private String strSelfPhoto = "";
    private int stylePosition = 0;
    private int styleColor = 0;
    /**
     * getInt yields 0 for a missing key, so this default of 1 is overwritten in onCreate.
     */
    private int styleVoice = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        strProviderName = intent.getExtras().getString("providerName");
        strSelfPhoto = intent.getExtras().getString("isPhoto");
        stylePosition = intent.getExtras().getInt("stylePosition");
        styleColor = intent.getExtras().getInt("styleColor");
        styleVoice = intent.getExtras().getInt("styleVoice");

        // With any other provider name no content view is set and nothing is forwarded.
        if ("JunYu".equals(strProviderName)) {
            setContentView(MResource.getIdByName(this, "layout", "activity_auth_main"));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            OnNextBtnClick();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result from App consumes the key, so the default handling is skipped.
        if (App.onKeyDown(this, keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (App.dispatchKeyEvent(this, event)) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        App.setLockScreenAndPattern(this, true);
    }



    @Override
    protected void onPause() {
        // Undoes the onResume call before the activity leaves the foreground.
        App.setLockScreenAndPattern(this, false);
        super.onPause();


    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    //点击确认，开始采集图片
    private void OnNextBtnClick() {

        Intent pictureIntent = new Intent();
        pictureIntent.setClass(AuthMainActivity.this, PictureActivity.class);
        // 设置Bundle
        Bundle bundle = new Bundle();
        // These keys match the ones read in onCreate, so the values pass through unchanged.
        bundle.putString("isPhoto", strSelfPhoto);
        bundle.putInt("stylePosition", stylePosition);
        bundle.putInt("styleColor", styleColor);
        bundle.putInt("styleVoice", styleVoice);
        bundle.putSerializable(PERSONTASK, new PersonTask());
        pictureIntent.putExtras(bundle);
        startActivity(pictureIntent);

        // Finishing means Back from PictureActivity does not return here.
        AuthMainActivity.this.finish();

    }

}
