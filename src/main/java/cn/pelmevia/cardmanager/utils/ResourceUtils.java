/*
 * Shortcuts that fetch a string, string array or color by resource id from the context's
 * Resources. getString and getColor simply forward to the longer-named methods.
 */
package cn.pelmevia.cardmanager.utils;

import android.content.Context;

public class ResourceUtils {
	public static String getStrResource(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static String getString(Context context, int id) {
		return getStrResource(context, id);
	}

	public static String[] getStrsResource(Context context, int id) {
		return context.getResources().getStringArray(id);
	}

	public static int getColorResource(Context context, int id) {
		return context.getResources().getColor(id);
	}

	public static int getColor(Context context, int id) {
		return getColorResource(context, id);
	}
}
