/*
 * Result subclass that holds a start-up advert's id and its expiry time as a long, read from one
 * JSON object by parse.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStartAdvert extends Result {

	private static final long serialVersionUID = 3174148411147266086L;
	
	private String adv_id;//启动广告id
	private long adv_expir_time;//广告过期时间
	public String getAdv_id() {
		return adv_id;
	}
	public void setAdv_id(String adv_id) {
		this.adv_id = adv_id;
	}
	public long getAdv_expir_time() {
		return adv_expir_time;
	}
	public void setAdv_expir_time(long adv_expir_time) {
		this.adv_expir_time = adv_expir_time;
	}
	
	/**
	 * 得到启动广告的内容
	 */
	public static AppStartAdvert parse(JSONObject jsonObject)
			throws Ka360Exception {
		try {
			// parse sets only the two advert fields and calls neither setResult nor setMes.
			AppStartAdvert bmp = new AppStartAdvert();
			bmp.setAdv_id(JsonUtils.getString(jsonObject, "adv_id"));
			bmp.setAdv_expir_time(JsonUtils.getLong(jsonObject, "adv_expir_time"));
			return bmp;
		} catch (JSONException e) {
			throw Ka360Exception.json(e);
		}
	}

}
