/*
 * Base FragmentActivity that registers itself with Ka360Manager for its whole lifetime and colors
 * the status bar from a resource id on Lollipop and later. On resume it shows UnlockActivity when
 * the "screenon" flag is set. onRefresh and onReload pass the call to every attached fragment that
 * implements the matching listener. The IM event methods forward only when the subclass implements
 * ResultListener.
 */
package cn.pelmevia.cardmanager.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Manager;
import cn.pelmevia.cardmanager.listener.EventListener;
import cn.pelmevia.cardmanager.listener.RefreshListener;
import cn.pelmevia.cardmanager.listener.ResultListener;
import cn.pelmevia.cardmanager.ui.setting.UnlockActivity;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 带分页(Fragment)界面的基类, 与 Ka360Activity 相同: 入栈、统计、亮屏后先解锁;
 * 刷新与重新加载交给各分页, 即时通讯事件交给 ResultListener 的方法
 */
public class Ka360FragmentActivity extends FragmentActivity {

	/** 标题栏(状态栏)颜色的资源 id, 子类在 onCreate 里设置; 0 为默认 */
	protected int backgroundColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ka360Manager.getAppManager().addActivity(this);
		// Both analytics agents are told onResume from onCreate and onPause from onDestroy, so
		// each screen is tracked from creation to destruction.
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Applied in onPostCreate so that a color the subclass sets during onCreate is already in
		// place. setStatusBarColor exists only from API 21 on.
		if (backgroundColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(backgroundColor));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before UnlockActivity starts, so only the first screen to resume
		// after a screen event asks to unlock. SINGLE_TOP keeps a second unlock screen from
		// stacking on one already at the top.
		if (Ka360Config.shareOther(this, "screenon")) {
			Ka360Config.editorOther(this, "screenon", false);
			Intent in = new Intent();
			in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			in.setClass(this, UnlockActivity.class);
			startActivity(in);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Ka360Manager.getAppManager().finishActivity(this);
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	public void onRefresh() {
		// Fragments that implement RefreshListener are refreshed and all others are skipped; a
		// null entry also fails instanceof.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof RefreshListener) {
				((RefreshListener) fragment).onRefresh();
			}
		}
	}

	public void onReload() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof EventListener) {
				((EventListener) fragment).onReload();
			}
		}
	}

	/**
	 * onEvent moves the listener call to the UI thread with runOnUiThread, whereas the two
	 * onEventMainThread handlers call the listener directly.
	 */
	public void onEvent(final MessageEvent event) {
		if (this instanceof ResultListener) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ResultListener) Ka360FragmentActivity.this).onMessageEvent(event);
				}
			});
		}
	}

	public void onEventMainThread(NotificationClickEvent event) {
		if (this instanceof ResultListener) {
			((ResultListener) this).onNotificationClick(event);
		}
	}

	public void onEventMainThread(LoginStateChangeEvent event) {
		if (this instanceof ResultListener) {
			((ResultListener) this).onLoginStateChange(event);
		}
	}
}
