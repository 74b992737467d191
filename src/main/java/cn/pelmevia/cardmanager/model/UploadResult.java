/*
 * Parses an upload reply into a status and the list of photo addresses, kept in the array's order.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 上传照片的结果: status 0 为已上传, data 为各张照片在服务器上的地址
 */
public class UploadResult {

	private int status;
	private ArrayList<String> data = new ArrayList<String>();

	public int getStatus() {
		return status;
	}

	public ArrayList<String> getData() {
		return data;
	}

	public static UploadResult parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			UploadResult o = new UploadResult();
			// A missing status reads as 4, not the success value 0.
			o.status = jsonObject.optInt("status", 4);
			JSONArray urls = jsonObject.optJSONArray("data");
			for (int i = 0; urls != null && i < urls.length(); i++) {
				// getString, unlike the optString used elsewhere, can throw for an entry, and one
				// failing entry fails the whole parse through the catch.
				o.data.add(urls.getString(i));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
