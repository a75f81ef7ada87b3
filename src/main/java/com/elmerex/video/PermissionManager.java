/*
 * Bridges Android runtime permission requests and their results to native code. The constructor
 * stores the context, package manager, package name and activity in static fields. On SDK 23 or
 * later it also looks up Activity and Context permission methods by reflection. It must run before
 * any static method, since those fields start as null. requestPermission shows a toast on older
 * SDKs and otherwise invokes requestPermissions reflectively. The activity's result, or a made-up
 * denial if the call throws, reaches onRequestPermissionsResult. That method either resumes the
 * pending action on the activity or reports a denial through nativeSendPermissionResult and shows
 * a toast.
 */
package com.elmerex.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.elmerex.video.luatojava.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PermissionManager {

    /**
     * Request codes passed to requestPermission and matched in onRequestPermissionsResult; each is
     * also the first value handed to Util.buildInt8 when a result is reported natively.
     */
    public static final int RSPCODE_PERMISSION_IMSI = 0x01;
    public static final int RSPCODE_PERMISSION_IMEI = 0x02;
    public static final int RSPCODE_PERMISSION_CAMERA = 0x03;
    public static final int RSPCODE_PERMISSION_CALL = 0x04;
    public static final int RSPCODE_PERMISSION_AUDIO = 0x05;
    public static final int RSPCODE_PERMISSION_STORAGE = 0x06;
    public static final int RSPCODE_PERMISSION_SMS = 0x07;
    public static final int RSPCODE_PERMISSION_QRC = 0x08;
    public static final int RSPCODE_PERMISSION_LOCATION = 0x09;
    public static final int RSPCODE_PERMISSION_CONTACTS = 0x0A;

    /**
     * Sub-codes read from the "paperExternStoragePermission" preference in the storage branch to
     * choose the follow-up action; they overlap the request codes numerically, so 0x02 is both
     * RSPCODE_PERMISSION_IMEI and RSPCODE_PERMISSION_CAMERA_STORAGE.
     */
    public static final int RSPCODE_PERMISSION_ALBUM_STORAGE = 0x01;
    public static final int RSPCODE_PERMISSION_CAMERA_STORAGE = 0x02;
    public static final int RSPCODE_PERMISSION_APPUPDATE_STORAGE = 0x03;
    public static final int RSPCODE_PERMISSION_FILECOPY_STORAGE = 0x04;
    /**
     * Mirror the request-code values one for one, 0x01 through 0x0a.
     */
    public static final int TYPE_ACTION_INFO_IMSI = 0x01;
    public static final int TYPE_ACTION_INFO_IMEI = 0x02;
    public static final int TYPE_ACTION_INFO_CAMERA = 0x03;
    public static final int TYPE_ACTION_INFO_CALL = 0x04;
    public static final int TYPE_ACTION_INFO_AUDIO = 0x05;
    public static final int TYPE_ACTION_INFO_STORAGE = 0x06;
    public static final int TYPE_ACTION_INFO_SMS = 0x07;
    public static final int TYPE_ACTION_INFO_QRC = 0x08;
    public static final int TYPE_ACTION_INFO_LOCATION = 0x09;
    public static final int TYPE_ACTION_INFO_CONTACTS = 0x0a;

    /**
     * Shared by every call; requestDetailPermission and shouldShowDialog invoke Activity methods
     * on it, so if it is not an Activity the reflective call throws and is handled as a denial or
     * as false.
     */
    private static Context mContext = null;



    /**
     * Manifest permission names; CAMEAR and STORAGE also serve as the keys checked in the camera
     * branch of onRequestPermissionsResult.
     */
    public static String READ_PHONE_STATE = android.Manifest.permission.READ_PHONE_STATE;
    public static String CALL_PHONE = android.Manifest.permission.CALL_PHONE;
    public static String CAMEAR = android.Manifest.permission.CAMERA;
    public static String AUDIO = android.Manifest.permission.RECORD_AUDIO;
    public static String STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static String SMS = android.Manifest.permission.SEND_SMS;
    public static String LOCATION = android.Manifest.permission.ACCESS_COARSE_LOCATION;
    public static String CONTACTS = android.Manifest.permission.READ_CONTACTS;
    /**
     * Used by isGranted to check permissions against this app's own package name.
     */
    private static PackageManager mPM;
    private static String mPackageName;

    public PermissionManager(Context context,VenusActivity mVa) {
        super();
        Util.Trace("context===: "+context);
        mContext = context;
        // Static fields are written through this, so each new instance replaces the state seen by
        // all static methods.
        this.mPM = VenusActivity.appActivity.getPackageManager();
        this.mPackageName =  VenusActivity.appContext.getPackageName();
        this.mVa = mVa;
        // Below SDK 23 the Method fields stay null; if a lookup fails, the Method fields not yet
        // assigned also stay null, and later invokes throw into the catch blocks of their callers.
        if (Util.GetSDK() >= 23) {
            try {
                this.mRequestPermissions = Activity.class.getDeclaredMethod("requestPermissions",
                        new Class[]{String[].class,int.class});
                this.mshouldShowRequestPermissionRationale = Activity.class.getDeclaredMethod("shouldShowRequestPermissionRationale",
                        new Class[]{String.class});
                this.mCheckSelfPermission = Context.class.getDeclaredMethod("checkSelfPermission",
                        new Class[]{String.class});
            } catch (NoSuchMethodException e) {
                Util.Trace("error message: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Below SDK 23 nothing is requested and only the tips toast is shown; no result callback
     * follows.
     */
    public static void requestPermission(String permission, int requestCode) {
        if (Util.GetSDK()  < 23) {
            showReason();
        } else {
            requestDetailPermission(permission, requestCode);
        }
    }

    /**
     * Wraps the single permission in a one-element array, so the result arrives with one entry per
     * request.
     */
    private static void requestDetailPermission(String permission, int requestCode) {
        try {
            mRequestPermissions.invoke(mContext, new String[]{permission}, requestCode);
        } catch (Exception e) {
            Util.Trace("exception: " + e.getMessage());
            // Any failure of the reflective call, including a null Method, is turned into a single
            // denied result so the denial path still notifies native code.
            onRequestPermissionsResult(requestCode, new String[] {permission}, new int[] {PackageManager.PERMISSION_DENIED});
        }
    }

    /**
     * Shows the "permission_granted_tips" resource string as a long toast on mContext.
     */
    private static void showReason() {
        String str = VenusApplication.getInstance().getResString("permission_granted_tips");
        Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns false when the reflective call throws, so a missing method or a non-Activity context
     * reads as "no rationale".
     */
    private static boolean shouldShowDialog(String permission) {
        boolean shouldShow = false;
        try {
            Util.Trace("shouldShowDialog permission: "+permission);
            shouldShow = (Boolean) mshouldShowRequestPermissionRationale.invoke(mContext, permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shouldShow;
    }

    /**
     * Checks through PackageManager.checkPermission, which works on every SDK level and needs no
     * reflection.
     */
    public static boolean isGranted(String permission) {
        Util.Trace("mPM==isGranted=: "+mPM);
        boolean isGranted = mPM.checkPermission(permission, mPackageName) == PackageManager.PERMISSION_GRANTED;
        Util.Trace(permission + " is granted?" + isGranted);
        return isGranted;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Util.Trace("onRequestPermissionsResul====requestCode===: " + requestCode);
        if (grantResults.length == 0) { // the request was interrupted: nothing was granted
            grantResults = new int[] {PackageManager.PERMISSION_DENIED};
        }
        // Most branches read only grantResults[0], which the empty-array guard above makes always
        // present; on denial they send the response code with 0 and an empty string, then show the
        // tips toast.
        switch (requestCode) {
            case RSPCODE_PERMISSION_IMSI:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("READ_PHONE_STATE permssion is granted.");
                    mVa.javaGetMachineInfo(VenusActivity.EMachineInfo_IMSI);
                } else {
                    Util.Trace("READ_PHONE_STATE permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_IMSI, (short) 0), "");
                    showReason();
                }
                break;
            // Matches request code 0x02, the same value as RSPCODE_PERMISSION_IMEI, and on grant
            // fetches the IMEI machine info.
            case RSPCODE_PERMISSION_CAMERA_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("READ_PHONE_STATE permssion is granted.");
                    mVa.javaGetMachineInfo(VenusActivity.EMachineInfo_IMEI);
                } else {
                    Util.Trace("READ_PHONE_STATE permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_IMEI, (short) 0), "");
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_CAMERA:
                Util.Trace("onRequestPermissionsResul====RSPCODE_PERMISSION_CAMERA===: " );
                // Both keys are seeded with 0, the value of PERMISSION_GRANTED, so a permission
                // missing from the result arrays counts as granted; entries present in the result
                // overwrite the seed.
                Map<String, Integer> permissionsMap = new HashMap();
                permissionsMap.put(CAMEAR, 0);
                permissionsMap.put(STORAGE,0);
                for (int i = 0; i < permissions.length; i++) {
                    permissionsMap.put(permissions[i], grantResults[i]);
                }
                // The camera runs only when both camera and storage are granted; any denial
                // reports RSPCODE_PERMISSION_CAMERA with 0.
                if (permissionsMap.get(CAMEAR) == PackageManager.PERMISSION_GRANTED
                        && permissionsMap.get(STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("CAMERA And Storage permssion is granted.");
                    mVa.cameraObserver.runCamera();
                } else {
                    nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_CAMERA, (short) 0), "");
                    showReason();
                }
                break;

            case RSPCODE_PERMISSION_CALL:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("CALL permssion is granted.");
                    // Resumes the pending call with the number, type and call flag the call
                    // observer stored before the request.
                    mVa.callObserver.initCall(mVa.callObserver.getPhoneNumber(), mVa.callObserver.getType(), mVa.callObserver.getCall());
                } else {
                    Util.Trace("CALL permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_CALL, (short) 0), "");
                    showReason();
                }
                break;
            // A grant here only logs; no action is resumed.
            case RSPCODE_PERMISSION_AUDIO:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("AUDIO permssion is granted.");
                } else {
                    Util.Trace("AUDIO permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_AUDIO, (short) 0), "");
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("STORAGE permssion is granted.");
                    // The preference records which storage use triggered the request; its default
                    // of 0 matches no case, so nothing follows the grant.
                    int paperStoragePermission = VenusActivity.getInstance().mSharePrefs.getInt("paperExternStoragePermission", 0);
                    Util.Trace("paperStoragePermission = " + paperStoragePermission);
                    switch (paperStoragePermission) {
                        case RSPCODE_PERMISSION_ALBUM_STORAGE:
                            mVa.cameraObserver.runAlbum(1);
                            break;
                        // Reports the grant as 1 with Utils.permissionCallbackId so native code
                        // can match it to its pending callback; it falls through into default,
                        // which only breaks.
                        case RSPCODE_PERMISSION_FILECOPY_STORAGE:
                            Util.Trace("paperStoragePermission default==== ");
                            nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_STORAGE, (short) 1),Utils.permissionCallbackId);
                        default:
                            break;
                    }
                } else {
                    Util.Trace("STORAGE permssion isn't granted.");
                    // Album, app update and camera storage report denial with an empty id, while
                    // file copy passes the callback id.
                    int paperStoragePermission = VenusActivity.getInstance().mSharePrefs.getInt("paperExternStoragePermission", 0);
                    Util.Trace("paperStoragePermission =======isn't granted=== " + paperStoragePermission);
                    switch (paperStoragePermission) {
                        case RSPCODE_PERMISSION_ALBUM_STORAGE:
                            nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_STORAGE, (short) 0), "");
                            break;
                        case RSPCODE_PERMISSION_APPUPDATE_STORAGE:
                            nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_STORAGE, (short) 0), "");
                            break;
                        case RSPCODE_PERMISSION_CAMERA_STORAGE:
                            nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_STORAGE, (short) 0), "");
                            break;
                        case RSPCODE_PERMISSION_FILECOPY_STORAGE:
                            Util.Trace("paperStoragePermission default==== ");
                            nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_STORAGE, (short) 0), Utils.permissionCallbackId);
                        default:
                            break;
                    }
                    // Shown for every denied sub-code, including 0 and unknown values.
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_SMS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("SMS permssion is granted.");
                    // Resumes sending the SMS with the address, content and silent flag stored on
                    // VenusActivity before the request.
                    mVa.javaSendSMS(VenusActivity.mAddress,VenusActivity.mContent,VenusActivity.isSilent);
                } else {
                    Util.Trace("SMS permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_SMS, (short) 0), "");
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_QRC:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("CAMERA permssion is granted.");
                } else {
                    Util.Trace("CAMERA permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_QRC, (short) 0), "");
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_LOCATION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("LOCATION permssion is granted.");
                } else {
                    Util.Trace("LOCATION permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_LOCATION, (short) 0), "");
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_CONTACTS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("CONTACTS permssion is granted.");
                    // On grant, contacts are loaded asynchronously by the activity.
                    mVa.getContactsAsync();
                } else {
                    Util.Trace("CONTACTS permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short) RSPCODE_PERMISSION_CONTACTS, (short) 0), "");
                    showReason();
                }
                break;
        }
    }

    /**
     * Activity that receives the resumed actions; set only by the constructor.
     */
    private static VenusActivity mVa;
    /**
     * Reflected handles, filled only on SDK 23 or later.
     */
    public static Method mRequestPermissions;
    public static Method mshouldShowRequestPermissionRationale;
    public static Method mCheckSelfPermission;

    /**
     * Receives the value built by Util.buildInt8 and a callback id, which is empty except for the
     * file-copy storage case.
     */
    public static native void nativeSendPermissionResult(int requestCode, String errorCode);
}
