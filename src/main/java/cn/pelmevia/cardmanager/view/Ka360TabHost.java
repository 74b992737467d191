/*
 * Each tab id maps to a fragment class and arguments; showTab hides the current fragment, adds the
 * target under the tag "tab" plus its id on first use or shows it again, commits and executes at
 * once, then updates currentTab and notifies. Fragments are found again by tag, so a tab keeps its
 * fragment instance between switches. setup must be called before any tab is shown.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 标签页容器: 每个标签(按钮 id)一个 Fragment, 第一次显示时创建, 切换时隐藏其它标签
 */
public class Ka360TabHost extends FrameLayout {

	public interface OnTabChangeListener {
		void onTabChanged(int tabId);
	}

	/** 标签的 Fragment 已经显示 */
	public interface OnTabReadyCallback {
		void onTabReady(int tabId);
	}

	private static class Tab {
		final Class<?> cls;
		final Bundle args;

		Tab(Class<?> cls, Bundle args) {
			this.cls = cls;
			this.args = args;
		}
	}

	/**
	 * A second addTab with the same id replaces the earlier entry.
	 */
	private final Map<Integer, Tab> tabs = new LinkedHashMap<Integer, Tab>();
	private FragmentActivity activity;
	private FragmentManager manager;
	private OnTabChangeListener listener;
	private int currentTab = NO_ID;
	private boolean commitFlag;

	public Ka360TabHost(Context context) {
		super(context);
	}

	public Ka360TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(FragmentActivity activity, FragmentManager manager, OnTabChangeListener listener) {
		this.activity = activity;
		this.manager = manager;
		this.listener = listener;
	}

	public void addTab(Class<?> cls, int tabId, Bundle args) {
		tabs.put(tabId, new Tab(cls, args));
	}

	/** 为 true 时切换不等保存状态(如从通知跳转时), 允许丢掉状态 */
	public void setCommitFlag(boolean commitFlag) {
		this.commitFlag = commitFlag;
	}

	public void setCurrentTab(int tabId) {
		showTab(tabId, null);
	}

	public void showTab(int tabId, OnTabReadyCallback callback) {
		Tab tab = tabs.get(tabId);
		if (tab == null) {
			// Unknown ids are ignored, with no listener or callback call.
			return;
		}
		FragmentTransaction ft = manager.beginTransaction();
		Fragment current = getCurrentFragment();
		// Showing the tab already current does not hide it, so it only gets shown again.
		if (current != null && currentTab != tabId) {
			ft.hide(current);
		}
		Fragment fragment = getFragment(tabId);
		if (fragment == null) {
			fragment = Fragment.instantiate(activity, tab.cls.getName(), tab.args);
			// The fragment goes into this view's own container id, so the host needs an id.
			ft.add(getId(), fragment, tag(tabId));
		} else {
			ft.show(fragment);
		}
		if (commitFlag) {
			ft.commitAllowingStateLoss();
		} else {
			ft.commit();
		}
		// Executing at once lets getFragment and the callback see the fragment right after this
		// call.
		manager.executePendingTransactions();
		boolean changed = currentTab != tabId;
		currentTab = tabId;
		// The listener fires only on an actual switch, while the callback fires every time.
		if (changed && listener != null) {
			listener.onTabChanged(tabId);
		}
		if (callback != null) {
			callback.onTabReady(tabId);
		}
	}

	public Fragment getFragment(int tabId) {
		return manager.findFragmentByTag(tag(tabId));
	}

	public boolean hasFragment(int tabId) {
		return getFragment(tabId) != null;
	}

	public Fragment getCurrentFragment() {
		// NO_ID means nothing has been shown yet.
		return currentTab == NO_ID ? null : getFragment(currentTab);
	}

	public boolean isTabShown(int tabId) {
		return currentTab == tabId && hasFragment(tabId);
	}

	private static String tag(int tabId) {
		return "tab" + tabId;
	}
}
