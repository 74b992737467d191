/*
 * Parsed row of a statement page, read-only after parse. BillResponse.parse builds one object per
 * array element. DetailHelper.fromBillRecords then reads type, tradeTime or createTime,
 * description, income and expense from it.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 收支明细的一行(网银账单): type 0 是月份行(date、monthKey 为 yyyy-MM), 1 是一笔交易(tradeTime、createTime 为毫秒); 借记卡记收入或支出与余额, 信用卡记金额与入账说明
 */
public class BillRecord implements Serializable {

	private static final long serialVersionUID = 855552642465748694L;

	private int id;
	/**
	 * DetailHelper keeps only rows of type 1; a missing type parses as 0 and is skipped there.
	 */
	private int type;
	private String title;
	private String description;
	private String summary;
	private String date;
	private String monthKey;
	private String periodKey;
	/**
	 * Epoch milliseconds as text; DetailHelper prefers it over createTime and passes it to
	 * Long.parseLong.
	 */
	private String tradeTime;
	private String createTime;
	private String primaryDate;
	private String fallbackDate;
	/**
	 * DetailHelper decides income by whether this is non-null, not by its value, and otherwise
	 * shows expense.
	 */
	private String income;
	private String expense;
	private String amount;
	private String balance;
	private String accountBalance;
	private String settlementText;
	private String settlementAlt;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getSummary() {
		return summary;
	}

	public String getDate() {
		return date;
	}

	public String getMonthKey() {
		return monthKey;
	}

	public String getPeriodKey() {
		return periodKey;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getPrimaryDate() {
		return primaryDate;
	}

	public String getFallbackDate() {
		return fallbackDate;
	}

	public String getIncome() {
		return income;
	}

	public String getExpense() {
		return expense;
	}

	public String getAmount() {
		return amount;
	}

	public String getBalance() {
		return balance;
	}

	public String getAccountBalance() {
		return accountBalance;
	}

	public String getSettlementText() {
		return settlementText;
	}

	public String getSettlementAlt() {
		return settlementAlt;
	}

	public static BillRecord parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			BillRecord o = new BillRecord();
			// A missing id parses as 0.
			o.id = jsonObject.optInt("id");
			o.type = jsonObject.optInt("type");
			// Text fields fall back to "" so they can be shown without null checks. The others
			// fall back to null so that absence stays visible. Giving income a "" fallback would
			// make every row count as income in DetailHelper.
			o.title = jsonObject.optString("title", "");
			o.description = jsonObject.optString("description", "");
			o.summary = jsonObject.optString("summary", "");
			o.date = jsonObject.optString("date", null);
			o.monthKey = jsonObject.optString("monthKey", null);
			o.periodKey = jsonObject.optString("periodKey", null);
			o.tradeTime = jsonObject.optString("tradeTime", null);
			o.createTime = jsonObject.optString("createTime", null);
			o.primaryDate = jsonObject.optString("primaryDate", null);
			o.fallbackDate = jsonObject.optString("fallbackDate", null);
			o.income = jsonObject.optString("income", null);
			o.expense = jsonObject.optString("expense", null);
			o.amount = jsonObject.optString("amount", null);
			o.balance = jsonObject.optString("balance", null);
			o.accountBalance = jsonObject.optString("accountBalance", null);
			o.settlementText = jsonObject.optString("settlementText", null);
			o.settlementAlt = jsonObject.optString("settlementAlt", null);
			return o;
		} catch (Exception e) {
			// Any parsing failure reaches the caller as Ka360Exception.json(e).
			throw Ka360Exception.json(e);
		}
	}
}
