/*
 * Holds one year-and-month entry of a history month list, read by the static parse from the "year"
 * and "month" keys. TransferHistoryList.parse calls it for each element of "monthList".
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TransferHistoryTime implements Serializable {
	private static final long serialVersionUID = 1903428897950512693L;
	
	private int year;
	private int month;
	/**
	 * Never read from JSON; it starts at -1 and changes only through setChangeColor.
	 */
	private int isChangeColor = -1;
	
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	/**
	 * Returns an int despite the is- prefix, so it does not act as a boolean bean getter.
	 */
	public int isChangeColor() {
		return isChangeColor;
	}
	public void setChangeColor(int isChangeColor) {
		this.isChangeColor = isChangeColor;
	}
	public static TransferHistoryTime parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			TransferHistoryTime historyTime = new TransferHistoryTime();
			historyTime.setYear(JsonUtils.getInt(jsonObject, "year"));
			historyTime.setMonth(JsonUtils.getInt(jsonObject, "month"));
			return historyTime;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}
