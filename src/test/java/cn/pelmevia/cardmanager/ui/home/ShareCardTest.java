/*
 * Checks sharing a card that lacks a holder and an opening bank. setUp saves such a debit card,
 * presses the share icon on the home tab and starts the completion screen that the click asks for.
 * The first test fills both fields and checks that the share text carries them and that the holder
 * is stored on the card. The second test leaves the opening bank empty and checks the refusal
 * toast.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowLocalActivityManager;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.FrameActivity;

import static cn.pelmevia.cardmanager.ui.home.HomeSteps.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ShareCardTest {

    private final StartDriver driver = new StartDriver();
    /**
     * Set in setUp for every test, so each test starts on a fresh, empty completion form.
     */
    private PrefectSendCardInfoActivity prefect;

    @Before
    public void setUp() throws Exception {
        HomeSteps.freshDatabase();
        driver.startServer();
        // a debit card without holder or opening bank: sharing it asks for them first
        HomeSteps.saveCard(0, "6222020200112233445", 12, null, null);
        FrameActivity frame = (FrameActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class));
        frame.getLocalActivityManager().getCurrentActivity().findViewById(R.id.iv_send_card).performClick();
        prefect = (PrefectSendCardInfoActivity) driver.start(driver.waitForNext(100));
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    @Test
    public void anIncompleteCardIsCompletedThenSent() throws Exception {
        ((EditText) prefect.findViewById(R.id.et_create_bank)).setText("北京西单支行");
        ((EditText) prefect.findViewById(R.id.et_cre_people)).setText("王五");
        // The next-step button is found by its visible text, not by an id.
        press(prefect, "下一步");
        SendCardActivity send = (SendCardActivity) driver.start(driver.waitForNext(100));
        String text = ((EditText) send.findViewById(R.id.content_edit)).getText().toString();
        // The spacing after each label is part of the checked text, so the test relies on the
        // exact format the share screen builds.
        assertTrue(text, text.contains("6222020200112233445") && text.contains("开户行：  北京西单支行") && text.contains("持卡人：  王五"));
        // Completing also writes the holder back to the stored card, not only into the message.
        assertEquals("王五", DBHelper.getInstance(send).queryCard().get(0).getC_holder());
    }

    @Test
    public void aDebitCardNeedsItsOpeningBank() throws Exception {
        ((EditText) prefect.findViewById(R.id.et_cre_people)).setText("王五");
        press(prefect, "下一步");
        // Only the holder is filled, so the toast asks for the opening bank.
        assertEquals("请输入开户行", ShadowToast.getTextOfLatestToast());
    }
}
