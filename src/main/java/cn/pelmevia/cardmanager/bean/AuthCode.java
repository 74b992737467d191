/*
 * Builds an AuthCode from a JSON reply, keeping its numeric result code and an auth_code string;
 * parse fills both and turns any failure while reading into a Ka360Exception.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import org.json.JSONObject;

public class AuthCode extends Result{
	private static final long serialVersionUID = 5440102789513782978L;
	
	private String auth_code;

	public String getAuth_code() {
		return auth_code;
	}

	public void setAuth_code(String auth_code) {
		this.auth_code = auth_code;
	}
	
	public static AuthCode parse(JSONObject jsonObject) throws Ka360Exception {
		  
		try {
			AuthCode result = new AuthCode();
			
            // A missing result key yields 4 and a missing auth_code yields an empty string, so
            // neither field is left unset.
            result.setResult(JsonUtils.getInt(jsonObject, "result", 4));
           
            result.setAuth_code(JsonUtils.getString(jsonObject, "auth_code", ""));
            
            return result;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}
