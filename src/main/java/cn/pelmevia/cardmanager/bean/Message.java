/*
 * Describes one message item and builds it in parse, which copies each JSON key into its matching
 * field. Poll.parse calls it for each entry of its message array. Any exception raised while
 * reading keys is wrapped by Ka360Exception.json, so one bad item makes the caller's whole parse
 * fail.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Message implements Serializable {

	private static final long serialVersionUID = 4547360259528252784L;
	
	private String msg_id;
	
	private String msg_title;
	
	private String msg_generalize;
	
	private String msg_content;
	
	private String msg_resource_url;
	
	private String create_date;
	
	private String msg_expire_date;
	
	
	/**
	 * parse never assigns this field, so it keeps the constructor's 0 until setMsg_state changes
	 * it.
	 */
	private int msg_state ;
	
	private int msg_isNotify;
	
	private int msg_type;

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_generalize() {
		return msg_generalize;
	}

	public void setMsg_generalize(String msg_generalize) {
		this.msg_generalize = msg_generalize;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getMsg_resource_url() {
		return msg_resource_url;
	}

	public void setMsg_resource_url(String msg_resource_url) {
		this.msg_resource_url = msg_resource_url;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getMsg_expire_date() {
		return msg_expire_date;
	}

	public void setMsg_expire_date(String msg_expire_date) {
		this.msg_expire_date = msg_expire_date;
	}

	public int getMsg_state() {
		return msg_state;
	}

	public void setMsg_state(int msg_state) {
		this.msg_state = msg_state;
	}

	public int getMsg_isNotify() {
		return msg_isNotify;
	}

	public void setMsg_isNotify(int msg_isNotify) {
		this.msg_isNotify = msg_isNotify;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	/**
	 * msg_state is the only field the constructor sets. Every other field keeps its Java default
	 * until parse or a setter fills it.
	 */
	public Message() {
		super();
		this.msg_state = 0;
	}

	public static Message parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			Message message = new Message();
			message.setMsg_id(JsonUtils.getString(jsonObject, "msg_id"));
			message.setMsg_title(JsonUtils.getString(jsonObject, "msg_title"));
			message.setMsg_generalize(JsonUtils.getString(jsonObject, "msg_generalize"));
			message.setMsg_content(JsonUtils.getString(jsonObject, "msg_content"));
			message.setCreate_date(JsonUtils.getString(jsonObject, "create_date"));
			message.setMsg_resource_url(JsonUtils.getString(jsonObject, "msg_resource_url"));
			message.setMsg_expire_date(JsonUtils.getString(jsonObject, "msg_ expire_date"));
			// The JSON key here is isNotify, without the msg_ prefix that the field name carries.
			message.setMsg_isNotify(JsonUtils.getInt(jsonObject,"isNotify"));
			// The int keys use the two-argument getInt, while the Result subclasses pass a third
			// argument for result.
			message.setMsg_type(JsonUtils.getInt(jsonObject,"msg_type"));
			return message;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
	

}
