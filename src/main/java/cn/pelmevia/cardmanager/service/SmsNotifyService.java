/*
 * Runs an SMS scan on a private worker thread each time the service is started, and turns each
 * card the scan reports into a status-bar notification. onCreate installs the listener and builds
 * the HandlerThread; onStartCommand queues the intent to ServiceHandler, which runs the scan and
 * then stops for that start id. Tapping a notification broadcasts to RedirectNotifyReciver, which
 * opens a screen chosen by the "flags" extra and removes the card from cards; dismissing it
 * broadcasts DELETE_NOTIFY so DeleteNotifyReciver clears cards.
 */
package cn.pelmevia.cardmanager.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.listener.SmScanListener;
import cn.pelmevia.cardmanager.ui.WelcomeActivity;
import cn.pelmevia.cardmanager.ui.account.MessageActivity;
import cn.pelmevia.cardmanager.ui.home.AddCardWindowActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.util.HashMap;

/**
 * 扫描最新短信，并对识别出的卡推送通知
 */
public class SmsNotifyService extends SmScanService {

	private String mName = "smSNotifyService";
	private boolean mRedelivery;

	private volatile ServiceHandler mServiceHandler;
	private volatile Looper mServiceLooper;

	/**
	 * Picks the return of onStartCommand: true gives START_REDELIVER_INTENT, false (the default)
	 * gives START_NOT_STICKY.
	 */
	public void setIntentRedelivery(boolean enabled) {
		mRedelivery = enabled;
	}

