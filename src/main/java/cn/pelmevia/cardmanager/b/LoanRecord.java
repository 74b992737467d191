/*
 * Parses a loan application history reply. The top-level object keeps the code and a list of
 * records, and each record is itself a LoanRecord holding one application's fields. parse is the
 * only place fields are filled, and any exception while reading is rethrown as Ka360Exception.
 */
package cn.pelmevia.cardmanager.b;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 借款申请记录: 列表(records, code 0 为有结果)和其中一条(金额、期限、贷款类型、申请人、手机、时间,
 * 没受理时的原因 errorMessage, 受理时为空)
 */
public class LoanRecord {

	private int code;
	/**
	 * Only the top-level object fills this; each entry's own list stays empty and its code stays
	 * 0.
	 */
	private ArrayList<LoanRecord> records = new ArrayList<LoanRecord>();
	private int amount;
	private int months;
	private int loanType;
	private String userName;
	private String mobile;
	private String time;
	private String errorMessage;

	public int getCode() {
		return code;
	}

	public ArrayList<LoanRecord> getRecords() {
		return records;
	}

	public int getAmount() {
		return amount;
	}

	public int getMonths() {
		return months;
	}

	public int getLoanType() {
		return loanType;
	}

	public String getUserName() {
		return userName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTime() {
		return time;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public static LoanRecord parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			LoanRecord o = new LoanRecord();
			o.code = jsonObject.optInt("code", 4);
			JSONArray list = jsonObject.optJSONArray("records");
			// A missing records array leaves the list empty; an entry that is not an object throws
			// and aborts the whole parse.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				LoanRecord r = new LoanRecord();
				r.amount = item.optInt("amount");
				r.months = item.optInt("months");
				r.loanType = item.optInt("loanType");
				r.userName = item.optString("userName");
				r.mobile = item.optString("mobile");
				r.time = item.optString("time");
				// optString gives an empty string when the key is absent, so a record without
				// errorMessage reads the same as an accepted one.
				r.errorMessage = item.optString("errorMessage");
				o.records.add(r);
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
