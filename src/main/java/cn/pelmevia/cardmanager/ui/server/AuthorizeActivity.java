/*
 * Real-name authorization form with a name field and an ID number field. Text watchers re-check
 * both fields on each edit, colour any field whose regex check fails, and enable the button only
 * when both pass. A click greys the button, checks a stored attempt count from Ka360Config, and if
 * allowed runs ApiClient.transferAuthorizeRequest on a ThreadPoolUtils worker. The outcome is
 * posted back to the UI thread: code 0 sets a result and finishes, other codes show a toast. The
 * count is then raised, and the field handler's message 1 turns the button back on. At a count of
 * three or more, further attempts are refused.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.RegexUtils;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

public class AuthorizeActivity extends Ka360Activity implements
		android.view.View.OnClickListener {
	private Button auth_btn;
	private EditText auth_name;
	private EditText auth_number;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				auth_btn.setEnabled(true);
				auth_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.card_button_c));
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorize);

		findViewById(R.id.t_left).setVisibility(View.VISIBLE);
		findViewById(R.id.t_left).setOnClickListener(this);

		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.authorize_title);
		auth_name = (EditText) findViewById(R.id.auth_name);
		auth_number = (EditText) findViewById(R.id.auth_number);
		auth_btn = (Button) findViewById(R.id.auth_btn);
		auth_btn.setOnClickListener(this);
		// Starts disabled and grey until both fields pass validation.
		auth_btn.setEnabled(false);
		auth_btn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.auth_huei_c));

		// Each watcher checks both fields in onTextChanged and again in afterTextChanged, so an
		// edit to either field re-evaluates the whole form.
		auth_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				judgeData(auth_name, auth_number);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				judgeData(auth_name, auth_number);
			}
		});

		auth_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				judgeData(auth_name, auth_number);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				judgeData(auth_name, auth_number);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_btn:
			// 变灰
			auth_btn.setEnabled(false);
			auth_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.auth_huei_c));
			String name = auth_name.getText().toString();
			String number = auth_number.getText().toString();
			// Passing here depends only on the stored attempt count, not on the field text.
			boolean b = judgeData(name, number);
			if (b) {
				sendRequest(name, number);
			}

			break;
		case R.id.t_left:
			finish();
			break;
		}
	}

	private void sendRequest(String name, String number) {
		// Built on the UI thread, so the runnables the worker posts through it can touch views and
		// the dialog.
		final Handler mHandler = new Handler();
		final AlertDialog dialog = Ka360Helper.showLoading(this);
		final String name1 = name;
		final String number1 = number;
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					// The blocking network call runs on the pool thread, never on the UI thread.
					final Result result = ApiClient.transferAuthorizeRequest(
							AuthorizeActivity.this, number1, name1);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// 判断请求结果
							if (result.getResult() == 0) {
								// Both 1700 and 1800 set RESULT_OK. Any other value, including the
								// default 0, finishes without setting a result.
								int requestCode = getIntent().getIntExtra(
										"requestCode", 0);
								if (requestCode == 1700) {
									setResult(RESULT_OK);
								} else if (requestCode == 1800) {
									setResult(RESULT_OK);
								}
								finish();
							} else if (result.getResult() == 25) {
								Ka360Toast
										.toast(AuthorizeActivity.this,
												getResources()
														.getString(
																R.string.authorize_25));
							} else if (result.getResult() == 26) {
								Ka360Toast
										.toast(AuthorizeActivity.this,
												getResources()
														.getString(
																R.string.authorize_26));
							} else if (result.getResult() == 4) {
								// 服务繁忙，请稍后再试
								Ka360Toast
										.toast(AuthorizeActivity.this,
												getResources()
														.getString(
																R.string.system_busy_wait_retry));
							} else if (result.getResult() == 161) {
								Ka360Toast
										.toast(AuthorizeActivity.this,
												getResources()
														.getString(
																R.string.authorize_161));
							} else if (result.getResult() == 162) {
								Ka360Toast
										.toast(AuthorizeActivity.this,
												getResources()
														.getString(
																R.string.authorize_162));
							} else if (result.getResult() == 163) {
								Ka360Toast
										.toast(AuthorizeActivity.this,
												getResources()
														.getString(
																R.string.authorize_163));
							} else {
								Ka360Toast
										.toast(AuthorizeActivity.this,
												getResources()
														.getString(
																R.string.findback_else));
							}
							dialog.dismiss();
							 // Runs after every response that came back, successful or not, but
							 // not on the exception path. For example, a count of 2 becomes 3, and
							 // the next attempt check refuses.
							 int auth = Ka360Config.shareAuth(AuthorizeActivity.this);
							 auth++;
							 Ka360Config.editAuth(AuthorizeActivity.this, auth);
						}
					});
				} catch (Exception e) {
					// 提示后重试
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Ka360Toast
									.toast(AuthorizeActivity.this,
											getResources()
													.getString(
															R.string.findback_else));
						}
					});
				}
				// Sent from the worker after the outcome runnable was posted. Both go to the main
				// looper, so the outcome is handled before the button is re-enabled.
				handler.sendEmptyMessage(1);
			}

		};
		ThreadPoolUtils.execute(run);
	}

	/**
	 * Reads the stored attempt count and writes the same value back. The name and number arguments
	 * are not consulted.
	 */
	private boolean judgeData(String name, String number) {
		boolean flag = false;
		int auth = Ka360Config.shareAuth(AuthorizeActivity.this);
		Ka360Config.editAuth(AuthorizeActivity.this, auth);
		// Counts 0, 1 and 2 allow a request, and 3 or more show the auth_more toast instead.
		if(auth < 3){
			flag = true;
		}else{
			Ka360Toast.toast(AuthorizeActivity.this, getResources().getString(R.string.auth_more));
		}
		return flag;
	}

	/**
	 * The overload used by the text watchers. The button needs a non-empty name plus both regex
	 * checks.
	 */
	private void judgeData(EditText editname, EditText editnumber) {
		String name = editname.getText().toString();
		String number = editnumber.getText().toString();
		if (name.length() > 0 && RegexUtils.checkname(name)
				&& RegexUtils.checkIdCardNo(number)) {
			auth_btn.setEnabled(true);
			auth_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_button_c));
		} else {
			auth_btn.setEnabled(false);
			auth_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.auth_huei_c));
		}
		// Colouring is decided per field, apart from the button decision. The non-empty name test
		// affects only the button.
		if (RegexUtils.checkname(name)) {
			editname.setTextColor(ResourceUtils.getColorResource(
					AuthorizeActivity.this, R.color.word_color));
		} else {
			editname.setTextColor(ResourceUtils.getColorResource(
					AuthorizeActivity.this, R.color.red));
		}
		if (RegexUtils.checkIdCardNo(number)) {
			editnumber.setTextColor(ResourceUtils.getColorResource(
					AuthorizeActivity.this, R.color.word_color));
		} else {
			editnumber.setTextColor(ResourceUtils.getColorResource(
					AuthorizeActivity.this, R.color.red));
		}
	}

}
