/*
 * Mutable holder for one inbox message, filled through its setters: sender name, time in
 * milliseconds, number, body and type.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 收件箱中的一条短信
 */
public class SmsInfo implements Serializable {

	private static final long serialVersionUID = 4301862241875511063L;

	// 联系人
	private String name;
	// 时间（毫秒）
	private long date;
	// 号码
	private String phoneNumber;
	// 内容
	private String smsbody;
	// 类型
	private String type;

	/**
	 * name and type have setters but no getters, so this class cannot return them.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSmsbody() {
		return smsbody;
	}

	public void setSmsbody(String smsbody) {
		this.smsbody = smsbody;
	}

	public void setType(String type) {
		this.type = type;
	}

}
