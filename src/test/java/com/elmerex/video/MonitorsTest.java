package com.elmerex.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest extends EngineTestBase {
    private static NetworkInfo wifi(NetworkInfo.DetailedState state) {
        boolean up = state == NetworkInfo.DetailedState.CONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        return info;
    }

    private void connectivityChange(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        if (info == null) shadowOf(cm).clearAllNetworks();
        NetworkInfo extra = info != null ? info : wifi(NetworkInfo.DetailedState.DISCONNECTED);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, extra));
    }

    @Test
    public void networkChangesReachTheEngine() throws Exception {
        connectivityChange(wifi(NetworkInfo.DetailedState.CONNECTED));
        assertTrue(awaitEngine("nativesendevent(260, 1, 0)", 1, 160).contains("nativesendevent(260, 1, 0)"));
        connectivityChange(null);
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
        activity.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        idle();
        assertTrue(engine().contains("nativesendevent(280, 1, 0)"));
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        assertTrue(engine().contains("nativesendevent(280, 1, 0)"));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        assertTrue(engine().contains("nativesendevent(280, 1, 1)"));
    }
}
