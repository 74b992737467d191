/*
 * Holds one row of an account's detail list, either a month header or a single transaction, with
 * every amount and date kept as a string exactly as set. Most accessors are plain, but three
 * getters fall back to other fields when their own is unset: getKind uses type, getMonth uses
 * monthKey and then date, and getMoney uses amount. Callers can therefore fill only the basic
 * fields (type, date, amount) and still read kind, month and money. The class is Serializable, so
 * all of its non-transient fields belong to its serialized form.
 */
package cn.pelmevia.cardmanager.model;

import java.io.Serializable;

/**
 * 账户明细的一行: 月份行(type 0)或交易行(type 1). 来自服务器的账单, 或本机的记账短信(见 CardDatabase.queryDetails).
 */
public class DetailItem implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible field changes; changing it
	 * makes older serialized data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 5270186283398245011L;

	private int id;
	private int type;
	private int itemType;
	/**
	 * -1 means unset, and getKind treats it specially, so a real kind of -1 cannot be stored.
	 */
	private int kind = -1;
	private int source;
	private int direction;
	private int incomeType;
	private int accountType;
	private int status;
	private int paid;
	private String title;
	private String summary;
	private String description;
	private String typeName;
	private String date;
	private String displayDate;
	private String month;
	private String monthKey;
	private String amount;
	private String money;
	private String balance;
	private String accountBalance;
	private String repayAmount;
	private String income;
	private String expense;
	private String settlement;
	private String earnBalance;
	private String yesterdayEarn;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** 0 月份行 1 交易行 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getItemType() {
		return itemType;
	}

	/** 0 借记卡 1 信用卡 */
	/** 0 月份行, 1 一笔; 没设时按 type(网银账单的行: 0 月份, 1 交易) */
	public int getKind() {
		// Returns kind once setKind has been called with anything but -1; otherwise it mirrors
		// type. Example: type 1 with kind never set gives 1, and after setKind(0) it gives 0
		// whatever type is.
		return kind == -1 ? type : kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	/** 0 服务器 1 本机短信 */
	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	/** 0 支出 1 收入 */
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getIncomeType() {
		return incomeType;
	}

	public void setIncomeType(int incomeType) {
		this.incomeType = incomeType;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public int getStatus() {
		return status;
	}

	/** 信用卡交易: 1 已入账 */
	public int getPaid() {
		return paid;
	}

	public void setPaid(int paid) {
		this.paid = paid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/** 列表上显示的日期 yyyy.M.d */
	public String getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}

	/** 所在月份 yyyy-MM; 没设时是 monthKey, 或月份行的 date */
	public String getMonth() {
		// Only null is checked, so an empty string stored in month or monthKey is returned as is
		// and stops the fallback; the result is null only when all three fields are null.
		return month != null ? month : monthKey != null ? monthKey : date;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	/** 所属月份(信用卡为账单月) yyyy-MM */
	public String getMonthKey() {
		return monthKey;
	}

	public void setMonthKey(String monthKey) {
		this.monthKey = monthKey;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	/** 显示的金额; 没设时是 amount */
	public String getMoney() {
		// Same pattern: a money value that was set, even an empty one, wins over amount.
		return money != null ? money : amount;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	/** 交易后的账户余额 */
	public String getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}

	/** 月份行: 该月应还 */
	public String getRepayAmount() {
		return repayAmount;
	}

	public void setRepayAmount(String repayAmount) {
		this.repayAmount = repayAmount;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getExpense() {
		return expense;
	}

	public void setExpense(String expense) {
		this.expense = expense;
	}

	public String getSettlement() {
		return settlement;
	}

	public void setSettlement(String settlement) {
		this.settlement = settlement;
	}

	public String getEarnBalance() {
		return earnBalance;
	}

	public void setEarnBalance(String earnBalance) {
		this.earnBalance = earnBalance;
	}

	public String getYesterdayEarn() {
		return yesterdayEarn;
	}

	/**
	 * Reads the same yesterdayEarn field as getYesterdayEarn, so both always agree.
	 */
	public String getEarnYesterday() {
		return yesterdayEarn;
	}
}
