/*
 * Describes one e-bank that can be imported; objects can only be filled by parseList, since the
 * class has no setters.
 */
package cn.pelmevia.cardmanager.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 可导入的网银: 银行、图标名(bankCode)、说明、网银登录页
 */
public class BankCardInfo {

	private int bankId;
	private String bankCode;
	private String bankName;
	private String loanExplain;
	private String url;

	public int getBankId() {
		return bankId;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public String getLoanExplain() {
		return loanExplain;
	}

	public String getUrl() {
		return url;
	}

	public static List<BankCardInfo> parseList(JSONObject json) {
		List<BankCardInfo> list = new ArrayList<BankCardInfo>();
		// A missing or non-array "list" gives an empty list rather than an error.
		JSONArray array = json.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			BankCardInfo info = new BankCardInfo();
			info.bankId = o.optInt("bankId");
			// optString without a fallback turns missing keys into "" and optInt turns them into
			// 0, so no field is null after parsing.
			info.bankCode = o.optString("bankCode");
			info.bankName = o.optString("bankName");
			// The JSON key "explain" fills loanExplain.
			info.loanExplain = o.optString("explain");
			info.url = o.optString("url");
			list.add(info);
		}
		return list;
	}
}
