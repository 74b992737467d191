/*
 * Collects the parameters of an add-account request in a sorted map keyed by the parameter names
 * to submit. Every setter goes through put, so passing null removes the key instead of storing
 * null. getFields hands back the live map in key order. getAccountKey derives an identifier from
 * whichever bank or channel key and login-name key are present.
 */
package cn.pelmevia.cardmanager.model;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * 添加账号时提交的登录表单: 网银(银行 id、卡类型、登录方式、用户名、密码、证件号)、邮箱(账号、密码、独立密码)、
 * 支付宝(银行 id 2000)、余额宝(渠道 3)。各项按提交时的参数名存, 没填的不提交。
 */
public class AccountInfo3 implements Serializable {

	private static final long serialVersionUID = -871209533541657734L;

	private final TreeMap<String, String> fields = new TreeMap<String, String>();

	/**
	 * Removing on null keeps a cleared field from being submitted; e.g. setPassword("x") followed
	 * by setPassword(null) leaves no password key.
	 */
	private void put(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	/** 提交的参数 */
	public Map<String, String> getFields() {
		return fields;
	}

	/** 标识这个账号: 银行 id(余额宝为渠道)加登录名 */
	public String getAccountKey() {
		// With bankId "2000" and userName "u" the key is "2000_u"; without bankId, with channel
		// "3" and account "a", it is "channel3_a"; an absent value comes out as the text null.
		String bank = fields.containsKey("bankId") ? fields.get("bankId") : "channel" + fields.get("channel");
		String name = fields.containsKey("userName") ? fields.get("userName") : fields.get("account");
		return bank + "_" + name;
	}

	public String getAccountType() {
		return fields.get("accountType");
	}

	public void setAccountType(String accountType) {
		put("accountType", accountType);
	}

	/** 邮箱地址 */
	public void setAccount(String account) {
		put("account", account);
	}

	public void setBankId(String bankId) {
		put("bankId", bankId);
	}

	public void setBankType(String bankType) {
		put("bankType", bankType);
	}

	public void setChannel(String channel) {
		put("channel", channel);
	}

	public void setCreateTime(long createTime) {
		put("createTime", String.valueOf(createTime));
	}

	/**
	 * setIdNum and setIdNumber both write the same idNumber key, so the later call wins.
	 */
	public void setIdNum(String idNum) {
		put("idNumber", idNum);
	}

	public void setIdNumber(String idNumber) {
		put("idNumber", idNumber);
	}

	public void setLoginType(String loginType) {
		put("loginType", loginType);
	}

	public void setOperationType(String operationType) {
		put("operationType", operationType);
	}

	public void setPassword(String password) {
		put("password", password);
	}

	public void setSinglePassword(String singlePassword) {
		put("singlePassword", singlePassword);
	}

	public void setRetryCount(String retryCount) {
		put("retryCount", retryCount);
	}

	public void setStatus(String status) {
		put("status", status);
	}

	public void setTimeout(String timeout) {
		put("timeout", timeout);
	}

	public void setType(String type) {
		put("type", type);
	}

	public void setUserName(String userName) {
		put("userName", userName);
	}

	public void setUsername(String username) {
		put("userName", username);
	}
}
