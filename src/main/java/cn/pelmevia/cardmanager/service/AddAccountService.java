/*
 * Runs account login, add, verify and code-check requests on a thread pool for bound clients, then
 * polls the server for the state of the resulting session and reports outcomes to per-session
 * listeners. Each request task calls ApiClient once; on a zero code it registers itself in
 * runningTasks and loops in pollSession, querying state until a code other than 99 or 122 arrives
 * or its retry budget runs out. notifyResult then maps that code to TaskListener callbacks posted
 * through a Handler, and may release the server session, which also stops the matching poll task.
 * The static maps link account keys to session IDs and session IDs to listeners and running poll
 * tasks, and every instance of the service shares them.
 */
package cn.pelmevia.cardmanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.AccountInfo;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.bean.AddResult;
import cn.pelmevia.cardmanager.bean.ConnStateBean;
import cn.pelmevia.cardmanager.bean.LoginRequest;
import cn.pelmevia.cardmanager.model.LoginResult;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddAccountService extends Service {
	/**
	 * Returned by onBind; clients reach every request entry point only through this object.
	 */
	private IBinder binder = new LocalBinder();
	/**
	 * Maps a session ID to the PollTask currently polling it; releaseSession casts entries back to
	 * PollTask to stop them.
	 */
	private static HashMap<String, Runnable> runningTasks = new SyncMap<Runnable>();
	/**
	 * Values are server session IDs stored by LoginTask and AddTask under the request's account
	 * key; cancelSession reads them back by that key.
	 */
	private static HashMap<String, String> authCodes = new SyncMap<String>();
	/**
	 * Maps a session ID to the listener that pollSession and the request tasks hand to
	 * notifyResult; addListener, LoginTask and AddTask add entries and removeSession drops them.
	 */
	private static HashMap<String, TaskListener> listeners = new SyncMap<TaskListener>();

	/**
	 * get, put and remove are synchronized on the map itself, so these three calls from pool
	 * threads and handler threads do not interleave; all other HashMap methods stay
	 * unsynchronized.
	 */
	private static class SyncMap<V> extends HashMap<String, V> {
		@Override
		public synchronized V get(Object key) {
			return super.get(key);
		}

		@Override
		public synchronized V put(String key, V value) {
			return super.put(key, value);
		}

		@Override
		public synchronized V remove(Object key) {
			return super.remove(key);
		}
	}
	/**
	 * Item IDs of accounts whose state came back as 127; notifyResult adds and removes entries on
	 * the handler's thread.
	 */
	private ArrayList<String> sessionIds = new ArrayList<String>();

	public class LocalBinder extends Binder {
		public void addListener(String sessionId, TaskListener listener) {
			putListener(sessionId, listener);
		}

		public void addAccount(AccountInfo3 info, TaskListener listener) {
			AddAccountService.this.addAccount(info, listener);
		}

		public void login(Context context, LoginRequest request,
				TaskListener listener, ResultCallback callback) {
			AddAccountService.this.login(context, request, listener, callback);
		}

		/**
		 * Passes null as the SMS code, so the server receives only the auth code and session ID.
		 */
		public void verifyAccount(String authCode, String sessionId) {
			verify(authCode, null, sessionId);
		}

		/**
		 * The second argument is passed on as the SMS code and the third as the session ID.
		 */
		public void verify(String authCode, String sessionId, String sessionId2) {
			AddAccountService.this.verify(authCode, sessionId, sessionId2);
		}

		public void checkCode(String sessionId) {
			// Uses 0 for is_sms, which CodeTask forwards to ApiClient.checkCode as its type.
			checkCode(sessionId, 0);
		}

		public void checkCode(String sessionId, int is_sms) {
			AddAccountService.this.checkCode(sessionId, is_sms);
		}

		public void releaseSession(String sessionId) {
			AddAccountService.this.releaseSession(sessionId);
		}

		public void startTimer(String sessionId, int type) {
			AddAccountService.this.startTimer(sessionId, type);
		}

		/**
		 * The argument is the key that putAuthCode used (the account key); the stored session ID
		 * is forgotten and that server session released, and nothing happens if no non-empty value
		 * is stored.
		 */
		public void cancelSession(String sessionId) {
			String authCode = authCodes.get(sessionId);
			if (!TextUtils.isEmpty(authCode)) {
				authCodes.remove(sessionId);
				releaseSession(authCode);
			}
		}

		public ArrayList<String> getSessionIds() {
			return AddAccountService.this.getSessionIds();
		}

		public void removeSessionId(String sessionId) {
			// Removes an item ID from the list that notifyResult fills on code 127.
			sessionIds.remove(sessionId);
		}

		/** 不再通知这个会话(界面关闭时) */
		public void removeSession(String sessionId) {
			AddAccountService.this.removeSession(sessionId);
		}
	}

	@Override
	public void onCreate() {
		L.D("service", "onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.D("service", "onStart");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** 登录账号 */
	private void login(final Context context, final LoginRequest request,
			final TaskListener listener, final ResultCallback callback) {
		// The task is constructed here, so its no-argument Handler binds to the calling thread's
		// Looper and all listener and callback calls for this login run on that thread.
		ThreadPoolUtils.execute(new LoginTask(context, request, listener, callback));
	}

	/** 添加账号 */
	private void addAccount(AccountInfo3 bean, final TaskListener listener) {
		ThreadPoolUtils.execute(new AddTask(bean, listener));
	}

	/** 验证账号 */
	private void verify(final String authCode, final String smsCode,
			final String sessionId) {
		ThreadPoolUtils.execute(new VerifyTask(authCode, smsCode, sessionId));
	}

	/** 检查验证码 */
	private void checkCode(final String sessionId, final int type) {
		ThreadPoolUtils.execute(new CodeTask(sessionId, type));
	}

	/** 保存账号对应的会话ID */
	public void putAuthCode(String sessionId, String authCode) {
		authCodes.put(sessionId, authCode);
	}

	/** 注册会话监听 */
	public void putListener(String sessionId, TaskListener listener) {
		listeners.put(sessionId, listener);
	}

	/** 释放会话并停止轮询 */
	private void releaseSession(final String sessionId) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					int result = ApiClient.releaseSession(AddAccountService.this, sessionId).getCode();
					if (0 == result) {
						L.D("release", "释放成功，，，sessionId:" + sessionId);
					}
				} catch (Ka360Exception e) {
					e.printStackTrace();
				}

			}
		});
		// Every entry is a PollTask, because only pollSession puts into runningTasks, and it puts
		// itself.
		PollTask task = (PollTask) runningTasks.get(sessionId);
		if (task != null) {
			task.stop();
			runningTasks.remove(sessionId);
		}
	}

	/**
	 * Returns the live list rather than a copy, so callers see later changes made by notifyResult.
	 */
	private ArrayList<String> getSessionIds() {
		return sessionIds;
	}

	private void startTimer(String sessionId, int type) {
		ThreadPoolUtils.execute(new DelayTask(sessionId, type));
	}

	/**
	 * Drops the listener and poll-task entries without stopping the task or releasing the server
	 * session; a loop still running finds no listener and reports nothing.
	 */
	private void removeSession(String sessionId) {
		listeners.remove(sessionId);
		runningTasks.remove(sessionId);
	}

	/**
	 * Logs in, passes the raw result to the callback, then starts polling on code 0, only
	 * registers the listener for a pending session on code 122, or reports -2 otherwise.
	 */
	public class LoginTask extends PollTask {
		private LoginRequest bean;
		private Context context;
		private String sessionId;
		private TaskListener listener;
		private ResultCallback callback;

		public LoginTask(Context context, LoginRequest bean) {
			this.context = context;
			this.bean = bean;
		}

		public LoginTask(Context context, LoginRequest bean,
				TaskListener listener) {
			this.context = context;
			this.bean = bean;
			this.listener = listener;
		}

		public LoginTask(Context context, LoginRequest bean,
				TaskListener listener, ResultCallback callback) {
			this.context = context;
			this.bean = bean;
			this.listener = listener;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				final LoginResult result = ApiClient.login(context, bean);
				// The callback receives every login result, failures included, before the code is
				// examined.
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResult(result);
						}
					});
				}
				if (0 == result.getCode()) {
					sessionId = result.getSessionId();
					putAuthCode(bean.getAccountKey(), result.getSessionId());
					putListener(sessionId, listener);
					// With 100 retries at 500 ms, polling tolerates at least 50.5 s of in-progress
					// answers: the budget goes below zero on the 101st 99 or 122 response.
					retries = 100;
					pollSession(context, sessionId, 500);
				} else if (122 == result.getCode()) {

					// Code 122 starts no polling. The listener is registered under the server's
					// session ID, or under the request's own ID when the server returns none, so a
					// later verify or code-check task can report to it.
					sessionId = result.getSessionId();
					if (TextUtils.isEmpty(sessionId)) {
						sessionId = bean.getSessionId();
					}
					putListener(sessionId, listener);
				} else if (listener != null) {
					// No session ID is passed, so notifyResult reports -2 without releasing
					// anything.
					notifyResult(-2, null, null, listener);
				}
			} catch (Ka360Exception e) {
				if (listener != null) {
					notifyResult(-2, null, null, listener);
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Follows the same path as LoginTask's code-0 branch, but for adding an account and with no
	 * result callback.
	 */
	public class AddTask extends PollTask {
		private AccountInfo3 request;
		private TaskListener listener;

		public AddTask(AccountInfo3 request) {
			this.request = request;
		}

		public AddTask(AccountInfo3 request, TaskListener listener) {
			this.request = request;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				// A non-zero result code is reported to the listener as an error and no polling
				// starts.
				AddResult result = ApiClient.addAccount(AddAccountService.this, request);
				L.D("service", "add--->result:" + result.getCode()
						+ ",sessionId:" + result.getSessionId() + ",userId:"
						+ UserSession.getUserId(AddAccountService.this) + ",stsIdentify:"
						+ Ka360Helper.getOnly(AddAccountService.this));
				if (0 == result.getCode()) {
					// Storing the session under the account key lets cancelSession release it
					// later.
					putAuthCode(request.getAccountKey(), result.getSessionId());
					putListener(result.getSessionId(), listener);
					retries = 100;
					pollSession(AddAccountService.this, result.getSessionId(), 500);
				} else if (listener != null) {
					notifyResult(-2, null, null, listener);
				}

			} catch (Ka360Exception e) {
				if (listener != null) {
					notifyResult(-2, null, null, listener);
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Submits an auth code and an optional SMS code for an existing session and resumes polling on
	 * success. Failures go to the listener already registered for that session, if there is one.
	 */
	public class VerifyTask extends PollTask {
		private String authCode;
		private String sessionId;
		private String smsCode;

		public VerifyTask(String authCode, String sessionId) {
			this.authCode = authCode;
			this.sessionId = sessionId;
			this.smsCode = null;
		}

		public VerifyTask(String authCode, String smsCode, String sessionId) {
			this.authCode = authCode;
			this.sessionId = sessionId;
			this.smsCode = smsCode;
		}

		@Override
		public void run() {
			try {
				int result = ApiClient.verify(AddAccountService.this,
						authCode, smsCode, sessionId).getCode();
				if (0 == result) {
					retries = 100;
					pollSession(AddAccountService.this, sessionId, 500);
				} else {
					TaskListener listener = listeners.get(sessionId);
					if (listener != null) {
						notifyResult(-2, null, null, listener);
					}
				}
			} catch (Ka360Exception e) {
				TaskListener listener = listeners.get(sessionId);
				if (listener != null) {
					notifyResult(-2, null, null, listener);
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server to check a code for the session, forwarding type unchanged, then polls the
	 * same way VerifyTask does.
	 */
	public class CodeTask extends PollTask {
		private String sessionId;
		private int type = 0;

		public CodeTask(String sessionId) {
			this.sessionId = sessionId;
			this.type = 0;
		}

		public CodeTask(String sessionId, int type) {
			this.sessionId = sessionId;
			this.type = type;
		}

		@Override
		public void run() {
			try {
				int result = ApiClient.checkCode(AddAccountService.this,
						sessionId, type).getCode();
				if (0 == result) {
					retries = 100;
					pollSession(AddAccountService.this, sessionId, 500);
				} else {
					TaskListener listener = listeners.get(sessionId);
					if (listener != null) {
						notifyResult(-2, null, null, listener);
					}
				}
			} catch (Ka360Exception e) {
				TaskListener listener = listeners.get(sessionId);
				if (listener != null) {
					notifyResult(-2, null, null, listener);
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Base for all tasks: run does nothing here, and subclasses call pollSession once their
	 * request succeeds. stopped, retries and handler are per-task state, and the Handler binds to
	 * the thread that constructs the task.
	 */
	public class PollTask implements Runnable {
		protected boolean stopped = false;
		protected Handler handler = new Handler();
		/**
		 * Number of in-progress answers still allowed before the poll times out with -1;
		 * subclasses set it before each pollSession call.
		 */
		protected int retries = 100;

		@Override
		public void run() {
		}

		protected void pollSession(String sessionId) {
			pollSession(AddAccountService.this, sessionId);
		}

		protected void pollSession(Context context, String sessionId) {
			// Defaults to a 3000 ms sleep between state queries.
			pollSession(context, sessionId, 3000);
		}

		/**
		 * The third argument is the sleep in milliseconds before each query.
		 */
		protected void pollSession(Context context, String sessionId, int type) {
			// Registering before the first query lets releaseSession find and stop this task at
			// any point during polling.
			runningTasks.put(sessionId, this);
			stopped = false;
			try {
				while (!stopped) {
					SystemClock.sleep(type);
					// Checked again after the sleep so that a stop during the sleep skips the
					// query.
					if (stopped) {
						return;
					}
					ConnStateBean state = ApiClient.queryState(context,
							sessionId);
					int result = state.getCode();
					L.D(
							"service",
							"getState--->result:" + result + "||||sessionId:"
									+ sessionId + "------time:" + retries);
					if (99 == result || 122 == result) {// 仍在处理中，继续轮询
						retries--;
						// Once the budget is spent, the listener gets -1 with the session ID,
						// which makes notifyResult release the session.
						if (retries < 0) {
							TaskListener listener = listeners.get(sessionId);
							if (listener != null) {
								notifyResult(-1, null, sessionId, listener);
							}
							return;
						}
						L.D("service", "轮询中，，，result：" + result
								+ "||||sessionId:" + sessionId);
						continue;
					}
					// Any other code ends polling; stopped is set before notifying so the result
					// is reported once.
					if (!stopped) {
						stopped = true;
						TaskListener listener = listeners.get(sessionId);
						if (listener != null) {
							notifyResult(result, state, sessionId, listener);
						}
					} else {
						return;
					}
				}
			} catch (Ka360Exception e) {
				// A null session ID means a network failure is reported as -2 without releasing
				// the server session.
				TaskListener listener = listeners.get(sessionId);
				if (listener != null) {
					notifyResult(-2, null, null, listener);
				}
				e.printStackTrace();
			}
		}

		/**
		 * Runs on the handler's thread and maps each code to one branch; codes not listed produce
		 * no callback.
		 */
		protected void notifyResult(final int result, final ConnStateBean state,
				final String sessionId, final TaskListener listener) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (0 == result) {
						listener.onSessionReleased(sessionId);
					} else if (120 == result) {
						// The item ID is removed before onSuccess so the listener sees the updated
						// list; afterwards the listener and task entries are dropped, but the
						// server session is not released here.
						sessionIds.remove(state.getItemId());
						AccountInfo info = state.getAccountInfo();
						info.setItemId(state.getItemId());
						listener.onSuccess(sessionId, info);
						removeSession(sessionId);
					} else if (127 == result) {
						// 127 reports failure but keeps the session and listener; the item ID
						// stays in the list until a later 120 or terminal code removes it.
						sessionIds.add(state.getItemId());
						AccountInfo info = state.getAccountInfo();
						info.setItemId(state.getItemId());
						listener.onFailure(sessionId, info);
					} else if (114 == result || 123 == result || 126 == result) {
						listener.onAuthCode(state.getAuthCode(), sessionId);
					} else if (116 == result || 117 == result || 118 == result
							|| 128 == result || 129 == result || 131 == result) {
						listener.onError(result, state.getAuthCode(), sessionId);
					} else if (107 == result) {/* 验证码错误 */
						String authCode = state.getAuthCode();
						L.D("107", "107验证码错误，authCode:" + authCode
								+ ",,sessionId:" + sessionId);
						// When an auth code is present, the user is asked again; without one, the
						// session is released and the server message is shown.
						if (!TextUtils.isEmpty(authCode)) {
							listener.onAuthCode(authCode, sessionId);
						} else {
							release(sessionId);
							listener.onState(result, state.getMessage());
						}
					} else if (125 == result) {
						// Unlike 107, code 125 always goes to onAuthCode, even when the auth code
						// is empty.
						String authCode = state.getAuthCode();
						listener.onAuthCode(authCode, sessionId);
					} else if (124 == result) {
						listener.onFinish();
						listener.onState(result, state.getMessage());
						release(sessionId);
					} else if (109 == result) {
						listener.onCancel();
						listener.onState(result, state.getMessage());
						release(sessionId);
					} else if (113 == result || 112 == result || 111 == result
							|| 108 == result || 115 == result || 100 == result
							|| 4 == result || 106 == result || 104 == result
							|| 105 == result || 130 == result || 132 == result
							|| 133 == result || 119 == result || 101 == result
							|| 102 == result) {
						// These codes reach notifyResult only from pollSession, so state is
						// non-null here.
						if (StringUtils.isNotEmpty(sessionId)) {
							release(sessionId);
						}
						if (state != null && state.getItemId() != null) {
							sessionIds.remove(state.getItemId());
						}
						listener.onState(result, state.getMessage());
					} else if (-1 == result) {
						if (StringUtils.isNotEmpty(sessionId)) {
							release(sessionId);
						}
						// -1 arises only when the retry budget runs out; the text comes from the
						// app's string resources.
						listener.onState(-1,
								ResourceUtils.getString(AddAccountService.this, R.string.msg_4));
						if (state != null && state.getItemId() != null) {
							sessionIds.remove(state.getItemId());
						}
					} else if (-2 == result) {
						if (StringUtils.isNotEmpty(sessionId)) {
							release(sessionId);
						}
						listener.onState(result, "出错啦，请再来一遍");
						if (state != null && state.getItemId() != null) {
							sessionIds.remove(state.getItemId());
						}
					}
				}

			});
		}

		/**
		 * pollSession checks this flag after each sleep and before reporting a result, so the task
		 * makes no further listener calls once it sees the flag.
		 */
		public void stop() {
			stopped = true;
			L.D("release", "线程停止了。。。。");
		}

		/**
		 * Goes through releaseSession, which also stops the task registered for that session.
		 */
		protected void release(String sessionId) {
			releaseSession(sessionId);
		}
	}

	/**
	 * Starts polling an existing session with a retry budget and interval chosen by type: type 1
	 * gives 60 × 500 ms (at least 30.5 s), type 2 gives 240 × 1000 ms, and type 3 gives 50 × 1000
	 * ms.
	 */
	public class DelayTask extends PollTask {
		private String sessionId;
		private int interval;

		public DelayTask(String sessionId, int type) {
			this.sessionId = sessionId;
			switch (type) {
			case 1:
				retries = 60;
				interval = 500;
				break;
			case 2:
				retries = 240;// 4 min
				interval = 1000;
				break;
			case 3:
				retries = 50;// 50*1000 毫秒
				interval = 1000;
				break;
			// Other types keep retries at 100 and interval at 0, so pollSession queries with no
			// sleep between calls.
			default:
				break;

			}
		}

		@Override
		public void run() {
			pollSession(AddAccountService.this, sessionId, interval);
		}
	}

	/**
	 * Callbacks are invoked only from notifyResult, on the handler thread of the task that
	 * reports.
	 */
	public interface TaskListener {
		void onFinish();

		/** 失败回调 */
		void onError(int error, String message, String sessionId);

		void onSessionReleased(String sessionId);

		void onSuccess(String sessionId, AccountInfo result);

		void onFailure(String sessionId, AccountInfo result);

		void onState(int state, String msg);

		void onAuthCode(String message, String sessionId);

		void onCancel();

		void onRetry(String sessionId);
	}

	/**
	 * Receives the login result whatever its code, posted on the login task's handler thread.
	 */
	public interface ResultCallback {
		void onResult(LoginResult result);
	}
}
