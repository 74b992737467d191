/*
 * Covers the home tab's card carousel inside the frame activity. It checks the title's more menu
 * (copying the number, the repay reminder, delete), the shortcut icons that start other screens
 * with the shown card's data, and the bank drop-down in the title. setUp saves one debit card and
 * one credit card into a fresh database, starts the frame, and takes the home activity and its
 * pager. Each test moves the pager to the card it needs and settles 500 ms so the title and
 * shortcuts follow the page.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowLocalActivityManager;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.dialog.SimpleRelativeDialog;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.server.BankActivity;
import cn.pelmevia.cardmanager.ui.server.CalculatorWBActivity;
import cn.pelmevia.cardmanager.ui.server.DiscountActivity;

import static cn.pelmevia.cardmanager.ui.home.HomeSteps.pick;
import static cn.pelmevia.cardmanager.ui.home.HomeSteps.pickNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class HomeTabTest {

    private final StartDriver driver = new StartDriver();
    /**
     * Set anew in setUp for every test; home is whatever the frame's local activity manager
     * reports as current right after the start.
     */
    private FrameActivity frame;
    private HomeActivity home;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        HomeSteps.freshDatabase();
        driver.startServer();
        // the carousel lists the cards by bank: the ICBC debit card first, the CMB credit card second
        HomeSteps.saveCard(0, "6222020200112233445", 12, null, null);
        HomeSteps.saveCard(1, "6225750012345678", 1, "5", "25");
        frame = (FrameActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class));
        home = (HomeActivity) frame.getLocalActivityManager().getCurrentActivity();
        pager = (ViewPager) home.findViewById(R.id.vPager);
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    /**
     * Sends a real down/up pair at (2, 2) inside the view, 50 ms apart, instead of performClick,
     * so code that handles touch events rather than clicks sees a press.
     */
    private void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    @Test
    public void copyRemindAndDeleteTheShownCard() throws Exception {
        // Page 1 is the second saved card, the one with bill and repay days; false skips the
        // scroll animation.
        pager.setCurrentItem(1, false);
        driver.settle(500);
        assertEquals("更多", frame.tRight.getText().toString());
        frame.tRight.performClick();
        // Row 3 of the more menu copies the card; its full number must appear in the clipboard's
        // first item.
        pick(3);
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("6225750012345678"));

        // the repay reminder: on asks for the day, off clears it
        TextView notify = (TextView) home.findViewById(R.id.notify_tv);
        // Switching the reminder on opens the day picker; picking 2 stores 2 on the card and shows
        // it in the label.
        tap(home.findViewById(R.id.setlock_tbtn));
        pickNumber(2);
        assertEquals("还款日前2天提醒", notify.getText().toString());
        // get(1) is read as the credit card, the second card saved.
        assertEquals(2, DBHelper.getInstance(home).queryCard().get(1).getC_repay_notify());
        // Switching it off opens no dialog; it resets the label and stores 0.
        tap(home.findViewById(R.id.setlock_tbtn));
        assertEquals("提醒", notify.getText().toString());
        assertEquals(0, DBHelper.getInstance(home).queryCard().get(1).getC_repay_notify());

        frame.tRight.performClick();
        // Row 4 is delete, which asks first. After OK, one page is left and the title names the
        // remaining card's bank.
        pick(4);
        HomeSteps.dialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("工商银行", frame.tCenter.getText().toString());
    }

    @Test
    public void theShortcutsOpenTheirScreensForTheShownCard() throws Exception {
        pager.setCurrentItem(1, false);
        driver.settle(500);
        // Each shortcut's intent is caught, not started, and only its extras are checked: bank id
        // 1 and bill day 5 come from the saved credit card.
        home.findViewById(R.id.iv_second_two).performClick();
        Intent discount = driver.waitForNext(100);
        assertEquals(DiscountActivity.class.getName(), discount.getComponent().getClassName());
        assertEquals(1, discount.getIntExtra("bank_id", 0));
        home.findViewById(R.id.iv_first_two).performClick();
        Intent bill = driver.waitForNext(100);
        assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
        // num carries only the last four digits of 6225750012345678.
        assertEquals("5678", bill.getStringExtra("num"));
        assertEquals(5, bill.getIntExtra("billday", 0));
        home.findViewById(R.id.iv_three_four).performClick();
        Intent bank = driver.waitForNext(100);
        assertEquals(BankActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals(1, bank.getIntExtra("bank_id", 0));

        // Back on the debit card's page, a different shortcut opens the calculator; no extras are
        // checked for it.
        pager.setCurrentItem(0, false);
        driver.settle(500);
        home.findViewById(R.id.iv_second_four).performClick();
        assertEquals(CalculatorWBActivity.class.getName(), driver.waitForNext(100).getComponent().getClassName());
    }

    @Test
    public void pickingABankInTheTitleShowsItsCard() throws Exception {
        pager.setCurrentItem(1, false);
        driver.settle(500);
        // The title click adds the drop-down as the last child of the home activity's rl_title, so
        // it is read from there after settling 600 ms.
        frame.tCenter.performClick();
        ViewGroup host = (ViewGroup) home.findViewById(R.id.rl_title);
        driver.settle(600);
        SimpleRelativeDialog dropDown = (SimpleRelativeDialog) host.getChildAt(host.getChildCount() - 1);
        ListView banks = (ListView) dropDown.getChildAt(0);
        // Row 0 is the debit card's bank; picking it moves the pager to page 0 and the title to
        // that bank.
        shadowOf(banks).performItemClick(0);
        driver.settle(1000);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("工商银行", frame.tCenter.getText().toString());
    }
}
