/*
 * Mutable form holder for one other-loan application, filled field by field through setters and
 * read back through getters. No setter validates or converts anything, so an empty name, a
 * malformed id card or a zero option is stored as given, and any check has to happen outside this
 * class.
 */
package cn.pelmevia.cardmanager.model;

/**
 * 其它贷款(抵押 type 3, 保单 type 4, 低息 type 5)的申请: 姓名、身份证、地区、金额(元)、
 * 抵押物、保单金额、投保时间、用款时间、手机与验证码; 选项 0 为还没选
 */
public class LoanApplyRequest {

	/**
	 * Stored as given; values other than 3, 4 and 5 are not rejected here.
	 */
	private int type;
	private String name;
	private String idCard;
	private String zoneId;
	/**
	 * Kept as text, unlike the int money in LoanParams, so decimal input is not truncated here.
	 */
	private String money;
	private int collateralType;
	private int policyAmount;
	private int insuredTime;
	private int useTime;
	private String phone;
	private String authCode;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getCollateralType() {
		return collateralType;
	}

	public void setCollateralType(int collateralType) {
		this.collateralType = collateralType;
	}

	public int getPolicyAmount() {
		return policyAmount;
	}

	public void setPolicyAmount(int policyAmount) {
		this.policyAmount = policyAmount;
	}

	public int getInsuredTime() {
		return insuredTime;
	}

	public void setInsuredTime(int insuredTime) {
		this.insuredTime = insuredTime;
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
