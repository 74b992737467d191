/*
 * One adviser category, built by the package-private parse with typeId 0 and empty strings for
 * missing keys; getTitle and getIcon serve AdviserAdapter.Item, and getTitle returns the same name
 * as getName.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.ui.loan.adapter.AdviserAdapter;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一类理财师(顾问): 类别编号、名称和图标
 */
public class AdviserType implements Serializable, AdviserAdapter.Item {

	private static final long serialVersionUID = -8206153941823040577L;

	private int typeId;
	private String name;
	private String icon;

	public int getTypeId() {
		return typeId;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getIcon() {
		return icon;
	}

	/**
	 * No try block is needed here, since the opt methods return defaults instead of throwing.
	 */
	static AdviserType parse(JSONObject jsonObject) {
		AdviserType o = new AdviserType();
		o.typeId = jsonObject.optInt("typeId");
		o.name = jsonObject.optString("name");
		o.icon = jsonObject.optString("icon");
		return o;
	}
}
