/*
 * Manages one AlertDialog, built on first use, that asks for an SMS code during online banking
 * login and hands the answer to AddAccountService.LocalBinder. Callers set sessionId, userName and
 * authCode, then call show or showError. fillCode may run before or after the dialog exists,
 * because the code is kept in pendingCode and written into the field each time the dialog is
 * shown. Confirm passes authCode, the typed code and sessionId to binder.verify; the close button
 * dismisses and asks the binder to cancel the session for userName.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.service.AddAccountService;

/**
 * 网银登录(添加或更新)时要短信验证码的弹出框: 提示这个账户收到的验证码, 提交交给 AddAccountService
 * 的会话; 关闭时放弃这个账户的登录。收到银行短信时可把码填进去。
 */
public class CardDialogView implements View.OnClickListener {

	private final Activity activity;
	private final AddAccountService.LocalBinder binder;
	private AlertDialog dialog;
	private EditText codeInput;
	private TextView errorText;
	/**
	 * Written by the constructor, setSessionId, setToken and show alike; whichever ran last is
	 * what verify receives.
	 */
	private String sessionId;
	private String userName;
	private String authCode;
	/**
	 * Code held until the input field exists or the dialog is shown again; cleared only after a
	 * submit.
	 */
	private String pendingCode;

	public CardDialogView(Activity activity, AddAccountService.LocalBinder binder) {
		this.activity = activity;
		this.binder = binder;
	}

	public CardDialogView(Activity activity, AddAccountService.LocalBinder binder, String sessionId, String userName) {
		this(activity, binder);
		this.sessionId = sessionId;
		this.userName = userName;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/** 更新任务的 token, 即其会话 */
	public void setToken(String token) {
		this.sessionId = token;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** 同时要的图片验证码 */
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	/** 这个银行的账户要短信验证码 */
	public void show(int bankId, String sessionId, int state) {
		this.sessionId = sessionId;
		showError(bankId, null, state);
	}

	/** 按银行 id 显示 */
	public void showError(int bankId, String message, int state) {
		// bankId is not used here; the title passed on is empty.
		showError("", message, state);
	}

	/** 显示弹出框, 标题是账户名, message 是会话给的提示(如验证码错误) */
	public void showError(String title, String message, int state) {
		// Built once and then reused: the first call creates and shows the dialog, then replaces
		// its window content and looks up views from that window; later calls only show it again.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(activity).create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			window.setContentView(R.layout.activity_sms_code);
			// Clearing these flags lets the EditText inside the AlertDialog take focus and raise
			// the soft keyboard.
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			// The shared layout's picture code row and countdown are hidden; this dialog asks only
			// for the SMS code.
			window.findViewById(R.id.ll_authcode_image).setVisibility(View.GONE);
			window.findViewById(R.id.tv_countdown_time).setVisibility(View.GONE);
			codeInput = (EditText) window.findViewById(R.id.et_sms2_authcode_dialog);
			errorText = (TextView) window.findViewById(R.id.tv_error_sms_authcode);
			window.findViewById(R.id.tv_sms_sure_dialog).setOnClickListener(this);
			window.findViewById(R.id.t_sms_right).setOnClickListener(this);
		} else {
			dialog.show();
		}
		((TextView) dialog.getWindow().findViewById(R.id.tv_title_sms_dialog)).setText(title);
		codeInput.setText(pendingCode);
		showMessage(message);
	}

	public void showMessage(String message) {
		if (errorText != null) {
			// A null or empty message hides the error line.
			errorText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
			errorText.setText(message);
		}
	}

	/** 填入从银行短信里取到的验证码 */
	public void fillCode(String code) {
		pendingCode = code;
		if (codeInput != null) {
			codeInput.setText(code);
		}
	}

	public void fillSmsCode(String code) {
		fillCode(code);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_sms_sure_dialog) {
			// A blank input only shows a toast and keeps the dialog open.
			String code = codeInput.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Ka360Toast.toast(activity, activity.getString(R.string.findback_yzm_input_sms));
				return;
			}
			binder.verify(authCode, code, sessionId);
			// Cleared after handing off, so a later show starts with an empty field unless
			// fillCode runs again.
			pendingCode = null;
			dismiss();
		} else {
			// The only other registered button is close: it dismisses and cancels the session
			// named by userName, not by sessionId.
			close();
			binder.cancelSession(userName);
		}
	}

	public void dismiss() {
		// Does nothing if the dialog was never built or is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void dismissDialog() {
		dismiss();
	}

	public void close() {
		dismiss();
	}
}
