/*
 * Serializable data dictionary entry made of an id, an int type, a key string and a value string,
 * with plain accessors and no parsing.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 数据字典表
 */
public class SysParam implements Serializable {

	private static final long serialVersionUID = -3959348098800794070L;
	private long sysParamId;
	



	private int sysParamType;

	private String sysParamKey;
	
	private String sysParamValue;

	public SysParam() {
		super();
	}

	/**
	 * Sets only the value. The id and type stay 0 and the key stays null, so such an instance
	 * carries a value with no key.
	 */
	public SysParam(String sysParamValue) {
		super();
		this.sysParamValue = sysParamValue;
	}

	public long getSysParamId() {
		return sysParamId;
	}

	public void setSysParamId(long sysParamId) {
		this.sysParamId = sysParamId;
	}

	public int getSysParamType() {
		return sysParamType;
	}

	public void setSysParamType(int sysParamType) {
		this.sysParamType = sysParamType;
	}

	public String getSysParamKey() {
		return sysParamKey;
	}

	public void setSysParamKey(String sysParamKey) {
		this.sysParamKey = sysParamKey;
	}

	public String getSysParamValue() {
		return sysParamValue;
	}

	public void setSysParamValue(String sysParamValue) {
		this.sysParamValue = sysParamValue;
	}


}
