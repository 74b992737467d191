/*
 * Drives MainActivity under Robolectric against a local server that the StartDriver starts before
 * each test and stops after it. Each test brings the activity up, either through the driver or
 * through an ActivityController. It then acts on the activity's view fields: the tab buttons, the
 * title and left buttons, and the tab host. Each check is either which fragment is current and
 * visible, or which activity was started next. Notices arrive as the extras "type" and "state", on
 * the launch intent or through newIntent. The lock test stores its flag before building the
 * activity, and the login test registers a fresh account first, so both depend on set-up order.
 */
package cn.pelmevia.cardmanager.ui.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowBindingContextImpl;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.account.AccountEditActivity;
import cn.pelmevia.cardmanager.ui.setting.SettingActivity;
import cn.pelmevia.cardmanager.ui.setting.UnlockActivity;
import cn.jpush.im.android.api.JMessageClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's shell: its tabs, its side menu, the notices it routes, the pattern lock after the screen comes on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBindingContextImpl.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so every test gets its own driver and its
     * own server start and stop.
     */
    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        // Registration, login and sentCode all talk to this server, so it must be running before
        // any test body.
        driver.startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so each test begins with a newly started
        // server.
        driver.stopServer();
    }

    /** MainActivity as its callers start it. */
    private MainActivity start() throws Exception {
        // The cast holds because the intent names MainActivity; the driver brings it up the same
        // way it starts every other screen.
        return (MainActivity) driver.start(new Intent(app, MainActivity.class));
    }

    private void assertShown(MainActivity main, Class<?> tab) {
        // Both the class and isVisible are checked, since a fragment can be current in the tab
        // host without being shown.
        assertEquals(tab, main.tabHost.getCurrentFragment().getClass());
        assertTrue(main.tabHost.getCurrentFragment().isVisible());
    }

    @Test
    public void itShowsTheLoanTabFirstEachTabButtonItsPageAndSettingTheSettings() throws Exception {
        MainActivity main = start();
        assertShown(main, LoanFragment.class);
        assertTrue(main.loanTab.isChecked());
        // Each click swaps the tab host's fragment; the wallet tab shows WealthFragment2 and also
        // changes the title button's text.
        main.adviserTab.performClick();
        assertShown(main, AdviserFragment.class);
        main.discoverTab.performClick();
        assertShown(main, DiscoverFragment.class);
        main.walletTab.performClick();
        assertShown(main, WealthFragment2.class);
        assertEquals("财富", main.titleButton.getText().toString());
        main.loanTab.performClick();
        assertShown(main, LoanFragment.class);
        // The setting tab opens SettingActivity as its own screen rather than as a fragment, so it
        // is checked through the next started activity.
        main.settingTab.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenusAvatarLogsInShowingTheUserAndSigningInToTheImAndThenOpensTheProfile() throws Exception {
        // A number only this test uses, registered here so the login below has an account to sign
        // in to.
        String mobile = "13800000071";
        ApiClient.accountRegisterCode(app, mobile, 0);
        // sentCode reads the code the server issued for this number in the call above, so these
        // two calls must run in this order.
        ApiClient.accountRegister(app, mobile, "secret1", driver.sentCode(mobile));
        // Clears the IM client's cached user, so the later assertNotNull can only pass if the
        // login signed in to the IM.
        ReflectionHelpers.setStaticField(JMessageClient.class, "myInfo", null);
        // Built through a controller rather than start(), so the test can pause and resume it
        // later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        main.leftButton.performClick();
        // While nobody is signed in, the menu's avatar starts the login screen for a result.
        main.findViewById(R.id.iv_icon).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The driver starts the real LoginActivity from the captured intent, so its own form and
        // button are used.
        Activity login = driver.start(loginIntent);
        ((EditText) login.findViewById(R.id.account_edit)).setText(mobile);
        ((EditText) login.findViewById(R.id.psw_edit)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // Gives the login's network answer time to arrive; the screen finishes only once it has.
        driver.settle(1000);
        assertTrue(login.isFinishing());
        // Robolectric does not pass the result between the two activities by itself, so it is
        // handed back to MainActivity here.
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The pause and resume come after the result, and the name and IM checks below rely on
        // what MainActivity does on resume.
        controller.pause().resume();
        assertEquals(mobile, ((TextView) main.findViewById(R.id.account_name)).getText().toString());
        assertNotNull(JMessageClient.getMyInfo());
        main.leftButton.performClick();
        // With a user signed in, the same avatar starts AccountEditActivity instead of the login.
        main.findViewById(R.id.iv_icon).performClick();
        assertEquals(AccountEditActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aNoticeOfType21SelectsTheTabOfItsStateAndType5OpensTheWallet() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        // state 1 is the wealth tab (as an activity page's "next" sends it)
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("type", 21).putExtra("state", 1));
        // The tab switch from a notice is not immediate, so the looper runs 100 ms before the
        // check.
        driver.settle(100);
        assertShown(main, WealthFragment2.class);
        assertTrue(main.walletTab.isChecked());

        // Type 5 starts the wallet as a separate activity instead of switching tab.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("type", 5));
        assertEquals(WalletFragment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLaunchNoticeOpensTheWalletOnceAndTheWealthTabIsTheCheckedOne() throws Exception {
        // Here the notice rides on the launch intent, so it is handled while setup() runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("type", 5)).setup().get();
        assertEquals(WalletFragment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        driver.settle(100);
        assertShown(main, WealthFragment2.class);
        assertTrue(main.walletTab.isChecked());
        // Only the wallet tab is left checked; the loan tab, checked on a plain start, is not.
        assertFalse(main.loanTab.isChecked());
        // Leaving the tab and coming back starts nothing, so the launch notice opened the wallet
        // once and is not acted on again.
        main.discoverTab.performClick();
        main.loanTab.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withThePatternLockOnAScreenOnMakesTheNextResumedScreenAskToUnlock() throws Exception {
        // Stored before the activity is built, so MainActivity already sees the lock when it
        // starts.
        Ka360Config.editorOther(app, "lock", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        controller.pause().resume();
        // With the lock on but no screen-on event, a resume alone starts no unlock screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Sent through the application so it reaches the receiver registered for ACTION_SCREEN_ON;
        // settle lets the looper deliver it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        driver.settle(100);
        controller.pause().resume();
        // Only the resume after screen-on starts UnlockActivity.
        assertEquals(UnlockActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
