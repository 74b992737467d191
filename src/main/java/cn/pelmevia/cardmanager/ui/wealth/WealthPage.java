/*
 * One page of the wealth home pager, built from the page_wealth layout; subclasses supply the
 * title, the wallet account type, the asset name, count and show. The owner calls refresh with the
 * latest WealthDetail, or null, and refresh chooses between the totals and the empty state,
 * recording the choice in empty. A button click reads empty and opens either the wallet's
 * add-asset option or the wallet list for this account type. The click goes through the fragment
 * so the result comes back there.
 */
package cn.pelmevia.cardmanager.ui.wealth;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.WealthDetail;
import cn.pelmevia.cardmanager.ui.main.WalletFragment;
import cn.pelmevia.cardmanager.ui.main.WealthFragment2;

/**
 * 理财首页的一页: 一类资产的合计与说明; 按钮打开钱包的这一页, 还没有这类资产(或未登录)时经钱包去添加。
 * 从钱包回来(10000)时理财首页重新加载。
 */
public abstract class WealthPage implements View.OnClickListener {

	protected final WealthFragment2 fragment;
	protected final Activity activity;
	protected final View view;
	protected final TextView titleText;
	protected final TextView amountText;
	protected final TextView summaryText;
	protected final Button walletButton;
	/** 钱包里这一页的账户类型(0 银行, 1 支付宝, 2 余额宝)与添加界面的资产名 */
	private final int accountType;
	private final String assetName;
	/**
	 * Starts true, so a click before the first refresh goes to the add screen.
	 */
	private boolean empty = true;

	protected WealthPage(WealthFragment2 fragment, Activity activity, int titleRes, int accountType, String assetName) {
		this.fragment = fragment;
		this.activity = activity;
		this.accountType = accountType;
		this.assetName = assetName;
		// Inflated with no parent; the pager that receives getView() attaches it.
		view = LayoutInflater.from(activity).inflate(R.layout.page_wealth, null);
		titleText = (TextView) view.findViewById(R.id.tv_title_page);
		amountText = (TextView) view.findViewById(R.id.tv_amount_page);
		summaryText = (TextView) view.findViewById(R.id.tv_summary_page);
		walletButton = (Button) view.findViewById(R.id.btn_wallet_page);
		titleText.setText(titleRes);
		walletButton.setOnClickListener(this);
	}

	public View getView() {
		return view;
	}

	/** 显示汇总; 没有数据(未登录、还没取到)或没有这类资产时显示添加 */
	public void refresh(WealthDetail detail) {
		// The short-circuit means count is only ever called with a non-null detail.
		empty = detail == null || count(detail) == 0;
		if (empty) {
			// The empty state shows a fixed zero amount rather than anything from detail, which
			// may be null.
			amountText.setText("0.00");
			summaryText.setText(R.string.wealth_page_empty);
			walletButton.setText(R.string.wealth_page_add);
		} else {
			show(detail);
			walletButton.setText(R.string.wealth_page_wallet);
		}
	}

	/** 这类资产的个数 */
	protected abstract int count(WealthDetail detail);

	/** 显示这类资产的合计与说明 */
	protected abstract void show(WealthDetail detail);

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, WalletFragment.class);
		if (empty) {
			intent.putExtra("to", "AddAssetOption");
			intent.putExtra("WealthTab", assetName);
		} else {
			intent.putExtra("type", 114);
			intent.putExtra("accountType", accountType);
		}
		// Started from the fragment, not the activity, so request code 10000 arrives in the
		// fragment's onActivityResult.
		fragment.startActivityForResult(intent, 10000);
	}
}
