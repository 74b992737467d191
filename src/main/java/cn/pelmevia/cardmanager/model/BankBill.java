/*
 * Holds one online-banking source for the update screen. parseList builds these from the server's
 * list array, and the update flow then records session, codes, state, progress and the loading and
 * active flags through the setters. Only bankId, bankName, cardNumber, cardType, codeType and
 * urlInfo come from JSON. accountName starts as the card number and can be renamed. The Bitmap and
 * the timeout task are transient.
 */
package cn.pelmevia.cardmanager.model;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个网银账户(待更新的数据源): 银行、账号、卡类型(0 借记卡, 1 信用卡), 与服务器的会话, 以及更新界面上的状态。
 * progress: -1 未登录, 0 已登录等待数据, 1 数据已获取, 2 获取失败
 */
public class BankBill implements Serializable {

	private static final long serialVersionUID = -2962236571916307529L;

	private int bankId;
	private String bankName;
	private String cardNumber;
	private String accountName;
	private String userId;
	private int cardType;
	/** 0: 需重新在网银页登录; 其它: 服务器保存了登录信息(urlInfo), 可直接发验证码 */
	private int codeType;
	private String urlInfo;
	private String sessionId;
	private String code;
	private String inputCode;
	private int state;
	/**
	 * Starts at -1, so a newly parsed bill reads as not logged in until the flow advances it.
	 */
	private int progress = -1;
	private boolean loading;
	private boolean active;
	/**
	 * Both transient fields are left out of serialisation, so a deserialised bill has image and
	 * timeoutTask set to null.
	 */
	private transient Bitmap image;
	private transient Runnable timeoutTask;

	public static List<BankBill> parseList(JSONObject json) {
		List<BankBill> list = new ArrayList<BankBill>();
		JSONArray array = json.optJSONArray("list");
		// A missing list gives an empty result; entries are appended in array order.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			BankBill bill = new BankBill();
			bill.bankId = o.optInt("bankId");
			bill.bankName = o.optString("bankName");
			bill.cardNumber = o.optString("cardNumber");
			// accountName is seeded from the card number, so a display name exists before any
			// setAccountName call.
			bill.accountName = bill.cardNumber;
			bill.cardType = o.optInt("cardType");
			bill.codeType = o.optInt("codeType");
			// urlInfo stays null when absent, unlike the other strings, which become empty.
			bill.urlInfo = o.optString("urlInfo", null);
			list.add(bill);
		}
		return list;
	}

	public int getBankId() {
		return bankId;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public int getCodeType() {
		return codeType;
	}

	public String getUrlInfo() {
		return urlInfo;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInputCode() {
		return inputCode;
	}

	public void setInputCode(String inputCode) {
		this.inputCode = inputCode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public Runnable getTimeoutTask() {
		return timeoutTask;
	}

	public void setTimeoutTask(Runnable timeoutTask) {
		this.timeoutTask = timeoutTask;
	}
}
