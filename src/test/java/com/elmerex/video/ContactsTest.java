package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.robolectric.Robolectric;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends EngineTestBase {
    private String run(int type) throws Exception {
        new Util.UtilAsynchTask(type);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 100 && !Util.mGetContactsFinish; i++) {
            Thread.sleep(20);
        }
        return engine();
    }

    /** The host's contacts: queries answer the rows set for their URI; changes are recorded. */
    public static class Contacts extends ContentProvider {
        static final Map<Uri, Cursor> rows = new HashMap<>();
        static final List<String> changes = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows.get(uri); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { changes.add("insert " + uri + " " + v); return android.content.ContentUris.withAppendedId(uri, 1); }
        @Override public int delete(Uri uri, String s, String[] a) { changes.add("delete " + uri + " " + Arrays.toString(a)); return 1; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { changes.add("update " + v + " " + Arrays.toString(a)); return 1; }
    }

    @Before
    public void contactsProvider() {
        Contacts.rows.clear();
        Contacts.changes.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void contactsAreExportedSearchedAndGrouped() throws Exception {
        MatrixCursor phones = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
        phones.addRow(new Object[] {1L, "张三", "13800000001"});
        phones.addRow(new Object[] {2L, "李四", "13800000002"});
        Contacts.rows.put(Phone.CONTENT_URI, phones);
        Util.mContactsChange = true;
        assertTrue(run(Util.UtilAsynchTask.GET_CONTACTS).contains("nativesendevent(272, 0, 0)"));
        assertEquals("1,张三,13800000001;2,李四,13800000002",
                new String(Files.readAllBytes(new File(VenusApplication.appAbsPath, "contacts.txt").toPath()), "UTF-8"));

        MatrixCursor groups = new MatrixCursor(new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE});
        groups.addRow(new Object[] {7L, "同事"});
        Contacts.rows.put(ContactsContract.Groups.CONTENT_URI, groups);
        assertTrue(run(Util.UtilAsynchTask.GET_GROUPS).contains("nativesendevent(278, 0, 0)"));
        assertEquals("7,同事", new String(Files.readAllBytes(new File(VenusApplication.appAbsPath, "contactsgroup.txt").toPath()), "UTF-8"));

        assertTrue(run(Util.UtilAsynchTask.SEARCH_CONTACTS).contains("nativesendevent(277, 0, 0)"));
        assertTrue(run(Util.UtilAsynchTask.GET_GROUP_INFO).contains("nativesendevent(279, 0, 0)"));
    }

    @Test
    public void contactsAreAddedEditedAndDeleted() throws Exception {
        Util.params1 = "王五";
        Util.params2 = "13900000000";
        run(Util.UtilAsynchTask.ADD_CONTACT);
        assertEquals(3, Contacts.changes.size());
        assertTrue(Contacts.changes.get(1).contains("王五") && Contacts.changes.get(2).contains("13900000000"));
        Util.params1 = "9";
        Util.params2 = "赵六";
        Util.params3 = "13700000000";
        run(Util.UtilAsynchTask.EDIT_CONTACT);
        assertTrue(Contacts.changes.get(3).contains("赵六") && Contacts.changes.get(3).contains("[9, "));
        assertTrue(Contacts.changes.get(4).contains("13700000000"));
        run(Util.UtilAsynchTask.DELETE_CONTACT);
        assertEquals("delete " + ContactsContract.RawContacts.CONTENT_URI + " [9]", Contacts.changes.get(5));
    }
}
