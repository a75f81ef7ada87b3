/*
 * Runs one liveness check as a singleton state machine. Init picks distinct random actions, resets
 * the counters and starts a once-a-second clock on the main looper; PutImgFrame advances the check
 * on each frame; Finish stops the frames and the clock and records the status in InvokeSoLib.
 * getInstance(Context) must have run so the config exists, and setPerson must be called before
 * Init, which writes into the person. Every value goes out as a Handler message with the int boxed
 * in obj. Once finished is set, frames and ticks are ignored until Init runs again.
 */
package com.dalvavex.szt.instance;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.InvokeSoLib;
import com.dalvavex.szt.util.gCount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The liveness check: picks the actions, judges each camera frame through InvokeSoLib,
 * counts successes and failures against the time limit and drives AuthActivity's OnMsg
 * (0 hint, 1 action, 2 action count, 3 action result, 4 successes, 5 failures, 6 time left,
 * 7 actions done, 8 action range, 9 finished) and the camera screen (11 frames on, 12 off).
 */
public class BodyCheckFlowInstance {

    /** Hints (message 0) as AuthActivity shows them. */
    static final int HINT_NONE = 0;
    static final int HINT_FAIL = 2;
    static final int HINT_NOBODY = 6;
    static final int HINT_TIMEOUT = 7;

    /**
     * Stays null until getInstance(Context) creates it, so the no-argument getInstance returns
     * null before that.
     */
    private static BodyCheckFlowInstance instance;

    private final Handler clock = new Handler(Looper.getMainLooper());
    /**
     * Reposted by Tick itself each second; removing it in Release or Finish is the only thing that
     * stops the loop.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Tick();
        }
    };

    private Handler handler;
    private Handler cameraHandler;
    private PersonTask person;
    private SharedPrefCfgInstance cfg;
    private boolean init;
    private boolean finished;
    private long startTime;
    /**
     * The face frame that movement is measured against; cleared after each success and on every
     * no-face frame, so each action starts from a fresh baseline.
     */
    private byte[] baseFrame;
    /**
     * Counts consecutive frames without a face and is reset by any face frame, so only an unbroken
     * run fails an action.
     */
    private int noFaceFrames;

    public static BodyCheckFlowInstance getInstance() {
        return instance;
    }

    public static synchronized BodyCheckFlowInstance getInstance(Context context) {
        if (instance == null) {
            instance = new BodyCheckFlowInstance();
            // Creates the config and sound singletons here, so their no-argument getInstance calls
            // used later return non-null.
            SharedPrefCfgInstance.getInstance(context);
            PlaySoundInstance.getInstance(context);
        }
        return instance;
    }

