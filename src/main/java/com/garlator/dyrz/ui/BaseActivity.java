/*
 * onCreate runs in a fixed order: the subclass sets its content, the back button is looked up and
 * hidden, then the subclass builds its views and loads its data. Every layout must contain the
 * views named left_back_btn and title_tv, looked up by name through MResource.
 */
package com.garlator.dyrz.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garlator.dyrz.utils.MResource;

/** The SDK screens' base: content, views, then data; the title bar with its back button (hidden until shown). */
public abstract class BaseActivity extends Activity {

    protected View left_back_btn;

    protected abstract void setContentView();

    protected abstract void initializeViews();

    protected abstract void initializeData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because findViewById searches the layout set here; a layout without
        // left_back_btn gives null and the next line throws.
        setContentView();
        left_back_btn = findViewById(MResource.getIdByName(this, "id", "left_back_btn"));
        left_back_btn.setVisibility(View.GONE);
        initializeViews();
        initializeData();
    }

    protected void showTitle(String title) {
        ((TextView) findViewById(MResource.getIdByName(this, "id", "title_tv"))).setText(title);
    }

    /**
     * Does nothing when no view has focus.
     */
    protected void hideKeyBoard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
