/*
 * Drives the bill-refresh screen through a full round: an online-bank account imported with
 * EbankImportTest.submit, and mailboxes inserted straight into the database. The test then works
 * the screen's list rows, verification code and refresh button, following each screen the driver
 * sees started. setUp resets process-wide state in a fixed order: the DBHelper singleton, running
 * animators and the binding-context shadow. Only then does it start the server and the SMS
 * provider, open the database and set the session user. Server answers and bank codes arrive
 * asynchronously, so until() polls a condition while the driver advances the looper.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.List;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowBindingContextImpl;
import cn.pelmevia.cardmanager.SmsProvider;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.model.BankBill;
import cn.pelmevia.cardmanager.ui.BillAllNewActivity;
import cn.pelmevia.cardmanager.ui.home.AddMailScanActivity;
import cn.pelmevia.cardmanager.ui.home.BillResultActivity;
import cn.pelmevia.cardmanager.ui.home.BillResultFailActivity;
import cn.pelmevia.cardmanager.ui.home.EbankImportTest;
import cn.pelmevia.cardmanager.widget.swipemenulistview.SwipeMenuListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refreshing bills from every source (ReportUpdateActivity) and managing the sources (DataSourceManagerActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowBindingContextImpl.class })
public class ReportUpdateTest {

    private final StartDriver driver = new StartDriver();
    private final Application app = RuntimeEnvironment.getApplication();
    // Opened in setUp after the singleton is cleared, so each test works on a helper of its own.
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        // Sets DBHelper's static dbHelper field to null, so getInstance below builds a new helper
        // instead of returning one left by an earlier test.
        Field f = DBHelper.class.getDeclaredField("dbHelper");
        f.setAccessible(true);
        f.set(null, null);
        // animators an earlier test left running would keep new ones from getting frames
        ValueAnimator.clearAllAnimations();
        // Called before the server and screens start, so nothing recorded by an earlier test
        // carries over.
        ShadowBindingContextImpl.reset();
        driver.startServer();
        SmsProvider.register();
        db = DBHelper.getInstance(app);
        // Must match userId=u1 in the import URLs, so the imported account belongs to this
        // session's user.
        UserSession.setUserId(app, "u1");
        UserSession.setPrefBoolean(app, "reportFlowShown", true);
    }

    @After
    public void tearDown() {
        // Cleared again for the same reason as in setUp, before the server is stopped.
        ValueAnimator.clearAllAnimations();
        driver.stopServer();
    }

    /** Runs the looper until the condition holds (a push or a background answer has come), at most 10 s of its clock. */
    private boolean until(java.util.function.BooleanSupplier condition) throws Exception {
        // Each pass runs 100 ms of looper time, so 100 passes cap the wait at 10 s; the loop stops
        // early once the condition holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            driver.settle(100);
        }
        // Returns false rather than throwing when time runs out, leaving the caller's assertTrue
        // to fail.
        return condition.getAsBoolean();
    }

    private void mailbox(String address) {
        BillEmail email = new BillEmail();
        email.setEmail(address);
        email.setPassword("secret");
        // Goes straight into the database, so the screens below find the mailbox without the add
        // flow.
        db.insertBillEmail(email);
    }

    @Test
    public void refreshingFromAnOnlineBankAndAMailboxShowsTheNewCardAndTheFailedMailbox() throws Exception {
        // an online-bank account imported before, and a mailbox whose provider the app does not know
        EbankImportTest.submit("http://www.walletapi.example/standin/ebank/login?bankId=1&userId=u1",
                "account", EbankImportTest.ACCOUNT, "password", "secret", "cardType", "1");
        mailbox("me@unknown.example");
        ReportUpdateActivity update = (ReportUpdateActivity) driver.start(new Intent(app, ReportUpdateActivity.class));
        ListView banks = (ListView) update.findViewById(R.id.ebank_listview);
        // The bank list fills asynchronously, so this waits for the imported account's row.
        assertTrue(until(() -> banks.getCount() == 1));
        assertTrue(StartDriver.texts(update).contains("6225***5678"));
        // Until the bank account is verified, the refresh button cannot be pressed.
        assertTrue(!update.findViewById(R.id.report_update_bt).isClickable());

        banks.getChildAt(0).findViewById(R.id.get_identify_code).performClick();
        BankBill entry = update.ebankEntries.get(0);
        assertTrue(until(() -> entry.getState() == 2)); // the bank's code comes a moment later
        ((EditText) banks.getChildAt(0).findViewById(R.id.verify_code_text)).setText(driver.getServer().ebankCode(entry.getSessionId()));
        banks.getChildAt(0).findViewById(R.id.findback_ensure).performClick();
        // Progress 1 marks the account as verified, which is what lets the refresh start.
        assertTrue(until(() -> entry.getProgress() == 1));
        ((CheckBox) update.findViewById(R.id.msg_cb)).setChecked(true);
        ((ListView) update.findViewById(R.id.email_listview)).getChildAt(0).findViewById(R.id.email_cb).performClick();
        // SMS and the mailbox are both selected here, which is why the progress intent carries
        // hasSms and hasMail as true.
        update.findViewById(R.id.report_update_bt).performClick();

        // Takes the next started intent, waiting up to the given time for it.
        Intent progress = driver.waitForNext(1000);
        assertEquals(BillAllNewActivity.class.getName(), progress.getComponent().getClassName());
        assertTrue(progress.getBooleanExtra("hasSms", false) && progress.getBooleanExtra("hasMail", false));
        driver.start(progress);
        // The refresh over every source can take long, so up to 60 s is allowed for the result
        // screen.
        Activity result = driver.start(driver.waitForNext(60000));
        assertEquals(BillResultActivity.class, result.getClass());
        List<String> texts = StartDriver.texts(result);
        assertTrue(texts.toString(), texts.contains("更新1张银行卡") && texts.contains("新发现1张信用卡"));
        // This result line opens the list of failed sources.
        result.findViewById(R.id.tv_bill_result5).performClick();
        Activity failed = driver.start(driver.waitForNext(1000));
        assertEquals(BillResultFailActivity.class, failed.getClass());
        texts = StartDriver.texts(failed);
        // The mailbox with the unknown provider appears there with the mailbox failure reason.
        assertTrue(texts.toString(), texts.contains("me@unknown.example") && texts.contains(app.getString(R.string.bill_result_fail_email)));
    }

    @Test
    public void aWrongCodeMarksTheAccountFailedWithTheBanksMessage() throws Exception {
        EbankImportTest.submit("http://www.walletapi.example/standin/ebank/login?bankId=1&userId=u1",
                "account", EbankImportTest.ACCOUNT, "password", "secret", "cardType", "1");
        ReportUpdateActivity update = (ReportUpdateActivity) driver.start(new Intent(app, ReportUpdateActivity.class));
        ListView banks = (ListView) update.findViewById(R.id.ebank_listview);
        assertTrue(until(() -> banks.getCount() == 1));
        banks.getChildAt(0).findViewById(R.id.get_identify_code).performClick();
        BankBill entry = update.ebankEntries.get(0);
        assertTrue(until(() -> entry.getState() == 2));
        String right = driver.getServer().ebankCode(entry.getSessionId());
        ((EditText) banks.getChildAt(0).findViewById(R.id.verify_code_text)).setText("0000".equals(right) ? "0001" : "0000");
        banks.getChildAt(0).findViewById(R.id.findback_ensure).performClick();
        // State -1 is the failed state, and the bank's message is shown in an alert dialog's mytxt
        // view.
        assertTrue(until(() -> entry.getState() == -1));
        assertEquals("验证码错误", ((android.widget.TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mytxt)).getText().toString());
        // A failed account keeps the refresh button unclickable as well.
        assertTrue(!update.findViewById(R.id.report_update_bt).isClickable());
    }

    @Test
    public void theSourceManagerListsTheMailboxesDeletesOneAndAddsOne() throws Exception {
        mailbox("a@mail.example");
        mailbox("b@mail.example");
        ReportUpdateActivity update = (ReportUpdateActivity) driver.start(new Intent(app, ReportUpdateActivity.class));
        // t_right opens the source manager, picked up through the next started intent.
        update.findViewById(R.id.t_right).performClick();
        Activity sources = driver.start(driver.waitForNext(1000));
        SwipeMenuListView list = (SwipeMenuListView) sources.findViewById(R.id.listview);
        // the online-bank and mail titles, the server's state, the two mailboxes, the add button
        assertEquals(6, list.getCount());
        assertTrue(StartDriver.texts(sources).contains("b@mail.example"));

        list.openMenu(4);
        driver.settle(100);
        View row = list.getChildAt(4);
        clickMenu(row);
        assertTrue(until(() -> list.getCount() == 5));
        assertEquals(1, db.queryBillEmails().size());
        assertEquals("a@mail.example", db.queryBillEmails().get(0).getEmail());

        // After the delete, the add button has moved up to row 4.
        list.getChildAt(4).findViewById(R.id.add_bt).performClick();
        assertEquals(AddMailScanActivity.class.getName(), driver.waitForNext(1000).getComponent().getClassName());
    }

    /** Presses the open swipe menu's item (the row's menu is its first child). */
    private static void clickMenu(View row) {
        View menu = ((android.view.ViewGroup) row).getChildAt(0);
        // Fails if the menu is not open yet, rather than clicking a view nobody can see.
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((android.view.ViewGroup) menu).getChildAt(0).performClick();
    }
}
