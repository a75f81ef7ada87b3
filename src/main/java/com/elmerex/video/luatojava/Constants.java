/*
 * Registers the Lua modules as a public static array of configs, where each entry pairs a Lua
 * module name with the fully qualified name of its Java class, both given as plain strings.
 */
package com.elmerex.video.luatojava;

import com.elmerex.lib.luatojava.base.LuaConfig;

/**
 * The class names are strings and not class literals, so the compiler does not check them and a
 * misspelled or renamed class is not caught at build time. Only the MapLua2Java entry passes true
 * as its third argument. The array is public, static and not final, so any code can reassign it or
 * replace its elements.
 */
public class Constants {
    // Lua module names bound to the Java classes that implement them
    public static LuaConfig[] configs = {new LuaConfig("Clutter", "com.elmerex.video.luatojava.ClutterLuaContent", false),
                                        new LuaConfig("MapLua2Java","com.elmerex.lib.map.MapLua2Java",true),
                                        new LuaConfig("Util","com.elmerex.video.luatojava.Utils",false),
                                        new LuaConfig("Guitui","com.elmerex.video.getui.GuituiObserver",false),
                                        new LuaConfig("Share","com.elmerex.video.share.ShareObserver",false),
                                        new LuaConfig("Alipay","com.elmerex.video.alipay.AlipayObserver",false),
                                        new LuaConfig("Wxpay","com.elmerex.video.wxpay.WxpayObserver",false),
                                        new LuaConfig("Umeng","com.elmerex.video.umeng.UmengObserver",false),
                                        new LuaConfig("CA","com.elmerex.video.ca.CAObserver",false),
                                        new LuaConfig("Xiaoi","com.elmerex.video.xiaoi.XiaoiObserver",false),
                                        new LuaConfig("Hukouupload","com.elmerex.video.hukouupload.HukouuploadObserver",false),
                                        new LuaConfig("Voice","com.elmerex.video.ifly.VoiceInputManager",false)};
}
