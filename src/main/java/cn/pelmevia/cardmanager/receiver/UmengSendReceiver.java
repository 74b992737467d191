/*
 * Reacts to a broadcast by building a fresh ScanModeController, resetting and then loading it, and
 * switching its mode according to the int extra "mark".
 */
package cn.pelmevia.cardmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.pelmevia.cardmanager.scan.mode.ScanModeController;

public class UmengSendReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// If the extra is absent this yields -1, so the controller is still reset and loaded but
		// its mode is left untouched.
		int mark = intent.getIntExtra("mark", -1);
		ScanModeController scanModeController = new ScanModeController(context);
		scanModeController.reset();
		scanModeController.load();
		// mark 1 切换到模式 2，mark 2 切换到模式 1
		if (mark == 1) {
			scanModeController.setMode(2);
		} else if (mark == 2) {
			scanModeController.setMode(1);
		}
	}
}
