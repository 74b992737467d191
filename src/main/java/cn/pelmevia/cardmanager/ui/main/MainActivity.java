/*
 * Hosts the main screen: a draggable side menu, a title bar and a tab host with loan, adviser,
 * discover and wealth fragments, plus a setting tab that only launches SettingActivity. onCreate
 * wires the views, registers with JMessageClient and a screen on/off receiver, starts Ka360Service
 * when its status is 0, schedules a first SMS scan and restores saved red-point badges. Every tab
 * switch goes through the private onClick(int, callback), which clears the right title button and
 * then rebuilds it for the chosen tab. Incoming intents, from tab changes and onNewIntent, are
 * routed by handleOpenIntent on their "type" extra either to activities or to a fragment's
 * onActivityResult. Results from child screens come back through onActivityResult, keyed by
 * request code.
 */
package cn.pelmevia.cardmanager.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.AppConstants;
import cn.pelmevia.cardmanager.IntentHelper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.model.BankCard;
import cn.pelmevia.cardmanager.bean.NoticeBean;
import cn.pelmevia.cardmanager.bean.User;
import cn.pelmevia.cardmanager.listener.CardListener;
import cn.pelmevia.cardmanager.listener.DiscoverActions;
import cn.pelmevia.cardmanager.listener.EventListener;
import cn.pelmevia.cardmanager.listener.RefreshListener;
import cn.pelmevia.cardmanager.listener.ResultListener;
import cn.pelmevia.cardmanager.listener.TabCallback;
import cn.pelmevia.cardmanager.receiver.LockReciver;
import cn.pelmevia.cardmanager.service.Ka360Service;
import cn.pelmevia.cardmanager.service.MessageService;
import cn.pelmevia.cardmanager.service.ScanSmsTask;
import cn.pelmevia.cardmanager.ui.Ka360FragmentActivity;
import cn.pelmevia.cardmanager.ui.account.AccountEditActivity;
import cn.pelmevia.cardmanager.ui.account.IMLogoutActivity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.ui.adviser.chatting.ChatActivity;
import cn.pelmevia.cardmanager.ui.loan.RecordLoanActivity;
import cn.pelmevia.cardmanager.ui.main.helper.ActionRouter;
import cn.pelmevia.cardmanager.ui.main.helper.TitleBarController;
import cn.pelmevia.cardmanager.ui.setting.SettingActivity;
import cn.pelmevia.cardmanager.util.AccountHelper;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.view.DragLayout;
import cn.pelmevia.cardmanager.view.Ka360TabHost;
import cn.pelmevia.cardmanager.view.PointRadioButton;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the listener interfaces itself, so click, result, discover, tab and messaging
 * callbacks all land on this one activity. Each tab button's tag holds the request code or cache
 * key that goes with its red point.
 */
