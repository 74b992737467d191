/*
 * Reads only the code of a verification-code request, using 4 when the key is missing, and
 * rethrows any parse failure as a Ka360Exception.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

/**
 * 申请验证码的结果: code 0 为已发送
 */
public class AuthCodeResponse {

	private int code;

	public int getCode() {
		return code;
	}

	public static AuthCodeResponse parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			AuthCodeResponse o = new AuthCodeResponse();
			o.code = jsonObject.optInt("code", 4);
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
