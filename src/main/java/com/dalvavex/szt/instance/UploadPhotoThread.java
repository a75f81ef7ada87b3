/*
 * Runs once on its own thread after a check ends. It reads the status InvokeSoLib recorded and, on
 * success, the best photo as Base64 JPEG, then posts the JSON with the status as the message's
 * what. resultJson is also called directly to build the cancel result without running the thread.
 */
package com.dalvavex.szt.instance;

import android.os.Handler;

import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.InvokeSoLib;

import org.json.JSONException;
import org.json.JSONObject;

/** Hands the check's outcome (message what = status, obj = result JSON with the best photo) to the result screen. */
public class UploadPhotoThread extends Thread {

    /**
     * These values index MESSAGES, so a constant and its text must stay at the same position.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAIL = 1;
    public static final int STATUS_TIMEOUT = 2;
    public static final int STATUS_CANCEL = 3;

    private static final String[] MESSAGES = {"活体检测通过", "活体检测失败", "活体检测超时", "用户取消"};

    private final Handler handler;

    public UploadPhotoThread(Handler handler) {
        this.handler = handler;
    }

    public void ThreadBegin() {
        start();
    }

    /**
     * Interrupting only stops the result from being posted if it comes before the isInterrupted
     * check; the work already done is not undone.
     */
    public void ThreadEnd() {
        interrupt();
    }

    @Override
    public void run() {
        // The status is -1 if the check has not finished; -1 is not OK, so no photo is fetched.
        int status = InvokeSoLib.getInstance().getResult();
        String photo = null;
        if (status == STATUS_OK) {
            OFDataParam data = new OFDataParam();
            InvokeSoLib.getInstance().getDataBuffer(data);
            if (data.DataBuf != null) {
                photo = Base64ImgUtil.GetImageStr(data.DataBuf);
            }
        }
        if (!isInterrupted()) {
            handler.sendMessage(handler.obtainMessage(status, resultJson(status, photo)));
        }
    }

    /** {"code":status,"msg":…} with "photo" (Base64 JPEG) when there is one. */
    public static String resultJson(int status, String photo) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", status);
            // A status outside the table, such as -1, gets the failure text but keeps its own
            // code, giving {"code":-1,...}.
            json.put("msg", status >= 0 && status < MESSAGES.length ? MESSAGES[status] : MESSAGES[STATUS_FAIL]);
            if (photo != null) {
                json.put("photo", photo);
            }
            return json.toString();
        } catch (JSONException e) {
            // Fallback that still gives the caller valid JSON with the failure code.
            return "{\"code\":" + STATUS_FAIL + "}";
        }
    }
}
