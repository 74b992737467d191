/*
 * Base type for pushed messages: parse picks the subclass from the JSON "type" and then fills the
 * shared fields. Subclasses therefore get code, message, sessionId and index without parsing them
 * themselves.
 */
package cn.pelmevia.cardmanager.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 服务器推送的消息(网银登录与数据获取): type 8 验证码就绪, 9 登录结果, 10 账户数据就绪, 11 服务器异常;
 * code 0 为成功, 107 验证码错误, 105 数据获取失败; sessionId 与 index 指明是哪一个网银会话
 */
public class BaseMessage implements Serializable {

	private static final long serialVersionUID = 3263912745081203318L;

	private int code;
	private String message;
	private String sessionId;
	private int index;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * 按推送的 type 生成对应的消息; 不认识的 type 返回 null
	 */
	public static BaseMessage parse(JSONObject json) {
		BaseMessage msg;
		switch (json.optInt("type")) {
		case 8:
			msg = new PushMessage();
			break;
		case 9:
			msg = new LoginResponse();
			break;
		case 10:
			// Only type 10 carries a payload, the raw "data" string, which is null when absent.
			AccountTaskResult result = new AccountTaskResult();
			result.setData(json.optString("data", null));
			msg = result;
			break;
		case 11:
			msg = new ErrorMessage();
			break;
		default:
			// Returns before any field is read, so callers must check for null.
			return null;
		}
		// These fields are private, but parse can set them on subclass instances because parse
		// belongs to this class. A missing code reads as 0, which is success.
		msg.code = json.optInt("code");
		msg.message = json.optString("message", null);
		msg.sessionId = json.optString("sessionId", null);
		msg.index = json.optInt("index");
		return msg;
	}
}
