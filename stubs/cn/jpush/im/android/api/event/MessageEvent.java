package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

/**
 * Stand-in for the JMessage IM SDK's new-message event (not served by any registry).
 */
public class MessageEvent {
	/**
	 * Lacks the SDK's getMessage().
	 */
	private final Message message;

	public MessageEvent(Message message) {
		this.message = message;
	}
}
