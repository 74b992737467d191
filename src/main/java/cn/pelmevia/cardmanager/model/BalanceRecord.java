/*
 * A record holds a key, a balance string and two timestamps. setKey and setAccountId write the
 * same key, and setUpdateTime also overwrites time, so a refreshed record's time matches its
 * update time.
 */
package cn.pelmevia.cardmanager.model;

import java.io.Serializable;

/**
 * 一条余额记录: 手动记下的(time)或刷新账户得到的(updateTime). 按账户(卡号或账户编号)存, 见 CardDatabase.
 */
public class BalanceRecord implements Serializable {

	private static final long serialVersionUID = -4585406318590637315L;

	private String key;
	private String balance;
	private long time;
	private long updateTime;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setAccountId(String accountId) {
		this.key = accountId;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	/** 记录的时间(毫秒), 没有记录时为 0 */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		// Setting time alone leaves updateTime at 0, which marks a manually entered balance.
		this.time = time;
	}

	/** 刷新账户得到余额的时间, 手动记下的为 0 */
	public long getUpdateTime() {
		return updateTime;
	}

	/** 刷新账户得到的余额: 这也是记录的时间 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
		this.time = updateTime;
	}
}
