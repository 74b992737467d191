/*
 * Transfer reply that adds a single body string to the code and text from Result. parse reads all
 * three keys and rethrows any error as a Ka360Exception.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import org.json.JSONObject;

public class Transfer extends Result {

	private static final long serialVersionUID = 4731552175391690845L;

	private String body;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public static Transfer parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			Transfer transfer = new Transfer();
			transfer.setResult(JsonUtils.getInt(jsonObject, "result", 4));
			transfer.setMes(JsonUtils.getString(jsonObject, "mes", ""));
			// The body key uses the two-argument getString, unlike mes, which passes an empty
			// string.
			transfer.setBody(JsonUtils.getString(jsonObject, "body"));
			return transfer;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}
