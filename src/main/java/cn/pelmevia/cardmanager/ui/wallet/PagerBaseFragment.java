/*
 * Base page for the wallet list tabs. It builds a pull-to-refresh list once and sends taps, long
 * presses and touches to abstract subclass hooks. It also reacts to results from other screens: it
 * selects an account, opens a card detail screen, or starts polling an add-account session.
 * Polling binds AddAccountService on first use and registers an AccountAddListener, whose
 * callbacks save balance records, reload data and log analytics events. The shared field
 * selectedIndex is -1 when no item is selected. pendingCallback holds a deferred selection that is
 * stored just before a refresh starts.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.AppConstants;
import cn.pelmevia.cardmanager.Ka360Context;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.listener.RefreshableFragment;
import cn.pelmevia.cardmanager.model.AccountInfo;
import cn.pelmevia.cardmanager.model.BalanceBuff;
import cn.pelmevia.cardmanager.model.BalanceRecord;
import cn.pelmevia.cardmanager.model.BankCard;
import cn.pelmevia.cardmanager.service.AddAccountService;
import cn.pelmevia.cardmanager.ui.Ka360Fragment;
import cn.pelmevia.cardmanager.ui.wallet.detail.CreditCardDetailActivity2;
import cn.pelmevia.cardmanager.ui.wallet.detail.DebitCardDetailActivity2;
import cn.pelmevia.cardmanager.util.AccountHelper;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses supply the list content and react to selection through the abstract hooks declared at
 * the end.
 */
public abstract class PagerBaseFragment extends Ka360Fragment implements RefreshableFragment, BalanceActivity.RefreshListener {

	// 开启服务的sessionId，唯一标识
	protected String sessionId;
	protected PullToRefreshListView pullToRefreshListView = null;
	protected ListView listView = null;
	/**
	 * Stays null until updatePendingUuid first adds a value.
	 */
	protected ArrayList<String> pendingUuids;
	/**
	 * One id is appended for each successful session; duplicates are not filtered.
	 */
	protected ArrayList<String> addedAccountIds = new ArrayList<String>();
	protected RelativeLayout noDataLayout;
	protected boolean refreshing = false;
	/**
	 * Set when request 10000 returns OK, and read once by onResume.
	 */
	protected boolean needRefreshOnResume = false;
	protected AddAccountService.LocalBinder accountService;
	protected PageLoadCallback pendingCallback;
	/**
	 * Request code of the last add-account result (50 to 53); it picks which analytics event names
	 * are logged.
	 */
	private int addAccountWay = 0;
	/**
	 * -1 means no item is selected. Any other value makes taps and long presses ignored, and the
	 * next touch-down clears it.
	 */
	protected int selectedIndex = -1;
	/**
	 * Set on a touch-down that clears the selection, so the matching touch-up can notify the
	 * subclass.
	 */
	private boolean pendingScroll = false;
	private boolean touchMoved = false;

