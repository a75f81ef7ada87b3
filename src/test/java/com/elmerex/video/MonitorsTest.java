/*
 * Checks that network changes, airplane mode, a failed APN wait, the multiplex interface name and
 * call states each reach the engine as event lines. Network and call changes are injected through
 * Host, and the other cases through a broadcast, a shadowed ConnectivityManager, or a direct call
 * to a connection class. Where the answer comes from background work, awaitEngine collects it by
 * advancing the main looper and sleeping. Call states need only the main looper drained.
 */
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
        // 160 polls of 50 ms each allow up to 8 s of real time. Polling stops as soon as the
        // expected line has appeared once.
        assertTrue(awaitEngine("nativesendevent(260, 1, 0)", 1, 160).contains("nativesendevent(260, 1, 0)"));
        host.network("none");
        // The wifi lines were already taken from the buffer, so this wait counts only what
        // followed the change to "none".
        assertTrue(awaitEngine("nativesendevent(261, 5, 0)", 1, 160).contains("nativesendevent(261, 5, 0)"));
    }

    @Test
    public void airplaneModeOffReopensTheConnection() throws Exception {
        activity.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertTrue(awaitEngine("nativesendevent(260, 1, 0)", 1, 160).contains("nativesendevent(260, 1, 0)"));
    }

    @Test
    public void anInterruptedApnWaitStillReportsFailure() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile and still CONNECTING, so the APN wait never sees a
        // connection.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTING));
        new com.elmerex.video.connection.ConnectionGeneral().openConnection(ConnectivityManager.TYPE_MOBILE);
        // Gives the waiter thread time to start, so that its frames show up in the stack dump
        // below.
        Thread.sleep(100);
        // The waiter is found through its stack frames because the test holds no reference to the
        // nested ApnWaiter thread.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) if (e.getClassName().endsWith("ConnectionGeneral$ApnWaiter")) t.getKey().interrupt();
        }
        // the wait for the APN goes on counting its tries, and gives up well before its 10 s
        assertTrue(awaitEngine("nativesendevent(261, 2, 0)", 1, 20).contains("nativesendevent(261, 2, 0)"));
    }

    @Test
    public void multiplexHandsTheInterfaceToTheEngine() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.LinkProperties link = new android.net.LinkProperties();
        link.setInterfaceName("wlan0");
        // The link properties are attached to whatever network the shadow reports as active,
        // naming wlan0 as its interface.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        new com.elmerex.video.connection.ConnectionMultiplex().openConnection(ConnectivityManager.TYPE_WIFI);
        String seen = awaitEngine("nativesendevent(260, 1, 0)", 1, 160);
        // The collected lines are passed as the failure message. Both the parameter line and the
        // connect event must be present.
        assertTrue(seen, seen.contains("nativeSetParam(interfaceName, wlan0, 5)") && seen.contains("nativesendevent(260, 1, 0)"));
    }

    @Test
    public void callStatesReachTheEngine() throws Exception {
        Host host = new Host(controller);
        // Outgoing and ringing both produce (280, 1, 0), and idle produces (280, 1, 1). idle()
        // drains the main looper before each read.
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
