/*
 * Static helpers for device and app identity (package info, channel, IMEI, IMSI, carrier) and for
 * network and process state. They also cover a background poll that stores system messages,
 * preference-backed values through UserSession, and UI utilities for dialogs, list sizing, unit
 * conversion and page statistics. Identity lookups that can fail return "" instead of throwing.
 * getJPushData is the only method here that starts work on another thread.
 */
package cn.pelmevia.cardmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.pelmevia.cardmanager.bean.Message;
import cn.pelmevia.cardmanager.bean.Poll;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.provider.DataProvider;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.List;

/**
 * 设备、应用、网络信息与界面辅助
 */
public class Ka360Helper {

	/**
	 * 网络是否可用
	 */
	public static boolean checkNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager, or no active network, counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// On lookup failure an empty PackageInfo is returned, so getAppVersion yields null
			// instead of throwing.
			return new PackageInfo();
		}
	}

	public static String getAppVersion(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 渠道号(清单中的 UMENG_CHANNEL)
	 */
	public static String getChannelId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// The meta-data value may be stored as a number, so it is turned into text with
			// String.valueOf. A missing entry gives "".
			if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
				return String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 渠道标识, 含 Constants.NO_UPDATE / Constants.NO_LOGO 等标记
	 */
	public static String getChannelIc(Context context) {
		return getChannelId(context);
	}

	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing permission or a null TelephonyManager ends in the catch and gives "", the
			// same as a null id.
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设备唯一标识: IMEI, 取不到时用 ANDROID_ID
	 */
	public static String getOnly(Context context) {
		String id = getImei(context);
		// Falls back to ANDROID_ID only when the IMEI is empty. A null ANDROID_ID is turned into
		// "" on the return line.
		if (id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	public static String gainMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// A null WifiManager or null connection info lands in the catch and yields "".
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 运营商: 1 移动, 2 联通, 3 电信, 0 未知
	 */
	public static int getProvider(Context context) {
		String imsi = getImsi(context);
		// Uses the first five IMSI digits when there are at least five. Otherwise it asks
		// TelephonyManager for the SIM operator code.
		String op = imsi.length() >= 5 ? imsi.substring(0, 5) : "";
		if (op.length() == 0) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			op = tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
		}
		// Prefixes are checked with startsWith, so a longer operator code still matches. Anything
		// not listed, including "", gives 0.
		if (op.startsWith("46000") || op.startsWith("46002") || op.startsWith("46007")) {
			return 1;
		} else if (op.startsWith("46001") || op.startsWith("46006")) {
			return 2;
		} else if (op.startsWith("46003") || op.startsWith("46005") || op.startsWith("46011")) {
			return 3;
		}
		return 0;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getDisplay() {
		return Build.DISPLAY;
	}

	public static String getSdkVersion() {
		return Build.VERSION.SDK;
	}

	/**
	 * 取推送数据(轮询 app/poll): 新消息存为系统消息, 保存转账额度和最近消息时间; 在后台线程执行
	 */
	public static void getJPushData(final Context context) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a pool thread. A non-zero result ends the poll without touching any
					// stored state.
					Poll poll = ApiClient.appPoll(context);
					if (poll.getResult() != 0) {
						return;
					}
					String lastTime = Ka360Config.shareStringCardManager(context, Ka360Config.MESSAGE_LAST_TIME);
					// Every polled message is inserted, whether or not it is newer than lastTime.
					// Dates are compared as strings with compareTo, and the largest one seen is
					// kept.
					for (Message message : poll.getMessages()) {
						DataProvider.getProvider(context).insertSysmsg(message);
						if (message.getCreate_date() != null && message.getCreate_date().compareTo(lastTime) > 0) {
							lastTime = message.getCreate_date();
						}
					}
					// The newest time and the transfer total are saved only after all messages
					// have been inserted. A Ka360Exception skips every write.
					Ka360Config.editorCardManager(context, Ka360Config.MESSAGE_LAST_TIME, lastTime);
					Ka360Config.editTransferTotal(context, poll.getTransferTotal());
				} catch (Ka360Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 待显示的推送消息文字, 空为没有
	 */
	public static void setMessage(Context context, String message) {
		// Stored under the key "message" through UserSession, in the CardManager preferences.
		UserSession.putString(context, "message", message);
	}

	/**
	 * 主界面的返回键: 应用退到后台(不结束主界面), 同按 Home 键
	 */
	public static void handleBackKey(Activity activity) {
		// Passing true moves the task back whether or not this activity is the task root, so no
		// activity is finished.
		activity.moveTaskToBack(true);
	}

	/**
	 * 是否采集设备统计数据: 只在正式版采集
	 */
	public static boolean openCapture() {
		// Debug builds return false, so device statistics are collected only in release builds.
		return !BuildConfig.DEBUG;
	}

	/**
	 * 按名称取 drawable 资源 id, 没有时为 0
	 */
	public static int getDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * 扫描版本: 上次按当前规则扫描短信时的应用版本与标记(AppConstants.SCAN_MARK), 没扫描过为 ""; 由 ScanSmsTask 记下
	 */
	public static String getScanVersion(Context context) {
		// A null stored value becomes "", so callers can compare the result with equals directly.
		String version = UserSession.getString(context, SCAN_VERSION);
		return version == null ? "" : version;
	}

	public static final String SCAN_VERSION = "scanVersion";

	/**
	 * 数字保留两位小数, 例如 "1234.5" 为 "1234.50"; 不是数字时原样返回
	 */
	public static String getNumberPart(String number) {
		try {
			// Trims the input, then rounds half up to two places: "1.005" gives "1.01" and " 12 "
			// gives "12.00". toPlainString avoids exponent notation. Null or non-numeric input
			// falls into the catch and is returned unchanged.
			return new BigDecimal(number.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return number;
		}
	}

	public static void callPhone(Activity activity, String phone) {
		// The number is URI-encoded, so characters such as '#' survive in the tel: URI.
		// ACTION_CALL dials directly and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phone)));
		activity.startActivity(intent);
	}

	public static void sendSMS(Activity activity, String to, String body) {
		// ACTION_SENDTO with an smsto: URI opens a messaging app with the recipient and body
		// filled in. Nothing is sent automatically.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
		intent.putExtra("sms_body", body);
		activity.startActivity(intent);
	}

	/**
	 * 应用进程是否在运行
	 */
	public static boolean isAppRuning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A null process list counts as not running. A process counts as this app only if its name
		// equals the package name.
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (context.getPackageName().equals(info.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (context.getPackageName().equals(info.processName)) {
					// Returns on the first process named after the package. Only
					// IMPORTANCE_FOREGROUND counts as foreground.
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * 加载中对话框
	 */
	public static AlertDialog showLoading(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show() comes before setContentView on the window, because the AlertDialog installs its
		// own layout when first shown, which would replace content set earlier.
		dialog.setCancelable(false);
		dialog.show();
		LinearLayout layout = new LinearLayout(context);
		// The padding is 20dp converted to pixels, for example 40px at density 2.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		dialog.getWindow().setContentView(layout);
		return dialog;
	}

	/**
	 * 按全部子项的高度设置 ListView 高度(用于嵌在 ScrollView 中的列表)
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// A null adapter counts as zero items, and the overload then returns early anyway.
		setListViewHeightBasedOnChildren(listView, adapter == null ? 0 : adapter.getCount());
	}

	/**
	 * 按前 count 个子项的高度设置 ListView 高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int count) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// count is clamped to the adapter size, so asking for 10 rows of a 3-row list measures 3.
		int size = Math.min(count, adapter.getCount());
		int totalHeight = 0;
		for (int i = 0; i < size; i++) {
			// Each row is created fresh and measured with UNSPECIFIED, so it reports its natural
			// height whatever the list width.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// Dividers sit only between rows. Three 50px rows with a 2px divider give 150 + 2*2 = 154.
		// Zero rows give 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(size - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * dp 转像素
	 */
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// plus 0.5 is 5.0, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 像素转 dp
	 */
	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * sp 转像素
	 */
	public static int sp2px(Context context, float sp) {
		// Uses scaledDensity, which includes the user's font scale, rather than density.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * 像素转 sp
	 */
	public static int px2sp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * 界面顶上要给状态栏让出的高度(像素): 窗口画到透明状态栏下面时是状态栏的高度; 否则窗口本就从状态栏下开始, 为 0
	 */
	public static int getStatusBarHeight(Context context) {
		// Non-activity contexts, and windows without FLAG_TRANSLUCENT_STATUS, give 0.
		if (!(context instanceof Activity) || (((Activity) context).getWindow().getAttributes().flags
				& android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
			return 0;
		}
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Reads the platform dimension status_bar_height. If the platform does not define it, the
		// result is 0.
		return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
	}

	/** 统计的界面 */
	public enum PageType {
		Wallet, WalletDetail, Wealth
	}

	/** 统计一次界面访问 */
	public static void recordPage(Context context, PageType page) {
		// Sends a "page" event to MobclickAgent with the enum constant's name as its value, so
		// renaming a constant changes the recorded data.
		MobclickAgent.onEvent(context, "page", page.name());
	}

	/** 同 recordPage */
	public static void trackPage(Context context, PageType page) {
		recordPage(context, page);
	}
}
