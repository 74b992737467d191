/*
 * Hosts the five tabs as embedded activities of an ActivityGroup: each tab's window decor view is
 * placed into frame_ll, and only the current one is shown. Tabs whose class is null or does not
 * resolve are hidden and cannot be selected. Incoming intents, at creation and through
 * onNewIntent, pick the tab. Their alarm and new-card extras become onTabActivityResult calls on
 * the home tab, and article-push extras open an article screen. Results of activities started
 * through this group go to the current tab.
 */
package cn.pelmevia.cardmanager.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.listener.ActivityResultListener;
import cn.pelmevia.cardmanager.receiver.LockReciver;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;

/**
 * 主界面: 标题栏 + 标签页(首页、服务、账户、设置、资讯)
 * 标签页里的界面通过getParent()取到本界面, 使用标题栏控件, 并通过本界面startActivityForResult,
 * 返回结果由onActivityResult交给当前标签页的ActivityResultListener.onTabActivityResult
 */
public class FrameActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * Positions in the parallel TAB_* arrays, which must all keep the same length and order.
	 */
	private static final int TAB_HOME = 0;
	private static final int TAB_INFORMATION = 4;

	/** 标签页的界面类名, 按tw_*文字的顺序; 为null时标签不显示 */
	private static final String[] TAB_CLASSES = {
			"cn.pelmevia.cardmanager.ui.home.HomeActivity",
			"cn.pelmevia.cardmanager.ui.server.ServerActivity",
			"cn.pelmevia.cardmanager.ui.account.AccountActivity",
			"cn.pelmevia.cardmanager.ui.setting.SettingActivity",
			"cn.pelmevia.cardmanager.ui.article.ArticleActivity" };
	/** 标签页是否使用本界面的标题栏(设置页有自己的标题栏) */
	private static final boolean[] TAB_TITLE = { true, true, true, false, true };
	private static final int[] TAB_RL = { R.id.tabs_home_rl, R.id.tabs_server_rl, R.id.tabs_account_rl, R.id.tabs_set_rl, R.id.tabs_info_rl };
	private static final int[] TAB_TV = { R.id.tabs_home_tv, R.id.tabs_server_tv, R.id.tabs_account_tv, R.id.tabs_set_tv, R.id.tabs_info_tv };
	private static final int[] TAB_ICON_N = { R.drawable.tabs_home_n, R.drawable.tabs_server_n, R.drawable.tabs_account_n, R.drawable.tabs_set_n, R.drawable.tabs_info_n };
	private static final int[] TAB_ICON_P = { R.drawable.tabs_home_p, R.drawable.tabs_server_p, R.drawable.tabs_account_p, R.drawable.tabs_set_p, R.drawable.tabs_info_p };
	/** 统计: APP界面 */
	private static final int[] TAB_STS = { StatisticsUtils.s_frame_home, StatisticsUtils.s_frame_service,
			StatisticsUtils.s_frame_account, StatisticsUtils.s_frame_set, StatisticsUtils.s_frame_article };

	/**
	 * Public so that tab activities reaching this group through getParent() can change the shared
	 * title bar.
	 */
	public Button tLeft;
	public Button tCenter;
	public Button tRight;
	public View tLeftPoint;
	public View pointTab2;

	private View frameTitle;
	private FrameLayout frameLl;
	/**
	 * Starts at -1 so the first setCurrentTab call always goes through.
	 */
	private int currentTab = -1;
	private LockReciver lockReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame);
		frameTitle = findViewById(R.id.frame_title);
		frameLl = (FrameLayout) findViewById(R.id.frame_ll);
		tLeft = (Button) findViewById(R.id.t_left);
		tCenter = (Button) findViewById(R.id.t_center);
		tRight = (Button) findViewById(R.id.t_right);
		tLeftPoint = findViewById(R.id.t_left_point);
		pointTab2 = findViewById(R.id.point_tab2);

		for (int i = 0; i < TAB_RL.length; i++) {
			View tab = findViewById(TAB_RL[i]);
			// resolveActivity finds only classes declared in the manifest, so only those tabs get
			// a click listener; the rest are hidden.
			if (TAB_CLASSES[i] != null && getPackageManager().resolveActivity(tabIntent(i), 0) != null) {
				tab.setOnClickListener(this);
			} else {
				tab.setVisibility(View.GONE);
			}
		}
		// Home is shown first; handleIntent may then switch to another tab.
		setCurrentTab(TAB_HOME);
		handleIntent(getIntent());
		// 亮屏、灭屏: 开着手势密码时下一个回到前台的界面先解锁, 同MainActivity
		lockReceiver = new LockReciver();
		IntentFilter intentFilter = new IntentFilter();
		// Screen on and off broadcasts reach only receivers registered in code, so the receiver is
		// registered here rather than in the manifest.
		intentFilter.setPriority(Integer.MAX_VALUE);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction("KA360_ACTION_SCREEN_ON");
		registerReceiver(lockReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate, so the receiver lives exactly as long as
		// this group.
		unregisterReceiver(lockReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the newest extras.
		setIntent(intent);
		handleIntent(intent);
	}

	private Intent tabIntent(int index) {
		return new Intent().setClassName(this, TAB_CLASSES[index]);
	}

	/**
	 * 切换标签页
	 */
	private void setCurrentTab(int index) {
		// Reselecting the current tab or choosing a hidden tab does nothing, so the tab activity
		// is not started again.
		if (index == currentTab || findViewById(TAB_RL[index]).getVisibility() != View.VISIBLE) {
			return;
		}
		currentTab = index;
		for (int i = 0; i < TAB_RL.length; i++) {
			findViewById(TAB_RL[i]).setSelected(i == index);
			TextView tv = (TextView) findViewById(TAB_TV[i]);
			tv.setSelected(i == index);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, i == index ? TAB_ICON_P[i] : TAB_ICON_N[i], 0, 0);
		}
		frameTitle.setVisibility(TAB_TITLE[index] ? View.VISIBLE : View.GONE);
		// The id is the class name and the intent is the same each time, so switching back resumes
		// the existing tab activity instead of creating another.
		Window window = getLocalActivityManager().startActivity(TAB_CLASSES[index], tabIntent(index));
		View decor = window.getDecorView();
		frameLl.removeAllViews();
		// A reused decor view may still be attached from an earlier switch. addView throws for a
		// view that already has a parent, so it is detached first.
		if (decor.getParent() != null) {
			((ViewGroup) decor.getParent()).removeView(decor);
		}
		frameLl.addView(decor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		StatisticsUtils.onSimpleEvent(this, TAB_STS[index]);
	}

	/**
	 * 启动参数: 选中的标签页, 以及通知带来的数据(交给首页的onTabActivityResult)
	 */
	private void handleIntent(Intent intent) {
		// "current_index" holds a tab's view id (its layout or its text), not a position. 0 or an
		// unknown id matches nothing and leaves the tab unchanged.
		int index = intent.getIntExtra("current_index", 0);
		for (int i = 0; i < TAB_RL.length; i++) {
			if (index == TAB_RL[i] || index == TAB_TV[i]) {
				setCurrentTab(i);
			}
		}
		if (intent.getBooleanExtra("selectHome", false)) {
			setCurrentTab(TAB_HOME);
		}

		// 闹铃提醒: 带回卡号、账单日等, 由首页定位到卡并提示
		int requestCode = 0;
		if (intent.getBooleanExtra("AlermNotifyReciver_state", false)) {
			requestCode = 40;
		} else if (intent.getBooleanExtra("AlermNotifyReciver_state_single", false)) {
			requestCode = 50;
		} else if (intent.getBooleanExtra("AlermNotifyReciver_state_isapp", false)) {
			requestCode = 60;
		} else if (intent.getBooleanExtra("AlermNotifyReciver_state_istop", false)) {
			requestCode = 70;
		} else if (intent.getStringExtra("cardNumber") != null) {
			// 新卡提醒: 首页定位到这张卡
			requestCode = Constants.CURRENT_HOME_CARD;
		}
		// Home is brought to the front first so that getCurrentActivity returns it. A new-card
		// intent arrives as CURRENT_HOME_CARD with RESULT_OK.
		if (requestCode != 0) {
			setCurrentTab(TAB_HOME);
			Activity home = getLocalActivityManager().getCurrentActivity();
			if (home instanceof ActivityResultListener) {
				((ActivityResultListener) home).onTabActivityResult(requestCode, requestCode == Constants.CURRENT_HOME_CARD ? RESULT_OK : requestCode, intent);
			}
		}

		// 消息推送: 文章消息打开资讯页和这篇文章
		if (intent.getBooleanExtra("MessageReciver_state", false) && intent.getIntExtra("type", 0) == 3) {
			// Only push type 3 gets here. The dot on tab 2 is shown, and the article screen opens
			// on top of the information tab with the push's id, title and time extras.
			pointTab2.setVisibility(View.VISIBLE);
			setCurrentTab(TAB_INFORMATION);
			Intent article = new Intent().setClassName(this, "cn.pelmevia.cardmanager.ui.article.ArticleWebViewActivity");
			article.putExtra("autoID", intent.getStringExtra("autoID"));
			article.putExtra("articleTitle", intent.getStringExtra("articleTitle"));
			article.putExtra("aritcleSDTime", intent.getStringExtra("aritcleSDTime"));
			startActivity(article);
		}
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view against the tab layout ids. Only visible tabs have this
		// listener.
		for (int i = 0; i < TAB_RL.length; i++) {
			if (v.getId() == TAB_RL[i]) {
				setCurrentTab(i);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tabs call getParent().startActivityForResult, so their results land here and go to
		// whichever tab is current at that moment, not necessarily the one that asked.
		Activity child = getLocalActivityManager().getCurrentActivity();
		if (child instanceof ActivityResultListener) {
			((ActivityResultListener) child).onTabActivityResult(requestCode, resultCode, data);
		}
	}
}
