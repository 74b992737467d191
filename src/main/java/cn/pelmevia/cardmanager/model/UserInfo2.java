/*
 * Parses the loan form options in one pass: three string arrays through strings, and the zone
 * array through Zone.parse. Paired getters expose the same fields under two names: getCode and
 * getStatus both return code, and getUseTimes and getUseTimeOptions both return the same list
 * object.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 借款申请的可选项(用途期限、保单金额、参保时间)和地区(城市)列表; code 0 为有结果
 */
public class UserInfo2 implements Serializable {

	private static final long serialVersionUID = -6952203517796061142L;

	private int code;
	private ArrayList<String> useTimes = new ArrayList<String>();
	private ArrayList<String> insuredTimeOptions = new ArrayList<String>();
	private ArrayList<String> policyAmountOptions = new ArrayList<String>();
	private ArrayList<Zone> zoneList = new ArrayList<Zone>();

	/** 服务器的结果码(调用处也叫 status) */
	public int getCode() {
		return code;
	}

	public int getStatus() {
		return code;
	}

	/** 借款期限的选项(调用处也叫 useTimeOptions) */
	public ArrayList<String> getUseTimes() {
		return useTimes;
	}

	public ArrayList<String> getUseTimeOptions() {
		return useTimes;
	}

	public ArrayList<String> getInsuredTimeOptions() {
		return insuredTimeOptions;
	}

	public ArrayList<String> getPolicyAmountOptions() {
		return policyAmountOptions;
	}

	public ArrayList<Zone> getZoneList() {
		return zoneList;
	}

	public static UserInfo2 parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			UserInfo2 o = new UserInfo2();
			// A missing code defaults to 0, the has-result value.
			o.code = jsonObject.optInt("code");
			// strings replaces the initial lists with new ones, which are empty when the key is
			// missing, so these getters never return null.
			o.useTimes = strings(jsonObject.optJSONArray("useTimes"));
			o.insuredTimeOptions = strings(jsonObject.optJSONArray("insuredTimeOptions"));
			o.policyAmountOptions = strings(jsonObject.optJSONArray("policyAmountOptions"));
			JSONArray zones = jsonObject.optJSONArray("zoneList");
			// Zones keep their array order. An element that is not an object makes getJSONObject
			// throw and fails the whole parse.
			for (int i = 0; zones != null && i < zones.length(); i++) {
				o.zoneList.add(Zone.parse(zones.getJSONObject(i)));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

	/**
	 * A null array gives an empty list, and each element is turned into text with optString; for
	 * example, [3, "6"] gives ["3", "6"].
	 */
	static ArrayList<String> strings(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	/**
	 * 一个地区(城市): 名称、简称、拼音与首字母; 只有字母的是列表里的字母标题
	 */
	public static class Zone implements Serializable {

		private static final long serialVersionUID = 3300781722924517049L;

		private String id;
		private String name;
		private String shortName;
		private String pinyin;
		private String letter;

		public Zone() {
		}

		/**
		 * Header constructor: it leaves id, name, shortName and pinyin null, so a zone with only
		 * letter set marks a letter header.
		 */
		public Zone(String letter) {
			this.letter = letter;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getShortName() {
			return shortName;
		}

		public String getPinyin() {
			return pinyin;
		}

		public String getLetter() {
			return letter;
		}

		public void setLetter(String letter) {
			this.letter = letter;
		}

		static Zone parse(JSONObject jsonObject) {
			// Starts from the letter constructor and then fills in the rest. Each field becomes an
			// empty string when its key is missing, so parsed zones never have null fields.
			Zone zone = new Zone(jsonObject.optString("letter"));
			zone.id = jsonObject.optString("id");
			zone.name = jsonObject.optString("name");
			zone.shortName = jsonObject.optString("shortName");
			zone.pinyin = jsonObject.optString("pinyin");
			return zone;
		}
	}
}
