/*
 * Minimal bank row for the card header, holding only code and name; getBankName reads the same
 * field as getName.
 */
package cn.pelmevia.cardmanager.model;

import java.io.Serializable;

/**
 * 卡片页头上的银行: 基础数据 T_KB_BANK 的一行, 见 CardDatabase.getBankInfo(int).
 */
public class BankInfo2 implements Serializable {

	private static final long serialVersionUID = 6214090452305962727L;

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getBankName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
