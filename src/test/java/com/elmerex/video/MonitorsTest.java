package com.elmerex.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import com.calnolor.ipudong.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest extends EngineTestBase {
    @Test
    public void networkChangesReachTheEngine() throws Exception {
        Host host = new Host(controller);
        host.network("wifi");
        assertTrue(awaitEngine("nativesendevent(260, 1, 0)", 1, 160).contains("nativesendevent(260, 1, 0)"));
        host.network("none");
        assertTrue(awaitEngine("nativesendevent(261, 5, 0)", 1, 160).contains("nativesendevent(261, 5, 0)"));
    }

    @Test
    public void airplaneModeOffReopensTheConnection() throws Exception {
        activity.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertTrue(awaitEngine("nativesendevent(260, 1, 0)", 1, 160).contains("nativesendevent(260, 1, 0)"));
    }

    @Test
    public void multiplexHandsTheInterfaceToTheEngine() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.LinkProperties link = new android.net.LinkProperties();
        link.setInterfaceName("wlan0");
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        new com.elmerex.video.connection.ConnectionMultiplex().openConnection(ConnectivityManager.TYPE_WIFI);
        String seen = awaitEngine("nativesendevent(260, 1, 0)", 1, 160);
        assertTrue(seen, seen.contains("nativeSetParam(interfaceName, wlan0, 5)") && seen.contains("nativesendevent(260, 1, 0)"));
    }

    @Test
    public void callStatesReachTheEngine() throws Exception {
        Host host = new Host(controller);
        host.call("outgoing", "10086");
        idle();
        assertTrue(engine().contains("nativesendevent(280, 1, 0)"));
        host.call("ringing", "13800000000");
        idle();
        assertTrue(engine().contains("nativesendevent(280, 1, 0)"));
        host.call("idle", "13800000000");
        idle();
        assertTrue(engine().contains("nativesendevent(280, 1, 1)"));
    }
}
