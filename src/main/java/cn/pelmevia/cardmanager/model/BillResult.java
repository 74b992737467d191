/*
 * Parsed current credit-card statement, read-only after parse. getLimit, getIntegral and
 * getStatementMonth return the same fields as getCreditLimit, getPoints and getBillDate.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 信用卡本期账单: 账单日(yyyy-MM-dd)、应还金额、到期还款日(yyyy-MM-dd)、额度、积分; code 0 为成功
 */
public class BillResult implements Serializable {

	private static final long serialVersionUID = 4753695184567738228L;

	private int code;
	private String billDate;
	private String repayAmount;
	private String repayDate;
	private String creditLimit;
	private String points;

	public int getCode() {
		return code;
	}

	public String getBillDate() {
		return billDate;
	}

	public String getRepayAmount() {
		return repayAmount;
	}

	public String getRepayDate() {
		return repayDate;
	}

	public String getCreditLimit() {
		return creditLimit;
	}

	public String getPoints() {
		return points;
	}

	/** 额度, 同 getCreditLimit */
	public String getLimit() {
		return creditLimit;
	}

	/** 积分, 同 getPoints */
	public String getIntegral() {
		return points;
	}

	/** 账单日, 同 getBillDate */
	public String getStatementMonth() {
		return billDate;
	}

	public static BillResult parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			BillResult o = new BillResult();
			// Falls back to 4, so a reply missing "code" is not taken as success.
			o.code = jsonObject.optInt("code", 4);
			// Only billDate falls back to "", so getBillDate and getStatementMonth never return
			// null after parse, while the other text fields can.
			o.billDate = jsonObject.optString("billDate", "");
			o.repayAmount = jsonObject.optString("repayAmount", null);
			o.repayDate = jsonObject.optString("repayDate", null);
			o.creditLimit = jsonObject.optString("creditLimit", null);
			o.points = jsonObject.optString("points", null);
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
