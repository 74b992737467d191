/*
 * Shows one account's balance screen, picking a bank card, an AlipayAccount or a FinanceAccount
 * from the launching intent's accountType extra and wrapping it in a BalanceBuff that every later
 * step reads. For online accounts it binds AddAccountService. startBalanceUpdate starts a login,
 * and the TaskListener callbacks then open the code, password or loading dialogs and finally
 * redraw the balance, store a BalanceRecord and reload the history list. The static updatingCards
 * map keeps the service token per account id from one instance of this screen to the next. Bank
 * cards without online login instead get an ebank guide banner or an SMS refresh dialog.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.Toast;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.AppConstants;
import cn.pelmevia.cardmanager.Ka360Context;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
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
import cn.pelmevia.cardmanager.model.DetailItem;
import cn.pelmevia.cardmanager.model.FinanceAccount;
import cn.pelmevia.cardmanager.model.LoginResult;
import cn.pelmevia.cardmanager.model.PageResponse;
import cn.pelmevia.cardmanager.net.ApiClient;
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
 * Description: Balance Activity.
 */
public class BalanceActivity2 extends Ka360Activity implements View.OnClickListener,PageCallback {
	/**
	 * Interface for balance update.
	 */
	public interface BalanceRefreshListener{
		/**
		 * Invoked from serviceCallback.onSuccess on each successful update, before this screen
		 * redraws its own balance.
		 */
		void onRefresh();
	}
	/**
	 * Backs the balance history ListView with the list handed in; the adapter keeps that exact
	 * list object rather than a copy, so the activity swaps it through setRecords and then calls
	 * notifyDataSetChanged itself.
	 */
	private class RecordAdapter extends BaseAdapter {
		private Context context;
		private List<BalanceRecord> records;
		private LayoutInflater inflater;

		/**
		 * The inflater is built once from the given context so getView does not look it up for
		 * every row.
		 */
		public RecordAdapter(Context context, List<BalanceRecord> map) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.records = map;
		}

		/**
		 * Only replaces the reference; the list shows the new rows after the caller's
		 * notifyDataSetChanged.
		 */
		public void setRecords(List<BalanceRecord> newRecords) {
			this.records = newRecords;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A recycled row already carries its BalanceViewHolder as its tag, so findViewById
			// runs only when a row is inflated for the first time.
			BalanceViewHolder holder;
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.item_balance, null);

				holder = new BalanceViewHolder();
				holder.timeText = (TextView) contentView
						.findViewById(R.id.btime);
				holder.amountText = (TextView) contentView
						.findViewById(R.id.balance);

