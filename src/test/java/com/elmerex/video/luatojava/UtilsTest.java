/*
 * Runs the Util plug-in's actions through lua() and checks what each one leaves behind. That means
 * the text that reaches the engine, and the activities, services and broadcasts recorded by
 * Robolectric's shadows. It also means notifications, audio volume, shared preferences and the
 * layout height of venusView. Most answers come back as nativeAsyncRet(cb,
 * {"status":1,"message":...}), while the pickers, the installer, the timer and location send
 * nativesendevent or nativesendeventstring with an event number. The last test shows how bad calls
 * are reported: INVALID_ACTION for an unknown action and JSON_EXCEPTION for missing arguments.
 */
package com.elmerex.video.luatojava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.NotificationManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import com.calnolor.ipudong.Host;
import com.elmerex.video.EngineTestBase;
import com.elmerex.video.VenusActivity;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.BaiduIpServer;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends EngineTestBase {
    private static BaiduIpServer baidu;

    private Intent nextStarted() {
        // Started activities here are read from the application's shadow, not from the activity's.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pickedDateAndTimeReachTheEngine() {
        lua("Util", "setDateOrTimeListen", "[]");
        // The date picker's listener is set first; the dialog that opens is then filled in and
        // confirmed through its positive button.
        lua("Util", "getDate", "[]");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2027, 2, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // updateDate takes a zero-based month, so the month argument 2 reaches the engine as 3月.
        idle();
        assertTrue(engine().contains("nativesendevent(" + VenusActivity.ACTION_GETDATE + ", 1, 2027年3月5日)"));
        lua("Util", "getTime", "[]");
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 37);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(engine().contains("nativesendevent(" + VenusActivity.ACTION_GETTIME + ", 1, 下午2:37)")); // the zh-CN time, seconds cut
    }

    @Test
    public void answersComeBackOnTheCallback() {
        lua("Util", "getStorageSize", "[\"" + activity.getFilesDir() + "\", 1]"); // the disk's total size in MB
        // The expected size in MB is the total space rounded down to whole 4096-byte blocks, then
        // divided by 1024 twice; for example, 10,000,000 bytes gives 9,998,336, then 9,764, then
        // 9.
        assertTrue(engine().contains("\"message\":\"" + activity.getFilesDir().getTotalSpace() / 4096 * 4096 / 1024 / 1024 + "\""));
        lua("Util", "getStorageSize", "[\"/no/such/dir\", 1]");
        // A directory that does not exist answers 0 instead of an error status.
        assertTrue(engine().contains("\"message\":\"0\""));
        lua("Util", "exists", "[]");
        assertTrue(engine().contains("\"message\":\"true\""));
        lua("Util", "getRealScreenWidth", "[]");
        // Width is compared with VenusActivity.fakeScreenWidth, while height is compared with the
        // display metrics.
        assertTrue(engine().contains("\"message\":\"" + VenusActivity.fakeScreenWidth + "\""));
        lua("Util", "getRealScreenHeight", "[]");
        assertTrue(engine().contains("\"message\":\"" + activity.getResources().getDisplayMetrics().heightPixels + "\""));
        lua("Util", "getPhoneNavigationBarHeight", "[]"); // this device has none
        assertTrue(engine().contains("\"message\":\"0\""));
        lua("Util", "getRealUserAgent", "[]");
        // Only the arrival of the callback is checked; the user agent text itself is not pinned.
        assertTrue(engine().contains("nativeAsyncRet(cb"));
    }

    @Test
    public void installedAppsAreFound() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.versionCode = 3100;
        shadowOf(activity.getPackageManager()).installPackage(weibo);
        lua("Util", "getInstalledAppInfoById", "[\"com.sina.weibo\"]");
        // The answer is the package name and the versionCode joined by a semicolon; an unknown
        // package gets an empty message.
        assertTrue(engine().contains("\"message\":\"com.sina.weibo;3100\""));
        lua("Util", "getInstalledAppInfoById", "[\"com.not.there\"]");
        assertTrue(engine().contains("\"message\":\"\""));
    }

    @Test
    public void installOpensTheInstallerOrReportsFailure() throws Exception {
        lua("Util", "InstallApp", "[\"/no/such.apk\"]");
        // A missing APK is reported as event 267 with 0, 0, and no installer is started.
        assertTrue(engine().contains("nativesendevent(267, 0, 0)"));
        File apk = new File(activity.getFilesDir(), "a.apk");
        apk.createNewFile();
        lua("Util", "InstallApp", "[\"" + apk + "\"]");
        // An existing file, even an empty one, opens an activity typed as an Android package
        // archive.
        assertEquals("application/vnd.android.package-archive", nextStarted().getType());
    }

    @Test
    public void runAppStartsActivitiesAndServices() {
        // The part after ? names the activity class, and every other key=value pair becomes a
        // string extra.
        lua("Util", "runApp", "[\"com.other.app?activity=com.other.app.Main&key=v\"]");
        Intent i = nextStarted();
        assertEquals("com.other.app.Main", i.getComponent().getClassName());
        assertEquals("v", i.getStringExtra("key"));
        lua("Util", "runApp", "[\"com.other.app?activity=com.other.app.Main&flag\"]");
        // A key without = still becomes an extra, holding the empty string.
        assertEquals("", nextStarted().getStringExtra("flag"));
        lua("Util", "runApp", "[\"com.other.app?service=start\"]");
        // service=start starts a service whose action is the package name, and service=stop stops
        // that same service.
        assertEquals("com.other.app", nextStartedService().getAction());
        lua("Util", "runApp", "[\"com.other.app?service=stop\"]");
        assertEquals("com.other.app", shadowOf(activity.getApplication()).getNextStoppedService().getAction());
    }

    @Test
    public void urlsOpenInTheBrowser() {
        lua("Util", "appRecommend", "[\"http://example.org/app\"]");
        assertEquals(Uri.parse("http://example.org/app"), nextStarted().getData());
        lua("Util", "wrpWebviewFromJs", "[\"http://example.org/page\"]");
        assertEquals(Uri.parse("http://example.org/page"), nextStarted().getData());
    }

    @Test
    public void statusBarChangesTheRenderHeight() {
        lua("Util", "addStatusBar", "[]");
        // addStatusBar sets mRealityHaveStatusBar and gives venusView the height fakeScreenHeight;
        // clearStatusBar restores the full display height.
        assertTrue(activity.mRealityHaveStatusBar);
        assertEquals(VenusActivity.fakeScreenHeight, activity.venusView.getLayoutParams().height); // below the status bar
        lua("Util", "clearStatusBar", "[]");
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, activity.venusView.getLayoutParams().height);
    }

    @Test
    public void ipCityComesFromBaidusApi() throws Exception {
        if (baidu == null) baidu = new BaiduIpServer("127.0.0.2", 80, "杭州市");
        lua("Util", "getIpAddressCity", "[]"); // the city of the answer's content.address_detail
        // Any non-empty message without quotes passes, so the check holds whatever city text the
        // server sends.
        assertTrue(engine().matches("(?s).*nativeAsyncRet\\(cb, \\{\"status\":1,\"message\":\"[^\"]+\"\\}\\).*"));
    }

    @Test
    public void baiduLocationSendsTheCityAndProvince() {
        Host host = new Host(controller);
        // Host supplies a GPS fix and an address; the plug-in sets locationSuccess and sends event
        // 11 with the two address parts joined by a semicolon.
        host.gps(39.9087, 116.3975);
        host.address("北京市", "北京市");
        lua("Util", "getLocFromBaiduLocSDK", "[]");
        assertTrue(activity.locationSuccess && engine().contains("nativesendeventstring(11, 北京市;北京市)"));
    }

    @Test
    public void notificationsAreCleared() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification.Builder(activity, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        nm.notify(7, n);
        nm.notify(8, n);
        lua("Util", "clearNotificationById", "[\"7\"]");
        // Clearing id 7 leaves only id 8; clearing all then leaves none.
        assertEquals(1, shadowOf(nm).size());
        lua("Util", "clearAllNotification", "[]");
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void nightModeIsSaved() {
        lua("Util", "setNightModeToEngine", "[1]");
        // The value lands in the henewsMode preferences under the key henesNightMode.
        assertEquals(1, activity.getSharedPreferences("henewsMode", Activity.MODE_PRIVATE).getInt("henesNightMode", 0));
    }

    @Test
    public void systemTimerFiresAfterItsDelay() {
        // After one second of looper time nothing has fired, and after two the engine gets event
        // 285 with 9 and 0, so the first argument comes back as the event value and the second is
        // the delay in seconds.
        lua("Util", "startSystemTimer", "[\"9\", \"2\"]");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(!engine().contains("nativesendevent(285"));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(engine().contains("nativesendevent(285, 9, 0)"));
    }

    @Test
    public void storagePermissionGrantedAndDenied() {
        // With WRITE_EXTERNAL_STORAGE already granted, request 6 answers at once with 1537 and the
        // caller's tag p1.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        lua("Util", "requsetAndroidPermission", "[6, \"p1\"]");
        assertTrue(engine().contains("nativeSendPermissionResult(1537, p1)"));
        // An empty requestedPermissions list makes the plug-in ask under request code 6; the
        // denial then reaches the engine as 1536 with the tag p2.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[0];
        lua("Util", "requsetAndroidPermission", "[6, \"p2\"]");
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(6, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(engine().contains("nativeSendPermissionResult(1536, p2)"));
    }

    @Test
    public void mediaScanIsAsked() {
        lua("Util", "refreshMedaiStoreImage", "[\"/sdcard/a.jpg\"]");
        // The scan request goes out as a broadcast and is the first one recorded.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void volumeIsReadAndSet() {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume is set and read on STREAM_MUSIC, and the new level is passed as a string.
        lua("Util", "setSystemCurrentVolume", "[\"4\"]");
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        lua("Util", "getSystemCurrentVolume", "[]");
        assertTrue(engine().contains("\"message\":\"4\""));
        lua("Util", "getSystemMaxVolume", "[]");
        assertTrue(engine().contains("\"message\":\"" + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "\""));
    }

    @Test
    public void pickedVideoComesBackOnItsCallback() {
        // execute is called directly so that the callback id is video7 instead of cb.
        LuaManager.getInstance().execute("Util", "runSystemVideoPicker", "[\"\"]", "video7");
        var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VenusActivity.REQUEST_VIDEO_PICKER, started.requestCode);
        // The picker's result is delivered as RESULT_OK with a file URI, which comes back on
        // video7 with its slashes escaped.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/v.mp4")));
        idle();
        assertTrue(engine().contains("nativeAsyncRet(video7, {\"status\":1,\"message\":\"file:\\/\\/\\/sdcard\\/v.mp4\"})"));
    }

    @Test
    public void badCallsAnswerTheirStatus() {
        // These arguments make both 3DES calls return null and send nothing on nativeAsyncRet.
        assertNull(lua("Util", "encodeBy3DES", "[\"a\", \"k\"]"));
        assertNull(lua("Util", "decodeBy3DES", "[\"a\", \"k\"]"));
        assertTrue(!engine().contains("nativeAsyncRet"));
        lua("Util", "noSuchAction", "[]");
        assertTrue(engine().contains("INVALID_ACTION"));
        lua("Util", "getStorageSize", "[]");
        assertTrue(engine().contains("JSON_EXCEPTION"));
        // A call to the Voice plug-in returns a non-null value.
        assertNotNull(lua("Voice", "start", "[]"));
    }
}
