/*
 * Process-wide singleton that keeps added activities in insertion order. All access is
 * synchronized on the manager, and readers get a copy from activities(), so they can iterate while
 * activities are added or finished.
 */
package cn.pelmevia.cardmanager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用 Activity 栈管理
 */
public class Ka360Manager {

	private static Ka360Manager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private Ka360Manager() {
	}

	public static synchronized Ka360Manager getAppManager() {
		if (instance == null) {
			instance = new Ka360Manager();
		}
		return instance;
	}

	/**
	 * 添加 Activity 到栈
	 */
	public synchronized void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的 Activity 并移出栈
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			// The activity is removed from the stack first, and finish is skipped if it is already
			// finishing.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 栈中的 Activity(副本)
	 */
	synchronized List<Activity> activities() {
		return new ArrayList<Activity>(activityStack);
	}
}