				contentView.setTag(holder);

			} else {
				holder = (BalanceViewHolder) contentView.getTag();
			}

			// The record time is a millisecond timestamp; it is shown as "HH:mm yyyy-MM-dd" and
			// the balance string is shown unchanged.
			BalanceRecord record = records.get(position);
			Date d = new Date(record.getTime());
			int m = d.getMonth();
			int day = d.getDate();
			holder.timeText.setText(DateUtils.format(
					"HH:mm yyyy-MM-dd", record.getTime()));
			holder.amountText.setText(record.getBalance());
			// Row 0, the first record the database returned, is drawn in shen_hui_color and every
			// other row in qian_hui_color; the color is set on each bind because a recycled row
			// may have been row 0 before.
			if (position == 0) {
				holder.timeText.setTextColor(ResourceUtils
						.getColor(context, R.color.shen_hui_color));
				holder.amountText.setTextColor(ResourceUtils
						.getColor(context, R.color.shen_hui_color));
			} else {
				holder.timeText.setTextColor(ResourceUtils
						.getColor(context, R.color.qian_hui_color));
				holder.amountText.setTextColor(ResourceUtils
						.getColor(context, R.color.qian_hui_color));
			}
			return contentView;
		}

		@Override
		public long getItemId(int pos) {
			// The row position doubles as its id, since records carry no id used here.
			return pos;
		}

		@Override
		public Object getItem(int pos) {
			return records.get(pos);
		}

		@Override
		public int getCount() {
			return records.size();
		}
	}

	/**
	 * Caches the two text views of one history row so rebinding avoids repeated view lookups.
	 */
	class BalanceViewHolder {
		TextView timeText;
		TextView amountText;
	}

	/**
	 * Wraps whichever account the intent carried. It is set once in onCreate and read by every
	 * click handler, dialog and service callback below.
	 */
	private BalanceBuff balanceBuff;

	private TextView balanceTitleText;
	private TextView balanceHintText;
	private Button refreshButton;

	private TextView balanceText;
	private TextView bankInfoText;
	private LinearLayout headLayout;

	/**
	 * The credit-card views below are looked up only in the credit branch of showCardBalance and
	 * stay null for every other account type.
	 */
	private TextView billMonthText;
	private TextView repayAmountText;
	private TextView repayDateText;
	private TextView allLimitText;
	private TextView integralText;
	private TextView repayButton;

	/**
	 * Package-visible list of history rows for the current account id, replaced wholesale by
	 * refreshRecordList.
	 */
	List<BalanceRecord> records = new ArrayList<BalanceRecord>();
	private ListView recordListView;
	private RecordAdapter recordAdapter;
	/**
	 * Set true by onFailure and checked by onSuccess, which then skips its redraw and resets the
	 * flag. The detail screen receives it as the "isRefresh" extra.
	 */
	private boolean isRefreshed = false;

	/**
	 * One field holds whichever input dialog is up, either the auth-code dialog or one of the two
	 * password dialogs, so at most one of them is tracked at a time.
	 */
	private AlertDialog inputDialog;
	/**
	 * Created lazily, either when a code is found in an incoming message or when the service
	 * reports an error.
	 */
	private CardDialogView walletSmsPopup;
	private ObjectAnimator refreshAnimator;

	/**
	 * Static map from account id to the service token of a running update. Because it is static, a
	 * reopened screen reuses the token. Entries are added on login code 0 and removed on success,
	 * state change, login failure or when the user closes any dialog.
	 */
	static HashMap<String, String> updatingCards = new HashMap<String, String>();
	private ImageView authCodeImage;
	private TextView authCodeRefreshText;
	private ImageView authCodeRefreshIcon;
	/**
	 * Records whether the current update was started automatically; it only feeds the "action"
	 * analytics parameter.
	 */
	private boolean autoUpdate = false;
	private BalanceRefreshListener refreshListener;
	/**
	 * Cleared by showEbankGuide so that checkEbankGuide shows the guide at most once per screen
	 * instance.
	 */
	private boolean ebankGuideEnabled = true;

	public void setRefreshListener(BalanceRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Built on first use and reused for every later loading phase; its content view and listeners
	 * are installed again on each show.
	 */
	private AlertDialog loadingDialog;
	private TextView earnText;
	private TextView earnYesterdayText;
	private LinearLayout yuebaoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The first pass over accountType only picks the inherited backgroundColor, so the color
		// is in place before the layout is set and views are looked up.
		if (getIntent() != null && getIntent().getExtras() != null) {
			switch (getIntent().getIntExtra(
					"accountType", -1)) {
			case 0:
				BankCard card = (BankCard) getIntent().getSerializableExtra(
						"card");
				// The card supplies its own color resource; types 1 and 2 use fixed colors.
				backgroundColor = card.getColorRes();
				break;
			case 1:
				backgroundColor = R.color.alipay;
				break;
			case 2:
				backgroundColor = R.color.yuebao;
				break;
			default:
				break;
			}
		}

		setContentView(R.layout.activity_balance);
		initViews();

		// The second pass runs after initViews because the show* methods write into the views
		// found there. An unknown accountType leaves balanceBuff null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			switch (getIntent().getIntExtra(
					"accountType", -1)) {
			case 0:
				BankCard card = (BankCard) getIntent().getSerializableExtra(
						"card");
				balanceBuff = new BalanceBuff(card);
				showCardBalance(card);
				break;
			case 1:
				AlipayAccount payaccount = (AlipayAccount) getIntent()
						.getSerializableExtra(
								"payOnline");
				balanceBuff = new BalanceBuff(payaccount);
				showAlipayBalance(payaccount);
				break;
			case 2:
				FinanceAccount finaccount = (FinanceAccount) getIntent()
						.getSerializableExtra(
								"finance");
				balanceBuff = new BalanceBuff(finaccount);
				showYuebaoBalance(finaccount);
				break;
			default:
				break;
			}
		}

		// Online accounts update through the bound service. Plain bank cards instead check whether
		// their bank's ebank type differs from 1 and, if so, show the guide banner at once.
		if (balanceBuff.isOnlineAccount()) {
			Intent service = new Intent();
			service.setClass(getApplicationContext(), AddAccountService.class);
			// BIND_AUTO_CREATE starts the service if needed; the update itself waits for
			// onServiceConnected, which sets accountService.
			bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			BankCard card = balanceBuff.getBankCard();
			CardDatabase db = CardDatabase.getInstance(this);
			BankInfo bank = db.getBankInfo(card.getBankId(),
					card.getCardType());
			if (bank != null
					&& bank.getEbankType() != 1) {
				showEbankGuide(bank);
			}
		}
	}

	/**
	 * Shows the loading dialog, restores any token already stored for this account and asks the
	 * service to log in. Progress then arrives through two paths: the immediate ResultCallback
	 * below and the long-lived serviceCallback listener. It must only run after onServiceConnected
	 * has set accountService.
	 */
	private void startBalanceUpdate(final boolean autoRefresh) {
		showLoadingDialog(System.currentTimeMillis());

		autoUpdate = autoRefresh;

		// When no update is stored for this account, get returns null and the account's token is
		// cleared, so the service starts a fresh session.
		balanceBuff.getAccount().setToken(updatingCards.get(balanceBuff.getAccountId()));

		AddAccountService.ResultCallback callback = new AddAccountService.ResultCallback() {

			@Override
			public void onResult(LoginResult loginResult) {

				L.D(
						"updata",
						"result:"
								+ loginResult
										.getCode());
				// Code 0 stores the new token both in the shared map and on the account. Code 122
				// means a task already exists for this account, so the spinner is shown again and,
				// for an automatic start, the updating placeholder too. Any other code drops the
				// stored token.
				switch (loginResult
						.getCode()) {
				case 0:
					// success refresh
					updatingCards.put(balanceBuff.getAccountId(),
							loginResult.getToken());
					balanceBuff.getAccount().setToken(
							loginResult.getToken());

					startRefreshAnimation();
					break;
				case 122:
					// hava existed task
					if (autoRefresh) {
						showUpdatingState();
					}

					startRefreshAnimation();
					break;
				default:
					updatingCards.remove(balanceBuff
							.getAccountId());
					break;
				}
			}
		};

		// serviceCallback receives all later stages of this login: code requests, password
		// prompts, release, success, failure and errors.
		accountService.login(this, balanceBuff.getAccount(),
				serviceCallback, callback);
		
		// Analytics only: bank id, card type name, account type name, and whether the start was
		// automatic or manual.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bankid", String.valueOf(balanceBuff.getAccount().getBankId()));
		params.put("cardType", AppConstants.getCardTypeName(balanceBuff.getCardType()));
		params.put("accountType", AppConstants.getAccountTypeName(String.valueOf(balanceBuff.getAccount().getAccountType())));
		params.put("action", autoRefresh ? "自动" : "手动");
		MobclickAgent.onEvent(this, "更新账户_网银_按钮", params);
	}

	/**
	 * Tracks the binding so onClick and onDestroy call unbindService only while bound.
	 */
	private boolean serviceBound = false;

	/**
	 * The activity unbinds this connection on the back button and in onDestroy.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBound = true;
			accountService = (AddAccountService.LocalBinder) service;
			// Accounts whose getAutoUpdate value is above zero begin an automatic update as soon
			// as the service is reachable.
			if (balanceBuff.getAutoUpdate() > 0) {
				startBalanceUpdate(true);
			}
		}
	};

	/**
	 * Null until the service connects. Every dialog handler below calls it directly, so those
	 * dialogs can only appear after the bind completes.
	 */
	private AddAccountService.LocalBinder accountService;

	/**
	 * Finds the views shared by all account types and wires the back button, the refresh button
	 * and the detail link to onClick; the type-specific views are found later by the show*
	 * methods.
	 */
	private void initViews() {

		((Button) this.findViewById(R.id.t_left)).setOnClickListener(this);

		refreshButton = (Button) this.findViewById(R.id.t_right_balance);
		refreshButton.setOnClickListener(this);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setBackgroundResource(R.drawable.balance_refresh_normal);

		bankInfoText = (TextView) this.findViewById(R.id.bank_info);
		balanceTitleText = (TextView) this
				.findViewById(R.id.balance_title_tv);
		balanceText = (TextView) this.findViewById(R.id.balance_tv);
		recordListView = (ListView) this.findViewById(R.id.listview);
		// A transparent selector keeps a pressed history row from showing a highlight.
		recordListView.setSelector(R.color.transparent);
		balanceHintText = (TextView) this.findViewById(R.id.income_expand_explan);
		headLayout = (LinearLayout) this.findViewById(R.id.head_ll);

		View expandTextView = this
				.findViewById(R.id.income_expand_tv);
		expandTextView.setOnClickListener(this);

	}

	/**
	 * Swaps the balance block for the "updating" placeholder with three pulsing dots, and hides
	 * the history list, the empty text and the yuebao block while keeping the loading spinner
	 * visible.
	 */
	private void showUpdatingState() {
		LinearLayout ll_update_balance = (LinearLayout) this.findViewById(R.id.ll_update_balance);
		LinearLayout ll_balance = (LinearLayout) this.findViewById(R.id.ll_balance);

		// The whole body runs only when the placeholder is hidden, so repeated calls during one
		// update neither restart the dot animators nor overwrite texts again.
		if (ll_update_balance.getVisibility() != View.VISIBLE) {

			ll_update_balance.setVisibility(View.VISIBLE);
			ll_balance.setVisibility(View.GONE);

			if (yuebaoLayout != null)
				yuebaoLayout.setVisibility(View.GONE);

			recordListView.setVisibility(View.GONE);

			findViewById(R.id.tv_no_data_balance).setVisibility(View.GONE);
			findViewById(R.id.pb_date_loading_balance).setVisibility(View.VISIBLE);

			// Card type 1 relies on repayAmountText and the other credit views already being found
			// by showCardBalance; all four are set to the tv_update text until the next bill load.
			if (balanceBuff.getCardType() == 1) {
				repayAmountText.setText(ResourceUtils.getString(this,
						R.string.tv_update));
				repayDateText.setText(ResourceUtils.getString(this,
						R.string.tv_update));
				allLimitText.setText(ResourceUtils.getString(this,
						R.string.tv_update));
				integralText.setText(ResourceUtils.getString(this,
						R.string.tv_update));
			}

			ImageView iv_point0 = (ImageView) this.findViewById(R.id.iv_point_0);
			ImageView iv_point1 = (ImageView) this.findViewById(R.id.iv_point_1);
			ImageView iv_point2 = (ImageView) this.findViewById(R.id.iv_point_2);

			((GradientDrawable) iv_point0.getBackground()).setColor(ResourceUtils.getColor(this, R.color.white));
			((GradientDrawable) iv_point1.getBackground()).setColor(ResourceUtils.getColor(this, R.color.qian_qian_hui_color));
			((GradientDrawable) iv_point2.getBackground()).setColor(ResourceUtils.getColor(this, R.color.qian_hui_color));

			// Each dot fades from alpha 0 to 1 over one second and repeats without end; the three
			// dots differ only in color.
			ObjectAnimator animatorPoint0 = ObjectAnimator.ofFloat(iv_point0, "alpha", 0f, 1f);
			ObjectAnimator animatorPoint1 = ObjectAnimator.ofFloat(iv_point1, "alpha", 0f, 1f);
			ObjectAnimator animatorPoint2 = ObjectAnimator.ofFloat(iv_point2, "alpha", 0f, 1f);

			animatorPoint0.setRepeatCount(ObjectAnimator.INFINITE);
			animatorPoint1.setRepeatCount(ObjectAnimator.INFINITE);
			animatorPoint2.setRepeatCount(ObjectAnimator.INFINITE);

			animatorPoint0.setDuration(1000);
			animatorPoint1.setDuration(1000);
			animatorPoint2.setDuration(1000);

			animatorPoint0.start();
			animatorPoint1.start();
			animatorPoint2.start();
		}
	}

	/**
	 * Reverses showUpdatingState. Type 3 shows the yuebao block again and type 1 reloads the bill,
	 * because those views were hidden or overwritten while updating.
	 */
	private void hideUpdatingState() {
		LinearLayout ll_update_balance = (LinearLayout) this.findViewById(R.id.ll_update_balance);
		LinearLayout ll_balance = (LinearLayout) this.findViewById(R.id.ll_balance);

		ll_update_balance.setVisibility(View.GONE);
		ll_balance.setVisibility(View.VISIBLE);

		if (balanceBuff.getCardType() == 3)
			yuebaoLayout.setVisibility(View.VISIBLE);
		if (balanceBuff.getCardType() == 1)
			loadRepayInfo();
	}

	/**
	 * Picks the balance to show for a debit (type 0) or credit (type 1) card, formats it, then
	 * fills the header and, for credit cards, the bill section.
	 */
	private void showCardBalance(BankCard bankcard) {
		String balance = null;
		// -1 means "unknown update time"; it stays -1 when the card has no ebank account or its
		// time fails to parse, which turns off the record check below.
		long cardUpdated = -1;

		CardDatabase db = CardDatabase.getInstance(this);
		switch (bankcard.getCardType()) {
		case 0:
			if (!TextUtils.isEmpty(bankcard.getEbankAccount())) {
				String time = bankcard.getUpdateTime();
				// The card's update time must match "yyyy-MM-dd HH:mm:ss"; any other text throws
				// ParseException and leaves cardUpdated at -1.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					cardUpdated = format.parse(time).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				balance = bankcard.getBalance();
			}

			// A stored history record newer than the card's own update time wins, but only when
			// its balance is non-empty; an empty record means that update failed.
			if (!TextUtils.isEmpty(bankcard.getCardNo()) && cardUpdated > 0) {
				BalanceRecord record = db.getLatestRecord(bankcard.getCardNo());
				if (record.getTime() > cardUpdated) {
					// exist updated record
					if (StringUtils.isNotEmpty(record.getBalance())) {
						// update success
						balance = record.getBalance();
					}
				}
			}
            
			break;
		case 1:
			if (!TextUtils.isEmpty(bankcard.getEbankAccount())) {

				balance = bankcard.getBalance();
				// With ebankState 0, the shown figure is the limit minus the card's balance field.
				// For example, limit "10000.00" and balance "2345.50" give "7654.50". BigDecimal
				// keeps the two decimals exact, and trim drops stray spaces the BigDecimal
				// constructor would reject.
				if (bankcard.getEbankState() == 0) {
					if (StringUtils.isNotEmpty(bankcard.getCreditLimit())
							&& StringUtils.isNotEmpty(bankcard.getBalance())) {
						BigDecimal available = new BigDecimal(
								bankcard.getCreditLimit().trim());
						BigDecimal bill = new BigDecimal(bankcard
								.getBalance().trim());
						balance = available.subtract(bill).toString();
					}
				} else if (bankcard.getEbankState() == 1) {
					// State 1 sets an empty balance, so the screen shows the know_nothing text
					// below.
					balance = "";
				}
			} else if (!TextUtils.isEmpty(bankcard.getCardNo())) {

				// Without an ebank account the figure falls back to the amount of the first detail
				// row the database returns for this card number; with no rows it stays null.
				List<DetailItem> items = db.queryDetails(bankcard.getCardNo(), null,
						bankcard.getDetailType(), true);
				if (items.size() > 0) {

					balance = items.get(0).getAmount();
				}
			}
			break;
		default:
			break;
		}

		// The number is drawn at 30dp and only the first character after it at 16dp. For balance
		// "123.45" the spans cover indices 0 to 6 and 6 to 7. Any further characters of the
		// measure_yuan suffix get no size span.
		if (StringUtils.isNotEmpty(balance)) {
			Spannable span = new SpannableString(balance
					+ ResourceUtils.getString(this, R.string.measure_yuan));
			span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this,30)), 0, balance.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this,16)), balance.length(),
					balance.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			balanceText.setText(span);
		} else {
			balanceText.setText(ResourceUtils.getString(this,
					R.string.know_nothing));
		}

		// History rows are keyed by balanceBuff's account id, which must already be set, as it is
		// in onCreate.
		refreshRecordList();

		BankInfo2 bankInfo = CardDatabase.getInstance(this).getBank(
				bankcard.getBankId());
		// The header shows the bank name followed by the card's tail number in full-width
		// parentheses.
		bankInfoText.setText(bankInfo.getName() + "（"
				+ bankcard.getTailNumber() + "）");
		headLayout.setBackgroundResource(bankcard.getColorRes());

		// Type 0 is titled as a balance. Type 1 is titled as arrears and reveals the bill section
		// on a white root over the common background.
		if (bankcard.getCardType() == 0) {
			balanceTitleText
					.setText(ResourceUtils.getString(this, R.string.balance));
			balanceHintText.setText(ResourceUtils.getString(this, R.string.balance_record));
		} else if (bankcard.getCardType() == 1) {
			balanceTitleText.setText(ResourceUtils.getString(this,
					R.string.arrears));
			balanceHintText.setText(R.string.credit_record_hint);

			LinearLayout layout = (LinearLayout) this.findViewById(R.id.credit_show);
			layout.setVisibility(View.VISIBLE);
			
			this.findViewById(R.id.ll_root_balance).setBackgroundColor(ResourceUtils.getColor(this, R.color.white));
			this.findViewById(R.id.ll_bill_balance).setBackgroundColor(ResourceUtils.getColor(this, R.color.common_bg));

			// These lookups populate the fields that loadRepayInfo and showUpdatingState later
			// write into.
			billMonthText = (TextView) this.findViewById(R.id.billMonth);
			repayAmountText = (TextView) this.findViewById(R.id.repay_tv);
			repayDateText = (TextView) this
					.findViewById(R.id.repay_date_tv);
			allLimitText = (TextView) this
					.findViewById(R.id.all_limit_tv);
			integralText = (TextView) this
					.findViewById(R.id.intergral_tv);
			repayButton = (TextView) this
					.findViewById(R.id.repay_btn);
			repayButton.setOnClickListener(this);
			// The bill is fetched only for cards with an ebank account; others keep the layout's
			// default texts.
			if (!TextUtils.isEmpty(bankcard.getEbankAccount())) {
				loadRepayInfo();
			}
		}

	}

	/**
	 * Shows the AlipayAccount's balance as given, with the same 30dp number and 16dp unit sizing
	 * as a card; the account name is appended to the alipay label.
	 */
	private void showAlipayBalance(AlipayAccount payaccount) {
		String balance = payaccount.getBalance();

		Spannable span = new SpannableString(balance
				+ ResourceUtils.getString(this, R.string.measure_yuan));
		span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this,30)), 0, balance.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this,16)), balance.length(),
				balance.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		balanceText.setText(span);

		refreshRecordList();

		bankInfoText.setText(ResourceUtils.getString(this,
				R.string.alipay)
				+ payaccount.getAccountName());

		headLayout.setBackgroundColor(getResources()
				.getColor(R.color.alipay));
	}

	/**
	 * Shows a FinanceAccount's total balance plus its total and yesterday's earnings, using
	 * slightly smaller spans of 28dp and 15dp than the other account types.
	 */
	private void showYuebaoBalance(FinanceAccount finaccount) {
		yuebaoLayout = (LinearLayout) this.findViewById(R.id.ll_yuebao_balance);
		yuebaoLayout.setVisibility(View.VISIBLE);
		
		earnText = (TextView) this.findViewById(R.id.tv_earn_balance);
		earnYesterdayText = (TextView) this.findViewById(R.id.tv_earn_ystd_balance);
		earnText.setText(finaccount.getEarnings());
		earnYesterdayText.setText(finaccount.getYesterdayEarnings());
		
		balanceTitleText
				.setText(ResourceUtils.getString(this, R.string.all_asset));
		
		// getTextSize returns pixels, so the size is reduced by 2px and converted back to dip
		// before setTextSize, which reads dip.
		balanceText.setTextSize(Ka360Helper.px2dip(this,balanceText.getTextSize()-2));
		balanceHintText.setText(R.string.fund_query_record);
		
		String balance = finaccount.getBalance();

		Spannable span = new SpannableString(balance
				+ ResourceUtils.getString(this, R.string.measure_yuan));
		span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this,28)), 0, balance.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this,15)), balance.length(),
				balance.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		balanceText.setText(span);

		refreshRecordList();

		bankInfoText.setText(ResourceUtils.getString(this,
				R.string.alifund)
				+ finaccount.getAccountName());

		headLayout.setBackgroundColor(getResources()
				.getColor(R.color.yuebao));
	}

	/**
	 * Fills the credit-card bill views found in showCardBalance. It is called for card type 1 from
	 * showCardBalance, hideUpdatingState and onSuccess.
	 */
	@SuppressLint("HandlerLeak")
	private void loadRepayInfo() {

		// The Handler is created on the UI thread, so the bill query runs on a worker thread and
		// its result is posted back to update views. An Ka360Exception is only printed, and the
		// previous texts stay as they were.
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// The bill is looked up by the account's bank id and card number; this network
					// call must stay off the UI thread.
					final BillResult result = ApiClient
							.queryBill(BalanceActivity2.this,
									String.valueOf(balanceBuff.getAccount().getBankId()),
									balanceBuff.getAccount().getCardNo());
					handler.post(new Runnable() {

						@Override
						public void run() {
	
							// Only code 0 updates anything. The bill date is split on "-", and
							// with at least two parts the second becomes the month. For example, a
							// value "a-b-c" shows month b in the bill title.
							if (result.getCode() == 0) {
								String[] billMonthArray = result.getBillDate().split(
										"-");
								if (billMonthArray != null
										&& billMonthArray.length > 1) {
									billMonthText.setText("本期账单（"
											+ billMonthArray[1] + "月）");
								}
	
								if (StringUtils.isNotEmpty(result.getRepayAmount())) {
									repayAmountText
											.setText(result.getRepayAmount());
								} else {
									// With no repay amount the field shows "0.00" rather than
									// keeping an older figure.
									repayAmountText.setText("0.00");
								}
	
								if (TextUtils.isEmpty(result.getRepayDate())) {
									repayDateText.setText(ResourceUtils
											.getString(BalanceActivity2.this,
													R.string.tv_update));
								} else {
									// A repay date needs at least three dash-separated parts;
									// parts 1 and 2 become month and day. A shorter value leaves
									// the previous text in place.
									String[] repayDateArray = result
											.getRepayDate().split("-");
									if (repayDateArray != null
											&& repayDateArray.length > 2) {
										repayDateText
												.setText(repayDateArray[1]
														+ "月"
														+ repayDateArray[2]
														+ "日");
									}
								}
	
								if (result.getCreditLimit() != null
										&& !"".equals(result.getCreditLimit())) {
									allLimitText.setText(result
											.getCreditLimit());
								}
	
								// 获取积分余额
								String balance = result.getPoints();
								// With no points value the field shows the no_have text instead of
								// staying blank.
								if (TextUtils.isEmpty(balance)) {
									balance = ResourceUtils
											.getString(BalanceActivity2.this,
													R.string.no_have);
								}
								integralText.setText(balance);
							}
						}
					});
				} catch (Ka360Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Stores one history row, with the trimmed amount and the current time, under the current
	 * account id. An empty or null amount stores nothing.
	 */
	private void saveBalanceRecord(String amount) {
		if (!TextUtils.isEmpty(amount)) {
			BalanceRecord record = new BalanceRecord();
			record.setAccountId(balanceBuff.getAccountId());
			record.setBalance(amount.trim());
			record.setTime(DateUtils.longTime());

			CardDatabase db = CardDatabase.getInstance(this);
			db.insertRecord(record);
		}
	}

	/**
	 * Reloads the history for the current account from the database and switches between the list
	 * and the empty text. Either way the loading spinner is hidden.
	 */
	private void refreshRecordList() {
		records.clear();
		records = CardDatabase.getInstance(this).getRecords(balanceBuff.getAccountId());

		if (records.size() > 0) {
			recordListView.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_no_data_balance).setVisibility(View.GONE);
			findViewById(R.id.pb_date_loading_balance).setVisibility(View.GONE);
			// The adapter is created on the first non-empty load only; later loads hand the new
			// list to the same adapter.
			if (recordAdapter == null) {
				recordAdapter = new RecordAdapter(this, records);
				recordListView.setAdapter(recordAdapter);
			} else {
				recordAdapter.setRecords(records);
			}
			recordAdapter.notifyDataSetChanged();
		} else {
			recordListView.setVisibility(View.GONE);
			findViewById(R.id.tv_no_data_balance).setVisibility(View.VISIBLE);
			findViewById(R.id.pb_date_loading_balance).setVisibility(View.GONE);
		}

	}

	/**
	 * Dispatches the back button, the repay button, the detail link and the refresh button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			// Unbinding before finish keeps the serviceBound flag in step, so onDestroy does not
			// unbind a second time.
			if (serviceConnection != null && balanceBuff.isOnlineAccount() && serviceBound) {
				unbindService(serviceConnection);
				serviceBound = false;
			}
			finish();
			break;
		case R.id.repay_btn:
			Intent intent = new Intent(this, RepayActivity.class);
			startActivity(intent);
			break;
		case R.id.income_expand_tv:
			Intent expandIntent = new Intent();
			expandIntent.putExtra("balanceBuff",
					balanceBuff);
			expandIntent.putExtra("isRefresh",
					isRefreshed);
			// The balance is read back from the screen. Text ending in the unit character loses
			// its last character, for example "123.45元" becomes "123.45". Text without that
			// character, such as an unknown-balance message, is passed on as null.
			String balance = balanceText.getText().toString();
			if (balance.contains("元")) {
				balance = balance.substring(0, balance.length() - 1);
			} else {
				balance = null;
			}
			expandIntent.putExtra("balance", balance);

			// The card type picks the detail screen: 0 debit, 1 credit, 2 pay and 3 fund. Any
			// other value leaves the intent without a target class.
			switch (balanceBuff.getCardType()) {
			case 0:
				expandIntent.setClass(this, DebitCardDetailActivity2.class);
				break;
			case 1:
				expandIntent.setClass(this, CreditCardDetailActivity2.class);
				break;
			case 2:
				expandIntent.setClass(this, PayDetailActivity.class);
				break;
			case 3:
				expandIntent.setClass(this, FundDetailActivity.class);
				break;
			default:
				break;
			}

			startActivity(expandIntent);
			MobclickAgent.onEvent(this, "钱包_余额_收支明细");
			break;
		case R.id.t_right_balance:
			// Online accounts refresh only once the service is bound; before that the tap just
			// spins the button once.
			if (balanceBuff.isOnlineAccount()) {
				if (accountService != null) {
					startBalanceUpdate(false);
				}
			} else {
				if (balanceBuff.getBankCard() != null) {
					BankCard card = balanceBuff.getBankCard();
					CardDatabase db = CardDatabase.getInstance(this);
					BankInfo bank = db.getBankInfo(
							card.getBankId(), card.getCardType());
					// Cards whose bank ebank type differs from 1 are offered a route to the ebank
					// login. Other cards get a loading dialog that closes itself after 3000 ms.
					if (bank != null
							&& bank.getEbankType() != 1) {
						showSmsRefreshDialog(
								bank,
								ResourceUtils.getString(this, R.string.sms_refresh));
					} else {
						final AlertDialog dialog = new AlertDialog.Builder(this)
								.create();
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setContentView(
								R.layout.dialog_toast_loading);
						
						final Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							
							@Override
							public void run() {
								dialog.cancel();
								dialog.dismiss();
							}
						};
						handler.postDelayed(runnable, 3000);
					}
					
				}
			}
			// A single one-second turn of the button as tap feedback. The infinite spin is started
			// separately by startRefreshAnimation once the login is accepted.
			ObjectAnimator refreshAnimator = ObjectAnimator.ofFloat(refreshButton, "rotation", 0f, 360f);
			refreshAnimator.setDuration(1000);
			refreshAnimator.start();
		default:
			break;
		}
	}

	/**
	 * Spins the refresh button without end at a constant speed, and blocks further taps until
	 * stopRefreshAnimation runs.
	 */
	private void startRefreshAnimation() {
		refreshAnimator = ObjectAnimator.ofFloat(refreshButton, "rotation", 0f, 360f);
		refreshAnimator.setDuration(1000);//设置周期 
		refreshAnimator.setRepeatCount(ValueAnimator.INFINITE);//设置重复次数 
		refreshAnimator.setInterpolator(new LinearInterpolator());   
		refreshAnimator.start();
		refreshButton.setClickable(false);
	}

	/**
	 * Safe to call before any spin has started, since the animator is checked for null; it also
	 * makes the button tappable again.
	 */
	public void stopRefreshAnimation() {
		if (refreshAnimator != null) refreshAnimator.cancel();
		refreshButton.clearAnimation();
		refreshButton.setClickable(true);
	}

	/**
	 * Asks the user to go to the ebank login for this bank. Without a stored user id the app first
	 * opens LoginActivity with request code 110, and onActivityResult continues to the ebank login
	 * after a successful result.
	 */
	private void showSmsRefreshDialog(final BankInfo bank, String message) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		Window win = dialog.getWindow();
		win.setContentView(R.layout.sms_refresh_dialog);
		Button cancleBtn = (Button) win.findViewById(R.id.cancle_btn);
		Button okBtn = (Button) win.findViewById(R.id.ok_btn);
		TextView messageText = (TextView) win.findViewById(R.id.mytxt);

		messageText.setText(message);

		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

				Intent intent = new Intent();
				// An empty user id means nobody is signed in to the app, so the user must log in
				// before the ebank login.
				if (TextUtils.isEmpty(UserSession
						.getUserId(BalanceActivity2.this))) {
					intent.setClass(BalanceActivity2.this,
							LoginActivity.class);
					intent.putExtra("requestCode",
							110);
					Ka360Toast.toast(
							getApplicationContext(),
							ResourceUtils
									.getString(getApplicationContext(),
											R.string.please_login));
					startActivityForResult(intent, 110);
				} else {
					intent.putExtra("bank", bank);
					intent.setClass(BalanceActivity2.this,
							EBankLoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Show the dialog for authcode..
	 */
	private void showAuthCodeDialog(String data, final String sessionId) {
		// The service may send a new image while the dialog is up, for example after the refresh
		// link was tapped. Then only the image is swapped and the spinner is turned back into the
		// refresh link.
		if (inputDialog != null && inputDialog.isShowing()) {
			// dialog already open: only replace the code image
			authCodeImage.setImageBitmap(BitmapUtil.decodeBase64(data));
			authCodeRefreshText.setVisibility(View.VISIBLE);
			authCodeRefreshIcon.clearAnimation();
			authCodeRefreshIcon.setVisibility(View.GONE);
		} else {
			// A new dialog is shown before its content is set, because the window content is
			// installed after show.
			inputDialog = new AlertDialog.Builder(this).create();
			inputDialog.show();
			inputDialog.setCanceledOnTouchOutside(false);

			final Window win = inputDialog.getWindow();
			// The image arrives as Base64 text and is decoded to a Bitmap by BitmapUtil.
			inputDialog.setContentView(R.layout.dialog_for_authcode);

			authCodeRefreshIcon = (ImageView) win
					.findViewById(R.id.iv_refresh_authcode);
			ImageView btnClose = (ImageView) win.findViewById(R.id.t_right);
			authCodeImage = (ImageView) win
					.findViewById(R.id.iv_authcode_dialog);
			Bitmap bitmap = BitmapUtil.decodeBase64(data);
			authCodeImage.setImageBitmap(bitmap);
			final TextView tvSure = (TextView) win
					.findViewById(R.id.tv_sure_dialog);
			final EditText editAuthCode = (EditText) win
					.findViewById(R.id.et_authcode_dialog);
			authCodeRefreshText = (TextView) win
					.findViewById(R.id.tv_refresh_authcode);
			authCodeRefreshText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Asks the service for a new image for this session; the spinner keeps turning
					// until onAuthCode delivers it and this method runs again.
					accountService.checkCode(sessionId);
					authCodeRefreshText.setVisibility(View.GONE);
					authCodeRefreshIcon.setVisibility(View.VISIBLE);

					RotateAnimation mAnimation = new RotateAnimation(0f, 360f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					mAnimation.setDuration(1000);
					mAnimation.setRepeatCount(Animation.INFINITE);
					mAnimation.setInterpolator(new LinearInterpolator());
					authCodeRefreshIcon.startAnimation(mAnimation);
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("bankid", String.valueOf(balanceBuff.getAccount().getBankId()));
					params.put("cardType", AppConstants.getCardTypeName(balanceBuff.getCardType()));
					params.put("accountType", AppConstants.getAccountTypeName(String.valueOf(balanceBuff.getAccount().getAccountType())));
					params.put("action", autoUpdate ? "自动" : "手动");
					params.put("result", "刷新");
					MobclickAgent.onEvent(BalanceActivity2.this, "更新账户_网银_验证码_刷新", params);
				}
			});

			// Closing releases this code session and cancels the user's login in the service,
			// drops the stored token and stops the spinner, so the next refresh starts from
			// scratch.
			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					inputDialog.cancel();
					accountService.releaseSession(sessionId);
					accountService.cancelSession(balanceBuff
							.getUserName());
					updatingCards
							.remove(balanceBuff.getAccountId());
					stopRefreshAnimation();

					checkEbankGuide();
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("bankid", String.valueOf(balanceBuff.getAccount().getBankId()));
					params.put("cardType", AppConstants.getCardTypeName(balanceBuff.getCardType()));
					params.put("accountType", AppConstants.getAccountTypeName(String.valueOf(balanceBuff.getAccount().getAccountType())));
					params.put("action", autoUpdate ? "自动" : "手动");
					params.put("result", "关闭");
					MobclickAgent.onEvent(BalanceActivity2.this, "更新账户_网银_验证码_关闭", params);
				}
			});

			tvSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Empty input and input failing [a-zA-Z0-9]{4,8} are rejected with a toast and
					// the dialog stays open. For example, "ab12" passes, while "ab1" and "ab-12"
					// fail.
					String code = editAuthCode.getText().toString();
					if (TextUtils.isEmpty(code)) {
						Ka360Toast
								.toast(BalanceActivity2.this,
										ResourceUtils
												.getString(getApplicationContext(),
														R.string.findback_yzm_input),
										Toast.LENGTH_LONG);
					} else if (!code.matches("[a-zA-Z0-9]{4,8}")) {
						Ka360Toast
								.toast(BalanceActivity2.this,
										ResourceUtils
												.getString(getApplicationContext(),
														R.string.findback_yzm_regex),
										Toast.LENGTH_LONG);
					} else {
						// The code is sent with this session id, and the loading dialog returns
						// while the service checks it.
						accountService.verifyAccount(code,
								sessionId);

						showLoadingDialog(System.currentTimeMillis());

						// hide input method keyboard.
						InputMethodManager inputManager = (InputMethodManager) BalanceActivity2.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								editAuthCode.getWindowToken(), 0);
						inputDialog.cancel();
						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("bankid", String.valueOf(balanceBuff.getAccount().getBankId()));
						params.put("cardType", AppConstants.getCardTypeName(balanceBuff.getCardType()));
						params.put("accountType", AppConstants.getAccountTypeName(String.valueOf(balanceBuff.getAccount().getAccountType())));
						params.put("action", autoUpdate ? "自动" : "手动");
						params.put("result", "提交");
						MobclickAgent.onEvent(BalanceActivity2.this, "更新账户_网银_验证码_提交", params);
					}
				}
			});
			// Clearing these two flags lets the EditText take focus, and the soft input mode shows
			// the keyboard right away.
			inputDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			inputDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			// Back cancels the user's session and the stored token like the close icon, but
			// without releasing the code session. Returning false lets the dialog's own back
			// handling run too.
			inputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {

						if (dialog != null) {
							dialog.cancel();
							dialog.dismiss();
						}
						accountService.cancelSession(balanceBuff
								.getUserName());
						updatingCards
								.remove(balanceBuff.getAccountId());
						stopRefreshAnimation();

						checkEbankGuide();

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("bankid", String.valueOf(balanceBuff.getAccount().getBankId()));
						params.put("cardType", AppConstants.getCardTypeName(balanceBuff.getCardType()));
						params.put("accountType", AppConstants.getAccountTypeName(String.valueOf(balanceBuff.getAccount().getAccountType())));
						params.put("action", autoUpdate ? "自动" : "手动");
						params.put("result", "关闭");
						MobclickAgent.onEvent(BalanceActivity2.this, "更新账户_网银_验证码_关闭", params);
					}
					return false;
				}
			});
		}
	}

	/**
	 * Show the dialog for the single password.
	 */
	private void showPasswordDialog() {
		// Prompts for the single password. It is reached from serviceCallback.onFinish and is
		// skipped while another input dialog is showing.
		try {
			if (inputDialog == null || !inputDialog.isShowing()) {
				inputDialog = new AlertDialog.Builder(BalanceActivity2.this)
						.create();
				inputDialog.show();
				inputDialog.setCanceledOnTouchOutside(false);

				final Window win = inputDialog.getWindow();
				inputDialog.setContentView(R.layout.dialog_for_relogin);

				ImageView btnClose = (ImageView) win.findViewById(R.id.t_right);
				EditText etUserName = (EditText) win
						.findViewById(R.id.et_username_dialog);
				etUserName.setText(balanceBuff.getUserName());
				final EditText etPassword = (EditText) win
						.findViewById(R.id.et_password_dialog);
				// It reuses the relogin layout, with the user name filled in, and only the hint
				// changes to mark the field as the single password.
				etPassword.setHint(R.string.singlepwd_dialog);
				final TextView tvSure = (TextView) win
						.findViewById(R.id.tv_sure_dialog);

				btnClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						inputDialog.cancel();
						stopRefreshAnimation();

						checkEbankGuide();
						accountService.cancelSession(balanceBuff
								.getUserName());
						updatingCards.remove(balanceBuff
								.getAccountId());
					}
				});

				tvSure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String password = etPassword.getText().toString();
						if (TextUtils.isEmpty(password)) {
							Ka360Toast
									.toast(BalanceActivity2.this,
											ResourceUtils
													.getString(getApplicationContext(),
															R.string.singlepwd_null),
											Toast.LENGTH_LONG);
						} else {
							// The password is stored on the account and the whole login restarts
							// as an automatic update, which reuses the stored token.
							balanceBuff.getAccount()
									.setSinglePassword(password);
							startBalanceUpdate(true);
							inputDialog.cancel();

							// hide input method keyboard.
							InputMethodManager inputManager = (InputMethodManager) BalanceActivity2.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(
									etPassword.getWindowToken(), 0);

							showLoadingDialog(System.currentTimeMillis());
						}
					}
				});
				inputDialog
						.getWindow()
						.clearFlags(
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
										| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				inputDialog
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				// Back, like the close icon, stops the spinner, checks the ebank guide and cancels
				// the session, dropping the stored token; returning false lets the default back
				// handling run as well.
				inputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							if (dialog != null) {
								dialog.cancel();
								dialog.dismiss();
							}
							stopRefreshAnimation();

							checkEbankGuide();
							accountService.cancelSession(balanceBuff
									.getUserName());
							updatingCards
									.remove(balanceBuff.getAccountId());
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
	 * Show the dialog for loginPassword.
	 */
	private void showLoginPasswordDialog() {
		// Prompts for the login password, reached from onState with state 106. It matches
		// showPasswordDialog except that the default hint is kept, the empty-input toast differs
		// and the value goes to setPassword.
		try {
			if (inputDialog == null || !inputDialog.isShowing()) {
				inputDialog = new AlertDialog.Builder(this).create();
				inputDialog.show();
				inputDialog.setCanceledOnTouchOutside(false);

				final Window win = inputDialog.getWindow();
				inputDialog.setContentView(R.layout.dialog_for_relogin);

				ImageView btnClose = (ImageView) win.findViewById(R.id.t_right);
				EditText etUserName = (EditText) win
						.findViewById(R.id.et_username_dialog);
				etUserName.setText(balanceBuff.getUserName());
				final EditText etPassword = (EditText) win
						.findViewById(R.id.et_password_dialog);
				final TextView tvSure = (TextView) win
						.findViewById(R.id.tv_sure_dialog);

				btnClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						inputDialog.cancel();
						stopRefreshAnimation();

						checkEbankGuide();
						accountService.cancelSession(balanceBuff
								.getUserName());
						updatingCards.remove(balanceBuff
								.getAccountId());
					}
				});

				tvSure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String password = etPassword.getText().toString();
						if (TextUtils.isEmpty(password)) {
							Ka360Toast
									.toast(BalanceActivity2.this,
											ResourceUtils
													.getString(getApplicationContext(),
															R.string.login_psw_no),
											Toast.LENGTH_LONG);
						} else {
							// The new login password replaces the one on the account before the
							// login is retried.
							balanceBuff.getAccount().setPassword(
									password);
							startBalanceUpdate(true);
							inputDialog.cancel();

							// hide input method keyboard.
							InputMethodManager inputManager = (InputMethodManager) BalanceActivity2.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(
									etPassword.getWindowToken(), 0);

							showLoadingDialog(System.currentTimeMillis());
						}
					}
				});
				inputDialog
						.getWindow()
						.clearFlags(
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
										| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				inputDialog
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				inputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							if (dialog != null) {
								dialog.cancel();
								dialog.dismiss();
							}
							stopRefreshAnimation();

							checkEbankGuide();
							accountService.cancelSession(balanceBuff
									.getUserName());
							updatingCards
									.remove(balanceBuff.getAccountId());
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
	 * Show loading dialog.
	 */
	public void showLoadingDialog(final long startTime) {

		// Shows the shared loading dialog with three pulsing dots. startTime is captured by the
		// close handlers so they can report how long the user waited.
		try {
			// Only the dialog object is reused; the content view, close listener, key listener and
			// delayed message below are set up again on every call.
			if (loadingDialog == null)
				loadingDialog = new AlertDialog.Builder(
						BalanceActivity2.this).create();
			loadingDialog.show();
			loadingDialog.setCanceledOnTouchOutside(false);

			final Window window = loadingDialog.getWindow();
			window.setContentView(R.layout.dialog_for_loading2);

			ImageView btnClose = (ImageView) window
					.findViewById(R.id.dialog_loading_close);
			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing abandons the update: the spinner stops, the service session is
					// cancelled and the stored token is dropped.
					checkEbankGuide();
					loadingDialog.cancel();
					loadingDialog.dismiss();
					stopRefreshAnimation();

					accountService.cancelSession(balanceBuff
							.getUserName());
					updatingCards.remove(balanceBuff
							.getAccountId());
					
					HashMap<String, String> params = new HashMap<String, String>();
					try {
						// Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so the elapsed seconds
						// become a whole number; for example 12.5 seconds is reported as 13.
						params.put("allTime", String.valueOf(new BigDecimal(DateUtils.toSeconds(System.currentTimeMillis()-startTime)).setScale(0, 4)));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					MobclickAgent.onEvent(BalanceActivity2.this, "更新账户_网银_关闭登陆中", params);
				}

			});

			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
						stopRefreshAnimation();

						accountService
								.cancelSession(balanceBuff.getUserName());
						updatingCards.remove(balanceBuff
								.getAccountId());
						
						HashMap<String, String> params = new HashMap<String, String>();
						try {
							params.put("allTime", String.valueOf(new BigDecimal(DateUtils.toSeconds(System.currentTimeMillis()-startTime)).setScale(0, 4)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						MobclickAgent.onEvent(BalanceActivity2.this, "更新账户_网银_关闭登陆中", params);
					}

					return false;
				}

			});

			// After 5000 ms the message switches to the login_2 text. Each call queues another
			// switch, which writes into whatever window this dialog then has.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					TextView tvMessage = (TextView) window
							.findViewById(R.id.tv_loading_msg);
					tvMessage.setText(ResourceUtils.getString(
							BalanceActivity2.this, R.string.login_2));
				}
			}, 5000);

			// The dots are colored dialog_loading_point2, dialog_loading_point1 and
			// qian_qian_hui_color, then each fades in over one second and repeats without end.
			ImageView iv_point0 = (ImageView) window
					.findViewById(R.id.iv_point_0);
			ImageView iv_point1 = (ImageView) window
					.findViewById(R.id.iv_point_1);
			ImageView iv_point2 = (ImageView) window
					.findViewById(R.id.iv_point_2);

			((GradientDrawable) iv_point0.getBackground())
					.setColor(ResourceUtils.getColor(this,
							R.color.dialog_loading_point2));
			((GradientDrawable) iv_point1.getBackground())
					.setColor(ResourceUtils.getColor(this,
							R.color.dialog_loading_point1));
			((GradientDrawable) iv_point2.getBackground())
					.setColor(ResourceUtils.getColor(this,
							R.color.qian_qian_hui_color));

			ObjectAnimator animatorPoint0 = ObjectAnimator.ofFloat(iv_point0,
					"alpha", 0f, 1f);
			ObjectAnimator animatorPoint1 = ObjectAnimator.ofFloat(iv_point1,
					"alpha", 0f, 1f);
			ObjectAnimator animatorPoint2 = ObjectAnimator.ofFloat(iv_point2,
					"alpha", 0f, 1f);

			animatorPoint0.setRepeatCount(ObjectAnimator.INFINITE);
			animatorPoint1.setRepeatCount(ObjectAnimator.INFINITE);
			animatorPoint2.setRepeatCount(ObjectAnimator.INFINITE);

			animatorPoint0.setDuration(1000);
			animatorPoint1.setDuration(1000);
			animatorPoint2.setDuration(1000);

			animatorPoint0.start();
			animatorPoint1.start();
			animatorPoint2.start();
		} catch (Exception e) {
			// Any failure while building the dialog, such as a missing view in the layout, is
			// logged by its message and the screen carries on without it.
			L.E(e.getMessage());
		}
	}

	/**
	 * Removes this account's session from the service and unbinds if still bound; the onClick back
	 * path may already have unbound.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (accountService != null) {
			accountService
					.removeSession(balanceBuff.getAccountKey());
		}
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	/**
	 * Request 110 comes from the login step in the SMS dialog or the ebank guide; after a
	 * successful login it opens the ebank login for the current card's bank. A result code of 100
	 * closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 110) {
				BankCard card = balanceBuff.getBankCard();
				BankInfo bank = CardDatabase.getInstance(this).getBankInfo(
						card.getBankId(), card.getCardType());
				Intent intent = new Intent();
				intent.putExtra("bank", bank);
				intent.setClass(this, EBankLoginActivity.class);

				startActivity(intent);
			}
			break;
		case 100:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Scans an incoming page's content for a login code. For each of the four bank ids listed, a
	 * fixed message pattern with one capture group picks the code out, and other ids yield
	 * nothing.
	 */
	@Override
	public void onPageResponse(PageResponse pageResponse) {
		String smsCode = null;
		// The bank id comes from balanceBuff's bank card.
		switch (balanceBuff.getBankCard().getBankId()) {
		case 1:
			smsCode = RegexUtils
					.compile(pageResponse
							.getContent(),
							"请勿在任何短信或邮件链接的页面中输入验证码！您正在用信用卡登录，验证码(\\d{6})，如非本人操作，请拨打卡片背面客服热线。[招商银行]",
							1);
			break;
		case 8:
			smsCode = RegexUtils
					.compile(pageResponse
							.getContent(),
							"您于\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}登录浦发网银，动态密码为(\\w{6})\\(序号\\d+\\)，请勿泄露。若非本人操作，请尽快挂失并修改密码。【浦发银行】",
							1);
			break;
		case 12:
			smsCode = RegexUtils
					.compile(pageResponse.getContent(),
							"短信验证码：(\\d{6})，您正在进行网银登录认证，请确认。",
							1);
			break;
		case 2000:
			smsCode = RegexUtils
					.compile(pageResponse
							.getContent(),
							"【支付宝】你正在尝试登陆支付宝，校验码：(\\d{6})，打死都不要告诉别人哦。如非本人操作，请尽快修改淘宝、支付宝登录密码。",
							1);
			break;
		default:
			break;
		}

		// Only whether a code was found is logged, never the code itself.
		L.D("EBankLogin code found : " + StringUtils.isNotEmpty(smsCode));
		if (StringUtils.isNotEmpty(smsCode)) {
			// A popup created here has no token or user name yet; onError sets those when it
			// creates or reuses the popup.
			if (walletSmsPopup == null) {
				walletSmsPopup = new CardDialogView(this,
						accountService);
			}

			walletSmsPopup.fillCode(smsCode);
		}
	}
	
	/* 
	 * Callbacks from the account update service.
	 */
	AddAccountService.TaskListener serviceCallback = new AddAccountService.TaskListener() {
		
		// Final success of an update: notifies others, drops the stored token and, unless the
		// previous callback was a failure, redraws the balance and records it.
		@Override
		public void onSuccess(String token, AccountInfo account) {
			
			// Message 5 goes to the app-wide handler from Ka360Context; its meaning lives in that
			// handler.
			Ka360Context.getInstance().getHandler().sendEmptyMessage(5);
			
			if (refreshListener != null) refreshListener.onRefresh();

			updatingCards.remove(balanceBuff.getAccountId());

			// After onFailure has already redrawn the screen, this success skips the redraw and
			// only reloads the bill, stops the spinner and resets the flag.
			if (!isRefreshed) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				
				hideUpdatingState();

				// The update time is saved for this account id whether or not the returned balance
				// is usable.
				UserSession.saveUpdateTime(getApplicationContext(), balanceBuff.getAccountId(), DateUtils.longTime());

				String notice = null;
				// A balance that is empty or not an amount by RegexUtils.isAmount is not shown.
				// The card's latest stored record, if it has a non-empty balance, is shown
				// instead, or else the know_nothing text.
				if (TextUtils.isEmpty(account.getBalance())
						|| !RegexUtils.isAmount(account
								.getBalance())) {
					notice = ResourceUtils.getString(
							BalanceActivity2.this,
							R.string.know_nothing);
					if (balanceBuff.getBankCard() != null
							&& balanceBuff.getBankCard().hasRecord()) {
						CardDatabase db = CardDatabase
								.getInstance(BalanceActivity2.this);
						BalanceRecord record = db.getLatestRecord(balanceBuff.getBankCard().getCardNo());
						if (StringUtils.isNotEmpty(record
								.getBalance())) {
							notice = record.getBalance();
						}
					} 

					balanceText.setText(notice);

					// Even the unusable case stores a placeholder row, so the history shows that
					// an update took place.
					saveBalanceRecord("暂无");
					refreshRecordList();
				} else {
					// A valid amount is saved first, so the reloaded history already contains it,
					// then it is shown with the same 30dp number and 16dp unit sizing as
					// showCardBalance.
					notice = account.getBalance();

					saveBalanceRecord(notice);
					refreshRecordList();

					Spannable span = new SpannableString(
							notice
									+ ResourceUtils
											.getString(BalanceActivity2.this,
													R.string.measure_yuan));
					span.setSpan(
							new AbsoluteSizeSpan(Ka360Helper.dip2px(BalanceActivity2.this,30)),
							0, notice.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(BalanceActivity2.this,16)),
							notice.length(), notice.length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					balanceText.setText(span);
				}
				
				// The earnings fields change only when the yuebao block is visible and both values
				// are non-empty, so partial data keeps the old figures.
				if (yuebaoLayout != null && yuebaoLayout.getVisibility() == View.VISIBLE) {
					if (StringUtils.isNotEmpty(account.getEarnings()) && StringUtils.isNotEmpty(account.getYesterdayEarnings())) {
						earnText.setText(account.getEarnings());
						earnYesterdayText.setText(account.getYesterdayEarnings());
					}
				}
				
				// check ebank
				checkEbankGuide();
			}

			// Credit cards reload the bill even when the redraw above was skipped.
			if (balanceBuff.getCardType() == 1) {
				loadRepayInfo();
			}

			stopRefreshAnimation();
			// Reset here so the next success of a later update redraws normally.
			isRefreshed = false;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("bankid", String.valueOf(balanceBuff.getAccount().getBankId()));
			params.put("cardType", AppConstants.getCardTypeName(balanceBuff.getCardType()));
			params.put("accountType", AppConstants.getAccountTypeName(String.valueOf(balanceBuff.getAccount().getAccountType())));
			params.put("action", autoUpdate ? "自动" : "手动");
			params.put("result", "成功");
			MobclickAgent.onEvent(BalanceActivity2.this, "更新账户_网银_结果", params);
		}

		// Redraws the balance from whatever the account carries and restarts the service timer for
		// this token. Unlike onSuccess, it neither stops the spinner nor drops the stored token.
		@Override
		public void onFailure(String token, AccountInfo account) {
			// Mode 2 is passed for this token; onSessionReleased passes 1 for the same timer.
			accountService.startTimer(token, 2);
			
			if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

			hideUpdatingState();

			UserSession.saveUpdateTime(getApplicationContext(), balanceBuff.getAccountId(), DateUtils.longTime());

			String notice = null;
			if (TextUtils.isEmpty(account.getBalance())
					|| !RegexUtils.isAmount(account.getBalance())) {
				notice = ResourceUtils.getString(BalanceActivity2.this, R.string.know_nothing);
				if (balanceBuff.getBankCard() != null && balanceBuff.getBankCard().hasRecord()) {
					CardDatabase db = CardDatabase.getInstance(BalanceActivity2.this);
					BalanceRecord record = db.getLatestRecord(balanceBuff.getBankCard().getCardNo());
					if (StringUtils.isNotEmpty(record.getBalance())) {
						notice = record.getBalance();
					}
				} 

				balanceText.setText(notice);

				saveBalanceRecord("暂无");
				refreshRecordList();
			} else {
				notice = account.getBalance();

				saveBalanceRecord(notice);
				refreshRecordList();

				Spannable span = new SpannableString(notice + ResourceUtils.getString(BalanceActivity2.this, R.string.measure_yuan));
				span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(BalanceActivity2.this,30)), 0, notice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(BalanceActivity2.this,16)), notice.length(), notice.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				balanceText.setText(span);
			}
			
			if (yuebaoLayout != null && yuebaoLayout.getVisibility() == View.VISIBLE) {
				if (StringUtils.isNotEmpty(account.getEarnings()) && StringUtils.isNotEmpty(account.getYesterdayEarnings())) {
					earnText.setText(account.getEarnings());
					earnYesterdayText.setText(account.getYesterdayEarnings());
				}
			}
			
			// check ebank
			checkEbankGuide();

			// Tells the next onSuccess that this screen already shows the latest data, so it skips
			// its redraw.
			isRefreshed = true;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("bankid", String.valueOf(balanceBuff.getAccount().getBankId()));
			params.put("cardType", AppConstants.getCardTypeName(balanceBuff.getCardType()));
			params.put("accountType", AppConstants.getAccountTypeName(String.valueOf(balanceBuff.getAccount().getAccountType())));
			params.put("action", autoUpdate ? "自动" : "手动");
			MobclickAgent.onEvent(BalanceActivity2.this, "更新账户_网银_第一阶段", params);
		}

		// The login step finished and the service keeps updating in the background, so the loading
		// dialog gives way to the updating placeholder while the timer runs.
		@Override
		public void onSessionReleased(String token) {
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			showUpdatingState();
			accountService.startTimer(token, 1);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("bankid", String.valueOf(balanceBuff.getAccount().getBankId()));
			params.put("cardType", AppConstants.getCardTypeName(balanceBuff.getCardType()));
			params.put("accountType", AppConstants.getAccountTypeName(String.valueOf(balanceBuff.getAccount().getAccountType())));
			params.put("action", autoUpdate ? "自动" : "手动");
			params.put("result", "成功");
			MobclickAgent.onEvent(BalanceActivity2.this, "更新账户_网银_登录", params);
		}

		// The service needs an image code: the loading dialog closes and showAuthCodeDialog either
		// opens the input or swaps the image in the open one.
		@Override
		public void onAuthCode(String data, String sessionId) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			showAuthCodeDialog(data, sessionId);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("bankid", String.valueOf(balanceBuff.getAccount().getBankId()));
			params.put("cardType", AppConstants.getCardTypeName(balanceBuff.getCardType()));
			params.put("accountType", AppConstants.getAccountTypeName(String.valueOf(balanceBuff.getAccount().getAccountType())));
			params.put("action", autoUpdate ? "自动" : "手动");
			params.put("result", "显示");
			MobclickAgent.onEvent(BalanceActivity2.this, "更新账户_网银_验证码", params);
		}

		// Errors go to the SMS popup with the account name, message and state; the popup is kept
		// and retargeted to the newest token and user name.
		@Override
		public void onError(int state, String msg, String tolken) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			if (walletSmsPopup == null) {
				walletSmsPopup = new CardDialogView(
						BalanceActivity2.this, accountService, tolken, balanceBuff.getUserName());
			} else {
				walletSmsPopup.setToken(tolken);
				walletSmsPopup.setUserName(balanceBuff.getUserName());
			}
			walletSmsPopup.showError(balanceBuff.getAccountName(), msg, state);
		}

		// The service wants the single password, so the loading dialog closes and the password
		// prompt opens.
		@Override
		public void onFinish() {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			showPasswordDialog();
		}

		// Ends the update for a reported state: the spinner, the placeholder, the stored token,
		// the loading dialog and the SMS popup are all cleared first.
		@Override
		public void onState(int state, String msg) {
			stopRefreshAnimation();

			hideUpdatingState();
			updatingCards.remove(balanceBuff.getAccountId());
			if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
			
			if (walletSmsPopup != null)
				walletSmsPopup.close();
			
			// State 106 asks for the login password and shows no toast.
			if (106 == state) {
				showLoginPasswordDialog();
				msg = null;
			} else if (4 == state
					|| 100 == state
					|| 104 == state) {
				// States 4, 100 and 104 replace the service message with the msg_4 text; other
				// states show the message as given, if non-empty.
				msg = ResourceUtils.getString(BalanceActivity2.this, R.string.msg_4);
			}

			if (StringUtils.isNotEmpty(msg)) {
				Ka360Toast.toast(BalanceActivity2.this, msg, Toast.LENGTH_LONG);
			}
			
			// The history is reloaded so rows saved during this update appear.
			refreshRecordList();
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("bankid", String.valueOf(balanceBuff.getAccount().getBankId()));
			params.put("cardType", AppConstants.getCardTypeName(balanceBuff.getCardType()));
			params.put("accountType", AppConstants.getAccountTypeName(String.valueOf(balanceBuff.getAccount().getAccountType())));
			params.put("action", autoUpdate ? "自动" : "手动");
			params.put("result", "成功");
			params.put("state", String.valueOf(state));
			MobclickAgent.onEvent(BalanceActivity2.this, "更新账户_网银_结果", params);
		}

		// Only shows the retry message; the service carries on with the task itself.
		@Override
		public void onRetry(String msg) {
			Ka360Toast.toast(BalanceActivity2.this, msg, Toast.LENGTH_LONG);
		}

		@Override
		public void onCancel() {
			
		}
	};
	
	/**
	 * Back first closes an open loading or input dialog and cancels the login session, and only
	 * closes the screen when neither dialog is showing. The key is consumed in all three cases.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.cancel();
				loadingDialog.dismiss();
				accountService.cancelSession(balanceBuff.getUserName());
			} else if (inputDialog != null && inputDialog.isShowing()) {
				inputDialog.cancel();
				inputDialog.dismiss();
				accountService.cancelSession(balanceBuff.getUserName());
			} else {
				// finish here does not unbind; onDestroy handles that.
				finish();
			}
			r = true;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	/**
	 * Shows the guide only for a bank card whose ebankState is 1 and whose bank's ebank type
	 * differs from 1, and only while ebankGuideEnabled is still true.
	 */
	private void checkEbankGuide() {
		if (balanceBuff.getBankCard() != null && ebankGuideEnabled) {
			BankCard card = balanceBuff.getBankCard();
			if (card.getEbankState() == 1) {
				BankInfo bank = CardDatabase.getInstance(this)
						.getBankInfo(card.getBankId(),
								card.getCardType());
				if (bank != null
						&& bank.getEbankType() != 1) {
					showEbankGuide(bank);
				}
			}
		} 
	}
	
	/**
	 * Shows the tappable ebank guide banner for five seconds and turns off later checkEbankGuide
	 * calls for this screen instance.
	 */
	private void showEbankGuide(final BankInfo bank) {
		ebankGuideEnabled = false;
		final TextView mGuideView = (TextView) findViewById(R.id.tv_ebank_duide);
		mGuideView.setVisibility(View.VISIBLE);
		mGuideView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGuideView.setVisibility(View.GONE);
				
				Intent intent = new Intent();
				// Without a signed-in user the banner leads to LoginActivity with request 110, and
				// onActivityResult then opens the ebank login.
				if (TextUtils.isEmpty(UserSession.getUserId(BalanceActivity2.this))) {
					intent.setClass(BalanceActivity2.this, LoginActivity.class);
					intent.putExtra("requestCode", 110);
					Ka360Toast.toast(getApplicationContext(), ResourceUtils.getString(getApplicationContext(), R.string.please_login));
					startActivityForResult(intent, 110);
				} else {
					intent.putExtra("bank", bank);
					intent.setClass(BalanceActivity2.this, EBankLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				mGuideView.setVisibility(View.GONE);
				
			}
		};
		// The banner hides itself after 5000 ms even if it was never tapped.
		handler.postDelayed(runnable, 5000);
	}
}
