/*
 * Handles the screen broadcasts that FrameActivity registers for. Only while the "lock" flag is
 * on, it raises the "screenon" flag, which Ka360FragmentActivity.onResume consumes to show
 * UnlockActivity.
 */
package cn.pelmevia.cardmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.pelmevia.cardmanager.Ka360Config;

/**
 * 亮屏、灭屏(FrameActivity、MainActivity 注册): 开着手势密码时记下"screenon", 下一个回到前台的界面
 * (Ka360Activity、Ka360FragmentActivity)先显示解锁界面
 */
public class LockReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Ka360Config.shareOther(context, "lock")) {
			Ka360Config.editorOther(context, "screenon", true);
		}
	}
}
