/*
 * Mutable holder for one reminder row. CardDatabase builds these from today's card bill and repay
 * days and from system messages, then sorts them by createTime.
 */
package cn.pelmevia.cardmanager.b;

import java.io.Serializable;

/**
 * 一条提醒: 系统消息表 T_US_SYSMSG 的一行(见 CardDatabase.getReminders).
 * type 1 网页消息, 5 账单日, 6 还款日, 7 账务更新, 12 升级; 时间为 "yyyy-MM-dd HH:mm:ss".
 */
public class Reminder implements Serializable {

	private static final long serialVersionUID = -1766566300925848446L;

	private String autoId;
	private String content;
	private String createTime;
	private String expireTime;
	private String target;
	private int type;

	/**
	 * For card reminders this is the card's C_UUID, the same value as target; for system messages
	 * it is M_ID.
	 */
	public String getAutoId() {
		return autoId;
	}

	public void setAutoId(String autoId) {
		this.autoId = autoId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Compared as a string when sorting and clearing, so it must keep the fixed-width format to
	 * order correctly.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	/** 提醒指向的东西(账单日、还款日提醒为卡的 uuid) */
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
