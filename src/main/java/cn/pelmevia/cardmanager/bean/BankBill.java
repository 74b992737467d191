/*
 * Serializable record of one card bill with amounts, a date and ids, convertible both ways to a
 * flat JSON object. toJsonString writes eleven uppercase keys and parse reads the same eleven
 * back, so a string from one can be wrapped in a JSONObject and fed to the other. c_holder and
 * repay take part in neither and are lost on that round trip.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BankBill implements Serializable {
	private static final long serialVersionUID = 5558919826330214039L;

	/** 主键ID **/
	private String id;

	/** 银行卡号后4位 **/
	private String card_4no;

	/** 账单日 **/
	private long bill_date;

	/** 本期入账额 **/
	private double current_income;

	/** 本期支出额 **/
	private double current_outlay;

	/** 银行卡ID **/
	private String bank_card_id;

	/** 邮箱地址 **/
	private String mailbox;

	/** 应还总额 **/
	private double allrepay;

	/** 最小还款额 **/
	private double minrepay;

	private int bank_id;

	/**
	 * Written and read under the key TOTLALSUM, spelled as the field is; changing the key on only
	 * one side breaks the round trip between toJsonString and parse.
	 */
	private double totlalSum;

	/**
	 * Neither c_holder nor repay is set by parse or written by toJsonString; they change only
	 * through their setters.
	 */
	private String c_holder;

	private int repay;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCard_4no() {
		return card_4no;
	}

	public void setCard_4no(String card_4no) {
		this.card_4no = card_4no;
	}

	public long getBill_date() {
		return bill_date;
	}

	public void setBill_date(long bill_date) {
		this.bill_date = bill_date;
	}

	public double getCurrent_income() {
		return current_income;
	}

	public void setCurrent_income(double current_income) {
		this.current_income = current_income;
	}

	public double getCurrent_outlay() {
		return current_outlay;
	}

	public void setCurrent_outlay(double current_outlay) {
		this.current_outlay = current_outlay;
	}

	public String getBank_card_id() {
		return bank_card_id;
	}

	public void setBank_card_id(String bank_card_id) {
		this.bank_card_id = bank_card_id;
	}

	public String getMailbox() {
		return mailbox;
	}

	public void setMailbox(String mailbox) {
		this.mailbox = mailbox;
	}

	public double getAllrepay() {
		return allrepay;
	}

	public void setAllrepay(double allrepay) {
		this.allrepay = allrepay;
	}

	public double getMinrepay() {
		return minrepay;
	}

	public void setMinrepay(double minrepay) {
		this.minrepay = minrepay;
	}

	public int getBank_id() {
		return bank_id;
	}

	public void setBank_id(int bank_id) {
		this.bank_id = bank_id;
	}

	public double getTotlalSum() {
		return totlalSum;
	}

	public void setTotlalSum(double totlalSum) {
		this.totlalSum = totlalSum;
	}

	public String getC_holder() {
		return c_holder;
	}

	public void setC_holder(String c_holder) {
		this.c_holder = c_holder;
	}

	public int getRepay() {
		return repay;
	}

	public void setRepay(int repay) {
		this.repay = repay;
	}

	/**
	 * Builds a HashMap of the eleven fields and wraps it in a JSONObject, so the key order in the
	 * output string is not fixed; numeric fields are boxed, for example bill_date becomes a Long
	 * and the amounts become Doubles.
	 */
	public String toJsonString() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ID", getId());
		map.put("CARD_4NO", getCard_4no());
		map.put("BILL_DATE", getBill_date());
		map.put("CURRENT_INCOME", getCurrent_income());
		map.put("CURRENT_OUTLAY", getCurrent_outlay());
		map.put("BANK_CARD_ID", getBank_card_id());
		map.put("MAILBOX", getMailbox());
		map.put("ALLREPAY", getAllrepay());
		map.put("MINREPAY", getMinrepay());
		map.put("BANK_ID", getBank_id());
		map.put("TOTLALSUM", getTotlalSum());

		JSONObject jsonObject = new JSONObject(map);

		return jsonObject.toString();
	}

	/**
	 * Each key is read with a JsonUtils overload matching the field type: BILL_DATE as a long, the
	 * amounts and TOTLALSUM as doubles, BANK_ID as an int, and the rest as strings.
	 */
	public static BankBill parse(JSONObject jsonObject) throws Ka360Exception {

		try {
			BankBill result = new BankBill();
			
			result.setId(JsonUtils.getString(jsonObject, "ID"));
			result.setCard_4no(JsonUtils.getString(jsonObject, "CARD_4NO"));			
			result.setBill_date(JsonUtils.getLong(jsonObject, "BILL_DATE"));
			result.setCurrent_income(JsonUtils.getDouble(jsonObject, "CURRENT_INCOME"));			
			result.setCurrent_outlay(JsonUtils.getDouble(jsonObject, "CURRENT_OUTLAY"));			
			result.setBank_card_id(JsonUtils.getString(jsonObject, "BANK_CARD_ID"));			
			result.setMailbox(JsonUtils.getString(jsonObject, "MAILBOX"));			
			result.setAllrepay(JsonUtils.getDouble(jsonObject, "ALLREPAY"));			
			result.setMinrepay(JsonUtils.getDouble(jsonObject, "MINREPAY"));			
			result.setBank_id(JsonUtils.getInt(jsonObject, "BANK_ID"));
			result.setTotlalSum(JsonUtils.getDouble(jsonObject, "TOTLALSUM"));
			
			return result;
		} catch (Exception e) {
			// Any failure is rewrapped through Ka360Exception.json, so callers see a
			// Ka360Exception.
			throw Ka360Exception.json(e);
		}
	}
	
}
