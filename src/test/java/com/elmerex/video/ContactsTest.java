/*
 * Drives the app's background contacts tasks through Util.UtilAsynchTask and checks two outputs of
 * each: the event line it sends to the engine and the text file it writes under
 * VenusApplication.appAbsPath. Inputs reach the tasks only through static fields on Util (params1
 * to params3, mSearchcondition), so they must be set before each run. run() detects completion by
 * polling Util.mGetContactsFinish. Contacts are numbered in the order they are added, and the
 * expected files rely on that.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import com.calnolor.ipudong.Host;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends EngineTestBase {
    /** One contacts task as the engine starts it; what reached the engine. */
    private String run(int type) throws Exception {
        // Constructing the task is all the test does to start it; no separate execute call is made
        // here.
        new Util.UtilAsynchTask(type);
        // Waits at most 100 × 20 ms = 2 s. If the flag never turns true, the method returns
        // whatever the engine heard, and the caller's assertion fails.
        for (int i = 0; i < 100 && !Util.mGetContactsFinish; i++) {
            Thread.sleep(20);
        }
        // engine() also clears the buffer, so each run returns only the lines caused since the
        // previous read.
        return engine();
    }

    private static String file(String name) throws Exception {
        // Decoded as UTF-8 so that the Chinese names compare exactly with the expected strings.
        return new String(Files.readAllBytes(new File(VenusApplication.appAbsPath, name).toPath()), "UTF-8");
    }

    @Before
    public void device() {
        new Host(controller); // the device's contacts provider
    }

    @Test
    public void contactsAreExportedSearchedAndGrouped() throws Exception {
        // ADD_CONTACT takes the name and number from params1 and params2; 张三 becomes contact 1.
        Util.params1 = "张三";
        Util.params2 = "13800000001";
        run(Util.UtilAsynchTask.ADD_CONTACT);
        // Added straight through the activity rather than by a task, and it becomes contact 2.
        activity.addContact("李四", "13800000002");
        assertTrue(run(Util.UtilAsynchTask.GET_CONTACTS).contains("nativesendevent(272, 0, 0)"));
        // Records are "id,name,number", joined by ";" with no trailing separator. getContacts() at
        // the end of the other test does end with ";".
        assertEquals("1,张三,13800000001;2,李四,13800000002", file("contacts.txt"));

        // "0002" occurs in 13800000002 but not in 13800000001, so the search should return only
        // contact 2.
        Util.mSearchcondition = "0002";
        assertTrue(run(Util.UtilAsynchTask.SEARCH_CONTACTS).contains("nativesendevent(277, 0, 0)"));
        assertEquals("2,李四,13800000002", file("searchcontacts.txt"));

        ContentValues group = new ContentValues();
        group.put(ContactsContract.Groups.TITLE, "同事");
        activity.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, group);
        ContentValues member = new ContentValues();
        // Raw contact 2 is 李四, and group row 1 is the group just inserted, which makes 李四 its only
        // member.
        member.put(ContactsContract.Data.RAW_CONTACT_ID, 2);
        member.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        member.put(GroupMembership.GROUP_ROW_ID, 1);
        activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, member);
        assertTrue(run(Util.UtilAsynchTask.GET_GROUPS).contains("nativesendevent(278, 0, 0)"));
        assertEquals("1,同事", file("contactsgroup.txt"));
        // The group id goes through the same mSearchcondition field that the search used.
        Util.mSearchcondition = "1";
        assertTrue(run(Util.UtilAsynchTask.GET_GROUP_INFO).contains("nativesendevent(279, 0, 0)"));
        assertEquals("2,李四,13800000002", file("eachcontactsgroupinfo.txt"));
    }

    @Test
    public void contactsAreEditedAndDeleted() throws Exception {
        activity.addContact("王五", "13900000000");
        activity.addContact("孙八", "13600001111");
        // EDIT_CONTACT takes the id, the new name and the new number from params1 to params3, and
        // contact 1 is 王五.
        Util.params1 = "1";
        Util.params2 = "赵六";
        Util.params3 = "13700000000";
        run(Util.UtilAsynchTask.EDIT_CONTACT);
        assertEquals("1,赵六,13700000000;2,孙八,13600001111;", activity.getContacts());
        // The params left over from the edit still hold "1", and the expected list shows only
        // contact 1 removed.
        run(Util.UtilAsynchTask.DELETE_CONTACT);
        assertEquals("2,孙八,13600001111;", activity.getContacts());
    }
}
