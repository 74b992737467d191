package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

/**
 * Stand-in for the JMessage IM SDK's user-lookup callback (not served by any registry).
 */
public abstract class GetUserInfoCallback {
	public abstract void gotResult(int status, String desc, UserInfo userInfo);
}
