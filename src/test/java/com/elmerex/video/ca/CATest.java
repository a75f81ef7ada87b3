package com.elmerex.video.ca;

import static org.junit.Assert.assertTrue;

import com.calnolor.ipudong.Host;
import com.elmerex.video.EngineTestBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.DyrzServer;

/** The "CA" plug-in through LuaManager against the DYRZ replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CATest extends EngineTestBase {
    static {
        try { // the deployment's settings, handed in before the plug-in is made
            // appSettings is given the stubs.keystore path, and every name/value pair it returns
            // becomes a system property; doing it in class initialisation puts them in place
            // before any test builds the plug-in.
            DyrzServer.appSettings(System.getProperty("stubs.keystore")).forEach(System::setProperty);
        } catch (Exception e) {
            // Wrapping the failure stops the class from loading at all, rather than letting tests
            // run without those settings.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final String NAME = "张三";
    private static final String ID = "110101199003074514";
    /**
     * Stays null in theServerDownIsANetworkError, which never calls serve(), so stopServer() has
     * to check for null.
     */
    private DyrzServer server;
    /**
     * A new Host on the test's controller is made before each test; answer() and the face test
     * call its openStarted() so that screens the plug-in opened get started.
     */
    private Host host;

    @Before
    public void host() {
        host = new Host(controller);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty("stubs.alipay.user");
    }

    private void serve(int status, int... authTypes) throws Exception {
        // Each call replaces server. The varargs list the auth types this server accepts, so in
        // aMerchantWithoutTheAuthTypeIsRefused, serve(1, 8) followed by a bankAuth call answers
        // code 2006, while serve(1, 7) lets bankAuth pass.
        server = new DyrzServer("127.0.0.4", 80, System.getProperty("stubs.keystore"), status, false, authTypes);
    }

    /** The engine's answer on the callback: the result array as CAObserver builds it. */
    private String answer() throws InterruptedException {
        String heard = "";
        // Polls for up to 100 rounds, appending what awaitEngine returns until nativeAsyncRet
        // appears; if it never appears, the text heard so far becomes the failing assertion's
        // message.
        for (int i = 0; i < 100 && !heard.contains("nativeAsyncRet"); i++) {
            heard += awaitEngine("nativeAsyncRet", 1, 1);
            // Between rounds, screens the plug-in pushed in the meantime are started, so a flow
            // that runs through a screen can still reach its answer.
            host.openStarted();
        }
        // Turns each backslash-quote into a plain quote, so the assertions can match pairs such as
        // "code":"0" directly.
        return heard.replace("\\\"", "\"");
    }

    @Test
    public void bankAuthPassesWithAToken() throws Exception {
        serve(1, 7);
        lua("CA", "bankAuth", "[\"" + NAME + "\",\"" + ID + "\",\"13800138000\",\"6222021000112388\"]");
        String answer = answer();
        // The token must be 36 characters of lowercase hex digits and hyphens, the length of a
        // UUID string.
        assertTrue(answer, answer.contains("\"code\":\"0\"") && answer.contains("\"authType\":\"2\"") && answer.matches("(?s).*\"token\":\"[0-9a-f-]{36}\".*"));
    }

    @Test
    public void theServerRefusesAWrongCardNumber() throws Exception {
        serve(1, 7);
        // This card number differs from the accepted one only in its last digit, and the server
        // answers code 2004 with its invalid-card message.
        lua("CA", "bankAuth", "[\"" + NAME + "\",\"" + ID + "\",\"13800138000\",\"6222021000112389\"]");
        String answer = answer();
        assertTrue(answer, answer.contains("\"code\":\"2004\"") && answer.contains("银行卡无效"));
    }

    @Test
    public void aMerchantWithoutTheAuthTypeIsRefused() throws Exception {
        serve(1, 8);
        lua("CA", "bankAuth", "[\"" + NAME + "\",\"" + ID + "\",\"13800138000\",\"6222021000112388\"]");
        assertTrue(answer().contains("\"code\":\"2006\""));
    }

    @Test
    public void theServerDownIsANetworkError() throws Exception {
        lua("CA", "faceAuth", "[\"" + NAME + "\",\"" + ID + "\"]");
        String answer = answer();
        assertTrue(answer, answer.contains("\"code\":\"3001\"") && answer.contains("\"authType\":\"3\""));
    }

    @Test
    public void faceAuthRunsTheFaceCheckAndPasses() throws Exception {
        serve(1, 1);
        lua("CA", "faceAuth", "[\"" + NAME + "\",\"" + ID + "\"]");
        // Waits up to 40 rounds of 50 ms for the plug-in to push a second screen, running the
        // looper and starting screens each time, before any frame is fed.
        for (int i = 0; i < 40 && host.screens.size() < 2; i++) {
            Thread.sleep(50);
            idle();
            host.openStarted();
        }
        host.frame("face");
        // The camera button is found by its resource name at run time, then clicked, and the
        // screen it opens is started.
        host.top().findViewById(host.top().getResources().getIdentifier("camera_btn", "id", host.top().getPackageName())).performClick();
        idle();
        host.openStarted();
        // Three rounds each feed a face frame and then a turn frame, running the looper after each
        // round.
        for (int action = 0; action < 3; action++) {
            host.frame("face");
            host.frame("turn");
            idle();
        }
        String answer = answer();
        assertTrue(answer, answer.contains("\"code\":\"0\"") && answer.contains("\"authType\":\"3\""));
    }

    @Test
    public void alipayPassesAndACancelIsReported() throws Exception {
        serve(1, 8);
        // The first dyrzAuth passes with authType 4; setting stubs.alipay.user to cancel makes the
        // second run report code 2001.
        lua("CA", "dyrzAuth", "[]");
        String answer = answer();
        assertTrue(answer, answer.contains("\"code\":\"0\"") && answer.contains("\"authType\":\"4\""));
        System.setProperty("stubs.alipay.user", "cancel");
        lua("CA", "dyrzAuth", "[]");
        answer = answer();
        assertTrue(answer, answer.contains("\"code\":\"2001\""));
    }
}
