package cn.jpush.im.android.api;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JMessage IM SDK's client (not served by any registry). Only the members the
 * app calls. The IM keeps its users and conversations in memory; event receivers are registered
 * on the bundled EventBus, which delivers the IM's events to them. No IM user is signed in until
 * one is set, so there is no own user and no conversation, as on a phone before IM sign-in.
 */
public class JMessageClient {

	/** Result code of a user lookup: 0 found. */
	public static final int OK = 0, USER_NOT_FOUND = 1;

	private static UserInfo myInfo;
	private static final Map<String, UserInfo> users = new LinkedHashMap<String, UserInfo>();

	public static void registerEventReceiver(Object receiver) {
		EventBus.getDefault().register(receiver);
	}

	public static void unRegisterEventReceiver(Object receiver) {
		EventBus.getDefault().unregister(receiver);
	}

	/** The signed-in IM user, null when none is signed in. */
	public static synchronized UserInfo getMyInfo() {
		return myInfo;
	}

	public static synchronized List<Conversation> getConversationList() {
		return Conversation.all();
	}

	/** Signs the app's user in to the IM (ActionRouter.login): the user is known to the IM from then on. */
	public static synchronized void login(String username, String region) {
		// Unlike the SDK's login, there is no password or server round trip: the user is recorded
		// at once with the given region.
		myInfo = new UserInfo(region);
		users.put(username, myInfo);
	}

	/** Changes the signed-in user's region (ActionRouter.switchRegion); no-op when nobody is signed in. */
	public static synchronized void updateMyRegion(String region) {
		if (myInfo == null) {
			return;
		}
		UserInfo info = new UserInfo(region);
		for (Map.Entry<String, UserInfo> entry : users.entrySet()) {
			if (entry.getValue() == myInfo) {
				entry.setValue(info);
			}
		}
		myInfo = info;
	}

	/** Sends the message: the IM keeps it in the conversation with its user. */
	public static void sendMessage(Message message) {
		Conversation.createSingleConversation(message.getTargetID()).add(message);
	}

	/** Looks the user up and answers through the callback, like the SDK does. */
	public static void getUserInfo(String username, GetUserInfoCallback callback) {
		UserInfo info;
		synchronized (JMessageClient.class) {
			info = username == null ? null : users.get(username);
		}
		// The callback runs synchronously on the caller's thread and finds only users signed in
		// here, unlike the SDK's server lookup.
		if (info == null) {
			callback.gotResult(USER_NOT_FOUND, "user not found", null);
		} else {
			callback.gotResult(OK, "ok", info);
		}
	}
}
