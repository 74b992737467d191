/*
 * Parses a submission result into a code, which defaults to 4 when absent, and a message, which is
 * an empty string when absent; getCode and getResultCode return the same value.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

/**
 * 提交(借款申请、还款订单)的结果: code 0 为已受理, 此时 message 说明结果("成功"或重复申请等); 12 为验证码不对
 */
public class ApiResponse {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	/** 同 getCode(调用处也叫 resultCode) */
	public int getResultCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public static ApiResponse parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			ApiResponse o = new ApiResponse();
			o.code = jsonObject.optInt("code", 4);
			o.message = jsonObject.optString("message");
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
