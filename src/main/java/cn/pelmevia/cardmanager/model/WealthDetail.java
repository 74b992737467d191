/*
 * Parses the wealth home summary from JSON into fields that parse alone sets. Counts default to 0
 * and every money field defaults to the text 0.00, so a partial reply still yields values that can
 * be displayed.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 理财首页的汇总: 银行卡(张数、储蓄卡余额合计、信用卡欠款合计)、余额宝(个数、金额、累计与昨日收益)、
 * 支付宝(个数、余额合计); resultCode 0 为成功
 */
public class WealthDetail implements Serializable {

	private static final long serialVersionUID = -1049337584013561227L;

	private int resultCode;
	private int bankCount;
	private String bankBalance;
	private String creditDebt;
	private int fundCount;
	private String fundBalance;
	private String fundTotalEarn;
	private String fundYesterdayEarn;
	private int alipayCount;
	private String alipayBalance;

	public int getResultCode() {
		return resultCode;
	}

	public int getBankCount() {
		return bankCount;
	}

	public String getBankBalance() {
		return bankBalance;
	}

	public String getCreditDebt() {
		return creditDebt;
	}

	public int getFundCount() {
		return fundCount;
	}

	public String getFundBalance() {
		return fundBalance;
	}

	public String getFundTotalEarn() {
		return fundTotalEarn;
	}

	public String getFundYesterdayEarn() {
		return fundYesterdayEarn;
	}

	public int getAlipayCount() {
		return alipayCount;
	}

	public String getAlipayBalance() {
		return alipayBalance;
	}

	public static WealthDetail parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			WealthDetail o = new WealthDetail();
			// A missing resultCode becomes 4, never success.
			o.resultCode = jsonObject.optInt("resultCode", 4);
			// Counts have no explicit fallback, so a missing count reads as 0, the same as a real
			// zero.
			o.bankCount = jsonObject.optInt("bankCount");
			// The fallback applies only when the key is missing: {"resultCode":0,"bankCount":2}
			// gives bankBalance "0.00" and bankCount 2, while a value that is present is kept as
			// its text.
			o.bankBalance = jsonObject.optString("bankBalance", "0.00");
			o.creditDebt = jsonObject.optString("creditDebt", "0.00");
			o.fundCount = jsonObject.optInt("fundCount");
			o.fundBalance = jsonObject.optString("fundBalance", "0.00");
			o.fundTotalEarn = jsonObject.optString("fundTotalEarn", "0.00");
			o.fundYesterdayEarn = jsonObject.optString("fundYesterdayEarn", "0.00");
			o.alipayCount = jsonObject.optInt("alipayCount");
			o.alipayBalance = jsonObject.optString("alipayBalance", "0.00");
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
