/*
 * Fund page of the wealth pager: it passes wallet account type 2 and asset name "alifund" to the
 * base class. When there is at least one fund, show puts the balance in the amount and both
 * earnings figures into the summary.
 */
package cn.pelmevia.cardmanager.ui.wealth;

import android.app.Activity;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.WealthDetail;
import cn.pelmevia.cardmanager.ui.main.WealthFragment2;

/**
 * 余额宝页: 金额合计, 累计与昨日收益
 */
public class BalancePage extends WealthPage {

	public BalancePage(WealthFragment2 fragment, Activity activity) {
		super(fragment, activity, R.string.wealth_page_fund, 2, "alifund");
	}

	@Override
	protected int count(WealthDetail detail) {
		return detail.getFundCount();
	}

	@Override
	protected void show(WealthDetail detail) {
		amountText.setText(detail.getFundBalance());
		// Total earnings fill the first placeholder of the summary resource and yesterday's
		// earnings fill the second.
		summaryText.setText(activity.getString(R.string.wealth_page_fund_summary, detail.getFundTotalEarn(), detail.getFundYesterdayEarn()));
	}
}
