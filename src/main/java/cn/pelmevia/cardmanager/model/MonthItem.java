/*
 * Mutable entry for the month picker: either a year header, or a month that records where that
 * month sits in the detail list.
 */
package cn.pelmevia.cardmanager.model;

import java.io.Serializable;

/**
 * 月份选择的一项: type 0 是年份标题, 1 是月份; position 是该月在明细列表里的位置
 */
public class MonthItem implements Serializable {

	private static final long serialVersionUID = 6897442722413774884L;

	private int type;
	private String year;
	private String month;
	/**
	 * Stored as given; nothing here checks it against the size of the list.
	 */
	private int position;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** 同 getType */
	public int getItemType() {
		return type;
	}
}
