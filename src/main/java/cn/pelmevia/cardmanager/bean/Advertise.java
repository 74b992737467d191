/*
 * Serializable pair of strings for an advertisement, its cover image link and its content, filled
 * from one JSON object by parse.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Advertise implements Serializable{

	private static final long serialVersionUID = 5792532816985718292L;
	
	private String advertiseRes;//封面图片链接
	
	private String advertiseCon;//内容
	
	public String getAdvertiseRes() {
		return advertiseRes;
	}

	public void setAdvertiseRes(String advertiseRes) {
		this.advertiseRes = advertiseRes;
	}

	public String getAdvertiseCon() {
		return advertiseCon;
	}

	public void setAdvertiseCon(String advertiseCon) {
		this.advertiseCon = advertiseCon;
	}

	/**
	 * 得到广告的内容
	 */
	public static Advertise parse(JSONObject jsonObject)
			throws Ka360Exception {
		// Both keys are read through JsonUtils.getString with no result code check. Any exception
		// is passed to Ka360Exception.json and thrown.
		try {
			Advertise ad = new Advertise();
			ad.setAdvertiseRes(JsonUtils.getString(jsonObject, "advertiseRes"));
			ad.setAdvertiseCon(JsonUtils.getString(jsonObject, "advertiseCon"));
			return ad;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}
