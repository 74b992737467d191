/*
 * Robolectric tests, with ShadowLocalActivityManager installed, exercise the card-adding and
 * card-editing screens. Each test starts from a fresh database and a running driver server, and
 * uses the HomeSteps helpers to pick menu entries, press buttons by label and hand results back.
 * The main test adds a debit card and a credit card through the multi-step wizard from the frame's
 * home tab, delivering each step's result to its caller in reverse order, then reads the home
 * carousel and title. The other tests cover a card's camera photo and cleared holder on the edit
 * screen, the number step's refusals, and the credit card's repay-day rules.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowLocalActivityManager;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.provider.DataProvider;
import cn.pelmevia.cardmanager.utils.FileUtils;
import cn.pelmevia.cardmanager.ui.FrameActivity;

import static cn.pelmevia.cardmanager.ui.home.HomeSteps.pick;
import static cn.pelmevia.cardmanager.ui.home.HomeSteps.pickNumber;
import static cn.pelmevia.cardmanager.ui.home.HomeSteps.press;
import static cn.pelmevia.cardmanager.ui.home.HomeSteps.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class AddCardTest {

    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        HomeSteps.freshDatabase();
        driver.startServer();
    }

    @After
    public void tearDown() {
        driver.stopServer();
    }

    /**
     * Appends one character at a time instead of calling setText, so any text watcher on the field
     * sees each digit as with typing. It only appends, so callers clear the field first when
     * needed.
     */
    private static void type(EditText field, String digits) {
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    @Test
    public void aDebitAndACreditCardAddedByHandShowOnTheHomeCarousel() throws Exception {
        // The card-manager "scan" setting is written as "0" before the frame launches, and
        // editSavedCard does the same.
        Ka360Config.editorCardManager(RuntimeEnvironment.getApplication(), "scan", "0");
        FrameActivity frame = (FrameActivity) driver.run(driver.launcherIntent(), 2);
        // The home screen is the frame's current child under the local activity manager, so its
        // views are looked up on that child and not on the frame.
        HomeActivity home = (HomeActivity) frame.getLocalActivityManager().getCurrentActivity();

        // a debit card: the empty home's add button, then each step's own button
        home.findViewById(R.id.add_sms).performClick();
        // Each step is started by hand from the intent its predecessor issued. The intents are
        // kept so each result can later be delivered to the right caller.
        Intent toOne = driver.waitForNext(100);
        AddCardOneActivity one = (AddCardOneActivity) driver.start(toOne);
        type((EditText) one.findViewById(R.id.et_input_number), "6222020200112233445");
        press(one, "下一步");
        Intent toTwo = driver.waitForNext(100);
        AddCardTwoActivity two = (AddCardTwoActivity) driver.start(toTwo);
        press(two, "下一步");
        Intent toThree = driver.waitForNext(100);
        AddCardThreeJJKActivity three = (AddCardThreeJJKActivity) driver.start(toThree);
        ((EditText) three.findViewById(R.id.et_cre_people)).setText("张三");
        press(three, "保存");
        // Results are returned innermost first, from three to two, two to one and one to the
        // frame, which is the reverse of the start order.
        returnResult(two, toThree, three);
        returnResult(one, toTwo, two);
        returnResult(frame, toOne, one);
        // Settling 1.5 s lets the home tab refresh before the second card starts.
        driver.settle(1500);

        // a credit card: the title menu's "add", the card-name picker, bill and repay days
        frame.tRight.performClick();
        // This pick opens the add wizard from the title menu, while pick(2) in editSavedCard opens
        // the edit screen instead.
        pick(1);
        toOne = driver.waitForNext(100);
        one = (AddCardOneActivity) driver.start(toOne);
        type((EditText) one.findViewById(R.id.et_input_number), "6225750012345678");
        press(one, "下一步");
        toTwo = driver.waitForNext(100);
        two = (AddCardTwoActivity) driver.start(toTwo);
        two.findViewById(R.id.rl_card_kind).performClick();
        Intent toName = driver.waitForNext(100);
        SelectCardNameActivity names = (SelectCardNameActivity) driver.start(toName);
        org.robolectric.Shadows.shadowOf((android.widget.ListView) names.findViewById(R.id.center_lv)).performItemClick(0);
        // The chosen card name is handed back to step two before the credit limit is entered.
        returnResult(two, toName, names);
        ((EditText) two.findViewById(R.id.et_input_credit_limit)).setText("50000");
        press(two, "下一步");
        Intent toXyk = driver.waitForNext(100);
        AddCardThreeXYKActivity xyk = (AddCardThreeXYKActivity) driver.start(toXyk);
        xyk.findViewById(R.id.rl_billday).performClick();
        // Bill day 5 and repay day 25, picked here, are the days the carousel text is later
        // expected to show.
        pickNumber(5);
        xyk.findViewById(R.id.rl_repaytype).performClick();
        pick(1);
        xyk.findViewById(R.id.rl_repay).performClick();
        pickNumber(25);
        driver.settle(1000);
        press(xyk, "下一步");
        Intent toFour = driver.waitForNext(100);
        AddCardFourXYKActivity four = (AddCardFourXYKActivity) driver.start(toFour);
        ((EditText) four.findViewById(R.id.et_cre_people)).setText("李四");
        press(four, "保存");
        returnResult(xyk, toFour, four);
        returnResult(two, toXyk, xyk);
        returnResult(one, toTwo, two);
        returnResult(frame, toOne, one);
        driver.settle(1500);

        ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
        // One carousel page per card added.
        assertEquals(2, pager.getAdapter().getCount());
        // All texts of the home view are joined with spaces, and that string is the failure
        // message of the contains checks, so a failing run prints what was shown.
        String shown = String.join(" ", StartDriver.texts(home));
        assertEquals("招商银行", frame.tCenter.getText().toString());
        // The tails are the last four digits of each entered number: 5678 for the credit card and
        // 3445 for the debit card.
        assertTrue(shown, shown.contains("5678") && shown.contains("账单日 5日  还款日 25日"));
        assertTrue(shown, shown.contains("牡丹灵通卡") && shown.contains("3445"));
    }

    /** A saved debit card with its kind and holder, opened on the edit screen from the home tab's menu. */
    private EditAndCardActivity editSavedCard() throws Exception {
        // The card is saved straight into the database as type 0. Its name and holder are then
        // written through DataProvider so the edit screen has values to show and to clear.
        Card card = HomeSteps.saveCard(0, "6222020200112233445", 12, null, null);
        card.setC_cardsname("牡丹灵通卡");
        card.setC_holder("张三");
        DataProvider.getProvider(RuntimeEnvironment.getApplication()).updateCard(card);
        Ka360Config.editorCardManager(RuntimeEnvironment.getApplication(), "scan", "0");
        FrameActivity frame = (FrameActivity) driver.run(driver.launcherIntent(), 2);
        frame.tRight.performClick();
        pick(2);
        return (EditAndCardActivity) driver.start(driver.waitForNext(100));
    }

    @Test
    public void aCardsPhotoFromTheCameraIsShownAndKeptWithTheCard() throws Exception {
        EditAndCardActivity edit = editSavedCard();
        edit.findViewById(R.id.rl_left_jjk).performClick();
        // Clicking the front-image area starts the camera. The intent is read from the shadow
        // because no camera runs.
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its photo where it was asked to
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a 320×200 PNG to the uri the activity put in EXTRA_OUTPUT, then delivers
        // RESULT_OK with no data intent, so the image can only be read from that uri.
        try (OutputStream out = edit.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(edit.findViewById(R.id.rl_left_jjk).getBackground() instanceof BitmapDrawable);
        // The right title button saves. After settling, the card's front path must name a
        // non-empty file in the card image directory.
        edit.findViewById(R.id.t_right).performClick();
        driver.settle(500);
        String front = DBHelper.getInstance(edit).queryCard().get(0).getC_frontpath();
        assertTrue(front, new File(FileUtils.getCardImagesStorageDirectory(edit), front).length() > 0);
    }

    @Test
    public void aHolderClearedOnTheEditScreenIsSavedEmpty() throws Exception {
        EditAndCardActivity edit = editSavedCard();
        ((EditText) edit.findViewById(R.id.et_holder_jjk)).setText("");
        edit.findViewById(R.id.t_right).performClick();
        driver.settle(500);
        // The cleared holder must be stored as an empty string, neither kept nor turned into null.
        assertEquals("", DBHelper.getInstance(edit).queryCard().get(0).getC_holder());
    }

    @Test
    public void theCardNumberStepRefusesEmptyOddAndKnownNumbers() throws Exception {
        // The saved card ends in 3445, so the third number tried below, which also ends in 3445,
        // counts as already added.
        HomeSteps.saveCard(0, "6222020200112233445", 12, null, null);
        AddCardOneActivity one = (AddCardOneActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), AddCardOneActivity.class));
        EditText number = (EditText) one.findViewById(R.id.et_input_number);
        // An empty field gets the length message first.
        press(one, "下一步");
        assertEquals("请输入15-20位卡号", ShadowToast.getTextOfLatestToast());
        // Sixteen digits pass the length rule but start with 1, so the prefix rule refuses them.
        type(number, "1234567890123456");
        press(one, "下一步");
        assertEquals("卡号不能以0、1、2开头", ShadowToast.getTextOfLatestToast());
        // The field is cleared before retyping because type only appends.
        number.setText("");
        type(number, "6228480000003445");
        press(one, "下一步");
        assertEquals("已添加过同一尾号的卡片", ShadowToast.getTextOfLatestToast());
        // None of the three refused presses may start the next step.
        assertEquals(null, driver.waitForNext(100));
    }

    @Test
    public void theRepayDayIsNeededAndIsNotTheBillDay() throws Exception {
        // A bare card of type 1 passed as saveCard is enough for this step to open without the
        // earlier steps.
        Card card = new Card();
        card.setC_type(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCardThreeXYKActivity.class).putExtra("saveCard", card);
        AddCardThreeXYKActivity xyk = (AddCardThreeXYKActivity) driver.start(intent);
        xyk.findViewById(R.id.rl_billday).performClick();
        pickNumber(5);
        xyk.findViewById(R.id.rl_repaytype).performClick();
        pick(1);
        // Pressing next with a bill day but no repay day is refused.
        press(xyk, "下一步");
        assertEquals("请设置还款日", ShadowToast.getTextOfLatestToast());
        xyk.findViewById(R.id.rl_repay).performClick();
        // Picking 5 as the repay day, equal to the bill day, is refused at pick time, and the
        // repay field stays empty.
        pickNumber(5);
        assertEquals("账单日和还款日不能是同一天", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) xyk.findViewById(R.id.tv_repay)).getText().toString());
    }
}
