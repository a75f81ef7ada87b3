/*
 * Wraps ShareSDK's Wechat friends and Wechat moments platforms behind one lazily created instance
 * that builds share parameters and starts shares or a user-info request. The constructor registers
 * a WechatListener and a MomentsListener on the two platforms, and results then come back through
 * those listeners to the ShareObserver handler. A static sharing flag is set to true when a share
 * or account request starts, and the listener callbacks set it back to false. toJsonString is the
 * helper the listeners use to flatten user-info responses.
 */
package com.elmerex.video.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class WeixinManager {

    private static WeixinManager instance = null;
    private Context context = null;
    /**
     * This flag is static, so writes by the manager and by the listeners, made through their
     * instance reference, all reach the same flag.
     */
    static boolean sharing = false;
    private Platform wechatPlatform = null;
    private Platform momentsPlatform = null;

    /**
     * Field initializers run before the constructor body, so both listeners exist by the time they
     * are registered below.
     */
    private PlatformActionListener wechatListener = new WechatListener(this);
    private PlatformActionListener momentsListener = new MomentsListener(this);

    /**
     * Only the first call's context is kept. Later calls return the existing instance and ignore
     * their argument.
     */
    public static WeixinManager getInstance(Context context) {
        if (null == instance) {
            instance = new WeixinManager(context);
        }
        return instance;

    }

    private WeixinManager(Context context) {
        this.context = context;
        // The friends platform is looked up with the activity's application context, and the
        // moments platform by its name alone.
        this.wechatPlatform = ShareSDK.getPlatform(VenusActivity.appContext, Wechat.NAME);
        this.momentsPlatform = ShareSDK.getPlatform("WechatMoments");

        Util.Trace("[sharesdk]wechat===" + wechatPlatform);
        Util.Trace("[sharesdk]wechatMoments===" + momentsPlatform);

        wechatPlatform.setPlatformActionListener(wechatListener);
        momentsPlatform.setPlatformActionListener(momentsListener);
    }

    public void clearAccount() {
        wechatPlatform.removeAccount();
        // After the stored account is removed, showUser(null) asks the platform for user info. The
        // result reaches WechatListener as a user-info action and is reported as authorization,
        // with unionid appended.
        wechatPlatform.showUser(null);
        sharing = true;
    }

    public static String toJsonString(HashMap hashMap) {
        String string = "{";
        Iterator iterator = hashMap.entrySet().iterator();
        String string2 = string;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Keys and values pass through String.valueOf and JSONObject.quote, so every value
            // becomes a JSON string. For example, the map {a=1, b=x} yields {"a":"1","b":"x"}.
            String string3 = string2 + JSONObject.quote(String.valueOf(entry.getKey())) + ":";
            string2 = string3 + JSONObject.quote(String.valueOf(entry.getValue())) + ",";
        }
        // drop the trailing comma, if any entry was written
        int lastComma = string2.lastIndexOf(",");
        // An empty map writes no comma, so the result is "{}". Otherwise the last comma is always
        // the separator written after the final value.
        if (lastComma >= 0) {
            string2 = string2.substring(0, lastComma);
        }
        return string2 + "}";
    }

    public void share(int type, String title, String content, String imagePath, String localpath) {

        sharing = true;
        Platform.ShareParams sp = new Platform.ShareParams();
        // Type 1 sends the title and text with share type 1, and type 2 chooses between an image
        // URL and a local file. Any other type logs and returns before share is called.
        switch (type) {
            case 1:
                sp.setTitle(title);
                sp.setText(content);
                sp.setShareType(1);
                break;
            case 2:

                sp.setTitle(title);
                sp.setText(content);

                // Only these three casings count as a URL, so a path starting "hTTP" is treated as
                // a local file.
                if (imagePath.startsWith("http") || imagePath.startsWith("HTTP") || imagePath.startsWith("Http")) {
                    Util.Trace("[shareSdk...wechat]...imagePath=" + "startsWith=http=");
                    sp.setShareType(2);
                    sp.setImageUrl(imagePath);
                    break;
                } else {
                    Util.Trace("[shareSdk...wechat]...imagePath=" + "==not====startsWith=http=");

                    // A local image is sent with share type 4, with localpath set as the link. If
                    // the file is missing, the method returns without calling share.
                    if (new File(imagePath).exists()) {
                        sp.setShareType(4);
                        sp.setUrl(localpath);
                        sp.setImagePath(imagePath);

                    } else {
                        Util.Trace("[shareSdk...wechat]...image=" + "not=exist=");
                        return;
                    }

                }

                break;
            default:
                Util.Trace("[shareSdk...wechat]...=" + "not=support=");
                return;
        }
        wechatPlatform.share(sp);
    }

    public void shareToMoments(int type, String title, String content, String imagePath, String localpath) {

        sharing = true;
        Platform.ShareParams sp = new Platform.ShareParams();
        // Builds the same parameters as share, case for case, but sends them through the moments
        // platform, so the results reach MomentsListener.
        switch (type) {
            case 1:
                sp.setTitle(title);
                sp.setText(content);
                sp.setShareType(1);
                break;
            case 2:

                sp.setTitle(title);
                sp.setText(content);

                if (imagePath.startsWith("http") || imagePath.startsWith("HTTP") || imagePath.startsWith("Http")) {
                    Util.Trace("[shareSdk...wechatMoments]...imagePath=" + "startsWith=http=");
                    sp.setShareType(2);
                    sp.setImageUrl(imagePath);
                    break;
                } else {
                    Util.Trace("[shareSdk...wechatMoments]...imagePath=" + "==not====startsWith=http=");

                    if (new File(imagePath).exists()) {
                        sp.setShareType(4);
                        sp.setUrl(localpath);
                        sp.setImagePath(imagePath);

                    } else {
                        Util.Trace("[shareSdk...wechatMoments]...image=" + "not=exist=");
                        return;
                    }

                }

                break;
            default:
                Util.Trace("[shareSdk...wechatMoments]...=" + "not=support=");
                return;
        }
        momentsPlatform.share(sp);

    }
}
