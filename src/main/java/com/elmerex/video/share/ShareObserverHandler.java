/*
 * Relays what-257 messages, whose obj is a result string, to the Lua callback saved by setListen
 * as an OK LuaResult JSON, on the thread owning the handler.
 */
package com.elmerex.video.share;

import android.os.Handler;
import android.os.Message;

import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.luatojava.LuaManager;

final class ShareObserverHandler extends Handler{
	@Override
	public void handleMessage( Message msg) {
		switch( msg.what) {
		// result forwarded to the Lua listener registered through "setListen"
		case 257:
			if( ShareObserver.listenAction != null)
				LuaManager.getInstance().nativeAsyncRet(
								ShareObserver.listenAction,
							new LuaResult(LuaResult.Status.OK, (String)msg.obj).getJSONString());
			break;
		}
	}
}
