/*
 * One added online-payment account, built by parse. id and username are null when missing,
 * accountName and balance fall back to empty strings, and accountType and daysLeft fall back to 0.
 * getAccount and getAccountNo both return username.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 已添加的支付宝(在线支付)账户: id、登录名、账户名、余额、类型, 距下次更新的天数; 同一 id 为同一账户
 */
public class AlipayAccount implements Serializable {

	private static final long serialVersionUID = 3960271786526730419L;

	private String id;
	private String username;
	private String accountName;
	private String balance;
	private int accountType;
	private int daysLeft;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	/** 登录名, 同 getUsername */
	public String getAccount() {
		return username;
	}

	/** 账号, 同 getUsername */
	public String getAccountNo() {
		return username;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getBalance() {
		return balance;
	}

	public int getAccountType() {
		return accountType;
	}

	public int getDaysLeft() {
		return daysLeft;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash depend only on id, so entries from two fetches with the same id match
		// in lists and sets; a null id never makes two accounts equal and hashes to 0.
		return o instanceof AlipayAccount && id != null && id.equals(((AlipayAccount) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public static AlipayAccount parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			AlipayAccount o = new AlipayAccount();
			// The explicit null default keeps a missing id null, which equals and hashCode check
			// for.
			o.id = jsonObject.optString("id", null);
			o.username = jsonObject.optString("username", null);
			o.accountName = jsonObject.optString("accountName", "");
			o.balance = jsonObject.optString("balance", "");
			o.accountType = jsonObject.optInt("accountType");
			o.daysLeft = jsonObject.optInt("daysLeft");
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
