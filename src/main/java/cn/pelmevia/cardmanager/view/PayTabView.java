/*
 * Fills the shared wealth-block layout with the Alipay balance as the amount and a summary built
 * from the account count.
 */
package cn.pelmevia.cardmanager.view;

import android.app.Activity;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.WealthDetail;
import cn.pelmevia.cardmanager.model.WealthTabItem;

/**
 * 财富页的支付宝一块
 */
public class PayTabView extends WealthTabView {

	public PayTabView(Activity activity, WealthTabItem item) {
		super(activity, item);
	}

	@Override
	protected String amount(WealthDetail wealth) {
		return wealth.getAlipayBalance();
	}

	@Override
	protected String summary(WealthDetail wealth) {
		return activity.getString(R.string.wealth_page_alipay_summary, wealth.getAlipayCount());
	}
}
