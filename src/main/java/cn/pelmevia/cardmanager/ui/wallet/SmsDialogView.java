/*
 * Builds the SMS code panel shown in DialogActivity and sends its actions to AddAccountService2
 * with the uid and session of the last bound ConnStateBean. bind decides whether the picture row
 * shows, sets the status line for the state's code and resets the countdown label on codes 128 and
 * 131. The countdown runs on DialogActivity's handler; updateCountdown and cancel only change the
 * countdown label. Clicks on the panel's buttons go to the activity.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.ConnStateBean;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.service.AddAccountService2;
import cn.pelmevia.cardmanager.utils.BitmapUtil;

/**
 * 登录弹出框里的短信验证码(有时还要图片验证码): 倒计时由 DialogActivity 的 handler 走, 完了可重新获取;
 * 按会话状态提示已发送、输错、超时; 提交、重新获取、放弃都交给 AddAccountService2
 */
public class SmsDialogView {

	private final DialogActivity activity;
	private final View view;
	private final EditText smsInput;
	private final EditText imageInput;
	private final ImageView codeImage;
	private final TextView countdownView;
	private final TextView errorText;
	private final View imageRow;
	private ConnStateBean state;

	public SmsDialogView(DialogActivity activity) {
		this.activity = activity;
		// Uses the same layout as CardDialogView, but here the picture row and countdown stay in
		// use.
		view = LayoutInflater.from(activity).inflate(R.layout.activity_sms_code, null);
		// 在登录弹出框中间, 盖住加载中的提示
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(params);
		smsInput = (EditText) view.findViewById(R.id.et_sms2_authcode_dialog);
		imageInput = (EditText) view.findViewById(R.id.et_sms_authcode_dialog);
		codeImage = (ImageView) view.findViewById(R.id.iv_sms_authcode_dialog);
		countdownView = (TextView) view.findViewById(R.id.tv_countdown_time);
		errorText = (TextView) view.findViewById(R.id.tv_error_sms_authcode);
		imageRow = view.findViewById(R.id.ll_authcode_image);
		countdownView.setOnClickListener(activity);
		view.findViewById(R.id.tv_sms_refresh_authcode).setOnClickListener(activity);
		view.findViewById(R.id.tv_sms_sure_dialog).setOnClickListener(activity);
		view.findViewById(R.id.t_sms_right).setOnClickListener(activity);
	}

	public View getView() {
		return view;
	}

	public void bind(ConnStateBean state, AccountInfo3 account) {
		this.state = state;
		// The picture row shows only when the state carries a base64 picture; confirm then also
		// requires a picture code.
		if (TextUtils.isEmpty(state.getAuthImage())) {
			imageRow.setVisibility(View.GONE);
		} else {
			imageRow.setVisibility(View.VISIBLE);
			codeImage.setImageBitmap(BitmapUtil.decodeBase64(state.getAuthImage()));
		}
		String error = null;
		// Codes without a case leave the status line hidden.
		switch (state.getCode()) {
		case 117:
			error = activity.getString(R.string.sms_send);
			break;
		case 118:
			error = "短信验证码错误，请重新输入";
			break;
		case 128:
			error = "等待输入超时，请重新尝试";
			break;
		case 131:
			error = "图片验证码错误，请重新输入";
			break;
		}
		errorText.setVisibility(error == null ? View.GONE : View.VISIBLE);
		errorText.setText(error);
		// For 128 and 131, pending what 1 messages are removed and the label switches to its retry
		// state so a new SMS can be requested.
		if (state.getCode() == 128 || state.getCode() == 131) {
			activity.removeMessages(1);
			cancel();
		}
	}

	public void setVisible(boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void updateCountdown(int count) {
		// The label is not clickable while counting; cancel makes it clickable again.
		countdownView.setClickable(false);
		countdownView.setText(count + "s");
	}

	/** 倒计时完了: 可重新获取 */
	public void cancel() {
		countdownView.setClickable(true);
		countdownView.setText("重新获取");
	}

	/**
	 * isSms tells the service which code a request concerns: 1 for the SMS code, 0 for the picture
	 * alone, as in onCountdownClick versus refreshAuthCode.
	 */
	private void send(int what, String authCode, String smsCode, int isSms) {
		Intent intent = new Intent(activity, AddAccountService2.class);
		intent.putExtra("state", what);
		intent.putExtra("uid", state.getUid());
		intent.putExtra("sessionId", state.getSessionId());
		intent.putExtra("authCode", authCode);
		intent.putExtra("smsCode", smsCode);
		intent.putExtra("is_sms", isSms);
		activity.startService(intent);
	}

	/** 重新获取短信验证码, 倒计时重新开始 */
	public void onCountdownClick() {
		// Restarts the countdown with the state's time or 60 seconds, then asks the service for a
		// new SMS (what 5, isSms 1).
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = TextUtils.isEmpty(state.getCountdownTime()) ? 60 : Integer.parseInt(state.getCountdownTime());
		activity.getHandler().sendMessage(msg);
		send(5, null, null, 1);
	}

	/** 换一张图片验证码 */
	public void refreshAuthCode() {
		send(5, null, null, 0);
	}

	/** 提交短信验证码(6 位)与显示着的图片验证码(4 到 8 位) */
	public void confirm() {
		String authCode = null;
		// The picture code is checked only when its row is visible; otherwise authCode stays null
		// in the intent.
		if (imageRow.getVisibility() == View.VISIBLE) {
			authCode = imageInput.getText().toString().trim();
			if (!authCode.matches("[a-zA-Z0-9]{4,8}")) {
				Ka360Toast.toast(activity, activity.getString(TextUtils.isEmpty(authCode)
						? R.string.findback_yzm_input : R.string.findback_yzm_regex));
				return;
			}
		}
		String smsCode = smsInput.getText().toString().trim();
		if (TextUtils.isEmpty(smsCode)) {
			Ka360Toast.toast(activity, activity.getString(R.string.findback_yzm_input_sms));
		} else if (!smsCode.matches("[a-zA-Z0-9]{6}")) {
			Ka360Toast.toast(activity, activity.getString(R.string.findback_yzm_regex_sms2));
		} else {
			// Pending what 1 messages on the activity are removed before the submit, as in close
			// and in bind's error path.
			activity.removeMessages(1);
			send(4, authCode, smsCode, 1);
			setVisible(false);
		}
	}

	/** 放弃这次登录 */
	public void close() {
		activity.removeMessages(1);
		// what -1 gives up the session.
		send(-1, null, null, 0);
	}
}
