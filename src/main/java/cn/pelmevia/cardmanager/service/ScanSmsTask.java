/*
 * Optionally refreshes the base data from the server on a pool thread. It then records the current
 * app version joined with AppConstants.SCAN_MARK under SCAN_VERSION, and finally starts a full SMS
 * scan through the MessageService singleton on the thread that called execute. A failed refresh is
 * only logged; the scan still runs with whatever rules are stored.
 */
package cn.pelmevia.cardmanager.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.pelmevia.cardmanager.AppConstants;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

/**
 * 按最新的规则重新扫描短信: 先(可选)从服务器更新基础数据(银行短信号码与记账正则, 同 WelcomeActivity 的数据同步),
 * 再通过 MessageService(SmScanService)扫描全部银行短信, 并在扫描版本里记下 AppConstants.SCAN_MARK.
 */
public class ScanSmsTask {

	private final Context context;
	private final boolean updateRules;
	private final boolean showToast;

	/**
	 * @param updateRules start() 时是否先更新规则
	 * @param showToast 开始时是否提示"正在扫描手机短信"
	 */
	public ScanSmsTask(Activity activity, boolean updateRules, boolean showToast) {
		this.context = activity.getApplicationContext();
		this.updateRules = updateRules;
		this.showToast = showToast;
	}

	public void start() {
		execute(updateRules);
	}

	/** 在后台执行; 扫描在主线程上开始 */
	public void execute(final boolean updateRules) {
		// The Handler binds to the caller's looper, so execute must run on a thread that has one,
		// normally the main thread. The scan start is posted back there.
		final Handler handler = new Handler();
		if (showToast) {
			Ka360Toast.toast(context, R.string.scaning_phone_sms);
		}
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				if (updateRules) {
					try {
						ApiClient.getBaseDataUpdate(context);
					} catch (Ka360Exception e) {
						e.printStackTrace();
					}
				}
				UserSession.putString(context, Ka360Helper.SCAN_VERSION,
						Ka360Helper.getAppVersion(context) + "_" + AppConstants.SCAN_MARK);
				handler.post(new Runnable() {
					@Override
					public void run() {
						MessageService.getInstance(context).scanSms();
					}
				});
			}
		});
	}
}
