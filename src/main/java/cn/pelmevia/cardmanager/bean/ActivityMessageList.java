/*
 * Turns a JSON response into a Result subclass that carries a list of ActivityMessage objects.
 * parse reads the result code first and builds the list from bodyList only when that code is 0,
 * passing each element through ActivityMessage.parse.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMessageList extends Result{

	private static final long serialVersionUID = 6295175667091910452L;
	private List<ActivityMessage> messages;

	public List<ActivityMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<ActivityMessage> messages) {
		this.messages = messages;
	}
	
	/**
	 * 解析活动消息列表
	 */
	public static ActivityMessageList parse(JSONObject jsonObject) throws Ka360Exception{
		try {
			ActivityMessageList message = new ActivityMessageList();
			message.setResult(JsonUtils.getInt(jsonObject, "result", 4));
				// For any other code, messages is never set and getMessages returns null.
				if(message.getResult()==0){
					JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "bodyList");
					int size = jsonArray.length();
					List<ActivityMessage> messages = new ArrayList<ActivityMessage>();
					for(int i=0; i<size; i++){
						messages.add(ActivityMessage.parse(JsonUtils.getJSONObject(jsonArray, i)));
					}
					message.setMessages(messages);
				}
			return message;	
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}
