package com.elmerex.lib.luatojava.base;

/** Hands an asynchronous result back to the Lua side. */
public interface OnLuaReturn {
    void onReturn(String callbackId, String json);
}
