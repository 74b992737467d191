/*
 * Parses the message summary returned by an interface call: a result code and text, and on success
 * a count, two titles and a list of Advertise objects. Each advertisement goes through
 * Advertise.parse, and any exception along the way is rethrown through Ka360Exception.json.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调取接口获得的消息说明
 *
 */
public class MainMessage extends Result {

	private static final long serialVersionUID = 1528312276891712117L;
	private int count;
	private String message_title;
	private String activity_title;
	private List<Advertise> advertiseList;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getMessage_title() {
		return message_title;
	}

	public void setMessage_title(String message_title) {
		this.message_title = message_title;
	}

	public String getActivity_title() {
		return activity_title;
	}

	public void setActivity_title(String activity_title) {
		this.activity_title = activity_title;
	}

	public List<Advertise> getAdvertiseList() {
		return advertiseList;
	}

	public void setAdvertiseList(List<Advertise> advertiseList) {
		this.advertiseList = advertiseList;
	}

	public static MainMessage parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			MainMessage message = new MainMessage();
			// The third arguments, 4 and an empty string, are the same ones that Result.parse
			// passes.
			message.setResult(JsonUtils.getInt(jsonObject, "result", 4));
			message.setMes(JsonUtils.getString(jsonObject, "mes", ""));
			// Only a result of 0 fills the remaining fields. For any other code, count stays 0 and
			// the titles and advertiseList stay null, so callers must check getResult before they
			// use them.
			if (message.getResult() == 0) {
				message.setCount(JsonUtils.getInt(jsonObject, "count"));
				message.setMessage_title(JsonUtils.getString(jsonObject,
						"message_title"));
				message.setActivity_title(JsonUtils.getString(jsonObject,
						"activity_title"));
				JSONArray advertiseListJson = JsonUtils.getJsonArray(
						jsonObject, "advertiseList");
				int size = advertiseListJson.length();
				// A new list is built on each parse, and one advertisement that fails to parse
				// aborts the whole call, so a partial list is never returned.
				List<Advertise> advertiseList = new ArrayList<Advertise>();
				for (int i = 0; i < size; i++) {
					advertiseList.add(Advertise.parse(JsonUtils.getJSONObject(
							advertiseListJson, i)));
				}
				message.setAdvertiseList(advertiseList);
			}
			return message;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}
