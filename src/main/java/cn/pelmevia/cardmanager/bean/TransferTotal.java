/*
 * Parses a reply carrying day and month usage figures, a transfer id, an alert text and optionally
 * one nested transfer. It can also write the usage figures back out as JSON. parse runs
 * TransferExplainHistory.parse on the nested "transfer" object only when the reply has one.
 * toJsonString embeds that transfer's reduced JSON under the same key, so after a write and a
 * second parse the nested transfer keeps just four fields.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferTotal extends Result{
	private static final long serialVersionUID = 1716314015931991382L;
	
	private double dayUse;// 当天离线还款使用的金额
	private double dayTotal;// 当天对应离线还款一共的使用amt
	private double monthUse;// 当月离线还款使用的金额
	private double monthTotal;// 当月对应离线还款一共的使用amt
	private String transferId;// 对应transferExplainHistory的transferId
	private String alert;// 提示信息
	private TransferExplainHistory transferExplainHistory;
	
	public double getDayUse() {
		return dayUse;
	}
	public void setDayUse(double dayUse) {
		this.dayUse = dayUse;
	}
	public double getDayTotal() {
		return dayTotal;
	}
	public void setDayTotal(double dayTotal) {
		this.dayTotal = dayTotal;
	}
	public double getMonthUse() {
		return monthUse;
	}
	public void setMonthUse(double monthUse) {
		this.monthUse = monthUse;
	}
	public double getMonthTotal() {
		return monthTotal;
	}
	public void setMonthTotal(double monthTotal) {
		this.monthTotal = monthTotal;
	}
	public TransferExplainHistory getTransferExplainHistory() {
		return transferExplainHistory;
	}
	public void setTransferExplainHistory(TransferExplainHistory transferExplainHistory) {
		this.transferExplainHistory = transferExplainHistory;
	}
	public String getTransferId() {
		return transferId;
	}
	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}
	
	public String getAlert() {
		return alert;
	}
	public void setAlert(String alert) {
		this.alert = alert;
	}
	/**
	 * Writes the four usage figures and, when a transfer is attached, its reduced JSON under
	 * "transfer". transferId, alert and the result and message from Result are not written.
	 */
	public String toJsonString() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dayUse", getDayUse());
		map.put("dayTotal", getDayTotal());
		map.put("monthUse", getMonthUse());
		map.put("monthTotal", getMonthTotal());
		if(transferExplainHistory != null){
			try {
				// The transfer's string is parsed back into a JSONObject so that it nests as an
				// object rather than as a quoted string. If that fails, the error is printed and
				// the output goes on without "transfer".
				map.put("transfer", new JSONObject(getTransferExplainHistory().toJsonString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return (new JSONObject(map)).toString();
	}
	/**
	 * Unlike the other Result parsers here, every field is read whatever the result code is.
	 * Failures are rethrown through Ka360Exception.json.
	 */
	public static TransferTotal parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			TransferTotal total = new TransferTotal();
			total.setResult(JsonUtils.getInt(jsonObject, "result", 4));
			total.setMes(JsonUtils.getString(jsonObject, "mes", ""));
			total.setDayUse(JsonUtils.getDouble(jsonObject, "dayUse"));
			// dayTotal gets 10000 as its fallback and monthTotal gets 50000 below; dayUse and
			// monthUse are read with no fallback.
			total.setDayTotal(JsonUtils.getDouble(jsonObject, "dayTotal", 10000));
			total.setMonthUse(JsonUtils.getDouble(jsonObject, "monthUse"));
			total.setMonthTotal(JsonUtils.getDouble(jsonObject, "monthTotal", 50000));
			total.setTransferId(JsonUtils.getString(jsonObject, "transferId"));
			total.setAlert(JsonUtils.getString(jsonObject, "alert"));
			// A null fallback marks an absent "transfer" key, so the nested parse runs only when
			// the reply includes one. An exception from the nested parse is caught below and
			// rethrown through Ka360Exception.json.
			JSONObject transfer = JsonUtils.getJSONObject(jsonObject, "transfer", null);
			if(transfer != null){
				total.setTransferExplainHistory(TransferExplainHistory.parse(transfer));
			}
			return total;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}
