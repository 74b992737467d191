/*
 * Describes one named analysis rule with an id, a name (bsa_analytics), a type, a status and a
 * last-update time. The six bsa_type_N constants hold the values 1 to 6, each equal to its suffix.
 * setBsa_type and the constructor accept any int, however, so nothing here limits the type field
 * to those constants.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 查询短信分析
 *
 */
public class BankSmScanRegex implements Serializable {

	/**
	 * Fixed serialization version id. Keep it unchanged so that stored instances still
	 * deserialize.
	 */
	private static final long serialVersionUID = -5073737358049717417L;
	public static final int bsa_type_1 = 1;
	public static final int bsa_type_2 = 2;
	public static final int bsa_type_3 = 3;
	public static final int bsa_type_4 = 4;
	public static final int bsa_type_5 = 5;
	public static final int bsa_type_6 = 6;


	// 唯一值
	private int bsa_id;
	// 分析名称
	private String bsa_analytics;
	// 分析类型
	private int bsa_type;
	// 状态
	private int status;
	// 最后更新时间
	private String last_update_time;

	public BankSmScanRegex() {

	}

	/**
	 * Sets only the id, name and type. status stays 0 and last_update_time stays null until their
	 * setters are called. The super() call goes to Object and adds nothing.
	 */
	public BankSmScanRegex(int bsa_id, String bsa_analytics, int bsa_type) {
		super();
		this.bsa_id = bsa_id;
		this.bsa_analytics = bsa_analytics;
		this.bsa_type = bsa_type;
	}

	public int getBsa_id() {
		return bsa_id;
	}

	public void setBsa_id(int bsa_id) {
		this.bsa_id = bsa_id;
	}

	public String getBsa_analytics() {
		return bsa_analytics;
	}

	public void setBsa_analytics(String bsa_analytics) {
		this.bsa_analytics = bsa_analytics;
	}

	public int getBsa_type() {
		return bsa_type;
	}

	public void setBsa_type(int bsa_type) {
		this.bsa_type = bsa_type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLast_update_time() {
		return last_update_time;
	}

	public void setLast_update_time(String last_update_time) {
		this.last_update_time = last_update_time;
	}
}
