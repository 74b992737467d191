/*
 * Parses an update-check reply. The result and message are always read. The version, name,
 * description, force flag and download URL fields are read only when the result code is 11; with
 * any other result they stay null and 0.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import org.json.JSONObject;

public class UpdateVersion extends Result {
	private static final long serialVersionUID = 7537306361702864342L;
	
	private String version;
	private String app_ver_name;
	private String app_ver_desc;
	private int app_ver_force;
	private String app_down_url;
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getApp_ver_name() {
		return app_ver_name;
	}
	public void setApp_ver_name(String app_ver_name) {
		this.app_ver_name = app_ver_name;
	}
	public String getApp_ver_desc() {
		return app_ver_desc;
	}
	public void setApp_ver_desc(String app_ver_desc) {
		this.app_ver_desc = app_ver_desc;
	}
	public int getApp_ver_force() {
		return app_ver_force;
	}
	public void setApp_ver_force(int app_ver_force) {
		this.app_ver_force = app_ver_force;
	}
	public String getApp_down_url() {
		return app_down_url;
	}
	public void setApp_down_url(String app_down_url) {
		this.app_down_url = app_down_url;
	}
	public static UpdateVersion parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			UpdateVersion version = new UpdateVersion();
			version.setResult(JsonUtils.getInt(jsonObject, "result", 4));
			version.setMes(JsonUtils.getString(jsonObject, "mes", ""));
			
			// Only result 11 leads to the version fields being read. For any other code parse
			// returns with them unset, so callers must test the result before reading them.
			if(version.getResult() == 11){
				version.setVersion(JsonUtils.getString(jsonObject, "version"));// 版本号
				version.setApp_ver_name(JsonUtils.getString(jsonObject, "app_ver_name"));
				version.setApp_ver_desc(JsonUtils.getString(jsonObject, "app_ver_desc"));
				// The force flag is read as an int with no fallback, unlike the result code above.
				version.setApp_ver_force(JsonUtils.getInt(jsonObject, "app_ver_force"));
				version.setApp_down_url(JsonUtils.getString(jsonObject, "app_down_url"));
			}
			return version;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}
