/*
 * Parses the combined loan and card-product reply into two lists. It also keeps the whole reply
 * text in rawJson, and getCacheData returns that same text so it can be stored and parsed again.
 * getStatus and getResultCode return the same code as getCode.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 贷款与信用卡产品的列表(贷款页、办卡页、顾问页), 连同服务器的原始 json(缓存在 "loancredit");
 * code 0 为有新数据, 5 为没有变化
 */
public class CreditCardList implements Serializable {

	private static final long serialVersionUID = 5047262951863902118L;

	private int code;
	private String loanToken;
	private String rawJson;
	private ArrayList<LoanInfo> loanList = new ArrayList<LoanInfo>();
	private ArrayList<CreditCard> creditList = new ArrayList<CreditCard>();

	/** 服务器的结果码(调用处也叫 status、resultCode) */
	public int getCode() {
		return code;
	}

	public int getStatus() {
		return code;
	}

	public int getResultCode() {
		return code;
	}

	/** 下次请求带上, 列表没有变化时服务器回 5 */
	public String getLoanToken() {
		return loanToken;
	}

	public String getRawJson() {
		return rawJson;
	}

	public String getCacheData() {
		return rawJson;
	}

	public ArrayList<LoanInfo> getLoanList() {
		return loanList;
	}

	public ArrayList<CreditCard> getCreditList() {
		return creditList;
	}

	public static CreditCardList parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			CreditCardList o = new CreditCardList();
			// Unlike the other list replies there is no fallback here: a missing code reads as 0,
			// which means new data.
			o.code = jsonObject.optInt("code");
			// A missing token gives "", not null.
			o.loanToken = jsonObject.optString("loanToken");
			// Serialises the whole reply, lists included, before they are parsed; if a later
			// element fails, the exception discards this object along with the text.
			o.rawJson = jsonObject.toString();
			JSONArray loans = jsonObject.optJSONArray("loanList");
			for (int i = 0; loans != null && i < loans.length(); i++) {
				// Any loan that LoanInfo.parse cannot read fails the whole reply.
				o.loanList.add(LoanInfo.parse(loans.getJSONObject(i)));
			}
			JSONArray cards = jsonObject.optJSONArray("creditList");
			for (int i = 0; cards != null && i < cards.length(); i++) {
				// Like the loans, one unreadable card fails the whole reply.
				o.creditList.add(CreditCard.parse(cards.getJSONObject(i)));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
