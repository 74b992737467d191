/*
 * Parses one response that may hold adviser categories, the advisers of one category, or both,
 * into two lists, and keeps the response text in cacheData. status is read from the code key with
 * -1 as default. The nested Adviser holds one adviser and, unlike the outer class, is
 * Serializable.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 理财师类别的列表(连同服务器的原始 json, 缓存在 "adviserTypeLoan"), 或某一类的理财师;
 * code 0 为有新数据, 5 为没有变化
 */
public class AdviserListResult {

	private int status;
	private String cacheData;
	private ArrayList<AdviserType> adviserTypes = new ArrayList<AdviserType>();
	private ArrayList<Adviser> advisers = new ArrayList<Adviser>();

	public int getStatus() {
		return status;
	}

	public String getCacheData() {
		return cacheData;
	}

	public ArrayList<AdviserType> getAdviserTypes() {
		return adviserTypes;
	}

	public ArrayList<Adviser> getAdvisers() {
		return advisers;
	}

	public static AdviserListResult parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			AdviserListResult o = new AdviserListResult();
			o.status = jsonObject.optInt("code", -1);
			// The whole JSON object is turned back into text before the lists are read, so
			// cacheData holds every key of the response, arrays included.
			o.cacheData = jsonObject.toString();
			JSONArray types = jsonObject.optJSONArray("adviserTypes");
			for (int i = 0; types != null && i < types.length(); i++) {
				o.adviserTypes.add(AdviserType.parse(types.getJSONObject(i)));
			}
			JSONArray advisers = jsonObject.optJSONArray("advisers");
			// Each array is optional and parsed on its own; a non-object entry in either makes
			// getJSONObject throw, and that is rethrown as a Ka360Exception.
			for (int i = 0; advisers != null && i < advisers.length(); i++) {
				o.advisers.add(Adviser.parse(advisers.getJSONObject(i)));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

	/**
	 * 一位理财师: 名字(也是聊天用户名)、简介、所在地
	 */
	public static class Adviser implements Serializable {

		private static final long serialVersionUID = 2474310651842257301L;

		private String name;
		private String intro;
		private String region;

		public String getName() {
			return name;
		}

		public String getIntro() {
			return intro;
		}

		public String getRegion() {
			return region;
		}

		static Adviser parse(JSONObject jsonObject) {
			Adviser o = new Adviser();
			o.name = jsonObject.optString("name");
			o.intro = jsonObject.optString("intro");
			o.region = jsonObject.optString("region");
			return o;
		}
	}
}
