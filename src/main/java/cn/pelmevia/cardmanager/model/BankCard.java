/*
 * Holds one wallet card, filled either through setters for a card found on the device or by parse
 * from the server's JSON. Only parse marks a card synced. Many getters are aliases over a single
 * field, so changing that field changes what every page reads under any of its names. equals and
 * hashCode together decide when two objects are the same card.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 钱包里的一张银行卡: 本机的卡(短信扫描或手动添加, 见 CardDatabase.getAllCards)或服务器上网银导入的卡.
 * 各页面用不同的名字读同一项: 卡号 getCardNo/getCardId/getCardNumber, 尾号 getLastFour/getTailNumber/getTailNo,
 * 卡种 getType/getKind/getCardType(0 借记卡 1 信用卡), 额度 getAmount/getCreditLimit/getTotalAmount,
 * 账单日 getBillDay/getPeriod/getDetailType/getDateLimit, 背景 getBgResource/getColorRes/getBackgroundRes,
 * 上次更新时间 getUpdateTime/getNetTime/getQueryLastTime("yyyy-MM-dd HH:mm:ss"), 刷新方式 getRefreshMode/getEbankState.
 */
public class BankCard implements Serializable {

	private static final long serialVersionUID = 3046409186734519371L;

	/**
	 * Kept apart from uuid and serverId: equals never compares it.
	 */
	private String id;
	private String uuid;
	/**
	 * equals compares this with the other card's uuid, so an uploaded device card and its server
	 * copy match each other.
	 */
	private String serverId;
	private boolean localOnly;
	/**
	 * Only whether this is null is read, through isTemporary; no getter returns the value itself.
	 */
	private String tempId;
	private String style;
	private String accountId;
	private String accountUuid;
	private String ebankAccount;
	/**
	 * Filled by optInt in parse, so a server card without bankId gets 0.
	 */
	private int bankId;
	private String bankCode;
	/**
	 * parse uses optInt, so a server card with no type reads as 0, a debit card.
	 */
	private int type;
	private String cardNo;
	private String alias;
	private String ownerId;
	private String ownerName;
	/**
	 * Kept as the server's text; this class never does arithmetic on it.
	 */
	private String balance;
	private String creditLimit;
	private String billDay;
	private String repayDay;
	/**
	 * parse never sets this, so it stays 0 on server cards unless setDays is called.
	 */
	private int days;
	/**
	 * parse reads it with optInt, so a missing value gives 0.
	 */
	private int daysLeft;
	private String updateTime;
	/**
	 * parse never sets this, so server cards read as mode 0 unless setRefreshMode is called.
	 */
	private int refreshMode;
	/**
	 * parse never sets this, so a server card shows color 0 until setColor is called.
	 */
	private int color;
	/**
	 * parse sets this to true; device cards keep false until setSynced changes it.
	 */
	private boolean synced;
	private boolean localRecords;
	private boolean trustedBalance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	/** 只在本机、服务器上还没有的卡 */
	public boolean isLocalOnly() {
		return localOnly;
	}

	public void setLocalOnly(boolean localOnly) {
		this.localOnly = localOnly;
	}

