/*
 * Exercises the wallet screens. A debit card is added through the bank list and e-bank form,
 * online accounts and a mailbox credit card through their login screens, and each lands on a
 * WalletFragment page. The balance and detail screens, account deletion and the wealth tab in
 * MainActivity are also covered. Most steps follow one path: start a screen with the driver,
 * click, take the intent its shadow recorded and start that, then call run() so services and the
 * looper finish. Intents started for a result are answered with receiveResult. The adders
 * loginDialog, addOnline, addMailbox and addDebitCard create the accounts that wallet(), page()
 * and openFirst() later read from the server.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowBindingContextImpl;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.model.BankCard;
import cn.pelmevia.cardmanager.model.WealthDetail;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.more.RepayActivity;
import cn.pelmevia.cardmanager.ui.wallet.detail.CreditCardDetailActivity2;
import cn.pelmevia.cardmanager.ui.wallet.detail.FundDetailActivity;
import cn.pelmevia.cardmanager.ui.wallet.detail.PayDetailActivity;
import cn.pelmevia.cardmanager.service.AddAccountService2;
import cn.pelmevia.cardmanager.ui.main.MainActivity;
import cn.pelmevia.cardmanager.ui.main.WalletFragment;
import cn.pelmevia.cardmanager.ui.wallet.detail.DateActivity;
import cn.pelmevia.cardmanager.ui.wallet.detail.DebitCardDetailActivity2;
import cn.pelmevia.cardmanager.util.CacheUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet: linked bank, Yu'e Bao and Alipay accounts added through the login dialog and the
 * server stand-in's sign-in, their pages, balance and details, and the wealth tab. The screens are
 * started with the intents their callers send (MainActivity runs as the host, as the adds report
 * to it); each activity result is handed back as Android does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBindingContextImpl.class)
public class WalletTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        driver.startServer();
        UserSession.setUserId(app, "wallet-user");
        // The controller is dropped; only the side effects of setting up MainActivity are needed.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    /** Runs the started services (AddAccountService2) and the main looper for ms, the pages' background work with them. */
    private void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                // Only AddAccountService2 is built. Any other started service is taken off the
                // queue and dropped, so the while loop still ends.
                if (service.getComponent().getClassName().equals(AddAccountService2.class.getName())) {
                    Robolectric.buildService(AddAccountService2.class, service).create().startCommand(0, 1);
                }
            }
            driver.settle(100);
            Thread.sleep(50);
        }
    }

    private static String text(Activity a, int id) {
        // Looking up through the decor view finds ids anywhere in the window. The cast fails if
        // the id is not a TextView.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The login dialog a login screen started, run to its end; an image code is answered wrong first, an SMS code right. */
    private Intent loginDialog(Activity from) throws Exception {
        // The caller must have started DialogActivity for a result; otherwise started is null or
        // the class assertion fails.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), started.intent.getComponent().getClassName());
        DialogActivity dialog = (DialogActivity) driver.start(started.intent);
        run(1500);
        // Some sign-ins skip the image code step, so the field may be missing; "ZZZZ" is answered
        // first to check the error message.
        if (dialog.findViewById(R.id.et_authcode_dialog) != null) {
            ((EditText) dialog.findViewById(R.id.et_authcode_dialog)).setText("ZZZZ");
            dialog.findViewById(R.id.tv_sure_dialog).performClick();
            run(1500);
            assertEquals("验证码错误，请重新输入", text(dialog, R.id.tv_msg_authcode_dialog));
            ((EditText) dialog.findViewById(R.id.et_authcode_dialog)).setText(driver.getServer().walletCode());
            dialog.findViewById(R.id.tv_sure_dialog).performClick();
            run(1500);
        }
        // The SMS step is likewise optional and, when present, gets the right code at once.
        if (dialog.findViewById(R.id.et_sms2_authcode_dialog) != null) {
            ((EditText) dialog.findViewById(R.id.et_sms2_authcode_dialog)).setText(driver.getServer().walletCode());
            dialog.findViewById(R.id.tv_sms_sure_dialog).performClick();
            run(1500);
        }
        assertTrue(dialog.isFinishing());
        Intent result = shadowOf(dialog).getResultIntent();
        // Hands the dialog's code and intent back to the caller as Android would, so the login
        // screen can react by finishing or setting its own result.
        shadowOf(from).receiveResult(started.intent, shadowOf(dialog).getResultCode(), result);
        return result;
    }

    /** The wallet as the wealth tab's title button opens it, on the page of accountType. */
    private WalletFragment wallet(int accountType) throws Exception {
        // The extras are the ones the title button sends: 114 under "type", and accountType, which
        // picks the page shown. The 2.5 s run gives the pages time to load their accounts.
        WalletFragment wallet = (WalletFragment) driver.start(new Intent(app, WalletFragment.class)
                .putExtra("type", 114).putExtra("accountType", accountType));
        run(2500);
        return wallet;
    }

    @Test
    public void aDebitCardIsAddedThroughItsBanksFormAndImageCodeAndListedOnTheBankPage() throws Exception {
        Activity options = driver.start(new Intent(app, AddAssetOptionActivity.class));
        options.findViewById(R.id.but_debit_add_asset).performClick();
        Activity banks = driver.start(shadowOf(options).getNextStartedActivity());
        run(1000);
        ListView list = (ListView) banks.findViewById(R.id.lv_bank_list);
        // Finds the bank's row by building each row's view until its name text matches; the
        // position found is what the click uses.
        int cmb = 0;
        while (!"招商银行".equals(((TextView) list.getAdapter().getView(cmb, null, list).findViewById(R.id.tv_bankname_item_banklist)).getText())) {
            cmb++;
        }
        // The click passes no view, only the position, which is enough to start the bank's form.
        list.performItemClick(null, cmb, cmb);
        Activity form = driver.start(shadowOf(banks).getNextStartedActivity());
        run(1000);
        assertEquals("卡号登录", text(form, R.id.tv_tab_0));
        ((EditText) form.findViewById(R.id.et_form_0)).setText("6225880112345678");
        ((EditText) form.findViewById(R.id.et_form_1)).setText("123");
        form.findViewById(R.id.but_request_ebank_login).performClick();
        // A three-character password is rejected by a toast before any dialog starts.
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_form_1)).setText("secret12");
        form.findViewById(R.id.but_request_ebank_login).performClick();
        Intent result = loginDialog(form);
        assertTrue(result.getBooleanExtra("close", false));
        // 605 is the result code the form must set after a successful login.
        assertEquals(605, shadowOf(form).getResultCode());

        WalletFragment wallet = wallet(0);
        assertTrue(StartDriver.texts(wallet).toString(), StartDriver.texts(wallet).contains("招商银行"));
        // The card number is shown masked to its first and last four digits: 6225880112345678
        // becomes 6225********5678. The row read is list child 1.
        assertEquals("6225********5678", text(page(wallet).getListView().getChildAt(1), R.id.tv_cardnum_item_card));
    }

    /** Logs in through a login screen's form (username and password fields) and the login dialog. */
    private void addOnline(Class<? extends Activity> screen, String user) throws Exception {
        addOnline(new Intent(app, screen), user);
    }

    /**
     * The login screens share field and button ids, so one helper serves both. It returns the
     * login activity so callers can pass its result on.
     */
    private Activity addOnline(Intent intent, String user) throws Exception {
        Activity login = driver.start(intent);
        ((EditText) login.findViewById(R.id.et_username_alipay)).setText(user);
        ((EditText) login.findViewById(R.id.et_password_alipay)).setText("secret12");
        login.findViewById(R.id.but_login_alipay).performClick();
        assertTrue(loginDialog(login).getBooleanExtra("close", false));
        assertTrue(login.isFinishing());
        return login;
    }

    /** A credit card by its mailbox: the add-mode screen of bank 1, the mailbox form, the login dialog. */
    private void addMailbox(String user) throws Exception {
        // The bank comes from CardDatabase with arguments 1 and 1, and is passed to the add-mode
        // screen under "bank".
        Activity mode = driver.start(new Intent(app, CreditAddModeActivity.class)
                .putExtra("bank", CardDatabase.getInstance(app).getBankInfo(1, 1)));
        mode.findViewById(R.id.riv_add_by_email).performClick();
        Activity mail = driver.start(shadowOf(mode).getNextStartedActivity());
        ((EditText) mail.findViewById(R.id.et_user)).setText(user);
        ((EditText) mail.findViewById(R.id.et_psd)).setText("secret12");
        ((EditText) mail.findViewById(R.id.et_single_pwd)).setText("single12");
        mail.findViewById(R.id.button).performClick();
        assertTrue(loginDialog(mail).getBooleanExtra("close", false));
    }

    @Test
    public void alipayYuebaoAndMailboxAccountsAreListedOnTheirPages() throws Exception {
        addOnline(AlipayLoginActivity.class, "pay@example.com");
        addOnline(AlifundLoginActivity.class, "fund@example.com");
        addMailbox("bills");
        // Pages 1, 2 and 0 are checked separately, each built by a new wallet() call after all
        // three adds.
        assertTrue(StartDriver.texts(wallet(1)).contains("pay@example.com"));
        assertTrue(StartDriver.texts(wallet(2)).contains("fund@example.com"));
        // The mailbox card on page 0 is recognised only by one character in the page's texts.
        assertTrue(StartDriver.texts(wallet(0)).contains("信"));
    }

    /** The first row of the wallet page of accountType, clicked as a person does. */
    private Activity openFirst(int accountType) throws Exception {
        return openFirst(wallet(accountType));
    }

    private Activity openFirst(WalletFragment wallet) throws Exception {
        ListView list = page(wallet).getListView();
        // Clicks the row at child index 1 and position 1, then starts whatever the wallet
        // recorded, which is the balance screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity balance = driver.start(shadowOf(wallet).getNextStartedActivity());
        run(2000);
        return balance;
    }

    /** The wallet's page shown. */
    private static PagerBaseFragment page(WalletFragment wallet) {
        ViewPager pager = (ViewPager) wallet.findViewById(R.id.viewpager_wallet);
        // Casts the adapter's item at the pager's current index to PagerBaseFragment.
        return (PagerBaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    @Test
    public void anAlipayOrYuebaoAccountAddedInTheOpenWalletShowsOnItsOwnPageAndOpensItsDetails() throws Exception {
        WalletFragment wallet = (WalletFragment) driver.start(new Intent(app, WalletFragment.class)); // the wealth tab's title button
        int[] buttons = { R.id.but_zfb_add_asset, R.id.but_yeb_add_asset };
        // pages and details pair up by index with buttons: index 0 is the first online add, index
        // 1 the second.
        Class<?>[] pages = { PayOnlineFragment.class, FinanceFragment.class }, details = { PayDetailActivity.class, FundDetailActivity.class };
        for (int i = 0; i < 2; i++) {
            wallet.findViewById(R.id.t_right).performClick();
            ShadowActivity.IntentForResult toOptions = shadowOf(wallet).getNextStartedActivityForResult();
            Activity options = driver.start(toOptions.intent);
            options.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult toLogin = shadowOf(options).getNextStartedActivityForResult();
            Activity login = addOnline(toLogin.intent, i == 0 ? "pay@example.com" : "fund@example.com");
            // Results go back inner first: the login's result to the options screen, then the
            // options screen's result to the wallet. This matches the order in which Android
            // delivers them as the chain closes.
            shadowOf(options).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            shadowOf(wallet).receiveResult(toOptions.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
            run(1500);
            // After the results arrive, the wallet must have switched to the page of the account
            // just added.
            assertEquals(pages[i], page(wallet).getClass());
            Activity balance = openFirst(wallet);
            balance.findViewById(R.id.income_expand_tv).performClick();
            Intent toDetails = shadowOf(balance).getNextStartedActivity();
            assertEquals(details[i].getName(), toDetails.getComponent().getClassName());
            // a row and its dialog show the record's amount
            Activity detail = driver.start(toDetails);
            run(1500);
            View row = ((ListView) detail.findViewById(R.id.listview)).getChildAt(1);
            // The amount must look like "￥12.50": the sign, digits, a dot and exactly two
            // decimals.
            assertTrue(text(row, R.id.tv_money), text(row, R.id.tv_money).matches("￥[0-9]+\\.[0-9]{2}"));
            row.findViewById(R.id.ll_item_detail_balance).performClick();
            // substring(1) drops the currency sign, so "￥12.50" is compared as "12.50" with the
            // dialog's amount.
            assertEquals(text(row, R.id.tv_money).substring(1), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_money_detail_dialog));
        }
    }

    @Test
    public void theBalanceIsBroughtUpToDateAndOpensEachAccountsDetailsAndTheMonthPicker() throws Exception {
        addDebitCard();
        // a debit card: opening it logs in again (AddAccountService) and keeps the balance in its history
        Activity balance = openFirst(0);
        String shown = text(balance, R.id.balance_tv);
        // The balance must look like "123.45元", with two decimals followed by the unit character.
        assertTrue(shown, shown.matches("[0-9]+\\.[0-9]{2}元"));
        // After opening a debit card once, its history list holds exactly one entry.
        assertEquals(1, ((ListView) balance.findViewById(R.id.listview)).getAdapter().getCount());
        balance.findViewById(R.id.income_expand_tv).performClick();
        Activity detail = driver.start(shadowOf(balance).getNextStartedActivity());
        assertTrue(detail instanceof DebitCardDetailActivity2);
        run(1500);
        detail.findViewById(R.id.month_item0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        Activity months = driver.start(picker.intent);
        assertTrue(months instanceof DateActivity);
        ListView monthList = (ListView) months.findViewById(R.id.listView);
        monthList.getAdapter().getView(0, null, monthList).findViewById(R.id.ll_month).performClick();
        // Picking the first month must finish the picker with result code 1101.
        assertEquals(1101, shadowOf(months).getResultCode());

        // Alipay and Yu'e Bao have their own details; a credit card also repays
        addOnline(AlipayLoginActivity.class, "pay@example.com");
        addOnline(AlifundLoginActivity.class, "fund@example.com");
        addMailbox("bills");
        Class<?>[] details = { PayDetailActivity.class, FundDetailActivity.class };
        // Types 1 and 2 map to details[type - 1], so 1 expects PayDetailActivity and 2 expects
        // FundDetailActivity.
        for (int type = 1; type <= 2; type++) {
            balance = openFirst(type);
            balance.findViewById(R.id.income_expand_tv).performClick();
            assertEquals(details[type - 1].getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
        }
        // The credit card is fetched from the server, where addMailbox put it, and passed directly
        // because openFirst only reaches list rows.
        balance = driver.start(new Intent(app, BalanceActivity2.class).putExtra("accountType", 0)
                .putExtra("card", creditCard()));
        run(1500);
        balance.findViewById(R.id.repay_btn).performClick();
        assertEquals(RepayActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
        balance.findViewById(R.id.income_expand_tv).performClick();
        assertEquals(CreditCardDetailActivity2.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
    }

    private BankCard creditCard() throws Exception {
        // Returns the first card with card type 1, or null if the server has none, which makes the
        // caller's screen start without a card.
        for (BankCard card : ApiClient.fetchCards(app).getCards()) {
            if (card.getCardType() == 1) {
                return card;
            }
        }
        return null;
    }

    private void addDebitCard() throws Exception {
        // The bank comes from CardDatabase with arguments 12 and 0. Unlike the other adders, the
        // dialog's result is not checked here.
        Activity ebank = driver.start(new Intent(app, EBankLoginActivity2.class).putExtra("bank", CardDatabase.getInstance(app).getBankInfo(12, 0)));
        run(1000);
        ((EditText) ebank.findViewById(R.id.et_form_0)).setText("6222020012345678");
        ((EditText) ebank.findViewById(R.id.et_form_1)).setText("secret12");
        ebank.findViewById(R.id.but_request_ebank_login).performClick();
        loginDialog(ebank);
    }

    @Test
    public void theWealthTabShowsTheSummaryAndItsButtonsOpenTheWallet() throws Exception {
        addDebitCard();
        MainActivity main = (MainActivity) driver.start(new Intent(app, MainActivity.class));
        main.walletTab.performClick();
        run(1500);
        // The amount on the tab and the "WealthDetail" cache entry must both equal the bank
        // balance the server reports now.
        String bankBalance = ApiClient.requestWealthDetail(app).getBankBalance();
        assertEquals(bankBalance, text(main, R.id.tv_amount_page));
        assertEquals(bankBalance, ((WealthDetail) CacheUtils.read(app, "WealthDetail")).getBankBalance());
        main.findViewById(R.id.btn_wallet_page).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WalletFragment.class.getName(), open.getComponent().getClassName());
        // The default of -1 separates a missing extra from page 0.
        assertEquals(0, open.getIntExtra("accountType", -1));

        // the title button: the wallet with its bank, finance and payment pages
        main.rightButton.performClick();
        // The title button starts the wallet for a result, and its intent is run as-is.
        Activity wallet = driver.start(shadowOf(main).getNextStartedActivityForResult().intent);
        assertTrue(StartDriver.texts(wallet).containsAll(java.util.Arrays.asList("银行", "理财", "支付")));
    }

    @Test
    public void anAccountDeletedFromItsPageIsGone() throws Exception {
        addOnline(AlipayLoginActivity.class, "pay@example.com");
        WalletFragment wallet = wallet(1);
        ViewPager pager = (ViewPager) wallet.findViewById(R.id.viewpager_wallet);
        // Item 2 is read directly instead of through page(), so the online-payment page is used
        // whatever page is current.
        PagerBaseFragment page = (PagerBaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2); // the online-payment page
        ListView list = page.getListView();
        // The long click is called through the listener, which puts the rows into delete mode; the
        // short run lets the delete icon appear.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        run(300);
        list.getChildAt(1).findViewById(R.id.iv_deleter_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_dialog).performClick();
        run(2000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Header views are subtracted, so zero means no account rows remain.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // The server's list must be empty too, not only the page.
        assertEquals(0, ApiClient.getAccounts(app).getAccounts().size());
    }

    @Test
    public void aWayTheServerHasClosedShowsItsMessageInsteadOfItsForm() throws Exception {
        // Opening the options screen first fetches which ways the server has closed; the mode
        // screen relies on that answer.
        driver.start(new Intent(app, AddAssetOptionActivity.class)); // it asks the server which ways are closed
        run(1000);
        Activity mode = driver.start(new Intent(app, CreditAddModeActivity.class)
                .putExtra("bank", CardDatabase.getInstance(app).getBankInfo(2, 1)));
        mode.findViewById(R.id.riv_add_by_email).performClick();
        assertEquals("广发银行信用卡的邮箱导入正在维护，请稍后再试", ShadowToast.getTextOfLatestToast());
        // With the way closed, only a toast appears and no form is started.
        assertEquals(null, shadowOf(mode).getNextStartedActivity());
    }
}
