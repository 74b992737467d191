/*
 * Shows the balance screen for one wallet account: a bank card, an online payment account or a
 * fund account, chosen by the accountType intent extra. It reads stored balances and history from
 * CardDatabase, and for credit cards it fills a bill panel from ApiClient.queryBill on a worker
 * thread. Auto-refresh accounts bind AddAccountService; onServiceConnected may start a refresh,
 * startRefresh logs in through the service, and the TaskListener callbacks then drive the screen.
 * Those callbacks show a code dialog, a password or login dialog or a loading dialog, and finally
 * write the fetched balance into the view and the history table. A static map keeps each account's
 * session id between refreshes and is cleared whenever a refresh ends or is cancelled. Other
 * accounts may get a guide or dialog leading to EBankLoginActivity, with LoginActivity first when
 * no user is signed in.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.AppConstants;
import cn.pelmevia.cardmanager.Ka360Context;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.callback.PageCallback;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.model.AccountInfo;
import cn.pelmevia.cardmanager.model.AlipayAccount;
import cn.pelmevia.cardmanager.model.BalanceBuff;
import cn.pelmevia.cardmanager.model.BalanceRecord;
import cn.pelmevia.cardmanager.model.BankCard;
import cn.pelmevia.cardmanager.model.BankInfo;
import cn.pelmevia.cardmanager.model.BankInfo2;
import cn.pelmevia.cardmanager.model.BillResult;
import cn.pelmevia.cardmanager.model.FinanceAccount;
import cn.pelmevia.cardmanager.model.LoginResult;
import cn.pelmevia.cardmanager.model.PageResponse;
import cn.pelmevia.cardmanager.model.DetailItem;
import cn.pelmevia.cardmanager.service.AddAccountService;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.ui.more.RepayActivity;
import cn.pelmevia.cardmanager.ui.wallet.detail.CreditCardDetailActivity2;
import cn.pelmevia.cardmanager.ui.wallet.detail.DebitCardDetailActivity2;
import cn.pelmevia.cardmanager.ui.wallet.detail.FundDetailActivity;
import cn.pelmevia.cardmanager.ui.wallet.detail.PayDetailActivity;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.utils.RegexUtils;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PageCallback so onPageResponse can pull a login code out of incoming page text and
 * pass it to the login dialog view.
 */
public class BalanceActivity extends Ka360Activity implements OnClickListener ,PageCallback{
	/**
	 * Holds a single listener, which onSuccess notifies after a refresh. A later call replaces the
	 * earlier listener, and null turns the notice off.
	 */
	public void setRefreshListener(RefreshListener refreshListener){
		this.refreshListener = refreshListener;
	}
	private ImageView authCodeImage;
	private ImageView refreshAuthCodeIcon;
	private TextView refreshAuthCodeText;
	private TextView bankInfoText;
	private TextView balanceTitleText;
	private TextView balanceText;
	private ListView balanceList;
	private Button refreshButton;
	private TextView incomeExplainText;
	private LinearLayout headLayout;
	private LinearLayout yuebaoLayout;
	private TextView earnText;
	private TextView earnYesterdayText;
	// 信用卡卡数据开始
	private TextView billMonthText;
	private TextView repayText;
	private TextView repayDateText;
	private TextView allLimitText;
	private TextView integralText;
	private TextView repayButton;
	// 信用卡数据结束
	private BalanceAdapter balanceAdapter;
	/**
	 * Stays null until onServiceConnected. onCreate binds the service only for auto-refresh
	 * accounts, and every call made through this field assumes that binding happened.
	 */
	private AddAccountService.LocalBinder accountService;
	/**
	 * Wraps whichever account the intent carried. Its key indexes both the history table and
	 * cachedResults.
	 */
	private BalanceBuff account;
	/**
	 * History rows for this account. The show methods treat row 0 as the current balance, and
	 * refreshBalanceList replaces the list with a fresh database read each time.
	 */
	List<BalanceRecord> records = new ArrayList<BalanceRecord>();
	/**
	 * Created lazily by onError or onPageResponse and reused afterwards. onState dismisses it when
	 * a refresh reaches a final state.
	 */
	private CardDialogView ebankLoginHelper;
	/**
	 * One dialog instance reused for every wait. showLoadingDialog rebuilds its content and
	 * listeners on each call.
	 */
	private AlertDialog loadingDialog;
	/**
	 * Shared by the code, password and login dialogs. While any one of them is showing, calls to
	 * open the other two do nothing.
	 */
	private AlertDialog authDialog;
	/**
	 * Static, so it outlives this activity: it maps an account key to the session id from a
	 * successful login. startRefresh passes the stored id as the login token. Every end state,
	 * failure path and cancel removes the entry, so the next refresh starts without a token.
	 */
	static HashMap<String, String> cachedResults = new HashMap<String, String>();
	/**
	 * Set by onFailure and cleared at the end of onSuccess. While it is set, onSuccess leaves the
	 * balance display alone. It is also sent as isRefresh to the detail screens.
	 */
	private boolean refreshFailed = false;
	/**
	 * True when the refresh was started by the service hook or a dialog, false when started by the
	 * refresh button. It is read only to tag analytics events.
	 */
	private boolean autoRefresh = false;
	private RefreshListener refreshListener;
	/**
	 * Cleared by showEbankGuide, so checkEbankGuide shows the guide at most once per activity
	 * instance.
	 */
	private boolean canShowEbankGuide = true;

