/*
 * One card product parsed by CreditCardList.parse. It also serves as an AdviserAdapter item, where
 * getIcon and setIcon read and write the image field.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.ui.loan.adapter.AdviserAdapter;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一种信用卡产品(办卡): type 0 为网页(url、script、scriptBody), 说明文字与图片
 */
public class CreditCard implements Serializable, AdviserAdapter.Item {

	private static final long serialVersionUID = -1520457930129823577L;

	private int id;
	private int type;
	private String title;
	private String url;
	/**
	 * Both script fields are stored as the server's text and are never interpreted here.
	 */
	private String script;
	private String scriptBody;
	private String image;
	private String normalDesc;
	private String desc0;
	private String desc1;
	private String desc2;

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

	public String getScript() {
		return script;
	}

	public String getScriptBody() {
		return scriptBody;
	}

	public String getImage() {
		return image;
	}

	public String getNormalDesc() {
		return normalDesc;
	}

	public String getDesc0() {
		return desc0;
	}

	public String getDesc1() {
		return desc1;
	}

	public String getDesc2() {
		return desc2;
	}

	/**
	 * The only setter besides setIcon, so title and image are the only fields that can change
	 * after parse.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return image;
	}

	public void setIcon(String icon) {
		// Writes image, so getImage returns the new value too.
		this.image = icon;
	}

	public static CreditCard parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			CreditCard o = new CreditCard();
			o.id = jsonObject.optInt("id");
			o.type = jsonObject.optInt("type");
			// Every text field uses optString without a fallback, so missing keys give "" and
			// never null. A missing id or type gives 0, and type 0 is the web-page kind.
			o.title = jsonObject.optString("title");
			o.url = jsonObject.optString("url");
			o.script = jsonObject.optString("script");
			o.scriptBody = jsonObject.optString("scriptBody");
			o.image = jsonObject.optString("image");
			o.normalDesc = jsonObject.optString("normalDesc");
			o.desc0 = jsonObject.optString("desc0");
			o.desc1 = jsonObject.optString("desc1");
			o.desc2 = jsonObject.optString("desc2");
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
