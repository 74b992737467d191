/*
 * Parsed row of a fund-income page, read-only after parse; month and time are kept as the server's
 * text.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 余额宝收益明细的一行: kind 0 是月份行(month 为 yyyy-MM), 1 是一笔(time 为 yyyy-MM-dd); incomeType 0 收益, 1 转出, 2 转入
 */
public class BillRecord2 implements Serializable {

	private static final long serialVersionUID = 8686761611410963847L;

	private int kind;
	private int incomeType;
	private String title;
	private String description;
	private String month;
	private String time;
	private String earnBalance;
	private String amount;

	public int getKind() {
		return kind;
	}

	public int getIncomeType() {
		return incomeType;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getMonth() {
		return month;
	}

	public String getTime() {
		return time;
	}

	public String getEarnBalance() {
		return earnBalance;
	}

	public String getAmount() {
		return amount;
	}

	public static BillRecord2 parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			BillRecord2 o = new BillRecord2();
			// A missing kind or incomeType parses as 0, which reads as a month row and as earnings
			// respectively.
			o.kind = jsonObject.optInt("kind");
			o.incomeType = jsonObject.optInt("incomeType");
			// Title and description fall back to "" so they can be shown directly, while the
			// remaining text fields fall back to null.
			o.title = jsonObject.optString("title", "");
			o.description = jsonObject.optString("description", "");
			o.month = jsonObject.optString("month", null);
			o.time = jsonObject.optString("time", null);
			o.earnBalance = jsonObject.optString("earnBalance", null);
			o.amount = jsonObject.optString("amount", null);
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
