/*
 * Checks the help pages around adding cards and refreshing bills. The guide opened from the
 * add-card choice must close with result 1. Each row of the refresh explanation must start the
 * activity it names. The explanation must keep being shown until it is confirmed with its box
 * ticked. Each step clicks a view and reads the class name of the next caught intent, starting
 * that intent only where the next page itself is checked. The database singleton and running
 * animators are cleared around every test.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import java.lang.reflect.Field;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.server.ReportUpdateActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help pages of adding cards and refreshing bills lead where their buttons say. */
@RunWith(RobolectricTestRunner.class)
public class EbankHelpPagesTest {

    private final StartDriver driver = new StartDriver();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // dbHelper is DBHelper's private static instance; nulling it stops the screens below from
        // reusing the helper an earlier test left.
        Field f = DBHelper.class.getDeclaredField("dbHelper");
        f.setAccessible(true);
        f.set(null, null);
        // animators an earlier test left running would keep new ones from getting frames
        ValueAnimator.clearAllAnimations();
        driver.startServer();
    }

    @After
    public void tearDown() {
        ValueAnimator.clearAllAnimations();
        driver.stopServer();
    }

    /**
     * waitForNext gives null when nothing starts within 1000 ms, so a dead button fails here with
     * a NullPointerException rather than at the assertion.
     */
    private String next(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return driver.waitForNext(1000).getComponent().getClassName();
    }

    @Test
    public void theGuideClosesAndTheRefreshExplanationOpensEachTopicAndIsShownUntilConfirmed() throws Exception {
        Activity select = driver.start(new Intent(app, AddCardSelectActivity.class));
        // The guide class is loaded by the name the know_more intent carries, so the test opens
        // whatever that button points to.
        Activity guide = driver.start(new Intent(app, Class.forName(next(select, R.id.know_more))));
        guide.findViewById(R.id.tv_guide_close).performClick();
        assertEquals(1, shadowOf(guide).getResultCode());
        assertTrue(guide.isFinishing());

        // the first refresh shows the explanation first
        driver.start(new Intent(app, ReportUpdateActivity.class));
        // ReportUpdateActivity itself is not checked; only the intent it starts within 1000 ms is,
        // and that intent must be the explanation page.
        Activity flow = driver.start(driver.waitForNext(1000));
        assertEquals(ReportFlowShowActivity.class, flow.getClass());
        assertEquals(SSLActivity.class.getName(), next(flow, R.id.rl_safe));
        assertEquals(SupportCreditBillActivity.class.getName(), next(flow, R.id.rl_support));
        assertEquals(DredgeCreditBillActivity.class.getName(), next(flow, R.id.rl_need));
        assertEquals(SupportEbankActivity.class.getName(), next(flow, R.id.rl_ebank));
        // The explanation's intent only names the class, so the support list is started directly.
        // Its banks arrive later; the loop settles 100 ms at a time, at most 100 times (10 s),
        // until three rows show.
        Activity support = driver.start(new Intent(app, SupportEbankActivity.class));
        ListView banks = (ListView) support.findViewById(R.id.bank_listview);
        for (int i = 0; i < 100 && banks.getCount() != 3; i++) {
            driver.settle(100);
        }
        assertEquals(3, banks.getCount());

        // confirmed without the box: shown again next time; with it: not
        flow.findViewById(R.id.btn).performClick();
        // Confirming gives result 1 either way. The reportFlowShown flag stays false here and
        // becomes true only after the ticked confirm below.
        assertEquals(1, shadowOf(flow).getResultCode());
        assertFalse(UserSession.isEnabled(app, "reportFlowShown"));
        // A new explanation instance is started directly, as the next refresh would show it.
        Activity again = driver.start(new Intent(app, ReportFlowShowActivity.class));
        ((CheckBox) again.findViewById(R.id.select_check)).setChecked(true);
        again.findViewById(R.id.btn).performClick();
        assertTrue(UserSession.isEnabled(app, "reportFlowShown"));
    }
}
