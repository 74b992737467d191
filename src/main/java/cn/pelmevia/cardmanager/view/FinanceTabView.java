/*
 * Fills the shared wealth-block layout with the fund balance as the amount and a summary of its
 * total and yesterday's earnings.
 */
package cn.pelmevia.cardmanager.view;

import android.app.Activity;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.WealthDetail;
import cn.pelmevia.cardmanager.model.WealthTabItem;

/**
 * 财富页的余额宝一块
 */
public class FinanceTabView extends WealthTabView {

	public FinanceTabView(Activity activity, WealthTabItem item) {
		super(activity, item);
	}

	@Override
	protected String amount(WealthDetail wealth) {
		return wealth.getFundBalance();
	}

	@Override
	protected String summary(WealthDetail wealth) {
		return activity.getString(R.string.wealth_page_fund_summary, wealth.getFundTotalEarn(), wealth.getFundYesterdayEarn());
	}
}
