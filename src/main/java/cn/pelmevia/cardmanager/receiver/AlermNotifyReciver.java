/*
 * Turns billing-day and repayment reminder rows queried from DBHelper into status-bar
 * notifications, and handles a tap on one of them. onReceive builds one notification per row and
 * packs that row's fields into a broadcast aimed at the nested AlermDialogNotifyReciver. On a tap,
 * that receiver checks whether the app runs and is in front, whether the bank is on the
 * mail-supported list, whether this period's bill is stored and whether a mail account exists.
 * From those checks it opens the bill page, shows a system-alert dialog leading to the mail-bill
 * or add-mail screen, or opens the main or welcome activity.
 */
package cn.pelmevia.cardmanager.receiver;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.BillAllActivity;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.WelcomeActivity;
import cn.pelmevia.cardmanager.ui.home.AddMailScanActivity;
import cn.pelmevia.cardmanager.ui.home.BillActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class AlermNotifyReciver extends BroadcastReceiver {

	/**
	 * Reassigned for every notification that is built; it is read only inside showNotifially.
	 */
	private PendingIntent contentIntent;
	public final static String ALERMACTION = "cn.pelmevia.cardmanager.AlermNotify_ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each row is a map keyed by upper-case column names, and every value read below is cast
		// to String, so a value of another type throws ClassCastException; an empty list posts
		// nothing.
		List<HashMap<String, Object>> list = DBHelper.getInstance(context)
				.queryBilldayAndRepay();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> hash = new HashMap<String, Object>();
				hash = list.get(i);

				String type = (String) hash.get("TYPE");
				String text = null;
				String num = (String) hash.get("C_NUM");
				String bankName = (String) hash.get("BANK_NAME");
				String bank_id = (String) hash.get("C_BANK_ID");
				String uuid = (String) hash.get("C_UUID");
				String month = (String) hash.get("BILLMONGTH");
				String billday = (String) hash.get("C_BILLDAY");
				String simple_name = (String) hash.get("SIMPLE_NAME");
				String billday_mail = (String) hash.get("C_BILLDAY_MAIL");
				String billdate = (String) hash.get("PUSHDATE");

				// TYPE "0" is a billing-day row formatted with the bill month, and "1" is a
				// repayment row formatted with REPAYDATE; any other value leaves text null, so the
				// line below appends "null", and a null TYPE throws NullPointerException here.
				if (type.equals("0")) {
					text = context.getResources().getString(
							R.string.notification_billday_1);
					text = String.format(text, month);
				} else if (type.equals("1")) {
					text = context.getResources().getString(
							R.string.notification_repay_1);
					String repay_time = (String) hash.get("REPAYDATE");
					text = String.format(text, repay_time);
				}
				// Puts the bank name and card number in front of the formatted reminder text.
				text = "您" + bankName + num + text;
				showNotifially(context, text, type, bankName, uuid, bank_id,
						num, month, billday_mail, billday, simple_name,
						billdate);
			}
		}
	}

	// 在状态栏弹出提醒，点击后交给AlermDialogNotifyReciver处理
	private void showNotifially(Context context, String text, String type,
			String bankName, String uuid, String bank_id, String num,
			String month, String billday_mail, String billday,
			String simple_name, String billdate) {
		Intent intent = new Intent();

		String[] bankNames = context.getResources().getStringArray(
				R.array.mail_support_bank);
		boolean state_bankname = false;

		// state_bankname becomes true when bankName equals any entry of mail_support_bank; a null
		// bankName throws NullPointerException.
		for (int j = 0; j < bankNames.length; j++) {
			if (bankName.equals(bankNames[j])) {
				state_bankname = true;
			}
		}
		// Every field the tap handler needs travels as an extra, because the handler does not
		// re-read the queried row.
		intent.putExtra("from", "AlermNotifyReciver");
		intent.putExtra("type", type);
		intent.putExtra("bankName", bankName);
		intent.putExtra("cardNumber", num);
		intent.putExtra("month", month);
		intent.putExtra("billday", billday);
		intent.putExtra("simple_name", simple_name);
		intent.putExtra("uuid", uuid);
		intent.putExtra("bank_id", bank_id);

		intent.putExtra("state_bankname", state_bankname);
		intent.putExtra("billday_mail", billday_mail);
		intent.putExtra("select", true);
		intent.putExtra("billdate", billdate);
		intent.putExtra("content", text);
		intent.setClass(context,
				AlermNotifyReciver.AlermDialogNotifyReciver.class);
		intent.setAction(AlermDialogNotifyReciver.AlermDialog_Notify);
		// Only the last setAction takes effect. Its timestamp makes each intent differ under
		// Intent.filterEquals, so FLAG_UPDATE_CURRENT with the shared request code 1000 does not
		// overwrite the extras of an earlier notification's PendingIntent.
		intent.setAction(String.valueOf(System.currentTimeMillis()));
		contentIntent = PendingIntent.getBroadcast(context, 1000, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 获取系统服务
		NotificationManager nmanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 创建一个Notification对象
		Notification notification = new Notification(R.drawable.ic_launcher,
				ResourceUtils.getStrResource(context, R.string.app_name),
				System.currentTimeMillis());
		// 点击后自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification
				.setLatestEventInfo(
						context,
						ResourceUtils.getStrResource(context,
								R.string.app_name), text, contentIntent);

		// The id is the text's hash, so a new reminder with the same text replaces the old
		// notification instead of adding a second one.
		nmanager.notify(text.hashCode(), notification);

	}

	/**
	 * Target of a notification tap. It picks among three branches by process state: running and in
	 * front, running in the background, or any other combination, which includes not running at
	 * all.
	 */
	public static class AlermDialogNotifyReciver extends BroadcastReceiver {
		public static final String AlermDialog_Notify = "cn.pelmevia.cardmanager.AlermDialogNotify_ACTION";

		@Override
		public void onReceive(final Context context, final Intent intent) {
			boolean state_isapp = Ka360Helper.isAppRuning(context);
			boolean state_istop = Ka360Helper.isRunningForeground(context);
			final String type = intent.getStringExtra("type");
			final String month = intent.getStringExtra("month");
			final String uuid = intent.getStringExtra("uuid");
			final String bankName = intent.getStringExtra("bankName");
			final String num = intent.getStringExtra("cardNumber");
			final String bank_id = intent.getStringExtra("bank_id");
			final String billdate = intent.getStringExtra("billdate");
			final String simple_name = intent.getStringExtra("simple_name");
			// Integer.parseInt throws NumberFormatException when bank_id is null or not numeric.
			// state is true when a bill for the current period is already stored for this bank,
			// card and push date.
			boolean state = DBHelper.getInstance(context)
					.queryBankBillForCurrentPeriod(Integer.parseInt(bank_id),
							num, billdate);
			boolean state_email = DBHelper.getInstance(context)
					.queryUsEmail();
			final boolean state_bankname = intent.getBooleanExtra(
					"state_bankname", false);
			// 应用已经打开
			if (state_isapp == true && state_istop == true) {
				// 银行支持邮箱账单
				if (state_bankname) {
 					// 已经更新了账单，直接跳转到账单详细页面
					if (state) {
						// The bill is already stored, so the bill page opens directly. billday is
						// parsed to an int, which requires the billday extra to be numeric.
						Intent intent_bill = new Intent(context,
								BillActivity.class);
						intent_bill.putExtra("num", intent.getStringExtra("cardNumber"));
						intent_bill.putExtra("uuid", intent.getStringExtra("uuid"));
						intent_bill.putExtra("billday", Integer.parseInt(intent.getStringExtra("billday")));
						intent_bill.putExtra("day", intent.getStringExtra("billday_mail"));
						intent_bill.putExtra("simplename", simple_name);
						intent_bill.putExtra("type", 1);
						intent_bill.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent_bill);
					} else if ( !state && state_email) {
						// 未更新账单，弹出对话框提示更新
						String ok_update = context.getResources().getString(
								R.string.dialog_ok_update);
						String no_update = context.getResources().getString(
								R.string.dialog_ok_update_no);
						String ok_text = context.getResources().getString(
								R.string.dialog_update_text);

						// The dialog text placeholder is filled with the bank name followed by the
						// card number.
						ok_text = String.format(ok_text, bankName + num);

						Intent intentall = new Intent(context,
								BillAllActivity.class);
						intentall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentall.putExtra("smsAndMail", 3);
						intentall.putExtra("num", num);
						intentall.putExtra("bank_id", bank_id);
						intentall.putExtra("bankName", bankName);
						intentall.putExtra("month", month);
						intentall.putExtra("billdate", billdate);
						intentall.putExtra("simplename", simple_name);
						intentall.putExtra("uuid", uuid);
						intentall.putExtra("billday", Integer.parseInt(intent.getStringExtra("billday")));
						intentall.putExtra("day", intent.getStringExtra("billday_mail"));
						intentall.putExtra("AlermDialogNotifyReciver", true);
						intentall.putExtra("from", "AlermNotifyReciver");
						// Nothing starts until the user presses OK, and then BillAllActivity opens
						// with smsAndMail 3 and the card details.
						showDialog(context, ok_update, no_update, intentall,
								ok_text, type);
						
					} else if (!state && !state_email) {
						// 未添加邮箱，弹出对话框提示添加
						String ok_add = context.getResources().getString(
								R.string.dialog_ok_add);
						String no_add = context.getResources().getString(
								R.string.dialog_ok_add_no);
						String ok_text = context.getResources().getString(
								R.string.dialog_add_text);

						ok_text = String.format(ok_text, bankName + num);

						// No mail account is stored, so OK leads to the add-mail screen with only
						// the card number and bank name.
						Intent intent_add = new Intent(context,
								AddMailScanActivity.class);
						intent_add.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent_add.putExtra("num", num);
						intent_add.putExtra("bankName", bankName);
						intent_add.putExtra("AlermDialogNotifyReciver", true);

						showDialog(context, ok_add, no_add, intent_add, ok_text,
								type);
					}
				// 不支持邮箱，直接跳转到主页面
				} else {
					// The bank is not on the mail list, so the main screen opens. CLEAR_TOP
					// finishes any activities above an existing FrameActivity in its task.
					Intent intent_fr = new Intent();
					intent_fr.setClass(context, FrameActivity.class);
					intent_fr.putExtra("number", num);
					intent_fr.putExtra("from", "AlermNotifyReciver");
					intent_fr.putExtra("AlermNotifyReciver_state_isapp", true);
					intent_fr
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent_fr.putExtra("state_bankname", state_bankname);
					context.startActivity(intent_fr);
				}
			// 应用在后台运行，跳转到主页面
			} else if (state_isapp == true && state_istop == false) {
				// The app runs in the background, so FrameActivity gets every field and the istop
				// flag. It can then route on by itself instead of this receiver showing a dialog.
				Intent intent_top = new Intent();
				intent_top.setClass(context, FrameActivity.class);
				intent_top.putExtra("type", type);
				intent_top.putExtra("number", num);
				intent_top.putExtra("from", "AlermNotifyReciver");
				intent_top.putExtra("AlermNotifyReciver_state_istop", true);

				intent_top.putExtra("state_bankname", state_bankname);
				intent_top.putExtra("bankName", bankName);
				intent_top.putExtra("month", month);
				intent_top.putExtra("uuid", intent.getStringExtra("uuid"));
				intent_top.putExtra("billday", Integer.valueOf(intent.getStringExtra("billday")));
				intent_top
						.putExtra("billday_mail", intent.getStringExtra("billday_mail"));
				intent_top.putExtra("bank_id", bank_id);
				intent_top.putExtra("simplename", simple_name);
				intent_top.putExtra("billdate", billdate);
				intent_top.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent_top);

			// 应用被杀死，直接跳转welcome页面
			} else {
				// The welcome page gets the same fields as the background branch, so routing can
				// continue after the app starts.
				Intent intent_welcome = new Intent();
				intent_welcome.setClass(context, WelcomeActivity.class);
				intent_welcome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_welcome.putExtra("bankName", bankName);
				intent_welcome.putExtra("number", num);
				intent_welcome.putExtra("month", month);
				intent_welcome.putExtra("type", type);
				intent_welcome.putExtra("from", "AlermNotifyReciver");
				intent_welcome.putExtra("state_bankname", state_bankname);
				intent_welcome.putExtra("uuid", intent.getStringExtra("uuid"));
				intent_welcome.putExtra("bank_id",bank_id);
				intent_welcome.putExtra("billday", Integer.valueOf(intent.getStringExtra("billday")));
				intent_welcome
						.putExtra("billday_mail", intent.getStringExtra("billday_mail"));
				intent_welcome.putExtra("simplename", simple_name);
				intent_welcome.putExtra("billdate", billdate);
				context.startActivity(intent_welcome);
			}

		}

		/**
		 * Builds a two-button dialog from dialog_reciver. OK closes the dialog and starts the
		 * given intent, and cancel only closes it.
		 */
		public void showDialog(final Context context, String ok,
				String cancle, final Intent intent, String data, String type) {
			// 创建dialog
			final Dialog dialog = new Dialog(context, R.style.dialog_meizu);// 创建自定义样式dialog
			// TYPE_SYSTEM_ALERT lets a dialog show from a receiver context with no activity
			// window; this needs the SYSTEM_ALERT_WINDOW permission and must be set before show().
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
			Window window = dialog.getWindow();

			// 设置布局
			window.setContentView(R.layout.dialog_reciver);

			// 获取控件
			Button title_btn = (Button) window.findViewById(R.id.title_btn);
			Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
			Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
			TextView mytxt = (TextView) window.findViewById(R.id.mytxt);

			mytxt.setText(data);
			ok_btn.setText(ok);
			cancle_btn.setText(cancle);
			// A non-empty type other than "0" or "1" leaves the title as the layout sets it.
			if (StringUtils.isNotEmpty(type)) {
				if (type.equals("0")) {
					title_btn.setText(context.getResources().getString(
							R.string.reciver_dialog_billday));
				} else if (type.equals("1")) {
					title_btn.setText(context.getResources().getString(
							R.string.reciver_dialog_repay));
				}
			} else {
				title_btn.setText(context.getResources().getString(
						R.string.reciver_dialog_null));
			}
			cancle_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			ok_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.cancel();

					// Starting from a receiver context needs FLAG_ACTIVITY_NEW_TASK, and both
					// intents passed in by onReceive set it.
					context.startActivity(intent);

				}
			});

		}

	}
}
