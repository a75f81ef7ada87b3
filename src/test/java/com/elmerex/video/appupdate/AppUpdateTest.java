/*
 * Runs the app-update flow from the engine's Util.appUpdate call to its outcome. The call starts
 * UpdateService, which the test then builds and starts itself. The service downloads from a local
 * FileServer on port 8000, serving the target directory, into FileUtil.apkFile. Three outcomes are
 * checked: a download whose archive info does not match the app is kept but not installed; a
 * download matching the package and signature leads to an install activity; a failed download
 * leaves an empty file and a notification that restarts the service. Each test stops the server in
 * finally, so the port is free for the next test.
 */
package com.elmerex.video.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import com.calnolor.ipudong.Host;
import com.calnolor.ipudong.R;
import com.elmerex.video.EngineTestBase;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest extends EngineTestBase {
    /** appUpdate as the engine calls it; the host runs the service it starts until it stops itself. */
    private UpdateService update(String url) throws Exception {
        // Storage is marked mounted before appUpdate, as the tests always do before using
        // FileUtil's download file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are a JSON array whose only element is the URL.
        lua("Util", "appUpdate", "[\"" + url + "\"]");
        Intent started = nextStartedService();
        // Robolectric does not run a started service by itself, so the test builds the service
        // from the captured intent and calls onStartCommand with flags 0 and startId 1.
        UpdateService service = Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1).get();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Right after start, notification 101 uses the progress layout.
        assertEquals(R.layout.appupdate_notification_process, shadowOf(nm).getNotification(101).contentView.getLayoutId());
        // Polls up to 100 × 50 ms = 5 s, advancing the main looper by 10 ms each time so that
        // posted work runs. The loop ends once the service has called stopSelf.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void downloadOfAnApkNotSignedLikeTheAppIsNotInstalled() throws Exception {
        File apk = new File("target/resources.ap_");
        FileServer server = new FileServer(8000, apk.getParentFile());
        try {
            update("http://127.0.0.1:8000/resources.ap_");
            // The whole downloaded file must match the served file byte for byte.
            assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(FileUtil.apkFile.toPath()));
            // No activity is started, which means no install is offered.
            assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void apkSignedLikeTheAppIsOfferedForInstall() throws Exception {
        // the host's part: what the downloaded archive holds (this package, signed as the installed app)
        android.content.pm.Signature signature = new android.content.pm.Signature("3082abcd");
        android.content.pm.PackageInfo archive = new android.content.pm.PackageInfo();
        archive.packageName = activity.getPackageName();
        archive.signatures = new android.content.pm.Signature[] {signature};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Called first so that FileUtil.apkFile has its path before archive info is registered for
        // that path.
        FileUtil.prepareDownloadFile(activity.getString(R.string.app_name));
        // The shadow returns this archive info when the downloaded file's path is inspected.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(FileUtil.apkFile.getPath(), archive);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new android.content.pm.Signature[] {signature};
        FileServer server = new FileServer(8000, new File("target"));
        try {
            update("http://127.0.0.1:8000/resources.ap_");
            Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
            // The install intent carries the APK MIME type and a file Uri of the downloaded file.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(android.net.Uri.fromFile(FileUtil.apkFile), install.getData());
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedDownloadStopsAndItsNotificationRestartsTheUpdate() throws Exception {
        FileServer server = new FileServer(8000, new File("target"));
        try {
            update("http://127.0.0.1:8000/missing.apk");
            // The server has no such file, so the download file stays empty.
            assertEquals(0, FileUtil.apkFile.length());
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Host.texts reads the text of the inflated notification view, which must begin with
            // the failure label.
            assertTrue(Host.texts(shadowOf(nm).getNotification(101).contentView.apply(activity, null)).startsWith("[ipudong下载失败]"));
            shadowOf(nm).getNotification(101).contentIntent.send(); // the user presses the notification
            // Runs the main looper so that the started service is recorded before it is read.
            idle();
            Intent again = nextStartedService();
            assertNotNull(again);
            // The restarted service receives the same URL in its "app_url" extra.
            assertEquals("http://127.0.0.1:8000/missing.apk", again.getStringExtra("app_url"));
        } finally {
            server.stop();
        }
    }
}
