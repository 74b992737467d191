/*
 * Exercises FrameActivity's services and settings tabs end to end against the driver's local
 * server. setUp starts the frame, and tab() clicks a tab and returns the child activity its
 * LocalActivityManager shows. next() takes the next started intent, checks its class and starts
 * it, and login() registers and signs in a user whenever a service asks for one. Web flows run
 * without a browser: submit() posts a page's form with jsoup and returns the answer page.
 * runScript() then parses that page's bridge call and invokes the matching method on the object
 * the WebView registered. Outcomes are read from the server's records, the intents started and the
 * bundled assets.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowLocalActivityManager;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.ui.account.RegisterActivity;
import cn.pelmevia.cardmanager.ui.setting.HelpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services tab's jobs from the program's main screen, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ServicesTest {

    private final StartDriver driver = new StartDriver();
    /**
     * Set in setUp; tab() reads its current child activity and login() hands the sign-in result to
     * it.
     */
    private FrameActivity frame;

    @Before
    public void setUp() throws Exception {
        driver.startServer();
        frame = (FrameActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class));
    }

    @After
    public void tearDown() {
        driver.stopServer();
        // Clears the location the map test sets, so later tests do not see it.
        System.clearProperty("standin.location");
    }

    private Activity tab(int tabId) throws Exception {
        // The frame's tabs host child activities rather than fragments, so the current one is
        // fetched after 300 ms of looper time lets it start.
        frame.findViewById(tabId).performClick();
        driver.settle(300);
        return frame.getLocalActivityManager().getCurrentActivity();
    }

    /** The next screen started, checked for its class, then shown. */
    private Activity next(Class<?> expected) throws Exception {
        // Waits up to 2 s and fails on a different screen before starting anything.
        Intent intent = driver.waitForNext(2000);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return driver.start(intent);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Signs in through LoginActivity (a user registered on the stand-in) and hands its result to the frame. */
    private void login(int requestCode) throws Exception {
        String mobile = "13900000009";
        ApiClient.accountRegisterCode(frame, mobile, 0);
        // The code comes from the server's record of what it sent to this number, so registration
        // follows the request for it.
        ApiClient.accountRegister(frame, mobile, "secret9", driver.getServer().sentCode(mobile));
        // The service clicked before login() started LoginActivity because nobody was signed in;
        // that intent is taken here.
        Activity login = next(LoginActivity.class);
        type(login, R.id.account_edit, mobile);
        type(login, R.id.psw_edit, "secret9");
        login.findViewById(R.id.login_btn).performClick();
        // Gives the login answer 1.5 s to arrive; the screen finishes only on success.
        driver.settle(1500);
        assertTrue(login.isFinishing());
        // Uses the request code of the service that asked, 1100 or 1600 below, after which the
        // frame opens that service.
        shadowOf(frame).callOnActivityResult(requestCode, shadowOf(login).getResultCode(), null);
    }

    private static WebView webView(Activity a) {
        View v = a.findViewById(R.id.mWebView);
        // Screens name their WebView either mWebView or mywebview; mWebView is tried first.
        return (WebView) (v != null ? v : a.findViewById(R.id.mywebview));
    }

    /** Sends the page's form as a browser would, with the given fields filled; the stand-in's answer page. */
    private static String submit(String page, String... fields) throws Exception {
        Element form = Jsoup.parse(page).selectFirst("form");
        Map<String, String> data = new HashMap<>();
        // Starts from the form's own input values, hidden ones included, so fields the page fills
        // in itself are sent too.
        for (Element input : form.select("input[name]")) {
            data.put(input.attr("name"), input.attr("value"));
        }
        // The given fields come as name/value pairs and override those values; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            data.put(fields[i], fields[i + 1]);
        }
        // Posts to the form's action URL and returns the answer page's whole HTML.
        return Jsoup.connect(form.attr("action")).data(data).post().outerHtml();
    }

    /** Runs the answer page's script, a call of the app's bridge with string arguments, as the WebView would. */
    private static void runScript(WebView view, String page) throws Exception {
        // Matches name.method(args); in the first script element: group 1 is the bridge name,
        // group 2 the method, group 3 the raw arguments.
        Matcher call = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\);").matcher(Jsoup.parse(page).selectFirst("script").data());
        assertTrue(call.find());
        List<String> args = new ArrayList<>();
        // Takes each single-quoted argument, allowing backslash escapes inside, then strips the
        // backslashes: 'a\'b' becomes a'b.
        Matcher arg = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'").matcher(call.group(3));
        while (arg.find()) {
            args.add(arg.group(1).replaceAll("\\\\(.)", "$1"));
        }
        // Looks up the object the app registered under that name and calls every public method
        // with that name and argument count, passing the strings as they are.
        Object bridge = shadowOf(view).getJavascriptInterface(call.group(1));
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(call.group(2)) && m.getParameterCount() == args.size()) {
                m.invoke(bridge, args.toArray());
            }
        }
    }

    private static String asset(Activity a, String path) throws Exception {
        try (InputStream in = a.getAssets().open(path)) {
            // The \A delimiter makes next() return the whole file as one token; try-with-resources
            // closes the stream.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void aTransferPassesTheFlowAndTheRealNameCheckAndItsFailureOpensTheReasonAtItsAnchor() throws Exception {
        // The transfer is clicked while nobody is signed in, so login(1100) follows and the frame
        // then opens TransferActivity.
        tab(R.id.tabs_server_rl).findViewById(R.id.transfer_image).performClick();
        login(1100);
        Activity transfer = next(TransferActivity.class);
        // TransferActivity opens its flow screen at once, before anything is clicked.
        Activity flow = next(TransferFlowActivity.class);
        flow.findViewById(R.id.ll_need).performClick();
        Activity banks = next(SoWhatTransferActivity.class);
        // The bank list page is loaded as data with a base URL, so its content is checked rather
        // than a URL.
        assertTrue(shadowOf(webView(banks)).getLastLoadDataWithBaseURL().data.contains("中国银行"));
        flow.findViewById(R.id.ll_support).performClick();
        next(TransferBankExplain.class);
        flow.findViewById(R.id.tv_server_book).performClick();
        Activity agreement = next(WebViewActivity.class);
        // What WebViewActivity shows is checked by reading the bundled asset directly.
        assertTrue(asset(agreement, "tpx/index.html").contains("银联转账服务协议"));
        flow.findViewById(R.id.btn).performClick();
        assertTrue(flow.isFinishing());
        // Confirming finishes the flow, and its result goes back to the transfer under request
        // code 111.
        shadowOf(transfer).callOnActivityResult(111, shadowOf(flow).getResultCode(), null);
        driver.settle(1000);
        // the user has no real name yet: the stand-in asks for it (result 19)
        Activity authorize = next(AuthorizeActivity.class);
        type(authorize, R.id.auth_name, "张三");
        type(authorize, R.id.auth_number, "11010519491231002X");
        authorize.findViewById(R.id.auth_btn).performClick();
        driver.settle(1000);
        assertTrue(authorize.isFinishing());
        // The real-name result goes back under 1800, after which the transfer loads its form page
        // as data.
        shadowOf(transfer).callOnActivityResult(1800, shadowOf(authorize).getResultCode(), null);
        driver.settle(1000);
        String page = shadowOf(webView(transfer)).getLastLoadData().data;
        // over the day's limit of the stand-in's data (10000): code 1002
        runScript(webView(transfer), submit(page, "payAccountCard", "6222020000000001", "inAccountCard",
                "6222020000000002", "amount", "20000"));
        // The answer page's script reports code 1002 through the bridge, and the app opens the
        // reason page anchored at that code.
        Intent reason = driver.waitForNext(100);
        assertEquals(WebViewActivity.class.getName(), reason.getComponent().getClassName());
        assertEquals("file:///android_asset/transferbreak/transferbreak.html#1002", reason.getStringExtra("url"));
        // The anchor #1002 matches an element id in that asset, so the page opens at that reason.
        assertTrue(asset(transfer, "transferbreak/transferbreak.html").contains("id=\"1002\""));
    }

    @Test
    public void topUpLotteryAndFaxSunShowTheirPagesAndWhatTheirFormsSendReachesTheStandIn() throws Exception {
        // the phone's id, which the app sends as the top-up's user (sts_identify)
        Settings.Secure.putString(frame.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        Activity server = tab(R.id.tabs_server_rl);
        // The lottery is clicked first while nobody is signed in, to pass through login(1600).
        server.findViewById(R.id.lottery_image).performClick();
        login(1600);
        int[] buttons = { R.id.topup_image, R.id.lottery_image, R.id.faxsun_image };
        Class<?>[] screens = { TopUpActivity.class, LotteryActivity.class, FaxSunActivity.class };
        String[] kinds = { "recharge", "lottery", "faxsun" };
        // Takes the intent started after login, so each pass's next() sees only the intent its own
        // click starts.
        driver.waitForNext(2000); // the lottery opened after the login
        // buttons, screens and kinds are paired by index.
        for (int i = 0; i < buttons.length; i++) {
            server.findViewById(buttons[i]).performClick();
            Activity web = next(screens[i]);
            // Lets the screen load its URL into its WebView before that URL is read back.
            driver.settle(1000);
            WebView view = webView(web);
            String url = shadowOf(view).getLastLoadedUrl();
            // the page starts loading in the screen's WebView, and the screen stays
            shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
            assertFalse(web.isFinishing());
            // Fetches the page the WebView would show and posts its form with mobile and amount
            // filled.
            String answer = submit(Jsoup.connect(url).get().outerHtml(), "mobile", "13900000009", "amount", "50");
            // Only the top-up's answer page has a bridge script to run.
            if (i == 0) {
                runScript(view, answer);
            }
            List<JSONObject> sent = driver.getServer().records(kinds[i]);
            // The last record of each kind is the one this pass sent.
            JSONObject form = sent.get(sent.size() - 1);
            assertEquals("13900000009", form.getString("mobile"));
            // The top-up sends the device id as sts_identify; lottery and faxsun send a userId,
            // which must equal the one in the first lottery record.
            assertEquals(i == 0 ? "a1b2c3d4e5f60708" : driver.getServer().records("lottery").get(0).getString("userId"),
                    form.getString(i == 0 ? "sts_identify" : "userId"));
        }
    }

    @Test
    public void theCalculatorGridListsSixAndEachOpensItsOwn() throws Exception {
        tab(R.id.tabs_server_rl).findViewById(R.id.use).performClick();
        // The use button opens a dialog whose items carry integer tags; tag 12 leads to
        // CalculatorActivity.
        findByTag(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 12).performClick();
        Activity calculators = next(CalculatorActivity.class);
        ViewGroup grid = (ViewGroup) calculators.findViewById(R.id.cal_grid);
        // The grid cells in order; clicking cell i must start the activity at index i.
        Class<?>[] opens = { CalculatorFQActivity.class, CalculatorQXActivity.class, CalculatorInterestActivity.class,
                CalculatorWXActivity.class, CalculatorGSActivity.class, CalculatorWBActivity.class };
        String[] names = calculators.getResources().getStringArray(R.array.calculator_list);
        assertEquals(6, names.length);
        assertEquals(6, grid.getChildCount());
        for (int i = 0; i < 6; i++) {
            grid.getChildAt(i).findViewById(R.id.imageView_grid).performClick();
            // Each click is checked at once with a short wait, so every started intent pairs with
            // its own cell.
            assertEquals(opens[i].getName(), driver.waitForNext(100).getComponent().getClassName());
        }
        // The fifth name is the bank_calculator_gs string, matching CalculatorGSActivity at index
        // 4.
        assertEquals(calculators.getString(R.string.bank_calculator_gs), names[4]);
    }

    @Test
    public void thePersonalLoansOwnSitesShowWhatTheRowOffersAndTakeTheApplication() throws Exception {
        tab(R.id.tabs_server_rl).findViewById(R.id.finance).performClick();
        // Tag 1 in the finance dialog leads to PersonLoanActivity.
        findByTag(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 1).performClick();
        Activity loans = next(PersonLoanActivity.class);
        shadowOf((ListView) loans.findViewById(R.id.listview_person_third)).performItemClick(0);
        // The first row opens its site in WebViewActivity, with the address in the url extra.
        Intent web = driver.waitForNext(100);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The page is fetched from the server directly, as the WebView would load it.
        String page = Jsoup.connect(web.getStringExtra("url")).get().outerHtml();
        assertTrue(page, page.contains("个人信用贷款 · 小额信用贷款申请"));
        submit(page, "mobile", "13900000009", "amount", "20000");
        // The server records the site path the application was posted from.
        assertEquals("/loan/credit", driver.getServer().records("loanapply").get(0).getString("site"));
    }

    private static View findByTag(View v, Object tag) {
        // Depth-first search for the first view whose tag equals the given one; an Integer tag
        // matches an autoboxed int, and null means none.
        if (tag.equals(v.getTag())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByTag(((ViewGroup) v).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMapFindsTheChosenBanksBranchesWithinTheRadiusAndARouteToOne() throws Exception {
        // The location the map reads; tearDown clears it.
        System.setProperty("standin.location", "39.913,116.418");
        tab(R.id.tabs_server_rl).findViewById(R.id.bankpoint_image).performClick();
        Activity map = next(AMapPOIActivity.class);
        // Gives the location and the first search time to arrive.
        driver.settle(1000);
        map.findViewById(R.id.bank_btn).performClick();
        ListView list = (ListView) map.findViewById(R.id.listView);
        // Starts at 1, so index 0 is never clicked; only entries with the matching bank name are.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if ("工商银行".equals(((BankInfo) list.getAdapter().getItem(i)).getBank_name())) {
                list.performItemClick(null, i, i);
            }
        }
        driver.settle(1000);
        AMap aMap = ((MapView) map.findViewById(R.id.amapview)).getMap();
        List<String> titles = new ArrayList<>();
        Marker atm = null;
        for (Marker m : aMap.getMapScreenMarkers()) {
            titles.add(m.getTitle());
            // Keeps the marker with this title for the route step below.
            atm = "ICBC ATM Wangfujing".equals(m.getTitle()) ? m : atm;
        }
        // the stand-in's ICBC places within 6 km of the location, and the location itself
        assertEquals(3, titles.size());
        assertTrue(titles.contains("ICBC Dongcheng branch"));
        ((AMapPOIActivity) map).onMarkerClick(atm);
        // Clears earlier toasts, so the final check only sees one raised by the route.
        ShadowToast.reset();
        map.findViewById(R.id.path_iv).performClick();
        driver.settle(300);
        // Once the route is done, the loading view is gone and no toast has been shown.
        assertEquals(View.GONE, map.findViewById(R.id.load_ll).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theHelpPagesAndTheRegisterAgreementShowTheirPages() throws Exception {
        tab(R.id.tabs_set_rl).findViewById(R.id.help_rl).performClick();
        Activity help = next(HelpActivity.class);
        help.findViewById(R.id.help_explain).performClick();
        Activity faq = next(WebViewActivity.class);
        // The FAQ loads by file URL, and its text is checked in the asset file itself.
        assertEquals("file:///android_asset/help/index.html", shadowOf(webView(faq)).getLastLoadedUrl());
        assertTrue(asset(faq, "help/index.html").contains("常见问题"));
        help.findViewById(R.id.help_transfens).performClick();
        Activity transferHelp = next(WebViewActivity.class);
        assertEquals("file:///android_asset/transferbreak/transferbreak.html", shadowOf(webView(transferHelp)).getLastLoadedUrl());
        // RegisterActivity is started directly, with the help screen as the intent's context.
        Activity register = driver.start(new Intent(help, RegisterActivity.class));
        register.findViewById(R.id.agree_tv).performClick();
        Activity agreement = next(WebViewActivity.class);
        assertEquals("file:///android_asset/xy/load.html", shadowOf(webView(agreement)).getLastLoadedUrl());
        assertTrue(asset(agreement, "xy/load.html").contains("用户注册协议"));
    }

    @Test
    public void sharingTheAppToTheWeChatTimelineSendsItsText() throws Exception {
        tab(R.id.tabs_set_rl).findViewById(R.id.share_rl).performClick();
        // The dialog's friends entry shares to the timeline scene.
        ShadowDialog.getLatestDialog().findViewById(R.id.friends).performClick();
        List<SendMessageToWX.Req> sent = IWXAPI.sent();
        // The last recorded request is the one this share sent.
        SendMessageToWX.Req req = sent.get(sent.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXTextObject) req.message.mediaObject).text.startsWith(frame.getString(R.string.sinashare)));
        // The share shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }
}
