package com.elmerex.lib.luatojava.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import org.json.JSONArray;

/** A Java plug-in the Lua scripts call by module name. */
public abstract class LuaContent {
    protected Context context;
    protected OnLuaReturn luaReturn;

    public abstract LuaResult execute(String action, JSONArray args, String callbackId);

    /** Whether the action's result is returned at once (true) or sent later on its callback id. */
    public boolean isSynch(String action) {
        return true;
    }

    /** The plug-in's own view, for plug-ins configured with one. */
    public View initView() {
        return null;
    }

    public void setConext(Context context) {
        this.context = context;
    }

    public void setLuaReturn(OnLuaReturn luaReturn) {
        this.luaReturn = luaReturn;
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onPause() {}

    public void onResume() {}

    public void onStop() {}

    public void onDestroy() {}
}
