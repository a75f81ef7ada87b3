// Stand-in for ShareSDK (a share / sign-in service, not rebuilt). A platform answers its listener the way the
// real SDK does: an action needs the platform's client app installed (WeChat's "com.tencent.mm"; Sina Weibo
// also works without its client); a share needs a text or a picture; signing in fills the platform's Db with a
// token and the user's fields. Whether the user confirms or cancels on the client's screen is the host's
// setting "stubs.share.user" (confirm, the default, or cancel).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int SHARE_TEXT = 1, SHARE_IMAGE = 2, SHARE_WEBPAGE = 4;
    public static final int ACTION_AUTHORIZING = 1, ACTION_SHARE = 9, ACTION_USER_INFOR = 8;

    final Context context;
    private final String name, clientPackage;
    private final boolean needsClient;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(Context context, String name, String clientPackage, boolean needsClient) {
        this.context = context;
        this.name = name;
        this.clientPackage = clientPackage;
        this.needsClient = needsClient;
    }

    public String getName() { return name; }

    public PlatformDb getDb() { return db; }

    public void setPlatformActionListener(PlatformActionListener listener) { this.listener = listener; }

    public void removeAccount() {
        db.token = "";
        db.expiresTime = 0;
    }

    public void authorize() {
        act(ACTION_AUTHORIZING, null);
    }

    public void showUser(String account) {
        act(ACTION_USER_INFOR, null);
    }

    public void share(ShareParams params) {
        act(ACTION_SHARE, params);
    }

    private boolean clientInstalled() {
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void act(int action, ShareParams params) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (needsClient && !clientInstalled()) {
                listener.onError(this, action, new IllegalStateException(name + "ClientNotExistException"));
            } else if ("cancel".equals(System.getProperty("stubs.share.user"))) {
                listener.onCancel(this, action);
            } else if (action == ACTION_SHARE && !params.shareable()) {
                listener.onError(this, action, new IllegalArgumentException("nothing to share"));
            } else {
                HashMap<String, Object> res = new HashMap<>();
                if (action != ACTION_SHARE && !db.isValid()) { // signing in: the user's account on the platform
                    String user = Integer.toHexString(context.getPackageName().hashCode());
                    db.token = UUID.randomUUID().toString().replace("-", "");
                    db.userId = name.toLowerCase() + "_" + user;
                    db.userName = name + " user " + user;
                    db.userIcon = "http://" + name.toLowerCase() + ".example/icon/" + user;
                    db.putExpiresIn(7200);
                }
                if (action == ACTION_USER_INFOR) {
                    res.put("nickname", db.userName);
                    res.put("openid", db.userId);
                    res.put("unionid", "union_" + db.userId);
                    res.put("headimgurl", db.userIcon);
                }
                listener.onComplete(this, action, res);
            }
        });
    }

    public static class ShareParams {
        int shareType;
        String title, text, url, titleUrl, imageUrl, imagePath;

        public void setShareType(int type) { shareType = type; }
        public void setTitle(String title) { this.title = title; }
        public void setText(String text) { this.text = text; }
        public void setUrl(String url) { this.url = url; }
        public void setTitleUrl(String url) { this.titleUrl = url; }
        public void setImageUrl(String url) { this.imageUrl = url; }
        public void setImagePath(String path) { this.imagePath = path; }

        boolean shareable() {
            if (shareType == SHARE_TEXT) return text != null && text.length() > 0;
            return imageUrl != null && imageUrl.startsWith("http") || imagePath != null && new File(imagePath).exists();
        }
    }
}
