/*
 * Exercises two image helpers of the camera package under Robolectric. AlbumBitmapCacheHelper
 * loads a registered photo off the main thread, hands a square thumbnail to a callback, and serves
 * the same request from cache afterwards. ZoomImageView is given a bitmap and a 400 by 400 layout.
 * It is then fed synthetic pinch and drag events built by touch(), and its private scale and
 * translateX fields are read with ReflectionHelpers after each draw. Each draw goes to an
 * off-screen canvas of the same size.
 */
package com.elmerex.video.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.elmerex.video.EngineTestBase;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlbumHelpersTest extends EngineTestBase {
    @Test
    public void thumbnailsAreScaledSquareAndCached() throws Exception {
        File photo = new File(activity.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 800 by 600 source that is wider than tall, so the equal width and height asserted
            // below must come from the helper and not from the file.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumBitmapCacheHelper helper = AlbumBitmapCacheHelper.getInstance();
        // The path is registered with addPath before loadBitmap is asked for it.
        helper.addPath(photo.getPath());
        Bitmap[] loaded = new Bitmap[1];
        Object first = helper.loadBitmap(photo.getPath(), 100, 100, (bitmap, path, args) -> loaded[0] = bitmap);
        // The first request returns null because nothing is cached yet; the bitmap arrives only
        // through the callback.
        assertEquals(null, first);
        // Polls up to 100 times, sleeping 20 ms and then giving the main looper 10 ms, so that the
        // background load can post its result.
        for (int i = 0; i < 100 && loaded[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertNotNull(loaded[0]);
        assertEquals(loaded[0].getWidth(), loaded[0].getHeight());
        // Anything under 600, the source's shorter side, shows the helper scaled the image instead
        // of keeping its full size.
        assertTrue(loaded[0].getWidth() < 600);
        // The same path and size requested again returns a bitmap at once from the cache.
        assertNotNull(helper.loadBitmap(photo.getPath(), 100, 100, (bitmap, path, args) -> { }));
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds one x,y pair per pointer, so touch(ACTION_MOVE, 100, 200, 300, 200) gives two
        // pointers, ids 0 and 1, at (100,200) and (300,200); an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; after the coordinates come metaState 0, buttonState 0,
        // x and y precision 1, deviceId 0, edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsAndDragPans() {
        // The view is given a parent and a measure and layout pass so that it has its 400 by 400
        // size before it is drawn.
        ZoomImageView view = new ZoomImageView(activity, null);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view);
        view.setScreenBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), activity);
        int exactly = android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY);
        parent.measure(exactly, exactly);
        parent.layout(0, 0, 400, 400);
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // The scale after the first draw is the fit of the 200 by 100 bitmap into 400 by 400; it
        // serves as the baseline.
        float min = ReflectionHelpers.getField(view, "scale");
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 200));
        // The pointer index 1 is shifted into the action; the second finger lands 100 px to the
        // right of the first.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200));
        // Both fingers move apart until they are 200 px apart instead of 100, so the scale must
        // come out at twice the baseline, within 0.01.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        float zoomed = ReflectionHelpers.getField(view, "scale");
        assertEquals(min * 2, zoomed, 0.01);
        // Lifting pointer 1 leaves one finger down for the drag that follows.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 200));
        // Two moves come before translateX is read, so the reading is taken in the middle of the
        // drag rather than at its start.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 200));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 180));
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        float translateX = ReflectionHelpers.getField(view, "translateX");
        // One more move 30 px to the left with y unchanged must lower translateX by exactly 30, so
        // the pan follows the finger one to one.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 180));
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        assertEquals(translateX - 30, (float) ReflectionHelpers.getField(view, "translateX"), 0.01);
    }
}
