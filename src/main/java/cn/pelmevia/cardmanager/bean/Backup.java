/*
 * Holds one backup entry read from a JSON object: its id, index, name, description, version time,
 * creation time and card count, plus the result code and message inherited from Result. BackupList
 * calls the static parse method once per element of its bodyList array to build its list.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import org.json.JSONObject;

public class Backup extends Result{
	private static final long serialVersionUID = -632358746232608497L;

	private String uddg_id;
	private int uddg_index;
	private String uddg_name;
	private String uddg_descr;
	/**
	 * Kept as a long, unlike uddg_create_time, which is stored as text.
	 */
	private long uddg_ver_time;
	private String uddg_create_time;
	private int card_size;
	
	public String getUddg_id() {
		return uddg_id;
	}

	public void setUddg_id(String uddg_id) {
		this.uddg_id = uddg_id;
	}

	public int getUddg_index() {
		return uddg_index;
	}

	public void setUddg_index(int uddg_index) {
		this.uddg_index = uddg_index;
	}

	public String getUddg_name() {
		return uddg_name;
	}

	public void setUddg_name(String uddg_name) {
		this.uddg_name = uddg_name;
	}

	public String getUddg_descr() {
		return uddg_descr;
	}

	public void setUddg_descr(String uddg_descr) {
		this.uddg_descr = uddg_descr;
	}

	public long getUddg_ver_time() {
		return uddg_ver_time;
	}

	public void setUddg_ver_time(long uddg_ver_time) {
		this.uddg_ver_time = uddg_ver_time;
	}

	public String getUddg_create_time() {
		return uddg_create_time;
	}

	public void setUddg_create_time(String uddg_create_time) {
		this.uddg_create_time = uddg_create_time;
	}

	public int getCard_size() {
		return card_size;
	}

	public void setCard_size(int card_size) {
		this.card_size = card_size;
	}
	
	/**
	 * Copies each field from the JSON object in turn; only result has an explicit fallback (4),
	 * and the other keys go through JsonUtils overloads that take no default.
	 */
	public static Backup parse(JSONObject jsonObject) throws Ka360Exception {
		  
		try {
			Backup result = new Backup();
			
            result.setResult(JsonUtils.getInt(jsonObject, "result", 4));
            result.setMes(JsonUtils.getString(jsonObject, "mes"));
            result.setUddg_id(JsonUtils.getString(jsonObject, "uddg_id"));
            result.setUddg_index(JsonUtils.getInt(jsonObject, "uddg_index"));
            result.setUddg_name(JsonUtils.getString(jsonObject, "uddg_name"));
            result.setUddg_descr(JsonUtils.getString(jsonObject, "uddg_descr"));
            // The version time is read as a long straight into the long field.
            result.setUddg_ver_time(JsonUtils.getLong(jsonObject, "uddg_ver_time"));
            result.setUddg_create_time(JsonUtils.getString(jsonObject, "uddg_create_time"));
            result.setCard_size(JsonUtils.getInt(jsonObject, "card_size"));
            
            return result;
		} catch (Exception e) {
			// Any exception raised while reading is rewrapped through Ka360Exception.json, so
			// callers see a Ka360Exception rather than the underlying error.
			throw Ka360Exception.json(e);
		}
	}
	
}
