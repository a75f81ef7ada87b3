package com.calnolor.ipudong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The device's part for the start command and the tests: the screen stack, the window system's surfaces, the camera. */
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
