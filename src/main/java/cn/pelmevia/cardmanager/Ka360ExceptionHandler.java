/*
 * Lazily created singleton that formats an exception's stack trace and a comma-joined device
 * description. It then sends both through ApiClient.exceptionSend on the ThreadPoolUtils pool.
 */
package cn.pelmevia.cardmanager;

import android.content.Context;
import android.os.Build;

import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常上报: 把异常堆栈和设备信息发给服务器(exceptionSend)
 */
public class Ka360ExceptionHandler {

	private static Ka360ExceptionHandler instance;
	private Context mContext;

	private Ka360ExceptionHandler(Context context) {
		// Keeps the application context, so the singleton never holds on to an activity that was
		// passed in as the context.
		mContext = context.getApplicationContext();
	}

	public static synchronized Ka360ExceptionHandler getInstance(Context context) {
		if (instance == null) {
			instance = new Ka360ExceptionHandler(context);
		}
		return instance;
	}

	/**
	 * 在后台线程上报, 上报失败只打印
	 */
	public void handleException(Exception ex) {
		// The trace and the device text are built on the calling thread. Only the network send
		// runs in the background, and a Ka360Exception from it is only printed.
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		final String error_msg = writer.toString();
		final String mobile_msg = Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE + ","
				+ Build.VERSION.SDK_INT;
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ApiClient.exceptionSend(mContext, error_msg, mobile_msg);
				} catch (Ka360Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
