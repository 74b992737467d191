/*
 * Shown after the account was signed in on another device. The user either goes to LoginActivity
 * or simply dismisses this screen.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

/**
 * 账号在另一台设备上登录了(即时通讯通知下线, MainActivity 已清掉本机登录): 说明, 可重新登录
 */
public class IMLogoutActivity extends Ka360Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_logout);
		findViewById(R.id.but_login_logout).setOnClickListener(this);
		findViewById(R.id.but_cancel_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons finish this screen. Only the login button starts LoginActivity first, so
		// cancel just closes it.
		if (v.getId() == R.id.but_login_logout) {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
}
