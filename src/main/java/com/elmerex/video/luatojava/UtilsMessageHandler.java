/*
 * Runs on the looper of the thread that creates it and routes Utils messages by code. Code 257
 * carries a picked date or time string to the Lua date callback, 259 forwards arg1 to the native
 * side as event 280/8, and 260 returns a video picker result to its Lua callback. Other codes are
 * only traced.
 */
package com.elmerex.video.luatojava;

import android.os.Handler;
import android.os.Message;

import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

public final class UtilsMessageHandler extends Handler {
     public UtilsMessageHandler() {
     }

     @Override
     public void handleMessage(Message msg) {
         Util.Trace("[Utils]..." + "msg.what ==" + msg.what);
         if (msg.what == 257) {
             // Without a registered date callback, the picked value is dropped.
             if (Utils.dateCallbackId != null) {
                 Util.Trace("[Utils]..." + "Utils_Loading ==" + Utils.dateCallbackId);
                 // The value is wrapped in an OK LuaResult and sent as JSON text. String.valueOf
                 // turns a null obj into the text null.
                 LuaManager.getInstance().nativeAsyncRet(Utils.dateCallbackId, new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj)).getJSONString());
             }
         } else if (msg.what == 259) {
             Util.Trace("[Utils]..." + "Imessage_SystemTimer =" + "msg.arg1=" + msg.arg1);
             if (VenusActivity.getInstance() != null) {
                 Util.Trace("[Utils]..." + "Imessage_SystemTimer =VenusActivity.getInstance() != null=");
                 VenusActivity.getInstance().nativesendevent(280, 8, msg.arg1);
             }
         } else if (msg.what == 260) {
             Util.Trace("[Utils]..." + "Imessage_RunSystemVideoPicker =" + "msg.arg1=" + msg.arg1);
             if (VenusActivity.getInstance() != null) {
                 Util.Trace("[Utils]..." + "Imessage_RunSystemVideoPicker =VenusActivity.getInstance() != null=");

                 LuaManager.getInstance().nativeAsyncRet(Utils.videoPickerCallbackId, new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj)).getJSONString());
             }
         }
     }
}
