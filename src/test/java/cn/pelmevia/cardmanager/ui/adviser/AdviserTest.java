/*
 * Drives the adviser screens under Robolectric against the server that StartDriver starts before
 * each test and stops after it. Each test starts an activity through driver.start, takes the next
 * started intent from driver.waitForNext, and polls with driver.settle where data comes back from
 * background threads. The longest test registers and signs in a user whose saved info sets a
 * grade. It then follows the find button through the types grid, the adviser list, the talk list
 * and a chat, and back to the tab's conversation list. Other tests cover the city picker, leaving
 * the tab while loading, and a grade D user.
 */
package cn.pelmevia.cardmanager.ui.adviser;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.im.android.api.model.Conversation;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowBindingContextImpl;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.AdviserListResult;
import cn.pelmevia.cardmanager.model.AdviserType;
import cn.pelmevia.cardmanager.model.UserInfo2.Zone;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.adviser.chatting.ChatActivity;
import cn.pelmevia.cardmanager.ui.loan.RatingActivity;
import cn.pelmevia.cardmanager.ui.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The advisers: their city picker, their types and list from the adviser tab, the conversations and chats with them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBindingContextImpl.class)
public class AdviserTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The driver owns the server and starts activities and waits for those the screens start.
     */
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
    public void theCityPickerFindsACityBySearchAndReturnsItOrAll() throws Exception {
        // The picker gets its cities as the "zoneList" extra, fetched here from the server.
        Intent intent = new Intent(app, CityActivity.class)
                .putExtra("zoneList", ApiClient.getZoneList(app).getZones());
        Activity city = driver.start(intent);
        ListView list = (ListView) city.findViewById(R.id.listview_zone);
        // ten cities under eight letter headers
        assertEquals(18, list.getAdapter().getCount());

        ((EditText) city.findViewById(R.id.et_search)).setText("shen");
        // The search "shen" leaves two rows, and position 1 is the city returned below.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals(800, shadowOf(city).getResultCode());
        assertEquals("深圳", ((Zone) shadowOf(city).getResultIntent().getSerializableExtra("zone")).getName());

        // A second picker from the same intent; its right title button returns an "all" string
        // extra instead of a Zone.
        Activity again = driver.start(intent);
        again.findViewById(R.id.t_right).performClick();
        assertEquals("all", shadowOf(again).getResultIntent().getStringExtra("all"));
    }

    @Test
    public void theAdviserTabFindsAnAdviserOfATypeAndRegionWhoseConversationOpensAChatAndIsListedOnTheTab() throws Exception {
        // a user with a grade (C: a name and an id number) in 北京
        String mobile = "13800000081";
        ApiClient.accountRegisterCode(app, mobile, 0);
        // The registration code is the one the driver reads back from the server, and the stored
        // user id makes AdviserFragment fetch account info on the click.
        Ka360Config.editorUID(app, ApiClient.accountRegister(app, mobile, "secret1", driver.sentCode(mobile)).getUserId());
        // The account is also stored in Ka360Config, next to the user id.
        Ka360Config.editorAccount(app, mobile);
        AccountInfo2 info = ApiClient.getAccountInfo(app);
        info.setName("张三");
        info.setIdNumber("11010519491231002X");
        info.setRegion("北京");
        ApiClient.saveAccountInfo(app, info);

        MainActivity main = (MainActivity) driver.start(new Intent(app, MainActivity.class));
        // The button only exists on the adviser tab's view, so the tab is selected first.
        main.adviserTab.performClick();
        main.findViewById(R.id.but_find_adviser).performClick();
        // The types load on a pool thread, so the intent is awaited for up to 2000 ms instead of
        // being read at once.
        Activity more = driver.start(driver.waitForNext(2000));
        assertEquals(AdviserMoreActivity.class, more.getClass());
        GridView types = (GridView) more.findViewById(R.id.gridview_adviser_more);
        assertEquals("信用卡顾问", ((AdviserType) types.getAdapter().getItem(0)).getName());
        // With grade C the first type opens the adviser list directly, unlike the grade D case
        // below, which asks for a rating first.
        types.performItemClick(null, 0, 0);
        Activity advisers = driver.start(driver.waitForNext(2000));
        assertEquals(AdviserListActivity.class, advisers.getClass());
        ListView list = (ListView) advisers.findViewById(R.id.listview_adviser);
        // Polls up to 50 times, 200 ms apart, until the adviser list has loaded its rows.
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            driver.settle(200);
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王敏", ((AdviserListResult.Adviser) list.getAdapter().getItem(0)).getName());

        shadowOf(list).performItemClick(0);
        Activity talk = driver.start(driver.waitForNext(100));
        assertEquals(AdviserTalkActivity.class, talk.getClass());
        ListView conversations = (ListView) talk.findViewById(R.id.listview_talk);
        // getView builds the first row so its title can be read and clicked like a real row.
        View row = conversations.getAdapter().getView(0, null, conversations);
        assertEquals("王敏", ((TextView) row.findViewById(R.id.conversation_title_tv)).getText().toString());
        row.performClick();
        // The chat is started for a result, so its intent is read from the talk screen's shadow.
        Activity chat = driver.start(shadowOf(talk).getNextStartedActivityForResult().intent);
        assertEquals(ChatActivity.class, chat.getClass());
        ((EditText) chat.findViewById(R.id.et_chat)).setText("想办一张信用卡");
        chat.findViewById(R.id.but_send_chat).performClick();
        ListView messages = (ListView) chat.findViewById(R.id.listview_chat);
        // The list's first item is the sent text itself.
        assertEquals("想办一张信用卡", messages.getAdapter().getItem(0));

        // back on the adviser tab, the conversation is listed
        main.loanTab.performClick();
        main.adviserTab.performClick();
        ListView tab = (ListView) main.findViewById(R.id.listview_talk);
        assertEquals(1, tab.getAdapter().getCount());
        assertEquals("王敏", ((Conversation) tab.getAdapter().getItem(0)).getTargetId());
    }

    @Test
    public void theAdviserTabLeftWhileItsTypesLoadOpensNothing() throws Exception {
        MainActivity main = (MainActivity) driver.start(new Intent(app, MainActivity.class));
        main.adviserTab.performClick();
        // Clears earlier started intents so the wait below sees only what this click starts.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.but_find_adviser).performClick();
        // commitNow removes the fragment synchronously right after the click, before the
        // background load ends, so its posted Runnable finds getActivity() null.
        main.getSupportFragmentManager().beginTransaction().remove(main.tabHost.getFragment(R.id.tab_rb_adviser)).commitNow();
        // A null result means nothing started within 2000 ms.
        assertEquals(null, driver.waitForNext(2000));
    }

    @Test
    public void theAdviserGridAsksAGradeDUserToBeRatedFirst() throws Exception {
        Ka360Config.editorAccount(app, "13800000031");
        Intent intent = new Intent(app, AdviserMoreActivity.class)
                .putExtra("adviserTypeList", ApiClient.getAdviserTypes(app, null, 10).getAdviserTypes());
        // The account info is parsed from JSON holding only grade "D".
        Activity graded = driver.start(intent.putExtra("accountInfo", AccountInfo2.parse(new JSONObject().put("grade", "D"))));
        ((GridView) graded.findViewById(R.id.gridview_adviser_more)).performItemClick(null, 0, 0);
        // Polls up to 50 times, 100 ms apart, for the dialog, because the click's effect is not
        // synchronous.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            driver.settle(100);
        }
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.adviser_rating), ((TextView) ask.findViewById(R.id.mytxt)).getText().toString());
        // Confirming the dialog starts RatingActivity for a result.
        ask.findViewById(R.id.ok_btn).performClick();
        assertEquals(RatingActivity.class.getName(), shadowOf(graded).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
