package cn.jpush.im.android.api.model;

/**
 * Stand-in for the JMessage IM SDK's conversation (not served by any registry): how many of its
 * messages are unread.
 */
public class Conversation {
	private int unread;

	public int getUnReadMsgCnt() {
		return unread;
	}
}
