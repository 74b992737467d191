/*
 * Holds one account returned after login and builds it from a server JSON object through parse.
 * The getters only read; itemId is the only field that can change afterwards. parse reads each
 * string with a null default, so a missing key leaves the field null rather than empty. It also
 * copies every entry of an optional accountIds array into the list.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 登录后取到的账户: 账户 id(一个登录下有几张卡时是 accountIds)、名字、余额, 余额宝还有收益
 */
public class AccountInfo implements Serializable {

	private static final long serialVersionUID = 6391838513306311727L;

	private String accountId;
	/**
	 * Starts empty and is filled only by parse, so callers get an empty list, never null, when the
	 * response has no accountIds.
	 */
	private ArrayList<String> accountIds = new ArrayList<String>();
	private String name;
	private String balance;
	private String earnings;
	private String totalEarn;
	private String yesterdayEarn;
	private String itemId;

	public String getAccountId() {
		return accountId;
	}

	public ArrayList<String> getAccountIds() {
		return accountIds;
	}

	public String getName() {
		return name;
	}

	public String getBalance() {
		return balance;
	}

	/** 累计收益 */
	public String getEarnings() {
		return totalEarn;
	}

	public String getTotalEarn() {
		return totalEarn;
	}

	/** 昨日收益 */
	public String getYesterdayEarnings() {
		return yesterdayEarn;
	}

	public String getYesterdayEarn() {
		return yesterdayEarn;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public static AccountInfo parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			AccountInfo o = new AccountInfo();
			o.accountId = jsonObject.optString("accountId", null);
			o.name = jsonObject.optString("name", null);
			o.balance = jsonObject.optString("balance", null);
			o.totalEarn = jsonObject.optString("totalEarn", null);
			o.yesterdayEarn = jsonObject.optString("yesterdayEarn", null);
			JSONArray ids = jsonObject.optJSONArray("accountIds");
			// The null check in the loop condition turns a missing accountIds array into zero
			// iterations; getString throws on a non-string entry, and the catch rethrows that as a
			// Ka360Exception.
			for (int i = 0; ids != null && i < ids.length(); i++) {
				o.accountIds.add(ids.getString(i));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
