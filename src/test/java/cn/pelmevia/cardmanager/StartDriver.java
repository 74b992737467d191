/*
 * Drives the app as a user launching it: run starts an activity with setup, lets the main looper
 * advance, then polls the application's started-activity queue for the next explicit intent and
 * starts that, collecting each activity in screens. Time moves only through settle, which advances
 * the looper clock in 50 ms steps and sleeps briefly between them so real threads can post
 * results. startServer must come before run for HTTP calls to reach the ApiServer, and stopServer
 * clears the proxy properties again.
 */
package cn.pelmevia.cardmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import standin.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts an activity the way the launcher does and follows the activities it starts, running the
 * main looper's handlers and delays while background work goes on. Used by StartRunner and the tests.
 */
public class StartDriver {

    /**
     * Taken at construction, so the driver must be created inside a Robolectric test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /** The screens reached, in order. */
    public final List<Activity> screens = new ArrayList<>();
    /** Print each screen's class and visible texts as it is reached. */
    public boolean print;

    public StartDriver() {
        // frames come only as the looper's clock goes on: an animation that repeats for ever (the loan tab's wave) keeps no run waiting
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, a frame fires only for each 16 ms of looper time that
        // settle advances.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // a camera intent's file:// output goes through the media provider
        MediaProvider.register();
    }

    /** The server stand-in on a free port; the app reaches it through the JVM's HTTP proxy setting. */
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back by getPort.
        server = ApiServer.start(0);
        // HTTP connections opened in this JVM afterwards go through the proxy at the server's
        // port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    public ApiServer getServer() {
        return server;
    }

    public void stopServer() {
        if (server != null) {
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** The last sign-in code the server stand-in "sent" to the mobile. */
    public String sentCode(String mobile) {
        return server.sentCode(mobile);
    }

    /** The manifest's MAIN/LAUNCHER activity, as the launcher resolves it. */
    public Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The manifest must declare a MAIN/LAUNCHER activity in this package, or info is null.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts the intent's activity, then each activity started next, up to maxScreens screens. */
    public Activity run(Intent intent, int maxScreens) throws Exception {
        Activity activity = null;
        // Stops when no next activity appears within the wait or when maxScreens activities have
        // been started; e.g. maxScreens 8 starts at most eight.
        while (intent != null && screens.size() < maxScreens) {
            activity = start(intent);
            // Up to 20000 ms of looper time, polled in 200 steps of 100 ms.
            intent = waitForNext(20000);
        }
        return activity;
    }

    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and makes the window visible, so its views
        // can be read.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        screens.add(activity);
        // Half a second of looper time for posts and background work started by the screen before
        // its texts are read.
        settle(500);
        if (print) {
            System.out.println((screens.size() == 1 ? "" : "-> ") + cls.getName());
            System.out.println("   " + String.join(" | ", texts(activity)));
        }
        return activity;
    }

    /** Runs the main looper for ms of its clock, giving background threads time to post. */
    public void settle(long ms) throws InterruptedException {
        // For ms 500 this is 10 steps of 50 ms: the clock advances 500 ms while about 50 ms of
        // real time pass.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets background threads run and post to the main looper before the
            // next step.
            Thread.sleep(5);
        }
        // A final idle runs what is already due without advancing the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started, waiting up to ms of looper time for it. */
    public Intent waitForNext(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen once.
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent without a component is dropped and polling goes on.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            settle(100);
        }
        return null;
    }

    /** The texts of the visible TextViews and Buttons of the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible hides its whole subtree, so none of its children are read.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so this check catches them too.
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
