/*
 * Puts three account kinds behind one interface. Each constructor keeps the source object and
 * fixes type, id, user name and display name. It also builds the LoginRequest used to log in
 * again. Only the field for the kind passed is set; the other two stay null. Key, session and bank
 * id are all read through that LoginRequest, and the auto-update getters derive from
 * isOnlineAccount.
 */
package cn.pelmevia.cardmanager.model;

import android.text.TextUtils;

import cn.pelmevia.cardmanager.bean.LoginRequest;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.io.Serializable;

/**
 * 余额界面与明细界面之间传的账户: 一张银行卡、一个支付宝或一个余额宝账户。
 * type 0 储蓄卡, 1 信用卡, 2 支付宝, 3 余额宝; 在线账户(支付宝、余额宝、绑了网银的卡)可重新登录更新,
 * 其登录请求(getAccount)带着还在进行的更新任务的 token。
 */
public class BalanceBuff implements Serializable {

	private static final long serialVersionUID = -3905418011549237216L;

	private BankCard bankCard;
	private AlipayAccount alipayAccount;
	private FinanceAccount financeAccount;
	private final int type;
	private final String accountId;
	private final String userName;
	private final String accountName;
	private final LoginRequest account;

	public BalanceBuff(BankCard card) {
		bankCard = card;
		type = card.getCardType();
		accountId = card.getAccountId();
		// The online-banking login name is preferred, with the card owner's name as the fallback
		// when it is empty; the chosen name is also passed to the LoginRequest.
		userName = StringUtils.isNotEmpty(card.getEbankAccount()) ? card.getEbankAccount() : card.getOwnerName();
		accountName = card.getCardNumber();
		account = new LoginRequest(accountId, card.getBankId(), card.getCardNo(), 0, userName);
	}

	public BalanceBuff(AlipayAccount alipay) {
		alipayAccount = alipay;
		// type is fixed at 2 here and at 3 in the next constructor, while a card takes its own
		// card type, which the class doc lists as 0 or 1.
		type = 2;
		accountId = alipay.getId();
		userName = alipay.getUsername();
		accountName = alipay.getAccountName();
		account = new LoginRequest(accountId, 2000, null, 1, userName);
	}

	public BalanceBuff(FinanceAccount fund) {
		financeAccount = fund;
		type = 3;
		accountId = fund.getAccountId();
		userName = fund.getUserName();
		accountName = fund.getAccountName();
		account = new LoginRequest(accountId, 3000, null, 2, userName);
	}

	/** 0 储蓄卡, 1 信用卡, 2 支付宝, 3 余额宝 */
	public int getType() {
		return type;
	}

	/** 同 getType */
	public int getCardType() {
		return type;
	}

	public BankCard getBankCard() {
		return bankCard;
	}

	/** 同 getBankCard */
	public BankCard getCard() {
		return bankCard;
	}

	public AlipayAccount getAlipayAccount() {
		return alipayAccount;
	}

	public FinanceAccount getFinanceAccount() {
		return financeAccount;
	}

	/** 卡在本机的 id */
	public int getId() {
		// Returns -1 for online-payment and fund accounts; for a card, the id string goes through
		// StringUtils.parseInteger with -1 as fallback.
		return bankCard == null ? -1 : StringUtils.parseInteger(bankCard.getId(), -1);
	}

	public String getAccountId() {
		return accountId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAccountName() {
		return accountName;
	}

	/** 重新登录的请求 */
	public LoginRequest getAccount() {
		return account;
	}

	/** 同 getAccount */
	public LoginRequest getLoginAccount() {
		return account;
	}

	/** 账户的银行 id(支付宝 2000, 余额宝 3000) */
	public int getBankData() {
		return account.getBankId();
	}

	public String getAccountKey() {
		return account.getAccountKey();
	}

	/** 同 getAccountKey */
	public String getKey() {
		return account.getAccountKey();
	}

	/** 还在进行的更新任务的会话 */
	public String getSessionId() {
		return account.getSessionId();
	}

	/** 支付宝、余额宝与绑了网银的卡是在线账户 */
	public boolean isOnlineAccount() {
		// Every non-card account is online; a card counts only when it has a non-empty account id,
		// e.g. a card with an empty accountId gives false and getAutoUpdate 0.
		return bankCard == null || !TextUtils.isEmpty(accountId);
	}

	/** 打开时要自动更新的次数: 在线账户一次 */
	public int getAutoUpdate() {
		return isOnlineAccount() ? 1 : 0;
	}

	/** 同 getAutoUpdate */
	public int getPendingCount() {
		return getAutoUpdate();
	}

	public boolean isAutoRefresh() {
		return getAutoUpdate() > 0;
	}
}
