package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the JMessage IM SDK's conversation (not served by any registry): a single
 * conversation with one user, its title (the user's name), its messages and how many of them are
 * unread. The IM keeps its conversations and their messages in memory, the newest opened first.
 */
public class Conversation {
	private static final List<Conversation> conversations = new ArrayList<Conversation>();

	private final String targetId;
	/**
	 * Never raised in this stub, so getUnReadMsgCnt() always gives 0, unlike the SDK, which counts
	 * incoming unread messages.
	 */
	private int unread;
	private final List<Message> messages = new ArrayList<Message>();

	private Conversation(String targetId) {
		this.targetId = targetId;
	}

	/** The conversation with the user, opened now when there is none yet. */
	public static synchronized Conversation createSingleConversation(String username) {
		for (Conversation c : conversations) {
			if (c.targetId.equals(username)) {
				return c;
			}
		}
		Conversation c = new Conversation(username);
		conversations.add(0, c);
		return c;
	}

	/** The IM's conversations (what JMessageClient.getConversationList answers). */
	public static synchronized List<Conversation> all() {
		return new ArrayList<Conversation>(conversations);
	}

	public String getTargetId() {
		return targetId;
	}

	public String getTitle() {
		return targetId;
	}

	public int getUnReadMsgCnt() {
		return unread;
	}

	public void resetUnreadCount() {
		unread = 0;
	}

	/** The conversation's messages, oldest first. */
	public synchronized List<Message> getAllMessage() {
		return new ArrayList<Message>(messages);
	}

	/** A text to the conversation's user; JMessageClient.sendMessage sends it. */
	public Message createSendTextMessage(String text) {
		return new Message(targetId, text);
	}

	/** Keeps a sent message in the conversation (JMessageClient.sendMessage). */
	public synchronized void add(Message message) {
		messages.add(message);
	}
}
