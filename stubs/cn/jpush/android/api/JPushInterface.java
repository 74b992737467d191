package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the JPush push SDK's JPushInterface (not served by any registry).
 * Only the members the app calls. A phone without the push service receives no pushes,
 * so page resume/pause reports go nowhere.
 */
public class JPushInterface {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
