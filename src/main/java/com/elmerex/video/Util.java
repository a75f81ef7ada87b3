/*
 * Shared static state and helpers for the Java side of the engine, plus background workers for
 * contacts. A contacts request builds a UtilAsynchTask with a type, which runs the matching worker
 * on a new thread. Read workers query VenusActivity, write the result to a text file in the app's
 * files folder and send the engine an event. Write workers take their input from params1 to
 * params4. mGetContactsFinish is cleared when a task starts and set again when its worker ends,
 * and mContactsChange decides whether the full contact list is rebuilt.
 */
package com.elmerex.video;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.elmerex.video.connection.SystemConnectionManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Shared state and helpers of the Java side of the engine. */
public class Util {
    public static final int ACTION_STARTSYSTEMTIMER = 285;

    /**
     * Public mutable statics read and written from several threads, including the worker threads
     * below.
     */
    public static int m_nNetwork_Connected_Type = 0;
    public static int WIFI_STATE = 0;
    public static boolean Util_WaitforConnConnected = false;

    /**
     * Set true by VenusActivity after a successful add, edit or delete, and cleared by
     * GetContactsWorker, so the full list is rebuilt only after a change.
     */
    public static boolean mContactsChange = true;
    /**
     * False while a UtilAsynchTask worker runs; each worker sets it back to true as its last step.
     */
    public static boolean mGetContactsFinish = true;
    /**
     * Used as the search text by SearchContactsWorker and as the group id by GetGroupInfoWorker.
     */
    public static String mSearchcondition = "";
    /**
     * Inputs for the add, delete and edit workers; they must be set before the task is created,
     * because the worker reads them on its own thread.
     */
    public static String params1, params2, params3, params4;

    private static Util instance;
    private Handler utilHandler;

