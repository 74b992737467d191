/*
 * Parses the list of added online-payment accounts. resultCode falls back to 4 when missing, and
 * each element of accounts is parsed by AlipayAccount.parse and appended in array order.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 已添加的支付宝账户列表; resultCode 0 为成功
 */
public class AccountListResult implements Serializable {

	private static final long serialVersionUID = 2284010497795290216L;

	private int resultCode;
	private ArrayList<AlipayAccount> accounts = new ArrayList<AlipayAccount>();

	public int getResultCode() {
		return resultCode;
	}

	public ArrayList<AlipayAccount> getAccounts() {
		return accounts;
	}

	public static AccountListResult parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			AccountListResult o = new AccountListResult();
			o.resultCode = jsonObject.optInt("resultCode", 4);
			JSONArray list = jsonObject.optJSONArray("accounts");
			// A missing accounts array leaves the list empty; getJSONObject throws on a non-object
			// entry, and that, or any exception from AlipayAccount.parse, is caught and rethrown
			// through Ka360Exception.json.
			for (int i = 0; list != null && i < list.length(); i++) {
				o.accounts.add(AlipayAccount.parse(list.getJSONObject(i)));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
