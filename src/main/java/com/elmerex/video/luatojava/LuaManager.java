/*
 * init creates plug-ins reflectively from Constants.configs, keyed by lua name in config order,
 * and must run before execute, which otherwise finds no plug-in and returns a CLASS_NOT_FOUND
 * result. execute runs each engine call on the main thread through a FutureTask and blocks its
 * caller until that call is done. A synchronous action's JSON is returned directly; an
 * asynchronous one is sent to the engine through the native nativeAsyncRet, either at once from
 * run or later when a plug-in calls onReturn. The lifecycle methods forward to every plug-in in
 * config order.
 */
package com.elmerex.video.luatojava;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elmerex.lib.luatojava.base.LuaConfig;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.lib.luatojava.base.OnLuaReturn;
import com.elmerex.video.Util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

/** Creates the plug-ins of Constants.configs and runs the engine's calls to them. */
public class LuaManager implements OnLuaReturn {
    private static LuaManager instance;
    /**
     * Insertion order fixes the order of lifecycle calls; a repeated lua name replaces the earlier
     * plug-in in the map.
     */
    private final Map<String, LuaContent> plugins = new LinkedHashMap<>();

    public static LuaManager getInstance() {
        if (instance == null) {
            instance = new LuaManager();
        }
        return instance;
    }

    /** Creates each configured plug-in that the build holds and hands it the activity; view plug-ins join the root. */
    public void init(Activity activity, ViewGroup root) {
        // Cleared so that a second init does not keep plug-ins from the first.
        plugins.clear();
        for (LuaConfig config : Constants.configs) {
            try {
                // Needs a public no-argument constructor. A missing class and any other failure
                // are traced and skipped, so one bad entry does not stop the rest.
                LuaContent plugin = (LuaContent) Class.forName(config.className).newInstance();
                plugin.setConext(activity);
                plugin.setLuaReturn(this);
                if (config.hasView) {
                    View view = plugin.initView();
                    if (view != null) {
                        root.addView(view);
                    }
                }
                plugins.put(config.luaName, plugin);
            } catch (ClassNotFoundException e) {
                Util.Trace("LuaManager: no class for " + config.luaName);
            } catch (Exception e) {
                Util.Trace("LuaManager: cannot create " + config.luaName + ": " + e);
            }
        }
    }

    /**
     * The engine's call: module, action, JSON array of arguments, callback id. Runs on the main thread;
     * returns the result when the action is synchronous, else sends any result through nativeAsyncRet.
     */
    public String execute(final String module, final String action, final String args, final String callbackId) {
        FutureTask<String> task = new FutureTask<>(() -> run(module, action, args, callbackId));
        // On the main thread the task runs inline; posting it there and then waiting would block
        // the main thread on a task queued behind itself.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
        try {
            // Blocks until the main thread has run the task. If run throws, get wraps the
            // exception, and its cause becomes an ERROR result.
            return task.get();
        } catch (Exception e) {
            return new LuaResult(LuaResult.Status.ERROR, String.valueOf(e.getCause())).getJSONString();
        }
    }

    private String run(String module, String action, String args, String callbackId) {
        LuaContent plugin = plugins.get(module);
        if (plugin == null) {
            return new LuaResult(LuaResult.Status.CLASS_NOT_FOUND_EXCEPTION, module).getJSONString();
        }
        LuaResult result;
        try {
            // Null or empty args are parsed as "[]"; malformed JSON gives a JSON_EXCEPTION result
            // instead of throwing.
            result = plugin.execute(action, new JSONArray(args == null || args.isEmpty() ? "[]" : args), callbackId);
        } catch (JSONException e) {
            result = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
        }
        String json = result == null ? null : result.getJSONString();
        // An asynchronous action with a null result returns null and sends nothing here; its
        // answer is expected later through onReturn.
        if (plugin.isSynch(action)) {
            return json;
        }
        if (json != null) {
            nativeAsyncRet(callbackId, json);
        }
        return null;
    }

    @Override
    public void onReturn(String callbackId, String json) {
        nativeAsyncRet(callbackId, json);
    }

    public void onCreate(Bundle savedInstanceState) {
        for (LuaContent p : plugins.values()) p.onCreate(savedInstanceState);
    }

    public void onResume() {
        for (LuaContent p : plugins.values()) p.onResume();
    }

    public void onPause() {
        for (LuaContent p : plugins.values()) p.onPause();
    }

    public void onStop() {
        for (LuaContent p : plugins.values()) p.onStop();
    }

    public void onDestroy() {
        for (LuaContent p : plugins.values()) p.onDestroy();
    }

    public native void nativeAsyncRet(String callbackId, String json);
}
