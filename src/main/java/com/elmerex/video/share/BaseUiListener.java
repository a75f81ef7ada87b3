package com.elmerex.video.share;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/** A QQ listener whose success hands the answer on as JSON; errors and cancels are ignored unless overridden. */
class BaseUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
        doComplete((JSONObject) response);
    }

    protected void doComplete(JSONObject values) {}

    @Override
    public void onError(UiError e) {}

    @Override
    public void onCancel() {}
}
