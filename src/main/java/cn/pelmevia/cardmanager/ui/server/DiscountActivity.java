/*
 * Shows a paged list of bank discount offers, filtered by bank, offer type, status and area
 * through four drop-down panels that slide in over the list. Each filter pick, pull-to-refresh or
 * scroll to the bottom calls setRequest, which fetches a page of 20 on a pool thread and posts the
 * result back to the main thread through mHandler. The filter strings, the page number, the busy
 * flag and the request sequence are fields shared by the click handlers, the scroll listener and
 * the background task. Tapping an offer opens its detail screen, and the favourite flag it returns
 * is written back into the clicked row.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.DiscountAdapter;
import cn.pelmevia.cardmanager.adapter.showListAdapter;
import cn.pelmevia.cardmanager.adapter.showWindowAdapter;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.Favorable;
import cn.pelmevia.cardmanager.bean.FavorableList;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠列表
 *
 */
public class DiscountActivity extends Ka360Activity implements View.OnClickListener {
	/**
	 * Label shown on the bank button; replaced by the "bank_name" extra when the activity is
	 * started with extras.
	 */
	private String tempBname = "全部银行";
	/**
	 * An empty string here and in areas means no filter; the item listeners map the "all" labels
	 * to "".
	 */
	private String activity_type = "";
	private String areas = "";
	private String bankID;

	/**
	 * Page number sent to the server, starting at 1; filter picks and pull-to-refresh reset it to
	 * 1, and the scroll listener increments it.
	 */
	private int pag_price = 1;
	/**
	 * Type filter sent as text; a type pick sets it to 500 times the picked position, so the
	 * default "0" matches position 0.
	 */
	private String dname = "0";
	/**
	 * Length in milliseconds of both slide animations, and also the delay before the panel is
	 * hidden.
	 */
	private int duration = 500;
	private DiscountAdapter discountAdapter = null;
	/**
	 * Backing list shared with discountAdapter; it is cleared and appended in place so the adapter
	 * sees every change.
	 */
	private List<Favorable> mNetable = new ArrayList<Favorable>();
	/** 是否正在请求数据 */
	private boolean isDone = false;
	/** 最近一次请求的序号 */
	private volatile int requestSeq = 0;

	/** 主线程Handler */
	private Handler mHandler = new Handler();

	private PullToRefreshListView favorable_listview;
	private RelativeLayout dialog_rl;
	private LinearLayout no_network;
	private TextView no_refresh;

	private ImageView favorable_one;
	private ImageView favorable_two;
	private ImageView favorable_three;
	private ImageView favorable_four;

	/** 银行名称 */
	private TextView bank_type;
	/** 优惠类型 */
	private TextView type_textview;
	/** 优惠状态 */
	private TextView favorable_add;
	/** 所在地区 */
	private TextView area_new;

	private ListView listview;

	/**
	 * The panel list slides down from 480 pixels above its place and back up again.
	 */
	private TranslateAnimation showAnim;
	private TranslateAnimation hiddenAnim;

	/** 银行列表 */
	private ArrayList<BankInfo> banks = null;
	/**
	 * Adapter over banks, with the "all banks" entry inserted at index 0 by onCreate.
	 */
	private showWindowAdapter banksAdapter = null;

	private String[] types;
	/** 优惠类型列表 */
	private showListAdapter typeAdapter = null;

	private String[] favorables;
	/** 优惠状态列表 */
	private showListAdapter favorableAdapter = null;

	private String[] areaslists;
	private showListAdapter areadapter = null;

	/** 最近一次弹出的下拉框类型 */
	private int flag_select_int = -1;
	/**
	 * Size of the last page accepted by the newest request.
	 */
	private int tempSize;

	/**
	 * Index into mNetable of the offer last opened, used when its detail screen returns.
	 */
	private int lastPosition = 0;
	
