/*
 * Runs on the looper of the thread that constructed it. Listeners and the playback timer post
 * messages with codes from 4096 to 4112, and this handler routes each one by its what value. Most
 * results go straight to MapPluginMgr's native callbacks. Geocode answers are re-posted to
 * MapLua2Java's handler as 257, and POI search results and screenshot paths go to Lua through
 * LuaManager.nativeAsyncRet. It also runs the track-playback countdown on the manager's shared
 * position, timer and button.
 */
package com.elmerex.lib.map.gdmap;

import android.os.Handler;
import android.os.Message;

import com.amap.api.services.core.LatLonPoint;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.lib.map.MapLua2Java;
import com.elmerex.lib.map.MapPluginMgr;
import com.elmerex.video.Util;
import com.elmerex.video.luatojava.LuaManager;

class GDMapHandler extends Handler {

	private final GDMapManager gdMapManager;
	
	GDMapHandler(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	// 响应请求的结果
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4096: // current position callback
			Util.Trace("Current Position: " + (String) (msg.obj));

			MapPluginMgr.getInstance().nativeCurrentPositionCallback(
					(String) (msg.obj));
			break;
		case 4098: // geocode callback
			Util.Trace("GeoCoder Result: " + (String) (msg.obj));
			MapLua2Java.getInstance().m_Handler
					.sendMessage(Message.obtain(
							MapLua2Java.getInstance().m_Handler,
							257,
							(String) (msg.obj)));
			break;
		case 4100: // location changed
			Util.Trace("AutoLocation changed");
			// The value is only stored here; later code reads currentPoint from the manager.
			gdMapManager.currentPoint = (LatLonPoint) msg.obj;
			break;
		case 4099: // route search result
			Util.Trace(">>>RouteSearch Result<<<");
			break;
		case 4101: // sign to map
			Util.Trace("Sing to Map");
			MapPluginMgr.getInstance().nativeSendMapPoint((String) (msg.obj));
			break;
		case 4097: // POI search result
			String mSearchData = (String) msg.obj;
			Util.Trace("pressed===GDMAP_POISEARCH_RESULT mSearchData: "
					+ mSearchData);
			// POI results are answered under ScreenShot_CallbackId, the same id the screenshot
			// case uses, and are dropped when that id is null.
			if (null != MapLua2Java.getInstance().ScreenShot_CallbackId) {
				LuaResult luaResult = new LuaResult(LuaResult.Status.OK,
						mSearchData);
				LuaManager
						.getInstance()
						.nativeAsyncRet(
								MapLua2Java.getInstance().ScreenShot_CallbackId,
								luaResult.getJSONString());
			}
			break;
		case 4102: // POI search detail
			Util.Trace("Search Detail");
			MapPluginMgr.getInstance().nativePoiItemDetailCallback(
					(String) msg.obj);

			break;
		case 4104: // track playback step
			// Counts position down by one per tick, redrawing the map and scheduling the next tick
			// 2000 ms later. From position 3 the ticks show 2, 1 and 0; the fourth tick reaches
			// -1, which resets position to the point count, restores the button label and empties
			// geoPoints.
			Util.Trace("@@@GDMAP_GUIJIHUIFANG: " + gdMapManager.position);
			gdMapManager.position--;
			if (gdMapManager.position != -1) {
				gdMapManager.mMapView.invalidate();
				gdMapManager.timer.postDelayed(gdMapManager.runnable, 2000);
			} else {
				// 回放结束
				gdMapManager.position = gdMapManager.geoPoints.size();
				gdMapManager.button.setText(" 回放 ");
				gdMapManager.geoPoints.clear();
			}
			break;
		case 4103: // POI pop view pressed
			Util.Trace("POI PopView Pressed: " + (String) msg.obj);
			MapPluginMgr.getInstance().nativePoiPopViewPressedCallback(
					(String) msg.obj);
			break;
		case 4112: // screenshot finished
			Util.Trace("[GDMapManager]...handleMessage...GDMAP_SCREENSHOTFINISHED");

			if (null != MapLua2Java.getInstance().ScreenShot_CallbackId) {
				LuaResult luaResult = new LuaResult(LuaResult.Status.OK,
						String.valueOf(msg.obj));
				LuaManager
						.getInstance()
						.nativeAsyncRet(
								MapLua2Java.getInstance().ScreenShot_CallbackId,
								luaResult.getJSONString());
			}

			break;

		case 4105: // sign map finished
			Util.Trace("SignMap finish: " + (String) msg.obj);
			MapPluginMgr.getInstance().nativePoiPopViewPressedCallback(
					(String) msg.obj);
			break;

		default:
			break;
		}
	}

	}
