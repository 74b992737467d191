/*
 * Exercises adding a card from the add-card choice screen, following the online-banking path all
 * the way: bank list, a web login page served by the driver's server, the verification-code screen
 * and the bill import. Web forms are submitted with Jsoup against that server, and the answer link
 * is passed to the WebView's client by hand as a navigation. Waits go through until, which turns
 * the looper in 100 ms steps so background answers and pushes reach the test thread. The database
 * singleton, animators and the bound-service shadow are reset before every test.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pelmevia.cardmanager.Ka360Context;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowBindingContextImpl;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.BillBaseActivity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding cards (AddCardSelectActivity, started as its callers do) by hand, by mailbox and from online banking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowBindingContextImpl.class })
public class EbankImportTest {

    // The number typed into the bank's form, and later looked up as the imported card's number.
    public static final String ACCOUNT = "6225880012345678";

    private final StartDriver driver = new StartDriver();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Field f = DBHelper.class.getDeclaredField("dbHelper");
        f.setAccessible(true);
        f.set(null, null);
        // animators an earlier test left running would keep new ones from getting frames
        ValueAnimator.clearAllAnimations();
        // The shadow keeps bound services in statics that survive between tests, so they are
        // cleared here.
        ShadowBindingContextImpl.reset();
        driver.startServer();
    }

    @After
    public void tearDown() {
        ValueAnimator.clearAllAnimations();
        driver.stopServer();
    }

    // Starts a new choice screen on every call, so each click in the first test starts from a
    // screen no earlier click has changed.
    private Activity select() throws Exception {
        return driver.start(new Intent(app, AddCardSelectActivity.class));
    }

    private String next(View click) throws Exception {
        click.performClick();
        // Waits up to 3000 ms; a click that starts nothing gives null and throws on getComponent.
        return driver.waitForNext(3000).getComponent().getClassName();
    }

    @Test
    public void byHandOpensTheFirstFormAndBankOrMailboxAskForALoginFirst() throws Exception {
        // By hand needs no login. The bank and mailbox icons go to the login screen with a
        // please-login toast until a user id is set.
        assertEquals(AddCardOneActivity.class.getName(), next(select().findViewById(R.id.iv_home_manual)));
        assertEquals(LoginActivity.class.getName(), next(select().findViewById(R.id.iv_home_bank)));
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        UserSession.setUserId(app, "u1");
        assertEquals(AddMailScanActivity.class.getName(), next(select().findViewById(R.id.iv_home_mail)));
        assertEquals(EbankShowListActivity.class.getName(), next(select().findViewById(R.id.iv_home_bank)));
    }

    /** Sends the page's form as a browser would, with the given fields filled; the answer page's link. */
    public static String submit(String url, String... fields) throws Exception {
        // Takes the first form on the fetched page and prefills every named input with its page
        // value, hidden ones included. The given pairs then overwrite those values; an odd count
        // of fields throws ArrayIndexOutOfBoundsException. The action attribute is used as
        // written, not resolved against the page. The result is the href of the first link on the
        // answer page.
        Element form = Jsoup.connect(url).get().selectFirst("form");
        Map<String, String> data = new HashMap<>();
        for (Element input : form.select("input[name]")) {
            data.put(input.attr("name"), input.attr("value"));
        }
        for (int i = 0; i < fields.length; i += 2) {
            data.put(fields[i], fields[i + 1]);
        }
        return Jsoup.connect(form.attr("action")).data(data).post().selectFirst("a").attr("href");
    }

    /** Runs the looper until the condition holds (a push or a background answer has come), at most 10 s of its clock. */
    private boolean until(java.util.function.BooleanSupplier condition) throws Exception {
        // The condition is checked before each 100 ms step and once more at the end, so a
        // condition already true costs no time, and one still false after 100 steps returns false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            driver.settle(100);
        }
        return condition.getAsBoolean();
    }

    private void enterCode(Activity identify, String code) throws Exception {
        ((EditText) identify.findViewById(R.id.et_ebank_verification)).setText(code);
        Thread.sleep(2100); // the screen takes one press every two seconds
        // A press sooner than two seconds after the previous one would be ignored, so every entry
        // sleeps first in real time.
        identify.findViewById(R.id.ebank_finish_bt).performClick();
    }

    @Test
    public void anOnlineBankLoginImportsTheAccountsCardAfterAWrongCodeIsRefused() throws Exception {
        // The user id set here shows up in the login page's URL below.
        UserSession.setUserId(app, "u1");
        Activity list = driver.start(new Intent(app, EbankShowListActivity.class));
        ListView banks = (ListView) list.findViewById(R.id.bank_listview);
        assertTrue(until(() -> banks.getCount() == 3));
        // Row 0's child view is clicked; the login title then shows that bank's name.
        banks.performItemClick(banks.getChildAt(0), 0, 0);
        Intent loginIntent = driver.waitForNext(1000);
        EbankLoginActivity login = (EbankLoginActivity) driver.start(loginIntent);
        assertEquals("招商银行", ((TextView) login.findViewById(R.id.t_center)).getText().toString());
        WebView web = (WebView) login.findViewById(R.id.mywebview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.endsWith("bankId=1&userId=u1"));

        // an empty password: the bank's answer is shown in the app's dialog
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, submit(page, "account", ACCOUNT, "cardType", "1"));
        assertEquals("请输入账号和密码", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ebankweb_codefail)).getText().toString());

        // With a password the answer link leads to the code step, and its sessionId query
        // parameter names this login on the server.
        String code = submit(page, "account", ACCOUNT, "password", "secret", "cardType", "1");
        assertTrue(until(() -> ((Ka360Context) app).getPushSession() != null)); // the code-ready push reaches the login page first
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, code);
        // The client starts the identify screen; the wait below lasts until its code row turns
        // visible.
        Activity identify = driver.start(driver.waitForNext(1000));
        assertTrue(until(() -> identify.findViewById(R.id.ll_ebank_three_code).getVisibility() == View.VISIBLE));
        assertEquals("招商银行", ((TextView) identify.findViewById(R.id.tv_ebank_three_name)).getText().toString());
        String sessionId = android.net.Uri.parse(code).getQueryParameter("sessionId");
        // Asks the test server for the code it issued to this session, so the test can choose a
        // wrong code or send the right one.
        String right = driver.getServer().ebankCode(sessionId);

        // a wrong code: the bank refuses it, the app says so and a new code is asked for
        enterCode(identify, "0000".equals(right) ? "0001" : "0000");
        Intent baseIntent = driver.waitForNext(3000);
        assertEquals("EbankIdentifyCodeActivity", baseIntent.getStringExtra("from"));
        BillBaseActivity base = (BillBaseActivity) driver.start(baseIntent);
        // Keeps the current dialog so the wait can tell the refusal dialog apart from the one the
        // empty-password step left.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("验证码错误", ((TextView) refused.findViewById(R.id.tv_ebankweb_codefail)).getText().toString());
        refused.findViewById(R.id.but_ebankweb_ok).performClick();
        // OK on the refusal finishes the base screen with result 1.
        assertEquals(1, shadowOf(base).getResultCode());
        // Hands result 1 back to the identify screen as Android would; the screen then asks for a
        // new code and shows the code row again.
        shadowOf(identify).receiveResult(baseIntent, 1, null);
        assertTrue(until(() -> identify.findViewById(R.id.ll_ebank_three_code).getVisibility() == View.VISIBLE));

        // the new code: the account's card and bill come in
        enterCode(identify, driver.getServer().ebankCode(sessionId));
        base = (BillBaseActivity) driver.start(driver.waitForNext(3000));
        // The import runs against the server in the background, so the result screen's intent is
        // given up to 60 s.
        Intent result = driver.waitForNext(60000);
        assertEquals(BillResultActivity.class.getName(), result.getComponent().getClassName());
        // 200 on the base screen marks the import's success, against 1 for the refused code above.
        assertEquals(200, shadowOf(base).getResultCode());
        Activity shown = driver.start(result);
        assertTrue(StartDriver.texts(shown).contains("新发现1张信用卡"));
        assertNotNull(DBHelper.getInstance(app).queryCardByCNum(ACCOUNT));
    }

    @Test
    public void aBrokenCodePageClosesAndACodeOfTheWrongFormIsNotSent() throws Exception {
        // A urlInfo that is not a query string makes the screen toast a network error and finish
        // at once with result 1.
        Activity broken = driver.start(new Intent(app, EbankIdentifyCodeActivity.class).putExtra("urlInfo", "broken"));
        assertEquals("网络出现异常，请返回重试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(broken).getResultCode());
        assertTrue(broken.isFinishing());

        // A well-formed urlInfo carrying the fields this screen reads from the online-banking
        // flow.
        Activity identify = driver.start(new Intent(app, EbankIdentifyCodeActivity.class).putExtra("urlInfo",
                "accountName=" + ACCOUNT + "&userId=u1&bankId=1&cardType=1&sessionId=E1&codeWaitTime=60"));
        // Letters with a dash fail the format check and a blank code fails the empty check; each
        // gives its own toast.
        enterCode(identify, "a1-b2");
        assertEquals(app.getString(R.string.findback_yzm_regex), ShadowToast.getTextOfLatestToast());
        enterCode(identify, " ");
        assertEquals(app.getString(R.string.findback_yzm_input), ShadowToast.getTextOfLatestToast());
        // A null within 500 ms shows that neither entry started a screen.
        assertEquals(null, driver.waitForNext(500));
    }
}
