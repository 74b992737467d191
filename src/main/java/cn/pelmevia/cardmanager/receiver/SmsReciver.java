/*
 * Answers any broadcast it receives by starting SmsNotifyService, ignoring the intent's content.
 * The scanning happens in that service.
 */
package cn.pelmevia.cardmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.pelmevia.cardmanager.service.SmsNotifyService;

/**
 * 收到短信：交给 SmsNotifyService 扫描最新的银行短信并推送通知
 */
public class SmsReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, SmsNotifyService.class));
	}
}
