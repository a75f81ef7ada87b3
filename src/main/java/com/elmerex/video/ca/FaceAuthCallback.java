/*
 * Receives the DYRZ SDK's face-recognition result and repackages the code, message, token and auth
 * type as one JSON object in a one-element array. The array string is posted with message type
 * 258, which ResultHandler routes to the stored face-auth callback id.
 */
package com.elmerex.video.ca;

import com.garlator.dyrz.DYRZResult;
import com.garlator.dyrz.DYRZResultBean;
import com.elmerex.video.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FaceAuthCallback implements DYRZResult {
    final CAObserver observer;

    FaceAuthCallback(CAObserver observer) {
        this.observer = observer;
    }

    public void dyrzResultCallBack(DYRZResultBean result) {
        Util.Trace("dyrzResultCallBack======faceAuth==========");

        String strCode = result.getCode();
        String strMsg = result.getMsg();

        String strToken = result.getToken();
        int nAuthType = result.getAuthType();

        Util.Trace("dyrzResultCallBack====faceAuth======code======" + strCode + "===msg===" + strMsg + "===authType===" + nAuthType);

        JSONObject json = new JSONObject();
        JSONArray jsonArr = new JSONArray();

        JSONObject obj = new JSONObject();
        // The puts are guarded one by one, so a JSONException on one key does not stop the others
        // from being added.
        try {
            obj.put("code", strCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("msg", strMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("token", strToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The integer auth type is written as a string; for example, 1 becomes "1".
            obj.put("authType", String.valueOf(nAuthType));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonArr.put(obj);


        // Gives a one-element array string, the same shape as the Alipay result, so Lua parses
        // both the same way.
        String mResult = jsonArr.toString();

        // the result carries the token, so it is not logged
        Util.Trace("ACTION_dyrzAuth====faceAuth====mResult========");
        // Type 258 must match the face-auth case in ResultHandler.
        CAObserver.postResult(258, mResult);
        return;
    }
}
