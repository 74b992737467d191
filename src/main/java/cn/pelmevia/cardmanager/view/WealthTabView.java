/*
 * The constructor inflates the shared layout, init applies the item's colors, icon and titles, and
 * showWealth fills amount and summary through the subclass hooks. init must run before the view
 * shows item data; it starts with the empty state.
 */
package cn.pelmevia.cardmanager.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.WealthDetail;
import cn.pelmevia.cardmanager.model.WealthTabItem;

/**
 * 财富页一类资产的一块: 标签(图标、中英文名、颜色)与这类资产的合计、说明; 没有数据时显示 0.00
 */
public abstract class WealthTabView {

	protected final Activity activity;
	private final WealthTabItem item;
	private final View contentView;

	protected WealthTabView(Activity activity, WealthTabItem item) {
		this.activity = activity;
		this.item = item;
		contentView = View.inflate(activity, R.layout.tab_wealth, null);
	}

	public View getContentView() {
		return contentView;
	}

	/** 按标签显示 */
	public void init() {
		contentView.setBackgroundColor(item.getBackgroundColor());
		((ImageView) contentView.findViewById(R.id.iv_icon_tab_wealth)).setImageResource(item.getIcon());
		TextView title = (TextView) contentView.findViewById(R.id.tv_title_tab_wealth);
		// Title and English title are joined with two spaces.
		title.setText(item.getTitle() + "  " + item.getEnTitle());
		title.setTextColor(item.getTextColor());
		showWealth(null);
	}

	/** 银行合计(未登录时为空) */
	public void showSummary(WealthDetail summary) {
		// Same as showWealth, so null shows the empty state.
		showWealth(summary);
	}

	/**
	 * The hooks are called only with a non-null wealth, so subclasses need no null check.
	 */
	public void showWealth(WealthDetail wealth) {
		((TextView) contentView.findViewById(R.id.tv_amount_tab_wealth)).setText(wealth == null ? "0.00" : amount(wealth));
		((TextView) contentView.findViewById(R.id.tv_summary_tab_wealth)).setText(wealth == null ? "" : summary(wealth));
	}

	/** 这类资产的合计 */
	protected abstract String amount(WealthDetail wealth);

	/** 这类资产的说明 */
	protected abstract String summary(WealthDetail wealth);
}
