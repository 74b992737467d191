/*
 * Shows the about screen: a title bar with a back button, the app version, and three buttons that
 * open the official website, open the weibo page or dial the support line. Opening either link
 * underlines the tapped button, and onActivityResult, keyed by the same request codes 1020 and
 * 1030, sets that button's paint flags back to subpixel text when the viewer returns.
 */
package cn.pelmevia.cardmanager.ui.setting;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

/**
 * 关于界面
 * 
 * 
 */
public class AboutActivity extends Ka360Activity implements OnClickListener {
	/**
	 * Held as fields, not locals, because onActivityResult needs them later to reset their paint
	 * flags.
	 */
	private Button but_tel;
	private Button ka360_weibo;
	private Button kao360_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_about);

		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);

		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.about);

		but_tel = (Button) findViewById(R.id.but_tel);
		but_tel.setOnClickListener(this);
		kao360_web = (Button) findViewById(R.id.kao360_web);
		kao360_web.setOnClickListener(this);
		ka360_weibo = (Button) findViewById(R.id.ka360_weibo);
		ka360_weibo.setOnClickListener(this);

		TextView version = (TextView) findViewById(R.id.about_ver);
		// The label is the localized version prefix followed directly by the package versionName,
		// with no separator added here.
		version.setText(getResources().getString(R.string.ka360_version) + (Ka360Helper.getPackageInfo(this).versionName));

	}

	@Override
	public void onClick(View v) {
		Intent it;
		Intent its;
		switch (v.getId()) {
		case R.id.kao360_web: // 官方网站
			it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cardapp.example"));
			// Request code 1020 must match the case in onActivityResult, or the underline is never
			// cleared.
			startActivityForResult(it, 1020);
			// setPaintFlags replaces the whole flag set, so only underline stays on until
			// onActivityResult swaps it for subpixel.
			kao360_web.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			break;
		case R.id.ka360_weibo: // 微博
			its = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weibo.com/cardapp"));
			startActivityForResult(its, 1030);
			ka360_weibo.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			break;
		case R.id.but_tel:// 客服电话
			// Dialing goes through Ka360Helper.callPhone rather than startActivityForResult, so
			// onActivityResult is never called for this button.
			Ka360Helper.callPhone(this, "400-000-0000");
			but_tel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			break;
		case R.id.t_left: // back
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode and data are ignored, so the flag resets whether the opened page ended
		// normally or was cancelled.
		switch (requestCode) {
		case 1010:
			but_tel.setPaintFlags(Paint.SUBPIXEL_TEXT_FLAG);
			break;
		case 1020:
			kao360_web.setPaintFlags(Paint.SUBPIXEL_TEXT_FLAG);
			break;
		case 1030:
			ka360_weibo.setPaintFlags(Paint.SUBPIXEL_TEXT_FLAG);
			break;
		}
	}

}
