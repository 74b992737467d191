/*
 * Tests the loan tab that MainActivity shows first, for a signed-out user and for a user graded
 * from saved loan info, against a local test server. showTab starts MainActivity and settles so
 * that the tab can load the grade and the loan tiles. Each click is then checked by the class or
 * extras of the next started intent, taken from StartDriver. The tiles are clicked by grid
 * position, so they rely on the order of the loans the server returns.
 */
package cn.pelmevia.cardmanager.ui.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowBindingContextImpl;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.ui.adviser.AdviserMoreActivity;
import cn.pelmevia.cardmanager.ui.loan.ApplyLoanActivity;
import cn.pelmevia.cardmanager.ui.loan.ApplyLoanOtherActivity;
import cn.pelmevia.cardmanager.ui.loan.LoanAssistantActivity;
import cn.pelmevia.cardmanager.ui.loan.RatingActivity;
import cn.pelmevia.cardmanager.ui.more.GetCardActivity;

import static org.junit.Assert.assertEquals;

/** MainActivity's loan tab (LoanFragment, the tab it shows first), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBindingContextImpl.class)
public class LoanTabTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartDriver driver = new StartDriver();
    private MainActivity host;

    @Before
    public void setUp() throws Exception {
        driver.startServer();
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    private void showTab() throws Exception {
        host = (MainActivity) driver.start(new Intent(app, MainActivity.class));
        // The second-long settle lets the tab fetch the grade and tiles before anything is
        // clicked.
        driver.settle(1000);
    }

    /** The class of the next screen started. */
    private String next() throws Exception {
        // Waits up to 2 seconds for the next started screen and returns only its class name.
        return driver.waitForNext(2000).getComponent().getClassName();
    }

    private void tile(int grid, int position) {
        ((GridView) host.findViewById(grid)).performItemClick(null, position, position);
    }

    @Test
    public void aLoggedOutUserIsSentToLoginFirst() throws Exception {
        showTab();
        // no grade yet (D): the dialog asks to rate, which needs a login, as a quick loan does
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(LoginActivity.class.getName(), next());
        // The quick-loan tile also checks the login first.
        tile(R.id.gridview_loan, 0);
        assertEquals(LoginActivity.class.getName(), next());
    }

    @Test
    public void theGradeBannerOpensTheRatingAndTheTilesTheirScreens() throws Exception {
        String mobile = "13800000061";
        ApiClient.accountRegisterCode(app, mobile, 0);
        // The user is registered with the server's recorded code and signed in through Ka360Config
        // before the tab starts, so the tab loads this user's grade.
        Ka360Config.editorUID(app, ApiClient.accountRegister(app, mobile, "secret1", driver.sentCode(mobile)).getUserId());
        AccountInfo2 info = ApiClient.getAccountInfo(app);
        info.setName("张三");
        info.setIdNumber("11010519491231002X");
        ApiClient.saveAccountInfo(app, info);
        showTab();
        // A name, an id number and the mobile give grade C.
        assertEquals("C", ((TextView) host.findViewById(R.id.tv_grade_loan)).getText().toString());

        host.findViewById(R.id.but_rating_loan).performClick();
        // The rating banner opens the rating screen, which shows grade C's 50000 for 12 months.
        Activity rating = driver.start(driver.waitForNext(1000));
        assertEquals(RatingActivity.class, rating.getClass());
        assertEquals("C", ((TextView) rating.findViewById(R.id.tv_grade_rating)).getText().toString());
        assertEquals("50000元", ((TextView) rating.findViewById(R.id.tv_money_rating)).getText().toString());
        assertEquals("12月", ((TextView) rating.findViewById(R.id.tv_month_rating)).getText().toString());

        // the stand-in's loans: a quick loan, a mortgage loan, a web loan, then "more"
        tile(R.id.gridview_loan, 0);
        assertEquals(ApplyLoanActivity.class.getName(), next());
        tile(R.id.gridview_loan, 1);
        assertEquals(ApplyLoanOtherActivity.class.getName(), next());
        // Positions 0, 1, 4 and 7 follow the server's loan order: quick, mortgage, a web loan at
        // 4, and "more" at 7.
        tile(R.id.gridview_loan, 4);
        Intent web = driver.waitForNext(2000);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.walletapi.example/standin/loanweb?type=505", web.getStringExtra("url"));
        tile(R.id.gridview_loan, 7);
        Activity more = driver.start(driver.waitForNext(1000));
        assertEquals(AdviserMoreActivity.class, more.getClass());
        // The "more" screen lists 8 entries from the same loan list.
        assertEquals(8, ((GridView) more.findViewById(R.id.gridview_adviser_more)).getAdapter().getCount());
        host.findViewById(R.id.tv_help_loan).performClick();
        assertEquals(LoanAssistantActivity.class.getName(), next());
        // the credit cards' "more" opens the card application with all the stand-in's offers
        tile(R.id.gridview_credit, 2);
        Intent cards = driver.waitForNext(1000);
        assertEquals(GetCardActivity.class.getName(), cards.getComponent().getClassName());
        // The credit grid's position 2 hands all 3 of the server's offers to the card application
        // as a serializable list.
        assertEquals(3, ((ArrayList<?>) cards.getSerializableExtra("creditList")).size());
    }
}