	/** 刚添加、还在等服务器编号的卡 */
	public boolean isTemporary() {
		// Any non-null tempId counts as temporary, including an empty string; clearing it needs
		// setTempId(null).
		return tempId != null;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/** 导入这张卡的账户 */
	public String getAccountUuid() {
		return accountUuid;
	}

	public void setAccountUuid(String accountUuid) {
		this.accountUuid = accountUuid;
	}

	/** 是网银导入的账户(而不是本机找到的卡) */
	public boolean isAccount() {
		// Both null and an empty string mean no account, so a card parsed without "accountId"
		// counts as a device card.
		return accountId != null && accountId.length() > 0;
	}

	/** 网银登录账号, 本机的卡为空 */
	public String getEbankAccount() {
		return ebankAccount;
	}

	public void setEbankAccount(String ebankAccount) {
		this.ebankAccount = ebankAccount;
	}

	public int getBankId() {
		return bankId;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public int getType() {
		return type;
	}

	public int getKind() {
		return type;
	}

	public int getCardType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getCardId() {
		return cardNo;
	}

	public String getCardNumber() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getLastFour() {
		// A 16-character number returns its last 4 characters. A null number, or one of 4
		// characters or fewer, comes back unchanged, so callers can still get null here.
		return cardNo == null || cardNo.length() <= 4 ? cardNo : cardNo.substring(cardNo.length() - 4);
	}

	public String getTailNumber() {
		return getLastFour();
	}

	public String getTailNo() {
		return getLastFour();
	}

	/** 卡的别名(没有时为尾号) */
	public String getAlias() {
		// Only null triggers the fallback; an empty alias is returned as it is.
		return alias != null ? alias : getLastFour();
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	/** 借记卡为余额, 信用卡为已用额度 */
	public String getBalance() {
		return balance;
	}

	public String getUsedAmount() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getAmount() {
		return creditLimit;
	}

	public String getCreditLimit() {
		return creditLimit;
	}

	public String getTotalAmount() {
		return creditLimit;
	}

	public void setCreditLimit(String creditLimit) {
		this.creditLimit = creditLimit;
	}

	public String getBillDay() {
		return billDay;
	}

	public String getPeriod() {
		return billDay;
	}

	public String getDetailType() {
		return billDay;
	}

	public String getDateLimit() {
		return billDay;
	}

	public void setBillDay(String billDay) {
		this.billDay = billDay;
	}

	public String getRepayDay() {
		return repayDay;
	}

	public void setRepayDay(String repayDay) {
		this.repayDay = repayDay;
	}

	/** 账单周期的天数 */
	public int getDays() {
		return days;
	}

	public int getPeriodDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	/** 离还款日的天数 */
	public int getDaysLeft() {
		return daysLeft;
	}

	public void setDaysLeft(int daysLeft) {
		this.daysLeft = daysLeft;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getNetTime() {
		return updateTime;
	}

	public String getQueryLastTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/** 0 余额由服务器给出, 1 余额只能靠短信或手动记录 */
	public int getRefreshMode() {
		return refreshMode;
	}

	public int getEbankState() {
		return refreshMode;
	}

	public void setRefreshMode(int refreshMode) {
		this.refreshMode = refreshMode;
	}

	/** 卡面颜色(颜色资源, 见 AppConstants.CARD_COLORS) */
	public int getBgResource() {
		return color;
	}

	public int getColorRes() {
		return color;
	}

	public int getBackgroundRes() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	/** 本机有这张卡的交易记录(短信) */
	public boolean hasLocalRecords() {
		return localRecords;
	}

	public boolean hasRecord() {
		return localRecords;
	}

	public void setLocalRecords(boolean localRecords) {
		this.localRecords = localRecords;
	}

	/** 本机记下的余额可信(比服务器的新时用它) */
	public boolean hasTrustedBalance() {
		return trustedBalance;
	}

	public void setTrustedBalance(boolean trustedBalance) {
		this.trustedBalance = trustedBalance;
	}

	/**
	 * 同一张卡: uuid 相同, 或一张的服务器编号是另一张的 uuid(本机的卡上传后服务器用它的 uuid 称呼它).
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BankCard)) {
			return false;
		}
		BankCard other = (BankCard) o;
		// Trace: a device card with uuid U is uploaded, and the server copy carries serverId U
		// with its own uuid V. device.equals(server) holds through uuid.equals(other.serverId),
		// and server.equals(device) holds through other.uuid.equals(serverId). Two different
		// objects whose uuids are both null are never equal.
		return uuid != null && (uuid.equals(other.uuid) || uuid.equals(other.serverId))
				|| other.uuid != null && other.uuid.equals(serverId);
	}

	/** equals 也按服务器编号认卡, 故不按 uuid 散列 */
	@Override
	public int hashCode() {
		// A hash built from uuid would give different values to cards that equals treats as the
		// same, so the value is constant. Every card therefore lands in one bucket, and hash
		// collections fall back to equals.
		return 0;
	}

	/** 服务器上网银导入的卡 */
	public static BankCard parse(JSONObject json) throws Ka360Exception {
		try {
			BankCard card = new BankCard();
			// The null fallbacks keep absent text fields null rather than "". That keeps getAlias
			// falling back to the last four characters and isAccount false for cards without those
			// keys.
			card.id = json.optString("id", null);
			card.uuid = json.optString("uuid", null);
			card.serverId = json.optString("serverId", null);
			card.accountId = json.optString("accountId", null);
			card.ebankAccount = json.optString("ebankAccount", null);
			card.bankId = json.optInt("bankId");
			card.bankCode = json.optString("bankCode", null);
			card.type = json.optInt("type");
			card.cardNo = json.optString("cardNo", null);
			card.alias = json.optString("alias", null);
			card.ownerId = json.optString("ownerId", null);
			card.ownerName = json.optString("ownerName", null);
			card.balance = json.optString("balance", null);
			card.creditLimit = json.optString("creditLimit", null);
			card.billDay = json.optString("billDay", null);
			card.repayDay = json.optString("repayDay", null);
			card.daysLeft = json.optInt("daysLeft");
			card.updateTime = json.optString("updateTime", null);
			// Cards built here came from the server, so they start synced; localOnly, tempId,
			// days, refreshMode and color keep their defaults.
			card.synced = true;
			return card;
		} catch (Exception e) {
			// Any failure while reading is rethrown as Ka360Exception.json(e), so callers handle a
			// single exception type.
			throw Ka360Exception.json(e);
		}
	}
}
