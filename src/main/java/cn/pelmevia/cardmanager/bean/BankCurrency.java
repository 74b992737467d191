/*
 * Serializable holder for a currency's two name fields, symbol and rate, with plain getters and
 * setters and no parsing or checks of its own.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

public class BankCurrency implements Serializable {
	private static final long serialVersionUID = -9034516537236464321L;

    private String currency_cname;
	
	private String currency_ename;
	
	private String currency_symbol;
	
	/**
	 * A float, so the rate carries only about seven significant digits; setCurrency_rate stores
	 * any value, including zero or a negative one.
	 */
	private float currency_rate;

	public String getCurrency_cname() {
		return currency_cname;
	}

	public void setCurrency_cname(String currency_cname) {
		this.currency_cname = currency_cname;
	}

	public String getCurrency_ename() {
		return currency_ename;
	}

	public void setCurrency_ename(String currency_ename) {
		this.currency_ename = currency_ename;
	}

	public String getCurrency_symbol() {
		return currency_symbol;
	}

	public void setCurrency_symbol(String currency_symbol) {
		this.currency_symbol = currency_symbol;
	}

	public float getCurrency_rate() {
		return currency_rate;
	}

	public void setCurrency_rate(float currency_rate) {
		this.currency_rate = currency_rate;
	}
	
	

}
