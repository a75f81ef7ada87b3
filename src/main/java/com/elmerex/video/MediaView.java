/*
 * A surface view that registers itself as its own holder callback and keeps a flag that is true
 * only while its drawing surface exists, so callers can check isSurfaceViewReady before handing
 * the surface to a player.
 */
package com.elmerex.video;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** The surface the system player draws on. */
public class MediaView extends SurfaceView implements SurfaceHolder.Callback {
    private boolean ready;

    public MediaView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public boolean isSurfaceViewReady() {
        return ready;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ready = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ready = false;
    }
}
