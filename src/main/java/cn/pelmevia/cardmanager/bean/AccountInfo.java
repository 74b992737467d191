/*
 * Serializable holder for one bank card's number and bank name, a repayment day, and count and
 * amount totals for credit and debit cards. Every field has a plain getter and setter. Nothing
 * checks ranges, so day and the counts take any int and the amounts take any double.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

public class AccountInfo implements Serializable{
	private static final long serialVersionUID = 8734360863244459624L;
	/**
	 * The card number is kept as a String, so leading zeros and long digit runs stay exactly as
	 * given.
	 */
	private String bank_number;//银行卡号
	private String bank_name;//银行名称
	private int day;//还款日
	private int credit_num;//信用卡数目
	private double credit_expense;//信用卡总消费
	private int bill_num;//账单数
	private int debit_num;//储蓄卡数目
	private double debit_income;//储蓄卡总收入
	private double debit_expend;//储蓄卡总支出
	public String getBank_number() {
		return bank_number;
	}
	public void setBank_number(String bank_number) {
		this.bank_number = bank_number;
	}
	public String getBank_name() {
		return bank_name;
	}
	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getCredit_num() {
		return credit_num;
	}
	public void setCredit_num(int credit_num) {
		this.credit_num = credit_num;
	}
	public double getCredit_expense() {
		return credit_expense;
	}
	public void setCredit_expense(double credit_expense) {
		this.credit_expense = credit_expense;
	}
	public int getBill_num() {
		return bill_num;
	}
	public void setBill_num(int bill_num) {
		this.bill_num = bill_num;
	}
	public int getDebit_num() {
		return debit_num;
	}
	public void setDebit_num(int debit_num) {
		this.debit_num = debit_num;
	}
	public double getDebit_income() {
		return debit_income;
	}
	public void setDebit_income(double debit_income) {
		this.debit_income = debit_income;
	}
	public double getDebit_expend() {
		return debit_expend;
	}
	public void setDebit_expend(double debit_expend) {
		this.debit_expend = debit_expend;
	}
	
}
