/*
 * Keeps one status-bar notification per import session, keyed by sessionId in a static map. Every
 * start, update and bind entry point funnels into show, which records the title and running flag
 * and then reposts. setAccountName and saveAccountId fill in the text and the extra for the tap
 * intent, and updateTitle marks the session finished. All paths end in notify, which posts under
 * the hash of a tag, so reposting the same session replaces its notification instead of adding
 * one. Unread notices use a separate tag prefix.
 */
package cn.pelmevia.cardmanager.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.NoticeBean;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import java.util.HashMap;

/**
 * 账户导入(网银、邮箱、支付宝、余额宝)在后台进行时的通知: 每个导入会话(sessionId)一条状态栏通知,
 * 开始时显示"正在导入…", 结束时换成结果(updateTitle). 点通知打开应用, 带上会话导入的账户编号("accountId").
 * 同时给用户的其它通知(showNotice)也在状态栏显示.
 */
public class AccountHelper {

	/** 进行中的导入会话 */
	private static class Session {
		/**
		 * Reset to the application context on each lookup, so no Activity is held in the static
		 * map.
		 */
		Context context;
		String title;
		String name;
		String accountId;
		/**
		 * True while importing; it is posted as an ongoing notification that cannot be swiped
		 * away.
		 */
		boolean running;
	}

	/**
	 * Shared by all callers and guarded by synchronizing on itself. Entries are never removed, so
	 * a session keeps its name and account id for the rest of the process.
	 */
	private static final HashMap<String, Session> sessions = new HashMap<String, Session>();

	/** 导入开始(登录成功, 后台开始取数据) */
	public static void startTask(Activity activity, String sessionId, String title, int progress) {
		show(activity, sessionId, title, true);
	}

	/** 导入已取完数据 */
	public static void finishTask(Activity activity, String sessionId, String title, int progress) {
		show(activity, sessionId, title, false);
	}

	/** 新添加的账户开始导入 */
	public static void startSession(Activity activity, String sessionId, String title, int progress) {
		show(activity, sessionId, title, true);
	}

	public static void createAccount(Activity activity, String sessionId, String title, int progress) {
		show(activity, sessionId, title, true);
	}

	public static void addAccount(Activity activity, String sessionId, String title, int progress) {
		show(activity, sessionId, title, true);
	}

	/** 已有的账户重新导入 */
	public static void updateAccount(Activity activity, String sessionId, String title, int progress) {
		show(activity, sessionId, title, true);
	}

	public static void bindAccount(Activity activity, String sessionId, String title, int progress) {
		show(activity, sessionId, title, true);
	}

	/** 支付宝登录成功, 开始导入 */
	public static void notifyPayResult(Activity activity, String sessionId, String title, int progress) {
		show(activity, sessionId, title, true);
	}

	/** 支付宝登录失败: 通知显示导入失败 */
	public static void notifyPayFailed(Activity activity, String sessionId, String title, int progress) {
		// The caller's title is replaced by the failure string, and the notification becomes
		// dismissable.
		show(activity, sessionId, ResourceUtils.getString(activity, R.string.title_end_fail), false);
	}

	/** 记下会话导入的账户 */
	public static void saveAccountId(Activity activity, String sessionId, String accountId) {
		// Only stores the id; it is attached to the tap intent at the next post, not right away.
		session(activity, sessionId).accountId = accountId;
	}

	public static void bindAccountId(Activity activity, String sessionId, String accountId) {
		saveAccountId(activity, sessionId, accountId);
	}

	public static void bindAccount(Activity activity, String sessionId, String accountId) {
		saveAccountId(activity, sessionId, accountId);
	}

	/** 导入的账户名(如户名), 显示在通知里 */
	public static void setAccountName(Activity activity, String sessionId, String name) {
		Session session = session(activity, sessionId);
		session.name = name;
		// A session with no title has had no start call yet, so nothing is posted until one
		// arrives.
		if (session.title != null) {
			post(sessionId, session);
		}
	}

	/** 导入结束: 通知换成结果; 不是本次运行开始的会话没有通知可换 */
	public static void updateTitle(String sessionId, String title) {
		synchronized (sessions) {
			Session session = sessions.get(sessionId);
			// Unlike the other entry points this never creates a session, because without one
			// there is no context to post with.
			if (session == null) {
				return;
			}
			session.title = title;
			session.running = false;
			post(sessionId, session);
		}
	}

	/** 显示一条未读的通知; 同一 key 的替换旧的 */
	public static void showNotice(Activity activity, NoticeBean notice) {
		if (notice.isRead()) {
			return;
		}
		Context context = activity.getApplicationContext();
		String title = ResourceUtils.getString(context, R.string.app_name);
		// The tag depends only on the notice key, so a newer notice with the same key replaces the
		// old one.
		notify(context, "notice_" + notice.getKey(), title, notice.getContent(), false, null);
	}

	private static Session session(Activity activity, String sessionId) {
		synchronized (sessions) {
			Session session = sessions.get(sessionId);
			if (session == null) {
				session = new Session();
				sessions.put(sessionId, session);
			}
			session.context = activity.getApplicationContext();
			return session;
		}
	}

	private static void show(Activity activity, String sessionId, String title, boolean running) {
		synchronized (sessions) {
			// session synchronizes on the same map again; Java monitors are reentrant, so this
			// does not block.
			Session session = session(activity, sessionId);
			session.title = title;
			session.running = running;
			post(sessionId, session);
		}
	}

	private static void post(String sessionId, Session session) {
		// Falls back to the app name until setAccountName has been called.
		String text = session.name != null ? session.name : ResourceUtils.getString(session.context, R.string.app_name);
		notify(session.context, "session_" + sessionId, session.title, text, session.running, session.accountId);
	}

	/** 状态栏通知, 以 tag 的散列为编号; 进行中的不能划掉 */
	private static void notify(Context context, String tag, String title, String text, boolean ongoing, String accountId) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			// Without a launch activity an empty intent is used, so building the notification
			// still goes ahead.
			intent = new Intent();
		}
		if (accountId != null) {
			intent.putExtra("accountId", accountId);
		}
		Notification notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		notification.flags = ongoing ? Notification.FLAG_ONGOING_EVENT : Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title, text,
				PendingIntent.getActivity(context, tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(tag.hashCode(), notification);
	}
}
