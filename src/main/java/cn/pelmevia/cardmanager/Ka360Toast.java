package cn.pelmevia.cardmanager;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class Ka360Toast {

	public static void toast(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void toast(Context context, int resId) {
		toast(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
	}

	public static void toast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
