package com.dalvavex.szt.util;

import android.graphics.Bitmap;

import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;

import java.util.ArrayList;
import java.util.List;

/**
 * The liveness SDK's Java side: asks the vendor's detector (NativeFaceLib) about each frame,
 * keeps the best face photos, the self photo and the check's outcome.
 */
public class InvokeSoLib {

    /** How many of the best face frames are kept. */
    public static final int MAX_PHOTOS = 3;

    private static final InvokeSoLib instance = new InvokeSoLib();

    private final List<NV21PhotoBufParam> photos = new ArrayList<>();
    private final List<Integer> scores = new ArrayList<>();
    private final byte[][] jpgBuffers = new byte[MAX_PHOTOS][];
    private byte[] selfPhotoJpg;
    private int result = -1;

    public static InvokeSoLib getInstance() {
        return instance;
    }

    /** Starts a new check: the kept frames and the outcome are cleared, the self photo stays. */
    public synchronized void Init() {
        photos.clear();
        scores.clear();
        java.util.Arrays.fill(jpgBuffers, null);
        result = -1;
    }

    /** 0 a face, 5 no face, below 0 an unreadable image. */
    public int checkSelfPhotoGrayBuffer(byte[] gray, int width, int height) {
        return NativeFaceLib.detectFace(gray, width, height);
    }

    /** Checks a camera frame (NV21) like checkSelfPhotoGrayBuffer; a face frame may be kept as one of the best. */
    public synchronized int checkFrame(byte[] nv21, int width, int height) {
        int flag = NativeFaceLib.detectFace(nv21, width, height);
        if (flag == 0) {
            int score = NativeFaceLib.contrast(nv21, width * height);
            int at = 0;
            while (at < scores.size() && scores.get(at) >= score) {
                at++;
            }
            if (at < MAX_PHOTOS) {
                NV21PhotoBufParam photo = new NV21PhotoBufParam();
                photo.FeatureBuf = nv21.clone();
                photo.iWidth = width;
                photo.iHeight = height;
                photos.add(at, photo);
                scores.add(at, score);
                if (photos.size() > MAX_PHOTOS) {
                    photos.remove(MAX_PHOTOS);
                    scores.remove(MAX_PHOTOS);
                }
            }
        }
        return flag;
    }

    /** Whether the frame after differs from the one before as much as a head or face movement does. */
    public boolean isActionDone(byte[] before, byte[] after, int width, int height) {
        return NativeFaceLib.actionDone(before, after, width * height);
    }

    public synchronized int getOFPhotoNum() {
        return photos.size();
    }

    public synchronized void getPhotoNV21Buffer(int index, NV21PhotoBufParam out) {
        if (index < photos.size()) {
            NV21PhotoBufParam photo = photos.get(index);
            out.FeatureBuf = photo.FeatureBuf;
            out.iWidth = photo.iWidth;
            out.iHeight = photo.iHeight;
        }
    }

    public synchronized void setPhotoJpgBuffer(int index, byte[] jpg) {
        if (index < MAX_PHOTOS) {
            jpgBuffers[index] = jpg;
        }
    }

    /** The best photo as JPEG: the one set for it, or else its frame converted. */
    public synchronized void getDataBuffer(OFDataParam out) {
        if (jpgBuffers[0] != null) {
            out.DataBuf = jpgBuffers[0];
        } else if (!photos.isEmpty()) {
            NV21PhotoBufParam best = photos.get(0);
            out.DataBuf = BmpUtil.Bitmap2Bytes(toBitmap(best.FeatureBuf, best.iWidth, best.iHeight));
        }
    }

    /** NV21 (luma plane, then interleaved V/U at half resolution) to a colour bitmap. */
    static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = nv21[y * width + x] & 0xff;
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(lum + 1.402f * v);
                int g = clamp(lum - 0.344f * u - 0.714f * v);
                int b = clamp(lum + 1.772f * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, (int) value));
    }

    public synchronized void setSelfPhotoJpgBuffer(byte[] jpg) {
        selfPhotoJpg = jpg;
    }

    public synchronized void setResult(int status) {
        result = status;
    }

    /** The outcome of the last check (UploadPhotoThread's status), -1 while it runs. */
    public synchronized int getResult() {
        return result;
    }
}
