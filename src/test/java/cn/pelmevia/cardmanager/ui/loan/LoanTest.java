/*
 * Tests loan application, loan rating, card offers and online repayment screens under Robolectric
 * against the server StartDriver starts before each test. login registers the fixed mobile number
 * with the SMS code read back from the server, and requestCode reuses that number, so requestCode
 * needs login first. pick and type fill form rows the way a user would, and next waits for and
 * opens the screen that was started. The repayment test adds submit and runScript, which post a
 * web page's form with Jsoup and then invoke the Java object the page's script calls. Results
 * between screens are handed over with shadow receiveResult, because each screen is started
 * separately by the driver.
 */
package cn.pelmevia.cardmanager.ui.loan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowBindingContextImpl;
import cn.pelmevia.cardmanager.SmsProvider;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.CreditCardList;
import cn.pelmevia.cardmanager.model.LoanParams;
import cn.pelmevia.cardmanager.model.UserInfo2;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.service.MessageService;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.ui.account.RepayFailExplainActivity;
import cn.pelmevia.cardmanager.ui.main.MoreFragment;
import cn.pelmevia.cardmanager.ui.more.GetCardActivity;
import cn.pelmevia.cardmanager.ui.more.GetCardProgressActivity;
import cn.pelmevia.cardmanager.ui.more.RepayActivity;
import cn.pelmevia.cardmanager.ui.more.RepayExplainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loans, credit-card application and online repayment, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartDriver driver = new StartDriver();
    /**
     * Set by login; it stays null until then, so requestCode and the mobile assertions depend on
     * login having run.
     */
    private String mobile;

    @Before
    public void setUp() throws Exception {
        driver.startServer();
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    /** A user registered on the stand-in and signed in, with the loan info fields given saved (name, id number). */
    private void login(String... info) throws Exception {
        mobile = "13800000041";
        ApiClient.accountRegisterCode(app, mobile, 0);
        // Registers with the code the server issued for this number and stores the new user id in
        // Ka360Config, which signs the user in.
        Ka360Config.editorUID(app, ApiClient.accountRegister(app, mobile, "secret1", driver.sentCode(mobile)).getUserId());
        // Expects the name then the id number; a single value would fail on info[1], and no values
        // leaves the account info unsaved.
        if (info.length > 0) {
            AccountInfo2 a = ApiClient.getAccountInfo(app);
            a.setName(info[0]);
            a.setIdNumber(info[1]);
            ApiClient.saveAccountInfo(app, a);
        }
    }

    /** The next screen started, checked for its class, then shown. */
    private Activity next(Class<?> expected) throws Exception {
        // Waits up to 3000 ms; if nothing started, the null intent fails the test at getComponent.
        Intent intent = driver.waitForNext(3000);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return driver.start(intent);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the row's picker and confirms the options at the given positions. */
    private void pick(Activity a, int row, int... index) throws Exception {
        a.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // One index means the single numberPicker dialog; otherwise the left and right pickers, so
        // at most two indices are accepted.
        int[] pickers = index.length == 1 ? new int[] {R.id.numberPicker} : new int[] {R.id.leftPicker, R.id.rightPicker};
        for (int i = 0; i < index.length; i++) {
            ((NumberPicker) picker.findViewById(pickers[i])).setValue(index[i]);
        }
        picker.findViewById(R.id.ok_btn).performClick();
        // Gives the OK click 100 ms so the chosen value reaches the form's text.
        driver.settle(100);
    }

    /** The SMS code asked for with the screen's button, as the stand-in issued it. */
    private String requestCode(Activity a) throws Exception {
        a.findViewById(R.id.but_authcode).performClick();
        // The code request goes to the server in the background, so 1000 ms pass before the code
        // is read.
        driver.settle(1000);
        return driver.sentCode(mobile);
    }

    private Activity quickLoan() throws Exception {
        CreditCardList list = ApiClient.fetchCreditCardList(app, null, 10);
        // The form gets the server's loan grade and the first loan product, and its amount and
        // months start from that grade.
        return driver.start(new Intent(app, ApplyLoanActivity.class).putExtra("loanGrade", ApiClient.getLoanGrade(app))
                .putExtra("loan", list.getLoanList().get(0)));
    }

    @Test
    public void aQuickLoanIsAppliedForWithTheSmsCodeAndListedInTheRecords() throws Exception {
        login("张三", "11010519491231002X");
        Activity apply = quickLoan();
        // name, id number and mobile make grade C: 5万 for 12 months, the form starts there
        assertEquals("5万", text(apply, R.id.tv_money));
        assertEquals("12个月", text(apply, R.id.tv_month));
        // Position 1 of the use picker shows "装修", as checked below.
        pick(apply, R.id.ll_use, 1);
        pick(apply, R.id.ll_priority, 0);
        pick(apply, R.id.ll_usetime, 2);
        assertEquals("装修", text(apply, R.id.tv_use));
        // The phone field is filled in with the signed-in user's mobile.
        assertEquals(mobile, text(apply, R.id.ed_phone_num));
        type(apply, R.id.et_authcode, requestCode(apply));
        apply.findViewById(R.id.but_submit).performClick();
        driver.settle(1000);
        Activity success = next(ApplySuccessActivity.class);
        // The success screen shows the amount in units of 万 with one decimal, so 5万 is "5.0万元".
        assertEquals("5.0万元", text(success, R.id.tv_money_loan_success));

        Activity records = driver.start(new Intent(app, RecordLoanActivity.class));
        ListView list = (ListView) records.findViewById(R.id.listview_record);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_money_month_record);
        // The record row shows the amount, two spaces and the months.
        assertEquals("5.0万元  12月", row.getText().toString());
    }

    @Test
    public void anEmptyAmountOrAWrongCodeGetsTheAppsMessage() throws Exception {
        login("张三", "11010519491231002X");
        Activity apply = quickLoan();
        // Both pickers at 0 leave no amount, so submitting only shows the choose-amount toast.
        pick(apply, R.id.ll_money, 0, 0);
        apply.findViewById(R.id.but_submit).performClick();
        assertEquals(app.getString(R.string.choose_money_loan), ShadowToast.getTextOfLatestToast());

        pick(apply, R.id.ll_money, 1, 5);
        // The left picker gives the 万 part and the right picker the 千 part: 1 and 5 read "1万5千".
        assertEquals("1万5千", text(apply, R.id.tv_money));
        pick(apply, R.id.ll_use, 0);
        pick(apply, R.id.ll_priority, 1);
        assertEquals("放贷快", text(apply, R.id.tv_priority));
        // Position 1 is shown as "放贷快" but stored as priority 2 in the private loanParams field,
        // which is read by reflection.
        assertEquals(2, ((LoanParams) ReflectionHelpers.getField(apply, "loanParams")).getPriority());
        pick(apply, R.id.ll_usetime, 0);
        String code = requestCode(apply);
        // Changes only the first digit so the code is always wrong: a first digit of 1 becomes 2,
        // any other becomes 1, for example 4321 gives 1321.
        type(apply, R.id.et_authcode, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        apply.findViewById(R.id.but_submit).performClick();
        driver.settle(1000);
        // The server refuses the code, the app's message for that answer is shown, and the form
        // stays open.
        assertEquals(app.getString(R.string.findback_modile_12111), ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
    }

    @Test
    public void aMortgageLoanIsAppliedForInACityPickedByIndexAndSearch() throws Exception {
        login();
        // the loan info's contact page kept a company phone: the form's mobile is still the user's
        AccountInfo2 saved = ApiClient.getAccountInfo(app);
        saved.setCompanyPhone("057188886666");
        ApiClient.saveAccountInfo(app, saved);
        CreditCardList list = ApiClient.fetchCreditCardList(app, null, 10);
        // This form is given type 3 and the second loan product of the list.
        Activity apply = driver.start(new Intent(app, ApplyLoanOtherActivity.class).putExtra("type", 3)
                .putExtra("loan", list.getLoanList().get(1)));
        type(apply, R.id.et_name, "李四");
        type(apply, R.id.et_idcard, "11010519491231002X");
        apply.findViewById(R.id.ll_zone).performClick();
        // The picker's intent is kept, because its result is handed back with it below.
        Intent pickCity = driver.waitForNext(1000);
        Activity cities = driver.start(pickCity);
        // the index bar, one letter of the stand-in's cities a row, moves the list to a letter's cities
        List<String> letters = new ArrayList<>();
        for (UserInfo2.Zone zone : ApiClient.getUserInfo(app).getZoneList()) {
            if (!letters.contains(zone.getLetter())) {
                letters.add(zone.getLetter());
            }
        }
        View bar = cities.findViewById(R.id.quick_letter);
        // Aims at the middle of the S row of the bar: with a height of 800, eight letters and S at
        // index 6, y = 800 × 6.5 / 8 = 650.
        float y = bar.getHeight() * (letters.indexOf("S") + 0.5f) / letters.size();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("S", text(cities, R.id.tv_title));
        // the search finds a city by its pinyin
        type(cities, R.id.et_search, "shenzhen");
        ListView zones = (ListView) cities.findViewById(R.id.listview_zone);
        assertEquals(2, zones.getAdapter().getCount());
        // Choosing the city finishes the picker, and its result is passed to the form by hand.
        zones.performItemClick(null, 1, 1);
        assertTrue(cities.isFinishing());
        shadowOf(apply).receiveResult(pickCity, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("深圳", text(apply, R.id.tv_zone));

        pick(apply, R.id.ll_variable_2, 0);
        pick(apply, R.id.ll_usetime, 1);
        assertEquals(mobile, text(apply, R.id.et_phone_num));
        type(apply, R.id.et_authcode, requestCode(apply));
        apply.findViewById(R.id.but_submit).performClick();
        driver.settle(1000);
        Activity success = next(ApplySuccessActivity.class);
        // The mortgage form ends on the same success screen, with the mortgage text in place of
        // the term.
        assertEquals("20.0万元", text(success, R.id.tv_money_loan_success));
        assertEquals(app.getString(R.string.loan_mortgage), text(success, R.id.tv_time_loan_success));
    }

    @Test
    public void theLoanInfoFormsAndAPhotoReachTheStandInAndRaiseTheRating() throws Exception {
        login();
        Activity rating = driver.start(new Intent(app, RatingActivity.class));
        // A user with only a registered mobile starts at grade D.
        assertEquals("D", text(rating, R.id.tv_grade_rating));
        ListView parts = (ListView) rating.findViewById(R.id.listview_rating);
        // The first part row opens the loan info form.
        parts.getAdapter().getView(0, null, parts).performClick();
        Intent infoIntent = driver.waitForNext(1000);
        Activity info = driver.start(infoIntent);
        type(info, R.id.et_name, "王五");
        type(info, R.id.et_idcard, "11010519491231002X");
        // a picture picked in the album is uploaded at once
        info.findViewById(R.id.but_album).performClick();
        Intent album = driver.waitForNext(1000);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // An 8 by 8 PNG written to the cache directory serves as the picked picture.
        File photo = new File(app.getCacheDir(), "id.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album's answer carries the file path under "data"; the 1500 ms wait covers its
        // upload.
        shadowOf(info).receiveResult(album, -2, new Intent().putExtra("data", photo.getPath()));
        driver.settle(1500);
        assertEquals(app.getString(R.string.photo_count, 1), text(info, R.id.tv_photo_state));
        // the personal-assets page: a policy amount from the stand-in's options
        ((ViewPager) info.findViewById(R.id.viewpager_info_loan)).setCurrentItem(1);
        // Position 2 of this picker is saved as the policy amount "3_20万以上", as asserted below.
        pick(info, R.id.ll_variable_0, 2);
        // The right title button saves the form and finishes it.
        info.findViewById(R.id.t_right).performClick();
        driver.settle(1000);
        assertTrue(info.isFinishing());

        AccountInfo2 saved = ApiClient.getAccountInfo(app);
        assertEquals("王五", saved.getName());
        assertEquals("3_20万以上", saved.getPolicyAmount());
        // The first photo URL is downloaded again, and its byte count must match the local file's.
        assertEquals(photo.length(), Jsoup.connect(saved.getPhotos().get(0)).ignoreContentType(true).execute().bodyAsBytes().length);
        // name, id number, mobile, photo and policy: grade B, 10万 for 24 months
        shadowOf(rating).receiveResult(infoIntent, shadowOf(info).getResultCode(), null);
        driver.settle(1000);
        assertEquals("B", text(rating, R.id.tv_grade_rating));
        assertEquals("100000元", text(rating, R.id.tv_money_rating));
        // The first part now counts as 80 percent filled.
        assertEquals(app.getString(R.string.rating_percent, 80), ((TextView) parts.getAdapter().getView(0, null, parts)
                .findViewById(R.id.tv_percent_rating)).getText().toString());
    }

    @Test
    public void cardOffersComeFromTheStandInAndEachBanksProgressOpens() throws Exception {
        CreditCardList list = ApiClient.fetchCreditCardList(app, null, 10);
        Activity getCard = driver.start(new Intent(app, GetCardActivity.class).putExtra("creditList", list.getCreditList()));
        ViewPager cards = (ViewPager) getCard.findViewById(R.id.viewpager_getcard);
        // The server's credit list yields three card pages.
        assertEquals(3, cards.getAdapter().getCount());
        assertTrue(StartDriver.texts(getCard).contains("首年免年费"));
        getCard.findViewById(R.id.but_apply).performClick();
        Intent apply = driver.waitForNext(2000);
        // Applying opens the first card's URL, passed as the "url" extra.
        assertEquals(list.getCreditList().get(0).getUrl(), apply.getStringExtra("url"));

        getCard.findViewById(R.id.t_right).performClick();
        Activity progress = next(GetCardProgressActivity.class);
        ListView banks = (ListView) progress.findViewById(R.id.getcard_listview);
        assertEquals(3, banks.getAdapter().getCount());
        // Position 1 opens that bank's progress page in WebViewActivity.
        banks.performItemClick(null, 1, 1);
        Intent page = driver.waitForNext(1000);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.cards.example/standin/progress?type=b_gs", page.getStringExtra("url"));
    }

    /** Sends the page's form as a browser would, with the given fields filled; the stand-in's answer page. */
    private static String submit(String url, String... fields) throws Exception {
        // Only the first form of the fetched page is used.
        Element form = Jsoup.connect(url).get().selectFirst("form");
        Map<String, String> data = new HashMap<>();
        for (Element input : form.select("input[name]")) {
            // Every named input starts with its value attribute, so hidden fields are sent as the
            // page set them.
            data.put(input.attr("name"), input.attr("value"));
        }
        // The arguments are name and value pairs that override or add fields; an odd count fails
        // on fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            data.put(fields[i], fields[i + 1]);
        }
        // The action attribute goes straight to Jsoup.connect, so it must be an absolute URL; the
        // reply comes back as HTML.
        return Jsoup.connect(form.attr("action")).data(data).post().outerHtml();
    }

    /** Runs the answer page's script, a call of the app's bridge, as the WebView would. */
    private static void runScript(WebView view, String page) throws Exception {
        // Finds the first call of the form name.method() with no arguments in the first script
        // element, for example obj.done() gives bridge "obj" and method "done".
        Matcher call = Pattern.compile("(\\w+)\\.(\\w+)\\(\\)").matcher(Jsoup.parse(page).selectFirst("script").data());
        assertTrue(call.find());
        // The name is looked up among the objects the WebView registered as JavaScript interfaces.
        Object bridge = shadowOf(view).getJavascriptInterface(call.group(1));
        Method m = bridge.getClass().getMethod(call.group(2));
        // The method is invoked with no arguments, matching the empty parentheses of the pattern.
        m.invoke(bridge);
    }

    @Test
    @Config(shadows = ShadowBindingContextImpl.class)
    public void repayingOnlineFromTheToolsPageAfterLoginAndConsentReportsTheOrderThroughThePagesBridge() throws Exception {
        // the tools page (MoreFragment) in a plain host, which hands it the login's result as its shell would
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MoreFragment tools = new MoreFragment();
        // commitNow attaches the fragment synchronously, so its views can be found right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tools).commitNow();
        // its SMS scan puts the bank SMS's card in the card bag (a fresh one: no singleton of an earlier test)
        ReflectionHelpers.setStaticField(DBHelper.class, "dbHelper", null);
        ReflectionHelpers.setStaticField(MessageService.class, "instance", null);
        ShadowBindingContextImpl.reset();
        SmsProvider.register();
        // The fake SMS provider now holds one bank message for the scan to find.
        SmsProvider.receive("95588", "您尾号1234的信用卡03月05日消费人民币500.00元。【工商银行】");
        host.findViewById(R.id.iv_sms_scan).performClick();
        // Polls up to 100 times, 100 ms apart, until the scan has stored a card.
        for (int i = 0; i < 100 && DBHelper.getInstance(app).queryCard().isEmpty(); i++) {
            driver.settle(100);
        }
        assertEquals("1234", DBHelper.getInstance(app).queryCard().get(0).getC_num());
        // No one is signed in yet, so repaying opens the login screen first.
        host.findViewById(R.id.iv_repay).performClick();
        Intent loginIntent = driver.waitForNext(1000);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        login();
        // Request code 110 with RESULT_OK is what the fragment receives after login, which then
        // opens RepayActivity.
        tools.onActivityResult(110, Activity.RESULT_OK, null);
        Activity repay = next(RepayActivity.class);
        // RepayActivity starts its explanation screen first.
        Intent explainIntent = driver.waitForNext(1000);
        Activity explain = driver.start(explainIntent);
        assertEquals(RepayExplainActivity.class, explain.getClass());
        // The consent box must be ticked before next is pressed.
        explain.findViewById(R.id.cb_repay_explain).performClick();
        explain.findViewById(R.id.btn_repay_explain_next).performClick();
        // Passing the explanation's result back lets RepayActivity load its web page.
        shadowOf(repay).receiveResult(explainIntent, shadowOf(explain).getResultCode(), null);
        driver.settle(1000);
        WebView web = (WebView) repay.findViewById(R.id.mWebView);
        // Posts the loaded page's form with a card number and an amount of 500.
        String page = submit(shadowOf(web).getLastLoadedUrl(), "card", "6225880000000001", "amount", "500");
        runScript(web, page);
        driver.settle(1000);
        assertTrue(repay.isFinishing());
        // The server must have recorded exactly one submit report, whose orderId equals the type
        // of the first "repay" record.
        List<JSONObject> reports = driver.getServer().records("repay/submit");
        assertEquals(1, reports.size());
        assertEquals(driver.getServer().records("repay").get(0).getString("type"), reports.get(0).getString("orderId"));
        // the consent is kept: the next repayment opens its page at once
        Activity again = driver.start(new Intent(app, RepayActivity.class));
        assertTrue(shadowOf((WebView) again.findViewById(R.id.mWebView)).getLastLoadedUrl().contains("/standin/repay"));
    }

    @Test
    public void theRepayScreensNothingStartsOpenByTheirIntents() throws Exception {
        // the services version: its explanation first, and back there closes both
        Activity repay = driver.start(new Intent(app, cn.pelmevia.cardmanager.ui.server.RepayActivity.class));
        Intent explainIntent = driver.waitForNext(1000);
        Activity explain = driver.start(explainIntent);
        assertEquals(cn.pelmevia.cardmanager.ui.server.RepayExplainActivity.class, explain.getClass());
        // The left title button leaves the explanation, and its result then closes the repay
        // screen as well.
        explain.findViewById(R.id.t_left).performClick();
        shadowOf(repay).receiveResult(explainIntent, shadowOf(explain).getResultCode(), null);
        assertTrue(repay.isFinishing());
        // a failed repayment's explanation, and its service number in the dialer
        Activity fail = driver.start(new Intent(app, RepayFailExplainActivity.class).putExtra("transStatusDetail", "卡号有误"));
        assertEquals("卡号有误", text(fail, R.id.repay_fail_explain_detail));
        fail.findViewById(R.id.repay_fail_explain_tel).performClick();
        // The service number asks for confirmation in a dialog; OK starts the dialer with a tel:
        // URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("tel:400-000-0000", shadowOf(fail).getNextStartedActivity().getDataString());
    }
}
