/*
 * Collects feedback text plus one or more category checkboxes and sends them to the server off the
 * main thread. checkData rejects empty text, then rejects the case where no category is ticked,
 * and builds a comma-terminated list of category codes. ApiClient.faceback then runs on the
 * ThreadPoolUtils pool, and its outcome is posted back through a Handler created on the UI thread,
 * so toasts and finish run there.
 */
package cn.pelmevia.cardmanager.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

public class FaceBackActivity extends Ka360Activity implements OnClickListener{

	private EditText faceback_edit;
	/**
	 * The six boxes map in declaration order to the codes 1 to 6 built in checkData.
	 */
	private CheckBox bank_cb;
	private CheckBox function_cb;
	private CheckBox sms_cb;
	private CheckBox ui_cb;
	private CheckBox xn_cb;
	private CheckBox other_cb;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_faceback);
		  // 左上角返回键
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		// 标题
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.faceback);
		//editText
		faceback_edit = (EditText) findViewById(R.id.faceback_edit);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		
		bank_cb = (CheckBox) findViewById(R.id.bank_cb);
		function_cb = (CheckBox) findViewById(R.id.function_cb);
		sms_cb = (CheckBox) findViewById(R.id.sms_cb);
		ui_cb = (CheckBox) findViewById(R.id.ui_cb);
		xn_cb = (CheckBox) findViewById(R.id.xn_cb);
		other_cb = (CheckBox) findViewById(R.id.other_cb);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
		case R.id.submit_btn:
			checkData();
			break;
		}
	}

	private void checkData() {
		final String data = faceback_edit.getText().toString();
		// Empty text stops here with a toast, before any category check or network call.
		if (!StringUtils.isNotEmpty(data)) {
			Ka360Toast.toast(this, getResources().getString(R.string.faceback_no_data));
		} else {
			// Each checked box appends its code and a comma, in a fixed order; for example, bank
			// and ui checked gives "1,4,", and the trailing comma is sent as is.
			StringBuffer sb = new StringBuffer();
			if (bank_cb.isChecked()) {
				sb.append("1,");
			}
			if (function_cb.isChecked()) {
				sb.append("2,");
			}
			if (sms_cb.isChecked()) {
				sb.append("3,");
			}
			if (ui_cb.isChecked()) {
				sb.append("4,");
			}
			if (xn_cb.isChecked()) {
				sb.append("5,");
			}
			if (other_cb.isChecked()) {
				sb.append("6,");
			}
			final String check = sb.toString();
			// No box checked leaves the buffer empty, so the user is asked to choose a type.
			if (!StringUtils.isNotEmpty(check)) {
				Ka360Toast.toast(this, getResources().getString(R.string.faceback_no_type));
			} else {
				// Created here, on the thread running onClick, so the runnables posted from the
				// pool thread run on the UI thread.
				final Handler mHandler = new Handler();
				final Runnable run = new Runnable(){
					@Override
					public void run() {
						try {
							// Blocking network call on a pool thread; data and check are final so
							// this anonymous class can capture them.
							final Result result = ApiClient.faceback(FaceBackActivity.this, data, check,"1");
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// A result code of 0 counts as success, which shows a toast
									// and closes the screen; any other code leaves the screen open
									// with the generic failure toast.
									if (result.getResult() == 0) {
										Ka360Toast.toast(FaceBackActivity.this, getResources().getString(R.string.faceback_sucess));
										FaceBackActivity.this.finish();
									}else {
										Ka360Toast.toast(FaceBackActivity.this, getResources().getString(R.string.findback_else));
									}
								}
							});
						} catch (Exception e) {
							// Any exception, network or parsing, ends in the same failure toast as
							// a non-zero result, again posted to the UI thread.
							e.printStackTrace();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Ka360Toast.toast(FaceBackActivity.this, getResources().getString(R.string.findback_else));
								}
							});
						}
					}
				};
				ThreadPoolUtils.execute(run);
			}
		}
	}
}
