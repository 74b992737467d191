package cn.jpush.im.android.api.model;

/**
 * Stand-in for the JMessage IM SDK's message (not served by any registry): its text and the
 * user of the conversation it belongs to.
 */
public class Message {
	private final String targetID;
	private final String content;

	public Message(String targetID, String content) {
		this.targetID = targetID;
		this.content = content;
	}

	public String getTargetID() {
		return targetID;
	}

	/**
	 * A String here; the SDK returns MessageContent.
	 */
	public String getContent() {
		return content;
	}
}
