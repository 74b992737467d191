/*
 * A single shared instance that holds the signed-in user for adviser chat, logs into the IM
 * client, changes its region, and opens server links in WebViewActivity. getInstance is
 * synchronized so that only one instance is ever created.
 */
package cn.pelmevia.cardmanager.ui.main.helper;

import android.app.Activity;
import android.content.Intent;

import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.bean.User;
import cn.pelmevia.cardmanager.ui.WebViewActivity;

import cn.jpush.im.android.api.JMessageClient;

/**
 * 登录用户在顾问聊天(IM)里的身份, 以及打开服务器给的链接.
 */
public class ActionRouter {

	private static ActionRouter instance;

	private User user;

	public static synchronized ActionRouter getInstance() {
		if (instance == null) {
			instance = new ActionRouter();
		}
		return instance;
	}

	/** 当前登录的用户 */
	public void setUser(User user) {
		this.user = user;
	}

	/** 用户登录后也登录 IM(以账号为 IM 用户名); 属地在顾问页按服务器的属地切换 */
	public void login(Activity activity, User user) {
		this.user = user;
		// The IM login takes the account name from UserSession rather than from any field of user.
		JMessageClient.login(UserSession.getUserName(activity), null);
	}

	/** 切换 IM 聊天属地 */
	public void switchRegion(Activity activity, String region) {
		JMessageClient.updateMyRegion(region);
	}

	/** 在应用的网页里打开服务器给的链接 */
	public void route(Activity activity, String url) {
		// The url goes unchanged into the url extra.
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
}
