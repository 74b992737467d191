/*
 * One bank entry in the progress list, built only through the package-private parse called by
 * CardApplyResult.parse.
 */
package cn.pelmevia.cardmanager.model;

import org.json.JSONObject;

/**
 * 一家银行的办卡进度查询: 银行图标名、标题与查询页地址
 */
public class CardApplyItem {

	private String bankCode;
	private String title;
	private String url;

	public String getBankCode() {
		return bankCode;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	static CardApplyItem parse(JSONObject jsonObject) {
		CardApplyItem o = new CardApplyItem();
		// optString without a fallback turns missing keys into "", never null.
		o.bankCode = jsonObject.optString("bankCode");
		o.title = jsonObject.optString("title");
		o.url = jsonObject.optString("url");
		return o;
	}
}
