package cn.pelmevia.cardmanager.utils;

import android.util.Log;

public class L {
	/**
	 * Gates only V and I. It is set true here and never changed in this class.
	 */
	private static boolean isD = true;
	private static final String tag = "ka360";

	public static void V(final String msg) {
		if (isD) {
			Log.v(tag, msg);
		}
	}
	/**
	 * The tag parameter hides the field, so the caller's tag is used.
	 */
	public static void V(final String tag,final String msg) {
		if (isD) {
			Log.v(tag, msg);
		}
	}
	
	public static void D(final String msg) {
		Log.d(tag, msg);
	}
	
	public static void D(final String tag,final String msg) {
		Log.d(tag, msg);
	}

	public static void I(final String msg) {
		if (isD) {
			Log.i(tag, msg);
		}
	}
	public static void I(final String tag,final String msg) {
		if (isD) {
			Log.i(tag, msg);
		}
	}

	public static void E(final String msg) {
		Log.e(tag, msg);
	}
	
	public static void E(final String tag,final String msg) {
		Log.e(tag, msg);
	}

	public static void log(final String msg) {
		Log.d(tag, msg);
	}

	public static void log(final String tag,final String msg) {
		Log.d(tag, msg);
	}

}
