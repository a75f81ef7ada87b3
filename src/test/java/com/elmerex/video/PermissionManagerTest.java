/*
 * Feeds permission answers straight into VenusActivity.onRequestPermissionsResult using
 * PermissionManager's request codes, then checks what follows. On a grant, the guarded action
 * runs: reading the subscriber id, opening the camera or album, sending a text, or exporting
 * contacts. On a denial, a nativeSendPermissionResult line with an empty string reaches the
 * engine, with a number specific to each request. Some flows need state in place first: the SMS is
 * requested before the grant, the album relies on a stored preference, and the IMEI case clears
 * the package's requested permissions.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import com.elmerex.video.camera.CameraObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest extends EngineTestBase {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Every listed permission gets the same result, so a single call cannot mix grants and
     * denials.
     */
    private void answer(int code, int result, String... permissions) {
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(code, permissions, results);
    }

    @Test
    public void machineInfoIsReadOnceGranted() {
        // Gives the granted IMSI read a value, which then appears verbatim in the 264 event line.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        answer(PermissionManager.RSPCODE_PERMISSION_IMSI, GRANTED, Manifest.permission.READ_PHONE_STATE);
        assertTrue(engine().contains("nativesendeventstring(264, 460001234567890)"));
        answer(PermissionManager.RSPCODE_PERMISSION_IMSI, DENIED, Manifest.permission.READ_PHONE_STATE);
        assertTrue(engine().contains("nativeSendPermissionResult(256, )"));
        // After the denial, the latest toast shows the text of the permission_granted_tips
        // resource.
        assertEquals(VenusApplication.getInstance().getResString("permission_granted_tips"), ShadowToast.getTextOfLatestToast());
        // without the permission the IMEI is asked for under its own code, and a denial answers with it
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        activity.javaGetMachineInfo(VenusActivity.EMachineInfo_IMEI);
        // The IMEI request is checked by its own request code, not by the IMSI code used above.
        assertEquals(PermissionManager.RSPCODE_PERMISSION_IMEI, shadowOf(activity).getLastRequestedPermission().requestCode);
        answer(PermissionManager.RSPCODE_PERMISSION_IMEI, DENIED, Manifest.permission.READ_PHONE_STATE);
        assertTrue(engine().contains("nativeSendPermissionResult(512, )"));
    }

    @Test
    public void anInterruptedRequestIsADenial() {
        // Empty permission and result arrays model an interrupted request, which is still answered
        // as a denial under the call code.
        activity.onRequestPermissionsResult(PermissionManager.RSPCODE_PERMISSION_CALL, new String[0], new int[0]);
        assertTrue(engine().contains("nativeSendPermissionResult(1024, )"));
    }

    @Test
    public void cameraAndAlbumResumeAndAnswerTheEngine() {
        // Granting camera and storage together starts an image-capture activity for result.
        answer(PermissionManager.RSPCODE_PERMISSION_CAMERA, GRANTED, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        var camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture result comes back carrying a file Uri, and that Uri's text is sent to the
        // engine under CameraObserver.REQUEST_CAMERA.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/p.jpg")));
        assertTrue(engine().contains("nativesendeventstring(" + CameraObserver.REQUEST_CAMERA + ", file:///sdcard/p.jpg)"));
        answer(PermissionManager.RSPCODE_PERMISSION_CAMERA, DENIED, Manifest.permission.CAMERA);
        assertTrue(engine().contains("nativeSendPermissionResult(768, )"));

        // The album code is stored under this preference key before the storage grant, and with it
        // the grant opens ACTION_PICK. commit() writes it before the answer is read.
        activity.mSharePrefs.edit().putInt("paperExternStoragePermission", PermissionManager.RSPCODE_PERMISSION_ALBUM_STORAGE).commit();
        answer(PermissionManager.RSPCODE_PERMISSION_STORAGE, GRANTED, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        var album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // A cancelled pick with null data still answers the engine, with an empty string.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertTrue(engine().contains("nativesendeventstring(" + CameraObserver.REQUEST_ALBUM + ", )"));
        answer(PermissionManager.RSPCODE_PERMISSION_STORAGE, DENIED, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(engine().contains("nativeSendPermissionResult(1536, )"));
    }

    @Test
    public void smsIsSentOnceGranted() {
        // The text is requested before the permission is granted. The grant then sends the pending
        // number and text, which SmsManager's shadow records as the last message.
        activity.javaSendSMS("10086", "CXLL", true);
        answer(PermissionManager.RSPCODE_PERMISSION_SMS, GRANTED, Manifest.permission.SEND_SMS);
        var sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10086", sent.getDestinationAddress());
        assertEquals("CXLL", sent.getText());
        answer(PermissionManager.RSPCODE_PERMISSION_SMS, DENIED, Manifest.permission.SEND_SMS);
        assertTrue(engine().contains("nativeSendPermissionResult(1792, )"));
    }

    @Test
    public void contactsAreExportedOnceGranted() throws Exception {
        answer(PermissionManager.RSPCODE_PERMISSION_CONTACTS, GRANTED, Manifest.permission.READ_CONTACTS);
        // The export runs in the background, so this waits on the same flag with the same 2 s
        // limit as ContactsTest.
        for (int i = 0; i < 100 && !Util.mGetContactsFinish; i++) Thread.sleep(20);
        assertTrue(engine().contains("nativesendevent(272, 0, 0)"));
        answer(PermissionManager.RSPCODE_PERMISSION_CONTACTS, DENIED, Manifest.permission.READ_CONTACTS);
        assertTrue(engine().contains("nativeSendPermissionResult(2560, )"));
    }
}
