package com.calnolor.ipudong;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.BaiduIpServer;
import stubs.FileServer;
import stubs.HukouServer;

/**
 * The start (not a surefire test: its name doesn't match *Test), run by AppMain: launches VenusActivity under
 * Robolectric, then plays the engine's and the device's part, one stdin line a step:
 *   lua <Module> <action> <json args>   a plug-in call through LuaManager, as the engine makes it
 *   jni <Class>.<method> <args...>      a Java entry point the engine calls directly (static, or on getInstance());
 *                                       <Class>.new <args...> constructs one (e.g. jni Util$UtilAsynchTask.new 1);
 *                                       ${name} is a setting's value, a context is the top screen, a listener prints its calls
 *                                       jni <Class>.<field>=<value> sets a public static field
 *   tap <idName> | type <idName> <text> | back     act on the top screen (back: the back key)
 *   grant | deny                        answer the last permission request
 *   result <uri>                        answer the last activity started for a result
 *   dialog [yyyy-mm-dd | hh:mm]         set the open picker (if given) and press OK
 *   network wifi|mobile|none            the connectivity changes
 *   call ringing|offhook|idle|outgoing <number>   the phone state changes
 *   notification <id>                   press the app's notification
 *   frame face|turn|none [n]           camera preview frames: a face, the face moved, nobody
 *   marker <title>                      pan to the map's marker of that title and tap it
 *   map [long] <lat> <lng>              pan the map there and tap it (long: a long press)
 *   window                              tap the info window open on the map
 *   gps <lat> <lng> [<city> <province>] the device's location fix (and the geocoder's address for it)
 *   wait <seconds>                      let background work answer
 *   install <package>                   another app on the device (e.g. com.tencent.mm, com.tencent.mobileqq)
 *   quit
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private Host host;
    private static final String[] PACKAGES = {"com.elmerex.video.", "com.elmerex.video.luatojava.",
        "com.elmerex.video.sysplayer.", "com.elmerex.video.call.", "com.elmerex.lib.map.", "com.garlator.dyrz.",
        "com.alderel.um.dao."};

    @Test
    public void run() throws Exception {
        BaiduIpServer baidu = new BaiduIpServer("127.0.0.2", 80, System.getProperty("baidu.city", "上海市"));
        // the hukou server shares the app's HMAC secret (Shini's placeholder) and keeps uploads in a temp folder
        // the host's part: storage is mounted; a local file server serves target/ (e.g. resources.ap_) on port 8000
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        FileServer files = new FileServer(8000, new java.io.File("target"));
        HukouServer hukou = new HukouServer("127.0.0.3", 8888, System.getProperty("stubs.keystore"), "YOUR_SECRET_KEY",
                java.nio.file.Files.createTempDirectory("hukou").toFile());
        // the DYRZ server knows this app (face, mobile, bank card and Alipay enabled); the app is deployed with its settings
        stubs.DyrzServer.appSettings(System.getProperty("stubs.keystore")).forEach(System::setProperty);
        stubs.DyrzServer dyrz = new stubs.DyrzServer("127.0.0.4", 80, System.getProperty("stubs.keystore"), 1,
                Boolean.getBoolean("stubs.dyrz.trusted"), 1, 6, 7, 8);
        // AMap's web service (geocode, POI search, routes) over a small data file of places
        stubs.AmapServer amap = new stubs.AmapServer("127.0.0.5", 443, System.getProperty("stubs.keystore"), "stubs/amap-places.json");
        host = new Host(Robolectric.buildActivity(VenusActivity.class).setup());
        for (android.view.SurfaceHolder.Callback cb : shadowOf(VenusActivity.getInstance().getSurfaceView()).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(VenusActivity.getInstance().getSurfaceView().getHolder()); // the window system's part
        }
        System.out.println("APP: started " + VenusActivity.getInstance().getClass().getName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        String line;
        int n = 0;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] w = line.trim().split(" ", 4);
            try {
                step(w, line.trim(), "cb" + (++n));
            } catch (Throwable e) {
                System.out.println("APP: error " + e);
            }
            for (int i = 0; i < 10; i++) { // let background work (network calls) answer; the host's clock goes on
                Thread.sleep(60);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
                host.gpsTick();
            }
            host.display();
            host.openStarted().forEach(System.out::println);
            host.notifications().forEach(System.out::println);
        }
        while (!host.screens.isEmpty()) host.screens.pop().pause().stop().destroy();
        baidu.stop();
        hukou.stop();
        dyrz.stop();
        amap.stop();
        amap.log.forEach(l -> System.out.println("AMAP " + l));
        files.stop();
        System.out.println("APP: done");
    }

    private Activity top() {
        return host.top();
    }

    private void step(String[] w, String line, String callbackId) throws Exception {
        switch (w[0]) {
            case "lua":
                String args = line.split(" ", 4).length > 3 ? line.split(" ", 4)[3] : "[]";
                System.out.println("RESULT " + LuaManager.getInstance().execute(w[1], w[2], args, callbackId));
                break;
            case "jni":
                jni(line.split(" "));
                break;
            case "tap":
                top().findViewById(id(w[1])).performClick();
                break;
            case "type":
                ((EditText) top().findViewById(id(w[1]))).setText(line.split(" ", 3)[2]);
                break;
            case "back": // the device's back key, down and up through the top screen
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "grant":
            case "deny":
                var req = shadowOf(top()).getLastRequestedPermission();
                int[] results = new int[req.requestedPermissions.length];
                // the host's package manager grants what the manifest asks for: a denial takes it out, a grant puts it back
                var info = shadowOf(top().getPackageManager()).getInternalMutablePackageInfo(top().getPackageName());
                var kept = new java.util.ArrayList<>(java.util.Arrays.asList(info.requestedPermissions));
                kept.removeAll(java.util.Arrays.asList(req.requestedPermissions));
                if (w[0].equals("grant")) {
                    kept.addAll(java.util.Arrays.asList(req.requestedPermissions));
                    shadowOf(top().getApplication()).grantPermissions(req.requestedPermissions);
                }
                info.requestedPermissions = kept.toArray(new String[0]);
                java.util.Arrays.fill(results, w[0].equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                top().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
                break;
            case "result":
                var started = shadowOf(top()).getNextStartedActivityForResult();
                shadowOf(top()).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(w[1])));
                break;
            case "dialog": // the user sets the picker to a date (yyyy-mm-dd) or time (hh:mm) if given, and presses OK
                Dialog d = ShadowDialog.getLatestDialog();
                if (w.length > 1 && d instanceof DatePickerDialog) {
                    String[] ymd = w[1].split("-");
                    ((DatePickerDialog) d).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                } else if (w.length > 1 && d instanceof TimePickerDialog) {
                    ((TimePickerDialog) d).updateTime(Integer.parseInt(w[1].split(":")[0]), Integer.parseInt(w[1].split(":")[1]));
                }
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "network":
                host.network(w[1]);
                break;
            case "call":
                host.call(w[1], w.length > 2 ? w[2] : "");
                break;
            case "notification":
                host.pressNotification(Integer.parseInt(w[1]));
                break;
            case "wait":
                for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000); System.currentTimeMillis() < end; ) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                    host.gpsTick();
                }
                break;
            case "install": // the host's part: another app on the device
                PackageInfo app = new PackageInfo();
                app.packageName = w[1];
                shadowOf(top().getPackageManager()).installPackage(app);
                break;
            case "frame": // the camera's part: preview frames (face, turn or none), as many as asked
                for (int i = 0; i < (w.length > 2 ? Integer.parseInt(w[2]) : 1); i++) {
                    host.frame(w[1]);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                break;
            case "marker": // the user pans to the map's marker of that title (seen zoomed out) and taps it
                host.tapMarker(line.split(" ", 2)[1]);
                break;
            case "map": // the user pans the map to a point at the current zoom and taps, or long-presses, it there
                boolean hold = w[1].equals("long");
                host.tapMap(Double.parseDouble(w[hold ? 2 : 1]), Double.parseDouble(w[hold ? 3 : 2]), hold);
                break;
            case "window": // the user taps the info window open on the map
                host.tapInfoWindow();
                break;
            case "gps": // the fix, and what the device's geocoder answers for it
                host.gps(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                if (w.length > 3) host.address(w[3].split(" ")[0], w[3].split(" ")[1]);
                break;
            default:
                System.out.println("APP: unknown line");
        }
    }

    private void jni(String[] w) throws Exception {
        String cls = w[1].substring(0, w[1].substring(0, (w[1] + "=").indexOf('=')).lastIndexOf('.'));
        String name = w[1].substring(cls.length() + 1);
        Class<?> c = null;
        for (String p : PACKAGES) {
            try {
                c = Class.forName(p + cls);
                break;
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        if (name.contains("=")) { // the engine sets a public static field, as its JNI does
            java.lang.reflect.Field f = c.getField(name.substring(0, name.indexOf('=')));
            String v = name.substring(name.indexOf('=') + 1);
            f.set(null, f.getType() == int.class ? (Object) Integer.valueOf(v) : f.getType() == boolean.class ? (Object) Boolean.valueOf(v) : v);
            System.out.println("SET " + f.getName() + "=" + f.get(null));
            return;
        }
        if (cls.equals("SysPlayerObserver") && name.equals("Open")) { // the host's part: the media's facts
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(w[2]),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 100));
        }
        java.util.List<java.lang.reflect.Executable> all = new java.util.ArrayList<>(java.util.Arrays.asList(c.getMethods()));
        all.addAll(java.util.Arrays.asList(c.getConstructors()));
        // of overloads, the one taking numbers goes before the one taking text, when the arguments are numbers
        all.sort(java.util.Comparator.comparingLong(m -> java.util.Arrays.stream(m.getParameterTypes()).filter(String.class::equals).count()));
        for (java.lang.reflect.Executable m : all) {
            boolean ctor = m instanceof java.lang.reflect.Constructor;
            if (!(ctor ? name.equals("new") : m.getName().equals(name)) || m.getParameterCount() != w.length - 2) continue;
            Object[] a = new Object[w.length - 2];
            Class<?>[] t = m.getParameterTypes();
            try {
                for (int i = 0; i < a.length; i++) {
                    String v = w[i + 2].startsWith("${") ? System.getProperty(w[i + 2].substring(2, w[i + 2].length() - 1)) : w[i + 2];
                    a[i] = t[i] == int.class || t[i] == Integer.class ? Integer.valueOf(v) : t[i] == double.class ? Double.valueOf(v)
                            : t[i] == boolean.class ? Boolean.valueOf(v) : t[i] == long.class ? Long.valueOf(v)
                            : t[i] == float.class ? Float.valueOf(v) : v.equals("null") ? null
                            : t[i].isAssignableFrom(Activity.class) ? top() // a context: the top screen
                            : t[i].isInterface() ? callback(t[i]) : v;
                }
            } catch (NumberFormatException e) {
                continue; // another overload
            }
            if (ctor) {
                System.out.println("RETURN " + ((java.lang.reflect.Constructor<?>) m).newInstance(a));
                return;
            }
            Object target = java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : owned(c);
            System.out.println("RETURN " + ((Method) m).invoke(target, a));
            return;
        }
        System.out.println("APP: no method " + w[1]);
    }

    /** A caller's listener: prints each call it gets, with its arguments' properties. */
    private static Object callback(Class<?> type) {
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            StringBuilder sb = new StringBuilder("CALLBACK " + m.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                sb.append(' ');
                if (arg == null) {
                    sb.append("null");
                    continue;
                }
                for (Method g : arg.getClass().getMethods()) {
                    if (g.getName().startsWith("get") && g.getParameterCount() == 0 && g.getDeclaringClass() == arg.getClass()) {
                        sb.append(g.getName().substring(3)).append('=').append(g.invoke(arg)).append(' ');
                    }
                }
            }
            System.out.println(sb.toString().trim());
            return null;
        });
    }

    /** The instance the engine calls: the activity, one the activity holds, or the class's getInstance(). */
    private static Object owned(Class<?> c) throws Exception {
        if (c == VenusActivity.class) return VenusActivity.getInstance();
        for (java.lang.reflect.Field f : VenusActivity.class.getFields()) {
            if (f.getType() == c) return f.get(VenusActivity.getInstance());
        }
        try {
            return c.getMethod("getInstance", VenusActivity.class).invoke(null, VenusActivity.getInstance());
        } catch (NoSuchMethodException e) {
            return c.getMethod("getInstance").invoke(null);
        }
    }

    private int id(String name) {
        return top().getResources().getIdentifier(name, "id", top().getPackageName());
    }
}
