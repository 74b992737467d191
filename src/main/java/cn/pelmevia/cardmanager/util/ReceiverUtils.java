/*
 * Registers and unregisters a receiver for connectivity-change broadcasts on the given context.
 */
package cn.pelmevia.cardmanager.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 网络变化的广播接收者: 没有网络时注册, 网络恢复后再取数据, 取到后注销
 */
public class ReceiverUtils {

	public static void register(Context context, BroadcastReceiver receiver) {
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void unregister(Context context, BroadcastReceiver receiver) {
		// Must pair with an earlier register on the same context; unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		context.unregisterReceiver(receiver);
	}
}
