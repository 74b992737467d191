/*
 * Password-recovery screen where the user enters a phone number, requests an SMS code, types a new
 * password twice and submits. The phone field can be prefilled from the "modile" intent extra, and
 * text watchers send every edit through judgetype, which recolours the field and enables or
 * disables the code button. The code button leads through checkModile to MobileSendRequest, which
 * asks the server for a code on a pool thread and, on success, runs a 60-second countdown that it
 * posts to the UI thread. The worker and the UI thread share the timer and isOK fields. The submit
 * button leads through checkData to sendRequest, which calls ApiClient.phoneBack and maps the
 * numeric result to a toast.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.AuthCode;
import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.RegexUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

public class FindBackActivity extends Ka360Activity implements View.OnClickListener{

	private EditText findback_phone_edit,findback_yzm_edit,findback_psw_edit,findback_check_edit;	
	private Button findback_yzm_btn;								//获取验证码
	/**
	 * Seconds left in the resend countdown. It is reset to 60 on each code request, decremented by
	 * the worker thread and read by the runnables it posts.
	 */
	private int timer = 60;
	/**
	 * Condition of the countdown loop. It is cleared when a code is requested, set only when the
	 * server answers 0, and cleared again by the UI runnable once timer reaches zero.
	 */
	private boolean isOK = true;
	/**
	 * Phone number passed in by the caller. It stays "" when the intent has no extras, which
	 * leaves the code button disabled.
	 */
	private String modile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_findback);
		Button t_left=(Button)findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);

		Button t_center=(Button)findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.account_findback);

		// If extras exist but lack the "modile" key, modile becomes null, and the "" check below
		// then does not disable the button.
		if(getIntent().getExtras()!=null){
			modile = getIntent().getExtras().getString("modile");
		}

		/** 找回密码布局加载 **/
		findback_phone_edit = (EditText)findViewById(R.id.findback_phone_edit);		//手机
		// judgetype tells the fields apart by comparing each hint with these same resource
		// strings, so the hints set here must stay in step with it.
		findback_phone_edit.setHint(getResources().getString(R.string.findback_modile));
		findback_phone_edit.setText(modile);
		findback_yzm_edit = (EditText)findViewById(R.id.findback_yzm_edit);			//验证码
		findback_yzm_edit.setHint(getResources().getString(R.string.findback_yzm));
		findback_yzm_btn = (Button)findViewById(R.id.findback_yzm_btn);
		findback_yzm_btn.setOnClickListener(this);
		// Without a prefilled phone, the code button starts disabled until the phone watcher
		// enables it.
		if("".equals(modile)){
			findback_yzm_btn.setEnabled(false);
			findback_yzm_btn.setTextColor(Color.parseColor("#a5a9aa"));
		}

		findback_psw_edit = (EditText)findViewById(R.id.findback_psw_edit);			//密码
		findback_psw_edit.setHint(getResources().getString(R.string.findback_mm_btn));
		findback_check_edit = (EditText)findViewById(R.id.findback_check_edit);		//确认密码
		findback_check_edit.setHint(getResources().getString(R.string.findback_mm_btn_new));
		Button findback_register_btn = (Button)findViewById(R.id.findback_register_btn);
		findback_register_btn.setOnClickListener(this);

		// Each watcher validates in both onTextChanged and afterTextChanged, so every edit is
		// checked twice; judgetype only sets colours and enabled state, so repeating it changes
		// nothing.
		findback_phone_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				judgetype(findback_phone_edit);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				judgetype(findback_phone_edit);
			}
		});
		findback_yzm_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				judgetype(findback_yzm_edit);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				judgetype(findback_yzm_edit);
			}
		});
		findback_psw_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				judgetype(findback_psw_edit);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				judgetype(findback_psw_edit);
			}
		});

		// The confirm field is only rechecked when its own text changes, so editing the password
		// afterwards leaves its colour as it was.
		findback_check_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				judgetype(findback_check_edit);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				judgetype(findback_check_edit);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findback_yzm_btn:
			// The button is greyed before validation so repeated taps cannot start several
			// requests; checkModile re-enables it when the number is rejected.
			findback_yzm_btn.setEnabled(false);
			findback_yzm_btn.setTextColor(Color.parseColor("#a5a9aa"));
			checkModile();
			break;
		case R.id.findback_register_btn:
			String phone = findback_phone_edit.getText().toString();
			String yzm = findback_yzm_edit.getText().toString();
			String psw = findback_psw_edit.getText().toString();
			String check = findback_check_edit.getText().toString();
			// checkData toasts the first failing rule and returns false, so nothing is sent.
			if (checkData(phone, yzm, psw, check)) {
				sendRequest(phone, yzm, psw);
			}
			break;
		case R.id.t_left:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
			// The soft keyboard is hidden before the screen closes.
			if (inputMethodManager.isActive()) {   
				inputMethodManager.hideSoftInputFromWindow( getCurrentFocus().getWindowToken() ,InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Must run on the UI thread, because the Handler created here binds to the calling thread and
	 * every result is posted back through it. The loading dialog is dismissed on both the success
	 * path and the exception path. Note that phoneBack receives the password before the code.
	 */
	private void sendRequest(final String phone, final String yzm, final String psw) {
		final Handler mHandler = new Handler();
		final AlertDialog dialog = Ka360Helper.showLoading(FindBackActivity.this);
		ThreadPoolUtils.execute(new Runnable() {
			private Result result;
			@Override
			public void run() {
				try {
					result = ApiClient.phoneBack(FindBackActivity.this, phone,psw,yzm);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A result of 0 means the reset succeeded and the screen closes; 7, 12
							// and 16 each have their own message, and any other value gets the
							// generic one.
							if(result.getResult() == 0){
								Ka360Toast.toast(FindBackActivity.this, getResources().getString(R.string.findback_0));
								finish();
							}else if(result.getResult() == 7){
								Ka360Toast.toast(FindBackActivity.this, getResources().getString(R.string.findback_modile_7));
							}else if(result.getResult() == 12){
								Ka360Toast.toast(FindBackActivity.this, getResources().getString(R.string.findback_12));
							}else if(result.getResult() == 16){
								Ka360Toast.toast(FindBackActivity.this, getResources().getString(R.string.findback_16));
							}else{
								Ka360Toast.toast(FindBackActivity.this, getResources().getString(R.string.findback_else));

							}
							dialog.dismiss();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Ka360Toast.toast(FindBackActivity.this, getResources().getString(R.string.findback_else));
						}
					});
				}
			}			        	 
		});
	}

	/**
	 * The code request uses isMobileNO, while judgetype and checkData use checkPhone.
	 */
	private void checkModile() {
		String mobile = findback_phone_edit.getText().toString();
		if(RegexUtils.isMobileNO(mobile)){
			MobileSendRequest(mobile);
		}else{
			Ka360Toast.toast(this, getResources().getString(R.string.findback_ensure_modile));
			findback_yzm_btn.setEnabled(true);
			findback_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
		}
	}

	private void MobileSendRequest(final String moblile) {
		// The countdown state is reset before the network check, so a failed or rejected request
		// leaves isOK false and no loop runs.
		timer = 60;
		isOK = false;
		// With no network, it toasts and resets the button colour, and no request is made.
		if (!Ka360Helper.checkNetworkInfo(this)) {
			Ka360Toast.toast(this, getResources().getString(R.string.findback_modile_notNet));
			findback_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
		}else{
			final Handler mHandler = new Handler();
			ThreadPoolUtils.execute(new Runnable() {
				private AuthCode code;
				@Override
				public void run() {
					try {
						code = ApiClient.accountRegisterCode(FindBackActivity.this, moblile, 1);
						// isOK is set on the worker thread before anything is posted, so the
						// countdown loop below runs only when the server returned 0; otherwise the
						// thread ends after posting the error.
						if(code.getResult() == 0){
							isOK = true;
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(code.getResult() == 0){
									findback_yzm_btn.setEnabled(false);
								}else if(code.getResult() == 7){
									Ka360Toast.toast(FindBackActivity.this, getResources().getString(R.string.findback_modile_7));
									findback_yzm_btn.setEnabled(true);
									findback_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
								}else{
									Ka360Toast.toast(FindBackActivity.this, getResources().getString(R.string.findback_modile_send));
									findback_yzm_btn.setEnabled(true);
									findback_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
								}
							}
						});
						// Each pass sleeps one second, decrements timer and posts a label update.
						// For example, 60 becomes 59 after the first second and the button reads
						// 59 plus the suffix. When the UI runnable sees 0, it clears isOK and
						// restores the label. Passes that run before that post is handled can push
						// timer below zero, and those posts take the same reset branch.
						while(isOK){
							Thread.sleep(1000);
							timer--;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(timer > 0){
										findback_yzm_btn.setEnabled(false);
										findback_yzm_btn.setTextColor(Color.parseColor("#a5a9aa"));
										findback_yzm_btn.setText(timer+getResources().getString(R.string.findback_modile_yzm_time));
									}else{
										isOK = false;
										findback_yzm_btn.setEnabled(true);
										findback_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
										findback_yzm_btn.setText(getResources().getString(R.string.findback_yzm_btn));
									}
								}
							});

						}
					} catch (Exception e) {
						// Any failure, including a network exception, restores the button and its
						// original label.
						e.printStackTrace();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Ka360Toast.toast(FindBackActivity.this, getResources().getString(R.string.findback_modile_send));
								findback_yzm_btn.setEnabled(true);
								findback_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
								findback_yzm_btn.setText(getResources().getString(R.string.findback_yzm_btn));
							}
						});
					}
				}

			});
		}
	}

	private void judgetype(EditText edit) {
		String tempNum = edit.getText().toString();
		// Phone: once the text starts with "1" and has at least 11 characters, the code button is
		// enabled and checkPhone picks black or red. For example, "1380013800" (10 digits) stays
		// red with the button disabled.
		if(edit.getHint() == getResources().getString(R.string.findback_modile)){//手机号
			if (tempNum.startsWith("1") && tempNum.length() >= 11) {
				edit.setTextColor(Color.BLACK);
				if(!RegexUtils.checkPhone(tempNum)){
					edit.setTextColor(Color.RED);
				}else{
					edit.setTextColor(Color.BLACK);
				}
				findback_yzm_btn.setEnabled(true);
				findback_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
			}else{
				findback_yzm_btn.setEnabled(false);
				findback_yzm_btn.setTextColor(Color.parseColor("#a5a9aa"));
				edit.setTextColor(Color.RED);
			}
		}else if(edit.getHint() == getResources().getString(R.string.findback_yzm)){//验证码
			// Code: black only for digits alone with at least 6 of them.
			if (tempNum.matches("[0-9]+") && tempNum.length() >= 6) {
				edit.setTextColor(Color.BLACK);
			}else{
				edit.setTextColor(Color.RED);
			}
		}else if(edit.getHint() == getResources().getString(R.string.findback_mm_btn)){//密码
			// Password: red below 6 characters; here only the length is checked, while checkPSW
			// applies on submit.
			if (tempNum.length() < 6) {
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
		}else if(edit.getHint() == getResources().getString(R.string.findback_mm_btn_new)){//确认密码
			// Confirm: black only when the text exactly equals the current password field.
			String code = findback_psw_edit.getText().toString();
			if (tempNum.equals(code)) {
				edit.setTextColor(Color.BLACK);
			}else{
				edit.setTextColor(Color.RED);
			}
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown: phone, code, password,
	 * confirmation, then equality. The code must be exactly 6 characters; an empty code gets the
	 * input prompt and any other wrong length gets the error message. It returns true only when
	 * every check passes.
	 */
	private boolean checkData(String phone, String yzm, String psw, String check) {
		boolean re = false;
		if (!RegexUtils.checkPhone(phone)) {
			Ka360Toast.toast(this, getResources().getString(R.string.findback_modile_input));
		} else if (yzm.length() != 6) {
			if(!StringUtils.isNotEmpty(yzm)){ 
				Ka360Toast.toast(this, getResources().getString(R.string.findback_yzm_input));
			}else{
				Ka360Toast.toast(this, getResources().getString(R.string.findback_yzm_error));
			}
		} else if (!RegexUtils.checkPSW(psw)) {
			Ka360Toast.toast(this,getResources().getString(R.string.findback_mim_check));
		} else if(!RegexUtils.checkPSW(check)){
			Ka360Toast.toast(this,getResources().getString(R.string.findback_mim_check_new));
		} else if(!psw.equals(check)){
			Ka360Toast.toast(this,getResources().getString(R.string.findback_mim_check_equals));
		}else {
			re = true;
		}
		return re;
	}


}
