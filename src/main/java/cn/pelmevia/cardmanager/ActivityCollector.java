/*
 * Filters a snapshot of the Ka360Manager activity stack down to the activities that implement
 * ActivityObserver. It keeps stack order and returns a new list on each call.
 */
package cn.pelmevia.cardmanager;

import android.app.Activity;

import cn.pelmevia.cardmanager.ui.ActivityObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前打开的界面(Ka360Manager 的栈中可被找到的那些)
 */
public class ActivityCollector {

	public static List<ActivityObserver> getActivities() {
		List<ActivityObserver> list = new ArrayList<ActivityObserver>();
		for (Activity activity : Ka360Manager.getAppManager().activities()) {
			if (activity instanceof ActivityObserver) {
				list.add((ActivityObserver) activity);
			}
		}
		return list;
	}
}
