/*
 * Checks the scan-for-cards path. Bank texts go into the test SMS provider, the scan choice is
 * opened from the home tab, and a scan turns the texts into cards on the card manager screen. On
 * save, the cards left unticked are dropped. setUp resets the database singleton and the
 * bound-service shadow, starts the driver's server and registers the SMS provider before any text
 * is received.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowBindingContextImpl;
import cn.pelmevia.cardmanager.ShadowLocalActivityManager;
import cn.pelmevia.cardmanager.SmsProvider;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.FrameActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLocalActivityManager.class, ShadowBindingContextImpl.class })
public class ScanSmsMailActivityTest {

    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        Field f = DBHelper.class.getDeclaredField("dbHelper");
        f.setAccessible(true);
        f.set(null, null);
        // the services of the last test are gone (Robolectric keeps a shadow's statics)
        ShadowBindingContextImpl.reset();
        driver.startServer();
        SmsProvider.register();
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    /** The home tab's "add by SMS or mail" opens the scan choice. */
    static ScanSmsMailActivity openFromHome(StartDriver driver) throws Exception {
        FrameActivity frame = (FrameActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class));
        frame.getLocalActivityManager().getCurrentActivity().findViewById(R.id.add_mail).performClick();
        return (ScanSmsMailActivity) driver.start(driver.waitForNext(100));
    }

    @Test
    public void bankSmsForTwoCardsBecomeCardsAndOnlyTheTickedOneIsKept() throws Exception {
        // Two texts from different senders, one per card; each gives a last-four number that ends
        // up as a card number.
        SmsProvider.receive("95588", "您尾号1234的信用卡03月05日消费人民币500.00元。【工商银行】");
        SmsProvider.receive("95533", "您尾号5678的储蓄卡03月06日支出人民币200.00元，余额3000.00元。【建设银行】");
        ScanSmsMailActivity scan = openFromHome(driver);
        scan.findViewById(R.id.scan_start).performClick();
        // Starts the scanning screen that the start button asked for; the card manager's intent
        // comes from that screen later.
        driver.start(driver.waitForNext(100));
        // the scan's count-up runs on the clock, not the looper's
        Activity manager = driver.start(driver.waitForNext(60000));
        assertEquals(AddCardManagerActivity.class, manager.getClass());
        DBHelper db = DBHelper.getInstance(manager);
        // Both found cards are already in the database before saving; the ticks only decide which
        // ones stay.
        assertEquals(2, db.queryCard().size());

        // untick the 5678 card, then save
        ListView lv = (ListView) manager.findViewById(R.id.lv);
        // Only laid-out rows are visited, and the row is found by its number rather than its
        // position.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if ("5678".equals(((Card) lv.getItemAtPosition(i)).getC_num())) {
                lv.getChildAt(i).findViewById(R.id.iv_check_ok).performClick();
            }
        }
        ArrayList<View> save = new ArrayList<>();
        // The save button is found by the save string's text, so changing that label changes what
        // this lookup finds.
        manager.getWindow().getDecorView().findViewsWithText(save, manager.getString(R.string.save), View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        // Saving returns to the frame.
        assertEquals(FrameActivity.class.getName(), driver.waitForNext(100).getComponent().getClassName());
        List<Card> cards = db.queryCard();
        assertEquals(1, cards.size());
        assertEquals("1234", cards.get(0).getC_num());
        assertEquals(1, db.queryBankSms(12).size());
        assertEquals(0, db.queryBankSms(5).size());
    }

    @Test
    public void nothingTickedShowsTheMessageAndStartsNoScan() throws Exception {
        ScanSmsMailActivity scan = openFromHome(driver);
        // After this click no option is ticked, so the start button below only toasts.
        scan.findViewById(R.id.scan_sms_rl).performClick();
        scan.findViewById(R.id.scan_start).performClick();
        assertEquals(scan.getString(R.string.scansmsmail_activity_toast), ShadowToast.getTextOfLatestToast());
        // A null intent within 100 ms shows that no scan screen started.
        assertEquals(null, driver.waitForNext(100));
    }
}
