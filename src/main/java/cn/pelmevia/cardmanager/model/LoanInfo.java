/*
 * Parses a loan product from JSON and exposes it to AdviserAdapter through getIcon and setIcon,
 * which read and write imageName. All string fields fall back to an empty string, and id and type
 * fall back to 0, so a product with no type reads as type 0.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.ui.loan.adapter.AdviserAdapter;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一种贷款产品: type 0 为网页(url、scriptBody), 其它为申请页; 图标是 icon 或 imageName
 */
public class LoanInfo implements Serializable, AdviserAdapter.Item {

	private static final long serialVersionUID = 7727129951624185208L;

	private int id;
	private int type;
	private String title;
	private String url;
	private String scriptBody;
	private String infoUrl;
	private String imageName;
	private String typeImage;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getScriptBody() {
		return scriptBody;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public String getImageName() {
		return imageName;
	}

	public String getTypeImage() {
		return typeImage;
	}

	/**
	 * The only setter besides setIcon: title can be replaced after parsing, while every other
	 * field except imageName keeps its parsed value.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the same field as getImageName, so setIcon replaces the parsed imageName.
	 */
	public String getIcon() {
		return imageName;
	}

	public void setIcon(String icon) {
		this.imageName = icon;
	}

	public static LoanInfo parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			LoanInfo o = new LoanInfo();
			o.id = jsonObject.optInt("id");
			o.type = jsonObject.optInt("type");
			o.title = jsonObject.optString("title");
			o.url = jsonObject.optString("url");
			o.scriptBody = jsonObject.optString("scriptBody");
			o.infoUrl = jsonObject.optString("infoUrl");
			o.imageName = jsonObject.optString("imageName");
			// typeImage is stored separately and is not touched by setIcon.
			o.typeImage = jsonObject.optString("typeImage");
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
