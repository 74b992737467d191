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

	/** 登录用户的 id(未登录为空), 与 Ka360Config.shareUID 相同 */
	public static String getUserId(Context context) {
		return Ka360Config.shareUID(context);
	}

	public static void setUserId(Context context, String userId) {
		Ka360Config.editorUID(context, userId);
	}

	/** 登录账号(手机号), 与 Ka360Config.shareAccount 相同 */
	public static String getUserName(Context context) {
		return Ka360Config.shareAccount(context);
	}

	/** 字符串设置(如 "scan", "newVersion"), 存在 Ka360Config 的 CardManager 里 */
	public static String getString(Context context, String key) {
		return Ka360Config.shareStringCardManager(context, key);
	}

	public static void putString(Context context, String key, String value) {
		Ka360Config.editorCardManager(context, key, value);
	}
}
