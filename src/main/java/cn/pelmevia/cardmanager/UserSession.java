package cn.pelmevia.cardmanager;

import android.content.Context;

/**
 * 用户会话与设置标志, 存在与Ka360Config相同的偏好设置里
 */
public class UserSession {

	/** 开关类设置(如手势密码"lock") */
	public static boolean isEnabled(Context context, String key) {
		return Ka360Config.shareOther(context, key);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		Ka360Config.editorOther(context, key, value);
	}

	/** 数值类标志(如解锁界面写的"UnLockActivity") */
	public static int getPrefInt(Context context, String key) {
		return Ka360Config.shareCardManager(context, key);
	}

	public static void setPrefInt(Context context, String key, int value) {
		Ka360Config.editorCardManager(context, key, value);
	}
}
