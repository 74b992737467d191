/*
 * Bank page of the wealth pager: it passes wallet account type 0 and asset name "bank" to the base
 * class. When there is at least one card, show gives the debit balance total and puts the card
 * count and credit debt into the summary.
 */
package cn.pelmevia.cardmanager.ui.wealth;

import android.app.Activity;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.WealthDetail;
import cn.pelmevia.cardmanager.ui.main.WealthFragment2;

/**
 * 银行页: 储蓄卡余额合计, 卡的张数与信用卡欠款
 */
public class BankPage extends WealthPage {

	public BankPage(WealthFragment2 fragment, Activity activity) {
		super(fragment, activity, R.string.wealth_page_bank, 0, "bank");
	}

	@Override
	protected int count(WealthDetail detail) {
		return detail.getBankCount();
	}

	@Override
	protected void show(WealthDetail detail) {
		amountText.setText(detail.getBankBalance());
		summaryText.setText(activity.getString(R.string.wealth_page_bank_summary, detail.getBankCount(), detail.getCreditDebt()));
	}
}
