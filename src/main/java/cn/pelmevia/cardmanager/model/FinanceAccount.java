/*
 * Parses one finance account from a JSON object into a holder that gets its identity from the
 * account id. There are no setters, so parse is the only place fields are set. The paired getters
 * (getAccount, getFundAmount, getEarnings, getYesterdayEarnings) return the same fields under
 * other names.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 已添加的余额宝(理财)账户: 账户 id、登录名、账户名、总金额、累计与昨日收益, 距下次更新的天数;
 * 同一账户 id 为同一账户
 */
public class FinanceAccount implements Serializable {

	private static final long serialVersionUID = -6745250946170532410L;

	private String accountId;
	private String userName;
	private String accountName;
	private String balance;
	private String totalEarn;
	private String yesterdayEarn;
	private int accountType;
	private int days;

	public String getAccountId() {
		return accountId;
	}

	public String getUserName() {
		return userName;
	}

	/** 登录名, 同 getUserName */
	public String getAccount() {
		return userName;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getBalance() {
		return balance;
	}

	/** 金额, 同 getBalance */
	public String getFundAmount() {
		return balance;
	}

	public String getTotalEarn() {
		return totalEarn;
	}

	/** 累计收益, 同 getTotalEarn */
	public String getEarnings() {
		return totalEarn;
	}

	public String getYesterdayEarn() {
		return yesterdayEarn;
	}

	/** 昨日收益, 同 getYesterdayEarn */
	public String getYesterdayEarnings() {
		return yesterdayEarn;
	}

	public int getAccountType() {
		return accountType;
	}

	public int getDays() {
		return days;
	}

	@Override
	public boolean equals(Object o) {
		// Two accounts are equal only when both have the same non-null accountId. An account with
		// a null accountId equals nothing, not even itself, so list lookups that use equals, such
		// as indexOf or remove(Object), never match it.
		return o instanceof FinanceAccount && accountId != null && accountId.equals(((FinanceAccount) o).accountId);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which keeps hashCode consistent with equals.
		return accountId == null ? 0 : accountId.hashCode();
	}

	public static FinanceAccount parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			FinanceAccount o = new FinanceAccount();
			// A missing accountId or userName stays null, while the text fields default to an
			// empty string and accountType and days default to 0.
			o.accountId = jsonObject.optString("accountId", null);
			o.userName = jsonObject.optString("userName", null);
			o.accountName = jsonObject.optString("accountName", "");
			o.balance = jsonObject.optString("balance", "");
			o.totalEarn = jsonObject.optString("totalEarn", "");
			o.yesterdayEarn = jsonObject.optString("yesterdayEarn", "");
			o.accountType = jsonObject.optInt("accountType");
			o.days = jsonObject.optInt("days");
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
