/*
 * Drives the DYRZ SDK's public calls and its screens end to end under Robolectric, against a local
 * DyrzServer. Each test starts that server through sdk, choosing which authentication types it
 * enables and whether the merchant is trusted. The test then calls the SDK with results::add as
 * the callback. After that it alternates await, which polls until a given screen is on top or a
 * result arrives, with type and tap, which find views by resource name in the Host's top screen.
 * The results list and the server are shared; stopServer stops the server after every test, so
 * each test has to call sdk first.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import com.calnolor.ipudong.Host;
import com.elmerex.video.EngineTestBase;
import com.garlator.dyrz.ui.AuthBankActivity;
import com.garlator.dyrz.ui.AuthIdActivity;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.ui.DyrzHomeActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.DyrzServer;

/** The DYRZ SDK's public calls and its screens against the DYRZ replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DyrzScreensTest extends EngineTestBase {
    static {
        try { // the deployment's settings
            // Name/value pairs read from the keystore named by stubs.keystore become system
            // properties, which is where sdk later finds dyrz.app_id and dyrz.app_key.
            DyrzServer.appSettings(System.getProperty("stubs.keystore")).forEach(System::setProperty);
        } catch (Exception e) {
            // A failure here stops the class from loading, so no test runs without these settings.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final String NAME = "张三";
    private static final String ID = "110101199003074514";
    /**
     * Filled only by the SDK callback; await stops as soon as it holds anything, and result
     * expects exactly one entry.
     */
    private final List<DYRZResultBean> results = new ArrayList<>();
    private DyrzServer server;
    private Host host;

    @Before
    public void host() {
        host = new Host(controller);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DYRZSDK sdk(boolean trusted, int... authTypes) throws Exception {
        // The trailing types decide what the home screen lists: with 6 and 7 it shows 认证6 and 认证7.
        // In these tests a trusted server leads to the consent screen.
        server = new DyrzServer("127.0.0.4", 80, System.getProperty("stubs.keystore"), 1, trusted, authTypes);
        return DYRZSDK.getInstance(System.getProperty("dyrz.app_id"), System.getProperty("dyrz.app_key"), DYRZSDK.BUILD_RELEASE);
    }

    /** Lets the app work (network answers, new screens) until the top screen is of the class, or a result came. */
    private Activity await(Class<?> screen) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds. The sleep gives the server thread time
        // to answer, idle runs the main looper, and openStarted brings up the screens the app
        // started. On timeout the current top is returned anyway, so callers check its class.
        for (int i = 0; i < 100 && results.isEmpty() && !screen.isInstance(host.top()); i++) {
            Thread.sleep(50);
            idle();
            host.openStarted();
        }
        return host.top();
    }

    private DYRZResultBean result() throws InterruptedException {
        // No screen is an instance of Void, so this waits only for a result or the timeout.
        await(Void.class);
        assertEquals(1, results.size());
        return results.get(0);
    }

    private void type(String id, String text) {
        ((EditText) host.top().findViewById(id(id))).setText(text);
    }

    private void tap(String id) {
        host.top().findViewById(id(id)).performClick();
        // Idling after the click lets posted work, such as a toast or a started screen, happen
        // before the test checks it.
        idle();
    }

    private int id(String name) {
        // getIdentifier returns 0 for a name the package lacks, so a mistyped id only fails once
        // the view is used.
        return host.top().getResources().getIdentifier(name, "id", host.top().getPackageName());
    }

    @Test
    public void theHomeScreenListsTheEnabledTypesAndOpensThem() throws Exception {
        sdk(false, 6, 7).dyrzAuth(activity, "tx1", results::add);
        Activity home = await(DyrzHomeActivity.class);
        assertTrue(home instanceof DyrzHomeActivity);
        // Items go by position among the enabled types: here item2 is type 7's bank screen, while
        // with type 7 alone item1 opens it.
        assertEquals("[返回][多源认证][认证6][认证7]", Host.texts(home.getWindow().getDecorView()).replace("[ipudong]", ""));
        tap("dyrz_auth_item2_ll");
        assertTrue(await(AuthBankActivity.class) instanceof AuthBankActivity);
    }

    @Test
    public void theMobileScreenChecksItsFieldsThenPasses() throws Exception {
        sdk(false, 6).dyrzAuth(activity, "tx1", results::add);
        await(DyrzHomeActivity.class);
        tap("dyrz_auth_item1_ll");
        await(com.garlator.dyrz.ui.AuthMobileActivity.class);
        tap("auth_submit_btn");
        // An empty form is refused on the name first.
        assertEquals("请输入真实姓名!", ShadowToast.getTextOfLatestToast());
        type("auth_id_name_et", NAME);
        type("auth_id_id_et", ID);
        type("auth_id_mobile_et", "13800138000");
        tap("auth_submit_btn");
        DYRZResultBean result = result();
        assertEquals("0", result.getCode());
        // The reported type is not the enabled one: mobile (6) gives 1, face (1) gives 3 and
        // Alipay (8) gives 4.
        assertEquals(1, result.getAuthType());
    }

    @Test
    public void theBankScreenRefusesAWrongIdNumberThenPasses() throws Exception {
        sdk(false, 7).dyrzAuth(activity, "tx1", results::add);
        await(DyrzHomeActivity.class);
        tap("dyrz_auth_item1_ll");
        await(AuthBankActivity.class);
        type("auth_id_name_et", NAME);
        // Differs from ID only in the last character, and the bank screen refuses it.
        type("auth_id_id_et", "110101199003074515");
        type("auth_id_mobile_et", "13800138000");
        type("auth_id_bank_et", "6222021000112388");
        tap("auth_submit_btn");
        assertEquals("身份证号有误!", ShadowToast.getTextOfLatestToast());
        type("auth_id_id_et", ID);
        tap("auth_submit_btn");
        assertEquals("0", result().getCode());
    }

    @Test
    public void theFaceScreensRunTheFaceCheckThenPass() throws Exception {
        sdk(false, 1).dyrzAuth(activity, "tx1", results::add);
        await(DyrzHomeActivity.class);
        tap("dyrz_auth_item1_ll");
        await(com.garlator.dyrz.ui.AuthFaceIdActivity.class);
        type("auth_id_name_et", NAME);
        type("auth_id_id_et", ID);
        tap("auth_submit_btn");
        await(com.dalvavex.szt.activity.PictureActivity.class);
        // A face frame comes before the camera button; then three rounds of a face frame followed
        // by a turn frame act out the asked actions.
        host.frame("face");
        tap("camera_btn");
        // The button starts the next screen, which has to be opened here.
        host.openStarted();
        for (int action = 0; action < 3; action++) {
            host.frame("face");
            host.frame("turn");
        }
        DYRZResultBean result = result();
        assertEquals("0", result.getCode());
        assertEquals(3, result.getAuthType());
    }

    @Test
    public void aTrustedMerchantAsksForConsent() throws Exception {
        sdk(true, 6).mobileAuth(activity, NAME, ID, "13800138000", "tx1", results::add);
        assertTrue(await(AuthorityActivity.class) instanceof AuthorityActivity);
        tap("auth_submit_btn");
        assertEquals("0", result().getCode());
        // Cleared so that the second consent's result is again the only entry.
        results.clear();
        // The no-argument getInstance relies on the instance made in sdk above.
        DYRZSDK.getInstance().mobileAuth(activity, NAME, ID, "13800138000", "tx2", results::add);
        await(AuthorityActivity.class);
        // Backing out of the consent screen reports code 1 instead of 0.
        tap("left_back_btn");
        assertEquals("1", result().getCode());
    }

    @Test
    public void alipayFromTheHomeScreenIsReportedAsAlipay() throws Exception {
        sdk(true, 8).dyrzAuth(activity, "tx1", results::add);
        await(DyrzHomeActivity.class);
        tap("dyrz_auth_item1_ll");
        await(AuthorityActivity.class);
        tap("auth_submit_btn");
        DYRZResultBean result = result();
        assertEquals("0", result.getCode());
        assertEquals(4, result.getAuthType());
    }

    @Test
    public void theIdScreenChecksItsFields() throws Exception {
        // Called with no types only so that a server runs for stopServer; the ID screen is built
        // directly and pushed onto host.screens so that top() returns it.
        sdk(false);
        host.screens.push(Robolectric.buildActivity(AuthIdActivity.class).setup());
        type("auth_id_name_et", NAME);
        tap("auth_submit_btn");
        // With the name filled in, the missing ID number is what gets refused.
        assertEquals("请输入身份证号!", ShadowToast.getTextOfLatestToast());
    }
}
