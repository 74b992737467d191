/*
 * Alipay page of the wealth pager: it passes wallet account type 1 and asset name "alipay" to the
 * base class. When there is at least one Alipay account, show fills in the balance total and the
 * account count.
 */
package cn.pelmevia.cardmanager.ui.wealth;

import android.app.Activity;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.WealthDetail;
import cn.pelmevia.cardmanager.ui.main.WealthFragment2;

/**
 * 支付宝页: 余额合计与账户个数
 */
public class AlipayPage extends WealthPage {

	public AlipayPage(WealthFragment2 fragment, Activity activity) {
		super(fragment, activity, R.string.wealth_page_alipay, 1, "alipay");
	}

	@Override
	protected int count(WealthDetail detail) {
		return detail.getAlipayCount();
	}

	@Override
	protected void show(WealthDetail detail) {
		amountText.setText(detail.getAlipayBalance());
		// The account count fills the single placeholder of the summary string resource.
		summaryText.setText(activity.getString(R.string.wealth_page_alipay_summary, detail.getAlipayCount()));
	}
}
