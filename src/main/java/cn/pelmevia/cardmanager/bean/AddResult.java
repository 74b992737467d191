/*
 * Parses the reply to submitting an account login form; the sessionId it carries is what later
 * polling calls send.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 添加账号(提交登录表单)的结果: code 0 为已受理, sessionId 是之后轮询、验证、释放用的会话
 */
public class AddResult implements Serializable {

	private static final long serialVersionUID = 5126950371542384571L;

	private int code;
	private String sessionId;

	public int getCode() {
		return code;
	}

	public String getSessionId() {
		return sessionId;
	}

	public static AddResult parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			AddResult o = new AddResult();
			// Without a code the result reads as 4, never 0; a missing sessionId stays null rather
			// than empty.
			o.code = jsonObject.optInt("code", 4);
			o.sessionId = jsonObject.optString("sessionId", null);
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
