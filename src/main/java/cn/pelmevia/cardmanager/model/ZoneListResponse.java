/*
 * Turns a server JSON object into a status code, the object's own serialized text and a list of
 * Zone entries read from its "zoneList" array. Any parsing failure is rethrown as
 * Ka360Exception.json.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.model.UserInfo2.Zone;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 城市列表(按首字母排好), 连同服务器的原始 json(按日期缓存在 "citylist"); code 0 为有结果
 */
public class ZoneListResponse {

	private int code;
	private String json;
	private ArrayList<Zone> zones = new ArrayList<Zone>();

	public int getCode() {
		return code;
	}

	public String getJson() {
		return json;
	}

	public ArrayList<Zone> getZones() {
		return zones;
	}

	public static ArrayList<Zone> parseZones(JSONObject jsonObject) throws Exception {
		ArrayList<Zone> list = new ArrayList<Zone>();
		JSONArray zones = jsonObject.optJSONArray("zoneList");
		// A missing or non-array "zoneList" makes zones null, so the loop never runs and the
		// result is an empty list rather than an error.
		for (int i = 0; zones != null && i < zones.length(); i++) {
			list.add(Zone.parse(zones.getJSONObject(i)));
		}
		return list;
	}

	public static ZoneListResponse parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			ZoneListResponse o = new ZoneListResponse();
			// An absent "code" becomes -1, which callers see as "no result", since only 0 counts
			// as success.
			o.code = jsonObject.optInt("code", -1);
			o.json = jsonObject.toString();
			o.zones = parseZones(jsonObject);
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
