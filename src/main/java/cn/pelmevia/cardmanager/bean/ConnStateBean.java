/*
 * Wraps one poll result for an account login session. parse copies every key and keeps null for
 * absent ones. It parses accountInfo only when that object is present, and any failure becomes
 * Ka360Exception.json. Several getters return the same field under other names. The setters let
 * the caller stamp code, message, session and uid onto a result before passing it on.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.model.AccountInfo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 账号登录会话的状态(轮询结果): code 99、122 处理中, 0 已登录(继续取数据), 120 完成, 127 第一阶段完成;
 * 114/123/125/126 要图片验证码, 116/117/118/128/129/131 要短信验证码, 107 验证码错误, 124 要独立密码,
 * 109 取消, 其余为失败。authCode 是验证码图片(base64), accountInfo 是取到的账户与余额。
 * tag 是"账户类型标志_账户 id"(2000 支付宝, 3000 余额宝, 其余为银行), uid 是界面发起时的标识。
 */
public class ConnStateBean implements Serializable {

	private static final long serialVersionUID = -4410986513232915384L;

	private int code;
	private String authCode;
	private String countdownTime;
	private String itemId;
	private AccountInfo accountInfo;
	private String message;
	private String sessionId;
	private String tag;
	private String uid;
	private String uuid;

	public int getCode() {
		return code;
	}

	/** 同 getCode */
	public int getState() {
		// Returns code itself, so a change made through setCode shows through both getters.
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getAuthCode() {
		return authCode;
	}

	/** 验证码图片, 同 getAuthCode */
	public String getCaptchaImage() {
		// Same field as getAuthCode and getAuthImage; none of them decodes the image.
		return authCode;
	}

	/** 验证码图片, 同 getAuthCode */
	public String getAuthImage() {
		return authCode;
	}

	/** 短信验证码的等待秒数, 空时由界面按账户类型定 */
	public String getCountdownTime() {
		return countdownTime;
	}

	public String getItemId() {
		return itemId;
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getTag() {
		return tag;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUuid() {
		return uuid;
	}

	public static ConnStateBean parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			ConnStateBean o = new ConnStateBean();
			// A reply without code reads as 4, which is none of the in-progress, done or
			// verification codes listed above, so the session counts as failed.
			o.code = jsonObject.optInt("code", 4);
			o.authCode = jsonObject.optString("authCode", null);
			o.countdownTime = jsonObject.optString("countdownTime", null);
			o.itemId = jsonObject.optString("itemId", null);
			o.message = jsonObject.optString("message", null);
			o.sessionId = jsonObject.optString("sessionId", null);
			o.tag = jsonObject.optString("tag", null);
			o.uuid = jsonObject.optString("uuid", null);
			JSONObject info = jsonObject.optJSONObject("accountInfo");
			if (info != null) {
				// Only an object value is parsed; a null or non-object accountInfo leaves the
				// field null.
				o.accountInfo = AccountInfo.parse(info);
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
