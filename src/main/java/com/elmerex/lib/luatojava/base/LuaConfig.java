package com.elmerex.lib.luatojava.base;

/** Binds a Lua module name to the Java class that implements it. */
public class LuaConfig {
    public final String luaName;
    public final String className;
    public final boolean hasView;

    public LuaConfig(String luaName, String className, boolean hasView) {
        this.luaName = luaName;
        this.className = className;
        this.hasView = hasView;
    }
}
