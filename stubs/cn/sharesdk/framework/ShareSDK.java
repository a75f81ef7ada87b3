// Stand-in for ShareSDK (a share / sign-in service, not rebuilt): the platforms by name, one of each.
package cn.sharesdk.framework;

import android.content.Context;

import com.elmerex.video.VenusActivity;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform p = platforms.get(name);
        if (p == null || p.context != context.getApplicationContext()) {
            // Any name yields a platform here; ShareSDK returns null for names it does not know.
            boolean wechat = name.startsWith("Wechat");
            p = new Platform(context.getApplicationContext(), name, wechat ? "com.tencent.mm" : "com.sina.weibo", wechat);
            platforms.put(name, p);
        }
        return p;
    }

    public static Platform getPlatform(String name) {
        return getPlatform(VenusActivity.appContext, name);
    }
}
