/*
 * Fills the shared wealth-block layout with the bank balance as the amount and a summary built
 * from the bank count and the credit debt.
 */
package cn.pelmevia.cardmanager.view;

import android.app.Activity;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.WealthDetail;
import cn.pelmevia.cardmanager.model.WealthTabItem;

/**
 * 财富页的银行账户一块
 */
public class BankTabView extends WealthTabView {

	public BankTabView(Activity activity, WealthTabItem item) {
		super(activity, item);
	}

	@Override
	protected String amount(WealthDetail wealth) {
		return wealth.getBankBalance();
	}

	@Override
	protected String summary(WealthDetail wealth) {
		return activity.getString(R.string.wealth_page_bank_summary, wealth.getBankCount(), wealth.getCreditDebt());
	}
}
