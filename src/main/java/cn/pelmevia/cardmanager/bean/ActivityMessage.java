/*
 * Turns one activity message object from a server reply into five string fields, each read through
 * JsonUtils.getString. The fields are set only by parse. Any exception while reading, whatever its
 * type, is rethrown as Ka360Exception.json, so callers handle a single error type.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 活动消息
 */
public class ActivityMessage implements Serializable {

	private static final long serialVersionUID = -4262514803617120931L;

	private String msg_id;
	private String msg_title;
	private String msg_content;
	private String msg_resource_url;
	private String create_date;

	public static ActivityMessage parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			ActivityMessage message = new ActivityMessage();
			message.msg_id = JsonUtils.getString(jsonObject, "msg_id");
			message.msg_title = JsonUtils.getString(jsonObject, "msg_title");
			message.msg_content = JsonUtils.getString(jsonObject, "msg_content");
			message.msg_resource_url = JsonUtils.getString(jsonObject, "msg_resource_url");
			message.create_date = JsonUtils.getString(jsonObject, "create_date");
			return message;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
