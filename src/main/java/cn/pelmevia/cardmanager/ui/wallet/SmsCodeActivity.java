/*
 * Runs the screen where the user enters an SMS code, and an image code when the server sends one,
 * while adding an account. The screen state comes from a ConnStateBean in the intent. refreshView
 * maps its state number onto the widgets, and each new intent delivered to onNewIntent reruns it.
 * User actions go to AddAccountService2 through startService with a "state" extra: 5 requests a
 * code, 4 submits the codes and -1 cancels. CountdownHandler ticks once a second to drive the
 * resend button's label.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.bean.ConnStateBean;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.service.AddAccountService2;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.lang.ref.WeakReference;

/**
 * 短信界面
 */
public class SmsCodeActivity extends Ka360Activity implements View.OnClickListener {

	private EditText smsCodeEdit;//短信验证码
	private TextView countdownView;// 倒计时的按钮
	private EditText imageCodeEdit;//图片验证码
	private ImageView authCodeImage;
	private TextView refreshAuthCodeText;//刷新图片验证码
	/**
	 * Replaced by each new intent, while accountBean keeps the value from the launch intent.
	 */
	private ConnStateBean connStateBean;
	private TextView errorText;//错误提示
	private AccountInfo3 accountBean;
	/**
	 * Parsed from accountBean in refreshView and read later by onClick, so refreshView must have
	 * run first.
	 */
	private int accountType;
	/**
	 * Created lazily in refreshView; onClick and onKeyDown dereference it without a null check.
	 */
	private CountdownHandler timerHandler;//倒计时
	private ImageView refreshIcon;

	/**
	 * The shown code only clears this; refreshView copies it into the SMS field when it is
	 * non-empty.
	 */
	private String pendingSmsCode;//输入的验证码

