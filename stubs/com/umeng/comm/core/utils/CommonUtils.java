package com.umeng.comm.core.utils;

import android.content.Context;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;

/**
 * Stand-in for the Umeng community SDK's helpers (not served by any registry).
 */
public class CommonUtils {

	/** A community name: 2 to 20 letters, digits, Chinese characters, '_' or '-'. */
	public static boolean isUserNameValid(String name) {
		return name != null && name.matches("[\\w\\u4e00-\\u9fa5-]{2,20}");
	}

	/**
	 * Answers the signed-in user, signing in first through the login implementation in use when
	 * nobody is; the sign-in's user becomes the signed-in one.
	 */
	public static void checkLoginAndFireCallback(Context context, final Listeners.LoginListener callback) {
		CommConfig config = CommConfig.getConfig();
		if (config.loginedUser != null) {
			callback.onComplete(Response.OK, config.loginedUser);
		} else if (config.getLoginSDKManager().getCurrentSDK() == null) {
			callback.onComplete(Response.NOT_LOGGED_IN, null);
		} else {
			config.getLoginSDKManager().getCurrentSDK().login(context, new Listeners.LoginListener() {
				@Override
				public void onComplete(int code, CommUser user) {
					if (code == Response.OK) {
						CommConfig.getConfig().loginedUser = user;
					}
					callback.onComplete(code, user);
				}
			});
		}
	}
}
