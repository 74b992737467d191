/*
 * Mutable form holder for a quick-loan application, filled through setters with no validation. The
 * amount and the term are whole ints, so this class cannot hold fractional values for either.
 */
package cn.pelmevia.cardmanager.model;

/**
 * 快速贷(个人 type 1, 企业 type 2)的申请: 金额(元)、期限(月)、用途、优先条件、用款时间、手机与验证码;
 * 0 为还没选
 */
public class LoanParams {

	private int money;
	private int months;
	/**
	 * Stored as given; values other than 1 and 2 are not rejected here.
	 */
	private int type;
	private int use;
	private int priority;
	private int useTime;
	private String phone;
	private String authCode;

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getMonths() {
		return months;
	}

	public void setMonths(int months) {
		this.months = months;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUse() {
		return use;
	}

	public void setUse(int use) {
		this.use = use;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
}
