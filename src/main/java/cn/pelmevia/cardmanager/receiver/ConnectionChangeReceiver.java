/*
 * When a broadcast arrives and Ka360Helper.checkNetworkInfo returns true for the context, this
 * sends an empty message with what 10 to the Handler held by the Ka360Context singleton. Otherwise
 * it does nothing.
 */
package cn.pelmevia.cardmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.pelmevia.cardmanager.Ka360Context;
import cn.pelmevia.cardmanager.Ka360Helper;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Ka360Helper.checkNetworkInfo(context)) {
			Handler handler = Ka360Context.getInstance().getHandler();
			handler.sendEmptyMessage(10);
		}
		
	}

}