	/**
	 * The intent is read twice: first to set backgroundColor before the layout is inflated, then
	 * after initViews so the show methods find their views. accountType 0, 1 and 2 carry a
	 * BankCard under card, a payment account under payOnline and a FinanceAccount under finance;
	 * any other value leaves account unset.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null && getIntent().getExtras() != null) {
			int type = getIntent().getIntExtra("accountType",-1);
			switch (type) {
			case 0:
				BankCard card = (BankCard) getIntent().getSerializableExtra("card");
				backgroundColor = card.getBgResource();
				break;
			case 1:
				backgroundColor = R.color.alipay;
				break;
			case 2:
				backgroundColor = R.color.yuebao;
				break;
			}
		}
		setContentView(R.layout.activity_balance);

		// Must run before the show methods below, which write into the text views it looks up.
		initViews();


		BankCard bankCard = null;
		if (getIntent() != null && getIntent().getExtras() != null) {
			int type = getIntent().getIntExtra("accountType",-1);
			switch (type) {
			case 0:
				bankCard = (BankCard) getIntent().getSerializableExtra("card");
				account = new BalanceBuff(bankCard);
				showDebitBalance(bankCard);
				break;
			case 1:
				AlipayAccount payOnline = (AlipayAccount) getIntent()
						.getSerializableExtra("payOnline");
				account = new BalanceBuff(payOnline);
				showAlipayBalance(payOnline);
				break;
			case 2:
				FinanceAccount fundDetail = (FinanceAccount) getIntent()
						.getSerializableExtra("finance");
				account = new BalanceBuff(fundDetail);
				showFundBalance(fundDetail);
				break;
			}
		}

		// Auto-refresh accounts bind the service and wait for onServiceConnected to decide whether
		// to refresh. Other accounts only get the e-bank guide, and only when their bank's status
		// is not 1.
		if (account.isAutoRefresh()) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), AddAccountService.class);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		} else {
			BankCard card = account.getBankCard();
			// When the account has no bank card, no bank lookup is made and no guide is shown.
			BankInfo bank = card == null ? null : CardDatabase.getInstance(this).findBankInfo(
					card.getBankId(), card.getKind());
			if(bank != null && bank.getStatus() != 1) {
				showEbankGuide(bank);
			}
		}
	}


	/**
	 * Records whether unbindService is still owed. The back button and onDestroy both check it, so
	 * the service is unbound only once.
	 */
	private boolean serviceBound = false;

	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName cName) {
			serviceBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName cName, IBinder binder) {
			// The refresh starts here rather than in onCreate because login needs the binder. It
			// runs only when the account reports pending work.
			accountService = (AddAccountService.LocalBinder) binder;
			serviceBound = true;

			if (account.getPendingCount() > 0) {
				startRefresh(true);
			}

		}
	};
	/**
	 * Kept so stopRotateAnimation can cancel the endless spin started by startRotateAnimation.
	 */
	private ObjectAnimator refreshAnimator;

	/**
	 * Receives every stage of a service refresh. startRefresh passes this same instance to each
	 * login.
	 */
	AddAccountService.TaskListener refreshCallback = new AddAccountService.TaskListener() {

		@Override
		public void onSuccess(String sessionId, AccountInfo accountInfo) {
            Ka360Context.getInstance().getHandler().sendEmptyMessage(5);

			if (refreshListener != null){
				refreshListener.onRefreshFinished();
			}
			//更新成功后，移除缓存
			cachedResults.remove(account.getKey());

			// If onFailure already ran for this refresh, it has already shown and saved a balance,
			// so this block is skipped. The bill reload, spinner stop and flag reset below still
			// run.
			if (!refreshFailed) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				showNormalState();
				// 记录更新余额的时间
				UserSession.saveUpdateTime(getApplicationContext(),
						account.getKey(), DateUtils.longTime());

				// Either condition is enough, so this branch is taken for an empty balance or one
				// that fails the amount check. In that case the last trusted stored balance
				// is shown, and the placeholder "暂无" is saved to the history.
				if (TextUtils.isEmpty(accountInfo.getBalance()) || !RegexUtils.isAmount(accountInfo.getBalance())) {
					String tipValue = ResourceUtils.getString(
							BalanceActivity.this, R.string.know_nothing);
					// 使用最后一次有效余额记录
					if (account.getBankCard() != null
							&& account.getBankCard().hasTrustedBalance()) {
						
						// The stored record's balance is used only when it is non-empty; otherwise
						// the know_nothing text stays.
						BalanceRecord latestRecord = CardDatabase.getInstance(
								BalanceActivity.this).getLatestRecord(
								account.getBankCard().getCardId());
						if (StringUtils.isNotEmpty(latestRecord.getBalance())) {
							tipValue = latestRecord.getBalance();
						}
					}
					balanceText.setText(tipValue);
					// The placeholder still becomes a history row, so the list records a refresh
					// that returned no usable figure.
					saveBalanceRecord("暂无");
					refreshBalanceList();
				} else {
					// The record is saved before refreshBalanceList so the new row appears at
					// once.
					saveBalanceRecord(accountInfo.getBalance());
					refreshBalanceList();
					// The number and the unit get different sizes. For a balance of 1234.56
					// (length 7), characters 0 to 7 are drawn at 30 dp, and character 7 (the first
					// character of the measure_yuan text) at 16 dp.
					Spannable ss = new SpannableString(
							accountInfo.getBalance()
									+ ResourceUtils.getString(
											BalanceActivity.this,
											R.string.measure_yuan));
					ss.setSpan(new AbsoluteSizeSpan(
							Ka360Helper.dip2px(BalanceActivity.this, 30.0F)), 0,
							accountInfo.getBalance().length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new AbsoluteSizeSpan(
							Ka360Helper.dip2px(BalanceActivity.this, 16.0F)),
							accountInfo.getBalance().length(), accountInfo
									.getBalance().length() + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					balanceText.setText(ss);
				}
				// The earnings fields are written only while the fund panel is visible and both
				// values are present. A partial response keeps the previous figures.
				if (null != yuebaoLayout
						&& yuebaoLayout.getVisibility() == View.VISIBLE
						&& StringUtils.isNotEmpty(accountInfo.getTotalEarn())
						&& StringUtils
								.isNotEmpty(accountInfo.getYesterdayEarn())) {
					earnText.setText(accountInfo.getTotalEarn());
					earnYesterdayText.setText(accountInfo.getYesterdayEarn());
				}
				checkEbankGuide();
			}
			// The credit layout (type 1) reloads its bill after every successful refresh, even
			// when the block above was skipped.
			if (account.getType() == 1) {
				loadBillDetail();
			}
			stopRotateAnimation();
			refreshFailed = false;
			// The analytics event carries bank id, card and account type names, auto or manual,
			// and the result.
			HashMap<String, String> eventParam = new HashMap<String, String>();
			eventParam.put("bankid", String.valueOf(account.getLoginAccount()
					.getBankId()));
			eventParam.put("cardType", AppConstants.typeName(account.getType()));
			eventParam.put("accountType", AppConstants.typeName(String
					.valueOf(account.getLoginAccount().getAccountType())));
			eventParam.put("action", autoRefresh ? "自动" : "手动");
			eventParam.put("result", "成功");
			MobclickAgent.onEvent(BalanceActivity.this, "更新账户_网银_结果",
					eventParam);

		}

		@Override
		public void onFailure(String sessionId, AccountInfo accountInfo) {
			// A failure still carries balance data. So after the session timer starts with mode 2,
			// the same display and save steps as onSuccess run. refreshFailed then stops a later
			// onSuccess from repeating them.
			accountService.startTimer(sessionId, 2);
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			showNormalState();
			// 记录更新余额的时间
			UserSession.saveUpdateTime(getApplicationContext(),
					account.getKey(), DateUtils.longTime());
			// Uses the same fallback as onSuccess: the last trusted stored balance or know_nothing
			// is shown, and the placeholder is saved.
			if (TextUtils.isEmpty(accountInfo.getBalance()) || !RegexUtils.isAmount(accountInfo.getBalance())) {
				String tipValue = ResourceUtils.getString(
						BalanceActivity.this, R.string.know_nothing);
				// 使用最后一次有效余额记录
				if (account.getBankCard() != null
						&& account.getBankCard().hasTrustedBalance()) {
					
					BalanceRecord latestRecord = CardDatabase.getInstance(
							BalanceActivity.this).getLatestRecord(
							account.getBankCard().getCardId());
					if (StringUtils.isNotEmpty(latestRecord.getBalance())) {
						tipValue = latestRecord.getBalance();
					}
				}
				balanceText.setText(tipValue);
				saveBalanceRecord("暂无");
				refreshBalanceList();
			} else {
				saveBalanceRecord(accountInfo.getBalance());
				refreshBalanceList();
				Spannable ss = new SpannableString(accountInfo.getBalance()
						+ ResourceUtils.getString(BalanceActivity.this,
								R.string.measure_yuan));
				ss.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(
						BalanceActivity.this, 30.0F)), 0, accountInfo.getBalance()
						.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(
						BalanceActivity.this, 16.0F)), accountInfo.getBalance()
						.length(),
						accountInfo.getBalance().length() + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				balanceText.setText(ss);
			}
			if (null != yuebaoLayout
					&& yuebaoLayout.getVisibility() == View.VISIBLE
					&& StringUtils.isNotEmpty(accountInfo.getTotalEarn())
					&& StringUtils.isNotEmpty(accountInfo.getYesterdayEarn())) {
				earnText.setText(accountInfo.getTotalEarn());
				earnYesterdayText.setText(accountInfo.getYesterdayEarn());
			}
			checkEbankGuide();
			refreshFailed = true;
			// 第一阶段失败
			HashMap<String, String> eventParam = new HashMap<String, String>();
			eventParam.put("bankid", String.valueOf(account.getLoginAccount()
					.getBankId()));
			eventParam.put("cardType", AppConstants.typeName(account.getType()));
			eventParam.put("accountType", AppConstants.typeName(String
					.valueOf(account.getLoginAccount().getAccountType())));
			eventParam.put("action", autoRefresh ? "自动" : "手动");
			MobclickAgent.onEvent(BalanceActivity.this, "更新账户_网银_第一阶段",
					eventParam);
		}

		@Override
		public void onSessionReleased(String sessionId) {
			// Any exception while closing the loading dialog is printed and ignored, so the switch
			// to the updating panel and the timer start always happen.
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			showUpdatingState();
			accountService.startTimer(sessionId, 1);
			HashMap<String, String> eventParam = new HashMap<String, String>();
			eventParam.put("bankid", String.valueOf(account.getLoginAccount()
					.getBankId()));
			eventParam.put("cardType", AppConstants.typeName(account.getType()));
			eventParam.put("accountType", AppConstants.typeName(String
					.valueOf(account.getLoginAccount().getAccountType())));
			eventParam.put("action", autoRefresh ? "自动" : "手动");
			eventParam.put("result", "成功");
			MobclickAgent.onEvent(BalanceActivity.this, "更新账户_网银_登录",
					eventParam);
		}

		@Override
		public void onAuthCode(String authCode, String sessionId) {
			// The loading dialog gives way to the code dialog. authCode is image data that
			// showAuthCodeDialog decodes.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			showAuthCodeDialog(authCode, sessionId);
			HashMap<String, String> eventParam = new HashMap<String, String>();
			eventParam.put("bankid", String.valueOf(account.getLoginAccount()
					.getBankId()));
			eventParam.put("cardType", AppConstants.typeName(account.getType()));
			eventParam.put("accountType", AppConstants.typeName(String
					.valueOf(account.getLoginAccount().getAccountType())));
			eventParam.put("action", autoRefresh ? "自动" : "手动");
			eventParam.put("result", "显示");
			MobclickAgent.onEvent(BalanceActivity.this, "更新账户_网银_验证码",
					eventParam);

		}

		@Override
		public void onError(int code, String sessionId, String authCode) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The dialog view is built once with the service. Later errors only update its code
			// and user name before showing it again with this error code.
			if (ebankLoginHelper == null) {
				ebankLoginHelper = new CardDialogView(
						BalanceActivity.this, accountService, authCode,
						account.getUserName());
			} else {
				ebankLoginHelper.setAuthCode(authCode);
				ebankLoginHelper.setUserName(account.getUserName());
			}
			ebankLoginHelper.show(account.getBankData(), sessionId, code);

		}

		@Override
		public void onFinish() {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Opens the password dialog. Its submit stores an SMS password and starts a new auto
			// refresh.
			showPasswordDialog();
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onRetry(String msg) {
			// Only shows the service's message as a long toast; no state changes.
			Ka360Toast.toast(BalanceActivity.this, msg, 1);
		}

		@Override
		public void onState(int state, String text) {
			// Handles a final state. Every state stops the spinner, returns to the normal panel,
			// drops the cached session and closes both dialogs before a message is chosen.
			stopRotateAnimation();
			showNormalState();
			//无论如何 均移除缓存
			cachedResults.remove(account.getKey());

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (ebankLoginHelper != null) {
				ebankLoginHelper.dismiss();
			}

			// State 106 opens the login dialog and clears the text, so no toast follows it. States
			// 4, 100 and 104 replace the text with msg_4. Any other state shows its own text if
			// that text is non-empty.
			if (106 == state) {
				showLoginDialog();
				text = null;
			} else if (4 == state
					|| 100 == state
					|| 104 == state) {
				text = ResourceUtils.getString(BalanceActivity.this,
						R.string.msg_4);
			}
			if (StringUtils.isNotEmpty(text)) {
				Ka360Toast.toast(BalanceActivity.this, text, 1);
			}

			// Re-reading the list makes it visible again after showUpdatingState hid it, or shows
			// the no-data text.
			refreshBalanceList();
			HashMap<String, String> eventParam = new HashMap<String, String>();
			eventParam.put("bankid", String.valueOf(account.getLoginAccount()
					.getBankId()));
			eventParam.put("cardType", AppConstants.typeName(account.getType()));
			eventParam.put("accountType", AppConstants.typeName(String
					.valueOf(account.getLoginAccount().getAccountType())));
			eventParam.put("action", autoRefresh ? "自动" : "手动");
			eventParam.put("result", "成功");
			eventParam.put("state", String.valueOf(state));
			MobclickAgent.onEvent(BalanceActivity.this, "更新账户_网银_结果",
					eventParam);
		}

	};

	/**
	 * Starts one login through the bound service, so accountService must be non-null. The token is
	 * this account's cached session id, or null when none is cached. refreshCallback receives the
	 * later stages, and resultCallback reports how the login request was taken.
	 */
	private void startRefresh(boolean auto) {
		autoRefresh = auto;
		account.getLoginAccount().setToken(
				cachedResults.get(account.getKey()));

		// 登录结果回调
		AddAccountService.ResultCallback resultCallback = new AddAccountService.ResultCallback() {
			@Override
			public void onResult(LoginResult result) {
				L.I("updata","result:"+result.getCode());
				// Code 0 opened a session: cache it, use it as the token, show the loading dialog
				// and spin. Code 122 only spins, and for auto refreshes also switches to the
				// updating panel. Any other code drops the cached session.
				switch (result.getCode()) {
				case 0:
					showLoadingDialog(System.currentTimeMillis());
					cachedResults.put(account.getKey(), result.getSessionId());
					account.getLoginAccount()
					.setToken(result.getSessionId());
					startRotateAnimation();
					break;
				case 122:
					if(auto){
						showUpdatingState();
					}
					startRotateAnimation();
					break;
				default:
					cachedResults.remove(account.getKey());
					break;
				}
			}
		};

		accountService.login(BalanceActivity.this, account.getLoginAccount(),
				refreshCallback, resultCallback);

		// The button event is logged for every start, including auto ones, with auto carried in
		// the action field.
		HashMap<String, String> eventParam = new HashMap<String, String>();
		eventParam.put("bankid", String.valueOf(account.getLoginAccount().getBankId()));
		eventParam.put("cardType", AppConstants.typeName(account.getType()));
		eventParam.put("accountType", AppConstants.typeName(String.valueOf(account
				.getLoginAccount().getAccountType())));
		eventParam.put("action", auto ? "自动" : "手动");
		MobclickAgent.onEvent(BalanceActivity.this, "更新账户_网银_按钮", eventParam);

	}

	/**
	 * Looks up only the views common to all account types. showDebitBalance looks up the credit
	 * views and showFundBalance the fund views.
	 */
	private void initViews() {
		((Button) findViewById(R.id.t_left)).setOnClickListener(this);
		refreshButton = (Button) findViewById(R.id.t_right_balance);
		refreshButton.setOnClickListener(this);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setBackgroundResource(R.drawable.balance_refresh_normal);
		bankInfoText = (TextView) findViewById(R.id.bank_info);
		balanceTitleText = (TextView) findViewById(R.id.balance_title_tv);
		balanceText = (TextView) findViewById(R.id.balance_tv);
		balanceList = (ListView) findViewById(R.id.listview);
		// A transparent selector means list rows show no press highlight.
		balanceList.setSelector(R.color.transparent);
		incomeExplainText = (TextView) findViewById(R.id.income_expand_explan);
		headLayout = (LinearLayout) findViewById(R.id.head_ll);
		findViewById(R.id.income_expand_tv).setOnClickListener(this);
	}

	/**
	 * Swaps the balance panel for the updating panel with three fading dots. The visibility check
	 * makes a repeat call do nothing, so animators are not stacked on the dots.
	 */
	private void showUpdatingState() {
		LinearLayout updateState = (LinearLayout) findViewById(R.id.ll_update_balance);
		LinearLayout normalState = (LinearLayout) findViewById(R.id.ll_balance);
		if (updateState.getVisibility() != View.VISIBLE) {
			updateState.setVisibility(View.VISIBLE);
			normalState.setVisibility(View.GONE);
			if (yuebaoLayout != null) {
				yuebaoLayout.setVisibility(View.GONE);
			}
			balanceList.setVisibility(View.GONE);

			findViewById(R.id.tv_no_data_balance).setVisibility(View.GONE);
			findViewById(R.id.pb_date_loading_balance).setVisibility(
					View.VISIBLE);

			// 信用卡更新时
			if (account.getType() == 1) {
				repayText.setText(ResourceUtils.getString(this,
						R.string.tv_update));
				repayDateText.setText(ResourceUtils.getString(this,
						R.string.tv_update));
				allLimitText.setText(ResourceUtils.getString(this,
						R.string.tv_update));
				integralText.setText(ResourceUtils.getString(this,
						R.string.tv_update));
			}

			ImageView iv0 = (ImageView) findViewById(R.id.iv_point_0);
			ImageView iv1 = (ImageView) findViewById(R.id.iv_point_1);
			ImageView iv2 = (ImageView) findViewById(R.id.iv_point_2);
			((GradientDrawable)iv0.getBackground()).setColor(ResourceUtils.getColor(this,R.color.white));
			((GradientDrawable)iv1.getBackground()).setColor(ResourceUtils.getColor(this,R.color.qian_qian_hui_color));
			((GradientDrawable)iv2.getBackground()).setColor(ResourceUtils.getColor(this,R.color.qian_hui_color));
			ObjectAnimator oa0 = ObjectAnimator.ofFloat(iv0, "alpha", 0f, 1f);
			ObjectAnimator oa1 = ObjectAnimator.ofFloat(iv1, "alpha", 0f, 1f);
			ObjectAnimator oa2 = ObjectAnimator.ofFloat(iv2, "alpha", 0f, 1f);
			oa0.setRepeatCount(ObjectAnimator.INFINITE);
			oa1.setRepeatCount(ObjectAnimator.INFINITE);
			oa2.setRepeatCount(ObjectAnimator.INFINITE);
			oa0.setDuration(1000);
			oa1.setDuration(1000);
			oa2.setDuration(1000);
			oa0.start();
			oa1.start();
			oa2.start();
		}
	}

	/**
	 * Unlike showUpdatingState this has no guard: each call shows the panels again, and for type 1
	 * each call starts another bill load.
	 */
	private void showNormalState() {
		LinearLayout updateState = (LinearLayout) findViewById(R.id.ll_update_balance);
		LinearLayout normalState = (LinearLayout) findViewById(R.id.ll_balance);
		updateState.setVisibility(View.GONE);
		normalState.setVisibility(View.VISIBLE);
		if (account.getType() == 3) {
			yuebaoLayout.setVisibility(View.VISIBLE);
		}

		// 信用卡正常显示时
		if (account.getType() == 1) {
			loadBillDetail();
		}
	}

	/**
	 * Picks the balance text for a bank card before any refresh. Kind 0 and kind 1 read from
	 * different sources, then share the span formatting, history list and header code.
	 */
	private void showDebitBalance(BankCard bankCard) {

		String balance = null;
		CardDatabase db = CardDatabase.getInstance(this);

		switch (bankCard.getKind()) {
		case 0:
			// With a card number, the card's own balance is used unless a trusted stored record is
			// newer than the last update time.
			if (StringUtils.isNotEmpty(bankCard.getCardNumber())){
				long updateTimeL = db.getUpdateTime(bankCard.getCardNumber());
				// With no stored update time, the card's netTime is parsed as yyyy-MM-dd HH:mm:ss.
				// If parsing fails, the value from getUpdateTime is kept for the comparison below.
				if (updateTimeL <= 0 ) {
					String netTime = bankCard.getNetTime();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dt = null;
					try {
						dt = simpleDateFormat.parse(netTime);
						updateTimeL = dt.getTime();
						L.I("updateTime", "netTime为：："+ netTime  +",,格式化后long："+"："+updateTimeL);
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}

				balance = bankCard.getBalance();
				if (bankCard.hasTrustedBalance()) {
					BalanceRecord latestRecord = db.getLatestRecord(bankCard
							.getCardId());
					// For example, with update time T and a latest record at T+1 holding a
					// non-empty balance, the record's balance replaces the card's.
					if (latestRecord.getTime() > updateTimeL) {
						if (StringUtils.isNotEmpty(latestRecord.getBalance())) {
							balance = latestRecord.getBalance();
						}
					}
				}
			}else{
				// Without a card number, only the newest stored record is used, whether or not it
				// is trusted.
				BalanceRecord latestRecord = db.getLatestRecord(bankCard
						.getCardId());
				if (StringUtils.isNotEmpty(latestRecord.getBalance())) {
					balance = latestRecord.getBalance();
				}
			}
			break;
		case 1:
			// Credit cards with a number read their history into records first.
			if (StringUtils.isNotEmpty(bankCard.getCardNumber())) {
				records = db.getRecordsByKey(account.getKey());
				// Only refresh mode 0 sets a balance here: the newest record wins, and with no
				// records the figure is the amount minus the balance.
				if (bankCard.getRefreshMode() == 0){
					if (records.size() > 0) {
						balance = records.get(0).getBalance();
						long time = records.get(0).getTime();
					} else {
						if (bankCard.getRefreshMode() == 0) {
							// 根据信用卡总额与欠款总额计算可用余额
							if (StringUtils.isNotEmpty(bankCard.getAmount()) && StringUtils.isNotEmpty(bankCard.getBalance())) {
								BigDecimal amount = new BigDecimal(bankCard.getAmount().trim());
								BigDecimal used = new BigDecimal(bankCard.getBalance().trim());
								// For example, amount "20000" and balance "1500.25" give
								// "18499.75". trim drops surrounding spaces, and a non-numeric
								// string makes the BigDecimal constructor throw
								// NumberFormatException.
								balance = amount.subtract(used).toString();
							}
							long now = DateUtils.longTime();
							long time = now - bankCard.getDays() * 24 * 60 * 60 * 1000;
						}
					}
				}
			} else {
				// Without a card number, the balance comes from the first row that queryDetails
				// returns for the card id and period.
				if (StringUtils.isNotEmpty(bankCard.getCardId())) {
					List<DetailItem> items = db.queryDetails(
							bankCard.getCardId(), null, bankCard.getPeriod(),
							true);
					if (items.size() > 0) {
						balance = items.get(0).getBalance();
					}
				}
			}
			break;
		}

		// An empty or null balance shows the know_nothing text instead of a number.
		if (StringUtils.isNotEmpty(balance)) {
			Spannable ss = new SpannableString(balance
					+ ResourceUtils.getString(BalanceActivity.this,
							R.string.measure_yuan));
			ss.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(
					BalanceActivity.this, 30.0F)), 0, balance.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(
					BalanceActivity.this, 16.0F)), balance.length(), balance.length() + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			balanceText.setText(ss);
		} else {
			balanceText.setText(ResourceUtils.getString(BalanceActivity.this,
					R.string.know_nothing));
		}

		refreshBalanceList();

		BankInfo2 bank = CardDatabase.getInstance(this).getBankDetail(
				bankCard.getBankId());
		// The header is the bank name from getBankDetail plus the card's last four digits in
		// full-width brackets.
		bankInfoText.setText(bank.getBankName() + "（" + bankCard.getLastFour()
				+ "）");
		headLayout.setBackgroundResource(bankCard.getBgResource());

		if (bankCard.getKind() == 0) {
			balanceTitleText.setText(ResourceUtils.getString(this,
					R.string.balance));
			incomeExplainText.setText(ResourceUtils.getString(this,
					R.string.balance_record));
		} else if (bankCard.getKind() == 1) {

			// The credit layout shows the credit panel and swaps two backgrounds. It also looks up
			// the bill fields here, so they are assigned only on this path.
			balanceTitleText.setText(ResourceUtils.getString(this,
					R.string.arrears));
			incomeExplainText.setText(R.string.credit_record_hint);
			
			LinearLayout creditShowLayout = (LinearLayout)findViewById(R.id.credit_show);
			
			creditShowLayout.setVisibility(View.VISIBLE);
			
			findViewById(R.id.ll_root_balance).setBackgroundColor(ResourceUtils.getColor(this,R.color.white));
			findViewById(R.id.ll_bill_balance).setBackgroundColor(ResourceUtils.getColor(this, R.color.common_bg));
			
			billMonthText = (TextView) findViewById(R.id.billMonth);
			repayText = (TextView) findViewById(R.id.repay_tv);
			repayDateText = (TextView) findViewById(R.id.repay_date_tv);
			allLimitText = (TextView) findViewById(R.id.all_limit_tv);
			integralText = (TextView) findViewById(R.id.intergral_tv);
			repayButton = (TextView) findViewById(R.id.repay_btn);
			repayButton.setOnClickListener(this);
			// The bill is loaded only for cards with a number. showNormalState may load it again
			// later for type 1.
			if (!TextUtils.isEmpty(bankCard.getCardNumber())) {
				loadBillDetail();
			}
		}
	}

	/**
	 * Shows the newest stored balance if there is one; otherwise the layout's default text stays.
	 * It then fills the list and puts the account number in the header.
	 */
	private void showAlipayBalance(AlipayAccount payOnline) {
		records = CardDatabase.getInstance(this).getRecordsByKey(
				account.getKey());
		if (records.size() > 0) {
			String balance = records.get(0).getBalance();
			Spannable ss = new SpannableString(balance
					+ ResourceUtils.getString(BalanceActivity.this,
							R.string.measure_yuan));
			ss.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(
					BalanceActivity.this, 30.0F)), 0, balance.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(
					BalanceActivity.this, 16.0F)), balance.length(),
					balance.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			balanceText.setText(ss);
		}

		refreshBalanceList();

		bankInfoText.setText(ResourceUtils.getString(BalanceActivity.this,
				R.string.alipay)
				+ payOnline.getAccountNo());
		headLayout.setBackgroundColor(getResources().getColor(R.color.alipay));
	}

	/**
	 * The fund panel views are looked up only here, which is why other code tests yuebaoLayout for
	 * null. The balance text shrinks by 2 px (converted to sp), and its spans use 28 and 15 dp
	 * instead of 30 and 16.
	 */
	private void showFundBalance(FinanceAccount fundDetail) {
		yuebaoLayout = (LinearLayout) findViewById(R.id.ll_yuebao_balance);
		yuebaoLayout.setVisibility(View.VISIBLE);
		earnText = (TextView) findViewById(R.id.tv_earn_balance);
		earnYesterdayText = (TextView) findViewById(R.id.tv_earn_ystd_balance);
		earnText.setText(fundDetail.getTotalEarn());
		earnYesterdayText.setText(fundDetail.getYesterdayEarn());

		balanceTitleText.setText(ResourceUtils.getString(BalanceActivity.this,
				R.string.all_asset));
		balanceText.setTextSize(Ka360Helper.px2sp(BalanceActivity.this,
				balanceText.getTextSize() - 2.0F));
		incomeExplainText.setText(R.string.fund_query_record);

		records = CardDatabase.getInstance(this).getRecordsByKey(
				account.getKey());
		if (records.size() > 0) {
			String balance = records.get(0).getBalance();
			Spannable ss = new SpannableString(balance
					+ ResourceUtils.getString(BalanceActivity.this,
							R.string.measure_yuan));
			ss.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(
					BalanceActivity.this, 28.0F)), 0, balance.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(
					BalanceActivity.this, 15.0F)), balance.length(),
					balance.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			balanceText.setText(ss);
		}

		refreshBalanceList();

		bankInfoText.setText(ResourceUtils.getString(BalanceActivity.this,
				R.string.alifund)
				+ fundDetail.getFundAmount());
		headLayout.setBackgroundColor(getResources().getColor(R.color.yuebao));
	}

	/**
	 * 加载信用卡账单
	 */
	@SuppressLint("HandlerLeak")
	private void loadBillDetail() {
		// The Handler is created on the calling thread, so the result is posted back to that
		// thread while queryBill runs on the thread pool.
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				BillResult br = null;
				try {
					br = ApiClient.queryBill(BalanceActivity.this, ""
							+ account.getLoginAccount().getBankId(), account
							.getLoginAccount().getLoginPassword());

					final BillResult billResult = br;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Only code 0 updates the panel; any other code leaves the previous
							// text.
							if (billResult.getCode() == 0) {
								String tempDate = billResult.getStatementMonth();
								// statementMonth is split on '-'. A yyyy-MM value puts the MM part
								// into the title, and a value without '-' leaves the title
								// unchanged.
								String[] split = tempDate.split("-");
								if (split != null && split.length > 1) {
									billMonthText.setText("本期账单（"
											+ split[1] + "月）");
								}
								if (StringUtils.isNotEmpty(billResult
										.getRepayAmount())) {
									repayText.setText(billResult
											.getRepayAmount());
								} else {
									// A missing repay amount is shown as 0.00.
									repayText.setText("0.00");
								}

								// 处理还款时间
								if (TextUtils.isEmpty(billResult.getRepayDate())) {
									repayDateText.setText(ResourceUtils
											.getString(BalanceActivity.this,
													R.string.tv_update));
								} else {
									String repayDate = billResult
											.getRepayDate();
									// A yyyy-MM-dd repay date becomes MM月dd日. Fewer than three
									// parts leave the old text.
									String[] sp = repayDate.split("-");
									if (sp != null && sp.length > 2) {
										repayDateText.setText(sp[1] + "月"
												+ sp[2] + "日");
									}
								}

								// A null or empty limit keeps the previous text.
								if (null != billResult.getLimit()
										&& !"".equals(billResult.getLimit())) {
									allLimitText.setText(billResult.getLimit());
								}
								// 处理积分
								String jifen = billResult.getIntegral();

								// Empty points show the no_have string.
								if (TextUtils.isEmpty(jifen)) {
									jifen = ResourceUtils
											.getString(BalanceActivity.this,
													R.string.no_have);
								}
								integralText.setText(jifen);

							}
						}
					});
				} catch (Ka360Exception e) {
					// On an Ka360Exception the bill panel keeps its previous text.
					return;
				}

			}
		});
	}

	/**
	 * Empty or null input saves nothing. Otherwise the trimmed balance is stored under the account
	 * key with the current time, so " 12.30 " is saved as "12.30".
	 */
	private void saveBalanceRecord(String balance) {
		if (TextUtils.isEmpty(balance))
			return;
		BalanceRecord record = new BalanceRecord();
		record.setKey(account.getKey());
		record.setBalance(balance.trim());
		record.setTime(DateUtils.longTime());
		CardDatabase.getInstance(this).saveRecord(record);
	}

	/**
	 * Replaces records with a fresh read for the account key. The adapter is created on first use
	 * and later just given the new list. Both branches hide the loading bar that showUpdatingState
	 * turned on.
	 */
	private void refreshBalanceList() {
		// Clearing first empties the list the adapter still holds until setRecords gives it the
		// new one.
		records.clear();
		records = CardDatabase.getInstance(this).getRecordsByKey(
				account.getKey());

		if (records.size() > 0) {
			balanceList.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_no_data_balance).setVisibility(View.GONE);
			findViewById(R.id.pb_date_loading_balance).setVisibility(View.GONE);
			if (balanceAdapter == null) {
				balanceAdapter = new BalanceAdapter(BalanceActivity.this,
						records);
				balanceList.setAdapter(balanceAdapter);
			} else {
				balanceAdapter.setRecords(records);
			}
			balanceAdapter.notifyDataSetChanged();
		} else {
			balanceList.setVisibility(View.GONE);
			findViewById(R.id.tv_no_data_balance).setVisibility(View.VISIBLE);
			findViewById(R.id.pb_date_loading_balance).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			// Unbinds before finish so onDestroy sees serviceBound as false and does not unbind a
			// second time.
			if (serviceConnection != null && account.isAutoRefresh()
					&& serviceBound) {
				unbindService(serviceConnection);
				serviceBound = false;
			}
			finish();
			break;
		case R.id.repay_btn:
			// 跳转到还款页面
			Intent intent = new Intent(BalanceActivity.this,
					RepayActivity.class);
			startActivity(intent);
			break;
		case R.id.income_expand_tv:
			Intent i = new Intent();
			i.putExtra("balanceBuff", account);
			i.putExtra("isRefresh", refreshFailed);
			// The detail screens get the balance as displayed. Text containing 元 loses its last
			// character ("123.45元" becomes "123.45"); any other text, such as know_nothing, is
			// sent as null.
			String balance = balanceText.getText().toString();
			if (balance.contains("元")) {
				balance = balance.substring(0, balance.length() - 1);
			}else {
				balance = null;
			}
			i.putExtra("balance", balance);
			// Account types 0 to 3 each open their own detail screen.
			switch (account.getType()) {
			case 0:
				i.setClass(this, DebitCardDetailActivity2.class);
				break;
			case 1:
				i.setClass(this, CreditCardDetailActivity2.class);
				break;
			case 2:
				i.setClass(this, PayDetailActivity.class);
				break;
			case 3:
				i.setClass(this, FundDetailActivity.class);
				break;
			}
			startActivity(i);
			MobclickAgent.onEvent(this, "钱包_余额_收支明细");
			break;
		case R.id.t_right_balance:
			// Auto-refresh accounts start a manual refresh once the service is bound. Before that,
			// a tap only turns the button.
			if(account.isAutoRefresh()) {
				if (accountService != null) {
					startRefresh(false);
				}
			} else {
				if (account.getBankCard() != null) {
					BankCard bankCard = account.getBankCard();
					BankInfo bank = CardDatabase.getInstance(this)
							.findBankInfo(bankCard.getBankId(),
									bankCard.getKind());
					// Banks whose status is not 1 get the SMS-refresh dialog. Otherwise a loading
					// layout is shown and closed after 3 seconds.
					if(bank != null && bank.getStatus() != 1) {
						showSmsRefreshDialog(bank,
								ResourceUtils.getString(BalanceActivity.this,
										R.string.sms_refresh));
					} else {
						final AlertDialog dialog = new AlertDialog.Builder(this).create();
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setContentView(R.layout.dialog_toast_loading);
						// 自动消失
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dialog.cancel();
								dialog.dismiss();
							}
						},  3 * 1000);
					}
				}
			}
			// Every tap gives the button one 1000 ms turn, separate from the endless spin of
			// startRotateAnimation.
			ObjectAnimator oa = ObjectAnimator.ofFloat(refreshButton, "rotation", 0f, 360f);
			oa.setDuration(1000);
			oa.start();
			break;
		}
	}

	/**
	 * Spins the refresh button endlessly at one linear turn per second and makes it unclickable,
	 * so taps are ignored until stopRotateAnimation runs.
	 */
	private void startRotateAnimation() {
		refreshAnimator = ObjectAnimator.ofFloat(refreshButton, "rotation", 0f, 360f);
		refreshAnimator.setDuration(1000);
		refreshAnimator.setRepeatCount(ValueAnimator.INFINITE);
		refreshAnimator.setInterpolator(new LinearInterpolator());
		refreshAnimator.start();
		refreshButton.setClickable(false);
	}

	/**
	 * Cancels the spin if one was started and makes the button clickable again. Every end or
	 * cancel path of a refresh calls it.
	 */
	public void stopRotateAnimation() {
		if(refreshAnimator != null){
			refreshAnimator.cancel();
		}
		refreshButton.clearAnimation();
		refreshButton.setClickable(true);
	}

	/**
	 * Stored in each row's tag so getView skips the view lookups when a row is reused.
	 */
	class ViewHolder {
		TextView timeView;
		TextView balanceView;
	}

	/**
	 * Lists history rows with their time formatted as HH:mm yyyy-MM-dd. It reads whichever list
	 * was last passed in, and calling notifyDataSetChanged is left to the caller.
	 */
	private class BalanceAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private List<BalanceRecord> records;

		public BalanceAdapter(Context context, List<BalanceRecord> records) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.records = records;
		}

		public void setRecords(List<BalanceRecord> records) {
			this.records = records;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_balance, null);
				holder = new ViewHolder();
				holder.timeView = (TextView) convertView
						.findViewById(R.id.btime);
				holder.balanceView = (TextView) convertView
						.findViewById(R.id.balance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BalanceRecord item = records.get(position);
			Date d = new Date(item.getTime());
			int m = d.getMonth();
			int n = d.getDate();
			holder.timeView.setText(DateUtils.format("HH:mm yyyy-MM-dd",
					item.getTime()));
			holder.balanceView.setText(item.getBalance());

			// Row 0, the record the show methods treat as current, is drawn darker; every other
			// row uses the lighter gray.
			if (position != 0) {
				holder.timeView.setTextColor(ResourceUtils.getColor(context,
						R.color.qian_hui_color));
				holder.balanceView.setTextColor(ResourceUtils.getColor(context,
						R.color.qian_hui_color));
			} else {
				holder.timeView.setTextColor(ResourceUtils.getColor(context,
						R.color.shen_hui_color));
				holder.balanceView.setTextColor(ResourceUtils.getColor(context,
						R.color.shen_hui_color));
			}

			return convertView;
		}
	}

	/**
	 * OK leads to EBankLoginActivity for this bank. When no user name is stored, it first opens
	 * LoginActivity with request code 110, and onActivityResult continues to EBankLoginActivity
	 * after a successful login.
	 */
	private void showSmsRefreshDialog(final BankInfo bank, String dialogContent) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.sms_refresh_dialog);
		Button cancle = (Button) window.findViewById(R.id.cancle_btn);
		Button ok = (Button) window.findViewById(R.id.ok_btn);
		TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
		mytxt.setText(dialogContent);
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent();
				if (TextUtils.isEmpty(UserSession
						.getUserName(BalanceActivity.this))) {
					intent.setClass(BalanceActivity.this, LoginActivity.class);
					intent.putExtra("requestCode", 110);
					Ka360Toast.toast(getApplicationContext(), ResourceUtils
							.getString(getApplicationContext(),
									R.string.please_login));
					BalanceActivity.this.startActivityForResult(intent,
							110);
				} else {
					intent.putExtra("bank", bank);
					intent.setClass(BalanceActivity.this, EBankLoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Builds the code dialog once per round. The refresh link asks the service for a new code
	 * through checkCode and swaps in a spinner. When onAuthCode fires again while the dialog is
	 * open, the else branch shows the new image and restores the link.
	 */
	private void showAuthCodeDialog(String authBaseCode, final String sessionId) {
		if (authDialog == null || !authDialog.isShowing()) {
			authDialog = new AlertDialog.Builder(BalanceActivity.this)
					.create();
			authDialog.show();
			authDialog.setCanceledOnTouchOutside(false);
			Window window = authDialog.getWindow();
			authDialog.setContentView(R.layout.dialog_for_authcode);
			refreshAuthCodeIcon = (ImageView) window
					.findViewById(R.id.iv_refresh_authcode);
			ImageView cancel = (ImageView) window.findViewById(R.id.t_right);
			authCodeImage = (ImageView) window
					.findViewById(R.id.iv_authcode_dialog);
			// authBaseCode is Base64 image data that BitmapUtil decodes into the bitmap shown.
			final Bitmap bitmap = BitmapUtil.decodeBase64(authBaseCode);
			authCodeImage.setImageBitmap(bitmap);
			final EditText et = (EditText) window
					.findViewById(R.id.et_authcode_dialog);
			TextView sure = (TextView) window
					.findViewById(R.id.tv_sure_dialog);
			refreshAuthCodeText = (TextView) window
					.findViewById(R.id.tv_refresh_authcode);
			refreshAuthCodeText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					accountService.checkCode(sessionId);
					refreshAuthCodeText.setVisibility(View.GONE);
					refreshAuthCodeIcon.setVisibility(View.VISIBLE);
					RotateAnimation ra = new RotateAnimation(0, 360,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(1000);
					ra.setRepeatCount(Animation.INFINITE);
					ra.setInterpolator(new LinearInterpolator());
					refreshAuthCodeIcon.startAnimation(ra);

					// 统计以下刷新
					HashMap<String, String> eventParam = new HashMap<String, String>();
					eventParam.put("bankid",
							String.valueOf(account.getLoginAccount()
									.getBankId()));
					eventParam.put("cardType",
							AppConstants.typeName(account.getType()));
					eventParam.put(
							"accountType",
							AppConstants.typeName(String.valueOf(account
									.getLoginAccount().getAccountType())));
					eventParam.put("action", autoRefresh ? "自动" : "手动");
					eventParam.put("result", "刷新");
					MobclickAgent.onEvent(BalanceActivity.this, "更新账户_网银_验证码_刷新",
							eventParam);
				}
			});
			// Closing releases and cancels the session and drops its cache entry, so the next
			// refresh logs in without a token.
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					authDialog.cancel();
					accountService.releaseSession(sessionId);
					accountService.cancelSession(account.getUserName());
					cachedResults.remove(account.getKey());
					stopRotateAnimation();
					checkEbankGuide();
					HashMap<String, String> eventParam = new HashMap<String, String>();
					eventParam.put("bankid",
							String.valueOf(account.getLoginAccount()
									.getBankId()));
					eventParam.put("cardType",
							AppConstants.typeName(account.getType()));
					eventParam.put(
							"accountType",
							AppConstants.typeName(String.valueOf(account
									.getLoginAccount().getAccountType())));
					eventParam.put("action", autoRefresh ? "自动" : "手动");
					eventParam.put("result", "关闭");
					MobclickAgent.onEvent(BalanceActivity.this, "更新账户_网银_验证码_关闭",
							eventParam);
				}
			});
			sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String authCode = et.getText().toString();
					if (TextUtils.isEmpty(authCode)) {
						Ka360Toast.toast(BalanceActivity.this, ResourceUtils
								.getString(getApplicationContext(),
										R.string.findback_yzm_input), 1);
					} else if (!authCode.matches("[a-zA-Z0-9]{4,8}")) {
						Ka360Toast.toast(BalanceActivity.this, ResourceUtils
								.getString(getApplicationContext(),
										R.string.findback_yzm_regex), 1);
					} else {
						// Submits the code, then replaces this dialog with the loading dialog,
						// hiding the keyboard before the dialog closes.
						accountService.verifyAccount(authCode, sessionId);
						showLoadingDialog(System.currentTimeMillis());
						((InputMethodManager) getSystemService(BalanceActivity.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(et.getWindowToken(), 0);
						authDialog.cancel();
						// 统计以下提交
						HashMap<String, String> eventParam = new HashMap<String, String>();
						eventParam.put("bankid",
								String.valueOf(account.getLoginAccount()
										.getBankId()));
						eventParam.put("cardType",
								AppConstants.typeName(account.getType()));
						eventParam.put(
								"accountType",
								AppConstants.typeName(String.valueOf(account
										.getLoginAccount().getAccountType())));
						eventParam.put("action", autoRefresh ? "自动" : "手动");
						eventParam.put("result", "提交");
						MobclickAgent.onEvent(BalanceActivity.this, "更新账户_网银_验证码_提交",
								eventParam);
					}
				}
			});
			// Clearing these flags lets the EditText inside the AlertDialog take focus and raise
			// the keyboard, and SOFT_INPUT_STATE_VISIBLE then shows it.
			authDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			authDialog
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			// Back cancels the session but, unlike the close icon, does not call releaseSession.
			// Returning false lets the dialog also run its default back handling.
			authDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent arg2) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& arg2.getRepeatCount() == 0) {
						if (arg0 != null) {
							arg0.cancel();
							arg0.dismiss();
						}
						accountService.cancelSession(account.getUserName());
						//这里是因为按下了返回键，所以移除掉任务
						cachedResults.remove(account.getKey());
						stopRotateAnimation();
						checkEbankGuide();
						HashMap<String, String> eventParam = new HashMap<String, String>();
						eventParam.put("bankid",
								String.valueOf(account.getLoginAccount()
										.getBankId()));
						eventParam.put("cardType",
								AppConstants.typeName(account.getType()));
						eventParam.put(
								"accountType",
								AppConstants.typeName(String.valueOf(account
										.getLoginAccount().getAccountType())));
						eventParam.put("action", autoRefresh ? "自动" : "手动");
						eventParam.put("result", "关闭");
						MobclickAgent.onEvent(BalanceActivity.this, "更新账户_网银_验证码_关闭",
								eventParam);
					}
					return false;
				}
			});
		} else {
			// 对话框已显示时只更新验证码图片
			authCodeImage.setImageBitmap(BitmapUtil.decodeBase64(authBaseCode));
			refreshAuthCodeText.setVisibility(View.VISIBLE);
			refreshAuthCodeIcon.clearAnimation();
			refreshAuthCodeIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks for a one-time password through the shared authDialog. Any exception while building the
	 * dialog is printed and swallowed.
	 */
	private void showPasswordDialog() {
		try {
			if (authDialog == null || !authDialog.isShowing()) {
				authDialog = new AlertDialog.Builder(BalanceActivity.this)
						.create();
				authDialog.show();
				authDialog.setCanceledOnTouchOutside(false);
				Window window = authDialog.getWindow();
				authDialog.setContentView(R.layout.dialog_for_relogin);
				ImageView cancel = (ImageView) window.findViewById(R.id.t_right);
				EditText name = (EditText) window
						.findViewById(R.id.et_username_dialog);
				name.setText(account.getUserName());
				final EditText pass = (EditText) window
						.findViewById(R.id.et_password_dialog);
				pass.setHint(R.string.singlepwd_dialog);
				TextView sure = (TextView) window
						.findViewById(R.id.tv_sure_dialog);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						authDialog.cancel();
						stopRotateAnimation();
						checkEbankGuide();
						accountService.cancelSession(account.getUserName());
						cachedResults.remove(account.getKey());
					}
				});
				sure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String password = pass.getText().toString();

						if (TextUtils.isEmpty(password)) {
							Ka360Toast.toast(BalanceActivity.this,
									ResourceUtils.getString(
											getApplicationContext(),
											R.string.singlepwd_null), 1);
						} else {
							// Empty input only shows the singlepwd_null toast. A password is
							// stored as the SMS password before startRefresh, which reuses any
							// cached session as its token.
							account.getLoginAccount().setSmsPassword(
									password);
							startRefresh(true);
							authDialog.cancel();
							((InputMethodManager) getSystemService(BalanceActivity.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											pass.getWindowToken(), 0);
							showLoadingDialog(System.currentTimeMillis());
						}
					}
				});
				authDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				authDialog
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				authDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent arg2) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& arg2.getRepeatCount() == 0) {
							if (arg0 != null) {
								arg0.cancel();
								arg0.dismiss();
							}
							stopRotateAnimation();
							checkEbankGuide();
							accountService.cancelSession(account.getUserName());
							cachedResults.remove(account.getKey());
						}
						return false;
					}

				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same layout as the password dialog, but submitting sets the login password. onState
	 * opens it for state 106.
	 */
	private void showLoginDialog() {
		try{
			if (authDialog == null || !authDialog.isShowing()) {
				authDialog = new AlertDialog.Builder(BalanceActivity.this)
						.create();
				authDialog.show();
				authDialog.setCanceledOnTouchOutside(false);
				Window window = authDialog.getWindow();
				authDialog.setContentView(R.layout.dialog_for_relogin);
				ImageView cancel = (ImageView) window.findViewById(R.id.t_right);
				EditText name = (EditText) window
						.findViewById(R.id.et_username_dialog);
				name.setText(account.getUserName());
				final EditText pass = (EditText) window
						.findViewById(R.id.et_password_dialog);
				TextView sure = (TextView) window
						.findViewById(R.id.tv_sure_dialog);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						authDialog.cancel();
						stopRotateAnimation();
						checkEbankGuide();
						accountService.cancelSession(account.getUserName());
						cachedResults.remove(account.getKey());
					}
				});
				sure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String password = pass.getText().toString();
		
						if (TextUtils.isEmpty(password)) {
							Ka360Toast.toast(BalanceActivity.this,
									ResourceUtils.getString(
											getApplicationContext(),
											R.string.login_psw_no), 1);
						} else {
							// The login password is set before startRefresh, because startRefresh
							// passes the login account to the service immediately.
							account.getLoginAccount()
									.setLoginPassword(password);
							startRefresh(true);
							authDialog.cancel();
							((InputMethodManager) getSystemService(BalanceActivity.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											pass.getWindowToken(), 0);
							showLoadingDialog(System.currentTimeMillis());
						}
					}
				});
				authDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				authDialog
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				authDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent arg2) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& arg2.getRepeatCount() == 0) {
							if (arg0 != null) {
								arg0.cancel();
								arg0.dismiss();
							}
							stopRotateAnimation();
							checkEbankGuide();
							accountService.cancelSession(account.getUserName());
							cachedResults.remove(account.getKey());
						}
						return false;
					}
		
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reuses one dialog and rebuilds its layout, close icon, back handler and dots on each call.
	 * startTime is used only to report how long the user waited before closing.
	 */
	public void showLoadingDialog(final long startTime) {
		try {
			if (loadingDialog == null) {
				loadingDialog = new AlertDialog.Builder(this).create();
			}
			loadingDialog.show();
			loadingDialog.setCanceledOnTouchOutside(false);
			// 指定布局
			final Window window = loadingDialog.getWindow();
			window.setContentView(R.layout.dialog_for_loading2);
	
			ImageView closeView = (ImageView) window
					.findViewById(R.id.dialog_loading_close);
			final TextView loadingMsg = (TextView) window
					.findViewById(R.id.tv_loading_msg);
	
			// 点击关闭按钮后取消session请求并关闭Loading
			closeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					checkEbankGuide();
					loadingDialog.cancel();
					loadingDialog.dismiss();
					stopRotateAnimation();
					accountService.cancelSession(account.getUserName());
					cachedResults.remove(account.getKey());
	
					// 统计loading框点击关闭
					HashMap<String, String> eventParam = new HashMap<String, String>();
					// The wait in seconds is rounded half up to a whole number: if toSeconds gives
					// 12.5, the event records 13. Any failure here only loses the allTime field.
					long endTime = System.currentTimeMillis();
					try {
						BigDecimal b = new BigDecimal(
								DateUtils.toSeconds(endTime - startTime));
						String time = String.valueOf(b.setScale(0,
								BigDecimal.ROUND_HALF_UP));
						eventParam.put("allTime", time);
					} catch (Exception e) {
						e.printStackTrace();
					}
					MobclickAgent.onEvent(BalanceActivity.this, "更新账户_网银_关闭登陆中",
							eventParam);
				}
			});
	
			// 按下返回键后取消session请求并关闭Loading
			loadingDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.cancel();
							loadingDialog.dismiss();
						}
						checkEbankGuide();
						stopRotateAnimation();
						accountService.cancelSession(account.getUserName());
						cachedResults.remove(account.getKey());
	
						// 统计loading框点击关闭
						HashMap<String, String> eventParam = new HashMap<String, String>();
						long endTime = System.currentTimeMillis();
						try {
							BigDecimal b = new BigDecimal(
									DateUtils.toSeconds(endTime - startTime));
							String time = String.valueOf(b.setScale(0,
									BigDecimal.ROUND_HALF_UP));
							eventParam.put("allTime", time);
						} catch (Exception e) {
							e.printStackTrace();
						}
						MobclickAgent.onEvent(BalanceActivity.this, "更新账户_网银_关闭登陆中",
								eventParam);
					}
					return false;
				}
			});
	
			// After 5 seconds the message changes to login_2. The text view is looked up again
			// through the window at that moment.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					((TextView) window.findViewById(R.id.tv_loading_msg))
							.setText(ResourceUtils.getString(
									BalanceActivity.this, R.string.login_2));
				}
			}, 5000);
	
			// 点点动画
			ImageView iv0 = (ImageView) window.findViewById(R.id.iv_point_0);
			ImageView iv1 = (ImageView) window.findViewById(R.id.iv_point_1);
			ImageView iv2 = (ImageView) window.findViewById(R.id.iv_point_2);
			((GradientDrawable)iv0.getBackground()).setColor(ResourceUtils.getColor(this,R.color.dialog_loading_point2));
			((GradientDrawable)iv1.getBackground()).setColor(ResourceUtils.getColor(this,R.color.dialog_loading_point1));
			((GradientDrawable)iv2.getBackground()).setColor(ResourceUtils.getColor(this,R.color.qian_qian_hui_color));
			ObjectAnimator oa0 = ObjectAnimator.ofFloat(iv0, "alpha", 0f, 1f);
			ObjectAnimator oa1 = ObjectAnimator.ofFloat(iv1, "alpha", 0f, 1f);
			ObjectAnimator oa2 = ObjectAnimator.ofFloat(iv2, "alpha", 0f, 1f);
			oa0.setRepeatCount(ObjectAnimator.INFINITE);
			oa1.setRepeatCount(ObjectAnimator.INFINITE);
			oa2.setRepeatCount(ObjectAnimator.INFINITE);
			oa0.setDuration(1000);
			oa1.setDuration(1000);
			oa2.setDuration(1000);
			oa0.start();
			oa1.start();
			oa2.start();
		} catch (Exception e) {
			L.D(e.getMessage());
		}
	}
	
	/**
	 * Shows the guide only for a bank card with refresh mode 1 whose bank status is not 1, and
	 * only if no guide has been shown in this activity yet.
	 */
	private void checkEbankGuide() {
		if(null != account.getBankCard() && canShowEbankGuide) {
			BankCard card = account.getBankCard();
			if (card.getRefreshMode() == 1) {
				BankInfo bank = CardDatabase.getInstance(this).findBankInfo(
						card.getBankId(), card.getKind());
				if(bank != null && bank.getStatus() != 1) {
					showEbankGuide(bank);
				}
			}
		}
	}
	
	/**
	 * Shows the guide text for 5 seconds. A tap hides it and opens EBankLoginActivity, or
	 * LoginActivity with request 110 when no user name is stored.
	 */
	private void showEbankGuide(final BankInfo bankInfo) {
		canShowEbankGuide = false;
		final TextView useEbankText = (TextView) BalanceActivity.this
				.findViewById(R.id.tv_ebank_duide);
		useEbankText.setVisibility(View.VISIBLE);
		useEbankText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				useEbankText.setVisibility(View.GONE);
				Intent intent = new Intent();
				if (TextUtils.isEmpty(UserSession
						.getUserName(BalanceActivity.this))) {
					intent.setClass(BalanceActivity.this, LoginActivity.class);
					intent.putExtra("requestCode", 110);
					Ka360Toast.toast(getApplicationContext(), ResourceUtils
							.getString(getApplicationContext(),
									R.string.please_login));
					BalanceActivity.this.startActivityForResult(intent,
							110);
				} else {
					intent.putExtra("bank", bankInfo);
					intent.setClass(BalanceActivity.this, EBankLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		new Handler().postDelayed(new Runnable() {
			@Override
		    public void run() {
				useEbankText.setVisibility(View.GONE);
		    }
		}, 5000L);
	}

	/**
	 * Removes this account's session from the service when the binder was received, and unbinds if
	 * the binding is still held.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (accountService != null){
			accountService.removeSession(account.getSessionId());
		}
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	/**
	 * RESULT_OK from request 110 (a login started by the guide or the SMS dialog) continues to
	 * EBankLoginActivity for the card's bank. Result code 100 from any request closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 110) {
				BankCard bankCard = account.getBankCard();
				BankInfo bank = CardDatabase.getInstance(this).findBankInfo(
						bankCard.getBankId(), bankCard.getKind());
				Intent intent = new Intent();
				intent.putExtra("bank", bank);
				intent.setClass(BalanceActivity.this, EBankLoginActivity.class);
				startActivity(intent);
			}
			break;
		case 100:
			finish();
			break;
		}

	}

	/**
	 * Back first closes whichever of the loading or auth dialogs is showing and cancels the
	 * session. Only when neither is showing does it finish. Returning true stops the default back
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.cancel();
				loadingDialog.dismiss();
				accountService.cancelSession(account.getUserName());
			} else if (authDialog != null && authDialog.isShowing()) {
				authDialog.cancel();
				authDialog.dismiss();
				accountService.cancelSession(account.getUserName());
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Picks a pattern by the card's bank id (1, 8, 12 or 2000), and each pattern wraps the code in
	 * its single capture group. Any other id, or no match, leaves message empty and nothing
	 * happens. A match is passed to the dialog view, which is created here without a code if it
	 * does not exist yet.
	 */
	@Override
	public void onPageResponse(PageResponse response) {
		String content = response.getContent();
		String message = null;

		switch (account.getBankCard().getBankId()) {
		case 1: // 招行
			message = RegexUtils
					.compile(
							content,
							"请勿在任何短信或邮件链接的页面中输入验证码！您正在用信用卡登录，验证码(\\d{6})，如非本人操作，请拨打卡片背面客服热线。[招商银行]",
							1);
			break;
		case 8: // 浦发
			message = RegexUtils
					.compile(
							content,
							"您于\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}登录浦发网银，动态密码为(\\w{6})\\(序号\\d+\\)，请勿泄露。若非本人操作，请尽快挂失并修改密码。【浦发银行】",
							1);
			break;
		case 12:
			message = RegexUtils
					.compile(
							content,
							"短信验证码：(\\d{6})，您正在进行网银登录认证，请确认。",
							1);
			break;
		case 2000:
			message = RegexUtils
					.compile(
							content,
							"【支付宝】你正在尝试登陆支付宝，校验码：(\\d{6})，打死都不要告诉别人哦。如非本人操作，请尽快修改淘宝、支付宝登录密码。",
							1);
			break;
		}

		L.I("EBankLogin code found : " + StringUtils.isNotEmpty(message));

		if (StringUtils.isNotEmpty(message)) {
			if (ebankLoginHelper == null) {
				ebankLoginHelper = new CardDialogView(this,
						accountService);
			}
			ebankLoginHelper.showMessage(message);
		}

	}
	
	/**
	 * Lets a host learn when onSuccess has handled a refresh result.
	 */
	public interface RefreshListener{
		public void onRefreshFinished();
	}
}
