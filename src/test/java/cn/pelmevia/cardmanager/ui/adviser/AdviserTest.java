package cn.pelmevia.cardmanager.ui.adviser;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.model.UserInfo2.Zone;
import cn.pelmevia.cardmanager.net.ApiClient;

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
}
