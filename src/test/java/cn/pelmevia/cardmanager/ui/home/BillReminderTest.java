/*
 * Checks that both reminder paths end on the bill screen for the credit card saved in setUp, which
 * ends in 5678 and has bill day 5 and repay day 25. The number, the bill day and the mail bill day
 * "6" must arrive as extras. One test starts the frame with the reminder extras as a background
 * tap does. The other opens the single-card import screen for this month's bill and follows its
 * button.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowLocalActivityManager;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.bean.BankBill;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.FrameActivity;

import static org.junit.Assert.assertEquals;

/** A bill-day reminder that reaches the frame opens the card's bills with its bill day. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class BillReminderTest {

    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        HomeSteps.freshDatabase();
        driver.startServer();
        // Type 1 stores the credit card that both reminders point at.
        HomeSteps.saveCard(1, "6225750012345678", 1, "5", "25");
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    /**
     * Shared by both tests. The next intent must name BillActivity and carry "5678" under num, the
     * int 5 under billday, and the string "6" under day, which is the mail bill day passed in as
     * billday_mail or day.
     */
    private void assertBillsOpenWithTheMailBillDay() throws Exception {
        Intent bills = driver.waitForNext(100);
        assertEquals(BillActivity.class.getName(), bills.getComponent().getClassName());
        assertEquals("5678", bills.getStringExtra("num"));
        assertEquals(5, bills.getIntExtra("billday", 0));
        assertEquals("6", bills.getStringExtra("day"));
    }

    @Test
    public void aReminderTappedWhileTheAppIsInTheBackground() throws Exception {
        // what AlermDialogNotifyReciver sends when the app runs but is not in front (request 70)
        Intent istop = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("from", "AlermNotifyReciver").putExtra("AlermNotifyReciver_state_istop", true)
                .putExtra("number", "5678").putExtra("billday", 5).putExtra("billday_mail", "6")
                .putExtra("simplename", "招行").putExtra("uuid", "u6225750012345678").putExtra("bank_id", "1");
        // Starting the frame with these extras alone must issue the bill screen's intent, with no
        // tab click in between.
        driver.start(istop);
        assertBillsOpenWithTheMailBillDay();
    }

    @Test
    public void aSingleCardImportWithThisPeriodsBill() throws Exception {
        BankBill bill = new BankBill();
        bill.setId("b1");
        bill.setCard_4no("5678");
        bill.setBank_id(1);
        // The bill is dated now, so it falls in the month named by the billdate extra and in the
        // month shown on the label.
        bill.setBill_date(System.currentTimeMillis());
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertBankBill(bill);
        Intent single = new Intent(RuntimeEnvironment.getApplication(), SingleCardShowActivity.class)
                .putExtra("bankName", "招商银行").putExtra("num", "5678").putExtra("bank_id", 1)
                .putExtra("billdate", new SimpleDateFormat("yyyyMM").format(new Date()))
                .putExtra("day", "6").putExtra("billday", 5).putExtra("simplename", "招行").putExtra("uuid", "u6225750012345678");
        SingleCardShowActivity show = (SingleCardShowActivity) driver.start(single);
        // The month is formatted with MM, so it is zero-padded, as in 03 for March, and the label
        // must pad it the same way.
        assertEquals("招商银行5678的账单已更新至" + new SimpleDateFormat("MM").format(new Date()) + "月",
                ((TextView) show.findViewById(R.id.bank_bill)).getText().toString());
        show.findViewById(R.id.button).performClick();
        // The button's intent is started in turn, and the screen it opens is what issues the bill
        // intent checked next.
        driver.start(driver.waitForNext(100));
        assertBillsOpenWithTheMailBillDay();
    }
}
