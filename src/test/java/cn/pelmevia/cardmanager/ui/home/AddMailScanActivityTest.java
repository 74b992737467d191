/*
 * Tests add, scan and edit bill mailboxes against a GreenMail IMAPS server that each test starts
 * on a free local port, holding one HTML bill for the test user. setUp resets the DBHelper
 * singleton and the binding shadow, starts the driver server, and registers SmsProvider. It also
 * swaps the JVM's default SSLContext for one that trusts GreenMail's bundled certificate, and
 * inserts a mail-domain row pointing at that server. tearDown restores the SSL default and stops
 * both servers. The tests drive the scan, add, edit and bill screens, then check the cards, bills
 * and mailbox rows left in the database.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowBindingContextImpl;
import cn.pelmevia.cardmanager.ShadowLocalActivityManager;
import cn.pelmevia.cardmanager.SmsProvider;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.BillAllActivity;
import cn.pelmevia.cardmanager.ui.FrameActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bill mailbox is a real IMAP server over SSL on this machine (GreenMail), reached through a mail-domain row of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLocalActivityManager.class, ShadowBindingContextImpl.class })
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's own TLS, as GreenMail expects
public class AddMailScanActivityTest {

    // Serves as both login and address in GreenMail. Its domain part matches the EMAIL_DOMAIN of
    // the row inserted in setUp.
    private static final String USER = "me@mail.example";
    // One summary table with the card number masked to its last four digits and the amounts, and
    // one transaction table. The scan is expected to turn these into card tail 1234 and an amount
    // due of 1234.56.
    private static final String BILL = "<html><body><p>尊敬的张三先生：</p>"
            + "<table><tr><td>卡号</td><td>账单日</td><td>到期还款日</td><td>信用额度</td><td>本期应还款额</td><td>最低还款额</td></tr>"
            + "<tr><td>6226 **** **** 1234</td><td>2015-03-05</td><td>2015-03-25</td><td>RMB 10,000.00</td><td>RMB 1,234.56</td><td>RMB 123.46</td></tr></table>"
            + "<table><tr><td>交易日期</td><td>记账日期</td><td>卡号后四位</td><td>交易描述</td><td>交易金额</td><td>记账金额</td></tr>"
            + "<tr><td>2015-02-10</td><td>2015-02-11</td><td>1234</td><td>超市购物</td><td>RMB 500.00</td><td>RMB 500.00</td></tr></table>"
            + "</body></html>";

    private final StartDriver driver = new StartDriver();
    private GreenMail mail;
    // Holds the JVM's SSL default from before setUp so tearDown can put it back.
    private SSLContext jvmDefault;
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        // Clearing the private static dbHelper makes the next getInstance build a new helper, so
        // no database handle from an earlier test is reused.
        Field f = DBHelper.class.getDeclaredField("dbHelper");
        f.setAccessible(true);
        f.set(null, null);
        // the services of the last test are gone (Robolectric keeps a shadow's statics)
        ShadowBindingContextImpl.reset();
        driver.startServer();
        SmsProvider.register();
        // Port 0 with dynamicPort lets GreenMail take a free port. The real port is read back
        // later for the database row.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS).dynamicPort());
        mail.start();
        MimeMessage bill = new MimeMessage(Session.getInstance(new Properties()));
        bill.setSubject("中信银行信用卡电子账单", "UTF-8");
        bill.setFrom(new InternetAddress("bill@citic.example"));
        bill.setContent(BILL, "text/html; charset=UTF-8");
        // The account's password is "right". The other tests use "wrong" and "old" to get a failed
        // login.
        mail.setUser(USER, USER, "right").deliver(bill);
        // the JVM trusts the server's certificate
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(GreenMail.class.getResourceAsStream("/greenmail.p12"), "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        // The old default is saved before it is replaced. Without the restore in tearDown, later
        // tests in the same JVM would trust only GreenMail's certificate.
        jvmDefault = SSLContext.getDefault();
        SSLContext.setDefault(ssl);
        // the user's provider: its IMAP server is this machine's (DEF 1: IMAP)
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // POP_PORT is 0, IMAP_PORT is the server's dynamic port, and ISSSL is 1 to match the IMAPS
        // server.
        db.getWritableDatabase().execSQL("INSERT INTO T_KB_EMAIL_INFO (EMAIL_DOMAIN, EMAIL_NAME, POP, IMAP, SMTP, POP_PORT, IMAP_PORT, PROTOCOL, ISSSL, DEF)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { "mail.example", "Test", "127.0.0.1", "127.0.0.1", "127.0.0.1",
                0, mail.getImaps().getPort(), "imap", 1, 1 });
    }

    @After
    public void tearDown() {
        SSLContext.setDefault(jvmDefault);
        mail.stop();
        driver.stopServer();
    }

    // Checks up to 100 times with a 100 ms settle in between, about 10 s, and stops once the
    // activity is finishing. On timeout it returns quietly and leaves the following assertions to
    // fail.
    private void waitUntilFinished(Activity activity) throws Exception {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            driver.settle(100);
        }
    }

    @Test
    public void anAddedMailboxIsScannedAndItsBillBecomesACard() throws Exception {
        ScanSmsMailActivity scan = ScanSmsMailActivityTest.openFromHome(driver);
        scan.findViewById(R.id.scan_mail_rl).performClick();
        Intent addIntent = driver.waitForNext(100);
        AddMailScanActivity add = (AddMailScanActivity) driver.start(addIntent);
        // The add screen is started by hand, so its calling activity is set to the scan screen, as
        // startActivityForResult would have done.
        shadowOf(add).setCallingActivity(scan.getComponentName());
        ((EditText) add.findViewById(R.id.et_user_1)).setText(USER);
        ((EditText) add.findViewById(R.id.et_psd_1)).setText("right");
        add.findViewById(R.id.button).performClick();
        waitUntilFinished(add);
        // The add screen's result code and intent are handed to the scan screen by hand.
        // Afterwards its mailbox list must show one row.
        shadowOf(scan).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(1, ((ListView) scan.findViewById(R.id.scan_mail_list)).getCount());

        // mail only
        scan.findViewById(R.id.scan_sms_rl).performClick();
        scan.findViewById(R.id.scan_start).performClick();
        Intent bill = driver.waitForNext(100);
        // With SMS turned off, the bill intent's smsAndMail extra must be 3. The default 0 would
        // mean the extra is missing.
        assertEquals(3, bill.getIntExtra("smsAndMail", 0));
        // the scan's count-up runs on the clock, not the looper's
        driver.start(bill);
        // Up to 60 s for the scan to open the card manager. The card tail and the amount due must
        // then come from the mailed bill.
        assertEquals(AddCardManagerActivity.class.getName(), driver.waitForNext(60000).getComponent().getClassName());
        assertEquals("1234", db.queryCard().get(0).getC_num());
        assertEquals(1234.56, db.queryBankBills().get(0).getAllrepay(), 0.001);
    }

    @Test
    public void aWrongPasswordGetsTheMessageAndSavesNothing() throws Exception {
        // Started on its own without a scan screen, since only the login outcome is checked.
        AddMailScanActivity add = (AddMailScanActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), AddMailScanActivity.class));
        ((EditText) add.findViewById(R.id.et_user_1)).setText(USER);
        ((EditText) add.findViewById(R.id.et_psd_1)).setText("wrong");
        add.findViewById(R.id.button).performClick();
        // Waits up to about 10 s for any toast.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            driver.settle(100);
        }
        assertEquals(add.getString(R.string.usr_or_psd_error), ShadowToast.getTextOfLatestToast());
        // A failed login must leave no mailbox row at all.
        assertEquals(0, db.queryBillEmailsAll().size());
    }

    @Test
    public void aScanFlagsASavedMailboxWhosePasswordStoppedWorkingAndEditingFixesIt() throws Exception {
        BillEmail saved = new BillEmail();
        saved.setEmail(USER);
        saved.setPassword("old");
        db.insertBillEmail(saved);
        ScanSmsMailActivity scan = ScanSmsMailActivityTest.openFromHome(driver);
        scan.findViewById(R.id.scan_sms_rl).performClick();
        scan.findViewById(R.id.scan_start).performClick();
        // The bill scan is started and the test waits up to 60 s for whatever it opens next. Only
        // the mailbox's type is checked afterwards.
        driver.start(driver.waitForNext(100));
        driver.waitForNext(60000);
        assertEquals(1, db.queryBillEmailByAccount(USER).getType());
        // The scan screen is reopened so its list reflects the mailbox's new type.
        scan = ScanSmsMailActivityTest.openFromHome(driver);
        ListView list = (ListView) scan.findViewById(R.id.scan_mail_list);
        assertEquals(scan.getString(R.string.scan_mail_http_1), ((TextView) list.getChildAt(0).findViewById(R.id.mail_type)).getText().toString());
        // The point image is clicked and given 100 ms before the same row's edit button is
        // clicked.
        list.getChildAt(0).findViewById(R.id.image_point).performClick();
        driver.settle(100);
        list.getChildAt(0).findViewById(R.id.edit_mail).performClick();
        EditMailActivity edit = (EditMailActivity) driver.start(driver.waitForNext(100));
        assertEquals(USER, ((EditText) edit.findViewById(R.id.account)).getText().toString());
        ((EditText) edit.findViewById(R.id.psw)).setText("right");
        edit.findViewById(R.id.sure).performClick();
        waitUntilFinished(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("right", db.queryBillEmailByAccount(USER).getPassword());
    }

    @Test
    public void aSecondScanInTheSameRunFindsNoNewCardOnceTheFirstSavedIt() throws Exception {
        BillEmail saved = new BillEmail();
        saved.setEmail(USER);
        saved.setPassword("right");
        db.insertBillEmail(saved);
        // The first scan opens the card manager and saves one card. The second scan, with the same
        // mailbox in the same run, goes back to the frame and toasts that nothing new was found.
        assertEquals(AddCardManagerActivity.class.getName(), scanMailOnly().getComponent().getClassName());
        assertEquals(1, db.queryCard().size());
        assertEquals(FrameActivity.class.getName(), scanMailOnly().getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mail_update_new), ShadowToast.getTextOfLatestToast());
    }

    /** Home → 扫描 with SMS off → 开始扫描; the bill scan, once it has started the next screen, is destroyed as Android destroys a finished activity. */
    private Intent scanMailOnly() throws Exception {
        ScanSmsMailActivity scan = ScanSmsMailActivityTest.openFromHome(driver);
        scan.findViewById(R.id.scan_sms_rl).performClick();
        scan.findViewById(R.id.scan_start).performClick();
        // The bill activity is built through a controller instead of driver.start so it can be
        // paused, stopped and destroyed once its next intent appears.
        ActivityController<BillAllActivity> bill = Robolectric.buildActivity(BillAllActivity.class, driver.waitForNext(100)).setup();
        Intent next = driver.waitForNext(60000);
        bill.pause().stop().destroy();
        return next;
    }
}
