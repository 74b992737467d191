/*
 * Exercises the account tab of FrameActivity and the screens it opens for login, registration,
 * profile and password editing, backup, transfers and messages, with StartDriver's server
 * answering every ApiClient call. setUp nulls the DBHelper and DataProvider singletons and then
 * starts the server; tearDown stops it. openTab builds the frame and switches to the account tab.
 * loggedIn creates and stores a user directly through ApiClient and Ka360Config, skipping the
 * login screens. waitFor polls a condition between settle calls. Child screens are started by hand
 * with driver.start, and their results are handed back with receiveResult on the frame or login
 * screen, so each test also checks that results reach the tab.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowLocalActivityManager;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.bean.BankSms;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.bean.User;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.provider.DataProvider;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.utils.FileUtils;
import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account tab of the frame and the account screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class AccountActivityTest {

    private final StartDriver driver = new StartDriver();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * frame and tab are set only by openTab, so a test must call it before touching the tab or a
     * backup dialog.
     */
    private FrameActivity frame;
    private AccountActivity tab;

    @Before
    public void setUp() throws Exception {
        // a fresh database for each test: no singleton left from an earlier one
        for (Class<?> c : new Class<?>[] { DBHelper.class, DataProvider.class }) {
            // Each class holds its singleton in a differently named private static field; a rename
            // makes this throw NoSuchFieldException.
            Field f = c.getDeclaredField(c == DBHelper.class ? "dbHelper" : "dataProvider");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The server starts after the reset and before any test code reaches ApiClient.
        driver.startServer();
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    private void openTab() throws Exception {
        frame = (FrameActivity) driver.start(new Intent(app, FrameActivity.class));
        frame.findViewById(R.id.tabs_account_rl).performClick();
        // Lets the account tab's activity be created; if another tab is still current, the cast on
        // the next line throws.
        driver.settle(200);
        tab = (AccountActivity) frame.getLocalActivityManager().getCurrentActivity();
    }

    /** A user registered on the stand-in and logged in, as LoginActivity stores it. */
    private String loggedIn(String mobile) throws Exception {
        // Asks the server for a code of type 0 for the number, then registers with the code the
        // server recorded for it. The password "secret1" is the one later tests log in with or
        // change.
        ApiClient.accountRegisterCode(app, mobile, 0);
        User user = ApiClient.accountRegister(app, mobile, "secret1", driver.getServer().sentCode(mobile));
        Ka360Config.editorUID(app, user.getUserId());
        Ka360Config.editorUser(app, user);
        Ka360Config.editorAccount(app, mobile);
        return user.getUserId();
    }

    /** A transfer made on the stand-in's transfer page. */
    private static void transfer(String form) throws Exception {
        // Posts a url-encoded form, with submit=OK put in front, to the server's transfer page
        // under ApiClient.PIC_IP. Any status other than 200 fails the test.
        HttpURLConnection post = (HttpURLConnection) new URL(ApiClient.PIC_IP + "/standin/transfer").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("submit=OK&" + form).getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private boolean waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times with a settle of 100 between checks. It returns the last check
        // instead of throwing, so callers decide whether a timeout fails the test.
        for (int i = 0; i < 100 && !done.call(); i++) {
            driver.settle(100);
        }
        return done.call();
    }

    private void waitForToast(final int text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The wait above ignores its result; this assert then fails with the expected text next to
        // the latest toast's text.
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    /** The backup dialog that the tab's row opens, once it lists n backups. */
    private Dialog backups(int row, final int n) throws Exception {
        // The click opens the dialog; the backup list in it fills asynchronously, so the wait is
        // for exactly n rows and not only for a non-empty list.
        tab.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ListView list = (ListView) dialog.findViewById(R.id.group_lv);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == n;
            }
        }));
        return dialog;
    }

    @Test
    public void loggedOutTheTabAsksForLoginRegisteringShowsTheUserLogoutClearsIt() throws Exception {
        openTab();
        assertEquals(app.getString(R.string.account_login_new), text(tab, R.id.info));
        // Opening the tab once while logged out adds 1 to counter "10002".
        assertEquals(1, Ka360Config.shareCardManager(app, "10002"));
        tab.findViewById(R.id.info_layout).performClick();
        Intent loginIntent = driver.waitForNext(100);
        // The request code travels as an intent extra, which is how the tab knows which row to
        // resume once login returns.
        assertEquals(120, loginIntent.getIntExtra("requestCode", 0));
        LoginActivity login = (LoginActivity) driver.start(loginIntent);

        login.findViewById(R.id.t_right).performClick();
        Intent registerIntent = driver.waitForNext(100);
        RegisterActivity register = (RegisterActivity) driver.start(registerIntent);
        type(register, R.id.register_phone_edit, "13900000001");
        register.findViewById(R.id.register_yzm_btn).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return driver.getServer().sentCode("13900000001") != null;
            }
        }));
        type(register, R.id.register_yzm_edit, driver.getServer().sentCode("13900000001"));
        type(register, R.id.register_psw_edit, "secret1");
        type(register, R.id.register_check_edit, "secret1");
        ((CheckBox) register.findViewById(R.id.select_check)).setChecked(true);
        register.findViewById(R.id.register_btn).performClick();
        waitForToast(R.string.register_0);
        // Handing the register result to login makes login finish itself; login's result to the
        // frame must then reach the tab, which shows the number.
        shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        shadowOf(frame).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals("13900000001", text(tab, R.id.info));

        tab.findViewById(R.id.ac_loginout).performClick();
        // Confirming the logout dialog clears the stored uid to an empty string, and the tab goes
        // back to its login prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("", Ka360Config.shareUID(app));
        assertEquals(app.getString(R.string.account_login_new), text(tab, R.id.info));

        tab.findViewById(R.id.info_layout).performClick();
        loginIntent = driver.waitForNext(100);
        login = (LoginActivity) driver.start(loginIntent);
        type(login, R.id.account_edit, "13900000001");
        type(login, R.id.psw_edit, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        waitForToast(R.string.login_succes);
        // Login's own result code is passed through, so the tab updates only if login really set a
        // success result.
        shadowOf(frame).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        assertEquals("13900000001", text(tab, R.id.info));
    }

    @Test
    public void theLoginNumbersSavedForTheDropDownHoldNoBlankAndTheLastOneCanBeDeleted() {
        // LoginActivity saves each number it logs in with and deletes the one whose icon is tapped
        Ka360Config.setSharedPreference(app, "account", "13800000001");
        // Numbers are kept in the order saved and joined with commas. After both are deleted the
        // list is empty, so the join gives "" and not a blank entry.
        Ka360Config.setSharedPreference(app, "account", "13800000002");
        assertEquals("13800000001,13800000002", String.join(",", Ka360Config.getSharedPreference(app, "account")));
        Ka360Config.deleteSharedPreference(app, "account", "13800000001");
        Ka360Config.deleteSharedPreference(app, "account", "13800000002");
        assertEquals("", String.join(",", Ka360Config.getSharedPreference(app, "account")));
    }

    @Test
    public void aLoginAskedForByARowGoesOnToThatRow() throws Exception {
        openTab();
        tab.findViewById(R.id.ac_recover).performClick();
        Intent loginIntent = driver.waitForNext(100);
        // The recover row asks for login with request 1300. After the user is stored and the
        // result reaches the frame, the tab goes straight on to the recovery dialog.
        assertEquals(1300, loginIntent.getIntExtra("requestCode", 0));
        loggedIn("13900000010");
        shadowOf(frame).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.linear_recovery) != null);
        assertEquals("13900000010", text(tab, R.id.info));
    }

    @Test
    public void backedUpCardsComeBackAfterAWipeAndTheBackupIsRemarkedAndDestroyed() throws Exception {
        loggedIn("13900000002");
        // Any StatFs read of the cache directory now sees 100000 blocks in total, free and
        // available.
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 100000, 100000);
        // A 4×4 PNG at the relative path stored as card 1234's front image, so backup has to carry
        // the file and recovery has to write it back.
        File photo = new File(FileUtils.getCardImagesStorageDirectory(app), "2026/12/14/1.png");
        photo.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        DBHelper db = DBHelper.getInstance(app);
        for (String number : new String[] { "6222020000001234", "6222020000005678" }) {
            Card card = new Card();
            card.setC_uuid("u" + number);
            card.setC_num(number);
            card.setC_bank_id(12);
            // Only card 1234 has a picture; 5678 has an empty front path.
            card.setC_frontpath(number.endsWith("1234") ? "2026/12/14/1.png" : "");
            db.insertCard(card);
        }
        BankSms sms = new BankSms("您尾号1234的卡消费100.00元", 12, "95588", System.currentTimeMillis());
        // The SMS shares card 1234's uuid, which links it to that card.
        sms.setS_uuid("u6222020000001234");
        db.insertSms(sms);
        openTab();

        // No backups exist yet, so the dialog is awaited with 0 rows before its backup button is
        // pressed.
        backups(R.id.ac_backup, 0).findViewById(R.id.imb_backup).performClick();
        waitForToast(R.string.copy_backup);
        // Wipes the local data and the photo, so the asserts below can pass only if recovery
        // restored them.
        DataProvider.getProvider(app).deleteData();
        photo.delete();

        Dialog recover = backups(R.id.ac_recover, 1);
        ListView list = (ListView) recover.findViewById(R.id.group_lv);
        // Selects backup 0 before the restore button is pressed.
        list.performItemClick(null, 0, 0);
        recover.findViewById(R.id.imb_backup).performClick();
        waitForToast(R.string.recover_sucess);
        // Recovery brings back both cards, the one SMS and the photo file.
        assertEquals(2, db.queryCard().size());
        assertEquals(1, db.queryBankSms().size());
        assertTrue(photo.exists());

        // the remark of the backup: RemarkActivity's result comes to the tab through the frame
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_remark).performClick();
        Intent remarkIntent = driver.waitForNext(100);
        RemarkActivity remark = (RemarkActivity) driver.start(remarkIntent);
        type(remark, R.id.remark_edit, "old phone");
        remark.findViewById(R.id.remark_btn).performClick();
        waitForToast(R.string.bz_sucess);
        // The remark screen's result code and intent go to the frame, which must pass them to the
        // tab. The new remark then shows on the server and in a freshly built row, so the
        // adapter's data was updated too.
        shadowOf(frame).receiveResult(remarkIntent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("old phone", ApiClient.dataList(app).getBackups().get(0).getUddg_descr());
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_remark)).getText().toString()
                .equals("old phone"));

        Dialog destroy = backups(R.id.ac_destory, 1);
        ((ListView) destroy.findViewById(R.id.group_lv)).performItemClick(null, 0, 0);
        destroy.findViewById(R.id.xh_destory).performClick();
        // Destroying asks for confirmation; the ok button of that second dialog does the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        waitForToast(R.string.destory_sucess);
        assertEquals(0, ApiClient.dataList(app).getBackups().size());
        // After one backup, one recovery and one destruction, each of these three counters stands
        // at 1.
        for (String counter : new String[] { "10014", "10015", "10016" }) {
            assertEquals(1, Ka360Config.shareCardManager(app, counter));
        }
    }

    @Test
    public void withNoCardsTheBackupSaysSo() throws Exception {
        loggedIn("13900000005");
        openTab();
        backups(R.id.ac_backup, 0).findViewById(R.id.imb_backup).performClick();
        // With no cards stored, the backup stops with this toast and the server still lists no
        // backup.
        waitForToast(R.string.copy_nomsg);
        assertEquals(0, ApiClient.dataList(app).getBackups().size());
    }

    @Test
    public void theTransferHistoryOpensATransferAndTheMessageListsOpenTheirPages() throws Exception {
        String userId = loggedIn("13900000003");
        transfer("amount=100&inUserName=Li&userId=" + userId);
        Ka360Helper.getJPushData(app);
        openTab();

        tab.findViewById(R.id.account_transfer).performClick();
        final TransferHistoryActivity history = (TransferHistoryActivity) driver.start(driver.waitForNext(100));
        final ExpandableListView months = (ExpandableListView) history.findViewById(R.id.listView);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set only once the data arrives, hence the null check; one
                // transfer made this month gives one group.
                return months.getExpandableListAdapter() != null && months.getExpandableListAdapter().getGroupCount() == 1;
            }
        }));
        months.expandGroup(0);
        // Flat position 0 is group 0's header, so position 1 is its first child once the group is
        // expanded.
        months.performItemClick(null, 1, 0);
        Intent detail = driver.waitForNext(100);
        assertEquals(TransferExplainActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("transferId").startsWith("T"));
        // Opening the transfer detail adds 1 to counter "10018".
        assertEquals(1, Ka360Config.shareCardManager(app, "10018"));

        tab.findViewById(R.id.account_msg).performClick();
        assertEquals(MessageActivity.class.getName(), driver.waitForNext(100).getComponent().getClassName());
        tab.findViewById(R.id.account_activity).performClick();
        MessageActivitiesActicity activities = (MessageActivitiesActicity) driver.start(driver.waitForNext(100));
        ((ListView) activities.findViewById(R.id.center_lv)).performItemClick(null, 0, 0);
        Intent page = driver.waitForNext(100);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page's address is fetched directly, and the content it serves must contain the
        // event's text.
        InputStream in = new URL(page.getStringExtra("url")).openStream();
        assertTrue(new String(readAll(in), "UTF-8").contains("December points event"));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1, then closes the stream.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void theProfileAndThePasswordAreEditedFromTheTab() throws Exception {
        loggedIn("13900000004");
        openTab();
        tab.findViewById(R.id.info_layout).performClick();
        Intent editIntent = driver.waitForNext(100);
        AccountEditActivity edit = (AccountEditActivity) driver.start(editIntent);
        type(edit, R.id.ename_tv, "Nick");
        edit.findViewById(R.id.t_right).performClick();
        waitForToast(R.string.account_edit_sucess);
        // The edit screen's result must reach the tab, which then shows the nickname instead of
        // the number.
        shadowOf(frame).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        assertEquals("Nick", text(tab, R.id.info));

        tab.findViewById(R.id.info_layout).performClick();
        edit = (AccountEditActivity) driver.start(driver.waitForNext(100));
        edit.findViewById(R.id.psw_rl).performClick();
        ModifyPSWActivity modify = (ModifyPSWActivity) driver.start(driver.waitForNext(100));
        type(modify, R.id.old_edit, "secret1");
        type(modify, R.id.new_edit, "secret2");
        type(modify, R.id.check_edit, "secret2");
        modify.findViewById(R.id.modify_btn).performClick();
        waitForToast(R.string.account_edit_psw_sucess);
        // A result of 0 from logging in with the new password shows the server accepted the
        // change.
        assertEquals(0, ApiClient.accountLogin(app, "13900000004", "secret2", "0", "").getResult());
    }

    @Test
    public void aWrongOldPasswordGetsTheAppsMessage() throws Exception {
        loggedIn("13900000006");
        ModifyPSWActivity modify = (ModifyPSWActivity) driver.start(new Intent(app, ModifyPSWActivity.class));
        type(modify, R.id.old_edit, "wrong1");
        type(modify, R.id.new_edit, "secret2");
        type(modify, R.id.check_edit, "secret2");
        modify.findViewById(R.id.modify_btn).performClick();
        waitForToast(R.string.account_edit_psw_erorr_old);
        // The refused change leaves the old password valid, so logging in with it still gives 0.
        assertEquals(0, ApiClient.accountLogin(app, "13900000006", "secret1", "0", "").getResult());
    }

    @Test
    public void aWrongCodeOrAnUnregisteredNumberGetsTheAppsMessage() throws Exception {
        loggedIn("13900000007");
        RegisterActivity register = (RegisterActivity) driver.start(new Intent(app, RegisterActivity.class));
        type(register, R.id.register_phone_edit, "13900000008");
        // "000000" is not the code the server sent, and 13900000008 was never registered, which
        // leads to this registration error.
        type(register, R.id.register_yzm_edit, "000000");
        type(register, R.id.register_psw_edit, "secret1");
        type(register, R.id.register_check_edit, "secret1");
        ((CheckBox) register.findViewById(R.id.select_check)).setChecked(true);
        register.findViewById(R.id.register_btn).performClick();
        waitForToast(R.string.register_13);

        FindBackActivity findBack = (FindBackActivity) driver.start(new Intent(app, FindBackActivity.class));
        // 13900000009 is not registered; the code request is still answered with the sent-code
        // toast before the wrong-code check.
        type(findBack, R.id.findback_phone_edit, "13900000009");
        findBack.findViewById(R.id.findback_yzm_btn).performClick();
        waitForToast(R.string.findback_modile_send);
        type(findBack, R.id.findback_yzm_edit, "000000");
        type(findBack, R.id.findback_psw_edit, "secret2");
        type(findBack, R.id.findback_check_edit, "secret2");
        findBack.findViewById(R.id.findback_register_btn).performClick();
        waitForToast(R.string.findback_12);
        // The same wrong code with the registered number 13900000007 gives a different message.
        type(findBack, R.id.findback_phone_edit, "13900000007");
        findBack.findViewById(R.id.findback_register_btn).performClick();
        waitForToast(R.string.findback_16);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theTransferHistoryKeepsEachYearsMonthsApartWhenTheOlderYearIsLoaded() throws Exception {
        String userId = loggedIn("13900000007");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        transfer("amount=100&payAccountCard=1&inAccountCard=2&userId=" + userId);
        transfer("amount=12&payAccountCard=1&inAccountCard=2&userId=" + userId);
        // the transfers were made in December of this year and of the last
        Field users = ApiServer.class.getDeclaredField("users");
        users.setAccessible(true);
        JSONArray made = ((Map<String, JSONObject>) users.get(driver.getServer())).get(userId).getJSONArray("_transfers");
        // Transfer 0 (100) is set to December of this year and transfer 1 (12) to December of last
        // year, so the two fall into separate years.
        made.getJSONObject(0).put("strTransTime", year + "-12-05 10:00:00");
        made.getJSONObject(1).put("strTransTime", (year - 1) + "-12-05 10:00:00");
        openTab();
        tab.findViewById(R.id.account_transfer).performClick();
        TransferHistoryActivity history = (TransferHistoryActivity) driver.start(driver.waitForNext(100));
        final ExpandableListView months = (ExpandableListView) history.findViewById(R.id.listView);
        // scrolled to the end: the older year is loaded
        shadowOf(months).getOnScrollListener().onScroll(months, 0, months.getCount(), months.getCount());
        shadowOf(months).getOnScrollListener().onScrollStateChanged(months, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return months.getExpandableListAdapter().getGroupCount() == 2;
            }
        }));
        ExpandableListAdapter adapter = months.getExpandableListAdapter();
        // Group 1 is last year's month: it shows 12.00 and a visible year divider.
        View older = adapter.getGroupView(1, false, null, months);
        assertEquals("12.00元", ((TextView) older.findViewById(R.id.limit_text)).getText().toString());
        assertEquals(View.VISIBLE, older.findViewById(R.id.transfer_year).getVisibility());
        // the top group, drawn into the older group's recycled row, is this year's and has no year divider
        View top = adapter.getGroupView(0, false, older, months);
        assertEquals("100.00元", ((TextView) top.findViewById(R.id.limit_text)).getText().toString());
        assertEquals(View.GONE, top.findViewById(R.id.transfer_year).getVisibility());
    }
}
