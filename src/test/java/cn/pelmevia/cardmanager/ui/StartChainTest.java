package cn.pelmevia.cardmanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
import static org.junit.Assert.assertFalse;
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
        // the home tab fills the frame's title bar (a card's bank, or the card bag title when there is none)
        assertEquals(View.VISIBLE, frame.tCenter.getVisibility());
        assertFalse(frame.tCenter.getText().toString().isEmpty());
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
