package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the JPush push SDK's JPushInterface (not served by any registry).
 * Only the members the app calls, and the stand-in's push channel: there is no push cloud here,
 * so the server stand-in, running in the same JVM, hands a custom message to deliver(); it reaches
 * the app as the SDK's MESSAGE_RECEIVED broadcast (the message text in EXTRA_MESSAGE) on the main
 * thread. Before init() (or with no app in the JVM) a pushed message goes nowhere.
 */
public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static Context context;

    public static void init(Context ctx) {
        // The SDK's init also starts the push service; here only the application context is kept.
        context = ctx.getApplicationContext();
    }

    /**
     * Empty here; the SDK records these for statistics.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /** The stand-in's push channel: a custom message for this phone. */
    public static void deliver(String message) {
        final Context ctx = context;
        if (ctx == null) {
            return;
        }
        final Intent intent = new Intent(ACTION_MESSAGE_RECEIVED).setPackage(ctx.getPackageName())
                .putExtra(EXTRA_MESSAGE, message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ctx.sendBroadcast(intent);
            }
        });
    }
}
