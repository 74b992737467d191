package cn.pelmevia.cardmanager;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理
 */
public class Ka360Manager {

	private static Stack<Activity> activityStack;
	private static Ka360Manager instance;

	private Ka360Manager() {
	}

	/**
	 * 单一实例
	 */
	public static Ka360Manager getAppManager() {
		if (instance == null) {
			instance = new Ka360Manager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null && activityStack != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
