/*
 * A Robolectric test run on request: it installs both shadows, starts the ApiServer through
 * StartDriver, builds the first intent from system properties and follows up to eight screens with
 * printing on. The server is stopped in finally, so the proxy properties never outlive the run,
 * even when a screen fails.
 */
package cn.pelmevia.cardmanager;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's start command (not part of the default test run): starts the launcher activity
 * with the server stand-in running, follows each activity it starts and prints each screen's
 * class and visible texts.
 * System properties: start.activity (another manifest activity, full class name),
 * start.extras (key=value,...; key:int=1, key:bool=true for other types),
 * start.scan (the "scan" preference: unset = first start; e.g. 0 = a later start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLocalActivityManager.class, ShadowBindingContextImpl.class })
public class StartRunner {

    @Test
    public void start() throws Exception {
        StartDriver driver = new StartDriver();
        driver.print = true;
        driver.startServer();
        try {
            String scan = System.getProperty("start.scan");
            if (scan != null) {
                // Written before any activity starts, so the first screen already reads it.
                Ka360Config.editorCardManager(RuntimeEnvironment.getApplication(), "scan", scan);
            }
            String activity = System.getProperty("start.activity", "");
            // An empty start.activity means the manifest's launcher activity; otherwise the named
            // class is started explicitly.
            Intent intent = activity.isEmpty() ? driver.launcherIntent()
                    : new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
            // Pairs are split at each comma, so a value cannot contain one; an unset property
            // gives one empty piece, which the check below skips.
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                if (pair.contains("=")) {
                    // Split at the first '=', so a value may itself contain '='; e.g. url=a=b
                    // gives key url and value a=b.
                    String key = pair.substring(0, pair.indexOf('='));
                    String value = pair.substring(pair.indexOf('=') + 1);
                    if (key.endsWith(":int")) {
                        // Strips the four-character :int suffix; e.g. count:int=3 puts int 3 under
                        // count, and a non-number throws NumberFormatException.
                        intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                    } else if (key.endsWith(":bool")) {
                        // Strips :bool; parseBoolean gives true only for true in any case, and
                        // false for anything else.
                        intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
                    } else {
                        intent.putExtra(key, value);
                    }
                }
            }
            driver.run(intent, 8);
        } finally {
            driver.stopServer();
        }
    }
}
