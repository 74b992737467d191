/*
 * Top-up reply shaped like Lottery: a result code, one url and a list of base url strings taken
 * from the baseUrl array. parse never reads the mes key, so the inherited mes stays null.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopUp extends Result {

	private static final long serialVersionUID = 1919638617729640270L;

	private String url;

	private ArrayList<String> baseList;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<String> getBaseList() {
		return baseList;
	}

	public void setBaseList(ArrayList<String> baseList) {
		this.baseList = baseList;
	}

	public static TopUp parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			TopUp topup = new TopUp();

			// Passes 4 as the third argument here, where Lottery.parse passes 1.
			topup.setResult(JsonUtils.getInt(jsonObject, "result", 4));
			topup.setUrl(JsonUtils.getString(jsonObject, "url"));
			JSONArray baseList = JsonUtils.getJsonArray(jsonObject, "baseUrl");
			int size = baseList.length();
			// The list is sized to the array length up front, and the strings keep the JSON order.
			ArrayList<String> list = new ArrayList<String>(
					size);
			for (int i = 0; i < size; i++) {
				list.add(JsonUtils.getString(baseList, i));
			}
			topup.setBaseList(list);
			return topup;
		} catch (Exception e) {
		
			throw Ka360Exception.json(e);
		}
	}

}