	/**
	 * Binds the views, builds the four filter adapters, shows either the list or the no-network
	 * view, and then starts the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_discount);
		DBHelper dbhelper = DBHelper.getInstance(this);
		// 标题
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.discount);

		// 设置银行按钮
		if (getIntent().getExtras() != null) {
			// The bank id arrives as an int and is kept as text; Bundle.getInt yields 0 when the
			// key is absent. Without extras, bankID stays null.
			bankID = getIntent().getExtras().getInt("bank_id") + "";
			tempBname = getIntent().getExtras().getString("bank_name");
		}
		LinearLayout bank_btn = (LinearLayout) findViewById(R.id.bank_btn);
		bank_btn.setOnClickListener(this);
		bank_type = (TextView) findViewById(R.id.bank_type);
		favorable_one = (ImageView) findViewById(R.id.favorable_one);
		bank_type.setText(tempBname);

		// 优惠类型按钮
		LinearLayout type_btn = (LinearLayout) findViewById(R.id.type_btn);
		type_btn.setOnClickListener(this);
		type_textview = (TextView) findViewById(R.id.type_textview);
		favorable_two = (ImageView) findViewById(R.id.favorable_two);

		// 优惠状态按钮
		LinearLayout favorable_btn = (LinearLayout) findViewById(R.id.favorable_btn);
		favorable_btn.setOnClickListener(this);
		favorable_add = (TextView) findViewById(R.id.favorable_add);
		favorable_three = (ImageView) findViewById(R.id.favorable_three);

		// 所在地区
		LinearLayout area_btn = (LinearLayout) findViewById(R.id.area_btn);
		area_btn.setOnClickListener(this);
		area_new = (TextView) findViewById(R.id.area_new);
		favorable_four = (ImageView) findViewById(R.id.favorable_four);

		// 列表
		favorable_listview = (PullToRefreshListView) findViewById(android.R.id.list);
		favorable_listview.setOnRefreshListener(refreshListener);
		favorable_listview.setOnItemClickListener(itemClickListener);
		// 弹出层
		dialog_rl = (RelativeLayout) findViewById(R.id.dialog_rl);
		dialog_rl.setBackgroundColor(getResources().getColor(R.color.transColor));
		dialog_rl.setOnClickListener(this);
		dialog_rl.setGravity(Gravity.TOP);

		
		listview = (ListView) findViewById(R.id.listview);

		// Absolute pixel offsets, so the slide distance does not scale with screen density.
		int height = 480;
		showAnim = new TranslateAnimation(0, 0, -height, 0);
		hiddenAnim = new TranslateAnimation(0, 0, 0, -height);

		showAnim.setDuration(duration);
		hiddenAnim.setDuration(duration);


		no_refresh = (TextView) findViewById(R.id.no_refresh);

		//网络情况
		no_network = (LinearLayout) findViewById(R.id.no_network);
		ImageView no_network_image = (ImageView) findViewById(R.id.no_network_image);
		no_network_image.setOnClickListener(this);
		ImageView imageView_no = (ImageView) findViewById(R.id.imageView_no);
		imageView_no.setImageResource(R.drawable.nonetwork);
		AnimationDrawable animation = (AnimationDrawable) imageView_no.getDrawable();

		discountAdapter = new DiscountAdapter(this, mNetable);
		favorable_listview.setAdapter(discountAdapter);

		// 初始化下拉框
		banks = dbhelper.queryBankInfo();
		// Prepends an "all banks" choice with id 0, so picking the first row sends bankID "0".
		BankInfo bankinfo = new BankInfo();
		bankinfo.setBank_name(getResources().getString(R.string.discount_banks));
		bankinfo.setBank_id(0);
		banks.add(0, bankinfo);
		banksAdapter = new showWindowAdapter(this, banks);

		types = getResources().getStringArray(R.array.discount_types);
		typeAdapter = new showListAdapter(getApplicationContext(), types);

		favorables = getResources().getStringArray(R.array.favorablelist);
		favorableAdapter = new showListAdapter(getApplicationContext(), favorables);

		areaslists = getResources().getStringArray(R.array.areaslist);
		areadapter = new showListAdapter(getApplicationContext(), areaslists);

		// When offline, the list is hidden and the animated no-network image plays; clickRefresh
		// still runs in both branches.
		if (!Ka360Helper.checkNetworkInfo(this)) {
			no_refresh.setVisibility(View.GONE);
			favorable_listview.setVisibility(View.GONE);
			no_network.setVisibility(View.VISIBLE);
			animation.start();
		} else {
			no_refresh.setVisibility(View.GONE);
			favorable_listview.setVisibility(View.VISIBLE);
		}
		favorable_listview.clickRefresh();
		
		// Loads the next page only when the last page was full, the scroll has stopped, no request
		// is running and the last row is visible. For example, a first page of 20 rows and a
		// scroll to the end requests page 2; if page 2 returns 7 rows, tempSize becomes 7 and
		// further scrolls load nothing.
		favorable_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				/** 判断是否滚动到底部 */
				if (tempSize >= 20) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isDone) {
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							pag_price++;
							setRequest(areas, bankID, dname, activity_type);
						}

					}
				}

			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
			}
		});

	}


	/**
	 * Starts a fetch unless one is already running, except that a first-page fetch always
	 * proceeds. The background task reads pag_price from the field when it runs, and both the
	 * server call and the page-1 checks use that current value.
	 */
	private void setRequest(final String areas, final String bankIDs, final String dname, final String activity_type) {
		if (!isDone || pag_price == 1) {
			// Set before the work is queued and cleared only after it ends, so scrolls that arrive
			// meanwhile are dropped; a first-page request supersedes the running one.
			isDone = true;
			// Each call takes a new number; posted results compare it with requestSeq so that only
			// the newest request updates the screen.
			final int seq = ++requestSeq;
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Asks for page pag_price with a page size of 20, which matches the
						// threshold in the scroll listener.
						final FavorableList netable = ApiClient.discountsList(DiscountActivity.this, areas, bankIDs, dname, activity_type, pag_price, 20);
						final List<Favorable> tempList = netable.getFavorables();

						// An empty later page leaves tempSize and the list as they were; an
						// empty first page still posts the UI update.
						if (tempList.size() > 0 || pag_price == 1) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Drops a response when a newer request has started since this
									// one, e.g. a filter pick made while an earlier page was
									// loading.
									if (seq != requestSeq) {
										return;
									}
									// Set for the latest request only and read by the scroll
									// listener: a full page of 20 keeps loading more on scroll,
									// and anything shorter marks the last page.
									tempSize = tempList.size();
									if (netable.getResult() == 0 && tempSize > 0) {
										favorable_listview.setVisibility(View.VISIBLE);
										no_network.setVisibility(View.GONE);
										no_refresh.setVisibility(View.GONE);
										// A first page replaces the shown rows; later pages are
										// appended.
										if (pag_price == 1) {
											mNetable.clear();
										}
										mNetable.addAll(tempList);
										if(mNetable.size() < 1) {
											favorable_listview.setEnabled(false);
										}
										discountAdapter.notifyDataSetChanged();
									} else {
										// Any nonzero result, or an empty first page, empties the
										// list and shows the no-refresh message.
										mNetable.clear();
										discountAdapter.notifyDataSetChanged();
										no_refresh.setVisibility(View.VISIBLE);
										no_network.setVisibility(View.GONE);
									}

									// Only first-page loads come from a refresh or a filter pick,
									// so only they end the pull-to-refresh state and scroll back
									// to the top.
									if (pag_price == 1) {
										favorable_listview.onRefreshComplete(DateUtils.nowTime());
										favorable_listview.setSelection(0);
									}
								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A failure shows the no-network view only for the newest
								// first-page request; a failed later page leaves the rows already
								// shown.
								if (seq == requestSeq && pag_price == 1) {
									favorable_listview.onRefreshComplete(DateUtils.nowTime());
									favorable_listview.setVisibility(View.GONE);
									no_refresh.setVisibility(View.GONE);
									no_network.setVisibility(View.VISIBLE);
								}
							}
						});

					}
					// Reached after success and after any exception; only the latest request
					// clears the flag, so one failed request does not block later ones.
					if (seq == requestSeq) {
						isDone = false;
					}
				}
			});
		}
	}


	@Override
	public void onClick(View v) {
		// Each filter button toggles its own panel: a second tap while that panel is open closes
		// it, and a tap while another panel is open switches to this one. In both cases the
		// adapter and the row listener are then rebound.
		switch (v.getId()) {
		case R.id.dialog_rl:
			hiddenDialog(5);
			break;
		case R.id.no_network_image:
			// Retries with the current filters and the current pag_price.
			setRequest(areas, bankID, dname, activity_type);
			break;
			// 下拉按钮
		case R.id.bank_btn:
			if (dialog_rl.getVisibility() == View.VISIBLE) {
				if (flag_select_int == 1) {
					hiddenDialog(1);
				} else {
					showDialogData(1);
				}
			} else {
				showDialogData(1);
			}

			no_refresh.setVisibility(View.GONE);
			listview.setAdapter(banksAdapter);
			Ka360Helper.setListViewHeightBasedOnChildren(listview);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// The position indexes banks directly, so row 0 is the inserted "all banks"
					// entry.
					String bank_name = banks.get(position).getBank_name();
					bank_type.setText(bank_name);
					bankID = banks.get(position).getBank_id() + "";
					pag_price = 1;
					setRequest(areas, bankID, dname, activity_type);
					hiddenDialog(1);
				}
			});

			break;
		case R.id.type_btn:
			if (dialog_rl.getVisibility() == View.VISIBLE) {
				if (flag_select_int == 2) {
					hiddenDialog(2);
				} else {
					showDialogData(2);
				}
			} else {
				showDialogData(2);
			}

			listview.setAdapter(typeAdapter);
			no_refresh.setVisibility(View.GONE);
			Ka360Helper.setListViewHeightBasedOnChildren(listview);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					String type = types[position];
					// Position 2, for example, sends dname "1000".
					dname = (500 * position) + "";
					type_textview.setText(type);
					pag_price = 1;
					// Position 0 in each of the type, status and area panels passes false to the
					// adapter, and any other row passes true.
					discountAdapter.setState(position == 0 ? false : true);
					setRequest(areas, bankID, dname, activity_type);
					hiddenDialog(2);
				}
			});
			break;
		case R.id.favorable_btn:
			if (dialog_rl.getVisibility() == View.VISIBLE) {
				if (flag_select_int == 3) {
					hiddenDialog(3);
				} else {
					showDialogData(3);
				}
			} else {
				showDialogData(3);
			}
			listview.setAdapter(favorableAdapter);
			no_refresh.setVisibility(View.GONE);
			Ka360Helper.setListViewHeightBasedOnChildren(listview);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					activity_type = favorables[position];
					favorable_add.setText(activity_type);
					// The label stays on the button, but the "all" entry is sent as an empty
					// filter.
					if (activity_type.equals(getResources().getString(R.string.discount_favorable))) {
						activity_type = "";
					}
					pag_price = 1;
					discountAdapter.setState(position == 0 ? false : true);
					setRequest(areas, bankID, dname, activity_type);
					hiddenDialog(3);
				}
			});

			break;
		case R.id.area_btn:
			if (dialog_rl.getVisibility() == View.VISIBLE) {
				if (flag_select_int == 4) {
					hiddenDialog(4);
				} else {
					showDialogData(4);
				}
			} else {
				showDialogData(4);
			}
			listview.setAdapter(areadapter);
			no_refresh.setVisibility(View.GONE);
			Ka360Helper.setListViewHeightBasedOnChildren(listview);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// The area label is shown as picked, and the "all areas" entry is then cleared
					// to "" before the request.
					areas = areaslists[position];
					area_new.setText(areas);
					if (areas.equals(getResources().getString(R.string.discount_area))) {
						areas = "";
					}
					pag_price = 1;
					discountAdapter.setState(position == 0 ? false : true);
					setRequest(areas, bankID, dname, activity_type);
					hiddenDialog(4);
				}
			});
			break;
		case R.id.t_left:
			// While a panel is open, the back button in the title bar closes it instead of leaving
			// the screen.
			if(dialog_rl.getVisibility() == View.VISIBLE) {
				hiddenDialog(5);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/** 收起ListView */
	private void hiddenDialog(final int itemType) {
		listview.startAnimation(hiddenAnim);

		switch (itemType) {
		case 1:
			favorable_one.setImageResource(R.drawable.title_curr_kb);
			bank_type.setTextColor(getResources().getColor(R.color.word_color));
			break;
		case 2:
			favorable_two.setImageResource(R.drawable.title_curr_kb);
			type_textview.setTextColor(getResources().getColor(R.color.word_color));
			break;
		case 3:
			favorable_three.setImageResource(R.drawable.title_curr_kb);
			favorable_add.setTextColor(getResources().getColor(R.color.word_color));
			break;
		case 4:
			favorable_four.setImageResource(R.drawable.title_curr_kb);
			area_new.setTextColor(getResources().getColor(R.color.word_color));
			break;
		case 5:
			favorable_one.setImageResource(R.drawable.title_curr_kb);
			favorable_two.setImageResource(R.drawable.title_curr_kb);
			favorable_three.setImageResource(R.drawable.title_curr_kb);
			favorable_four.setImageResource(R.drawable.title_curr_kb);
			bank_type.setTextColor(getResources().getColor(R.color.word_color));
			type_textview.setTextColor(getResources().getColor(R.color.word_color));
			favorable_add.setTextColor(getResources().getColor(R.color.word_color));
			area_new.setTextColor(getResources().getColor(R.color.word_color));
			break;

		default:
			break;
		}

		// Hiding is delayed by the animation length so that the slide-up finishes before the panel
		// disappears.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog_rl.setVisibility(View.GONE);
			}
		}, duration);
	}

	/**
	 * 显示弹出窗口
	 *
	 * @param itemType
	 *            1银行选择，2优惠类型，3活动状态，4所在地区
	 */
	private void showDialogData(final int itemType) {
		flag_select_int = itemType;
		dialog_rl.setVisibility(View.VISIBLE);
		listview.startAnimation(showAnim);
		switch (itemType) {
		case 1:
			favorable_one.setImageResource(R.drawable.title_curr_up_kb);
			favorable_two.setImageResource(R.drawable.title_curr_kb);
			favorable_three.setImageResource(R.drawable.title_curr_kb);
			favorable_four.setImageResource(R.drawable.title_curr_kb);
			bank_type.setTextColor(getResources().getColor(R.color.sharese));
			type_textview.setTextColor(getResources().getColor(R.color.word_color));
			favorable_add.setTextColor(getResources().getColor(R.color.word_color));
			area_new.setTextColor(getResources().getColor(R.color.word_color));
			break;
		case 2:
			favorable_two.setImageResource(R.drawable.title_curr_up_kb);
			favorable_one.setImageResource(R.drawable.title_curr_kb);
			favorable_three.setImageResource(R.drawable.title_curr_kb);
			favorable_four.setImageResource(R.drawable.title_curr_kb);
			bank_type.setTextColor(getResources().getColor(R.color.word_color));
			type_textview.setTextColor(getResources().getColor(R.color.sharese));
			favorable_add.setTextColor(getResources().getColor(R.color.word_color));
			area_new.setTextColor(getResources().getColor(R.color.word_color));
			break;
		case 3:
			favorable_three.setImageResource(R.drawable.title_curr_up_kb);
			favorable_one.setImageResource(R.drawable.title_curr_kb);
			favorable_two.setImageResource(R.drawable.title_curr_kb);
			favorable_four.setImageResource(R.drawable.title_curr_kb);
			bank_type.setTextColor(getResources().getColor(R.color.word_color));
			type_textview.setTextColor(getResources().getColor(R.color.word_color));
			area_new.setTextColor(getResources().getColor(R.color.word_color));
			favorable_add.setTextColor(getResources().getColor(R.color.sharese));
			break;
		case 4:
			favorable_four.setImageResource(R.drawable.title_curr_up_kb);
			favorable_one.setImageResource(R.drawable.title_curr_kb);
			favorable_two.setImageResource(R.drawable.title_curr_kb);
			favorable_three.setImageResource(R.drawable.title_curr_kb);
			bank_type.setTextColor(getResources().getColor(R.color.word_color));
			type_textview.setTextColor(getResources().getColor(R.color.word_color));
			favorable_add.setTextColor(getResources().getColor(R.color.word_color));
			area_new.setTextColor(getResources().getColor(R.color.sharese));
			break;

		default:
			break;
		}

	}

	/** 刷新 */
	private PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull restarts from the first page with the current filters.
			pag_price = 1;
			setRequest(areas, bankID, dname, activity_type);
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Consumes the back key only while a panel is open, closing every panel; otherwise the
		// default handling runs and can close the activity.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(dialog_rl.getVisibility() == View.VISIBLE) {
				hiddenDialog(5);
				handled = true;
			}
		}
		
		if(!handled) {
			handled = super.dispatchKeyEvent(event);
		}
		
		return handled;
	}

	/** 列表行点击事件 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position is one higher than the offer's index in mNetable, so position 1
			// opens the first offer.
			lastPosition = position - 1;
			Favorable favorable = mNetable.get(lastPosition);// 获取选中的item
			String activity_title_url = favorable.getActivity_title_url();
			String activity_content_url = favorable.getActivity_content_url();
			String logo = favorable.getLogo();
			int heat = favorable.getHeat();
			String activity_start_date = favorable.getActivity_start_date();
			String activity_end_date = favorable.getActivity_end_date();
			int isFavorties = favorable.getIsFavorties();
			String bank = favorable.getBank_name();
			String activity_title = favorable.getActivity_title();
			String activity_desc = favorable.getActivity_desc();
			String activity_detaile = favorable.getActivity_detaile();
			String activity_id = favorable.getId();

			String areas = favorable.getBc_name();
			String activity_type = favorable.getActivity_type();
			String activity_content = favorable.getActivity_content();

			Intent intent = new Intent();
			intent.putExtra("activity_content_url", activity_content_url);
			intent.putExtra("logo", logo);
			intent.putExtra("activity_start_date", activity_start_date);
			intent.putExtra("activity_end_date", activity_end_date);
			intent.putExtra("heat", heat);
			intent.putExtra("isFavorties", isFavorties);
			intent.putExtra("activity_title", activity_title);
			intent.putExtra("activity_desc", activity_desc);
			intent.putExtra("activity_detaile", activity_detaile);
			intent.putExtra("bank_id", bank);
			intent.putExtra("activity_id", activity_id);
			intent.putExtra("activity_title_url", activity_title_url);

			intent.putExtra("areas", areas);
			intent.putExtra("activity_type", activity_type);
			intent.putExtra("activity_content", activity_content);
			intent.putExtra("position", position - 1);
			intent.setClass(getApplicationContext(), DiscountExplainActivity.class);// Discount说明页
			// Request code 120 is matched in onActivityResult, which updates the row recorded in
			// lastPosition.
			startActivityForResult(intent, 120);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 120:
			if(resultCode == RESULT_OK && data != null) {
				int isf  = data.getIntExtra("isf", 0);
				// Writes the returned favourite flag, 0 when the extra is absent, into the row
				// that was opened, and redraws the list.
				mNetable.get(lastPosition).setIsFavorties(isf);
				discountAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}
}
