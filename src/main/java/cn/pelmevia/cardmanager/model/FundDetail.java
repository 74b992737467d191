package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 余额宝的一笔收支: 日期(yyyy-MM-dd)、说明、金额, incomeType 0 收益, 1 转出, 2 转入
 */
public class FundDetail implements Serializable {

	private static final long serialVersionUID = 6977506497245570838L;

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

	public static FundDetail parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			FundDetail o = new FundDetail();
			o.incomeType = jsonObject.optInt("incomeType");
			o.date = jsonObject.optString("date", null);
			o.description = jsonObject.optString("description", "");
			o.amount = jsonObject.optString("amount", null);
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
