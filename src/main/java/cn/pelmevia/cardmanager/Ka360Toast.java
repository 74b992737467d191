/*
 * Thin wrappers around Toast.makeText that all end in the three-argument toast. The four-argument
 * form maps a millisecond request onto the two platform lengths.
 */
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

	/**
	 * 提示 millis 毫秒(2 秒以上为长提示); type 为提示的种类, 样式相同
	 */
	public static void toast(Context context, String msg, int type, int millis) {
		// Only values over 2000 select LENGTH_LONG, so 2000 gives a short toast and 2500 a long
		// one.
		toast(context, msg, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}
}
