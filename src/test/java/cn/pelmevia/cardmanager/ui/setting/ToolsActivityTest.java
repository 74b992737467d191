/*
 * Checks that each ToolsActivity row starts the screen it names, that the lock switch starts
 * SetLockActivity while the lock is off, and that the share row shows an ArticleShareDialog. It
 * also checks account.SettingActivity, the profile form. A saved nickname and birthday reappear in
 * a newly opened form, and an empty nickname is refused. Every test runs against the driver's
 * server, which starts before each test and stops after it. The save test first registers an
 * account through ApiClient with the SMS code the server sent, then stores that user id with
 * Ka360Config.editorUID before opening the form.
 */
package cn.pelmevia.cardmanager.ui.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.dialog.ArticleShareDialog;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.account.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's settings (ToolsActivity) and its profile form (account.SettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        driver.startServer();
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    @Test
    public void eachRowOpensWhatItSays() throws Exception {
        Activity tools = driver.start(new Intent(app, ToolsActivity.class));
        // The two arrays pair up by index: the row at index i must start the class at index i.
        int[] rows = { R.id.remind_rl, R.id.faceback_rl, R.id.help_rl, R.id.about_rl };
        Class<?>[] opened = { RemindActivity.class, FaceBackActivity.class, HelpActivity.class, AboutActivity.class };
        for (int i = 0; i < rows.length; i++) {
            tools.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is
            // checked on its own.
            assertEquals(opened[i].getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        }
        // a tap on the lock switch (off) sets a pattern first
        View lock = tools.findViewById(R.id.setlock_tbtn);
        // The switch reacts to touch, not to performClick, so a down and an up are dispatched,
        // both with timestamp 0.
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(SetLockActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        tools.findViewById(R.id.share_rl).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ArticleShareDialog);
    }

    @Test
    public void theProfileFormSavesNicknameAndBirthdayAndShowsThemAgain() throws Exception {
        ApiClient.accountRegisterCode(app, "13800000021", 0);
        // The code must be requested for the same number before sentCode can return it.
        String code = driver.sentCode("13800000021");
        // Registration returns the user id, and storing it lets the form load and save this
        // account's profile.
        Ka360Config.editorUID(app, ApiClient.accountRegister(app, "13800000021", "secret1", code).getUserId());

        Activity form = driver.start(new Intent(app, SettingActivity.class));
        ((EditText) form.findViewById(R.id.ename_tv)).setText("小明");
        form.findViewById(R.id.birth_rl).performClick();
        // Confirms the date dialog without changing the date. The shown birthday is read back
        // afterwards instead of being written into the test, so the test does not depend on
        // today's date.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        String birth = ((TextView) form.findViewById(R.id.birth_tv)).getText().toString();
        form.findViewById(R.id.t_right).performClick();
        // Saving is given a full second to finish before the form must be closing.
        driver.settle(1000);
        assertTrue(form.isFinishing());

        Activity again = driver.start(new Intent(app, SettingActivity.class));
        // The reopened form shows the nickname in nick_tv, although it was typed into ename_tv.
        assertEquals("小明", ((TextView) again.findViewById(R.id.nick_tv)).getText().toString());
        assertEquals(birth, ((TextView) again.findViewById(R.id.birth_tv)).getText().toString());
    }

    @Test
    public void anEmptyNicknameIsNotSaved() throws Exception {
        // No account is registered here, yet the empty-nickname check still refuses to save with a
        // toast.
        Activity form = driver.start(new Intent(app, SettingActivity.class));
        ((EditText) form.findViewById(R.id.ename_tv)).setText("");
        form.findViewById(R.id.t_right).performClick();
        assertEquals(app.getString(R.string.account_edit_psw_nick_name), ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }
}
