/*
 * Sends geocode results back to Lua on the handler's thread: a message whose what equals
 * MapLua2Java.GeoCode_id has its obj cast to String and returned as an OK result.
 */
package com.elmerex.lib.map;

import android.os.Handler;
import android.os.Message;

import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.luatojava.LuaManager;

/**
 * 将地理编码结果异步返回给Lua
 * */
final class GeoCodeHandler extends Handler{

	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
			case MapLua2Java.GeoCode_id:{
				// The result is dropped if no GeoCode request has stored a callback id yet.
				if(MapLua2Java.GeoCode_CallbackId != null)
					LuaManager.getInstance().nativeAsyncRet(MapLua2Java.GeoCode_CallbackId, new LuaResult(LuaResult.Status.OK, (String)msg.obj).getJSONString());
			}break;
		default:
			break;
		}
	}
}
