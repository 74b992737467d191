/*
 * Shows transfer records grouped by month in an ExpandableListView and loads them one year at a
 * time. onCreate builds the adapter over two shared collections: timeLists holds the group rows
 * and childlist holds the records per year-month key. It then requests the fixed start year unless
 * offline. Each sendRequest attaches a spinning footer that also acts as a busy flag, fetches on a
 * pool thread, and on the main thread appends the returned months and records and saves the
 * returned year in Ka360Config under "transferYear". Scrolling to the end reads that saved year
 * and requests the one before it, so history grows backwards; a tapped record opens
 * TransferExplainActivity.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.TransferHistoryAdapter;
import cn.pelmevia.cardmanager.bean.TransferHistory;
import cn.pelmevia.cardmanager.bean.TransferHistoryList;
import cn.pelmevia.cardmanager.bean.TransferHistoryTime;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 交易记录列表
 */
public class TransferHistoryActivity extends Ka360Activity implements View.OnClickListener {

	private ExpandableListView listView;
	//数据实体
	private List<TransferHistoryTime> timeLists;
	/**
	 * Records per month under a year-month key. putAll replaces the list of a key that a later
	 * response repeats.
	 */
	private HashMap<String, ArrayList<TransferHistory>> childlist;
	/**
	 * Reads timeLists and childlist directly, so every change to them must be followed by
	 * notifyDataSetChanged.
	 */
	private TransferHistoryAdapter adapter;
	private AnimationDrawable animationsacn;
	
