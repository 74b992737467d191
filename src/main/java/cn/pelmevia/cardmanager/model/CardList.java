/*
 * Parses the server's card list and builds each entry with BankCard.parse, so every card in it
 * comes out marked synced.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 已添加(网银导入)的银行卡列表; code 0 为成功
 */
public class CardList implements Serializable {

	private static final long serialVersionUID = 7712304815690351147L;

	private int code;
	private ArrayList<BankCard> cards = new ArrayList<BankCard>();

	public int getCode() {
		return code;
	}

	public ArrayList<BankCard> getCards() {
		return cards;
	}

	public static CardList parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			CardList o = new CardList();
			// Falls back to 4, so a reply without "code" is not success.
			o.code = jsonObject.optInt("code", 4);
			JSONArray list = jsonObject.optJSONArray("cards");
			for (int i = 0; list != null && i < list.length(); i++) {
				// A single card that fails to parse is rethrown here as well, so the caller gets
				// either the full list or an exception.
				o.cards.add(BankCard.parse(list.getJSONObject(i)));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
