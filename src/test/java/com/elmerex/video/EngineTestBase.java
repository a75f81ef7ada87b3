package com.elmerex.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.elmerex.video.luatojava.LuaManager;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts VenusActivity as the app does and records what reaches the engine stand-in. */
public abstract class EngineTestBase {
    protected ActivityController<VenusActivity> controller;
    protected VenusActivity activity;
    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void startApp() {
        out = System.out;
        System.setOut(new PrintStream(engine, true));
        controller = Robolectric.buildActivity(VenusActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        System.setOut(out);
        controller.pause().stop().destroy();
        // the process ends: the map's singletons, which hold the activity and its map view, go with it
        for (Class<?> c : new Class<?>[] {com.elmerex.lib.map.MapPluginMgr.class, com.elmerex.lib.map.MapLua2Java.class,
                com.elmerex.lib.map.gdmap.GDMapManager.class, com.elmerex.lib.map.gdmap.GDPoiSearch.class,
                com.elmerex.lib.map.gdmap.GDPopView.class, com.elmerex.lib.map.gdmap.GDRouteSearch.class}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    /** A plug-in call as the engine makes it; answers the synchronous result, or null. */
    protected String lua(String module, String action, String args) {
        String r = LuaManager.getInstance().execute(module, action, args, "cb");
        idle();
        return r;
    }

    /** The next service the app started, passing over AMap's location service (the map starts it on its own). */
    protected android.content.Intent nextStartedService() {
        android.content.Intent next;
        do {
            next = shadowOf(activity.getApplication()).getNextStartedService();
        } while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals("com.amap.api.location.APSService"));
        return next;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background work answer: polls up to {@code polls} times (50 ms each, the host's clock going on
     * 100 ms) until the engine has heard {@code expected} {@code times} times; answers all it heard.
     */
    protected String awaitEngine(String expected, int times, int polls) throws InterruptedException {
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < polls && seen.toString().split(Pattern.quote(expected), -1).length <= times; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            seen.append(engine());
        }
        return seen.toString();
    }

    /** The engine's lines so far, and forget them. */
    protected String engine() {
        String s = engine.toString();
        engine.reset();
        return s;
    }
}
