/*
 * Serializable data holder for a count of credit cards and of debit cards and the total limit of
 * each kind, as its field comments name them, with one plain getter and setter per field and no
 * logic.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

public class AccountCard implements Serializable{
	/**
	 * Fixed id for Java serialization, so serialized instances still read back after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 7538193927424373276L;
	
	private int xyks;	//信用卡数
	private int jjks;	//借记卡数
	private double xyksum; //信用卡总额度
	private double jjksum; //借记卡总额度
	
	
	public int getXyks() {
		return xyks;
	}
	public void setXyks(int xyks) {
		this.xyks = xyks;
	}
	public int getJjks() {
		return jjks;
	}
	public void setJjks(int jjks) {
		this.jjks = jjks;
	}
	public double getXyksum() {
		return xyksum;
	}
	public void setXyksum(double xyksum) {
		this.xyksum = xyksum;
	}
	public double getJjksum() {
		return jjksum;
	}
	public void setJjksum(double jjksum) {
		this.jjksum = jjksum;
	} 

}
