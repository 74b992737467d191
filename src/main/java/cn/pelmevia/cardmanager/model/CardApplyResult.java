/*
 * Parses the application-progress reply into CardApplyItem entries, together with the reply's
 * result code.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 各银行的办卡进度查询列表; code 0 为有结果
 */
public class CardApplyResult {

	private int resultCode;
	private ArrayList<CardApplyItem> items = new ArrayList<CardApplyItem>();

	public int getResultCode() {
		return resultCode;
	}

	public ArrayList<CardApplyItem> getItems() {
		return items;
	}

	public static CardApplyResult parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			CardApplyResult o = new CardApplyResult();
			// Falls back to 4, so a reply lacking "code" reads as no result.
			o.resultCode = jsonObject.optInt("code", 4);
			// A missing "items" leaves an empty list. A non-object element makes getJSONObject
			// throw, and the whole parse fails.
			JSONArray list = jsonObject.optJSONArray("items");
			for (int i = 0; list != null && i < list.length(); i++) {
				o.items.add(CardApplyItem.parse(list.getJSONObject(i)));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
