package com.umeng.comm.core;

import android.content.Context;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.utils.CommonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng community SDK (not served by any registry): its users are kept in
 * memory; a profile update checks the name (the community's rule, no other user's name) and
 * keeps it. Nobody is signed in until a user is.
 */
public class CommunitySDK {

	private final Map<String, CommUser> users = new LinkedHashMap<String, CommUser>();

	public boolean isLogined(Context context) {
		return CommConfig.getConfig().loginedUser != null;
	}

	public void updateUserProfile(CommUser user, Listeners.CommListener listener) {
		listener.onStart();
		int code = Response.OK;
		if (!CommonUtils.isUserNameValid(user.name)) {
			code = Response.ILLEGAL_NAME;
		} else {
			synchronized (users) {
				for (CommUser other : users.values()) {
					if (other != user && user.name.equals(other.name)
							&& (user.id == null || !user.id.equals(other.id))) {
						code = Response.DUPLICATE_NAME;
					}
				}
				if (code == Response.OK) {
					users.put(user.id, user);
				}
			}
		}
		listener.onComplete(new Response(code));
	}
}
