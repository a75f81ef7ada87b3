package com.elmerex.video.hukouupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elmerex.video.EngineTestBase;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.HukouServer;

@RunWith(RobolectricTestRunner.class)
public class HukouuploadTest extends EngineTestBase {
    /**
     * start() replaces this with a fresh directory each time; the upload test counts its files to
     * see what the server stored.
     */
    private static File uploads;

    private static HukouServer start() throws Exception {
        uploads = Files.createTempDirectory("hukou").toFile();
        return new HukouServer("127.0.0.3", 8888, System.getProperty("stubs.keystore"), "YOUR_SECRET_KEY", uploads);
    }

    /** Runs one call and waits until its answer reaches the engine; answers the callback's message. */
    private String call(String action, String args) throws Exception {
        lua("Hukouupload", action, args);
        String seen = awaitEngine("nativeAsyncRet", 1, 100);
        // Only a status 1 answer on callback cb matches. The greedy group captures everything up
        // to the last quote and brace.
        Matcher m = Pattern.compile("nativeAsyncRet\\(cb, \\{\"status\":1,\"message\":\"(.*)\"\\}\\)").matcher(seen);
        assertTrue(seen, m.find());
        // Undoes the JSON string escapes for quotes and slashes, so the message can be matched as
        // plain text.
        return m.group(1).replace("\\\"", "\"").replace("\\/", "/");
    }

    private String token() throws Exception {
        // getToken is called with the argument "1", and the first value under a token key in the
        // answer is returned.
        Matcher m = Pattern.compile("\"token\":\"([^\"]+)\"").matcher(call("getToken", "[\"1\"]"));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void eachQueryAnswersWithTheIssuedToken() throws Exception {
        HukouServer server = start();
        try {
            String token = token();
            assertTrue(call("getPcss", "[\"" + token + "\"]").startsWith("200;{\"code\":0"));
            assertTrue(call("getDeclareCategory", "[\"" + token + "\"]").startsWith("200;{\"code\":0"));
            String material = call("getMaterial", "[\"7\", \"" + token + "\", \"张三\", \"13900000000\"]");
            assertTrue(material, material.contains("\"categoryId\":\"7\"") && material.contains("\"name\":\"张三\""));
            assertTrue(call("getDeclareStatus", "[\"" + token + "\", \"张三\", \"13900000000\"]").contains("\"phoneNO\":\"13900000000\""));
            assertTrue(call("getSetDownHouseholdData", "[\"" + token + "\", \"110101199003074514\"]")
                    .contains("\"idcard\":\"110101199003074514\""));
            // A made-up token is refused with code 401 inside a status 200 answer.
            assertTrue(call("getPcss", "[\"forged\"]").startsWith("200;{\"code\":401"));
            // A request started by hand on the observer's handler carries no token at all, and its
            // reply is awaited on nativeAsyncRet like the others.
            new HttpsGetThread(HukouuploadObserver.handler, Shini.baseUrl + "/jk/getPcss", 102).start(); // no token: refused
            String got = awaitEngine("nativeAsyncRet", 1, 100);
            // This text is read before call()'s unescaping, so the quotes still appear with their
            // backslashes.
            assertTrue(got, got.contains("\\\"code\\\":401"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploadSendsEveryPhotoOfEveryMaterial() throws Exception {
        HukouServer server = start();
        try {
            String token = token();
            File dir = Files.createTempDirectory("photos").toFile();
            File a = new File(dir, "a.jpg"), b = new File(dir, "b.jpg"), c = new File(dir, "c.jpg");
            Files.write(a.toPath(), new byte[] {1, 2});
            Files.write(b.toPath(), new byte[] {3, 4, 5});
            Files.write(c.toPath(), new byte[] {6});
            // The first argument holds the form fields. The second maps each material to its
            // files: a and b under m1, joined by a semicolon, and c under m2, with the entries
            // joined by &.
            lua("Hukouupload", "upload", "[\"token=" + token + "&name=li\", \"m1=" + a + ";" + b + "&m2=" + c + "\"]");
            String all = awaitEngine("nativeAsyncRet", 2, 100);
            // Between them, the answers must name all three photos and carry flag 1.
            assertTrue(all, all.contains("a.jpg") && all.contains("b.jpg") && all.contains("c.jpg"));
            assertTrue(all.contains("\\\"flag\\\":\\\"1\\\""));
            // Three stored files, one per photo across both materials.
            assertEquals(3, uploads.list().length);
            // A path to a file that does not exist makes the upload answer 404; with an empty
            // body.
            lua("Hukouupload", "upload", "[\"token=" + token + "\", \"m3=" + new File(dir, "gone.jpg") + "\"]");
            String seen = awaitEngine("nativeAsyncRet", 1, 100);
            assertTrue(seen, seen.contains("\"message\":\"404;\""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownAnswers404() throws Exception {
        assertEquals("404;", call("getPcss", "[\"t\"]"));
        lua("Hukouupload", "upload", "[\"token=t\", \"m1=/no/file.jpg\"]");
        String seen = awaitEngine("nativeAsyncRet", 1, 100);
        assertTrue(seen, seen.contains("\"message\":\"404;\""));
    }
}