	private SmScanListener smsListener = new SmScanListener() {

		@Override
		public void smScanResult(Card card, int smsCount) {
			// 短信提醒被关闭时不推送
			if (Ka360Config.shareCardManager(SmsNotifyService.this,
					"SMS_REMIND") == 1
					|| card == null)
				return;

			// A card number of exactly "0" marks a bank-pushed message, so flags is true and the
			// notification id falls back to the bank id; otherwise the parsed card number is the
			// id, and a later card with the same id replaces the earlier notification.
			String cardNum = card.getC_num();
			boolean flags = "0".equals(cardNum);
			Intent intent = new Intent(SmsNotifyService.this,
					RedirectNotifyReciver.class);
			// 这个需要，否则多个通知会冲掉
			intent.setAction("" + System.currentTimeMillis());

			// 有卡号时按卡号，否则按银行ID
			int notify_id = !flags ? StringUtils.parseInteger(cardNum) : card
					.getC_bank_id();

			// The card travels as a Serializable so the receiver can read it back under the same
			// "card" key.
			Bundle bundle = new Bundle();
			bundle.putSerializable("card", card);
			intent.putExtras(bundle);
			intent.putExtra("flags", flags);

			// The count shown comes from card.getSmsCount(), not from the smsCount argument.
			sendNotify(card.getBankSms().getS_sms(), intent, notify_id, flags,
					card.getSmsCount());

		}

		@Override
		public void smScanOneResult(int messageSize) {
		}

		@Override
		public void smScanFinishResult(HashMap<String, Card> resultCards) {
		}
	};

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages run one at a time, in arrival order, on the worker looper;
			// stopSelf(startId) stops the service only if no newer start has arrived since.
			onHandleIntent((Intent) msg.obj);
			stopSelf(msg.arg1);
		}
	}

	public SmsNotifyService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The listener must be set before any scan runs; scans only start from messages queued
		// after onCreate, so this order holds.
		smScanListener = smsListener;

		scanRunnable.setIsScanLastSms(true);

		// 单独线程操作
		HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Depends on mServiceHandler having been built in onCreate.
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Quitting the looper ends the worker thread, and any still-queued scans are dropped.
		mServiceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}

	private void onHandleIntent(Intent intent) {

		// read sms
		scanRunnable.run();

	}

	/**
	 * 推送提醒
	 * 
	 * @param strSM
	 * @param intent
	 * @param notify_id
	 * @param flags
	 *            不完整
	 *            ，由银行推送过来的用来发现最近可能会更新的卡
	 * @param count
	 */
	private void sendNotify(String strSM, Intent intent, int notify_id,
			boolean flags, int count) {
		// Both titles are formatted with the count, e.g. count 3 becomes "3" in each, though only
		// one of them is used.
		String strTitleBi = ResourceUtils.getStrResource(
				getApplicationContext(), R.string.ka_360_new_find_bi_bank_trade);
		strTitleBi = String.format(strTitleBi, count + "");

		String strTitleTiao = ResourceUtils.getStrResource(
				getApplicationContext(),
				R.string.ka_360_new_find_tiao_bank_trade);
		strTitleTiao = String.format(strTitleTiao, count + "");

		Notification nf = null;

		if (!flags) { // 新发现的信用卡
			nf = new Notification(R.drawable.ic_launcher, strTitleBi + "\n"
					+ strSM, System.currentTimeMillis());
		} else { // 由银行推送过来的信息
			nf = new Notification(R.drawable.ic_launcher, strTitleTiao + "\n"
					+ strSM, System.currentTimeMillis());
		}
		// Auto-cancel removes the notification once it is tapped.
		nf.flags = Notification.FLAG_AUTO_CANCEL;

		nf.defaults = Notification.DEFAULT_SOUND;

		// 通知被清除时清空缓存的卡
		nf.deleteIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				DeleteNotifyReciver.DELETE_NOTIFY), 0);

		if (!flags) { // 新发现的信用卡
			// Every PendingIntent uses the same request code, but the timestamp action makes each
			// intent distinct, so FLAG_UPDATE_CURRENT never overwrites another card's extras.
			nf.setLatestEventInfo(
					this,
					strTitleBi,
					strSM,
					PendingIntent.getBroadcast(this, R.string.app_name, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
		} else { // 由银行推送过来的信息
			nf.setLatestEventInfo(
					this,
					strTitleTiao,
					strSM,
					PendingIntent.getBroadcast(this, R.string.app_name, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
		}
		// Posting with an id already shown replaces that notification.
		nm.notify(notify_id, nf);
	}

	public static class DeleteNotifyReciver extends BroadcastReceiver {

		public static final String DELETE_NOTIFY = "cn.pelmevia.cardmanager.DeleteNotify_ACTION";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismissing any notification empties the whole cards cache, not just one entry.
			cards.clear();
		}
	}

	/**
	 * 跳转提醒
	 * 
	 */
	public static class RedirectNotifyReciver extends BroadcastReceiver {

		public static final String REDIRECT_NOTIFY = "cn.pelmevia.cardmanager.RedirectNotify_ACTION";

		@Override
		public void onReceive(Context context, Intent intent) {

			// NEW_TASK is needed because an activity is started from a receiver context rather
			// than an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			Card card = (Card) intent.getExtras().getSerializable("card");
			boolean flags = intent.getBooleanExtra("flags", false);

			// For bank-pushed messages, whether the app is running picks MessageActivity or
			// WelcomeActivity; new cards always open AddCardWindowActivity.
			boolean isApp = Ka360Helper.isAppRuning(context);

			if (card != null) {
				if (!flags) { // 新发现的信用卡
					intent.setClass(context, AddCardWindowActivity.class);
					intent.putExtra("isApp", isApp);
				} else { // 由银行推送过来的信息
					if (isApp) {
						intent.setClass(context, MessageActivity.class);
						intent.putExtra("bank_id", card.getC_bank_id());
						intent.putExtra("bank_name", card.getBankName());
						intent.putExtra("from", "BLAME_BANK_SMS");
						intent.putExtra("isApp", isApp);
					} else {
						intent.setClass(context, WelcomeActivity.class);
						intent.putExtra("bank_id", card.getC_bank_id());
						// 标识来源
						intent.putExtra("from", "BLAME_BANK_SMS");
						intent.putExtra("bank_name", card.getBankName());
						intent.putExtra("isApp", isApp);
					}
				}

				// 已处理的卡从缓存中移除
				cards.remove(card.getC_num());

				// The received intent is reused, so its card and flags extras reach the chosen
				// activity too.
				context.startActivity(intent);
			}
		}
	}

}
