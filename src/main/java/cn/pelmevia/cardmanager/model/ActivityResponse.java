/*
 * Wraps the activity-list response. code defaults to -1 when absent, and each entry of the
 * activities array is parsed with ActivityInfo.parse in order.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表; code 0 为有结果
 */
public class ActivityResponse {

	private int code;
	private List<ActivityInfo> activities = new ArrayList<ActivityInfo>();

	public int getCode() {
		return code;
	}

	public List<ActivityInfo> getActivities() {
		return activities;
	}

	public static ActivityResponse parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			ActivityResponse o = new ActivityResponse();
			o.code = jsonObject.optInt("code", -1);
			JSONArray list = jsonObject.optJSONArray("activities");
			// A missing array gives an empty list; a failing entry aborts the whole parse and is
			// rethrown as a Ka360Exception.
			for (int i = 0; list != null && i < list.length(); i++) {
				o.activities.add(ActivityInfo.parse(list.getJSONObject(i)));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
