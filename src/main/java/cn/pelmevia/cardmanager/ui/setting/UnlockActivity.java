/*
 * Shows a pattern unlock screen that returns 119 once the drawing matches lpwv's stored pattern.
 * The same "requestCode" extra is read twice. data picks the layout: with the title bar for
 * closing the lock, or else with a link that opens a data-wipe dialog. requestCode decides whether
 * Back closes the screen or sends the user to the home screen. The wipe dialog clears the pattern,
 * the UID and all provider data. It also leaves flags that SettingActivity reads when it resumes.
 */
package cn.pelmevia.cardmanager.ui.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.provider.DataProvider;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.view.LocusPassWordView;

public class UnlockActivity extends Ka360Activity implements View.OnClickListener {
	private Handler mHandler = new Handler();
	/**
	 * Stays 0 when the intent has no extras, and then the non-close layout is used.
	 */
	private int data;
	private int requestCode;
	private LinearLayout linear_unlock;
	private LocusPassWordView lpwv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_unlock);
		if (getIntent().getExtras() != null) {
			data = getIntent().getExtras().getInt("requestCode");
		}
		RelativeLayout frame_title = (RelativeLayout) findViewById(R.id.frame_title);
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.unlock);

		linear_unlock = (LinearLayout) findViewById(R.id.linear_unlock);
		linear_unlock.setOnClickListener(this);
		// Unlike data, this defaults to 100, so a missing extra makes Back go to the home screen.
		requestCode = getIntent().getIntExtra("requestCode", 100);

		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		lpwv.setShowdata(2);
		lpwv.setPasswordMinLength(1);

		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);

		if (data == Constants.CLOSE_PASSWORD) {// 关闭密码
			frame_title.setVisibility(View.VISIBLE);
			linear_unlock.setVisibility(View.GONE);
			// The margin change assumes lpwv sits in a LinearLayout; the cast fails otherwise.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lpwv.getLayoutParams();
			int unlock_bootom = (int) getResources().getDimension(R.dimen.unlock_bootom);
			int unlock_right = (int) getResources().getDimension(R.dimen.unlock_right);
			lp.setMargins(0, unlock_right, 0, unlock_bootom);
		} else {
			frame_title.setVisibility(View.GONE);
			linear_unlock.setVisibility(View.VISIBLE);
		}

		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				// Any correct pattern returns 119, whatever mode the screen was opened in.
				if (lpwv.verifyPassword(password)) {// 密码正确，返回结果
					UnlockActivity.this.setResult(119);
					UnlockActivity.this.finish();
				} else {
					lpwv.startAnimation(anim);
					lpwv.clearPassword();
				}
			}

		});
		// The pattern view is made visible 50 ms after creation. The Handler posts the change back
		// to the main thread because views may not be touched from this thread.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.post(new Runnable() {
					public void run() {
						lpwv.setVisibility(View.VISIBLE);
					}
				});
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			this.finish();
			break;
		case R.id.linear_unlock:
			String msg = getResources().getString(R.string.unlock_msg_diallog);
			showCommonListDialog(msg);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Except when opened with 119, Back sends the user to the home screen and consumes the
			// event, so the lock cannot be dismissed with Back.
			if (requestCode == 119) {
				return super.onKeyDown(keyCode, event);
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showCommonListDialog(String msg) {
		final AlertDialog mAD = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window gets the custom layout, so the buttons below are
		// found in that window.
		mAD.show();
		final DataProvider provider = DataProvider.getProvider(this);

		final Window window = mAD.getWindow();
		window.setContentView(R.layout.dialog_exit);

		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
		mytxt.setText(msg);

		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mAD.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lpwv.clearPassword();
				lpwv.resetPassWord("");
				// 删除密保
				Ka360Config.editorUID(UnlockActivity.this, "");
				// SettingActivity.onResume reads this flag to hide its change row and reset the
				// toggle.
				Ka360Config.editorCardManager(UnlockActivity.this, "UnLockActivity", 1);
				// 清空所有数据
				provider.deleteData();
				UnlockActivity.this.finish();
				// The "lock" flag is cleared after finish() is requested; the activity is still
				// alive at that point, so the write goes through.
				Ka360Config.editorOther(UnlockActivity.this, "lock", false);
				mAD.dismiss();

			}
		});
	}

}
