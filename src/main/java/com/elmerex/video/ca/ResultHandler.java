/*
 * Runs on the Looper that CAObserver's static handler was bound to. It maps each posted message
 * type to the callback id saved by CAObserver.execute and returns the JSON payload to Lua through
 * LuaManager.nativeAsyncRet.
 */
package com.elmerex.video.ca;

import android.os.Handler;
import android.os.Message;

import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.Util;
import com.elmerex.video.luatojava.LuaManager;

final class ResultHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        Util.Trace("CAObserver======handleMessage==========");
        // Cases 257, 258 and 259 match the types posted for Alipay, face and bank results. Any
        // other value falls through the switch and is ignored.
        switch (msg.what) {
            case 257: // alipay auth result
                Util.Trace("CAObserver======handleMessage===dyrzAuth=======");
                // Without a stored id, the result is dropped rather than sent.
                if(CAObserver.dyrzAuthCallbackId != null) {
                    // The wrapper status is OK even when the SDK reports a failure. Success or
                    // failure is read from the code field inside the payload string.
                    LuaManager.getInstance().nativeAsyncRet(CAObserver.dyrzAuthCallbackId,
                            new LuaResult(LuaResult.Status.OK, msg.obj.toString()).getJSONString());
                }
                break;
            case 258: // face auth result
                Util.Trace("CAObserver======handleMessage===faceAuth=======");
                if(CAObserver.faceAuthCallbackId != null) {
                    LuaManager.getInstance().nativeAsyncRet(CAObserver.faceAuthCallbackId,
                            new LuaResult(LuaResult.Status.OK, msg.obj.toString()).getJSONString());
                }
                break;
            case 259: // bank card auth result
                Util.Trace("CAObserver======handleMessage===bankAuth=======");
                if(CAObserver.bankAuthCallbackId != null) {
                    LuaManager.getInstance().nativeAsyncRet(CAObserver.bankAuthCallbackId,
                            new LuaResult(LuaResult.Status.OK, msg.obj.toString()).getJSONString());
                }
                break;
        }
    }
}
