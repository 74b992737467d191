/*
 * Drives the card-bag screen end to end under Robolectric. Three cards are saved straight into a
 * fresh database and the frame activity is started; its left title button opens the bag. The test
 * then filters, hand-sorts, deletes and finally picks a card, checking the list and the database
 * after each step. Each step works on the list the step before left behind, so the order of the
 * steps inside the test matters.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowLocalActivityManager;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.FrameActivity;

import static cn.pelmevia.cardmanager.ui.home.HomeSteps.returnResult;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class CardBagTest {

    /**
     * JUnit makes a new instance for every test method, so each test gets its own driver, whose
     * server setUp starts and tearDown stops.
     */
    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        // Must run before any activity touches the database, or the screens would reuse the helper
        // an earlier test built, with its cards.
        HomeSteps.freshDatabase();
        driver.startServer();
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    /** Opens a header's drop-down and picks the row showing this word. */
    private void filter(SearchActivity bag, int header, String word) throws Exception {
        // The click opens the header's drop-down. Its rows sit in the list with id listview, and
        // each row's item is read as a BankInfo whose bank name is compared with the word.
        bag.findViewById(header).performClick();
        ListView menu = (ListView) bag.findViewById(R.id.listview);
        // Every row is checked and every match is clicked, so a word shown twice clicks twice. A
        // word that matches nothing clicks nothing, and the filter stays as it was.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (word.equals(((BankInfo) menu.getAdapter().getItem(i)).getBank_name())) {
                shadowOf(menu).performItemClick(i);
            }
        }
        // Turns the driver's looper 600 ms so the drop-down closes and the list refreshes before
        // the caller reads the adapter.
        driver.settle(600);
    }

    /**
     * Linear search with no upper bound: a number that is not in the list runs past the adapter's
     * end and fails in getItem instead of returning -1.
     */
    private static int row(ListView list, String number) {
        for (int i = 0; ; i++) {
            if (number.equals(((Card) list.getAdapter().getItem(i)).getC_num())) {
                return i;
            }
        }
    }

    @Test
    public void filterSortReorderDeleteAndPickACard() throws Exception {
        // Only the two type-1 cards get a bill day and a repay day; the first filter below is
        // expected to leave exactly those two.
        HomeSteps.saveCard(0, "6222020200112233445", 12, null, null);
        HomeSteps.saveCard(1, "6225750012345678", 1, "5", "25");
        HomeSteps.saveCard(1, "4367420011112222", 5, "10", "28");
        FrameActivity frame = (FrameActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class));
        // The click starts an intent rather than swapping screens. waitForNext hands that intent
        // back so the test can start the bag itself and later return its result to the frame.
        frame.tLeft.performClick();
        Intent toBag = driver.waitForNext(100);
        SearchActivity bag = (SearchActivity) driver.start(toBag);
        DragSortListView list = (DragSortListView) bag.findViewById(R.id.dslv);
        assertEquals(3, list.getAdapter().getCount());

        filter(bag, R.id.all_btn, "信用卡");
        assertEquals(2, list.getAdapter().getCount());
        // Filters stack: the second header narrows the two cards left by the first down to one.
        filter(bag, R.id.second_btn, "招商银行");
        assertEquals(1, list.getAdapter().getCount());

        // hand sort shows every card and the save button; a drag puts the last card first
        filter(bag, R.id.order_btn, "手动排序");
        assertEquals(View.VISIBLE, bag.findViewById(R.id.t_right).getVisibility());
        // The number at position 2 is taken before the drop, so the later check does not depend on
        // which card ended up last.
        String moved = ((Card) list.getAdapter().getItem(2)).getC_num();
        // dropListener is a private field of DragSortListView, read by reflection. Calling drop(2,
        // 0) does what a finished drag from row 2 to row 0 would, without simulating touches.
        DragSortListView.DropListener drop = ReflectionHelpers.getField(list, "dropListener");
        drop.drop(2, 0);
        // The query below reads the database, not the list, so it checks the order this save
        // button wrote.
        bag.findViewById(R.id.t_right).performClick();
        assertEquals(moved, DBHelper.getInstance(bag).queryCardBagList(-1, -1, -1).get(0).getC_num());

        // a long press shows the delete marks; deleting asks first
        int debit = row(list, "6222020200112233445");
        // The long-click listener is called directly with the row's laid-out child view at that
        // position.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(debit), debit, 0);
        driver.settle(100);
        list.getChildAt(debit).findViewById(R.id.iv_delete).performClick();
        // The delete opens a confirmation dialog, and only its OK button removes the card, leaving
        // two in the database.
        HomeSteps.dialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(2, DBHelper.getInstance(bag).queryCard().size());

        // leaving delete mode, a tap on a card moves home to it
        bag.findViewById(R.id.t_left).performClick();
        shadowOf(list).performItemClick(row(list, "6225750012345678"));
        // Hands the bag's result code and intent back to the frame, as Android would when the bag
        // finishes; the home page reacts to the tapped card from there.
        returnResult(frame, toBag, bag);
        HomeActivity home = (HomeActivity) frame.getLocalActivityManager().getCurrentActivity();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
        driver.settle(500);
        // The pager shows the two cards left after the delete, and the frame title names the
        // tapped card's bank.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("招商银行", frame.tCenter.getText().toString());
    }
}
