/*
 * The activity that hosts the engine and answers its Java calls. onCreate publishes the instance
 * in statics, measures the screen, lays out a view sized to the render area plus a media surface
 * that starts at zero size, and starts the plug-ins and broadcast monitors. Lifecycle callbacks
 * are forwarded to LuaManager. The engine calls the java* and contact methods. Results go back
 * through the native nativesend* methods, through files written by Util's workers, or through a
 * later permission callback. The contact read methods return strings of ';'-terminated entries,
 * and the write methods set Util.mContactsChange so the next full read rebuilds contacts.txt.
 */
package com.elmerex.video;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.elmerex.video.call.CallObserver;
import com.elmerex.video.camera.CameraObserver;
import com.elmerex.video.luatojava.LuaManager;
import com.elmerex.video.monitor.MonitorBase;
import com.elmerex.video.monitor.MonitorConnection;
import com.elmerex.video.monitor.MonitorPhoneCall;
import com.elmerex.video.luatojava.UtilsMessageHandler;

import java.util.ArrayList;

/** The launcher activity: hosts the engine's view and the plug-ins, and answers the engine's Java calls. */
public class VenusActivity extends Activity {
    public static final int ACTION_GETDATE = 262;
    public static final int ACTION_GETTIME = 263;
    public static final int ACTION_GETDATEEXTERPASTE = 1001;
    public static final int ACTION_GETTIMEEXTERPASTE = 1002;
    public static final int ACTION_GETTIMEEXTERPASTE_CHANGE = 1003;
    public static final int EMachineInfo_IMSI = 1;
    public static final int EMachineInfo_IMEI = 2;
    /**
     * Matched in onActivityResult to forward a picked video's URI.
     */
    public static final int REQUEST_VIDEO_PICKER = 104;

    /**
     * Set in onCreate, so they point at the most recently created activity.
     */
    public static Activity appActivity;
    public static Context appContext;
    public static VenusActivity sInstance;
    /**
     * Measured once in onCreate; fakeScreenHeight excludes the status bar.
     */
    public static int fakeScreenWidth, fakeScreenHeight, fakeScreenStatusBarHeight;
    public static int mKeyboardsize = 0;
    /**
     * Filled in by javaSendSMS on each call, before it sends or asks for permission.
     */
    public static String mAddress, mContent;
    public static boolean isSilent;

    public RootLayout rootLayout;
    public View venusView;
    private MediaView mediaView;
    public SharedPreferences mSharePrefs;
    public PermissionManager permissionManager;
    public CallObserver callObserver;
    public CameraObserver cameraObserver;
    /**
     * Each monitor is registered as a broadcast receiver in onCreate and unregistered in
     * onDestroy, so the two loops must cover the same array.
     */
    private final MonitorBase[] monitors = {new MonitorConnection(), new MonitorPhoneCall()};
    /**
     * Chooses between the two render heights in javaGetRenderHeight; it is still false when
     * onCreate sizes venusView.
     */
    public boolean mRealityHaveStatusBar = false;
    public boolean locationSuccess = false;
    /**
     * Stored by javaSetMediaplayerType.
     */
    public int mediaplayerType;

