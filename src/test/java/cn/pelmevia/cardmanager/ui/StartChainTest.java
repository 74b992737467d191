package cn.pelmevia.cardmanager.ui;

import android.app.Activity;
import android.content.Intent;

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
import cn.pelmevia.cardmanager.ui.home.HomeActivity;
import cn.pelmevia.cardmanager.ui.setting.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        Activity last = driver.run(driver.launcherIntent(), 2);
        assertEquals(WelcomeActivity.class, driver.screens.get(0).getClass());
        assertEquals(GuideActivity.class, last.getClass());
    }

    @Test
    public void laterStartShowsTheHomeTab() throws Exception {
        Ka360Config.editorCardManager(RuntimeEnvironment.getApplication(), "scan", "0");
        FrameActivity frame = (FrameActivity) driver.run(driver.launcherIntent(), 2);
        assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
        // no card yet: the title bar says so
        assertEquals(frame.getString(R.string.km_card_title), frame.tCenter.getText().toString());
    }

    @Test
    public void pressingATabShowsItsScreen() throws Exception {
        FrameActivity frame = (FrameActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class));
        frame.findViewById(R.id.tabs_set_rl).performClick();
        driver.settle(500);
        assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof SettingActivity);
        assertTrue(StartDriver.texts(frame).contains(frame.getString(R.string.setting_upgrad)));
    }
}
