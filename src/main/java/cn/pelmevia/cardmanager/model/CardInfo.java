/*
 * Result of one import run. The constructor fixes number, type, uuid and existing, and only hidden
 * can change afterwards; it starts false until setHidden is called.
 */
package cn.pelmevia.cardmanager.model;

import java.io.Serializable;

/**
 * 一次导入(短信、邮箱、网银)找到的卡: 卡号、类型(0 借记卡, 1 信用卡)、本地卡片的 uuid、是否本来已有
 */
public class CardInfo implements Serializable {

	private static final long serialVersionUID = -7702526950262950131L;

	private String cardNumber;
	private int cardType;
	private String uuid;
	private boolean existing;
	private boolean hidden;

	public CardInfo(String cardNumber, int cardType, String uuid, boolean existing) {
		this.cardNumber = cardNumber;
		this.cardType = cardType;
		this.uuid = uuid;
		this.existing = existing;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public int getCardType() {
		return cardType;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isExisting() {
		return existing;
	}

	/**
	 * 服务器标为不显示的卡(如已注销)
	 */
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
