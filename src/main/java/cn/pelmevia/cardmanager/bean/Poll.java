/*
 * Parses the polling response: a result code and text, a new-article flag, a list of Message items
 * and a TransferTotal. Unlike MainMessage.parse, it reads every field whatever the result code is.
 * Any failure in the nested parsers throws out of the whole method as a Ka360Exception.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮询的接口
 *
 */
public class Poll extends Result {

	private static final long serialVersionUID = -1860498394345071063L;

	

	/**
	 * Kept as the raw int read from the hasNewArticle key.
	 */
	private int hasNewArticle;
	
	private List<Message> messages;

	private TransferTotal transferTotal;


	public int getHasNewArticle() {
		return hasNewArticle;
	}


	public void setHasNewArticle(int hasNewArticle) {
		this.hasNewArticle = hasNewArticle;
	}


	public List<Message> getMessages() {
		return messages;
	}


	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}


	
	public TransferTotal getTransferTotal() {
		return transferTotal;
	}


	public void setTransferTotal(TransferTotal transferTotal) {
		this.transferTotal = transferTotal;
	}


	public static Poll parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			Poll message = new Poll();
			message.setResult(JsonUtils.getInt(jsonObject, "result", 4));
			message.setMes(JsonUtils.getString(jsonObject, "mes", ""));
			message.setHasNewArticle(JsonUtils.getInt(jsonObject,"hasNewArticle"));
		
			// Each element goes through Message.parse in array order, so list index i matches
			// array index i.
			JSONArray messageListJson = JsonUtils
					.getJsonArray(jsonObject, "mesasgeList");
			int size = messageListJson.length();
			List<Message> messages = new ArrayList<Message>();
			for (int i = 0; i < size; i++) {
				messages.add(Message.parse(JsonUtils.getJSONObject(
						messageListJson, i)));
			}
			message.setMessages(messages);
			// TransferTotal.parse receives the nested transferTotalMap object. An exception there
			// discards the messages already parsed, because the whole method rethrows.
			message.setTransferTotal(TransferTotal.parse(JsonUtils.getJSONObject(jsonObject,"transferTotalMap")));
			return message;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}



}
