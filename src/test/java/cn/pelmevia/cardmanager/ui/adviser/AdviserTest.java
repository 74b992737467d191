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
import org.robolectric.shadows.ShadowDialog;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.AdviserListResult;
import cn.pelmevia.cardmanager.model.AdviserType;
import cn.pelmevia.cardmanager.model.UserInfo2.Zone;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.loan.RatingActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The advisers: their city picker, their list by type, the conversations with them. */
@RunWith(RobolectricTestRunner.class)
public class AdviserTest {

    private final Application app = RuntimeEnvironment.getApplication();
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
        Intent intent = new Intent(app, CityActivity.class)
                .putExtra("zoneList", ApiClient.getZoneList(app).getZones());
        Activity city = driver.start(intent);
        ListView list = (ListView) city.findViewById(R.id.listview_zone);
        // ten cities under eight letter headers
        assertEquals(18, list.getAdapter().getCount());

        ((EditText) city.findViewById(R.id.et_search)).setText("shen");
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals(800, shadowOf(city).getResultCode());
        assertEquals("深圳", ((Zone) shadowOf(city).getResultIntent().getSerializableExtra("zone")).getName());

        Activity again = driver.start(intent);
        again.findViewById(R.id.t_right).performClick();
        assertEquals("all", shadowOf(again).getResultIntent().getStringExtra("all"));
    }

    @Test
    public void anAdviserOfTheTypeAndRegionOpensAConversationThatTheTalkListShowsAndOpens() throws Exception {
        AdviserType type = ApiClient.getAdviserTypes(app, null, 10).getAdviserTypes().get(0);
        AccountInfo2 account = AccountInfo2.parse(new JSONObject().put("grade", "B").put("region", "北京"));
        Activity advisers = driver.start(new Intent(app, AdviserListActivity.class)
                .putExtra("counselorTypeId", type.getTypeId()).putExtra("type_name", type.getName()).putExtra("accountInfo", account));
        ListView list = (ListView) advisers.findViewById(R.id.listview_adviser);
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            driver.settle(200);
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王敏", ((AdviserListResult.Adviser) list.getAdapter().getItem(0)).getName());

        shadowOf(list).performItemClick(0);
        Activity talk = driver.start(driver.waitForNext(100));
        assertEquals(AdviserTalkActivity.class, talk.getClass());
        ListView conversations = (ListView) talk.findViewById(R.id.listview_talk);
        View row = conversations.getAdapter().getView(0, null, conversations);
        assertEquals("王敏", ((TextView) row.findViewById(R.id.conversation_title_tv)).getText().toString());
        row.performClick();
        Intent chat = shadowOf(talk).getNextStartedActivityForResult().intent;
        assertEquals("cn.pelmevia.cardmanager.ui.adviser.chatting.ChatActivity", chat.getComponent().getClassName());
        assertEquals("王敏", chat.getStringExtra("targetId"));
    }

    @Test
    public void theAdviserGridOpensTheAdvisersOfATypeAndAsksAGradeDUserToBeRatedFirst() throws Exception {
        Ka360Config.editorAccount(app, "13800000031");
        Intent intent = new Intent(app, AdviserMoreActivity.class)
                .putExtra("adviserTypeList", ApiClient.getAdviserTypes(app, null, 10).getAdviserTypes())
                .putExtra("accountInfo", AccountInfo2.parse(new JSONObject().put("grade", "B").put("region", "北京")));
        Activity more = driver.start(intent);
        GridView grid = (GridView) more.findViewById(R.id.gridview_adviser_more);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent advisers = driver.waitForNext(2000);
        assertEquals(AdviserListActivity.class.getName(), advisers.getComponent().getClassName());
        assertEquals(2, advisers.getIntExtra("counselorTypeId", 0));
        assertEquals("贷款顾问", advisers.getStringExtra("type_name"));

        Activity graded = driver.start(intent.putExtra("accountInfo", AccountInfo2.parse(new JSONObject().put("grade", "D"))));
        ((GridView) graded.findViewById(R.id.gridview_adviser_more)).performItemClick(null, 0, 0);
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            driver.settle(100);
        }
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.adviser_rating), ((TextView) ask.findViewById(R.id.mytxt)).getText().toString());
        ask.findViewById(R.id.ok_btn).performClick();
        assertEquals(RatingActivity.class.getName(), shadowOf(graded).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
