/*
 * Runs UniTrust.faceAuth as a future on a pool thread, because the call blocks until it has an
 * answer, while the test thread runs the main looper and opens every screen the call starts
 * through Host.openStarted. Host.frame feeds generated preview frames to the open camera, and the
 * tests act on the screen Host keeps on top. The lines openStarted reports collect in screens and
 * serve as assertion messages. Each test ends on the JSON code: 0 when all actions pass, 1 when no
 * face is seen, 2 when the time runs out and 3 on the back key.
 */
package com.dalvavex.szt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;
import com.alderel.um.dao.UniTrust;
import com.calnolor.ipudong.Host;
import com.dalvavex.szt.activity.AuthActivity;
import com.dalvavex.szt.activity.CameraViewActivity;
import com.dalvavex.szt.activity.PictureActivity;
import com.elmerex.video.EngineTestBase;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The liveness check through UniTrust.faceAuth, on frames the host's camera is fed. */
@RunWith(RobolectricTestRunner.class)
public class FaceCaptureTest extends EngineTestBase {
    private Host host;
    /**
     * Grows across every step of a test and is never cleared; assertions search it for "SCREEN
     * <class>" lines.
     */
    private final List<String> screens = new ArrayList<>();

    @Before
    public void host() {
        // Host puts this controller at the bottom of its screen stack and sets up a front camera,
        // so the face screens can open one.
        host = new Host(controller);
    }

    /** UniTrust.faceAuth from a background thread, as its callers make it, up to the first screen it shows. */
    private CompletableFuture<String> faceAuth(String selfPhoto) throws InterruptedException {
        // supplyAsync runs on the common pool, which leaves the test thread free to run the main
        // looper that the camera and auth screens need.
        CompletableFuture<String> result = CompletableFuture.supplyAsync(() -> {
            UniTrust trust = new UniTrust(activity);
            trust.setStrSelfPhoto(selfPhoto);
            return trust.faceAuth("providerName=JunYu");
        });
        // Polls up to 40 times at 50 ms, about 2 s, until a screen beyond the first has been
        // pushed.
        for (int i = 0; i < 40 && host.screens.size() == 1; i++) {
            Thread.sleep(50);
            step();
        }
        return result;
    }

    /**
     * Idles first, so that posted work has started its activities, then opens them; the reverse
     * order would miss starts made during the idle.
     */
    private void step() {
        idle();
        screens.addAll(host.openStarted());
    }

    private JSONObject result(CompletableFuture<String> result) throws Exception {
        // Gives the future up to 20 × 50 ms, about 1 s, to finish, still opening screens
        // meanwhile, and prints the collected screen lines if it has not.
        for (int i = 0; i < 20 && !result.isDone(); i++) {
            Thread.sleep(50);
            step();
        }
        assertTrue(String.join("\n", screens), result.isDone());
        return new JSONObject(result.get());
    }

    /** The camera screen: a picture of a face, then AuthActivity. */
    private void takePicture() {
        // The face frame is fed before the click, because HostCamera builds the picture's JPEG
        // from the last frame fed.
        host.frame("face");
        Activity top = host.top();
        top.findViewById(top.getResources().getIdentifier("camera_btn", "id", top.getPackageName())).performClick();
        step();
    }

    private String text(String id) {
        Activity top = host.top();
        return ((TextView) top.findViewById(top.getResources().getIdentifier(id, "id", top.getPackageName()))).getText().toString();
    }

    @Test
    public void passesThroughAllScreensOnFramesWithTheActions() throws Exception {
        CompletableFuture<String> result = faceAuth("");
        assertNotNull(CameraViewActivity.getInstance().getWindow()); // the running camera screen
        takePicture();
        assertTrue(host.top() instanceof AuthActivity);
        assertEquals("共3个动作", text("operation_count"));
        // Each action is a textured frame followed by the same frame shifted 16 pixels, which
        // reads as a head movement.
        for (int action = 0; action < 3; action++) {
            host.frame("face");
            host.frame("turn");
            step();
        }
        JSONObject json = result(result);
        assertEquals(0, json.getInt("code"));
        assertTrue(json.getString("photo").startsWith("/9j/")); // a JPEG
        assertTrue(String.join("\n", screens).contains("SCREEN com.dalvavex.szt.activity.ResultActivity"));
    }

    @Test
    public void aSelfPhotoSkipsTheCameraScreen() throws Exception {
        String photo = android.util.Base64.encodeToString(new byte[] {(byte) 0xff, (byte) 0xd8}, android.util.Base64.NO_WRAP);
        CompletableFuture<String> result = faceAuth(photo);
        assertTrue(host.top() instanceof AuthActivity);
        // The trailing space and newline mean PictureActivity showed no texts and was not the last
        // screen line.
        assertTrue(String.join("\n", screens).contains("SCREEN com.dalvavex.szt.activity.PictureActivity \n"));
        for (int action = 0; action < 3; action++) {
            host.frame("face");
            host.frame("turn");
            step();
        }
        assertEquals(0, result(result).getInt("code"));
    }

    @Test
    public void noFaceInTheFramesFails() throws Exception {
        CompletableFuture<String> result = faceAuth("");
        takePicture();
        host.frame("none");
        // Idles so the hint set for the first empty frame reaches the view before it is read.
        idle();
        assertEquals("未检测到人脸", text("hint_msg"));
        // Feeds 29 more empty frames, 30 in all counting the one above.
        for (int i = 1; i < 30; i++) {
            host.frame("none");
        }
        JSONObject json = result(result);
        assertEquals(1, json.getInt("code"));
        assertTrue(!json.has("photo"));
    }

    @Test
    public void theTimeLimitRunningOutFails() throws Exception {
        CompletableFuture<String> result = faceAuth("");
        takePicture();
        host.frame("face");
        // Advances the main looper's clock 31 s with no further frames, past the check's time
        // limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(2, result(result).getInt("code"));
    }

    @Test
    public void theBackKeyCancels() throws Exception {
        CompletableFuture<String> result = faceAuth("");
        // Back is pressed on the first screen, before any picture is taken.
        assertTrue(host.top() instanceof PictureActivity);
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, result(result).getInt("code"));
    }
}
