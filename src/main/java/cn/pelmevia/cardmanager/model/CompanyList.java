/*
 * Parses one page of organization names into a list of strings, together with the reply's result
 * code.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 办卡的合作机构(发卡行)名称, 一页一页取; code 0 为有结果
 */
public class CompanyList {

	private int resultCode;
	private ArrayList<String> items = new ArrayList<String>();

	public int getResultCode() {
		return resultCode;
	}

	public ArrayList<String> getItems() {
		return items;
	}

	public static CompanyList parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			CompanyList o = new CompanyList();
			// Falls back to 4, so an absent "code" reads as no result.
			o.resultCode = jsonObject.optInt("code", 4);
			JSONArray names = jsonObject.optJSONArray("items");
			for (int i = 0; names != null && i < names.length(); i++) {
				// An element that getString cannot read throws, and the whole page fails instead
				// of being skipped.
				o.items.add(names.getString(i));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
