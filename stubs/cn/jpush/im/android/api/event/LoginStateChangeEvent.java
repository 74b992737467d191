package cn.jpush.im.android.api.event;

/**
 * Stand-in for the JMessage IM SDK's sign-in state event (not served by any registry): why the
 * IM user's state changed.
 */
public class LoginStateChangeEvent {

	/**
	 * Only user_logout; the SDK defines more reasons.
	 */
	public enum Reason {
		/** The IM user was signed out (e.g. signed in on another device). */
		user_logout
	}

	private final Reason reason;

	public LoginStateChangeEvent(Reason reason) {
		this.reason = reason;
	}

	public Reason getReason() {
		return reason;
	}
}
