/*
 * Serializable holder of message and activity counts, unread and total, plus the titles of the
 * newest message and the newest activity. It has only getters and setters and no parsing, so the
 * ints start at 0 and the titles at null until something sets them.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 消息数量
 *
 */
public class MessageCount implements Serializable {


	private static final long serialVersionUID = 6402077335157340934L;
	/***
	 * 未读消息
	 */
	private int unread_message;

	/***
	 * 全部消息
	 */
	private int all_message;

	/***
	 * 最新消息标题
	 */
	private String new_title;

	/***
	 * 最新活动标题
	 */
	private String new_activity_title;

	/**
	 * 未读活动消息
	 */
	private int unread_activity_msg;

	/**
	 * 活动消息总数
	 */
	private int all_activity_msg;

	public int getUnread_message() {
		return unread_message;
	}

	public void setUnread_message(int unread_message) {
		this.unread_message = unread_message;
	}

	public int getAll_message() {
		return all_message;
	}

	public void setAll_message(int all_message) {
		this.all_message = all_message;
	}

	
	public String getNew_title() {
		return new_title;
	}

	public void setNew_title(String new_title) {
		this.new_title = new_title;
	}

	public String getNew_activity_title() {
		return new_activity_title;
	}

	public void setNew_activity_title(String new_activity_title) {
		this.new_activity_title = new_activity_title;
	}

	/**
	 * Activity counts are kept apart from unread_message and all_message, so a total over both
	 * kinds means adding each pair.
	 */
	public int getUnread_activity_msg() {
		return unread_activity_msg;
	}

	public void setUnread_activity_msg(int unread_activity_msg) {
		this.unread_activity_msg = unread_activity_msg;
	}

	public int getAll_activity_msg() {
		return all_activity_msg;
	}

	public void setAll_activity_msg(int all_activity_msg) {
		this.all_activity_msg = all_activity_msg;
	}

}
