/*
 * Facade over the Ka360Config preferences for user identity, on/off and integer flags, string
 * settings and per-account timestamps, plus two ApiClient calls. getUserInfo prefers the server
 * copy and falls back to the stored User. updateAccount writes to the server first and changes the
 * stored User only afterwards. Both methods wait on ApiClient inside the calling thread.
 */
package cn.pelmevia.cardmanager;

import android.content.ContentValues;
import android.content.Context;

import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.bean.User;
import cn.pelmevia.cardmanager.net.ApiClient;

/**
 * 用户会话与设置标志, 存在与Ka360Config相同的偏好设置里
 */
public class UserSession {

	/** updateAccount 的资料项 */
	public static final String USER_NICK_NAME = "nick_name", USER_SEX = "user_sex",
			USER_BIRTH = "user_birthday", USER_JOB = "user_profession";
	/** 个人信息改过(开关) */
	public static final String INFO_CHANGED = "notifyInfoChange";

	/** 开关类设置(如手势密码"lock") */
	public static boolean isEnabled(Context context, String key) {
		// Boolean flags live in Ka360Config's "other" store, while integer and string values go
		// through the CardManager store.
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

	/**
	 * 登录用户的资料: 先从服务器取, 取不到时用本机存的
	 */
	public static User getUserInfo(Context context) {
		try {
			User user = ApiClient.accountInfo(context, getUserId(context));
			// A non-zero result or a Ka360Exception falls through to the locally stored User.
			if (user.getResult() == 0) {
				return user;
			}
		} catch (Ka360Exception e) {
			e.printStackTrace();
		}
		return Ka360Config.shareUser(context);
	}

	/**
	 * 保存个人资料(昵称、性别、生日、职业)到服务器, 成功后也存在本机; 要在后台线程调用
	 */
	public static boolean updateAccount(Context context, ContentValues values) {
		// Sex is read before the call because it is both sent to the server and parsed to an int
		// for the local copy.
		String sex = values.getAsString(USER_SEX);
		try {
			Result result = ApiClient.accountInfoPerfect(context, getUserId(context),
					values.getAsString(USER_NICK_NAME), sex, values.getAsString(USER_BIRTH),
					values.getAsString(USER_JOB));
			// A non-zero result returns false before anything is written locally.
			if (result.getResult() != 0) {
				return false;
			}
		} catch (Ka360Exception e) {
			e.printStackTrace();
			return false;
		}
		User user = Ka360Config.shareUser(context);
		// Only the nickname and sex are copied into the stored User. Birthday and profession go to
		// the server only.
		user.setNick_name(values.getAsString(USER_NICK_NAME));
		user.setUser_sex(Integer.parseInt(sex));
		Ka360Config.editorUser(context, user);
		return true;
	}

	/** 账户(卡)的时间标记, 以账户 id 为键存在 CardManager 里 */
	public static void putValue(Context context, String key, long time) {
		// The three wrappers below all store under the raw id with no prefix, so for the same id
		// they write the same key.
		Ka360Config.editorLongCardManager(context, key, time);
	}

	/** 账户余额更新的时间 */
	public static void saveUpdateTime(Context context, String accountId, long time) {
		putValue(context, accountId, time);
	}

	/** 新添加的卡已看到的时间 */
	public static void markCardRead(Context context, String cardId, long time) {
		putValue(context, cardId, time);
	}

	/** 新添加的账户的通知已看到的时间 */
	public static void removeNotification(Context context, String accountId, long time) {
		putValue(context, accountId, time);
	}
}