    public static VenusActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so objects built later in onCreate can reach the activity
        // through getInstance.
        sInstance = this;
        appActivity = this;
        appContext = getApplicationContext();
        mSharePrefs = getSharedPreferences("venus", MODE_PRIVATE);
        fakeScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // getIdentifier returns 0 when the dimen is missing; the bar height is then taken as 0.
        int barId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        fakeScreenStatusBarHeight = barId == 0 ? 0 : getResources().getDimensionPixelSize(barId);
        // Example: a 1920-pixel-tall display with a 72-pixel bar gives 1848.
        fakeScreenHeight = getResources().getDisplayMetrics().heightPixels - fakeScreenStatusBarHeight; // below the status bar
        rootLayout = new RootLayout(this);
        venusView = new View(this);
        // With mRealityHaveStatusBar false, this is the full height again; in the example above it
        // is 1848 + 72 = 1920.
        rootLayout.addView(venusView, new AbsoluteLayout.LayoutParams(javaGetRenderWidth(), javaGetRenderHeight(), 0, 0));
        mediaView = new MediaView(this);
        // Starts at zero size; JavaCreateElement moves and resizes it through
        // sendMoveWindowMessage.
        rootLayout.addView(mediaView, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        setContentView(rootLayout);
        permissionManager = new PermissionManager(this, this);
        callObserver = CallObserver.getInstance(this, permissionManager);
        cameraObserver = new CameraObserver();
        // Each monitor is attached and started before it begins to receive broadcasts for its own
        // filter.
        for (MonitorBase monitor : monitors) {
            monitor.attach(this);
            monitor.start(this);
            registerReceiver(monitor, monitor.createIntentFilter());
        }
        // init must come before LuaManager's onCreate, which receives the saved state.
        LuaManager.getInstance().init(this, rootLayout);
        LuaManager.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LuaManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LuaManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LuaManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // Receivers are removed before the engine side is torn down and before super.onDestroy.
        for (MonitorBase monitor : monitors) {
            unregisterReceiver(monitor);
        }
        LuaManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to PermissionManager, where requests made with the RSPCODE_* codes are
        // answered.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked video's URI goes to the engine as message 260 through a new
        // UtilsMessageHandler; a cancelled pick or a missing URI is ignored.
        if (requestCode == REQUEST_VIDEO_PICKER && resultCode == RESULT_OK && data != null && data.getData() != null) {
            new UtilsMessageHandler().obtainMessage(260, data.getData().toString()).sendToTarget();
        } else if (requestCode == CameraObserver.REQUEST_CAMERA || requestCode == CameraObserver.REQUEST_ALBUM) {
            // the photo taken or picked goes back to the engine; "" when cancelled
            nativesendeventstring(requestCode, resultCode == RESULT_OK && data != null && data.getData() != null
                    ? data.getData().toString() : "");
        }
    }

    public int javaGetRenderWidth() {
        return fakeScreenWidth;
    }

    public int javaGetRenderHeight() {
        // Example: with the 1848 and 72 above, the height is 1848 when the status bar is really
        // shown and 1920 otherwise.
        return mRealityHaveStatusBar ? fakeScreenHeight : fakeScreenHeight + fakeScreenStatusBarHeight;
    }

