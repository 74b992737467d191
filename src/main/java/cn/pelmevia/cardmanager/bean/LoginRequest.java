/*
 * Carries one re-login request for an account already added. The constructor fixes which account
 * it is; the passwords and the task token are set later as the flow asks for them. Several
 * accessors read or write the same two password fields and the token under other names.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 已添加账号重新登录(更新余额)的请求: 哪个账号(账户 id、银行、卡号、类型), 需要时补的密码或独立密码,
 * 以及还在进行的更新任务的 token
 */
public class LoginRequest implements Serializable {

	private static final long serialVersionUID = -1839520264155830176L;

	private String accountId;
	private int bankId;
	private String cardNo;
	private int accountType;
	private String userName;
	private String password;
	private String singlePassword;
	private String token;

	public LoginRequest(String accountId, int bankId, String cardNo, int accountType, String userName) {
		this.accountId = accountId;
		this.bankId = bankId;
		this.cardNo = cardNo;
		this.accountType = accountType;
		this.userName = userName;
	}

	public String getAccountId() {
		return accountId;
	}

	/** 标识这个账号: 银行 id 加登录名 */
	public String getAccountKey() {
		// Example: bankId 3 and userName "abc" give "3_abc"; a null userName gives "3_null".
		return bankId + "_" + userName;
	}

	public int getBankId() {
		return bankId;
	}

	public String getCardNo() {
		return cardNo;
	}

	public int getAccountType() {
		return accountType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSinglePassword() {
		return singlePassword;
	}

	public void setSinglePassword(String singlePassword) {
		this.singlePassword = singlePassword;
	}

	/** 登录密码, 同 getPassword */
	public String getLoginPassword() {
		return password;
	}

	/** 同 setPassword */
	public void setLoginPassword(String password) {
		// Writes the same field as setPassword, so whichever is called last wins.
		this.password = password;
	}

	/** 短信或独立密码, 同 setSinglePassword */
	public void setSmsPassword(String singlePassword) {
		// Writes the same field as setSinglePassword.
		this.singlePassword = singlePassword;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/** 还在进行的更新任务的会话, 即其 token */
	public String getSessionId() {
		return token;
	}
}
