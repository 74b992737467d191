/*
 * Immutable value holder for one asset tab on the wealth page. The int fields are stored and
 * returned unchanged, so whether they hold resource ids or ARGB colors is up to the callers.
 */
package cn.pelmevia.cardmanager.model;

/**
 * 财富页一类资产的标签: 图标、中英文名、文字色与底色
 */
public class WealthTabItem {

	private final int icon;
	private final String title;
	private final String enTitle;
	private final int textColor;
	private final int backgroundColor;

	public WealthTabItem(int icon, String title, String enTitle, int textColor, int backgroundColor) {
		this.icon = icon;
		this.title = title;
		this.enTitle = enTitle;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getEnTitle() {
		return enTitle;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
}
