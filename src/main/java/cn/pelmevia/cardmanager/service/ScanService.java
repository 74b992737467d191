/*
 * Bound service that binds SmScanService and EmailScanService when it is created and exposes their
 * start, stop and status calls through ScanBinder. Each child receives the same cards map and a
 * forwarding listener, so both scans collect cards into one map and report to whatever
 * ScanListener the client has set. The child binders stay null until each connection callback
 * fires, so the scan calls on ScanBinder depend on both bindings having connected first. release
 * swaps in a no-op listener, and reset empties the shared map.
 */
package cn.pelmevia.cardmanager.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.listener.MailScanListener;
import cn.pelmevia.cardmanager.listener.ScanListener;
import cn.pelmevia.cardmanager.listener.SmScanListener;

import java.util.HashMap;
import java.util.List;

/**
 * 账单扫描服务类
 */
public class ScanService extends Service {
	/**
	 * setScanListener must be called before any scan reports anything, because the forwarding
	 * listeners call this field with no null check.
	 */
	private ScanListener scanListener = null;
	/**
	 * No-op listener installed by release, so results that arrive after the client has stopped
	 * listening are dropped instead of delivered.
	 */
	private final ScanListener idleListener = new ScanListener() {
		public void smScanOneResult(int accountCount) {}
		public void smScanFinishResult(HashMap<String, Card> cards) {}
		public void smScanResult(Card card, int consumBill) {}
		public void mailAuthenticationResult(int code, int count) {}
		public void mailScanResult(int findMailCount, Card card, int consumBill, String bankName) {}
		public void mailScanFinishResult(HashMap<String, Card> cards) {}
		public void mailScanOneResult(int accountCount, int findMailCount) {}
		public void mailScanAccountFinishResult(int accountCount, HashMap<String, Card> cards) {}
	};
	private final IBinder binder = new ScanBinder();
	/**
	 * This same map instance is handed to both child binders in onServiceConnected, so clearing it
	 * in reset also empties what the SMS scan works with.
	 */
	private HashMap<String, Card> cards = new HashMap<String, Card>();
	private SmScanService.SmScanBinder smScanBinder = null;
	private EmailScanService.MailScanBinder mailScanBinder = null;
	
	/**
	 * Relays each SMS scan callback, arguments unchanged, to whichever scanListener is current at
	 * the time of the call.
	 */
	private SmScanListener smScanListener = new SmScanListener() {
		
		@Override
		public void smScanResult(Card card, int type) {
			scanListener.smScanResult(card, type);
		}
		
		@Override
		public void smScanOneResult(int smsNum) {
			scanListener.smScanOneResult(smsNum);
		}

		@Override
		public void smScanFinishResult(HashMap<String, Card> cards) {
			scanListener.smScanFinishResult(cards);
		}
	};
	/**
	 * Relays each mail scan callback, arguments unchanged, to the current scanListener, just as
	 * the SMS relay does.
	 */
	private MailScanListener mailScanListener = new MailScanListener() {
		
		@Override
		public void mailAuthenticationResult(int accountCount, int result) {
			scanListener.mailAuthenticationResult(accountCount, result);
		}
		
		@Override
		public void mailScanResult(int accountCount, Card card, int amount_id, String email_uuid) {
			scanListener.mailScanResult(accountCount, card, amount_id, email_uuid);
		}

		@Override
		public void mailScanOneResult(int accountCount, int emailNum) {
			scanListener.mailScanOneResult(accountCount, emailNum);
		}
		
		@Override
		public void mailScanFinishResult(HashMap<String, Card> cards) {
			scanListener.mailScanFinishResult(cards);
		}
		
		@Override
		public void mailScanAccountFinishResult(int accountCount,
				HashMap<String, Card> cards) {
			scanListener.mailScanAccountFinishResult(accountCount, cards);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Binding is asynchronous: smScanBinder and mailScanBinder remain null until the matching
		// onServiceConnected runs.
		bindService(new Intent(this, SmScanService.class), smScanServiceConn, Context.BIND_AUTO_CREATE);
		bindService(new Intent(this, EmailScanService.class), emailScanServiceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Undoes both bindings made in onCreate, which lets the system destroy the child services
		// once nothing else holds them.
		unbindService(smScanServiceConn);
		unbindService(emailScanServiceConn);
		super.onDestroy();
	}

	public class ScanBinder extends Binder {
		
		public void startSmScan() {
			// Dereferences smScanBinder directly, so this call only works after the SMS service
			// has connected.
			smScanBinder.startScan();
		}
		
		public void startEmailScan(List<BillEmail> mais) {
			mailScanBinder.startScan(mais);
		}
		
		/**
		 * Passes a bank id and the card's last four digits through to the mail binder, which
		 * limits that scan to one card.
		 */
		public void startEmailScan(List<BillEmail> mais, int bank_id, String cardNumLastFour) {
			mailScanBinder.startScan(mais, bank_id, cardNumLastFour);
		}
		
		public void stopSmScan() {
			smScanBinder.stopScan();
		}
		
		public void stopEmailScan() {
			mailScanBinder.stopScan();
		}
		
		public boolean ismScaning() {
			return smScanBinder.isScaning();
		}
		
		public boolean isEmailScaning() {
			return mailScanBinder.isScaning();
		}
	
		public void setScanListener(ScanListener scanListener) {
			ScanService.this.scanListener = scanListener;
		}

		/**
		 * 停止正在进行的短信与邮箱扫描
		 */
		public void stopScan() {
			// Unlike the single-purpose stop methods, this one null-checks each binder, so it can
			// be called before either child has connected.
			if (smScanBinder != null && smScanBinder.isScaning()) {
				smScanBinder.stopScan();
			}
			if (mailScanBinder != null && mailScanBinder.isScaning()) {
				mailScanBinder.stopScan();
			}
		}

		/**
		 * 丢掉已找到的卡, 下次扫描重新开始
		 */
		public void reset() {
			cards.clear();
		}

		/**
		 * 界面不再听扫描结果: 之后到来的结果不再转给它
		 */
		public void release() {
			// Only the listener is swapped out; any scans already running keep going, and their
			// results go to idleListener.
			ScanService.this.scanListener = idleListener;
		}
	}
	
	private ServiceConnection smScanServiceConn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Stops a scan that is still flagged as running. The binder reference is kept rather
			// than cleared to null.
			if (smScanBinder != null && smScanBinder.isScaning()) {
				smScanBinder.stopScan();
			}
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because the child runs in this same process and returns its own
			// Binder subclass from onBind.
			smScanBinder = (SmScanService.SmScanBinder)service;
			smScanBinder.setSmScanListener(smScanListener);
			smScanBinder.setCards(cards);
		}
	};
	
	private ServiceConnection emailScanServiceConn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (mailScanBinder != null && mailScanBinder.isScaning()) {
				mailScanBinder.stopScan();
			}
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mailScanBinder = (EmailScanService.MailScanBinder)service;
			mailScanBinder.setMailScanListener(mailScanListener);
			mailScanBinder.setCards(cards);
		}
	};
}
