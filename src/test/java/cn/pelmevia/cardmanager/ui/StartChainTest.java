package cn.pelmevia.cardmanager.ui;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ShadowLocalActivityManager;
import cn.pelmevia.cardmanager.StartDriver;
import cn.pelmevia.cardmanager.ui.article.ArticleActivity;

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
    public void tabSwitchShowsTheTabScreen() throws Exception {
        FrameActivity frame = (FrameActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class));
        frame.findViewById(R.id.tabs_info_rl).performClick();
        driver.settle(1000);
        assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof ArticleActivity);
        assertTrue(StartDriver.texts(frame).contains(frame.getString(R.string.article_title)));
    }
}