	public ListView getListView() {
		return listView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView outlives view recreation, so list setup and listeners run only once, while
		// initViews below runs every time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_bank, container,
					false);
			// layout中的布局
			pullToRefreshListView = (PullToRefreshListView) rootView
					.findViewById(R.id.listView);
			pullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(PullToRefreshBase<ListView> refreshView) {
							if (getActivity() != null) {
								// Abbreviated date and time, shown as the header's last-updated
								// label before the reload.
								String label = DateUtils.formatDateTime(
										getActivity().getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

								reloadData();
							}
						}
					});
			// Only pulling down from the top starts a refresh.
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView = pullToRefreshListView.getRefreshableView();

			listView.setSelector(R.color.white);
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			initListView();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (selectedIndex == -1) {
						// The list position is shifted down by one before it reaches the subclass,
						// so position 3 arrives as index 2.
						onItemSelected(position - 1);
					}
				}
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Consumed only when nothing is selected. When false is returned, any click
					// that follows is dropped by the click listener's own selectedIndex check.
					boolean consumed = false;
					if (selectedIndex == -1) {
						onItemLongPressed(position - 1);
						consumed = true;
					}
					return consumed;
				}
			});

			listView.setOnTouchListener(new View.OnTouchListener() {
				int touchedIndex = -1;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consumed = false;
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							System.out.println(touchedIndex+" "+selectedIndex+" "+touchMoved);
							// A touch-down during selection clears it and consumes the event, so
							// the list does not start a new click on this gesture.
							if (selectedIndex > -1) {
								selectedIndex = -1;
								pendingScroll = true;
								consumed = true;
							}
							break;
						case MotionEvent.ACTION_MOVE:
							touchMoved = true;
							if (touchedIndex > -1) {
								selectedIndex = touchedIndex;
							}
							break;
						case MotionEvent.ACTION_UP:
							touchedIndex = -1;
							// The touch-up closing that gesture reports -1 to onItemLongPressed to
							// end the selection, and consumes the event so no item click fires.
							if (pendingScroll) {
								pendingScroll = false;
								onItemLongPressed(-1);
								consumed = true;
							} else {
								touchMoved = false;
							}
							break;
					}
					return consumed;
				}
			});
		}
		initViews();
		return rootView;
	}

	/**
	 * Adding does not check for duplicates. Removing takes out only the first equal entry and does
	 * nothing while the list is null.
	 */
	public void updatePendingUuid(String uuid, boolean add) {
		if (add) {
			if (pendingUuids == null) {
				pendingUuids = new ArrayList<>();
			}
			pendingUuids.add(uuid);
		} else {
			if (pendingUuids != null) {
				pendingUuids.remove(uuid);
			}
		}
	}

	/**
	 * A "type" argument is replayed as a successful activity result with that type as the request
	 * code, for example 114 plus an accountId. Arguments are then cleared so a later call does not
	 * replay them.
	 */
	protected void handleArguments() {
		Bundle bundle = getArguments();
		int ra = (bundle == null ? -1 : bundle.getInt("type", -1));
		if (ra != -1) {
			onActivityResult(ra, Activity.RESULT_OK, new Intent().putExtras(bundle));
			setArguments(null);
		}
	}

	@Override
	public void onPause() {
		// Leaving the page ends any selection by reporting -1 to the subclass.
		if (selectedIndex != -1) {
			onItemLongPressed(-1);
		}
		super.onPause();
	}

	@Override
	public void onRefreshFinished() {
		refreshList();
	}

	protected void refreshList() {
		// In this pull-to-refresh library, setRefreshing shows the header and then invokes the
		// refresh listener, which calls reloadData.
		pullToRefreshListView.setRefreshing();
	}

	protected void pollSession(String sessionId) {
		L.D("bankFragment", "开始轮询，sessionId是否为空：" + sessionId + "!!!");
		// With the binder already held, a new listener is registered and the timer started at
		// once. Otherwise the connection callback below does this, using the sessionId field
		// rather than this parameter.
		if (accountService != null) {
			accountService.addListener(sessionId, new AccountAddListener());
			accountService.startTimer(sessionId, 3);
		} else {
			Intent intent = new Intent();

			// Binding goes through the application-wide context, not this fragment's activity.
			intent.setClass(Ka360Context.getInstance(), AddAccountService.class);
			Ka360Context.getInstance().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * The stored binder makes later pollSession calls skip binding. Disconnection leaves
	 * accountService unchanged.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {

		// Called when the connection with the service is established
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			accountService = (AddAccountService.LocalBinder) service;
			if (sessionId != null) {
				accountService.addListener(sessionId, new AccountAddListener());
				accountService.startTimer(sessionId, 3);
			}
		}

		// Called when the connection with the service disconnects
		// unexpectedly
		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/**
	 * One instance exists per polled session. accountAdded records that onFailure already saved
	 * the balance records, so onSuccess does not save them again.
	 */
	class AccountAddListener implements AddAccountService.TaskListener {

		private boolean accountAdded = false;

		@Override
		public void onSessionReleased(String sessionId) {
		}

		@Override
		public void onAuthCode(String sessionId, String authCodeUrl) {
		}

		private void saveAccounts(AccountInfo info) {
			// Each id in accountIds gets a record with the shared balance, falling back to the
			// no_have string when the balance is empty. For example, ids a and b with an empty
			// balance give two records that hold that string. With no ids, a single record uses
			// getAccountId and the balance unchanged.
			ArrayList<String> accountIds = info.getAccountIds();
			if (accountIds != null && accountIds.size() > 0) {
				for (int i = 0; i < accountIds.size(); i++) {
					BalanceRecord record = new BalanceRecord();
					record.setAccountId(accountIds.get(i));
					if (TextUtils.isEmpty(info.getBalance())) {
						record.setBalance(ResourceUtils.getString(getActivity(), R.string.no_have));
					} else {
						record.setBalance(info.getBalance());
					}
					record.setUpdateTime(cn.pelmevia.cardmanager.utils.DateUtils.longTime());
					CardDatabase.getInstance(getActivity()).addBalanceRecord(record);
				}
			} else {
				BalanceRecord record = new BalanceRecord();
				record.setAccountId(info.getAccountId());
				record.setBalance(info.getBalance());
				record.setUpdateTime(cn.pelmevia.cardmanager.utils.DateUtils.longTime());
				CardDatabase.getInstance(getActivity()).addBalanceRecord(record);
			}
		}

		@Override
		public void onSuccess(final String sessionId, final AccountInfo info) {
			L.D("bank", "钱包页刷新列表，添加的账号可点击化,,,sessionId:" + sessionId);
			// The id is recorded before reloadData so the reloaded list can include it.
			addedAccountIds.add(info.getAccountId());
			reloadData();
			AccountHelper.updateTitle(sessionId, ResourceUtils.getString(getActivity(), R.string.title_end_success));
			AccountHelper.saveAccountId(getActivity(), sessionId, info.getAccountId());
			if (!accountAdded) {
				saveAccounts(info);
			}
			HashMap<String, String> copy = new HashMap<String, String>();
			// 51, 52 and 53 each log their own event name; 50 and any other value fall to the
			// default event.
			if(addAccountWay==51){
				copy.put("way", "邮箱");
				MobclickAgent.onEvent(getActivity(), "邮箱_添加账户_网银_结果", copy);
			}else if(addAccountWay==52){
				copy.put("way", "在线支付");
				MobclickAgent.onEvent(getActivity(), "支付宝_添加账户_网银_结果", copy);
	
			}else if(addAccountWay==53){
				copy.put("way", "理财");
				MobclickAgent.onEvent(getActivity(), "余额宝_添加账户_网银_结果", copy);
	
			}else{
				copy.put("way", "网银");
				MobclickAgent.onEvent(getActivity(), "添加账户_网银_结果", copy);
	
			}
		}

		@Override
		public void onError(int code, String type, String msg) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onFailure(final String sessionId, final AccountInfo info) {
			L.D("bank", "钱包页刷新列表，显示站位,,,sessionId:" + sessionId);
			// Reloads to show the interim state, restarts the timer with argument 2 for the same
			// session, and saves the records.
			reloadData();
			// 开始计时
			accountService.startTimer(sessionId, 2);
			saveAccounts(info);
			accountAdded = true;
			HashMap<String, String> map = new HashMap<>();
			if(addAccountWay==51){
				map.put("way", "邮箱");
				MobclickAgent.onEvent(getActivity(), "邮箱_添加账户_网银_第一阶段", map);
			}else if(addAccountWay==52){
				map.put("way", "在线支付");
				MobclickAgent.onEvent(getActivity(), "支付宝_添加账户_网银_第一阶段", map);
	
			}else if(addAccountWay==53){
				map.put("way", "理财");
				MobclickAgent.onEvent(getActivity(), "余额宝_添加账户_网银_第一阶段", map);
			}else{
				map.put("way", "网银");
				MobclickAgent.onEvent(getActivity(), "添加账户_网银_第一阶段", map);
			}

		}

		@Override
		public void onState(int state, String msg) {
			// States 4 and 100 show the msg_4 text, and -1 shows the service's message; other
			// states show no toast. The title update uses the fragment's sessionId field, which is
			// the session most recently polled.
			if (4 == state || 100 == state) {
				Ka360Toast.toast(getActivity(),
						ResourceUtils.getString(getActivity(), R.string.msg_4), Toast.LENGTH_LONG);
			} else if (-1 == state) {
				Ka360Toast.toast(getActivity(), msg, Toast.LENGTH_LONG);
			}
			reloadData();
			AccountHelper.updateTitle(sessionId, ResourceUtils.getString(getActivity(), R.string.title_end_fail));
		}

		@Override
		public void onRetry(String currentSessionId) {
		}

		@Override
		public void onFinish() {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefreshOnResume) {
			needRefreshOnResume = false;
			reloadData();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A successful result only marks the page; the reload happens in onResume.
		case 10000:
			if (resultCode == Activity.RESULT_OK) {
				needRefreshOnResume = true;
			}
			break;
		case 5:
		case 6:
		case 22:
		case 14: {
			BankCard card;
			Serializable ser;
			String uuid;
			String ch;
			// Request 14 takes a serialized BankCard if one is present, otherwise c_uuid. The
			// literal "uuid" just refreshes the list and ends the case. Any exception here, such
			// as null data, is logged and ends the case.
			if (requestCode == 14) {
				try {
					ser = data.getSerializableExtra("card");
					if (ser != null) {
						card = (BankCard) ser;
						ch = card.getUuid();
					} else {
						card = null;
						ch = data.getStringExtra("c_uuid");
						if (ch != null) {
							if ("uuid".equals(ch)) {
								if (rootView != null) {
									pullToRefreshListView.setRefreshing();
								}
								break;
							}
						}
					}
				} catch (Exception e) {
					L.E(this + " " + e.getMessage());
					break;
				}
			} else {
				ch = data == null ? null : data.getStringExtra("c_uuid");
				card = null;
			}
			uuid = ch;
			if (uuid == null) {
				L.D("PagerBaseFragment 单条记账短信 uuid is null!");
				break;
			}
			// Requests 5, 6 and 22 select the row directly once the view exists; request 14 opens
			// the card's detail screen.
			final boolean directSelect = requestCode == 5
					|| requestCode == 6
					|| requestCode == 22;
			// The callback is deferred when the view is not built yet or the request is 14.
			if (!directSelect || rootView == null) {
				final PageLoadCallback callback = new PageLoadCallback(uuid) {
					@Override
					public void onAccountSelected(Serializable acc, int index) {
						// Cleared first so the same deferred selection cannot run twice.
						pendingCallback = null;
						if (directSelect) {
							onItemSelected(index);
						} else if (acc instanceof BankCard) {
							listView.setSelection(index);
							BankCard card = (BankCard) acc;
							if (index > -1) {
								// The style cycles through CARD_STYLES by index; with 5 styles,
								// index 7 takes style 2.
								card.setStyle(AppConstants.CARD_STYLES[index
										% AppConstants.CARD_STYLES.length]);
							}
							Intent intent = new Intent();
							intent.putExtra("balanceBuff",
									new BalanceBuff(card));
							// Card type 0 opens the debit detail screen, and any other type the
							// credit one.
							if (card.getCardType() == 0) {
								// 借记卡
								intent.setClass(getActivity(),
										DebitCardDetailActivity2.class);
							} else {
								// 贷记卡
								intent.setClass(getActivity(),
										CreditCardDetailActivity2.class);
							}

							getActivity().startActivity(intent);
						}
					}
				};
				// A temporary card with a built view is handled at once: its style is set from its
				// uuid, its tempId is cleared, and its position comes from findAccountPosition.
				if (rootView != null && card != null && card.isTemporary()) {
					card.setStyle(card.getUuid());
					card.setTempId(null);
					callback.onAccountSelected(card,
							findAccountPosition(card.getAccountUuid()));
				} else {
					// Otherwise the callback is stored and a refresh started after one second, on
					// the looper of the thread running this callback.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pendingCallback = callback;
							if (pullToRefreshListView != null) {
								pullToRefreshListView.setRefreshing();
							}
						}
					}, 1000L);
				}
			} else {
				// Nothing happens when the uuid is not found and -1 comes back.
				int position = findAccountPosition(uuid);
				if (position > -1) {
					listView.setSelection(position);
					onItemSelected(position);
				}
			}
			break;
        }
		case 51:
		case 52:
		case 50:
		case 53:
			if (data == null) {
				break;
			}
			// The field must be set before pollSession, because the service connection reads the
			// field when it connects.
			sessionId = data.getStringExtra("sessionId");
			// 轮询
			addAccountWay = requestCode;
			L.D("session", "钱包页面，开始轮询sessionid:" + sessionId);
			L.D("bankFragment", "bankfragment对象：" + this.toString());
			pollSession(sessionId);
			break;
		case 114:
			String to_accountId = data == null ? null : data.getStringExtra("accountId");
			L.D("activity", "这里执行了accountId:" + to_accountId);
			if (to_accountId != null) {
				// Selection happens only when findAccountIndex returns an index other than -1.
				int position = findAccountIndex(to_accountId);
				L.D("activity", "这里执行了index：：" + position);
				if (position != -1) {
					onItemSelected(position);
				}
			}
			break;
		}
	}

	protected void showNoDataLayout(int imgResId, int textId, int visible) {
		// Only the first call looks up the views and sets the icon, text and listeners, so later
		// imgResId and textId values are ignored and only visibility changes. It needs rootView to
		// be built.
		if (noDataLayout == null) {
			noDataLayout = (RelativeLayout) rootView
					.findViewById(R.id.nodata_layout);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					// The icon hides this layout and refreshes the list; the text opens
					// AddAssetOptionActivity.
					case R.id.nodata_lt_iv:
						noDataLayout.setVisibility(View.GONE);
						refreshList();
						break;
					case R.id.nodata_lt_tv:
						Intent intent = new Intent(getActivity(),
								AddAssetOptionActivity.class);
						startActivity(intent);
						break;
					}
				}
			};

			ImageView icon = (ImageView) noDataLayout
					.findViewById(R.id.nodata_lt_iv);
			icon.setImageResource(imgResId);
			icon.setOnClickListener(listener);

			TextView addNew = (TextView) noDataLayout
					.findViewById(R.id.nodata_lt_tv);
			addNew.setText(textId);
			addNew.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.nodata_tv_jia, 0);

			addNew.setOnClickListener(listener);

		}
		noDataLayout.setVisibility(visible);
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	protected int findAccountPosition(String uuid) {
		// Returns -1 unless overridden, which makes callers skip selection.
		return -1;
	}

	public abstract void initListView();

	/**
	 * Receives the zero-based index after the header shift; onItemLongPressed also receives -1
	 * when a selection ends.
	 */
	public abstract void onItemSelected(int position);

	public abstract void onItemLongPressed(int position);

	public abstract void reloadData();

	public abstract int findAccountIndex(String accountId);

	/**
	 * Built with a card uuid in onActivityResult, and stored in pendingCallback until the reloaded
	 * data can deliver a selection.
	 */
	protected abstract class PageLoadCallback {
		public String sessionId;

		public PageLoadCallback(String sessionId) {
			this.sessionId = sessionId;
		}

		public abstract void onAccountSelected(Serializable card, int position);
	}

	@Override
	public void refreshListData(String... ids) {
		if (pullToRefreshListView != null) {
			pullToRefreshListView.setRefreshing();
		}
		L.D("refresh", "列表刷新了");
	}

	/**
	 * Called on every onCreateView, including when the cached rootView is reused.
	 */
	public abstract void initViews();
}
