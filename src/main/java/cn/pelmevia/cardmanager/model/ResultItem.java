/*
 * Mutable pair of a name and a failure reason for one row; both are set and read as plain strings.
 */
package cn.pelmevia.cardmanager.model;

/**
 * 更新失败列表的一行: 邮箱或银行名, 失败原因
 */
public class ResultItem {

	private String name;
	private String reason;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
