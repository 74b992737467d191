/*
 * Serializable deposit-rate record holding a bank id, type and term codes, a float rate and a
 * status, with plain accessors that store whatever they are given.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

public class BankDeposit implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/** 所属银行 **/
	private int bank_id;
	/** 存款类型 **/
	private int dr_type;
	/** 存款期限 **/
	private int dr_time;
	/** 利率 **/	
	private float dr_rate =0.0f;
	/** 状态 **/
	private int status;
	
	public int getBank_id() {
		return bank_id;
	}
	
	public void setBank_id(int bank_id) {
		this.bank_id = bank_id;
	}
	
	public int getDr_type() {
		return dr_type;
	}
	
	public void setDr_type(int dr_type) {
		this.dr_type = dr_type;
	}
	
	public int getDr_time() {
		return dr_time;
	}
	
	public void setDr_time(int dr_time) {
		this.dr_time = dr_time;
	}
	
	/**
	 * Returns 0.0 until setDr_rate is called, since the field starts at 0.0f.
	 */
	public float getDr_rate() {
		return dr_rate;
	}
	
	public void setDr_rate(float dr_rate) {
		this.dr_rate = dr_rate;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
}