	/** 
	 * 初始化方法 发送请求
	 */
	@Override
	@SuppressLint("UseSparseArrays")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_transfers);
		Button t_left = (Button)findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button)findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.account_transfer);
		
		listView = (ExpandableListView) findViewById(R.id.listView);
		listView.setGroupIndicator(null);
		listView.setVisibility(View.VISIBLE);
		
		
		
		findViewById(R.id.no_network).setVisibility(View.GONE);
		ImageView	imageView_no = (ImageView)findViewById(R.id.imageView_no);
		findViewById(R.id.no_network_image).setOnClickListener(this);
		imageView_no.setImageResource(R.drawable.nonetwork);
		animationsacn= (AnimationDrawable) imageView_no.getDrawable();
		
		timeLists = new ArrayList<TransferHistoryTime>();
		childlist = new HashMap<String, ArrayList<TransferHistory>>();
		adapter = new TransferHistoryAdapter(this, timeLists, childlist);
		
		listView.setOnChildClickListener(childListener);
		listView.setOnGroupExpandListener(groupExpandListener);
		listView.setOnScrollListener(scrollListener);
		if (!Ka360Helper.checkNetworkInfo(this)) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			animationsacn.start();
		} else {
			// false marks a first load, after which group 0 is expanded; the same flag is passed
			// to ApiClient.
			sendRequest(false, 2014);	
		}
	}
	
	/**
	 * 展开状态记录
	 */
	private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			// Collapsing every other group keeps at most one open. Expanding group 2 of 4
			// collapses 0, 1 and 3, then the adapter records 2.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				if (groupPosition != i)
					listView.collapseGroup(i);
			}
			adapter.setFlag_position(groupPosition);
		}
	};

	
	// 滚动到底部时加载上一年的记录
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		// Set by onScroll when the last item is visible and used once scrolling stops, so a load
		// starts only on release, not during a fling.
		boolean isLastRow = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Checked again because the list may have moved since the flag was set; getCount
				// includes any attached footer.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// The year saved by the last successful response. A saved N requests N - 1,
					// and a value of 0 or less stops paging.
					int year = Ka360Config.shareCardManager(TransferHistoryActivity.this, "transferYear");
					if (year > 0) {
						sendRequest(true, year - 1);
					}
					isLastRow = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: first visible 5 plus 8 visible equals 13 total, so the end is reached. The
			// totalItemCount check stops an empty list from setting the flag.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
			}
		}
	};
	
	private void sendRequest(final boolean state,final int year) {
		// An attached footer means a request is in flight, so this call does nothing and scroll
		// and retry cannot overlap loads. Both callbacks remove the footer, which reopens the
		// guard.
		if (listView.getFooterViewsCount() <= 0) {
			final LinearLayout footerView = getFooterView();
			listView.addFooterView(footerView);
			// The adapter is set only after the first footer is added, keeping the older ListView
			// rule that footers come before setAdapter.
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}
			final Handler mHandler = new Handler();
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					try {
						final TransferHistoryList list = ApiClient.transferHistoryListRequest(TransferHistoryActivity.this, state, year);
						mHandler.post(new Runnable() {
							public void run() {
								listView.removeFooterView(footerView);
								
								if(list.getResult() == 0){
									
									// Rows are appended only when both the month list and the map
									// are non-empty; otherwise the shown data stays as it was.
									if(list.getMonthList().size() > 0 && list.getTransferMap().size() > 0){
										timeLists.addAll(list.getMonthList());
										childlist.putAll(list.getTransferMap());
										// Only a first load (state false) auto-expands the first
										// group, so paging does not move the user's open group.
										if (childlist.size() > 0 && !state) {
											listView.expandGroup(0);
										}
										// Flipped once per appended batch, just before the redraw.
										adapter.isChangeColor = !adapter.isChangeColor;
										adapter.notifyDataSetChanged();
									}
									// history_no shows only when no record has been loaded at all,
									// not when a later year comes back empty.
									if(childlist.size() <= 0){
										findViewById(R.id.history_no).setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
									}else{
										findViewById(R.id.history_no).setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									}
									findViewById(R.id.no_network).setVisibility(View.GONE);
									// The returned year is saved even when it brought no rows, so
									// the next scroll goes on to the year before it.
									Ka360Config.editorCardManager(TransferHistoryActivity.this, "transferYear", list.getYear());
								}else{
									Ka360Toast.toast(TransferHistoryActivity.this,
											getResources().getString(R.string.findback_else));
									listView.setVisibility(View.GONE);
									findViewById(R.id.history_no).setVisibility(View.GONE);
									findViewById(R.id.no_network).setVisibility(View.VISIBLE);
									animationsacn.start();
								}
								
							}
						});
					} catch (Exception e) {
						// Same error panel as a non-zero result; the saved year is left unchanged.
						e.printStackTrace();
						mHandler.post(new Runnable() {
							public void run() {
								listView.removeFooterView(footerView);
								listView.setVisibility(View.GONE);
								findViewById(R.id.history_no).setVisibility(View.GONE);
								findViewById(R.id.no_network).setVisibility(View.VISIBLE);
								animationsacn.start();
								Ka360Toast.toast(TransferHistoryActivity.this,
										getResources().getString(R.string.findback_else));
							}
						});
					}
				}
			});
		}
	}
	/** 
	 *点击事件方法重载
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
		case R.id.no_network_image:
			if (!Ka360Helper.checkNetworkInfo(this)) {
				Ka360Toast.toast(getApplicationContext(), getResources()
						.getString(R.string.webview_no_show));
			} else {
				// A retry clears timeLists and childlist and reloads 2014, so the list is rebuilt
				// from the first year.
				timeLists.clear();
				childlist.clear();
				adapter.notifyDataSetChanged();
				sendRequest(false, 2014);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 点击条目跳转到交易详情
	 */
	private ExpandableListView.OnChildClickListener childListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The map is keyed by the year and month ("2026-12"), so a month missing from childlist
			// causes a NullPointerException here.
			String transferId = childlist.get(timeLists.get(groupPosition).getYear() + "-" + timeLists.get(groupPosition).getMonth()).get(childPosition).getTransferId();
			Intent intent = new Intent(TransferHistoryActivity.this, TransferExplainActivity.class);
			intent.putExtra("transferId", transferId);
			startActivity(intent);
			// Returning true marks the child click as handled after the detail screen is started
			// and the event is logged.
			StatisticsUtils.onSimpleEvent(TransferHistoryActivity.this, 10019);
			return true;
			
		}
	};

	/**
	 * Builds a fresh full-width footer for each request, with a refresh image turning about its
	 * centre once every 1500 ms with no end. Its padding of 10 is in pixels.
	 */
	private LinearLayout getFooterView() {
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER);
		ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		ll.setPadding(0, 10, 0, 10);
		RotateAnimation rotate = new RotateAnimation(0.0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1500);
        rotate.setRepeatCount(Animation.INFINITE);
        ImageView iv = new ImageView(this);
        iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.refresh_progress));
        iv.startAnimation(rotate);
        ll.addView(iv);
		return ll;
	}
	
}
