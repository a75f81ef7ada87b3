/*
 * Tests the Share plug-in's sign-in and share actions for each platform through lua(), after
 * setListen has registered the callback that carries the results. share() runs one action, waits,
 * runs the looper, and then collects every status 1 message that contains a semicolon, one per
 * line. Each line reads platform;action number;outcome, and a sign-in adds the user's fields after
 * the outcome. Setting stubs.share.user to cancel turns the next flow into onCancel. Adding or
 * removing packages in the shadow package manager decides whether a platform's app counts as
 * installed.
 */
package com.elmerex.video.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import com.elmerex.video.EngineTestBase;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareObserverTest extends EngineTestBase {
    @Before
    public void listen() {
        lua("Share", "setListen", "[]");
        // engine() returns only the text produced since its previous call, which the exact matches
        // in share() depend on; calling it here drops the setListen output.
        engine();
    }

    @After
    public void userConfirms() {
        // Clears the cancel switch, so a later test's flows complete again.
        System.clearProperty("stubs.share.user");
        QQConnect.tencent = null;
        ReflectionHelpers.setStaticField(QQConnect.class, "instance", null); // the process ends: it held this test's screen
    }

    private void install(String pkg) {
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(app);
    }

    /** One call; what reached the engine on the listener's callback. */
    private String share(String action, String args) throws Exception {
        lua("Share", action, args);
        Thread.sleep(100); // Qzone shares from a thread of its own
        idle();
        StringBuilder heard = new StringBuilder();
        // Only messages containing a semicolon are kept, which drops plain answers such as
        // isAppInstalled's true or false; escaped slashes are restored.
        Matcher m = Pattern.compile("nativeAsyncRet\\(cb, \\{\"status\":1,\"message\":\"([^\"]*)\"\\}\\)").matcher(engine());
        while (m.find()) if (m.group(1).contains(";")) heard.append(m.group(1).replace("\\/", "/")).append('\n');
        return heard.toString();
    }

    @Test
    public void wechatSharesTextImagesAndPages() throws Exception {
        // Without the app installed, a text share ends in onError; once the package is installed,
        // the same share completes.
        assertEquals("wechat;9;onError\n", share("shareByWeixin", "[1, \"t\", \"hello\", \"\", \"\"]"));
        install("com.tencent.mm");
        assertEquals("wechat;9;onComplete\n", share("shareByWeixin", "[1, \"t\", \"hello\", \"\", \"\"]"));
        assertEquals("wechat;9;onComplete\n", share("shareByWeixin", "[2, \"t\", \"x\", \"http://img.example/a.jpg\", \"\"]"));
        File pic = new File(activity.getFilesDir(), "p.jpg");
        pic.createNewFile();
        assertTrue(share("shareByWeixinFriends", "[2, \"t\", \"x\", \"" + pic + "\", \"http://a.example\"]").contains(";9;onComplete"));
        // A local image that does not exist yields no semicolon message at all, so share() returns
        // the empty string.
        assertEquals("", share("shareByWeixin", "[2, \"t\", \"x\", \"/no/such.jpg\", \"\"]"));
        System.setProperty("stubs.share.user", "cancel");
        assertEquals("wechat;9;onCancel\n", share("shareByWeixin", "[1, \"t\", \"hello\", \"\", \"\"]"));
    }

    /** The signed-in user's fields as the app hands them on: its platform's stored token, icon, id, name and expiry. */
    private static String user(Object manager, String field) {
        // The platform field is read from the manager by reflection, and its stored fields are
        // joined by semicolons in the order the sign-in message uses.
        PlatformDb db = ((Platform) ReflectionHelpers.getField(manager, field)).getDb();
        return db.getToken() + ";" + db.getUserIcon() + ";" + db.getUserId() + ";" + db.getUserName() + ";"
                + db.getExpiresIn() + ";" + db.getExpiresTime() + ";" + db.getTokenSecret();
    }

    @Test
    public void wechatSignInReturnsTheUserWithUnionid() throws Exception {
        install("com.tencent.mm");
        String heard = share("authByWechat", "[]");
        // The line must start with the platform's stored user fields and then continue with one
        // more field.
        assertTrue(heard, heard.startsWith("wechat;1;onComplete;" + user(WeixinManager.getInstance(null), "wechatPlatform") + ";"));
        assertFalse(heard, heard.endsWith(";\n")); // the user info's unionid closes the line
    }

    @Test
    public void sinaWeiboSignsInAndShares() throws Exception {
        String auth = share("authBySinaWeibo", "[]");
        assertEquals("SinaWeibo;1;onComplete;" + user(SinaWeiboManager.getInstance(null), "platform") + "\n", auth);
        assertEquals("SinaWeibo;9;onComplete\n", share("shareBySinaWeibo", "[1, \"hello\", \"\", \"t\", \"http://a.example\"]"));
        assertEquals("SinaWeibo;9;onComplete\n", share("shareBySinaWeibo", "[2, \"hello\", \"http://img.example/a.jpg\", \"t\", \"\"]"));
        assertEquals("", share("shareBySinaWeibo", "[2, \"hello\", \"/no/such.jpg\", \"t\", \"\"]"));
        long later = System.currentTimeMillis() + 3600_000;
        // The expiry is set one hour ahead, 3,600,000 ms from now, and the next sign-in must
        // report tok among its fields.
        share("setAuthInfoBySinaWeibo", "[\"tok\", \"secret\", \"u1\", \"" + later + "\"]");
        assertTrue(share("authBySinaWeibo", "[]").contains(";tok;"));
    }

    @Test
    public void qqConnectSignsInThenShares() throws Exception {
        install("com.tencent.mobileqq");
        // A share made before sign-in may produce only a sign-in line; once that line is removed,
        // nothing may remain.
        assertEquals("", share("shareToQQByQQConnect", "[1, \"hi\", \"\", \"t\", \"http://a.example\"]").replaceAll("QQConnect;1;onComplete;.*\n", ""));
        String login = share("authByQQConnect", "[]");
        // the session's token and openid, the user info's icon and nickname, the expiry in seconds
        assertTrue(login, login.matches("QQConnect;1;onComplete;" + Pattern.quote(QQConnect.tencent.getQQToken().getAccessToken())
                + ";[^;]+;" + Pattern.quote(QQConnect.tencent.getQQToken().getOpenId()) + ";[^;]+;\\d+\n"));
        // After sign-in the QQ share completes; its action number is not pinned.
        assertTrue(share("shareToQQByQQConnect", "[1, \"hi\", \"\", \"t\", \"http://a.example\"]").matches("QQConnect;\\d+;onComplete\n"));
        assertEquals("QQConnect;7;onComplete\n", share("shareToQzoneByQQConnect", "[1, \"hi\", \"http://img.example/a.jpg\", \"t\", \"http://a.example\"]"));
        File pic = new File(activity.getFilesDir(), "p.jpg");
        pic.createNewFile();
        assertEquals("QQConnect;9;onComplete\n", share("shareToTcByQQConnect", "[1, \"hi\", \"\", \"\", \"\"]"));
        assertEquals("QQConnect;9;onComplete\n", share("shareToTcByQQConnect", "[2, \"hi\", \"" + pic + "\", \"\", \"\"]"));
        // A missing image here gives onError, where the share actions tested above give nothing.
        assertEquals("QQConnect;9;onError\n", share("shareToTcByQQConnect", "[2, \"hi\", \"/no/such.jpg\", \"\", \"\"]"));
        // Signs out so the next sign-in starts without a session, and that sign-in is the one set
        // to cancel.
        share("cancelAuthByQQConnect", "[]");
        System.setProperty("stubs.share.user", "cancel");
        assertEquals("QQConnect;1;onCancel\n", share("authByQQConnect", "[]"));
    }

    @Test
    public void qqUserInfoFailureEndsTheSignIn() throws Exception {
        install("com.tencent.mobileqq");
        // Called directly with callback cb; the main looper then runs one task at a time, up to
        // 20, until QQConnect.tencent exists with a valid session.
        com.elmerex.video.luatojava.LuaManager.getInstance().execute("Share", "authByQQConnect", "[]", "cb");
        for (int i = 0; i < 20 && (QQConnect.tencent == null || !QQConnect.tencent.isSessionValid()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        shadowOf(activity.getPackageManager()).removePackage("com.tencent.mobileqq"); // signed in, then the profile fails
        // setListen is run only so that share() collects what the failed profile step sent: a
        // single onError line.
        assertEquals("QQConnect;1;onError\n", share("setListen", "[]"));
    }

    @Test
    public void wechatUserInfoWithAQuoteStaysJson() throws Exception {
        java.util.HashMap<String, Object> info = new java.util.HashMap<>();
        info.put("nickname", "O'Brien \"OB\"");
        info.put("unionid", "u1");
        // toJsonString must escape the double quotes, so JSONObject parses the nickname back
        // unchanged.
        assertEquals("O'Brien \"OB\"", new org.json.JSONObject(WeixinManager.toJsonString(info)).getString("nickname"));
    }

    @Test
    public void qqAuthInfoIsKept() throws Exception {
        install("com.tencent.mobileqq");
        long later = System.currentTimeMillis() + 3600_000;
        // The token is kept in the QQConnect_info preferences under TOKEN, and a share made
        // afterwards completes with it.
        share("setAuthInfoByQQConnect", "[\"TOKEN1\", \"x\", \"OPENID1\", \"" + later + "\"]");
        assertEquals("TOKEN1", activity.getSharedPreferences("QQConnect_info", 0).getString("TOKEN", ""));
        assertEquals("QQConnect;9;onComplete\n", share("shareToTcByQQConnect", "[1, \"hi\", \"\", \"\", \"\"]"));
    }

    @Test
    public void installedAppsLogOnlyActionsAndBadArguments() {
        lua("Share", "isAppInstalled", "[\"com.tencent.mm\"]");
        assertTrue(engine().contains("\"message\":\"false\""));
        install("com.tencent.mm");
        lua("Share", "isAppInstalled", "[\"com.tencent.mm\"]");
        assertTrue(engine().contains("\"message\":\"true\""));
        // shareByQQ and authByRenren send no outcome message at all, while a share given a single
        // argument fails parsing with JSON_EXCEPTION.
        lua("Share", "shareByQQ", "[1, \"a\", \"b\", \"c\", \"d\"]");
        lua("Share", "authByRenren", "[]");
        assertFalse(engine().contains(";on"));
        lua("Share", "shareBySinaWeibo", "[1]");
        assertTrue(engine().contains("JSON_EXCEPTION"));
    }
}
