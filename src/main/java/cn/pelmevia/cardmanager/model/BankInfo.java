/*
 * Plain bean for one importable bank row, filled through setters by the database code. getIconName
 * reads the same field as getIcon, and getEbankType the same as getStatus.
 */
package cn.pelmevia.cardmanager.model;

import java.io.Serializable;

/**
 * 可从网银导入的银行(某一卡种): 基础数据 T_KB_BANK 与 T_KB_BANK_EBANK 的一行, 见 CardDatabase.queryBanks.
 */
public class BankInfo implements Serializable {

	private static final long serialVersionUID = -2263771826414926021L;

	private int id;
	private String code;
	private String name;
	private String icon;
	/**
	 * Defaults to 0, so an object built without setType reads as a debit card.
	 */
	private int type;
	/**
	 * Defaults to 0, so an object built without setStatus reads as importable.
	 */
	private int status;
	/**
	 * Defaults to 0, the e-bank route, when setLoginType is never called.
	 */
	private int loginType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 银行图标的 drawable 名 */
	public String getIcon() {
		return icon;
	}

	public String getIconName() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/** 卡种: 0 借记卡 1 信用卡 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** 0 可从网银导入, 1 暂不支持 */
	public int getStatus() {
		return status;
	}

	public int getEbankType() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** 添加信用卡的方式: 0 网银 1 邮箱 2 两者 */
	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
}
