/*
 * Checks how the activity's callObserver places a phone call and reports permission results to the
 * engine. With CALL_PHONE granted, initCall with last argument 0 starts ACTION_DIAL at once. With
 * the permission removed, initCall with last argument 1 asks for it under request code 4. A grant
 * then starts ACTION_CALL. A denial reports to the engine, shows a toast and starts no call.
 * withoutCallPermission() edits the package info held by Robolectric's package manager shadow.
 */
package com.elmerex.video.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.elmerex.video.EngineTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallObserverTest extends EngineTestBase {
    private String[] withoutCallPermission() {
        // getInternalMutablePackageInfo hands back the shadow's own PackageInfo, so replacing
        // requestedPermissions changes what the package manager reports from here on.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        String[] all = info.requestedPermissions;
        info.requestedPermissions = java.util.Arrays.stream(all)
                .filter(p -> !p.equals(Manifest.permission.CALL_PHONE)).toArray(String[]::new);
        // Returns the untouched array so that a test can put it back, as
        // missingPermissionIsAskedThenTheCallResumes does before it delivers the grant.
        return all;
    }

    @Test
    public void grantedCallDialsAtOnce() {
        activity.callObserver.initCall("10086", 0, 0);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // Dialing right away still tells the engine, with an empty second argument.
        assertTrue(engine().contains("nativeSendPermissionResult(1025, )"));
    }

    @Test
    public void missingPermissionIsAskedThenTheCallResumes() {
        String[] all = withoutCallPermission();
        activity.callObserver.initCall("10010", 0, 1);
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The full list is restored before the grant arrives, so that the resumed call finds
        // CALL_PHONE among the requested permissions again.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = all;
        activity.onRequestPermissionsResult(4, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10010", call.getDataString());
    }

    @Test
    public void deniedPermissionTellsTheEngineAndTheUser() {
        withoutCallPermission();
        activity.callObserver.initCall("10010", 0, 1);
        activity.onRequestPermissionsResult(4, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(engine().contains("nativeSendPermissionResult(1024, )"));
        // The expected toast text is looked up by resource name, so the test does not depend on
        // the string's wording.
        assertEquals(activity.getString(activity.getResources().getIdentifier("permission_granted_tips", "string",
                activity.getPackageName())), ShadowToast.getTextOfLatestToast());
        // Drains every started activity; none of them may carry ACTION_CALL.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertTrue(!Intent.ACTION_CALL.equals(i.getAction()));
        }
    }
}
