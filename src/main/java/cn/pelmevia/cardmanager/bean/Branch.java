/*
 * Parses one bank branch from a server reply into string fields and a coordinate pair, reading
 * through JsonUtils. Fields are set only here, and any failure is rethrown as Ka360Exception.json.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 银行网点
 */
public class Branch implements Serializable {

	private static final long serialVersionUID = 5178406283367541936L;

	private String bank_id;
	private String bc_name;
	private String address;
	private String tel;
	private double lng;
	private double lat;

	public static Branch parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			Branch branch = new Branch();
			branch.bank_id = JsonUtils.getString(jsonObject, "bank_id");
			branch.bc_name = JsonUtils.getString(jsonObject, "bc_name");
			branch.address = JsonUtils.getString(jsonObject, "address");
			branch.tel = JsonUtils.getString(jsonObject, "tel");
			// Longitude, then latitude; both are stored as doubles, unlike the other fields.
			branch.lng = JsonUtils.getDouble(jsonObject, "lng");
			branch.lat = JsonUtils.getDouble(jsonObject, "lat");
			return branch;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
