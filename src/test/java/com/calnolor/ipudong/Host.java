package com.calnolor.ipudong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part for the start command and the tests: the screen stack, the window system's surfaces, the camera,
 * the network, calls, notifications, contacts, disk, GPS and geocoder.
 */
public class Host {
    public final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private android.widget.Toast toast;

    public Host(ActivityController<? extends Activity> first) {
        screens.push(first);
        shadowOf(first.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // the user has let the app use the location (the map's GPS fix)
        shadowOf(first.get().getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, front);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    public Activity top() {
        return screens.peek().get();
    }

    /** Opens what the app started: its own activities become the top screen, its services run; others are named. */
    public List<String> openStarted() {
        List<String> lines = new ArrayList<>();
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != toast) {
            toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            lines.add("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        Intent next;
        while ((next = shadowOf(top().getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> c = Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Service.class);
                Robolectric.buildService(c, next).create().startCommand(0, 1);
                lines.add("SERVICE " + c.getName());
            } catch (Exception e) {
                lines.add("STARTED SERVICE " + next);
            }
        }
        while ((next = shadowOf(top().getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(top().getPackageName())) {
                try {
                    Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, next).create();
                    if (!screen.get().isFinishing()) { // as the system does, a screen finished in onCreate is not shown
                        screen.start().postCreate(null).resume().visible();
                        surfaces(screen.get().getWindow().getDecorView());
                    }
                    screens.push(screen);
                    shadowOf(Looper.getMainLooper()).idle();
                    lines.add("SCREEN " + c.getName() + " " + texts(top().getWindow().getDecorView()));
                    continue;
                } catch (Exception e) {
                    lines.add("APP: cannot open " + next + ": " + e);
                }
            }
            lines.add("STARTED " + next);
        }
        while (screens.size() > 1 && top().isFinishing()) {
            screens.pop().pause().stop().destroy();
            lines.add("SCREEN back to " + top().getClass().getName());
        }
        return lines;
    }

    /** The window system's part: each surface of a new screen is created at its size. */
    private static void surfaces(View v) {
        if (v instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) v).getHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                cb.surfaceCreated(holder);
                cb.surfaceChanged(holder, 0, 480, 640);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    private android.location.Location fix;

    /** The display's part: the top screen is drawn, as the window system does each frame. */
    public void display() {
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888)));
        }
    }

    /** The device's connectivity changes to wifi, mobile or none, and its broadcast goes out as on a phone. */
    public void network(String kind) {
        ConnectivityManager cm = (ConnectivityManager) top().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean up = !kind.equals("none");
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                kind.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", kind.equals("mobile") ? "MOBILE" : "WIFI");
        shadowOf(cm).setActiveNetworkInfo(up ? info : null);
        if (!up) shadowOf(cm).clearAllNetworks();
        top().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }

    /** The phone's call state (ringing, offhook, idle) or an outgoing call, broadcast as the phone does. */
    public void call(String state, String number) {
        if (state.equals("outgoing")) {
            top().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
            return;
        }
        int s = state.equals("ringing") ? TelephonyManager.CALL_STATE_RINGING
                : state.equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
        shadowOf((TelephonyManager) top().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(s, number);
        top().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state.toUpperCase(java.util.Locale.ROOT))
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private final java.util.Map<Integer, String> shown = new java.util.HashMap<>();

    /** The app's notifications that are new or changed since the last look, as "NOTIFICATION <id> <texts>". */
    public List<String> notifications() {
        List<String> lines = new ArrayList<>();
        NotificationManager nm = (NotificationManager) top().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            String text = n.contentView != null ? texts(n.contentView.apply(top(), new FrameLayout(top())))
                    : "[" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "][" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "]";
            if (!text.equals(shown.put(sbn.getId(), text))) lines.add("NOTIFICATION " + sbn.getId() + " " + text);
        }
        return lines;
    }

    /** The user presses the notification: its content intent is sent. */
    public void pressNotification(int id) throws PendingIntent.CanceledException {
        shadowOf((NotificationManager) top().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id).contentIntent.send();
    }

    /** The device's GPS: this fix from now on (also its last known location, for GPS and network). */
    public void gps(double latitude, double longitude) {
        fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        var lm = shadowOf((android.location.LocationManager) top().getSystemService(Activity.LOCATION_SERVICE));
        lm.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        lm.setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
    }

    /** The GPS reports its fix again, as a receiver does every moment. */
    public void gpsTick() {
        if (fix == null) return;
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) top().getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(new android.location.Location(fix));
    }

    /** What the device's geocoder answers for the fix: the city and the province. */
    public void address(String city, String province) {
        Address a = new Address(java.util.Locale.CHINA);
        a.setLocality(city);
        a.setAdminArea(province);
        HostGeocoder.addresses = java.util.Collections.singletonList(a);
    }

    /** The user taps the map's marker of that title, inside its drawn icon whatever the icon's anchor. */
    public void tapMarker(String title) {
        var gd = com.elmerex.lib.map.gdmap.GDMapManager.getInstance();
        gd.aMap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.zoomTo(3)); // seen zoomed out, then panned to
        display();
        var marker = gd.aMap.getMapScreenMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().get();
        gd.aMap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
        display();
        android.graphics.Rect icon = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(marker, "a"), "a"); // its drawn bounds
        touchMap(icon.centerX(), icon.centerY(), 50);
    }

    /** The user pans the map to that point at the current zoom and taps it there, or (long) holds it past the long-press timeout. */
    public void tapMap(double lat, double lng, boolean hold) {
        var gd = com.elmerex.lib.map.gdmap.GDMapManager.getInstance();
        var point = new com.amap.api.maps2d.model.LatLng(lat, lng);
        gd.aMap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.changeLatLng(point));
        display();
        android.graphics.Point at = gd.aMap.getProjection().toScreenLocation(point);
        touchMap(at.x, at.y, hold ? 1000 : 50);
    }

    /** The user taps the centre of the info window open on the map (a view the map places among its own). */
    public void tapInfoWindow() {
        var gd = com.elmerex.lib.map.gdmap.GDMapManager.getInstance();
        var marker = gd.aMap.getMapScreenMarkers().stream().filter(m -> m.isInfoWindowShown()).findFirst().get();
        gd.aMap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.changeLatLng(marker.getPosition())); // panned into view
        display();
        ViewGroup layers = (ViewGroup) gd.mMapView.getChildAt(0);
        View window = layers.getChildAt(layers.getChildCount() - 1);
        touchMap(window.getLeft() + window.getWidth() / 2, window.getTop() + window.getHeight() / 2, 50);
    }

    /** A finger down on the map view, held that long, then lifted; the looper runs meanwhile, and until a single tap settles. */
    private void touchMap(int x, int y, long heldMillis) {
        var view = com.elmerex.lib.map.gdmap.GDMapManager.getInstance().mMapView;
        long t0 = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(heldMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + heldMillis, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // a single tap, once no second one follows
        display();
    }

    /** The camera the top screen (or the screen it hosts) has open. */
    public Camera camera() {
        Activity screen = top() instanceof ActivityGroup ? ((ActivityGroup) top()).getLocalActivityManager().getCurrentActivity() : top();
        return ReflectionHelpers.getField(screen, "mCamera");
    }

    /**
     * One preview frame (NV21) of the camera's preview size: "face" a textured image, "turn" the same image
     * moved (a head movement), "none" a flat image (nobody in front of the camera).
     */
    public void frame(String kind) {
        Camera camera = camera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] f = new byte[size.width * size.height * 3 / 2];
        int shift = kind.equals("turn") ? 16 : 0;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                f[y * size.width + x] = (byte) (kind.equals("none") ? 128 : ((x + shift) / 16 + y / 16) % 2 == 0 ? 60 : 190);
            }
        }
        java.util.Arrays.fill(f, size.width * size.height, f.length, (byte) 128);
        HostCamera.scene = f;
        HostCamera.sceneWidth = size.width;
        HostCamera.sceneHeight = size.height;
        shadowOf(camera).invokePreviewCallback(f);
    }

    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The host's camera: a picture is a JPEG of what is in front of it, the last preview frame fed (gray). */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        static byte[] scene;
        static int sceneWidth;
        static int sceneHeight;

        @RealObject private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            takePicture(shutter, raw, null, jpeg);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview,
                Camera.PictureCallback jpeg) {
            if (shutter != null) shutter.onShutter();
            if (jpeg == null) return;
            Camera.Size size = camera.getParameters().getPictureSize();
            BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    int v = scene == null ? 128 : scene[(y * sceneHeight / size.height) * sceneWidth + x * sceneWidth / size.width] & 0xff;
                    image.setRGB(x, y, 0xff000000 | v << 16 | v << 8 | v);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /** The device's contacts provider, over SQLite: raw contacts, their data rows (names, phones, group memberships), groups. */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
            db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT)");
            db.execSQL("CREATE TRIGGER contact AFTER INSERT ON raw_contacts BEGIN UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END");
            db.execSQL("CREATE TRIGGER gone AFTER DELETE ON raw_contacts BEGIN DELETE FROM data WHERE raw_contact_id = OLD._id; END");
            db.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id, raw_contact_id, contact_id, mimetype, data1, (SELECT n.data1 FROM data n"
                    + " WHERE n.raw_contact_id = data.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name"
                    + " FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id");
            db.execSQL("CREATE VIEW phones AS SELECT * FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            return true;
        }

        private static String table(Uri uri) {
            String path = uri.getPath();
            return path.startsWith("/data/phones") ? "phones" : path.startsWith("/data") ? "data" : path.startsWith("/groups") ? "groups" : "raw_contacts";
        }

        /** The rows of a table that a selection over its view names. */
        private static String where(String table, String selection) {
            String view = table.equals("data") ? "view_data" : table;
            return selection == null ? null : "_id IN (SELECT _id FROM " + view + " WHERE " + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String table = table(uri);
            return db.query(table.equals("data") ? "view_data" : table, projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, where(table(uri), selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), where(table(uri), selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The device's disk: StatFs tells the real file system's sizes for any path. */
    @Implements(StatFs.class)
    public static class HostStatFs extends ShadowStatFs {
        @Implementation
        @Override
        protected void restat(String path) {
            java.io.File f = new java.io.File(path);
            registerStats(path, (int) (f.getTotalSpace() / BLOCK_SIZE), (int) (f.getFreeSpace() / BLOCK_SIZE), (int) (f.getUsableSpace() / BLOCK_SIZE));
            super.restat(path);
        }
    }

    /** The device's geocoder: every point has the address the host was given (none at first). */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return addresses;
        }
    }

    /** The host's part: no intent on this device is an SDK-sandbox activity (lets ActivityGroup start its children). */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class SandboxAuthority {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** The window system's surface: a holder with a surface, as a shown screen has. */
    @Implements(SurfaceView.class)
    public static class HostSurfaceView extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface();

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }
}
