/*
 * Process-wide singleton that binds to SmScanService on demand and relays its scan callbacks to a
 * single CardListener. Once a binder is held, scanSms starts a scan directly. Otherwise it records
 * a pending request and binds, and onServiceConnected registers this object as the listener and
 * starts the pending scan. Entries with card number "0" are dropped before each Card is converted
 * with CardDatabase.toBankCard.
 */
package cn.pelmevia.cardmanager.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.listener.CardListener;
import cn.pelmevia.cardmanager.listener.SmScanListener;
import cn.pelmevia.cardmanager.model.BankCard;

import java.util.HashMap;
import java.util.Map;

/**
 * 在后台扫描手机里的银行短信找卡和记账: 绑定 SmScanService 并让它扫描, 找到的卡与短信由它存进卡包
 * (钱包的本机卡, 见 CardDatabase.getAllCards); 进度和结果交给设置的 CardListener.
 */
public class MessageService implements SmScanListener {

	private static MessageService instance;

	private final Context context;
	private SmScanService.SmScanBinder binder;
	private boolean bound;
	private boolean scanPending;
	private CardListener cardListener;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (SmScanService.SmScanBinder) service;
			binder.setSmScanListener(MessageService.this);
			if (scanPending) {
				scanPending = false;
				binder.startScan();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
			// Clearing bound lets the next scanSms bind again after the service goes away.
			bound = false;
		}
	};

	private MessageService(Context context) {
		// Holding the application context keeps the singleton from keeping an Activity alive, and
		// lets the binding outlive any one screen.
		this.context = context.getApplicationContext();
	}

	/**
	 * synchronized so that two threads cannot create two instances. Later calls ignore their
	 * context argument.
	 */
	public static synchronized MessageService getInstance(Context context) {
		if (instance == null) {
			instance = new MessageService(context);
		}
		return instance;
	}

	/**
	 * Holds one listener at a time: setting another replaces it, and null silences every callback.
	 */
	public void setCardListener(CardListener cardListener) {
		this.cardListener = cardListener;
	}

	/** 扫描全部银行短信; 服务还没连上时连上后再扫 */
	public void scanSms() {
		if (binder != null) {
			binder.startScan();
			return;
		}
		// The pending flag survives repeated calls, and the bound check prevents a second
		// bindService while the first connection is still on its way.
		scanPending = true;
		if (!bound) {
			bound = context.bindService(new Intent(context, SmScanService.class), connection, Context.BIND_AUTO_CREATE);
		}
	}

	public void startSmsScan() {
		scanSms();
	}

	/** 停下正在进行的扫描, 忘掉这次已找到的卡, 下次从头扫 */
	public void resetScan() {
		scanPending = false;
		if (binder != null) {
			binder.stopScan();
			// Without a binder nothing is reset on the service side; only the pending scan is
			// dropped.
			binder.setCards(new HashMap<String, Card>());
		}
	}

	@Override
	public void smScanOneResult(int accountCount) {
		if (cardListener != null) {
			cardListener.onProgress(accountCount);
		}
	}

	@Override
	public void smScanResult(Card card, int consumBill) {
		// 非记账短信都归在卡号 "0" 的假卡下, 不是卡
		if (cardListener != null && card != null && !"0".equals(card.getC_num())) {
			cardListener.onCardChanged(CardDatabase.toBankCard(card), consumBill);
		}
	}

	@Override
	public void smScanFinishResult(HashMap<String, Card> cards) {
		if (cardListener == null) {
			return;
		}
		HashMap<String, BankCard> found = new HashMap<String, BankCard>();
		for (Map.Entry<String, Card> entry : cards.entrySet()) {
			if (!"0".equals(entry.getKey())) {
				found.put(entry.getKey(), CardDatabase.toBankCard(entry.getValue()));
			}
		}
		cardListener.onCardsLoaded(found);
	}
}
