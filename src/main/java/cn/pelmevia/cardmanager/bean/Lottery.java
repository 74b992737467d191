/*
 * Holds a lottery reply: a result code, one url and a list of base url strings, all filled by the
 * static parse method from a JSON object. parse never reads mes, so the mes field inherited from
 * Result stays null.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Lottery extends Result {

	private static final long serialVersionUID = -3412099765501328729L;
	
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




	public static Lottery parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			Lottery lottery = new Lottery();

			// Passes 1 as the third argument of getInt, where the other parsers in this package
			// pass 4.
			lottery.setResult(JsonUtils.getInt(jsonObject, "result", 1));
			lottery.setUrl(JsonUtils.getString(jsonObject, "url"));
			
			JSONArray baseList = JsonUtils.getJsonArray(jsonObject, "baseUrl");
			// Strings are copied in array order, so index i of baseList matches index i of the
			// JSON baseUrl array, and an empty array gives an empty list.
			int size = baseList.length();
			ArrayList<String> list = new ArrayList<String>(
					size);
			for (int i = 0; i < size; i++) {
				list.add(JsonUtils.getString(baseList, i));
			}
			lottery.setBaseList(list);
			return lottery;
		} catch (Exception e) {
		
			throw Ka360Exception.json(e);
		}
	}
	

}
