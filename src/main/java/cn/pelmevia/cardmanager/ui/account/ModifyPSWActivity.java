/*
 * Lets the signed-in user change the password. Input is checked locally, then ApiClient.modifyPSW
 * runs on a pool thread with the UID from Ka360Config. The outcome is reported on the main thread
 * through a Handler created beforehand. A loading dialog covers the request and is dismissed in
 * the posted callback whatever the code. On success the screen returns RESULT_OK to its caller.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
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
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

/**
 * 
 * 描述：修改密码
 * 
 */
public class ModifyPSWActivity extends Ka360Activity implements View.OnClickListener {

	private EditText old_edit, new_edit, check_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_edit_modify);

		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);

		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.account_edit_psw);

		old_edit = (EditText) findViewById(R.id.old_edit);
		old_edit.setHint(R.string.account_edit_psw_old);
		new_edit = (EditText) findViewById(R.id.new_edit);
		new_edit.setHint(R.string.account_edit_psw_new);
		check_edit = (EditText) findViewById(R.id.check_edit);
		check_edit.setHint(R.string.account_edit_psw_ensure);
		findViewById(R.id.modify_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
		case R.id.modify_btn:
			String old = old_edit.getText().toString();
			String newPSW = new_edit.getText().toString();
			// The confirmation text is only compared locally, never sent.
			if (checkData(old, newPSW, check_edit.getText().toString())) {
				sendRequest(old, newPSW);
			}
			break;
		}
	}

	/** 检查输入：原密码、新密码（6到16位）、两次新密码一致 */
	private boolean checkData(String old, String newPSW, String check) {
		// Zero means valid; otherwise msg holds the string id of the first failed check, so only
		// one toast shows. Example: an empty old password together with a mismatched confirmation
		// reports only the old-password hint.
		int msg = 0;
		if (!StringUtils.isNotEmpty(old)) {
			msg = R.string.account_edit_psw_old;
		} else if (!StringUtils.isNotEmpty(newPSW)) {
			msg = R.string.account_edit_psw_new;
		} else if (!RegexUtils.checkPSW(newPSW)) {
			msg = R.string.login_psw_check;
		} else if (!newPSW.equals(check)) {
			msg = R.string.account_edit_psw_erorr_equals;
		}
		if (msg != 0) {
			Ka360Toast.toast(this, getResources().getString(msg));
		}
		return msg == 0;
	}

	private void sendRequest(final String old, final String newPSW) {
		// Checked before the dialog is shown, so no dialog is left open when offline.
		if (!Ka360Helper.checkNetworkInfo(this)) {
			Ka360Toast.toast(this, getResources().getString(R.string.discount_explain_no_netconnect));
			return;
		}
		// Created here on the UI thread so that the posted result runs on it.
		final Handler mHandler = new Handler();
		final AlertDialog dialog = Ka360Helper.showLoading(this);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				// Any exception, including a network failure, leaves result null. That maps to
				// code -1 and the generic failure toast.
				try {
					result = ApiClient.modifyPSW(ModifyPSWActivity.this, Ka360Config.shareUID(ModifyPSWActivity.this), old, newPSW);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int code = result == null ? -1 : result.getResult();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// 0 成功；8 原密码错误；其他为失败
						if (code == 0) {
							Ka360Toast.toast(ModifyPSWActivity.this, getResources().getString(R.string.account_edit_psw_sucess));
							// Set before finish() so that the caller's onActivityResult sees
							// RESULT_OK.
							setResult(RESULT_OK);
							finish();
						} else if (code == 8) {
							Ka360Toast.toast(ModifyPSWActivity.this, getResources().getString(R.string.account_edit_psw_erorr_old));
						} else {
							Ka360Toast.toast(ModifyPSWActivity.this, getResources().getString(R.string.account_edit_psw_erorr_else));
						}
					}
				});
			}
		});
	}
}