    public void javaWebviewFromJSLoadUrl(String url) {
        Util.Trace("javaWebviewFromJSLoadUrl " + url);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void javaSetMediaplayerType(int type) {
        mediaplayerType = type;
    }

    /** The SIM's IMSI or the device id, asking for READ_PHONE_STATE first when missing. */
    public String javaGetMachineInfo(int type) {
        // Without the permission, this returns "" at once and asks for it with a code that matches
        // the type; nothing is sent to the engine on this path.
        if (!PermissionManager.isGranted(PermissionManager.READ_PHONE_STATE)) {
            PermissionManager.requestPermission(PermissionManager.READ_PHONE_STATE,
                    type == EMachineInfo_IMSI ? PermissionManager.RSPCODE_PERMISSION_IMSI : PermissionManager.RSPCODE_PERMISSION_IMEI);
            return "";
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String info = "";
        try {
            // Any type other than EMachineInfo_IMSI returns the device id. A SecurityException is
            // logged and leaves info as "".
            info = type == EMachineInfo_IMSI ? tm.getSubscriberId() : tm.getDeviceId();
        } catch (SecurityException e) {
            Util.Trace("javaGetMachineInfo: " + e);
        }
        // The value is both sent to the engine (264 for IMSI, 265 otherwise) and returned, with
        // null turned into "".
        nativesendeventstring(type == EMachineInfo_IMSI ? 264 : 265, info == null ? "" : info);
        return info == null ? "" : info;
    }

    /** Sends an SMS itself when silent, else opens the messaging app; asks for SEND_SMS first when missing. */
    public void javaSendSMS(String address, String content, boolean silent) {
        mAddress = address;
        mContent = content;
        isSilent = silent;
        // The non-silent path needs no permission: it opens a compose screen with the address and
        // body already filled in.
        if (!silent) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
            intent.putExtra("sms_body", content);
            startActivity(intent);
        } else if (!PermissionManager.isGranted(PermissionManager.SMS)) {
            // When the permission is missing, nothing is sent on this call.
            PermissionManager.requestPermission(PermissionManager.SMS, PermissionManager.RSPCODE_PERMISSION_SMS);
        } else {
            SmsManager.getDefault().sendTextMessage(address, null, content, null, null);
        }
    }

    public void JavaCreateElement(int type, String name, int w, int h, int x, int y) {
        Util.Trace("JavaCreateElement " + type + " " + name);
        // Only element types 0, 3, 4 and 7 move the media surface; other types are only logged.
        if (type == 0 || type == 3 || type == 4 || type == 7) {
            sendMoveWindowMessage(x, y, w, h);
        }
    }

    public SurfaceView getSurfaceView() {
        return mediaView;
    }

    public void sendMoveWindowMessage(final int x, final int y, final int w, final int h) {
        // View layout must change on the UI thread; runOnUiThread runs the change at once when
        // already there and posts it otherwise.
        runOnUiThread(new Runnable() {
            public void run() {
                mediaView.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
            }
        });
    }

    // ---- contacts, over Android's contacts provider; each entry ends with ';' ----

    public void getContactsAsync() {
        // The constructor starts the worker thread; the result lands in contacts.txt, and the
        // engine gets event 272.
        new Util.UtilAsynchTask(Util.UtilAsynchTask.GET_CONTACTS);
    }

    /**
     * Builds one "contactId,name,number;" entry per phone row, for example "12,Ann,555;". A
     * contact with two numbers gives two entries, and a null cursor gives "".
     */
    private String phones(String selection, String[] args) {
        StringBuilder sb = new StringBuilder();
        Cursor c = getContentResolver().query(Phone.CONTENT_URI,
                new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, selection, args, null);
        if (c != null) {
            while (c.moveToNext()) {
                sb.append(c.getLong(0)).append(',').append(c.getString(1)).append(',').append(c.getString(2)).append(';');
            }
            c.close();
        }
        return sb.toString();
    }

    public String getContacts() {
        return phones(null, null);
    }

    public String getSearchContacts(String condition) {
        // The condition is passed as a bound argument wrapped in '%', so it matches anywhere in
        // the name or the number; for example "an" matches "Ann".
        return phones(Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?",
                new String[] {"%" + condition + "%", "%" + condition + "%"});
    }

    public String getContactsGroup() {
        // One "groupId,title;" entry per group row.
        StringBuilder sb = new StringBuilder();
        Cursor c = getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                sb.append(c.getLong(0)).append(',').append(c.getString(1)).append(';');
            }
            c.close();
        }
        return sb.toString();
    }

    /**
     * Works in two steps: it reads the contact ids of the group's membership rows, then appends
     * the phone entries of each one. A member without a phone number adds nothing.
     */
    public String getEachContactsGroupInfo(String groupId) {
        StringBuilder sb = new StringBuilder();
        Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.CONTACT_ID},
                ContactsContract.Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
                new String[] {GroupMembership.CONTENT_ITEM_TYPE, groupId}, null);
        if (c != null) {
            while (c.moveToNext()) {
                sb.append(phones(Phone.CONTACT_ID + "=?", new String[] {String.valueOf(c.getLong(0))}));
            }
            c.close();
        }
        return sb.toString();
    }

    public void addContact(String name, String number) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A raw contact with no account is inserted first. The name and phone rows use a back
        // reference to operation 0 for its new id, so the order of ops must not change.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, number).build());
        applyContacts(ops);
    }

    public void deleteContact(String contactId) {
        // Removes every raw contact of that aggregate contact; the change flag is set whatever the
        // number of deleted rows.
        getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] {contactId});
        Util.mContactsChange = true;
    }

    public void editContact(String contactId, String name, String number, String unused) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Only existing name and phone rows are updated. A contact with no phone row matches
        // nothing in the second update, and no number is added.
        String where = ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(where, new String[] {contactId, StructuredName.CONTENT_ITEM_TYPE})
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(where, new String[] {contactId, Phone.CONTENT_ITEM_TYPE})
                .withValue(Phone.NUMBER, number).build());
        applyContacts(ops);
    }

    private void applyContacts(ArrayList<ContentProviderOperation> ops) {
        try {
            // The whole batch goes to the contacts provider in one call. The change flag is set
            // only when it succeeds; any exception is logged and dropped.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Util.mContactsChange = true;
        } catch (Exception e) {
            Util.Trace("contacts: " + e);
        }
    }

    // ---- the engine ----
    public native void nativesendevent(int event, int arg1, int arg2);

    /**
     * Implemented in the native library loaded by VenusApplication; this overload carries a string
     * as its last argument.
     */
    public native void nativesendevent(int event, int arg1, String arg2);

    public native void nativesendeventstring(int event, String arg);

    public native void nativeSetParam(String name, String value, int length);

    public native void nativeKeyboardSize(int size);
}
