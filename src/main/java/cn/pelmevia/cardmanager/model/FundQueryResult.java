/*
 * Parses one page of fund history from JSON. It reads the scalar paging fields first, then the
 * records array through BillRecord2.parse, then the details array through FundDetail.parse,
 * keeping the order of each array. cursor and hasMore are copied as received.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 余额宝明细的一页: code(或 status)0 为成功, records 是收益明细行, details 是收支; cursor 是下一页的起点, hasMore 1 为还有
 */
public class FundQueryResult implements Serializable {

	private static final long serialVersionUID = 8496393967262502971L;

	private int code;
	private int status;
	private String cursor;
	private int hasMore;
	private List<BillRecord2> records = new ArrayList<BillRecord2>();
	private List<FundDetail> details = new ArrayList<FundDetail>();

	public int getCode() {
		return code;
	}

	public int getStatus() {
		return status;
	}

	public String getCursor() {
		return cursor;
	}

	public int getHasMore() {
		return hasMore;
	}

	public List<BillRecord2> getRecords() {
		return records;
	}

	public List<FundDetail> getDetails() {
		return details;
	}

	public static FundQueryResult parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			FundQueryResult o = new FundQueryResult();
			// A missing code or status becomes 4, never the success value 0.
			o.code = jsonObject.optInt("code", 4);
			o.status = jsonObject.optInt("status", 4);
			o.cursor = jsonObject.optString("cursor", null);
			// Defaults to 0 when missing, so an absent flag reads as no further page.
			o.hasMore = jsonObject.optInt("hasMore");
			JSONArray recordsArray = jsonObject.optJSONArray("records");
			// A missing or non-array field leaves the list empty. Any element that is not an
			// object makes getJSONObject throw, and the catch then fails the whole page.
			for (int i = 0; recordsArray != null && i < recordsArray.length(); i++) {
				o.records.add(BillRecord2.parse(recordsArray.getJSONObject(i)));
			}
			JSONArray detailsArray = jsonObject.optJSONArray("details");
			for (int i = 0; detailsArray != null && i < detailsArray.length(); i++) {
				o.details.add(FundDetail.parse(detailsArray.getJSONObject(i)));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
