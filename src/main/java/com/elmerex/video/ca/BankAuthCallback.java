/*
 * Handles the result of a bank authentication. It logs the code, message and auth type with the
 * token masked, packs code, msg, token and authType (as a string) into one JSON object inside a
 * one-element array, and posts that text to CAObserver under result code 259. Each put is wrapped
 * on its own, so an error on one key does not stop the others from being added.
 */
package com.elmerex.video.ca;

import com.garlator.dyrz.DYRZResult;
import com.garlator.dyrz.DYRZResultBean;
import com.elmerex.video.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BankAuthCallback
	implements DYRZResult
{

	CAObserver observer;

	BankAuthCallback(CAObserver observer)
	{
		this.observer = observer;
	}

	public void dyrzResultCallBack(DYRZResultBean resultBean)
	{
		Util.Trace("dyrzResultCallBack======bankAuth==========");
		String code = resultBean.getCode();
		String msg = resultBean.getMsg();
		String token = resultBean.getToken();
		int authType = resultBean.getAuthType();
		// The token is logged only as "null" or "***", never its value.
		Util.Trace((new StringBuilder("dyrzResultCallBack====bankAuth======code======")).append(code).append("===msg===").append(msg).append("===token===").append(token == null ? "null" : "***").append("===authType===").append(authType).toString());
		JSONObject jsonobject = new JSONObject();
		JSONArray jsonarray = new JSONArray();
		jsonobject = new JSONObject();
		try
		{
			jsonobject.put("code", code);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			jsonobject.put("msg", msg);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			// In org.json, putting a null value removes the key, so a null token leaves no "token"
			// entry.
			jsonobject.put("token", token);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			jsonobject.put("authType", String.valueOf(authType));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		jsonarray.put(jsonobject);
		// The result has the form [{"code":…,"msg":…,"token":…,"authType":"…"}].
		String result = jsonarray.toString();
		Util.Trace("ACTION_dyrzAuth====bankAuth====mResult========");
		CAObserver.postResult(259, result);
	}
}
