/*
 * One income or expense entry. parse creates the object and hands it to fill, which is protected
 * so a subclass can fill the same four fields into its own instance.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 支付宝的一笔收支: 日期(yyyy-MM-dd)、说明、金额, incomeType 0 收入, 1 支出
 */
public class AlipayDetail implements Serializable {

	private static final long serialVersionUID = 5752593582805329324L;

	private int incomeType;
	private String date;
	private String description;
	private String amount;

	public int getIncomeType() {
		return incomeType;
	}

	public String getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getAmount() {
		return amount;
	}

	public static AlipayDetail parse(JSONObject jsonObject) throws Ka360Exception {
		AlipayDetail o = new AlipayDetail();
		fill(o, jsonObject);
		return o;
	}

	/** 填上一笔的字段(余额宝的一笔也是这几项) */
	protected static void fill(AlipayDetail o, JSONObject jsonObject) throws Ka360Exception {
		try {
			o.incomeType = jsonObject.optInt("incomeType");
			// date and amount stay null when absent, while description falls back to an empty
			// string and incomeType to 0, which reads as income.
			o.date = jsonObject.optString("date", null);
			o.description = jsonObject.optString("description", "");
			o.amount = jsonObject.optString("amount", null);
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