public class MainActivity extends Ka360FragmentActivity implements
		View.OnClickListener, ResultListener, DiscoverActions, TabCallback,
		EventListener, RefreshListener {
	/**
	 * Set in onCreate to the latest created activity; getInstance returns it, or null before any
	 * onCreate has run.
	 */
	private static FragmentActivity instance;

	/**
	 * Codes accepted by selectTab. TAB_SETTING has no case there, so selectTab(TAB_SETTING) does
	 * nothing.
	 */
	public static final int TAB_WEALTH = 0;
	public static final int TAB_ADVISER = 1;
	public static final int TAB_LOAN = 2;
	public static final int TAB_DISCOVER = 3;
	public static final int TAB_SETTING = 4;

	/**
	 * rightButton's background, text, visibility and click listener are replaced on each tab
	 * switch in onClick(int, callback).
	 */
	public Button titleButton;
	public Button leftButton;
	public Button rightButton;
	/**
	 * Shown while any of the four fragment tabs shows a red point, as decided by the listener set
	 * in initViews.
	 */
	public ImageButton leftPointButton;

	public PointRadioButton walletTab;
	public PointRadioButton adviserTab;
	public PointRadioButton spareTab;
	public PointRadioButton discoverTab;
	public PointRadioButton loanTab;
	public PointRadioButton settingTab;
	public Ka360TabHost tabHost;

	private DragLayout dragLayout;
	private ImageView avatarView;
	private TextView accountNameView;
	private TitleBarController titleBarController;
	private Drawable defaultIcon;
	private LockReciver lockReceiver;

	public static FragmentActivity getInstance() {
		return instance;
	}

	/**
	 * initViews must run before refreshUserInfo, restoreBadges and startGuideCheck, because those
	 * use the views and tabs it looks up. The drag listener registered before it only touches tabs
	 * when the menu is opened later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		initDragLayout();
		initViews();
		// Registration is undone in onDestroy.
		JMessageClient.registerEventReceiver(this);
		refreshUserInfo();
		Ka360Helper.setMessage(this, "");
		if (Ka360Service.status == 0) {
			Intent intent = new Intent(getApplicationContext(),
					Ka360Service.class);
			getApplicationContext().startService(intent);
		}
		lockReceiver = new LockReciver();
		IntentFilter intentFilter = new IntentFilter();
		// Listens for screen off/on and a custom action at the highest priority; onDestroy
		// unregisters the receiver.
		intentFilter.setPriority(Integer.MAX_VALUE);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction("KA360_ACTION_SCREEN_ON");
		registerReceiver(lockReceiver, intentFilter);
		// True only when a delayed first scan was actually queued. startGuideCheck then waits for
		// cards to load before showing the guide.
		boolean scanTimming = scheduleSmsScan();
		// With a network, a scan task starts whenever the stored scan version lacks
		// AppConstants.SCAN_MARK.
		if (Ka360Helper.checkNetworkInfo(this)) {
			String lastTime = Ka360Helper.getScanVersion(this);
			if (!lastTime.contains(AppConstants.SCAN_MARK))
				new ScanSmsTask(this, true, false).start();
		}
		restoreBadges();
		startGuideCheck(scanTimming);
		// A launch intent that carries "targetId" opens that chat straight away.
		openChatFromIntent(getIntent());
	}

	/**
	 * A missing or empty targetId does nothing. Request code 709 makes onActivityResult recount
	 * unread messages and refresh the adviser conversations when the chat closes.
	 */
	private void openChatFromIntent(Intent intent) {
		String conversationId = intent.getStringExtra("targetId");
		if(!TextUtils.isEmpty(conversationId)) {
			Intent in = new Intent(this, ChatActivity.class);
			in.putExtra("targetId", conversationId);
			startActivityForResult(in, 709);
		}
	}

	/**
	 * Any incoming message marks the adviser tab with a red point and tag 11, the same tag that
	 * restoreBadges and refreshUnreadCount use.
	 */
	@Override
	public void onMessageEvent(MessageEvent event) {
		adviserTab.showRedPoint();
		adviserTab.setTag(11);
		updateAdviserBadge(true);
	}

	/**
	 * Opens the chat for the message's target ID with request code 709, the same way
	 * openChatFromIntent does.
	 */
	@Override
	public void onNotificationClick(NotificationClickEvent event) {
		Message message = event.getMessage();
		message.getContent();
		Intent in = new Intent(this, ChatActivity.class);
		in.putExtra("targetId", message.getTargetID());
		startActivityForResult(in, 709);
	}

	/**
	 * Only the user_logout reason is handled; other reasons are ignored. It clears the stored user
	 * id, opens IMLogoutActivity, nulls five cached data sets and resets the bank_add preference.
	 */
	@Override
	public void onLoginStateChange(LoginStateChangeEvent event) {
		LoginStateChangeEvent.Reason reason = event.getReason();
		switch (reason) {
			case user_logout:
				UserSession.setUserId(this, "");
				Intent intent = new Intent(this, IMLogoutActivity.class);
				startActivity(intent);
				CacheUtils.save(this, "cards", null);
				CacheUtils.save(this, "payOnline", null);
				CacheUtils.save(this, "finance", null);
				CacheUtils.save(this, "cardBalances", null);
				CacheUtils.save(this, "WealthDetail", null);
				UserSession.setPrefBoolean(this, "bank_add", false);
				L.D("IMM", "用户换设备了");
				break;
		}
	}


	public void onEventMainThread(MessageEvent event) {

	}

	/**
	 * onOpen resets the title bar and scrolls the active loan or adviser fragment back to the top.
	 * onDrag fades the menu button as the menu opens.
	 */
	private void initDragLayout() {
		dragLayout = (DragLayout) findViewById(R.id.dl);
		dragLayout.setDragListener(new DragLayout.DragListener() {

			@Override
			public void onOpen() {
				resetTitleBar();
				if (loanTab.isChecked()) {
					tabHost.getCurrentFragment();
					LoanFragment fragment = (LoanFragment) tabHost.getFragment(R.id.tab_rb_loan);
					fragment.scrollToTop();
				} else if (adviserTab.isChecked()) {
					AdviserFragment fragment = (AdviserFragment) tabHost
							.getFragment(R.id.tab_rb_adviser);
					if (fragment != null) {
						fragment.scrollToTop();
					}
				}
				MobclickAgent.onEvent(MainActivity.this, "主菜单按钮");
			}

			@Override
			public void onClose() {

			}

			@Override
			public void onDrag(float percent) {
				// Alpha falls as the drag percent rises. For example, percent 0.25 gives alpha
				// 0.75, and a fully open menu (1.0) hides the button entirely.
				ViewHelper.setAlpha(leftButton, 1.0f - percent);
			}
		});
	}

	/**
	 * Sets up the title bar the way the loan case of onClick(int, callback) does, since loan is
	 * the initial tab. tabHost.setup must run before addTab. Only four fragments are added; the
	 * setting tab has none.
	 */
	private void initViews() {
		leftButton = (Button) findViewById(R.id.t_left);
		leftButton.setBackgroundResource(R.drawable.quick_slide);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dragLayout.open();
			}

		});

		leftPointButton = (ImageButton) findViewById(R.id.t_left_point);

		titleBarController = new TitleBarController(this);

		titleBarController.init();

		titleButton = (Button) findViewById(R.id.t_center);
		titleButton.setText(R.string.loan);
		rightButton = (Button) findViewById(R.id.t_right);
		rightButton.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = rightButton.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		rightButton.setLayoutParams(params);
		rightButton.setBackgroundResource(R.drawable.iv_record_loan);
		// Without a user id it opens LoginActivity for request 111, and onActivityResult then
		// selects the loan tab and forwards the result. With no network it shows a toast and
		// stops. Otherwise it opens RecordLoanActivity.
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String custId = UserSession.getUserId(MainActivity.this);
				if (TextUtils.isEmpty(custId)) {
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 111);
				} else {
					if (!Ka360Helper.checkNetworkInfo(MainActivity.this)) {
						Ka360Toast.toast(
								MainActivity.this,
								getResources().getString(
										R.string.findback_modile_notNet));
						return;// 无网络
					}
					Intent intent = new Intent(MainActivity.this,
							RecordLoanActivity.class);
					startActivity(intent);
				}
			}
		});
		RelativeLayout title_rl = (RelativeLayout) findViewById(R.id.title_rl);
		// A transparent background, matching applyTitleStyle(2), which the loan tab uses.
		title_rl.setBackgroundColor(getResources()
				.getColor(R.color.transparent));

		avatarView = (ImageView) findViewById(R.id.iv_icon);
		avatarView.setOnClickListener(this);
		accountNameView = (TextView) findViewById(R.id.account_name);
		tabHost = (Ka360TabHost) findViewById(R.id.fragment);
		// tabListener runs handleOpenIntent on every tab change.
		tabHost.setup(this, getSupportFragmentManager(), tabListener);
		tabHost.addTab(LoanFragment.class, R.id.tab_rb_loan, null);
		tabHost.addTab(AdviserFragment.class, R.id.tab_rb_adviser, null);
		tabHost.addTab(DiscoverFragment.class, R.id.tab_rb_discover, null);
		tabHost.addTab(WealthFragment2.class, R.id.tab_rb_wealth, null);
		walletTab = (PointRadioButton) findViewById(R.id.tab_rb_wealth);
		walletTab.setOnClickListener(this);
		adviserTab = (PointRadioButton) findViewById(R.id.tab_rb_adviser);
		adviserTab.setOnClickListener(this);
		discoverTab = (PointRadioButton) findViewById(R.id.tab_rb_discover);
		discoverTab.setOnClickListener(this);
		loanTab = (PointRadioButton) findViewById(R.id.tab_rb_loan);
		loanTab.setOnClickListener(this);
		settingTab = (PointRadioButton) findViewById(R.id.tab_rb_setting);
		settingTab.setOnClickListener(this);
		// Loan is both checked and shown as the starting tab.
		loanTab.setChecked(true);
		tabHost.setCurrentTab(R.id.tab_rb_loan);
		// The listener is registered statically on PointRadioButton. If the changed tab turned its
		// point on, the menu point shows. Otherwise the menu point stays only if some other
		// fragment tab still shows one. The changed tab is excluded by id because its own state
		// may not be updated yet. For example, if the adviser point hides while discover still
		// shows a point, the menu point stays visible. The setting tab is never counted.
		PointRadioButton.setRedPointListener(new PointRadioButton.OnRedPointChangeListener() {
			@Override
			public void onRedPointChanged(int id, boolean visible) {
				boolean show = false;
				if (visible) {
					show = true;
				} else {
					if ((walletTab.isRedPointShown() && R.id.tab_rb_wealth != id)
							|| (adviserTab.isRedPointShown() && R.id.tab_rb_adviser != id)
							|| (discoverTab.isRedPointShown() && R.id.tab_rb_discover != id)
							|| (loanTab.isRedPointShown() && R.id.tab_rb_loan != id)) {
						show = true;
					}
				}
				leftPointButton.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Works on a copy of the activity's intent and strips "type" from the original. The copy still
	 * carries the type for this one call, but later tab changes find none and do not repeat the
	 * action.
	 */
	private Ka360TabHost.OnTabChangeListener tabListener = new Ka360TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(int tabId) {
			Intent intent = new Intent(getIntent());
			getIntent().removeExtra("type");
			handleOpenIntent(intent, true);
		}
	};

	/**
	 * When logged in, it shows the stored name and icon and hands the user to the ActionRouter
	 * singleton's setUser and login. Otherwise it shows the login hint and the default icon.
	 */
	private void refreshUserInfo() {
		String custId = UserSession.getUserId(this);
		if (StringUtils.isNotEmpty(custId)) {
			User info3 = UserSession.getUserInfo(this);
			accountNameView.setText(info3.getName());
			avatarView.setImageResource(info3.getIconRes());
			ActionRouter reg = ActionRouter.getInstance();
			reg.setUser(info3);
			reg.login(this, info3);
		} else {
			accountNameView.setText(R.string.login_hint);
			avatarView.setImageResource(R.drawable.default_icon);
		}
	}

	/**
	 * Maps a TAB_* code to its tab id and switches with the commit flag raised, then checks the
	 * button. Unknown codes and TAB_SETTING are ignored.
	 */
	public void selectTab(int type) {
		switch (type) {
			case TAB_WEALTH:
				selectTabCommitted(R.id.tab_rb_wealth);
				walletTab.setChecked(true);
				break;
			case TAB_ADVISER:
				selectTabCommitted(R.id.tab_rb_adviser);
				adviserTab.setChecked(true);
				break;
			case TAB_LOAN:
				selectTabCommitted(R.id.tab_rb_loan);
				loanTab.setChecked(true);
				break;
			case TAB_DISCOVER:
				selectTabCommitted(R.id.tab_rb_discover);
				discoverTab.setChecked(true);
				break;
		}
	}

	/**
	 * The commit flag is set only around this single synchronous switch and cleared right after,
	 * so every other switch runs with it false.
	 */
	private void selectTabCommitted(final int id) {
		tabHost.setCommitFlag(true);
		selectTabById(id);
		tabHost.setCommitFlag(false);
	}

	private void selectTabById(int id) {
		switchTab(id, null);
	}

	/**
	 * cb goes to tabHost.showTab for the four fragment tabs; the avatar and setting ids never use
	 * it.
	 */
	private void switchTab(int id, Ka360TabHost.OnTabReadyCallback cb) {
		onClick(id, cb);
	}

	/**
	 * Avatar and tab clicks share the id-based switch with no ready callback.
	 */
	@Override
	public void onClick(View v) {
		onClick(v.getId(), null);
	}

	/**
	 * Style 1 gives a title_bg background, black title text and the dark menu icon; discover and
	 * wealth use it. Style 2 gives a transparent background, white text and the light icon; loan
	 * and adviser use it. Any other value changes nothing.
	 */
	private void applyTitleStyle(int style) {
		RelativeLayout title_rl = (RelativeLayout) findViewById(R.id.title_rl);
		switch (style) {
			case 1:
				title_rl.setBackgroundColor(ResourceUtils.getColor(this,
						R.color.title_bg));
				titleButton.setTextColor(ContextCompat.getColor(this, R.color.black));
				leftButton.setBackgroundResource(R.drawable.quick_slide_black);
				break;
			case 2:
				title_rl.setBackgroundColor(ResourceUtils.getColor(this,
						R.color.transparent));
				titleButton.setTextColor(ContextCompat.getColor(this, R.color.white));
				leftButton.setBackgroundResource(R.drawable.quick_slide);
				break;
		}
	}

	/**
	 * Leaving the loan tab dismisses its rating dialog if that fragment exists. The right button
	 * is then always cleared and hidden, and only the loan and wealth cases show it again. This
	 * runs for every id, including the avatar and setting ids.
	 */
	private void onClick(int id, Ka360TabHost.OnTabReadyCallback cb) {
		if (id != R.id.tab_rb_loan) {
			LoanFragment fragment = (LoanFragment) tabHost
					.getFragment(R.id.tab_rb_loan);
			if (fragment != null) {
				fragment.dismissRatingDialog();
			}
		}

		// hide record loan btn
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.title_rl);
		rightButton.setBackgroundResource(0);
		rightButton.setVisibility(View.GONE);
		rightButton.setText(null);
		switch (id) {
			// Uses request 110 and also puts 110 in the "requestCode" extra. It opens
			// LoginActivity when no user id is stored, and AccountEditActivity otherwise.
			case R.id.iv_icon:
				Intent editIntent = new Intent();
				editIntent.putExtra("requestCode", 110);
				String dbUserInfo = UserSession.getUserId(this);
				if (TextUtils.isEmpty(dbUserInfo)) {// 未登录
					editIntent.setClass(this, LoginActivity.class);
				} else {
					editIntent.setClass(this, AccountEditActivity.class);
				}
				startActivityForResult(editIntent, 110);
				break;
			case R.id.tab_rb_loan:
				applyTitleStyle(2);
				titleButton.setText(R.string.loan);
				rightButton.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = rightButton.getLayoutParams();
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				rightButton.setLayoutParams(params);
				rightButton.setBackgroundResource(R.drawable.iv_record_loan);
				// The same login, network and record-loan handling as the button set up in
				// initViews.
				rightButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String custId = UserSession.getUserId(MainActivity.this);
						if (TextUtils.isEmpty(custId)) {
							Intent intent = new Intent(MainActivity.this, LoginActivity.class);
							startActivityForResult(intent, 111);
						} else {
							if (!Ka360Helper.checkNetworkInfo(MainActivity.this)) {
								Ka360Toast.toast(MainActivity.this,
										getResources().getString(R.string.findback_modile_notNet));
								return;// 无网络
							}
							Intent intent = new Intent(MainActivity.this,
									RecordLoanActivity.class);
							startActivity(intent);
						}
					}
				});
				// Each tab case shows its fragment, checks its button and closes the side menu.
				tabHost.showTab(id, cb);
				loanTab.setChecked(true);
				dragLayout.close();
				break;
			case R.id.tab_rb_adviser:
				applyTitleStyle(2);
				titleButton.setText(R.string.adviser);
				tabHost.showTab(id, cb);
				adviserTab.setChecked(true);
				dragLayout.close();
				MobclickAgent.onEvent(this, "钱包");
				break;
			case R.id.tab_rb_discover:
				applyTitleStyle(1);
				titleButton.setText(R.string.discover);
				tabHost.showTab(id, cb);
				discoverTab.setChecked(true);
				dragLayout.close();
				MobclickAgent.onEvent(this, "发现");
				break;
			// Here the right button becomes a black text button. Its click starts WalletFragment
			// for request 600, and onActivityResult refreshes the wealth data only when the result
			// code is also 600.
			case R.id.tab_rb_wealth:
				applyTitleStyle(1);
				titleButton.setText(R.string.wealth);

				rightButton.setText("钱包");
				rightButton.setTextColor(Color.BLACK);
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this, WalletFragment.class);
						startActivityForResult(intent, 600);
					}
				});

				// The cast relies on the right button's parent being a RelativeLayout.
				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rightButton
						.getLayoutParams();
				params2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				rightButton.setLayoutParams(params2);
				tabHost.showTab(id, cb);
				walletTab.setChecked(true);
				dragLayout.close();
				MobclickAgent.onEvent(this, "财富");
				break;
			// Opens SettingActivity without switching tabs or closing the side menu.
			case R.id.tab_rb_setting:
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Passes selected=false, so the discover fragment can take notice results directly while it is
	 * shown. The activity's intent is not replaced, so tabListener keeps copying the original one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleOpenIntent(intent, false);
		openChatFromIntent(intent);
	}

	/**
	 * Every fragment the manager holds gets onActivityResult with code 10000, RESULT_OK and an
	 * empty intent. Then push data and the user header are reloaded.
	 */
	@Override
	public void refreshAllFragments() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			fragment.onActivityResult(10000, Activity.RESULT_OK, new Intent());
		}
		Ka360Helper.getJPushData(this);
		refreshUserInfo();
	}

	/**
	 * Writes into the activity's own intent rather than a copy, so the extra stays there for later
	 * tabListener copies. Discover receives request code 4.
	 */
	@Override
	public void openAutoItem(int autoID) {
		Intent callback = getIntent();
		callback.putExtra("autoID", autoID);
		dispatchTabResult(R.id.tab_rb_discover, 4, callback);
	}

	/**
	 * Discover receives request code 9, with the id put into the activity's own intent.
	 */
	@Override
	public void openItemById(int id) {
		Intent callback = getIntent();
		callback.putExtra("id", id);
		dispatchTabResult(R.id.tab_rb_discover, 9, callback);
	}

	/**
	 * Discover receives request code 3, with the id put into the activity's own intent.
	 */
	@Override
	public void openMenuItem(int id) {
		Intent callback = getIntent();
		callback.putExtra("id", id);
		dispatchTabResult(R.id.tab_rb_discover, 3, callback);
	}

	/**
	 * Marks the matching tab with a red point and stores requestCode in its tag. It then forwards
	 * the result only if the tab's fragment already exists, so a tab not yet created keeps just
	 * the badge.
	 */
	private void dispatchTabResult(int id, int requestCode, Intent data) {
		switch (id) {
			case R.id.tab_rb_wealth:
				walletTab.showRedPoint();
				walletTab.setTag(requestCode);
				break;
			case R.id.tab_rb_adviser:
				adviserTab.showRedPoint();
				adviserTab.setTag(requestCode);
				break;
			case R.id.tab_rb_loan:
				loanTab.showRedPoint();
				loanTab.setTag(requestCode);
				break;
			case R.id.tab_rb_discover:
				discoverTab.showRedPoint();
				discoverTab.setTag(requestCode);
				break;
		}
		if (tabHost.hasFragment(id)) {
			tabHost.getFragment(id).onActivityResult(requestCode, Activity.RESULT_OK, data);
		}
	}

	/**
	 * A missing "type" (-1) does nothing. selected is true when called from a tab change and false
	 * from onNewIntent. Types 1, 2 and 3 either forward to the shown discover fragment, with codes
	 * 3, 9 and 4, or clear the discover badge and the cached notice with that code. Types 2 and 3
	 * start their activity only when the intent has no requestCode extra. For example, onNewIntent
	 * with type 2 and requestCode 5 while discover is shown starts no activity and calls
	 * onActivityResult(9, OK) with requestCode 5 kept.
	 */
	private void handleOpenIntent(Intent intent, boolean selected) {
		int type = intent.getIntExtra("type", -1);
		if (type != -1) {
			if (type == 1) {
				Intent nextIntent = IntentHelper.getNoticeIntent(this, type, intent.getStringExtra("msg_id"));
				startActivity(nextIntent);
				if (!selected && tabHost.isTabShown(R.id.tab_rb_discover)) {
					intent.putExtra("requestCode", -1);
					tabHost.getFragment(R.id.tab_rb_discover).onActivityResult(3, Activity.RESULT_OK, intent);
				} else {
					discoverTab.hideRedPoint();
					discoverTab.setTag(null);
					CacheUtils.removeNotice(this, 3);
				}
			} else if (type == 2) {
				int requestCode = intent.getIntExtra("requestCode", -1);
				if (requestCode == -1) {
					Intent nextIntent = IntentHelper.getAdIntent(this, type, intent.getStringExtra("msg_id"));
					startActivity(nextIntent);
				}
				if (!selected && tabHost.isTabShown(R.id.tab_rb_discover)) {
					intent.putExtra("requestCode", requestCode);
					tabHost.getFragment(R.id.tab_rb_discover).onActivityResult(
							9, Activity.RESULT_OK, intent);
				} else {
					discoverTab.hideRedPoint();
					discoverTab.setTag(null);
					CacheUtils.removeNotice(this, 9);
				}
			} else if (type == 3) {
				int requestCode = intent.getIntExtra("requestCode", -1);
				if (requestCode == -1) {
					Intent nextIntent = IntentHelper.getAutoIntent(this, type, intent.getStringExtra("autoID"));
					startActivity(nextIntent);
				}
				if (!selected && tabHost.isTabShown(R.id.tab_rb_discover)) {
					intent.putExtra("requestCode", requestCode);
					tabHost.getFragment(R.id.tab_rb_discover).onActivityResult(
							4, Activity.RESULT_OK, intent);
				} else {
					discoverTab.hideRedPoint();
					discoverTab.setTag(null);
					CacheUtils.removeNotice(this, 4);
				}
			} else if (type == 50 || type == 51 || type == 52 || type == 53
					|| type == 5 || type == 6 || type == 7 || type == 14
					|| type == 114) {
				if (type == 5 || type == 6 || type == 7 || type == 14) {
					intent.putExtra("accountType", 0);
				}
				if (type == 5 || type == 6 || type == 7) {
					if (!selected && tabHost.isTabShown(R.id.tab_rb_discover)) {
						intent.putExtra("requestCode", -1);
						tabHost.getFragment(R.id.tab_rb_discover).onActivityResult(3,
								Activity.RESULT_OK, intent);
					} else {
						discoverTab.hideRedPoint();
						discoverTab.setTag(null);
						CacheUtils.removeNotice(this, 3);
					}
				}
				if (type == 14) {
					BankCard card = (BankCard) intent.getSerializableExtra("card");
					if (card != null) {
						NoticeBean notice = new NoticeBean();
						notice.setType(14);
						if (card.isAccount())
							notice.setContent("发现新账务，已添加！");
						else
							notice.setContent("发现新卡片，已添加！");
						notice.setKey(card.getId());
						AccountHelper.showNotice(this, notice);
					}
				}
				switchTab(R.id.tab_rb_wealth, null);
				intent.setClass(this, WalletFragment.class);
				startActivity(intent);
			} else if (type == 15) {
				MessageService service = MessageService.getInstance(this);
				service.resetScan();
				intent.setClass(this, WalletFragment.class);
				startActivity(intent);
			} else if (type == 21) {
				int tabId = R.id.tab_rb_discover;
				int state = intent.getIntExtra("state", 1);
				switch (state) {
					case 1:
						tabId = R.id.tab_rb_wealth;
						break;
					case 3:
						tabId = R.id.tab_rb_loan;
						break;
					case 4:
						break;
					default:
						tabId = R.id.tab_rb_wealth;
						break;
				}
				switchTab(tabId, new Ka360TabHost.OnTabReadyCallback() {
					@Override
					public void onTabReady(int tab) {
						Fragment fragment = tabHost.getFragment(tab);
						fragment.onActivityResult(type, Activity.RESULT_OK, intent);
					}
				});
			} else if (type == 22) {
				intent.setClass(this, WalletFragment.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Runs only while the "initScanSms" preference is 0. It queues a scan one second later on the
	 * main thread, and the scan's Runnable sets the preference to 1 so later launches skip it.
	 * Returns postDelayed's result, which is true when the Runnable was queued.
	 */
	private boolean scheduleSmsScan() {
		int timming = UserSession.getPrefInt(this, "initScanSms");
		if (timming == 0) {
			Handler handler = new Handler();
			return handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MessageService.getInstance(MainActivity.this).scanSms();
					UserSession.setPrefInt(MainActivity.this,
							"initScanSms",
							1);
				}
			}, 1000);
		}
		return false;
	}

	/**
	 * A non-empty cached notify list restores the discover point with the cache key as its tag,
	 * and a non-empty cached adviser set restores the adviser point with tag 11. The casts are
	 * unchecked. Any exception, such as a cache holding another type, is printed and skips the
	 * remaining steps.
	 */
	private void restoreBadges() {
		try {
			Object object = CacheUtils.read(this,
					"SAVE_CACHE_NOTIFY");
			List<Integer> notices = (List<Integer>) object;
			if (notices != null && notices.size() > 0) {
				discoverTab.showRedPoint();
				discoverTab.setTag("SAVE_CACHE_NOTIFY");
			}

			Set<Integer> adviserNotices = (Set<Integer>) CacheUtils.read(this,
					"save_cache_notify_adviser");
			if (adviserNotices != null && adviserNotices.size() > 0) {
				adviserTab.showRedPoint();
				adviserTab.setTag(11);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * When a scan was queued, it replaces the MessageService singleton's card listener and shows
	 * the guide 10 seconds (10 * 1000 ms) after the cards load. Otherwise it shows the guide right
	 * away.
	 */
	private void startGuideCheck(boolean scanTimming) {
		final MessageService service = MessageService.getInstance(this);
		if (scanTimming) {
			service.setCardListener(new CardListener() {
				@Override
				public void onProgress(int result) {

				}

				@Override
				public void onCardsLoaded(HashMap<String, BankCard> cards) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							showEbankGuide();
						}
					}, 1000 * 10);
				}

				@Override
				public void onCardChanged(BankCard card, int opt) {

				}
			});
		} else {
			showEbankGuide();
		}
	}

	/**
	 * The guide notice (type 8) shows when no user is logged in, or when all four card and wealth
	 * caches are null. Any single non-null cache suppresses it.
	 */
	private void showEbankGuide() {
		String custId = UserSession.getUserId(this);
		if (!StringUtils.isNotEmpty(custId)
				|| (CacheUtils.read(this, "cards") == null
				&& CacheUtils.read(this, "payOnline") == null
				&& CacheUtils.read(this, "finance") == null
				&& CacheUtils.read(this, "WealthNewBean") == null)) {
			NoticeBean notice = new NoticeBean();
			notice.setKey("guideEBankLogin");
			notice.setContent(ResourceUtils.getString(this, R.string.guide_ebank_login));
			notice.setType(8);
			notice.setRead(false);
			AccountHelper.showNotice(this, notice);
		}
	}

	/**
	 * These title bar methods are public pass-throughs to the TitleBarController built in
	 * initViews.
	 */
	public void showTitleBar() {
		titleBarController.show();
	}

	public void showTitle(View child) {
		titleBarController.showFor(child);
	}

	public void hideTitleBar() {
		titleBarController.hide();
	}

	public void hideTitle(View child) {
		titleBarController.hideFor(child);
	}

	public void resetTitleBar() {
		titleBarController.reset();
	}

	/**
	 * Request 110: after RESULT_OK the header refreshes. A non-edit result of type 110 then
	 * switches to loan, and type 120 forwards the result to the current fragment. Request 111:
	 * after RESULT_OK it selects loan and forwards the result to that fragment. Request 600: it
	 * refreshes wealth data only when resultCode equals 600. Request 709: it recounts unread
	 * messages whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 110:
				if (resultCode == RESULT_OK) {
					refreshUserInfo();
					if (data != null) {
						int type = data.getIntExtra("type", 0);
						if (type == 110) {
							boolean isEdit = data.getBooleanExtra(
									"isEditFlag", false);
							if (!isEdit) {
								(new Handler()).postDelayed(new Runnable() {
									@Override
									public void run() {
										selectTabCommitted(R.id.tab_rb_loan);
									}
								}, 100);
							}
						} else if (type == 120) {
							Fragment fragment = tabHost.getCurrentFragment();
							fragment.onActivityResult(requestCode, resultCode, data);
						}
					}
				}
				break;
			case 111:
				if (resultCode == RESULT_OK) {
					selectTabById(R.id.tab_rb_loan);
					Fragment fragment = tabHost.getFragment(R.id.tab_rb_loan);
					fragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case 600:
				if (resultCode == requestCode) {
					WealthFragment2 wealthFragment = (WealthFragment2) tabHost.getFragment(R.id.tab_rb_wealth);
					if (wealthFragment != null) {
						wealthFragment.refreshWealthData();
					}
				}
				break;
			case 709:
				refreshUnreadCount();

				AdviserFragment fragment = (AdviserFragment) tabHost.getFragment(R.id.tab_rb_adviser);
				if(fragment != null) {
					fragment.refreshConversations();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The conversation list stays empty when the messaging client has no logged-in user or when
	 * fetching throws. Unread counts are then summed. For example, conversations with 3 and 0
	 * unread give 3, which shows the adviser point with tag 11. A total of 0 hides the point and
	 * clears its tag.
	 */
	private void refreshUnreadCount() {
		List<Conversation> conversations = new ArrayList<>();
		try {
			if(JMessageClient.getMyInfo() != null) {
				conversations = JMessageClient.getConversationList();
			}
		} catch (Exception e) {
		}
		int totalUnread = 0;
		for (int i = 0; i < conversations.size(); i++) {
			Conversation c = conversations.get(i);
			totalUnread += c.getUnReadMsgCnt();
		}
		if (totalUnread > 0) {
			adviserTab.showRedPoint();
			adviserTab.setTag(11);
			updateAdviserBadge(true);
		} else {
			adviserTab.hideRedPoint();
			adviserTab.setTag(null);
			updateAdviserBadge(false);
		}
	}

	/**
	 * With false, clears the cached adviser set that restoreBadges reads on the next create, so
	 * that point is not restored.
	 */
	private void updateAdviserBadge(boolean increase) {
		if(increase) {
			Set<Integer> caches = new HashSet<>();
			caches.add(11);
		} else {
			CacheUtils.save(this, "save_cache_notify_adviser", null);
		}
	}

	/**
	 * Only the ACTION_DOWN of the back key is consumed and handed to Ka360Helper.handleBackKey.
	 * Every other event, including the back key's ACTION_UP, goes to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Ka360Helper.handleBackKey(this);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * JPushInterface.onResume is paired with onPause below. The title bar is reset on every return
	 * to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		resetTitleBar();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Undoes the messaging registration and the receiver registration from onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		JMessageClient.unRegisterEventReceiver(this);
		unregisterReceiver(lockReceiver);
	}

}
