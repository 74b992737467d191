/*
 * Fills the shared detail screen of IncomeExpandDetailActivity2 with an Alipay account:
 * loadBalance draws the header from balanceBuff, and loadRecords fetches one page per call from
 * ApiClient with the stored cursor and appends it to records. A null cursor means a fresh load,
 * which first clears records and the static DetailHelper.monthList. Results are copied into the
 * parent's items and months on the main thread before onRecordsLoaded runs, and showPosition and
 * onActivityResult map list positions to months.
 */
package cn.pelmevia.cardmanager.ui.wallet.detail;

import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.AlipayAccount;
import cn.pelmevia.cardmanager.model.AlipayDetailResult;
import cn.pelmevia.cardmanager.model.DetailHelper;
import cn.pelmevia.cardmanager.model.DetailItem;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付宝的收支明细: 余额在头部, 各笔按月排列, 一页一个月, 月份可从 DateActivity 选
 */
public class PayDetailActivity extends IncomeExpandDetailActivity2 {

	/**
	 * Collects every page fetched so far; written on the pool thread and copied into items on the
	 * main thread.
	 */
	private final List<DetailItem> records = new ArrayList<DetailItem>();

	@Override
	protected void loadBalance() {
		AlipayAccount account = balanceBuff.getAlipayAccount();
		headLayout.setBackgroundColor(ResourceUtils.getColor(this, R.color.alipay));
		bankInfoText.setText(ResourceUtils.getString(this, R.string.alipay) + account.getAccountName());
		balanceTitleText.setText(ResourceUtils.getString(this, R.string.balance));
		// An empty balance shows a placeholder text instead of a number.
		if (TextUtils.isEmpty(balance)) {
			balanceText.setText(ResourceUtils.getString(this, R.string.know_nothing));
		} else {
			Spannable span = new SpannableString(balance + ResourceUtils.getString(this, R.string.measure_yuan));
			// The digits get 30dp and the next character, the start of the unit text, gets 16dp; a
			// balance of "12.50" spans 0 to 5 and then 5 to 6.
			span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this, 30)), 0, balance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this, 16)), balance.length(), balance.length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			balanceText.setText(span);
		}
		leftItemText.setText(ResourceUtils.getString(this, R.string.left_alipay));
		rightItemText.setText(ResourceUtils.getString(this, R.string.right_alipay));
	}

	/** 下一页(一个月)的收支, 接在已显示的后面 */
	@Override
	protected void loadRecords() {
		// Bound to the calling thread, so the result is posted back there.
		final Handler handler = new Handler();
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerView);
		}
		showLoading();
		// A null cursor is the first page: earlier rows and the static month list are cleared so
		// pages are not duplicated.
		if (cursor == null) {
			records.clear();
			DetailHelper.monthList.clear();
		}
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					AlipayDetailResult result = ApiClient.queryAlipayDetails(PayDetailActivity.this, balanceBuff.getAccountId(), cursor);
					// On a non-zero code nothing changes, including cursor and hasMore, so the
					// next call asks for the same page.
					if (result.getCode() == 0) {
						records.addAll(DetailHelper.fromAlipayResult(result, 2));
						hasMore = DetailHelper.hasMore ? 1 : 0;
						cursor = result.getCursor();
					}
				} catch (Ka360Exception e) {
					e.printStackTrace();
				} finally {
					// Runs in finally, so the list refreshes and onRecordsLoaded is called even
					// after an error, with the rows held so far.
					handler.post(new Runnable() {
						@Override
						public void run() {
							items.clear();
							items.addAll(records);
							months.clear();
							months.addAll(DetailHelper.monthList);
							onRecordsLoaded();
						}
					});
				}
			}
		});
	}

	/** 列表顶上那一行所在的月份; 位置 0 是头一行 headItem */
	@Override
	protected void showPosition(int position) {
		if (items.size() > 0) {
			// Position 0 is the header; other positions step back one for it and are capped at
			// items.size() so footer rows map to the last item: with 3 items, position 5 gives
			// index 2.
			DetailItem item = position == 0 ? headItem : items.get(Math.min(position, items.size()) - 1);
			if (item != null) {
				// Shows the part after the first '-' of the month string; a value shaped "yyyy-MM"
				// gives "MM".
				monthText.setText(item.getMonth().split("-")[1]);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request and result code pair is handled; an index of -1 or a missing extra
		// leaves the list where it is.
		if (requestCode == 1001 && resultCode == 1101) {
			int index = data.getIntExtra("index", -1);
			if (index != -1) {
				listView.setSelection(index);
			}
		}
	}
}
