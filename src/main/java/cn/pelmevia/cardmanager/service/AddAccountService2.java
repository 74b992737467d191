/*
 * Handles account add, verify, code-check and release requests that arrive as service start
 * intents, keeping one reusable task per uid extra, and broadcasts each outcome as a ConnStateBean
 * on EventBus. onStartCommand looks up or creates the task for the uid, gives it the latest intent
 * and runs it on the thread pool; run dispatches on the intent's state extra. After a successful
 * request the task polls the session state until a code other than 99 or 122 arrives and posts it
 * with the uid and session ID. handleState then either polls again, releases the session and drops
 * the task, or leaves the task waiting. A generation counter lets a newer run or poll make any
 * older loop of the same task return.
 */
package cn.pelmevia.cardmanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.bean.AddResult;
import cn.pelmevia.cardmanager.bean.ConnStateBean;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.jpush.im.android.eventbus.EventBus;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AddAccountService2 extends Service {

	/**
	 * Keyed by the uid extra and shared by all service instances because it is static; it is used
	 * from onStartCommand and, through removePending, from pool threads.
	 */
	private static HashMap<String, Runnable> pendingTasks = new HashMap<String, Runnable>();
	
	@Override
	public void onCreate() {
		L.D("service", "onCreate");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients reach this service only through start intents.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			String sessionId = intent.getStringExtra("uid");
			Runnable task;
			// Read here with default 0, while run reads it with default -1, so an intent without a
			// state extra keeps its task here yet runs as a release.
			int state = intent.getIntExtra("state", 0);
			if (state == -1) {
				// A release takes the task out of the map; if none existed, a new one is created
				// and stored below before it runs.
				task = pendingTasks.remove(sessionId);
			} else {
				task = pendingTasks.get(sessionId);
				// For an existing task this puts back the same value; for a missing one it stores
				// null until the check below replaces it.
				pendingTasks.put(sessionId, task);
			}
			if (task == null) {
				task = new AccountTask();
				pendingTasks.put(sessionId, task);
			}
			// A reused task gets the new intent; an earlier run still polling on another thread
			// stops at its next check once the new run starts.
			startTask(intent, (AccountTask) task);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void startTask(Intent intent, AccountTask task) {
		task.setContext(this);
		task.setIntent(intent);
		ThreadPoolUtils.execute(task);
	}
	

	class AccountTask implements Runnable {
		/**
		 * volatile so that a stop set by one pool thread is seen by a loop of the same task
		 * running on another.
		 */
		private volatile boolean stopped;
		/**
		 * Incremented by every run and poll; a loop continues only while the value it took at its
		 * start is still current.
		 */
		private final AtomicInteger generation = new AtomicInteger();
		private Context context;
		private Intent intent;
		/**
		 * delay is the sleep in ms before each state query, and retries is the number of
		 * in-progress answers still allowed; each request path sets both before polling.
		 */
		private long delay = 500;
		private int retries = 100;
		/**
		 * Set only by addAccount; the release case falls back to it when the intent carries no
		 * session ID.
		 */
		private String sessionId;

		public void setIntent(Intent intent) {
			this.intent = intent;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// Incrementing here makes any earlier poll of this task return at its next check.
			generation.incrementAndGet();
			stopped = false;
			int state = intent.getIntExtra("state", -1);
			switch (state) {
			case -1:
				stopped = true;
				String sessionId_01 = intent.getStringExtra("sessionId");
				L.D("json", "sessionId_01::"+sessionId_01+",,,sessionId:"+sessionId);
				if(TextUtils.isEmpty(sessionId_01)){
					sessionId_01 = sessionId;
				}
				release(sessionId_01);
				break;
			case 1:
				AccountInfo3 accountInfo = (AccountInfo3) intent
						.getSerializableExtra("AddAccountBean");
				addAccount(accountInfo);
				break;
			case 4:
				String authCode = intent.getStringExtra("authCode");
				String smsCode = intent.getStringExtra("smsCode");
				String sessionId2 = intent.getStringExtra("sessionId");
				verify(authCode, smsCode, sessionId2);
				break;
			case 5:
				int isSms = intent.getIntExtra("is_sms", 0);
				String sessionId3 = intent.getStringExtra("sessionId");
				checkCode(sessionId3, isSms);
				break;
			default:
				break;
			}
		}
		
		private void checkCode(final String sessionId, final int type) {
			try {
				int result = ApiClient.checkCode(context, sessionId, type).getCode();
				if (0 == result) {
					retries = 100;
					delay = 500;
					poll(sessionId);
				} else {
					// A non-zero code is turned into an exception so it shares the catch path: -15
					// is posted and the session is released.
					throw Ka360Exception.run(new RuntimeException());
				}
			} catch (Ka360Exception e) {
				e.printStackTrace();
				sendError(-15);
				release(sessionId);
			}
		}

		private void verify(String authCode, String smsCode,
				final String sessionId) {
			try {
				int result = ApiClient.verify(
						context, authCode, smsCode, sessionId).getCode();
				if (0 == result) {
					retries = 100;
					delay = 500;
					poll(sessionId);
				} else {
					// Shares the catch path the same way, posting -14 and releasing the session.
					throw Ka360Exception.run(new RuntimeException());
				}
			} catch (Ka360Exception e) {
				e.printStackTrace();
				sendError(-14);
				release(sessionId);
			}
		}

		/** 添加账号 */
		private void addAccount(AccountInfo3 bean) {
			try {
				AddResult result = ApiClient.addAccount(context, bean);
				if (0 == result.getCode()) {
					sessionId = result.getSessionId();
					// 50 retries at 1000 ms means a timeout on the 51st in-progress answer, after
					// at least 51 s.
					retries = 50;
					delay = 1000;
					poll(result.getSessionId());
				} else {
					// On failure -11 is posted, but nothing is released because no session ID was
					// stored.
					throw Ka360Exception.run(new RuntimeException());
				}

			} catch (Ka360Exception e) {
				e.printStackTrace();
				sendError(-11);
			}
		}

		private void poll(String sessionId) {
			final int gen = generation.incrementAndGet();
			stopped = false;
			try {
				while (!stopped && gen == generation.get()) {
					SystemClock.sleep(delay);
					// Rechecked after the sleep so that a newer run or a stop ends the loop
					// without another query.
					if (stopped || gen != generation.get()) {
						return;
					}
					final ConnStateBean state = ApiClient.queryState(context, sessionId);
					int result = state.getCode();
					L.D("service",
							"getState--->result:" + result + "||||sessionId:"
									+ sessionId + "------time:" + retries);
					if (99 == result || 122 == result) {// 仍在处理中，继续轮询
						retries--;
						if (retries < 0) {
							// A timeout is posted as -1 and the session is released.
							sendError(-1);
							release(sessionId);
							return;
						}
						L.D("service", "轮询中，，，result：" + result
								+ "||||sessionId:" + sessionId);
						continue;
					}
					if (!stopped && gen == generation.get()) {
						L.D("json", "isStopLogin::::"+stopped+",,state::"+state.getCode());
						stopped = true;
						// The result carries the uid and session ID so subscribers can match it,
						// and handleState reads the session ID back from it.
						state.setUid(intent.getStringExtra("uid"));
						state.setSessionId(sessionId);
						EventBus.getDefault().post(state);
						// handleState may call poll again, nested inside this call on the same
						// thread.
						handleState(state);
						return;
					} else {
						return;
					}
				}
			} catch (Ka360Exception e) {
				e.printStackTrace();
				// A network failure is posted as -10 and the session is released.
				sendError(-10);
				release(sessionId);
			}
		}

		private void release(String sessionId) {
			try {
				if (!TextUtils.isEmpty(sessionId)) {
					int result = ApiClient.releaseSession(context,
							sessionId).getCode();
					if (0 == result) {
						L.D("release", "释放成功，，，sessionId:" + sessionId);
					}
				}
			} catch (Ka360Exception e) {
				e.printStackTrace();
			}
		}
		
		private void removeTask(String key) {
			// startTask always sets the context to the service, so this call reaches
			// removePending.
			if (context instanceof AddAccountService2) {
				((AddAccountService2) context).removePending(key);
			}
		}

		/**
		 * Codes not listed get a null message. The posted state carries the code and the uid from
		 * the current intent, and the task is then dropped from pendingTasks.
		 */
		private void sendError(int what) {
			String message = null;
			switch (what) {
			case -15:
			case -14:
			case -11:
			case -10:
				message = "服务器繁忙";
				break;
			case -1:
				message = context.getString(R.string.msg_4);
				break;
			case -2:
				message = "出错啦，请再来一遍";
				break;
			}
			ConnStateBean state = new ConnStateBean();
			state.setCode(what);
			state.setMessage(message);
			state.setUid(intent.getStringExtra("uid"));
			EventBus.getDefault().post(state);
			removeTask(intent.getStringExtra("uid"));
		}
		
		private void handleState(ConnStateBean state) {
			switch (state.getCode()) {
			// Code 0 keeps polling at 500 ms with 60 retries, tolerating at least 30.5 s of
			// in-progress answers.
			case 0:
				delay = 500;
				retries = 60;
				poll(state.getSessionId());
				break;
			case 4:
			case 100:
			case 101:
			case 102:
			case 104:
			case 105:
			case 106:
			case 108:
			case 111:
			case 112:
			case 113:
			case 115:
			case 119:
			case 130:
			case 132:
			case 133:
				/* 释放session */
				release(state.getSessionId());
				removeTask(intent.getStringExtra("uid"));
				break;
			case 107:
				/* 验证码错误 */
				if(TextUtils.isEmpty(state.getAuthCode())){
					release(state.getSessionId());
					removeTask(intent.getStringExtra("uid"));
				}
				break;
			case 109:
				release(state.getSessionId());
				removeTask(intent.getStringExtra("uid"));
				break;
			case 120:
				// On success the task is dropped without releasing the session.
				removeTask(intent.getStringExtra("uid"));
				break;
			case 124:
				release(state.getSessionId());
				removeTask(intent.getStringExtra("uid"));
				break;
			case 127:
				// 127 keeps polling for up to 241 in-progress answers at one per second, about 4
				// min.
				retries = 240;// 4 min
				delay = 1000;
				poll(state.getSessionId());
				break;
				
			// Other codes leave the session open and the task in the map for a later intent.
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Empty keys are ignored.
	 */
	public void removePending(String key) {
		if (!TextUtils.isEmpty(key)) {
			pendingTasks.remove(key);
		}
	}
}
