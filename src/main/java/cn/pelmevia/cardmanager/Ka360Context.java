/*
 * Application subclass that keeps a static instance, initialises JPush and registers a receiver
 * for its custom messages in onCreate. Data-change notices are posted as Message.what codes to a
 * main-looper Handler. That Handler walks a copy of the Ka360Manager stack and calls the matching
 * listener interfaces. Pushed JSON is parsed into a BaseMessage and handed to PushListener
 * activities. The class also holds a PushSession that one screen stores and another reads.
 */
package cn.pelmevia.cardmanager;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.pelmevia.cardmanager.listener.CardChangeListener;
import cn.pelmevia.cardmanager.listener.EventListener;
import cn.pelmevia.cardmanager.listener.PushListener;
import cn.pelmevia.cardmanager.listener.SmsChangeListener;
import cn.pelmevia.cardmanager.listener.SysmsgChangeListener;
import cn.pelmevia.cardmanager.model.BaseMessage;
import cn.pelmevia.cardmanager.model.PushSession;
import cn.pelmevia.cardmanager.utils.L;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用(清单中的 application): 持有全局实例, 数据变化时通知打开的界面
 */
public class Ka360Context extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static Ka360Context instance;

	/**
	 * 数据变化消息(Constants.DATA_PROVIDER_*): 0 卡片, 1 短信, 3 系统消息, 5 全部数据;
	 * 10 网络恢复(ConnectionChangeReceiver)。通知栈中实现了对应监听接口的 Activity。
	 */
	private final Handler contextHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Runs on the main thread, so listeners can touch views. Iterating the copy returned
			// by activities() lets a callback finish an activity without disturbing this loop.
			for (Activity activity : Ka360Manager.getAppManager().activities()) {
				// DATA_PROVIDER_DATA fans out to the card, SMS and system-message listeners alike,
				// so an activity that implements several of these interfaces gets several calls.
				if ((what == Constants.DATA_PROVIDER_CARD || what == Constants.DATA_PROVIDER_DATA)
						&& activity instanceof CardChangeListener) {
					((CardChangeListener) activity).cardChange();
				}
				if ((what == Constants.DATA_PROVIDER_SMS || what == Constants.DATA_PROVIDER_DATA)
						&& activity instanceof SmsChangeListener) {
					((SmsChangeListener) activity).smsChange();
				}
				if ((what == Constants.DATA_PROVIDER_SYSMSG || what == Constants.DATA_PROVIDER_DATA)
						&& activity instanceof SysmsgChangeListener) {
					((SysmsgChangeListener) activity).sysmsgChange();
				}
				if (what == 10 && activity instanceof EventListener) {
					((EventListener) activity).onReload();
				}
			}
		}
	};

	/** 网银登录页收到、留给验证码页的推送 */
	private PushSession pushSession;

	/**
	 * 服务器的推送(JPush 自定义消息, JSON, type 8 至 11): 交给栈中实现了 PushListener 的界面
	 */
	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A missing extra or malformed JSON throws here and is only logged, so that push
				// is dropped.
				JSONObject json = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
				BaseMessage message = BaseMessage.parse(json);
				for (Activity activity : Ka360Manager.getAppManager().activities()) {
					// Activities that are already finishing are skipped. When parse returns null,
					// no activity is called at all.
					if (message != null && activity instanceof PushListener && !activity.isFinishing()) {
						((PushListener) activity).onPushMessage(json.getInt("type"), message);
					}
				}
			} catch (Exception e) {
				L.E(String.valueOf(e));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		JPushInterface.init(this);
		// Registered once per process in onCreate, so every JPush custom message reaches
		// pushReceiver while the process is alive.
		registerReceiver(pushReceiver, new IntentFilter(JPushInterface.ACTION_MESSAGE_RECEIVED));
	}

	public PushSession getPushSession() {
		return pushSession;
	}

	public void setPushSession(PushSession pushSession) {
		this.pushSession = pushSession;
	}

	public static Ka360Context getInstance() {
		return instance;
	}

	public Handler getContextHandler() {
		return contextHandler;
	}

	public Handler getHandler() {
		return contextHandler;
	}
}
