/*
 * Starts the system camera or the system image picker from the app's activity, each with its own
 * request code, so the answer comes back to that activity's result callback.
 */
package com.elmerex.video.camera;

import android.content.Intent;
import android.provider.MediaStore;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

/** The system camera and album pick that PermissionManager resumes once granted. */
public class CameraObserver {
    /**
     * Request codes handed to startActivityForResult; they must stay distinct so the result
     * callback can tell a camera shot from an album pick.
     */
    public static final int REQUEST_CAMERA = 102;
    public static final int REQUEST_ALBUM = 103;

    public void runCamera() {
        Util.Trace("CameraObserver runCamera");
        VenusActivity.appActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void runAlbum(int count) {
        Util.Trace("CameraObserver runAlbum " + count);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        VenusActivity.appActivity.startActivityForResult(intent, REQUEST_ALBUM);
    }
}
