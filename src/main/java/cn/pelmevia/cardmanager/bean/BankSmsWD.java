package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 短信页面按银行汇总：最新一条短信、未读数、总数
 */
public class BankSmsWD implements Serializable {

	private static final long serialVersionUID = -6412397745612954217L;

	// 银行ID
	private int bank_id;
	// 银行名称
	private String bank_name;
	// 银行logo资源名
	private String logo;
	// 最新短信内容
	private String sms;
	// 未读数
	private int WD;
	// 全部条数
	private int AL;

	public void setBank_id(int bank_id) {
		this.bank_id = bank_id;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public int getWD() {
		return WD;
	}

	public void setWD(int WD) {
		this.WD = WD;
	}

	public int getAL() {
		return AL;
	}

	public void setAL(int AL) {
		this.AL = AL;
	}

}