    public void setPerson(PersonTask person) {
        // A null person becomes an empty task, so Init never writes into null.
        this.person = person != null ? person : new PersonTask();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCameraHandler(Handler cameraHandler) {
        this.cameraHandler = cameraHandler;
    }

    public boolean IsInit() {
        return init;
    }

    /** Starts a check: picks the actions and starts the clock and the frames. */
    public void Init() {
        cfg = SharedPrefCfgInstance.getInstance();
        InvokeSoLib.getInstance().Init();
        List<Integer> all = new ArrayList<>();
        for (int action = 1; action <= 6; action++) {
            all.add(action);
        }
        // Shuffling the six candidates and taking the first actionCount gives distinct actions in
        // random order; getActionCount caps the count at 3, which never exceeds six.
        Collections.shuffle(all);
        person.actions = new int[cfg.getActionCount()];
        for (int i = 0; i < person.actions.length; i++) {
            person.actions[i] = all.get(i);
        }
        person.successCount = 0;
        person.failCount = 0;
        init = true;
        finished = false;
        baseFrame = null;
        noFaceFrames = 0;
        startTime = SystemClock.uptimeMillis();
        // The range and counts go out before the first action prompt, so the screen is reset
        // before it shows what to do.
        send(8, person.actions.length);
        send(2, person.actions.length);
        send(4, 0);
        send(5, 0);
        send(7, 0);
        send(1, person.actions[0]);
        // Sends the starting time left and schedules the next tick.
        Tick();
        if (cameraHandler != null) {
            cameraHandler.sendEmptyMessage(11);
        }
    }

    public void Release() {
        init = false;
        clock.removeCallbacks(tick);
        PlaySoundInstance sound = PlaySoundInstance.getInstance();
        if (sound != null) {
            sound.Release();
        }
    }

    public void PlaySoundChanged(int sound, int loop) {
        if (PlaySoundInstance.getInstance() != null) {
            PlaySoundInstance.getInstance().play(sound, loop);
        }
    }

    /** One camera frame (NV21) of the given size. */
    public void PutImgFrame(byte[] data, Camera.Size size) {
        // Frames before Init or after the check ends are only counted as dropped.
        if (!init || finished) {
            gCount.IDEDropFrameCount();
            return;
        }
        gCount.IDEProcessFrameCount();
        InvokeSoLib lib = InvokeSoLib.getInstance();
        // Any nonzero flag (no face or an unreadable image) counts as no face. With the default of
        // 10, the tenth such frame in a row fails the current action and the run restarts from
        // zero.
        if (lib.checkFrame(data, size.width, size.height) != 0) {
            send(0, HINT_NOBODY);
            baseFrame = null;
            if (++noFaceFrames >= cfg.getNoFaceFrames()) {
                noFaceFrames = 0;
                ActionFailed();
            }
            return;
        }
        noFaceFrames = 0;
        send(0, HINT_NONE);
        if (baseFrame == null) {
            // Cloned so that later writes to the caller's array cannot change the baseline.
            baseFrame = data.clone();
        } else if (lib.isActionDone(baseFrame, data, size.width, size.height)) {
            baseFrame = null;
            person.successCount++;
            send(3, 0);
            send(4, person.successCount);
            send(7, person.successCount);
            // Actions are done in order, so successCount is also the index of the next one. With 3
            // actions, the third success finishes with the OK status.
            if (person.successCount == person.actions.length) {
                Finish(UploadPhotoThread.STATUS_OK);
            } else {
                send(1, person.actions[person.successCount]);
            }
        }
    }

    /**
     * A failure does not move to another action; the same action is asked again until maxFail
     * failures end the check.
     */
    private void ActionFailed() {
        person.failCount++;
        send(3, 1);
        send(5, person.failCount);
        send(0, HINT_FAIL);
        if (person.failCount >= cfg.getMaxFail()) {
            Finish(UploadPhotoThread.STATUS_FAIL);
        }
    }

    /** Sends the time left (6 = all of it, 1 = the last sixth) and ends the check when it is up. */
    private void Tick() {
        if (!init || finished) {
            return;
        }
        // For example, with a 30 s limit and 14 s left, the step is 1 + 14000*6/30000 = 3. With
        // the full 30 s left it would be 7, which min caps at 6, and with 4 s left it is 1.
        long limit = cfg.getTimeLimit() * 1000L;
        long left = limit - (SystemClock.uptimeMillis() - startTime);
        if (left <= 0) {
            send(0, HINT_TIMEOUT);
            Finish(UploadPhotoThread.STATUS_TIMEOUT);
            return;
        }
        send(6, (int) Math.min(6, 1 + left * 6 / limit));
        clock.postDelayed(tick, 1000);
    }

    private void Finish(int status) {
        // Set first so that frames and ticks arriving after this return early.
        finished = true;
        clock.removeCallbacks(tick);
        // The status is stored before message 9 goes out, so whatever reacts to message 9 can read
        // it through getResult.
        InvokeSoLib.getInstance().setResult(status);
        if (cameraHandler != null) {
            cameraHandler.sendEmptyMessage(12);
        }
        send(9, status);
    }

    /**
     * Without a handler, the message is simply dropped.
     */
    private void send(int what, int value) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, value));
        }
    }
}
