/*
 * Holds the details of one transfer from a server reply, plus the result code and message it
 * inherits from Result. The static parse reads each field from a JSONObject. toJsonString writes a
 * reduced JSON form that keeps only four of the fields. TransferTotal builds on both: its parse
 * calls this parse for a nested "transfer" object, and its own toJsonString embeds this reduced
 * form. Because toJsonString drops most fields, parsing its output again gives back only the
 * transfer id, last date, status and payee name.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TransferExplainHistory extends Result implements Serializable {
	private static final long serialVersionUID = 8185718081961396776L;
	
	private String transferId;
	private String lastDate;
	private String transStatusDesc;
	private int transStatus;
	private String transStatusDetail;
	private double amount;
	private double fee;
	private String outUserName;
	private String outBankName;
	private String payAccountCard;
	private String inUserName;
	private String inBankName;
	private String inAccountCard;
	private String transId;
	private String transTime;
	private String code;
	public String getTransferId() {
		return transferId;
	}
	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}
	public String getLastDate() {
		return lastDate;
	}
	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
	public int getTransStatus() {
		return transStatus;
	}
	public void setTransStatus(int transStatus) {
		this.transStatus = transStatus;
	}
	public String getTransStatusDesc() {
		return transStatusDesc;
	}
	public void setTransStatusDesc(String transStatusDesc) {
		this.transStatusDesc = transStatusDesc;
	}
	public String getTransStatusDetail() {
		return transStatusDetail;
	}
	public void setTransStatusDetail(String transStatusDetail) {
		this.transStatusDetail = transStatusDetail;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public double getFee() {
		return fee;
	}
	public void setFee(double fee) {
		this.fee = fee;
	}
	public String getOutUserName() {
		return outUserName;
	}
	public void setOutUserName(String outUserName) {
		this.outUserName = outUserName;
	}
	public String getOutBankName() {
		return outBankName;
	}
	public void setOutBankName(String outBankName) {
		this.outBankName = outBankName;
	}
	public String getPayAccountCard() {
		return payAccountCard;
	}
	public void setPayAccountCard(String payAccountCard) {
		this.payAccountCard = payAccountCard;
	}
	
	public String getInUserName() {
		return inUserName;
	}
	public void setInUserName(String inUserName) {
		this.inUserName = inUserName;
	}
	public String getInBankName() {
		return inBankName;
	}
	public void setInBankName(String inBankName) {
		this.inBankName = inBankName;
	}
	public String getInAccountCard() {
		return inAccountCard;
	}
	public void setInAccountCard(String inAccountCard) {
		this.inAccountCard = inAccountCard;
	}
	public String getTransId() {
		return transId;
	}
	public void setTransId(String transId) {
		this.transId = transId;
	}
	public String getTransTime() {
		return transTime;
	}
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * Builds one instance from one reply object. The result code is read with 4 as its fallback
	 * and the message with an empty string. The other string and double reads pass no fallback, so
	 * JsonUtils decides what a missing key yields. Any exception raised while reading is caught
	 * and rethrown as the Ka360Exception that Ka360Exception.json builds from it, so callers
	 * handle a single checked type.
	 */
	public static TransferExplainHistory parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			TransferExplainHistory history = new TransferExplainHistory();
			history.setResult(JsonUtils.getInt(jsonObject, "result", 4));
			history.setMes(JsonUtils.getString(jsonObject, "mes", ""));
			history.setTransferId(JsonUtils.getString(jsonObject, "transferId"));
			history.setLastDate(JsonUtils.getString(jsonObject, "lastDate"));
			history.setTransStatusDesc(JsonUtils.getString(jsonObject, "transStatusDesc"));
			// -1 is passed as the fallback for transStatus; no other field in this method gets a
			// numeric fallback.
			history.setTransStatus(JsonUtils.getInt(jsonObject, "transStatus", -1));
			history.setTransStatusDetail(JsonUtils.getString(jsonObject, "transStatusDetail"));
			history.setAmount(JsonUtils.getDouble(jsonObject, "amount"));
			history.setFee(JsonUtils.getDouble(jsonObject, "fee"));
			history.setOutUserName(JsonUtils.getString(jsonObject, "outUserName"));
			history.setOutBankName(JsonUtils.getString(jsonObject, "outBankName"));
			history.setPayAccountCard(JsonUtils.getString(jsonObject, "payAccountCard"));
			history.setInUserName(JsonUtils.getString(jsonObject, "inUserName"));
			history.setInBankName(JsonUtils.getString(jsonObject, "inBankName"));
			history.setInAccountCard(JsonUtils.getString(jsonObject, "inAccountCard"));
			history.setTransId(JsonUtils.getString(jsonObject, "transId"));
			// The time comes from the reply key "strTransTime", not "transTime" as in
			// TransferHistory.
			history.setTransTime(JsonUtils.getString(jsonObject, "strTransTime"));
			// The code comes from the key "resCode" and is kept apart from the integer result that
			// Result holds.
			history.setCode(JsonUtils.getString(jsonObject, "resCode"));
			return history;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
	/**
	 * Serializes only transferId, lastDate, transStatus and inUserName. Amount, fee, names of
	 * banks and account fields are left out. A HashMap feeds the JSONObject, so the key order in
	 * the output string is not fixed.
	 */
	public String toJsonString() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("transferId", transferId);
		map.put("lastDate", lastDate);
		// transStatus is an int, so it is written as a JSON number; for example, it is -1 when
		// parse found no status.
		map.put("transStatus", transStatus);
		map.put("inUserName", inUserName);
		return (new JSONObject(map)).toString();
	}

}
