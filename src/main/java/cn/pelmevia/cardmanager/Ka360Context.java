package cn.pelmevia.cardmanager;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.pelmevia.cardmanager.listener.CardChangeListener;
import cn.pelmevia.cardmanager.listener.EventListener;
import cn.pelmevia.cardmanager.listener.SmsChangeListener;
import cn.pelmevia.cardmanager.listener.SysmsgChangeListener;

/**
 * 应用(清单中的 application): 持有全局实例, 数据变化时通知打开的界面
 */
public class Ka360Context extends Application {

	private static Ka360Context instance;

	/**
	 * 数据变化消息(Constants.DATA_PROVIDER_*): 0 卡片, 1 短信, 3 系统消息, 5 全部数据;
	 * 10 网络恢复(ConnectionChangeReceiver)。通知栈中实现了对应监听接口的 Activity。
	 */
	private final Handler contextHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			for (Activity activity : Ka360Manager.getAppManager().activities()) {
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

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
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
