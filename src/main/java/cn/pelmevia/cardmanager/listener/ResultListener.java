/*
 * Callbacks a screen implements to receive the messaging SDK's events: incoming messages, taps on
 * message notifications and changes of login state.
 */
package cn.pelmevia.cardmanager.listener;

import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;

/**
 * 即时通讯(理财顾问)的事件: 新消息、点了消息通知、登录状态变化
 */
public interface ResultListener {
	void onMessageEvent(MessageEvent event);

	void onNotificationClick(NotificationClickEvent event);

	void onLoginStateChange(LoginStateChangeEvent event);
}