	/**
	 * Both extras must be present, because refreshView dereferences them right away; initViews
	 * must run before it so the view fields are set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_code);
		connStateBean = (ConnStateBean) getIntent().getSerializableExtra("ConnStateBean");
		accountBean= (AccountInfo3) getIntent().getSerializableExtra("account");
		initViews();
		refreshView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the launch intent, so getIntent() returns the new state.
		setIntent(intent);
		connStateBean = (ConnStateBean) getIntent().getSerializableExtra("ConnStateBean");
		refreshView();
	}

	private void initViews() {
		smsCodeEdit = (EditText) findViewById(R.id.et_sms2_authcode_dialog);
		countdownView = (TextView) findViewById(R.id.tv_countdown_time);
		errorText = (TextView) findViewById(R.id.tv_error_sms_authcode);
		authCodeImage = (ImageView) findViewById(R.id.iv_sms_authcode_dialog);
		imageCodeEdit = (EditText) findViewById(R.id.et_sms_authcode_dialog);
		refreshAuthCodeText = (TextView) findViewById(R.id.tv_sms_refresh_authcode);
		refreshIcon = (ImageView) findViewById(R.id.iv_sms_refresh_authcode);
		TextView sureDialogView = (TextView) findViewById(R.id.tv_sms_sure_dialog);
		ImageView rightView = (ImageView) findViewById(R.id.t_sms_right);
		countdownView.setOnClickListener(this);
		sureDialogView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		refreshAuthCodeText.setOnClickListener(this);
	}

	/**
	 * Reapplies the current state to the screen; it runs on create and on every new intent.
	 */
	private void refreshView() {
		int state = connStateBean.getState();
		// Hands result code 602 with the state back to the caller; finish() does not return, so
		// the rest of this method still runs.
		if (state == 129) {
			Intent intent = new Intent();
			intent.putExtra("result", state);
			setResult(602, intent);
			finish();
		}
		String imageBase64 = connStateBean.getAuthImage();
		// Throws NumberFormatException if the account type string is not an integer.
		accountType = Integer.parseInt(accountBean.getAccountType());
		// Case 12 and the default branch behave the same; only type 1 always hides the image-code
		// row.
		switch (accountType) {
			case 1:
				findViewById(R.id.ll_authcode_image).setVisibility(View.GONE);
				break;
			case 12:
				if (StringUtils.isNotEmpty(imageBase64)) {
					findViewById(R.id.ll_authcode_image).setVisibility(View.VISIBLE);
					// A fresh Base64 image arrives here, so the spinning icon started by
					// refreshAuthCode is stopped and the refresh text comes back.
					authCodeImage.setImageBitmap(BitmapUtil.decodeBase64(imageBase64));
					refreshAuthCodeText.setVisibility(View.VISIBLE);
					refreshIcon.clearAnimation();
					refreshIcon.setVisibility(View.GONE);
				} else {
					findViewById(R.id.ll_authcode_image).setVisibility(View.GONE);
				}
				break;
			default:
				if (StringUtils.isNotEmpty(imageBase64)) {
					findViewById(R.id.ll_authcode_image).setVisibility(View.VISIBLE);
					authCodeImage.setImageBitmap(BitmapUtil.decodeBase64(imageBase64));
					refreshAuthCodeText.setVisibility(View.VISIBLE);
					refreshIcon.clearAnimation();
					refreshIcon.setVisibility(View.GONE);
				} else {
					findViewById(R.id.ll_authcode_image).setVisibility(View.GONE);
				}
				break;
		}

		if (StringUtils.isNotEmpty(pendingSmsCode)) {
			smsCodeEdit.setText(pendingSmsCode);
		}
		// Lazy creation lets repeated refreshes reuse one handler, so removeMessages can cancel
		// ticks it queued earlier.
		if (timerHandler == null) {
			timerHandler = new CountdownHandler(this);
		}
		switch (state) {
			case 116:
				// Drops any pending tick before the countdown restarts, so two timers never run at
				// once.
				timerHandler.removeMessages(1);
				errorText.setVisibility(View.GONE);
				countdownView.setClickable(false);
				Message msg = Message.obtain();
				msg.what = 0;
				// The server's time is used when present, else 120 seconds for types 2000, 3000
				// and 1 and 60 for the rest; for example, type 12 with an empty time shows "60s".
				String sessionTime = connStateBean.getCountdownTime();
				if (TextUtils.isEmpty(sessionTime)) {
					if (2000 == accountType || 3000 == accountType) {
						msg.obj = 120;
					} else if (accountType == 1) {
						msg.obj = 120;
					} else {
						msg.obj = 60;
					}
				} else {
					msg.obj = Integer.parseInt(sessionTime);
				}
				timerHandler.sendMessage(msg);
				break;
			case 117:
				errorText.setVisibility(View.VISIBLE);
				errorText.setText(getString(R.string.sms_send));
				errorText.setTextColor(ContextCompat.getColor(this, R.color.shen_hui_color));
				break;
			case 118:
				errorText.setVisibility(View.VISIBLE);
				errorText.setTextColor(ContextCompat.getColor(this, R.color.sharese));
				// For types 2000 and 3000 the countdown keeps running and resend stays disabled;
				// other types stop it and re-enable resend.
				if (2000 == accountType || 3000 == accountType) {
					errorText.setText("短信验证码错误，请重新输入");
				} else {
					countdownView.setClickable(true);
					timerHandler.removeMessages(1);
					countdownView.setText("重新获取");
					if (12 == accountType || 7 == accountType) {
						errorText.setText("短信验证码失效，请重新获取");
					} else {
						errorText.setText("短信验证码错误，请重新输入");
					}
				}
				break;
			case 128:
				errorText.setVisibility(View.VISIBLE);
				errorText.setTextColor(ContextCompat.getColor(this, R.color.sharese));
				countdownView.setClickable(true);
				timerHandler.removeMessages(1);
				countdownView.setText("重新获取");
				errorText.setText("等待输入超时，请重新尝试");
				break;
			case 131://图片验证码错误
				countdownView.setClickable(true);
				countdownView.setText("重新获取");
				timerHandler.removeMessages(1);
				errorText.setVisibility(View.VISIBLE);
				errorText.setTextColor(ContextCompat.getColor(this, R.color.sharese));
				errorText.setText("图片验证码错误，请重新输入");
				break;
		}
		// 显示键盘
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// Asks the window to show the soft keyboard after the focus flags are cleared.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Called by CountdownHandler on every tick.
	 */
	public void updateCountdown(int seconds) {
		countdownView.setText(seconds + "s");
	}

	/**
	 * Called when the countdown reaches zero; it re-enables resend and hides any error text.
	 */
	public void resetCountdown() {
		countdownView.setClickable(true);
		countdownView.setText("重新获取");
		errorText.setVisibility(View.GONE);
	}


	/**
	 * Hides the keyboard, asks for a new image with flag 0, then swaps the refresh text for an
	 * icon that spins until refreshView stops it.
	 */
	public void refreshAuthCode() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(imageCodeEdit.getWindowToken(), 0);
		requestSms(0);
		refreshAuthCodeText.setVisibility(View.GONE);
		refreshIcon.setVisibility(View.VISIBLE);
		//旋转图片资源
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn per second around the icon's centre, repeating with no end at a steady
		// speed.
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		refreshIcon.startAnimation(rotateAnimation);
	}

	/**
	 * 去请求短信验证码
	 *
	 * @param flag 0图片验证码 1短信验证码
	 */
	public void requestSms(int flag) {
		// Sends state 5 with the uid, session id and flag to the service.
		Intent intent = new Intent(this, AddAccountService2.class);
		intent.putExtra("state", 5);
		intent.putExtra("uid", connStateBean.getUid());
		intent.putExtra("sessionId", connStateBean.getSessionId());
		intent.putExtra("is_sms", flag);
		startService(intent);
	}

