/*
 * Parses the server's answer for opening a business web page into a result code, url, script and
 * order id; parse is the only place these fields are set.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

/**
 * 服务器给的业务网页(还款、贷款): 地址、加载完后执行的脚本和这次的订单号;
 * code 0 为可以打开, 4 为系统维护, 6 为参数错误, 7 为暂不可用
 */
public class PayPageInfo {

	private int resultCode;
	private String url;
	private String script;
	private String orderId;

	public int getResultCode() {
		return resultCode;
	}

	public String getUrl() {
		return url;
	}

	public String getScript() {
		return script;
	}

	public String getOrderId() {
		return orderId;
	}

	public static PayPageInfo parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			PayPageInfo o = new PayPageInfo();
			// A missing code reads as 4, so an absent code is never taken to mean the page can
			// open.
			o.resultCode = jsonObject.optInt("code", 4);
			// Missing strings become empty, never null.
			o.url = jsonObject.optString("url");
			o.script = jsonObject.optString("script");
			o.orderId = jsonObject.optString("orderId");
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
