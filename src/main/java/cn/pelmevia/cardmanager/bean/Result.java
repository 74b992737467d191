/*
 * Base response bean with an int result code and a mes text. Poll, MainMessage, TopUp, Lottery and
 * Transfer extend it and fill these fields through setResult and setMes, and the static parse here
 * reads only these two keys.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Result implements Serializable {
	
	private static final long serialVersionUID = -6200329346948801141L;
	
	private int result;
	
	private String mes;
	
	public Result(){
		
	}
	
	public Result(int result, String mes){
		this.result = result;
		this.mes = mes;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMes() {
		return mes;
	}

	public void setMes(String mes) {
		this.mes = mes;
	}
	

	public static Result parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			Result result = new Result();
			// Passes 4 and an empty string as the third arguments, the same values used by
			// MainMessage, Poll and Transfer.
			result.setResult(JsonUtils.getInt(jsonObject, "result", 4));
			result.setMes(JsonUtils.getString(jsonObject, "mes", ""));
			return result;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}
