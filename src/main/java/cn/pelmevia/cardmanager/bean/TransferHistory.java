/*
 * Holds one row of a transfer history list: its id, payee name, time, amount and status text, all
 * as strings. TransferHistoryList.parse builds each row through the static parse below. The
 * animtion flag is never read from JSON and stays false until a caller sets it.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TransferHistory implements Serializable {
	private static final long serialVersionUID = 1056184457028830899L;
	
	private String transferId;
	private String inUserName;
	private String transTime;
	/**
	 * The amount is kept as the raw string from the reply, unlike the double amount in
	 * TransferExplainHistory.
	 */
	private String amount;
	private String transStatusDesc;
	
	/**
	 * This is local display state only: parse never touches it, and every new row starts with
	 * false.
	 */
	private boolean animtion = false;

	
	
	public String getTransferId() {
		return transferId;
	}
	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}
	public String getInUserName() {
		return inUserName;
	}
	public void setInUserName(String inUserName) {
		this.inUserName = inUserName;
	}
	public String getTransTime() {
		return transTime;
	}
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getTransStatusDesc() {
		return transStatusDesc;
	}
	public void setTransStatusDesc(String transStatusDesc) {
		this.transStatusDesc = transStatusDesc;
	}
	
	public boolean isAnimtion() {
		return animtion;
	}
	public void setAnimtion(boolean animtion) {
		this.animtion = animtion;
	}
	/**
	 * Reads five string fields. No result or message is read, since this class does not extend
	 * Result. Any failure is rethrown through Ka360Exception.json.
	 */
	public static TransferHistory parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			TransferHistory transfers = new TransferHistory();
			transfers.setTransferId(JsonUtils.getString(jsonObject, "transferId"));
			transfers.setInUserName(JsonUtils.getString(jsonObject, "inUserName"));
			transfers.setTransTime(JsonUtils.getString(jsonObject, "transTime"));
			transfers.setAmount(JsonUtils.getString(jsonObject, "amount"));
			transfers.setTransStatusDesc(JsonUtils.getString(jsonObject, "transStatusDesc"));
			return transfers;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}
