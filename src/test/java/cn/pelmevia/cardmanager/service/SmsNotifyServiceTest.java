/*
 * Checks the path from an incoming bank SMS to the notice and what tapping or clearing that notice
 * does, under Robolectric. Each test fakes the SMS in SmsProvider and sends the SMS_RECEIVED
 * broadcast, which must start SmsNotifyService. The test then builds and runs that service from
 * the captured intent and polls the NotificationManager shadow for the posted notice. setUp clears
 * the DBHelper singleton and the static SmScanService.cards list because both stay alive between
 * tests in one JVM. The notice's content intent and delete intent are then sent to check which
 * screen opens and that the held cards are released.
 */
package cn.pelmevia.cardmanager.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.SmsProvider;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.account.MessageActivity;
import cn.pelmevia.cardmanager.ui.home.AddCardWindowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsNotifyServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        // the notice service is the first to open the database (a cold start)
        Field f = DBHelper.class.getDeclaredField("dbHelper");
        // The field is private, so it has to be opened before it can be written; a renamed field
        // makes this throw NoSuchFieldException and fails every test.
        f.setAccessible(true);
        // A null receiver writes the static field, so no helper built by an earlier test is still
        // held.
        f.set(null, null);
        // a new process: no cards held from the last test's notices
        SmScanService.cards.clear();
        // Registered in setUp so that it is in place before any test calls arrive, which feeds
        // SmsProvider.receive.
        SmsProvider.register();
    }

    /** A bank SMS arrives: the SMS_RECEIVED broadcast starts the notice service, which posts its notice. */
    private Notification arrive(String address, String body) throws Exception {
        SmsProvider.receive(address, body);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        // Lets the broadcast receiver run first; without this wait there is no started service to
        // read, and the next line fails on a null intent.
        driver.settle(100);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SmsNotifyService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records that a service was started and never runs it, so the service is
        // built from the recorded intent and onStartCommand is called with flags 0 and start id 1.
        Robolectric.buildService(SmsNotifyService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is posted after some delay, so this polls up to 100 times at 50 each; if
        // nothing is posted, get(0) throws and the test fails.
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            driver.settle(50);
        }
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void aNewCardsSmsPostsANoticeThatOpensTheAddCardWindow() throws Exception {
        Notification n = arrive("95588", "您尾号1234的信用卡03月05日消费人民币500.00元。【工商银行】");
        assertEquals("发现1笔新的银行交易", shadowOf(n).getContentTitle());
        n.contentIntent.send();
        driver.settle(100);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AddCardWindowActivity.class.getName(), open.getComponent().getClassName());
        // The card handed to the window carries the four digits read from the SMS body, and
        // exactly one card is in the database once the window opens.
        assertEquals("1234", ((Card) open.getSerializableExtra("card")).getC_num());
        assertEquals(1, DBHelper.getInstance(app).queryCard().size());
        // the window shows the SMS the card was found in
        driver.start(open);
        TextView sms = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mytxt);
        assertEquals("您尾号1234的信用卡03月05日消费人民币500.00元。【工商银行】", sms.getText().toString());
    }

    @Test
    public void aBankNoticeOpensThatBanksMessages() throws Exception {
        Notification n = arrive("95533", "您的账户今日有一笔转账待确认，详询95533。【建设银行】");
        assertEquals("发现1条新的银行短信", shadowOf(n).getContentTitle());
        n.contentIntent.send();
        driver.settle(100);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra("bank_id", 0));
    }

    @Test
    public void clearingTheNoticeDropsTheCardsItHeld() throws Exception {
        Notification n = arrive("95588", "您尾号1234的信用卡03月05日消费人民币500.00元。【工商银行】");
        // One new-card SMS leaves exactly one card held in the static list until its notice goes
        // away.
        assertEquals(1, SmScanService.cards.size());
        // The delete intent is the one the system sends when the user swipes the notice away.
        n.deleteIntent.send();
        driver.settle(100);
        assertTrue(SmScanService.cards.isEmpty());
    }
}
