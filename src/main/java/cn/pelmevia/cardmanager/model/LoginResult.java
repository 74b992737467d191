/*
 * Parses the reply to a re-login request into code, sessionId and token, none of which can change
 * after parse.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 已添加账号重新登录(更新余额)的结果: code 0 已受理, 122 该账号已有任务在进行;
 * sessionId 是轮询用的会话, token 标识这次更新任务
 */
public class LoginResult implements Serializable {

	private static final long serialVersionUID = -2297407735810046713L;

	private int code;
	private String sessionId;
	private String token;

	public int getCode() {
		return code;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getToken() {
		return token;
	}

	public static LoginResult parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			LoginResult o = new LoginResult();
			// A missing code becomes 4, never 0 or 122.
			o.code = jsonObject.optInt("code", 4);
			// Both stay null when missing, so check them before using the session or matching the
			// task.
			o.sessionId = jsonObject.optString("sessionId", null);
			o.token = jsonObject.optString("token", null);
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
