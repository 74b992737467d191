package com.umeng.comm.core.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Umeng community SDK's toasts (not served by any registry): shows the app's
 * string of that name, or the name when the app has none.
 */
public class ToastMsg {

	public static void showShortMsgByResName(Context context, String resName) {
		int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
		Toast.makeText(context, id == 0 ? resName : context.getString(id), Toast.LENGTH_SHORT).show();
	}
}
