/*
 * Parsed page of statement rows. DetailHelper.fromBillResponse reads hasMore and the records from
 * it, and cursor carries the server's starting point for the next request.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收支明细的一页: code(或 errorCode)0 为成功, cursor 是下一页的起点, hasMore 1 为还有
 */
public class BillResponse implements Serializable {

	private static final long serialVersionUID = 3583335353761865993L;

	private int code;
	private int errorCode;
	private String cursor;
	private int hasMore;
	private List<BillRecord> records = new ArrayList<BillRecord>();

	public int getCode() {
		return code;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getCursor() {
		return cursor;
	}

	public int getHasMore() {
		return hasMore;
	}

	public List<BillRecord> getRecords() {
		return records;
	}

	public static BillResponse parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			BillResponse o = new BillResponse();
			// Both codes fall back to 4 rather than 0, so a reply that lacks them never reads as
			// success.
			o.code = jsonObject.optInt("code", 4);
			o.errorCode = jsonObject.optInt("errorCode", 4);
			o.cursor = jsonObject.optString("cursor", null);
			// A missing hasMore reads as 0, so the page counts as the last one.
			o.hasMore = jsonObject.optInt("hasMore");
			JSONArray recordsArray = jsonObject.optJSONArray("records");
			for (int i = 0; recordsArray != null && i < recordsArray.length(); i++) {
				// getJSONObject throws on a non-object element, and BillRecord.parse can throw
				// too. Either failure is caught below and rewrapped, so one bad row fails the
				// whole page. records is never null, even without a "records" array.
				o.records.add(BillRecord.parse(recordsArray.getJSONObject(i)));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
