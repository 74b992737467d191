/*
 * Robolectric tests drive MainActivity's discover tab through a StartDriver, which runs a local
 * server, starts activities from intents, runs the main looper for a given time and hands back the
 * next started intent (or null when none comes). Before each test, setUp clears the DBHelper and
 * DataProvider singletons, then starts the server and MainActivity, switches to the discover tab
 * and keeps its DiscoverFragment. The pager, list and text helpers reach the lists on the
 * activities, articles and reminders pages and read row text from their adapters, and until polls
 * while background loads finish. The activities list loads 2 rows and the articles list 7,
 * counting the header row at position 0.
 */
package cn.pelmevia.cardmanager.ui.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowBindingContextImpl;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.provider.DataProvider;
import cn.pelmevia.cardmanager.ui.discover.ActivitiesWebViewActivity;
import cn.pelmevia.cardmanager.ui.discover.ArticleWebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab of MainActivity: its activities, articles and reminders pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBindingContextImpl.class)
public class DiscoverTabTest {

    /**
     * The application is shared by the intents built here, the connectivity shadow and the
     * database and provider singletons.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final StartDriver driver = new StartDriver();
    private MainActivity main;
    private DiscoverFragment discover;

    @Before
    public void setUp() throws Exception {
        // a fresh database for each test (the helpers are process singletons)
        ReflectionHelpers.setStaticField(DBHelper.class, "dbHelper", null);
        // Both fields are nulled before MainActivity starts, so the first access in each test
        // builds new instances.
        ReflectionHelpers.setStaticField(DataProvider.class, "dataProvider", null);
        driver.startServer();
        main = (MainActivity) driver.start(new Intent(app, MainActivity.class));
        // The settle after the click runs the looper so the tab's fragment exists before
        // getFragment looks it up.
        main.discoverTab.performClick();
        driver.settle(500);
        discover = (DiscoverFragment) main.tabHost.getFragment(R.id.tab_rb_discover);
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so each one is stopped here.
        driver.stopServer();
    }

    /** Runs the looper while the app's background work goes on, until the condition holds. */
    private void until(BooleanSupplier condition) throws Exception {
        // At most 100 rounds of a 200 ms settle plus a 20 ms real sleep; the sleep gives
        // background threads wall time while settle drains the main looper.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            driver.settle(200);
            Thread.sleep(20);
        }
        // When time runs out, this assert fails the test in place of a silent timeout.
        assertTrue(condition.getAsBoolean());
    }

    private ViewPager pager() {
        return (ViewPager) discover.getView().findViewById(R.id.viewpager_wallet);
    }

    /** The list of a page (0 activities, 1 articles), which loads as the tab shows. */
    private ListView list(int page) {
        // getItem(page).getView() needs that page's fragment view to exist; pages 0 and 1 qualify
        // once the pager shows page 0.
        return ((PullToRefreshListView) ((FragmentPagerAdapter) pager().getAdapter()).getItem(page).getView()
                .findViewById(R.id.listView)).getRefreshableView();
    }

    /**
     * A passing null convertView makes the adapter build a new row from its data, so rows with no
     * view on the screen can be read too.
     */
    private String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void anActivityOpensItsPageWhoseBackLeadsToMainAndARefreshShowsItsNewCount() throws Exception {
        ListView activities = list(0);
        // A count of 2 is the header plus one activity, so the activity is at position 1.
        until(() -> activities.getAdapter().getCount() == 2);
        assertEquals("Double points all month...", text(activities, 1, R.id.context_tv));
        assertEquals("0", text(activities, 1, R.id.browse_tv));

        activities.performItemClick(null, 1, 1);
        // Returns the intent the click started, or null when nothing starts within the wait.
        Intent page = driver.waitForNext(100);
        assertEquals(ActivitiesWebViewActivity.class.getName(), page.getComponent().getClassName());
        Activity detail = driver.start(page);
        // The page has finished its count call once actCount appears among its intent's extras.
        until(() -> detail.getIntent().hasExtra("actCount"));
        // t_left acts as the back button; it starts MainActivity with requestCode 2009 and the new
        // actCount.
        detail.findViewById(R.id.t_left).performClick();
        Intent back = driver.waitForNext(100);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2009, back.getIntExtra("requestCode", 0));
        assertEquals(1, back.getIntExtra("actCount", 0));

        ((PullToRefreshListView) activities.getParent()).setRefreshing();
        until(() -> "1".equals(text(activities, 1, R.id.browse_tv)));
    }

    @Test
    public void anArticleShowsItsBrowseCountAndTheRedPointClearsWhenTheNewsPageIsSeen() throws Exception {
        // a new-article notice (code 4) while the activities page shows: the news tab gets its red point
        main.discoverTab.showRedPoint();
        // Request code 4 with RESULT_OK is handled while page 0 is current, so only the news
        // page's indicator is marked.
        discover.onActivityResult(4, Activity.RESULT_OK, new Intent());
        assertTrue(discover.indicator.isRedPoint(1));

        ListView articles = list(1);
        until(() -> articles.getAdapter().getCount() == 7);
        // Showing page 1 clears both the indicator's point and the tab's.
        pager().setCurrentItem(1);
        assertFalse(discover.indicator.isRedPoint(1));
        assertFalse(main.discoverTab.isRedPointShown());
        assertEquals("Five ways to raise your limit", text(articles, 1, R.id.head_tv));

        articles.performItemClick(null, 1, 1);
        Intent page = driver.waitForNext(100);
        assertEquals(ArticleWebViewActivity.class.getName(), page.getComponent().getClassName());
        Activity detail = driver.start(page);
        TextView count = (TextView) detail.findViewById(R.id.browse_tv);
        until(() -> "1".equals(count.getText().toString()));
        assertEquals("Five ways to raise your limit", ((TextView) detail.findViewById(R.id.head_tv)).getText().toString());
    }

    @Test
    public void aTapOnAListsHeaderOpensNothingAndTheCountOfARowOffTheScreenUpdatesItsDataAlone() throws Exception {
        ListView activities = list(0);
        until(() -> activities.getAdapter().getCount() == 2);
        ListView articles = list(1);
        until(() -> articles.getAdapter().getCount() == 7);
        // Earlier starts are cleared so that waitForNext below can only see starts from these
        // header taps.
        shadowOf(app).clearNextStartedActivities();
        activities.performItemClick(null, 0, 0);
        pager().setCurrentItem(1);
        driver.settle(200);
        articles.performItemClick(null, 0, 0);
        assertEquals(null, driver.waitForNext(100));

        // a count back from the last article's page while its row has no view on the screen
        int last = articles.getAdapter().getCount() - 1;
        // With 7 rows, last is 6; at most 6 child views means row 6 has none.
        assertTrue(articles.getChildCount() <= last);
        // The result's position counts data rows without the header, so last - 1 (5) addresses
        // list row last (6).
        Intent back = new Intent().putExtra("position", last - 1).putExtra("articleCount", 9);
        ((FragmentPagerAdapter) pager().getAdapter()).getItem(1).onActivityResult(2009, Activity.RESULT_OK, back);
        // text rebuilds the row from adapter data, so "9" proves the data changed with no row view
        // to update.
        assertEquals("9", text(articles, last, R.id.browse_tv));
    }

    @Test
    public void pagesLeftWhileTheirRefreshRunsDropItsAnswer() throws Exception {
        ListView activities = list(0);
        ListView articles = list(1);
        until(() -> activities.getAdapter().getCount() == 2 && articles.getAdapter().getCount() == 7);
        ((PullToRefreshListView) activities.getParent()).setRefreshing();
        ((PullToRefreshListView) articles.getParent()).setRefreshing();
        // commitNow removes the fragment at once, while both refresh requests are still in flight.
        main.getSupportFragmentManager().beginTransaction().remove(discover).commitNow();
        // The long settle lets both answers arrive; the test fails only if handling them on the
        // detached fragment throws.
        driver.settle(2000);
        assertEquals(null, discover.getActivity());
    }

    @Test
    public void aRefreshOfTheActivitiesWithoutANetworkEndsAndShowsTheNetworkMessage() throws Exception {
        ListView activities = list(0);
        until(() -> activities.getAdapter().getCount() == 2);
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PullToRefreshListView pull = (PullToRefreshListView) activities.getParent();
        pull.setRefreshing();
        driver.settle(200);
        // PullToRefresh's private refreshing flag is read by reflection; false means the refresh
        // was ended without an answer.
        assertFalse((Boolean) ReflectionHelpers.getField(pull, "refreshing"));
        assertEquals(View.GONE, activities.getVisibility());
    }

    @Test
    public void theRemindersPageShowsTheCardsAndSystemRemindersAndClearsThemAllAfterAsking() throws Exception {
        // a card whose bill came two days ago (or whose repay day is tomorrow) and the server's messages
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Card card = new Card();
        card.setC_type(1);
        card.setC_num("6225880011112222");
        card.setC_bank_id(1);
        card.setC_uuid("remind-card");
        card.setC_billday(String.valueOf(day > 2 ? day - 2 : 20));
        card.setC_repay(String.valueOf(day + 1));
        card.setC_repaytype("每月固定日期");
        card.setC_repay_notify(day > 2 ? 0 : 1);
        DataProvider.getProvider(app).insertCard(card);
        // The card's reminder plus the server's messages fill the reminders table to 4 rows.
        Ka360Helper.getJPushData(app);
        until(() -> CardDatabase.getInstance(app).getReminders().size() == 4);

        pager().setCurrentItem(2);
        ListView reminders = (ListView) ((FragmentPagerAdapter) pager().getAdapter()).getItem(2).getView().findViewById(R.id.listView);
        assertEquals(4, reminders.getAdapter().getCount());
        String cardTitle = day > 2 ? "账单日提醒" : "还款日提醒";
        int row = 0;
        // Row order isn't fixed, so the card's row is found by its title.
        while (!cardTitle.equals(text(reminders, row, R.id.message_title_tv))) {
            row++;
        }
        assertTrue(text(reminders, row, R.id.message_content_tv).contains("2222"));
        // The card row is in the first two rows, so the other of those two must be a system
        // message.
        assertEquals("系统消息", text(reminders, row == 0 ? 1 : 0, R.id.message_title_tv));

        // On the reminders page the right button asks before clearing.
        main.rightButton.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Confirming closes the dialog, hides the list and empties the reminders table.
        ask.findViewById(R.id.remind_clear).performClick();
        assertFalse(ask.isShowing());
        assertEquals(View.GONE, reminders.getVisibility());
        assertTrue(CardDatabase.getInstance(app).getReminders().isEmpty());
    }
}