	/**
	 * Tells the service to drop the session with state -1, then returns 602 with "release" true.
	 */
	private void cancelAndFinish() {
		Intent intent = new Intent(this, AddAccountService2.class);
		intent.putExtra("state", -1);
		intent.putExtra("uid", connStateBean.getUid());
		intent.putExtra("sessionId", connStateBean.getSessionId());
		startService(intent);
		Intent result = new Intent();
		result.putExtra("release", true);
		setResult(602, result);
		finish();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The close button clears the pending code and stops the ticks before cancelling.
			case R.id.t_sms_right:
				pendingSmsCode = null;
				timerHandler.removeMessages(1);
				cancelAndFinish();
				break;
			// Uses the same duration rule as state 116 in refreshView; a what-0 message resets the
			// seconds.
			case R.id.tv_countdown_time:
				pendingSmsCode = null;
				Message msg = Message.obtain();
				msg.what = 0;
				String sessionTime = connStateBean.getCountdownTime();
				if (TextUtils.isEmpty(sessionTime)) {
					if (2000 == accountType || 3000 == accountType) {
						msg.obj = 120;
					} else if (accountType == 1) {
						msg.obj = 120;
					} else {
						msg.obj = 60;
					}
				} else {
					msg.obj = Integer.parseInt(sessionTime);
				}
				timerHandler.sendMessage(msg);
				// 请求短信验证码
				countdownView.setClickable(false);
				requestSms(1);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(smsCodeEdit.getWindowToken(), 0);
				break;
			case R.id.tv_sms_refresh_authcode://刷新图片验证码
				refreshAuthCode();
				break;
			// Each failed check leaves the switch through break, so nothing is sent and the screen
			// stays open.
			case R.id.tv_sms_sure_dialog://登录
				String authCode = null;
				// The image code is only checked while its row is visible; otherwise authCode
				// stays null and is sent as null.
				if (imageCodeEdit != null && findViewById(R.id.ll_authcode_image).getVisibility() == View.VISIBLE) {
					authCode = imageCodeEdit.getText().toString().trim();
					if (TextUtils.isEmpty(authCode)) {
						Ka360Toast.toast(this, getString(R.string.findback_yzm_input), Toast.LENGTH_LONG);
						break;
					} else if (!authCode.matches("[a-zA-Z0-9]{4,8}")) {
						Ka360Toast.toast(this, getString(R.string.findback_yzm_regex), Toast.LENGTH_LONG);
						break;
					}
					InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm2.hideSoftInputFromWindow(imageCodeEdit.getWindowToken(), 0);
				}

				String smsCode = null;
				if (smsCodeEdit != null) {
					smsCode = smsCodeEdit.getText().toString().trim();
					if (TextUtils.isEmpty(smsCode)) {
						Ka360Toast.toast(this, getString(R.string.findback_yzm_input_sms),
								Toast.LENGTH_LONG);
						break;
					} else if (!smsCode.matches("[a-zA-Z0-9]{6}")) {
						Ka360Toast.toast(this, getString(R.string.findback_yzm_regex_sms2), Toast.LENGTH_LONG);
						break;
					}
					InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm3.hideSoftInputFromWindow(smsCodeEdit.getWindowToken(), 0);
				}
				// Types 2000 and 3000 skip stopping the ticks here.
				if (2000 != accountType && 3000 != accountType) {
					timerHandler.removeMessages(1);
				}
				String sessionId = connStateBean.getSessionId();
				// Submits with state 4; this intent carries no uid, unlike the request and cancel
				// intents.
				Intent intent = new Intent(getApplicationContext(), AddAccountService2.class);
				intent.putExtra("state", 4);
				intent.putExtra("sessionId", sessionId);
				intent.putExtra("authCode", authCode);
				intent.putExtra("smsCode", smsCode);
				startService(intent);
				finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event cancels the session; held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			pendingSmsCode = null;
			timerHandler.removeMessages(1);
			cancelAndFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps only a weak reference to the activity, so delayed messages do not hold it in memory;
	 * once it is collected, ticks are dropped.
	 */
	static class CountdownHandler extends Handler {
		private int remainingSeconds = 0;
		private WeakReference<SmsCodeActivity> activityRef;

		public CountdownHandler(SmsCodeActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SmsCodeActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case 0: {
					// A what-0 message sets the start value and shows it; the first decrement
					// comes one second later.
					remainingSeconds = (Integer) msg.obj;
					activity.updateCountdown(remainingSeconds);
					sendEmptyMessageDelayed(1, 1000);
					break;
				}
				case 1: {
					// For example, a start of 3 shows "3s", then "2s", "1s" and "0s"; at zero
					// resetCountdown replaces the label and no further tick is queued.
					remainingSeconds--;
					activity.updateCountdown(remainingSeconds);
					if (remainingSeconds > 0) {
						sendEmptyMessageDelayed(1, 1000);
					} else {
						activity.resetCountdown();
					}
					break;
				}
			}
		}
	}
}
