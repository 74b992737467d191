/*
 * Parses the list of finance accounts: it reads code, then turns each element of funds into a
 * FinanceAccount, in array order.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 已添加的余额宝账户列表; code 0 为成功
 */
public class FundResult implements Serializable {

	private static final long serialVersionUID = -3517337916713066392L;

	private int code;
	private ArrayList<FinanceAccount> funds = new ArrayList<FinanceAccount>();

	public int getCode() {
		return code;
	}

	public ArrayList<FinanceAccount> getFunds() {
		return funds;
	}

	public static FundResult parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			FundResult o = new FundResult();
			// A missing code reads as 4, so it is never taken for success.
			o.code = jsonObject.optInt("code", 4);
			JSONArray list = jsonObject.optJSONArray("funds");
			// If there is no funds array, the list stays empty and is never null.
			for (int i = 0; list != null && i < list.length(); i++) {
				o.funds.add(FinanceAccount.parse(list.getJSONObject(i)));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
