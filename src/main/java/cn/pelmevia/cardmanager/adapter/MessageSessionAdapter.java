/*
 * Lists bank SMS records with their send time, filtered text, a sender line and a feedback button
 * whose look follows each record's state. Tapping feedback opens a dialog with digits masked.
 * Confirming posts the masked text through ApiClient on a thread pool. A Handler created on the UI
 * thread then dismisses both dialogs; on result 0 it writes state 2 to the DataProvider and to the
 * in-memory item and refreshes the list, so that row redraws as already reported. The bankSms list
 * and the row position are read again inside the click callbacks.
 */
package cn.pelmevia.cardmanager.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankSms;
import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.provider.DataProvider;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 银行短信短信自适应
 * 
 */
@SuppressLint("SimpleDateFormat")
public class MessageSessionAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<BankSms> bankSms;
	/**
	 * Created once in the constructor and reused for every row's time.
	 */
	private SimpleDateFormat sdf = null;
	private DataProvider provider;
	private Context context;

	public MessageSessionAdapter(Context context, List<BankSms> bankSms) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// HH is the 24-hour clock, so 09:30 and 21:30 are told apart.
		sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		this.bankSms = bankSms;
		this.context = context;
		// Used only after a successful feedback, to store the new state of the SMS.
		provider = DataProvider.getProvider(context);
	}

	@Override
	public int getCount() {
		return bankSms.size();
	}

	@Override
	public Object getItem(int position) {
		return bankSms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater
					.inflate(R.layout.item_messagesession, null);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.content_tv = (TextView) convertView
					.findViewById(R.id.content_tv);

			holder.phone_tv = (TextView) convertView
					.findViewById(R.id.phone_tv);
			holder.faceback_tv = (TextView) convertView
					.findViewById(R.id.faceback_tv);
			// Captures the layout's original text and colors once, at inflation, so states 1 and 4
			// can restore them on a recycled view that a state-2 row had changed.
			holder.faceback_text = holder.faceback_tv.getText();
			holder.faceback_colors = holder.faceback_tv.getTextColors();

			holder.imageview_background = (ImageView) convertView
					.findViewById(R.id.imageview_background);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// If the time value cannot be parsed as epoch milliseconds, the exception is swallowed and
		// time_tv keeps whatever text the recycled view last had.
		try {
			holder.time_tv.setText(sdf.format(Long.valueOf(bankSms.get(position).getS_time())));
		} catch (NumberFormatException nfe) {
		}
		// 过滤特殊字符
		String filterStr = StringUtils.ToDBC(StringUtils.StringFilter(bankSms.get(position).getS_sms()));
		holder.content_tv.setText(filterStr);

		// A null phone or the string "0" shows the message_email text; any other value is appended
		// to the message_session_phone label.
		if(bankSms.get(position).getS_phone() == null || bankSms.get(position).getS_phone().equals("0")){
			holder.phone_tv.setText(context.getResources().getString(R.string.message_email));
		}else {
			holder.phone_tv.setText(context.getResources().getString(R.string.message_session_phone) + bankSms.get(position).getS_phone());
		}
		
		int state = bankSms.get(position).getS_state();
		// States 0 and 3 hide the feedback button and 1 and 4 show it. State 2 shows it disabled
		// and grayed out. States 1 and 4 restore the text, color and enabled state of the layout.
		if (state == 0 || state == 3) {
			holder.faceback_tv.setVisibility(View.GONE);
		} else if (state == 1 || state == 4) {
			holder.faceback_tv.setVisibility(View.VISIBLE);
			holder.faceback_tv.setText(holder.faceback_text);
			holder.faceback_tv.setEnabled(true);
			holder.faceback_tv.setTextColor(holder.faceback_colors);
		} else if (state == 2) {
			// 已反馈
			holder.faceback_tv.setVisibility(View.VISIBLE);
			holder.faceback_tv.setText(context.getResources().getString(R.string.message_session_feedback));
			holder.faceback_tv.setEnabled(false);
			holder.faceback_tv.setTextColor(context.getResources().getColor(R.color.gray_background));
		}

		// The background image shows only for states 0 and 1 and is hidden for every other state.
		if (state == 0 || state == 1) {
			holder.imageview_background.setVisibility(View.VISIBLE);
		} else {
			holder.imageview_background.setVisibility(View.GONE);
		}


		// A new listener is set on each bind so it captures this row's position; the SMS text is
		// read from the list at click time.
		holder.faceback_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCommonListDialog(position, bankSms.get(position).getS_sms());

			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView time_tv; // 时间
		private TextView content_tv; // 内容
		private TextView phone_tv; // 电话
		private TextView faceback_tv; // 反馈
		private ImageView imageview_background; // 背景
		private CharSequence faceback_text;
		private ColorStateList faceback_colors;
	}

	/**
	 * Shows a dialog that previews the SMS with every digit replaced by '*'. Confirming sends the
	 * masked preview text.
	 */
	private void showCommonListDialog(final int positon, final String msg) {

		final AlertDialog mAlertDialog = new AlertDialog.Builder(context)
				.create();
		// The dialog is shown before its window is configured, and setContentView on the window
		// then replaces the dialog's own layout with dialog_facesms; ColorDrawable(0) makes the
		// window background fully transparent.
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		window.setContentView(R.layout.dialog_facesms);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		final TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
		// Each digit becomes one '*', so "card 1234 paid 50" becomes "card **** paid **".
		mytxt.setText(msg.replaceAll("\\d", "*"));
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mAlertDialog.cancel();

			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String desr = mytxt.getText().toString();
				// Empty preview text, which only happens when the SMS itself is empty, gives the
				// invalid toast and sends nothing.
				if (desr.length() <= 0) {
					Ka360Toast.toast(context, context.getResources().getString(R.string.invalid));
				} else {
					// The loading dialog stays up until one of the two posted callbacks below
					// dismisses it.
					final AlertDialog dialog = Ka360Helper.showLoading(context);
					// Created here on the UI thread, so the runnables posted to it from the pool
					// thread run back on the UI thread, where views may be touched.
					final Handler mHandler = new Handler();
					ThreadPoolUtils.execute(new Runnable() {
						@Override
						public void run() {
							try {
								// Always sent with the fixed arguments "7," and "0".
								final Result result = ApiClient.faceback(context, desr, "7,", 0+"");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
										mAlertDialog.dismiss();
										// Result 0 stores state 2 under the SMS id and mirrors it
										// on the list item; the redraw then shows the disabled
										// "feedback" label without reloading data. The index used
										// is the one captured when the dialog opened.
										if (result.getResult() == 0) {
											Ka360Toast.toast(context,
													context.getResources().getString(
															R.string.submit_sucess));
											// 更新短信状态
											provider.updateSms(2, bankSms.get(positon).getS_id());
											bankSms.get(positon).setS_state(2);
											notifyDataSetChanged();
										} else {
											Ka360Toast.toast(context,
													context.getResources().getString(
															R.string.findback_else));
										}
									}
								});
							} catch (Exception e) {
								// Any exception, network errors included, ends the same way as a
								// non-zero result: both dialogs close and the findback_else toast
								// is shown.
								e.printStackTrace();
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
										mAlertDialog.dismiss();
										Ka360Toast.toast(context,
												context.getResources().getString(
														R.string.findback_else));
									}
								});
							}
						}
					});
				}
			}
		});
	}
}
