/*
 * Parses one discount activity from a server reply into fields for the title and content with
 * their URLs, start and end dates, bank and branch names, a logo, a heat count and a favourite
 * flag. All fields come from parse through JsonUtils. Any exception while reading is rethrown as
 * Ka360Exception.json.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 优惠活动
 */
public class Favorable implements Serializable {

	private static final long serialVersionUID = -2315418532614862573L;

	private String id;
	private String activity_title;
	private String activity_title_url;
	private String activity_content;
	private String activity_content_url;
	private String activity_desc;
	private String activity_detaile;
	private String activity_type;
	private String activity_start_date;
	private String activity_end_date;
	private String bank_name;
	private String bc_name;
	private String logo;
	private int heat;
	private int isFavorties;

	public String getId() {
		return id;
	}

	public String getActivity_title() {
		return activity_title;
	}

	public String getActivity_title_url() {
		return activity_title_url;
	}

	public String getActivity_content() {
		return activity_content;
	}

	public String getActivity_content_url() {
		return activity_content_url;
	}

	public String getActivity_desc() {
		return activity_desc;
	}

	/**
	 * The field and its getter keep the spelling activity_detaile, and the JSON key read in parse
	 * uses that same spelling.
	 */
	public String getActivity_detaile() {
		return activity_detaile;
	}

	public String getActivity_type() {
		return activity_type;
	}

	/**
	 * Start and end dates are kept as the text the server sent; nothing here parses or compares
	 * them.
	 */
	public String getActivity_start_date() {
		return activity_start_date;
	}

	public String getActivity_end_date() {
		return activity_end_date;
	}

	public String getBank_name() {
		return bank_name;
	}

	public String getBc_name() {
		return bc_name;
	}

	public String getLogo() {
		return logo;
	}

	public int getHeat() {
		return heat;
	}

	/**
	 * The only field that can change after parse, through setIsFavorties; its JSON key keeps the
	 * spelling isFavorties.
	 */
	public int getIsFavorties() {
		return isFavorties;
	}

	public void setIsFavorties(int isFavorties) {
		this.isFavorties = isFavorties;
	}

	public static Favorable parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			Favorable favorable = new Favorable();
			favorable.id = JsonUtils.getString(jsonObject, "id");
			favorable.activity_title = JsonUtils.getString(jsonObject, "activity_title");
			favorable.activity_title_url = JsonUtils.getString(jsonObject, "activity_title_url");
			favorable.activity_content = JsonUtils.getString(jsonObject, "activity_content");
			favorable.activity_content_url = JsonUtils.getString(jsonObject, "activity_content_url");
			favorable.activity_desc = JsonUtils.getString(jsonObject, "activity_desc");
			favorable.activity_detaile = JsonUtils.getString(jsonObject, "activity_detaile");
			favorable.activity_type = JsonUtils.getString(jsonObject, "activity_type");
			favorable.activity_start_date = JsonUtils.getString(jsonObject, "activity_start_date");
			favorable.activity_end_date = JsonUtils.getString(jsonObject, "activity_end_date");
			favorable.bank_name = JsonUtils.getString(jsonObject, "bank_name");
			favorable.bc_name = JsonUtils.getString(jsonObject, "bc_name");
			favorable.logo = JsonUtils.getString(jsonObject, "logo");
			// Heat and the favourite flag are read as ints, unlike every other field, which stays
			// text.
			favorable.heat = JsonUtils.getInt(jsonObject, "heat");
			favorable.isFavorties = JsonUtils.getInt(jsonObject, "isFavorties");
			return favorable;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
