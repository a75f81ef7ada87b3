/*
 * Bridges Lua calls to upload requests. execute receives an action name with JSON arguments,
 * stores the Lua callback id in that action's static field, starts the matching Shini call and
 * returns null. The static handler later receives messages whose what code, 101 to 107, selects a
 * stored callback id. It passes the String payload, wrapped in an OK LuaResult, to
 * LuaManager.nativeAsyncRet. The callback fields are shared by all instances, so each action holds
 * at most one pending callback at a time.
 */
package com.elmerex.video.hukouupload;

import android.os.Handler;
import android.os.Message;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.Util;
import com.elmerex.video.luatojava.LuaManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HukouuploadObserver extends LuaContent {
	
	public HukouuploadObserver() {
		Util.Trace("HukouuploadObserver================");
	}
	
	/**
	 * Each field holds the callback id of the latest call of one action. A second call made before
	 * the first reply overwrites it, so both replies go to the newer id.
	 */
	static String getTokenCallback = null;
	static String getPcssCallback = null;
	static String getDeclareCategoryCallback = null;
	static String getMaterialCallback = null;
	static String getDeclareStatusCallback = null;
	static String getSetDownHouseholdDataCallback = null;
	static String uploadCallback = null;
	
	@Override
	public LuaResult execute(String action,
			JSONArray args, String callbackId) {
		LuaResult.Status status = LuaResult.Status.OK;
		String message = "";

		Util.Trace("==execute=action =" + action);
		try {
			// Each branch stores the callback id before reading its arguments and returns null,
			// leaving the reply to handler. A missing argument throws JSONException and returns
			// JSON_EXCEPTION at once, although the id stays stored.
			if (action.equals("getToken")) {
				try {
					getTokenCallback = callbackId;
					Shini.requestToken(args.getString(0));
					return null;
				} catch (JSONException e) {
					return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
				}
	    	}else if (action.equals("getPcss")) {
				try {
					getPcssCallback = callbackId;
					Shini.requestPcss(args.getString(0));
					return null;
				} catch (JSONException e) {
					return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
				}
	    	}else if (action.equals("getDeclareCategory")) {
				try {
					getDeclareCategoryCallback = callbackId;
					Shini.requestDeclareCategory(args.getString(0));
					return null;
				} catch (JSONException e) {
					return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
				}
	    	}else if (action.equals("getMaterial")) {
				try {
					getMaterialCallback = callbackId;
					// All four arguments are read before the call, so a short array fails with
					// JSON_EXCEPTION before any request starts.
					Shini.submitMaterial(args.getString(0), args.getString(1), args.getString(2), args.getString(3));
					return null;
				} catch (JSONException e) {
					return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
				}
	    	}else if (action.equals("upload")) {
	    		try {
					uploadCallback = callbackId;
					
					Util.Trace("==execute=ACTION_upload ===args.getString(0)===" + args.getString(0));
					Util.Trace("==execute=ACTION_upload ===args.getString(1)===" + args.getString(1));
					// first argument: "key=value&key=value"
					Map<String, String> param = new HashMap<String, String>();
					// Each pair is split on its first "=" only, e.g. "a=1&b=x=y&c" gives {a=1,
					// b=x=y}. "c" has no "=" and is dropped, and a repeated key keeps its last
					// value.
					String[] kvs = args.getString(0).split("&");
					for (String kv : kvs) {
						String[] kvs2 = kv.split("=", 2); // a value may hold "="
						if (kvs2.length>=2) {
							Util.Trace("==execute=ACTION_upload =param==kvs[0]===" + kvs2[0] + "====kvs[1]======" + kvs2[1]);
							param.put(kvs2[0], kvs2[1]);
						}
					}
					
					// second argument: "key=a;b;c&key=..."
					Map<String, List<String>> multipart = new HashMap<String, List<String>>();
					String[] kvsMulti = args.getString(1).split("&");
					for (String v : kvsMulti) {
						String[] kvsMulti2 = v.split("=", 2);
						if (kvsMulti2.length>=2) {
							List<String> picList = new ArrayList<String>();
							Util.Trace("==execute=ACTION_upload =multipart==kvsMulti[1]===" + kvsMulti2[1]);
							// Each value is a semicolon-separated list, e.g. "pics=/x.jpg;/y.jpg"
							// maps pics to [/x.jpg, /y.jpg].
							String[] kvs2 = kvsMulti2[1].split(";");
							for (String s : kvs2) {
								Util.Trace("==execute=ACTION_upload =multipart==s===" + s);
								picList.add(s);
							}
							Util.Trace("==execute=ACTION_upload =multipart==kvsMulti[0]===" + kvsMulti2[0]);
							multipart.put(kvsMulti2[0], picList);
						}
					}
					
					try {
						// The three security exceptions are only printed, and the action still
						// returns null, so the Lua side gets no immediate error.
						Shini.startUpload(param, multipart);
					} catch (KeyManagementException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (NoSuchProviderException e) {
						e.printStackTrace();
					}
					
					return null;
				} catch (JSONException e) {
					return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
				}

	    	}else if (action.equals("getDeclareStatus")) {
				try {
					getDeclareStatusCallback = callbackId;
					Shini.requestDeclareStatus(args.getString(0),args.getString(1),args.getString(2));
					return null;
				} catch (JSONException e) {
					return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
				}

	    	}else if (action.equals("getSetDownHouseholdData")) {
				try {
					getSetDownHouseholdDataCallback = callbackId;
					Shini.requestHouseholdData(args.getString(0),
							args.getString(1));
					return null;
				} catch (JSONException e) {
					return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
				}

	    	}
		} catch (IOException e) {
			return new LuaResult(LuaResult.Status.ERROR);
		}
		
		// An action not matched above falls through to an OK result with an empty message.
		return new LuaResult(status, message);
	}
	
	@Override
	public boolean isSynch(String action) {
		return super.isSynch(action);
	}
	
	// delivers request results (message.what = request code) to the Lua callbacks
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Util.Trace("==handleMessage==");
			// A non-String obj throws ClassCastException here. Every result, including error
			// strings such as "404;", is wrapped with Status.OK, so a failure shows only in the
			// text.
			String result = (String)msg.obj;
			Util.Trace("==handleMessage=result =" + result);
			
			switch (msg.what) {
			case 101:
				// A null id means this action has not been called yet, and the message is dropped.
				if (getTokenCallback != null) {
					Util.Trace("==getToken_callback===nativeAsyncRet===");
					LuaManager.getInstance().nativeAsyncRet(getTokenCallback, new LuaResult(LuaResult.Status.OK,result).getJSONString());
				}
				break;
			case 102:
				if (getPcssCallback != null) {
					Util.Trace("==getPcss_callback===nativeAsyncRet===");
					LuaManager.getInstance().nativeAsyncRet(getPcssCallback, new LuaResult(LuaResult.Status.OK,result).getJSONString());
				}
				break;
			case 103:
				if (getDeclareCategoryCallback != null) {
					Util.Trace("==getDeclareCategory_callback===nativeAsyncRet===");
					LuaManager.getInstance().nativeAsyncRet(getDeclareCategoryCallback, new LuaResult(LuaResult.Status.OK,result).getJSONString());
				}
				break;
			case 104:
				if (getMaterialCallback != null) {
					Util.Trace("==getMaterial_callback===nativeAsyncRet===");
					LuaManager.getInstance().nativeAsyncRet(getMaterialCallback, new LuaResult(LuaResult.Status.OK,result).getJSONString());
				}
				break;
			case 105:
				if (getDeclareStatusCallback != null) {
					Util.Trace("==getDeclareStatus_callback===nativeAsyncRet===");
					LuaManager.getInstance().nativeAsyncRet(getDeclareStatusCallback, new LuaResult(LuaResult.Status.OK,result).getJSONString());
				}
				break;
			case 106:
				if (getSetDownHouseholdDataCallback != null) {
					Util.Trace("==getSetDownHouseholdData_callback===nativeAsyncRet===");
					LuaManager.getInstance().nativeAsyncRet(getSetDownHouseholdDataCallback, new LuaResult(LuaResult.Status.OK,result).getJSONString());
				}
				break;
			case 107:
				if (uploadCallback != null) {
					Util.Trace("==upload_callback===nativeAsyncRet===");
					LuaManager.getInstance().nativeAsyncRet(uploadCallback, new LuaResult(LuaResult.Status.OK,result).getJSONString());
				}
				break;
			// Unknown what codes are ignored.
			default:
				break;
			}
		};
	};
}
