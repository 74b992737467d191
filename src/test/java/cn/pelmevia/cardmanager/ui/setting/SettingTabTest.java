/*
 * Drives the settings tab from a launcher start through StartDriver, covering the pattern lock and
 * the daily reminder alarm from start to finish. Before each test the driver's server starts and
 * the DBHelper singleton field is cleared, so every test gets a new DBHelper instance. After each
 * test the server stops. settingsTab clicks the tab inside FrameActivity and returns the embedded
 * activity. tap and draw build raw touch events, and requested takes the intent the tab started
 * for a result so the driver can run it. ShadowLocalActivityManager.returnResult then hands the
 * finished screen's result back to the tab. The Ka360Config "lock" flag is the state both the
 * screens and the assertions read.
 */
package cn.pelmevia.cardmanager.ui.setting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowLocalActivityManager;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.bean.BankBill;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.receiver.AlermNotifyReciver;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.home.BillActivity;
import cn.pelmevia.cardmanager.view.LocusPassWordView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab's pattern lock and the daily reminder, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class SettingTabTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for every test method, so each test also gets its own
     * StartDriver and its own list of screens.
     */
    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        driver.startServer();
        // a fresh database for each test (DBHelper is a process singleton)
        ReflectionHelpers.setStaticField(DBHelper.class, "dbHelper", null);
        // Resets the "scan" setting to "0" before every test, so no test inherits the value an
        // earlier one left behind.
        Ka360Config.editorCardManager(app, "scan", "0");
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    @Test
    public void theLockTurnsOnFromTheSettingsTabGuardsTheNextStartAndTurnsOff() throws Exception {
        Activity settings = settingsTab();
        tap(settings.findViewById(R.id.setlock_tbtn));
        // Pops the request off both started lists, so a later call on this tab sees only what is
        // started after this point.
        IntentForResult request = requested(settings);
        assertEquals(120, request.requestCode);
        Activity setLock = driver.start(request.intent);
        // The first drawing enters the pattern and the second confirms it.
        // aTooShortOrMismatchingPatternIsNotSaved shows that a different second pattern is
        // refused.
        draw(setLock, 0, 1, 2, 5, 8);
        draw(setLock, 0, 1, 2, 5, 8);
        // The result arrives from another thread, so the test polls before reading it; returning
        // the result earlier would leave the lock flag unset.
        waitFinished(setLock);
        ShadowLocalActivityManager.returnResult(settings, request.requestCode, setLock);
        assertTrue(Ka360Config.shareOther(app, "lock"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.updatelock_rl).getVisibility());

        // the next start shows the lock screen over the home tab: a wrong pattern is refused, the right one lets in
        StartDriver next = new StartDriver();
        // A second driver stands for the next start of the program. Asking it for three screens
        // puts UnlockActivity last, on top of the frame.
        Activity unlock = next.run(next.launcherIntent(), 3);
        assertEquals(UnlockActivity.class, unlock.getClass());
        // Points 0, 3, 6, 7, 8 trace the left column and then the bottom row, which differs from
        // the saved 0, 1, 2, 5, 8, so the lock screen stays open.
        draw(unlock, 0, 3, 6, 7, 8);
        assertFalse(unlock.isFinishing());
        draw(unlock, 0, 1, 2, 5, 8);
        assertTrue(unlock.isFinishing());

        // and the tab turns it off again, after the pattern is drawn
        settings = settingsTab((FrameActivity) next.screens.get(1));
        tap(settings.findViewById(R.id.setlock_tbtn));
        request = requested(settings);
        // With the lock on, the same switch starts UnlockActivity instead of the set-lock screen.
        // One correct drawing ends it, and the returned result clears the flag.
        Activity close = next.start(request.intent);
        assertEquals(UnlockActivity.class, close.getClass());
        draw(close, 0, 1, 2, 5, 8);
        ShadowLocalActivityManager.returnResult(settings, request.requestCode, close);
        assertFalse(Ka360Config.shareOther(app, "lock"));
    }

    @Test
    public void withTheLockOnAScreenOnMakesTheFramesNextResumeAskToUnlock() throws Exception {
        Ka360Config.editorOther(app, "lock", true);
        ActivityController<FrameActivity> frame = Robolectric.buildActivity(FrameActivity.class, new Intent(app, FrameActivity.class)).setup();
        driver.settle(200);
        shadowOf(app).clearNextStartedActivities(); // the home tab's own lock screen at its start
        // A pause and resume before any screen-on broadcast starts nothing. This proves that a
        // plain resume does not ask for the pattern.
        frame.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The settle gives the broadcast time to reach its receiver before the frame resumes
        // again.
        driver.settle(100);
        frame.pause().resume();
        assertEquals(UnlockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTooShortOrMismatchingPatternIsNotSaved() throws Exception {
        Activity settings = settingsTab();
        tap(settings.findViewById(R.id.setlock_tbtn));
        Activity setLock = driver.start(requested(settings).intent);
        draw(setLock, 0, 1, 2);
        assertEquals(app.getString(R.string.passwrod_simple_repeat_product), ShadowToast.getTextOfLatestToast());
        draw(setLock, 0, 1, 2, 5, 8);
        draw(setLock, 0, 3, 6, 7, 8);
        assertEquals(app.getString(R.string.lpsw_two_psw), ShadowToast.getTextOfLatestToast());
        assertFalse(setLock.isFinishing());
        // A new view, not the activity's own view, checks the stored password, so the assertion
        // reads what was persisted rather than the view's in-memory state.
        assertFalse(new LocusPassWordView(app).hasPassword());
    }

    @Test
    public void theStartSetsTheDailyReminderAndItsNoticeOpensTheCardsBills() throws Exception {
        // the bill-day notice comes two days after the bill day; on the 1st and 2nd, a repayment due tomorrow
        int today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_MONTH);
        // On the 10th, for example, the card gets "8" and "20" with repay notification 0. On the
        // 2nd it gets "25" and "3" with repay notification 1, so one of the two notices is always
        // due today.
        Card card = today > 2 ? new Card(String.valueOf(today - 2), "20", "") : new Card("25", String.valueOf(today + 1), "");
        card.setC_repay_notify(today > 2 ? 0 : 1);
        card.setC_uuid("u1");
        card.setC_num("6222020200112345678");
        card.setC_bank_id(12);
        DBHelper.getInstance(app).insertCard(card);
        BankBill bill = new BankBill();
        bill.setBank_id(12);
        // The bill is matched to the card by bank id 12 and the last four digits "5678", which are
        // the tail of the card number set above.
        bill.setCard_4no("5678");
        bill.setBill_date(System.currentTimeMillis());
        DBHelper.getInstance(app).insertBankBill(bill);

        // The launcher start alone must schedule the alarm; the test registers nothing itself.
        driver.run(driver.launcherIntent(), 2);
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlermNotifyReciver.ALERMACTION, shadowOf(alarm.operation).getSavedIntent().getAction());

        // The alarm is fired by sending its PendingIntent directly, instead of advancing any
        // clock.
        alarm.operation.send();
        driver.settle(200);
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // Only the beginning of the notice text is compared, with the card's last four digits at
        // the end of that prefix.
        assertTrue(shadowOf(notice).getContentText().toString().startsWith("您工商银行5678"));
        notice.contentIntent.send();
        driver.settle(200);
        // Sending the notice's content intent must start BillActivity, carrying the card's uuid
        // "u1" as the "uuid" extra.
        Intent bills = driver.waitForNext(500);
        assertEquals(BillActivity.class.getName(), bills.getComponent().getClassName());
        assertEquals("u1", bills.getStringExtra("uuid"));
    }

    /** The program's start, then the settings tab. */
    private Activity settingsTab() throws Exception {
        // The second screen of a launcher start is the FrameActivity that holds the tabs.
        return settingsTab((FrameActivity) driver.run(driver.launcherIntent(), 2));
    }

    private Activity settingsTab(FrameActivity frame) throws Exception {
        frame.findViewById(R.id.tabs_set_rl).performClick();
        driver.settle(200);
        // The settings tab is an embedded activity, so it is read from the frame's
        // LocalActivityManager, not from the driver's screen list.
        return frame.getLocalActivityManager().getCurrentActivity();
    }

    /** What the tab started for a result, taken off the list of started activities too (the driver follows that one). */
    private static IntentForResult requested(Activity tab) {
        shadowOf(tab).getNextStartedActivity();
        return shadowOf(tab).getNextStartedActivityForResult();
    }

    private static void tap(View view) {
        // A down and an up at (1, 1) with the same timestamp are enough for the switch to handle a
        // click, which goes through its touch handling rather than performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Draws a pattern through the given points (0-8, row by row) with one finger. */
    private void draw(Activity activity, int... points) throws Exception {
        // Point indexes run row by row: point p sits at row p / 3 and column p % 3, so 5 is row 1,
        // column 2, and 8 is the bottom-right cell.
        LocusPassWordView view = (LocusPassWordView) activity.findViewById(R.id.mLocusPassWordView);
        // the view places its points on its first drawing
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Reads the private cells array by its field name, so renaming it in LocusPassWordView
        // breaks this helper.
        LocusPassWordView.Cell[][] cells = ReflectionHelpers.getField(view, "cells");
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            LocusPassWordView.Cell cell = cells[points[i] / 3][points[i] % 3];
            // Only the first point is a DOWN; every later point is a MOVE, so the whole pattern is
            // one continuous stroke.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cell.x, cell.y, 0));
        }
        LocusPassWordView.Cell last = cells[points[points.length - 1] / 3][points[points.length - 1] % 3];
        // The finger lifts at the last point's coordinates, which ends the stroke and lets the
        // view check the pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, last.x, last.y, 0));
        // Gives posted work, such as toasts or finish calls, time to run before the caller
        // asserts.
        driver.settle(100);
    }

    /** SetLockActivity hands its result back from a thread after a short pause. */
    private void waitFinished(Activity activity) throws Exception {
        // Polls up to 50 times, 20 ms apart, about one second in all, and then fails if the
        // activity is still open.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
    }
}