    /**
     * Created lazily on the first call and kept for the life of the process.
     */
    public static Util getInstance() {
        if (instance == null) {
            instance = new Util();
        }
        return instance;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the calling thread, so the first
     * caller decides where ConnectionHandler runs, and that thread must have a looper.
     */
    public Handler getUtilHandler() {
        if (utilHandler == null) {
            utilHandler = new ConnectionHandler();
        }
        return utilHandler;
    }

    public static void Trace(String msg) {
        Log.d("Venus", msg);
    }

    /** A request code in the high byte, a result in the low byte. */
    public static int buildInt8(short high, short low) {
        return (high << 8) | (low & 0xff);
    }

    public static int GetSDK() {
        return Build.VERSION.SDK_INT;
    }

    /** Contacts work the engine asks for, run off the main thread; each type is one worker. */
    public static class UtilAsynchTask {
        public static final int GET_CONTACTS = 1, SEARCH_CONTACTS = 2, GET_GROUPS = 3, GET_GROUP_INFO = 4,
                ADD_CONTACT = 5, DELETE_CONTACT = 6, EDIT_CONTACT = 7;

        /**
         * type picks workers[type - 1], so the constants 1 to 7 map to the array in the order
         * listed. Any other value throws when indexing, which happens after the busy flag has been
         * cleared. All seven workers are built on each call, but only one runs.
         */
        public UtilAsynchTask(int type) {
            Runnable[] workers = {new GetContactsWorker(), new SearchContactsWorker(), new GetGroupsWorker(),
                    new GetGroupInfoWorker(), new AddContactWorker(), new DeleteContactWorker(), new EditContactWorker()};
            // Cleared before the thread starts, so anyone polling sees the task as busy at once.
            mGetContactsFinish = false;
            new Thread(workers[type - 1]).start();
        }

        private static class GetContactsWorker implements Runnable {
            public void run() {
                // When nothing has changed since the last dump, the existing contacts.txt is kept
                // as it is, and the engine is still notified below.
                if (Util.mContactsChange) {
                    Util.mContactsChange = false;
                    Util.Trace("---Contacts have been changed---");
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // appAbsPath is set in VenusApplication.onCreate, which runs before any
                    // activity.
                    File writerfile = new File(VenusApplication.appAbsPath, "contacts.txt");
                    // The old file is removed first, so an empty result or a failed write leaves
                    // no file instead of a stale one.
                    if (writerfile.exists()) {
                        writerfile.delete();
                    }
                    String info = VenusActivity.getInstance().getContacts();
                    // Each entry ends with ';', so the last character is dropped. Example:
                    // "1,Ann,555;2,Bo,777;" is written as "1,Ann,555;2,Bo,777". An empty result
                    // writes nothing.
                    if (info.length() > 0) {
                        String writerinfo = info.substring(0, info.length() - 1);
                        boolean needdel = false;
                        FileWriter resultWriter = null;
                        try {
                            writerfile.createNewFile();
                            // Append mode, but the file was just created empty, so it ends up
                            // holding only this result.
                            resultWriter = new FileWriter(writerfile, true);
                            resultWriter.write(writerinfo);
                        } catch (IOException io) {
                            needdel = true;
                            Util.Trace(io.toString());
                        } finally {
                            try {
                                if (resultWriter != null) {
                                    resultWriter.close();
                                }
                                // A write error removes the partly written file; the existence
                                // check then logs the outcome.
                                if (needdel && writerfile.exists()) {
                                    writerfile.delete();
                                }
                                if (writerfile.exists()) {
                                    Util.Trace("Get contacts SUCCESS");
                                } else {
                                    Util.Trace("Get contacts FAIL");
                                }
                            } catch (IOException e) {
                                writerfile.delete(); // the close failed: what was written is partial
                            }
                        }
                    }
                }
                // The engine is sent event 272 whether or not a file was written, and only then is
                // the busy flag set again.
                VenusActivity.getInstance().nativesendevent(272, 0, 0);
                Util.mGetContactsFinish = true;
            }
        }

        private static class SearchContactsWorker implements Runnable {
            public void run() {
                Util.Trace("---Contacts have been changed---");
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Same delete, trim and write steps as GetContactsWorker, but this always runs and
                // is not gated by mContactsChange.
                File writerfile = new File(VenusApplication.appAbsPath, "searchcontacts.txt");
                if (writerfile.exists()) {
                    writerfile.delete();
                }
                // The entries are phones whose name or number contains mSearchcondition.
                String info = VenusActivity.getInstance().getSearchContacts(Util.mSearchcondition);
                if (info.length() > 0) {
                    String writerinfo = info.substring(0, info.length() - 1);
                    boolean needdel = false;
                    FileWriter resultWriter = null;
                    try {
                        writerfile.createNewFile();
                        resultWriter = new FileWriter(writerfile, true);
                        resultWriter.write(writerinfo);
                    } catch (IOException io) {
                        needdel = true;
                        Util.Trace(io.toString());
                    } finally {
                        try {
                            if (resultWriter != null) {
                                resultWriter.close();
                            }
                            if (needdel && writerfile.exists()) {
                                writerfile.delete();
                            }
                            if (writerfile.exists()) {
                                Util.Trace("Get contacts SUCCESS");
                            } else {
                                Util.Trace("Get contacts FAIL");
                            }
                        } catch (IOException e) {
                            writerfile.delete(); // the close failed: what was written is partial
                        }
                    }
                }
                // Event 277 is sent whatever the outcome.
                VenusActivity.getInstance().nativesendevent(277, 0, 0);
                Util.mGetContactsFinish = true;
            }
        }

        private static class GetGroupsWorker implements Runnable {
            public void run() {
                Util.Trace("---Contacts have been changed---");
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Each written entry is "groupId,title", joined by ';'.
                File writerfile = new File(VenusApplication.appAbsPath, "contactsgroup.txt");
                if (writerfile.exists()) {
                    writerfile.delete();
                }
                String info = VenusActivity.getInstance().getContactsGroup();
                if (info.length() > 0) {
                    String writerinfo = info.substring(0, info.length() - 1);
                    boolean needdel = false;
                    FileWriter resultWriter = null;
                    try {
                        writerfile.createNewFile();
                        resultWriter = new FileWriter(writerfile, true);
                        resultWriter.write(writerinfo);
                    } catch (IOException io) {
                        needdel = true;
                        Util.Trace(io.toString());
                    } finally {
                        try {
                            if (resultWriter != null) {
                                resultWriter.close();
                            }
                            if (needdel && writerfile.exists()) {
                                writerfile.delete();
                            }
                            if (writerfile.exists()) {
                                Util.Trace("Get contacts SUCCESS");
                            } else {
                                Util.Trace("Get contacts FAIL");
                            }
                        } catch (IOException e) {
                            writerfile.delete(); // the close failed: what was written is partial
                        }
                    }
                }
                // Event 278 is sent whatever the outcome.
                VenusActivity.getInstance().nativesendevent(278, 0, 0);
                Util.mGetContactsFinish = true;
            }
        }

        private static class GetGroupInfoWorker implements Runnable {
            public void run() {
                Util.Trace("---Contacts have been changed---");
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                File writerfile = new File(VenusApplication.appAbsPath, "eachcontactsgroupinfo.txt");
                if (writerfile.exists()) {
                    writerfile.delete();
                }
                // Here mSearchcondition is a group id; the output is the phone entries of that
                // group's members.
                String info = VenusActivity.getInstance().getEachContactsGroupInfo(Util.mSearchcondition);
                if (info.length() > 0) {
                    String writerinfo = info.substring(0, info.length() - 1);
                    boolean needdel = false;
                    FileWriter resultWriter = null;
                    try {
                        writerfile.createNewFile();
                        resultWriter = new FileWriter(writerfile, true);
                        resultWriter.write(writerinfo);
                    } catch (IOException io) {
                        needdel = true;
                        Util.Trace(io.toString());
                    } finally {
                        try {
                            if (resultWriter != null) {
                                resultWriter.close();
                            }
                            if (needdel && writerfile.exists()) {
                                writerfile.delete();
                            }
                            if (writerfile.exists()) {
                                Util.Trace("Get contacts SUCCESS");
                            } else {
                                Util.Trace("Get contacts FAIL");
                            }
                        } catch (IOException e) {
                            writerfile.delete(); // the close failed: what was written is partial
                        }
                    }
                }
                // Event 279 is sent whatever the outcome.
                VenusActivity.getInstance().nativesendevent(279, 0, 0);
                Util.mGetContactsFinish = true;
            }
        }

        private static class AddContactWorker implements Runnable {
            public void run() {
                Util.Trace("---AddContact--run-");
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // params1 is the name and params2 the number. No engine event is sent, only the
                // busy flag is set again.
                VenusActivity.getInstance().addContact(Util.params1, Util.params2);
                Util.mGetContactsFinish = true;
            }
        }

        private static class DeleteContactWorker implements Runnable {
            public void run() {
                Util.Trace("---DeleteContact--run-");
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // params1 is the contact id whose raw contacts are deleted.
                VenusActivity.getInstance().deleteContact(Util.params1);
                Util.mGetContactsFinish = true;
            }
        }

        private static class EditContactWorker implements Runnable {
            public void run() {
                Util.Trace("---EditContact-run--");
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // params1 to params3 are the contact id, the new name and the new number;
                // editContact does not read its fourth argument.
                VenusActivity.getInstance().editContact(Util.params1, Util.params2, Util.params3, Util.params4);
                Util.mGetContactsFinish = true;
            }
        }
    }

    /** Hands the connection monitor's messages to the system connection manager. */
    private static class ConnectionHandler extends Handler {
        /**
         * Runs on the looper of the thread that first called getUtilHandler, and hands every
         * message on to SystemConnectionManager unchanged.
         */
        public void handleMessage(Message msg) {
            SystemConnectionManager.getInstance().handleMessage(msg);
        }
    }
}
