/*
 * Walks the app's start chain and the tab frame under Robolectric, using
 * ShadowLocalActivityManager so that the frame's embedded tab activities really run. StartDriver
 * does the stepping: run follows an intent through a given number of screens and records them in
 * screens, start builds one activity, waitForNext polls for the next started activity, and settle
 * lets queued work run. The driver's server is started before each test and stopped after it, so
 * the screens' network calls reach it. The tests cover first start against later start, tab
 * switching and its usage counters, the article list with its pictures, routing of the frame's
 * activity results, and an article opened from a message intent.
 */
package cn.pelmevia.cardmanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowLocalActivityManager;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.ui.article.ArticleActivity;
import cn.pelmevia.cardmanager.ui.article.ArticleWebViewActivity;
import cn.pelmevia.cardmanager.ui.home.HomeActivity;
import cn.pelmevia.cardmanager.ui.server.LotteryActivity;
import cn.pelmevia.cardmanager.ui.server.ServerActivity;
import cn.pelmevia.cardmanager.ui.setting.SettingActivity;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class StartChainTest {

    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        driver.startServer();
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    @Test
    public void firstStartShowsTheGuide() throws Exception {
        // Two steps from the launcher intent: the welcome screen is recorded first and the guide
        // is the screen reached last.
        Activity last = driver.run(driver.launcherIntent(), 2);
        assertEquals(WelcomeActivity.class, driver.screens.get(0).getClass());
        assertEquals(GuideActivity.class, last.getClass());
    }

    @Test
    public void theGuidesLastPageStartsTheFirstScan() throws Exception {
        GuideActivity guide = (GuideActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        ((ViewPager) guide.findViewById(R.id.ad_pager)).setCurrentItem(3, false);
        Intent next = driver.waitForNext(100);
        assertEquals(BillAllActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WelcomeActivity", next.getStringExtra("from"));
        assertEquals(1, next.getIntExtra("smsAndMail", 0));
        // The guide finishes itself after starting the scan, so Back cannot return to it.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterStartShowsTheHomeTab() throws Exception {
        // With "scan" stored as "0", the same two-step run from the launcher ends on FrameActivity
        // instead of the guide.
        Ka360Config.editorCardManager(RuntimeEnvironment.getApplication(), "scan", "0");
        FrameActivity frame = (FrameActivity) driver.run(driver.launcherIntent(), 2);
        assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
        // the home tab fills the frame's title bar (a card's bank, or the card bag title when there is none)
        assertEquals(View.VISIBLE, frame.tCenter.getVisibility());
        assertFalse(frame.tCenter.getText().toString().isEmpty());
    }

    @Test
    public void pressingATabShowsItsScreen() throws Exception {
        FrameActivity frame = (FrameActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class));
        // tabs and screens are parallel arrays. Home comes last because the frame already opens on
        // home, which is how home ends up counted twice.
        int[] tabs = { R.id.tabs_server_rl, R.id.tabs_set_rl, R.id.tabs_info_rl, R.id.tabs_home_rl };
        Class<?>[] screens = { ServerActivity.class, SettingActivity.class, ArticleActivity.class, HomeActivity.class };
        for (int i = 0; i < tabs.length; i++) {
            frame.findViewById(tabs[i]).performClick();
            // Gives the local activity manager time to create and resume the tab's activity before
            // the current activity is read.
            driver.settle(500);
            assertEquals(screens[i], frame.getLocalActivityManager().getCurrentActivity().getClass());
        }
        // each showing of a tab is counted for ApiClient.dataStatisticsUse: home twice, the others once
        assertEquals(2, Ka360Config.shareCardManager(frame, String.valueOf(StatisticsUtils.s_frame_home)));
        assertEquals(1, Ka360Config.shareCardManager(frame, String.valueOf(StatisticsUtils.s_frame_service)));
    }

    @Test
    public void theInformationTabShowsEachArticleWithItsPicture() throws Exception {
        FrameActivity frame = (FrameActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class));
        frame.findViewById(R.id.tabs_info_rl).performClick();
        // the stand-in's second article of the newest day (row 2) is a title with its picture beside it, scaled to it
        ListView list = (ListView) frame.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listView);
        // Articles load from the server asynchronously, so this polls up to 50 times for at least
        // three rows, because row 2 must exist.
        for (int t = 0; t < 50 && list.getCount() < 3; t++) {
            driver.settle(100);
        }
        // Scrolls row 2 into view so that it gets a laid-out child view.
        list.setSelection(2);
        driver.settle(100);
        // getChildAt takes an index among the visible children, so the adapter position is offset
        // by the first visible one; for example, if row 1 is first visible, row 2 is child 1.
        View row = list.getChildAt(2 - list.getFirstVisiblePosition());
        assertEquals("Five ways to raise your limit", ((TextView) row.findViewById(R.id.foot_tv)).getText().toString());
        ImageView picture = (ImageView) row.findViewById(R.id.foot_iv);
        // The picture loads after the row's text, so this waits separately for a drawable.
        for (int t = 0; t < 50 && picture.getDrawable() == null; t++) {
            driver.settle(100);
        }
        assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);
        // The view's width matching the drawable's intrinsic width shows the picture was scaled to
        // the view rather than left at its own size.
        assertEquals(picture.getWidth(), picture.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aResultForTheFrameGoesToTheCurrentTab() throws Exception {
        FrameActivity frame = (FrameActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class));
        frame.findViewById(R.id.tabs_server_rl).performClick();
        // the service tab started the login through getParent() with request 1600 (lottery)
        shadowOf(frame).callOnActivityResult(1600, Activity.RESULT_OK, null);
        assertEquals(LotteryActivity.class.getName(), driver.waitForNext(100).getComponent().getClassName());
    }

    @Test
    public void anArticleMessageOpensTheArticleOnTheInformationTab() throws Exception {
        // The extras are the ones the frame reads for a message launch; type 3 with autoID "7"
        // must select the information tab and then open the article with that same autoID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("from", "MessageNotifyReciver").putExtra("MessageReciver_state", true)
                .putExtra("type", 3).putExtra("autoID", "7").putExtra("articleTitle", "t");
        FrameActivity frame = (FrameActivity) driver.start(intent);
        assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof ArticleActivity);
        Intent next = driver.waitForNext(100);
        assertEquals(ArticleWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("autoID"));
    }
}
