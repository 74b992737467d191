/*
 * One page of income and expense entries. parse reads code with a default of 4, cursor as null
 * when absent and hasMore as 0 when absent. It appends each details element parsed by
 * AlipayDetail.parse.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付宝收支明细的一页: code 0 为成功, cursor 是下一页的起点, hasMore 1 为还有
 */
public class AlipayDetailResult implements Serializable {

	private static final long serialVersionUID = 1979862082913122148L;

	private int code;
	private String cursor;
	private int hasMore;
	private List<AlipayDetail> details = new ArrayList<AlipayDetail>();

	public int getCode() {
		return code;
	}

	public String getCursor() {
		return cursor;
	}

	public int getHasMore() {
		return hasMore;
	}

	public List<AlipayDetail> getDetails() {
		return details;
	}

	public static AlipayDetailResult parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			AlipayDetailResult o = new AlipayDetailResult();
			o.code = jsonObject.optInt("code", 4);
			o.cursor = jsonObject.optString("cursor", null);
			// A response missing hasMore reads as the last page, since only 1 means there is more.
			o.hasMore = jsonObject.optInt("hasMore");
			JSONArray detailsArray = jsonObject.optJSONArray("details");
			// Missing details gives an empty list.
			for (int i = 0; detailsArray != null && i < detailsArray.length(); i++) {
				o.details.add(AlipayDetail.parse(detailsArray.getJSONObject(i)));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
