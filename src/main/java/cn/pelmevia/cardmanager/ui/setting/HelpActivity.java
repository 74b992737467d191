/*
 * Help menu screen: each of six rows opens a different page, and the title bar's back button
 * closes the screen. Two rows reuse WebViewActivity, passing a bundled asset page under the "url"
 * extra and a heading under "title". The guide row opens GuideActivity with the "help" flag set.
 * The version row builds a dialog in place from the dialog_delete layout, showing hard-coded
 * release notes and only an OK button.
 */
package cn.pelmevia.cardmanager.ui.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.GuideActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.ui.server.SoWhatTransferActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

/**
 * 帮助界面
 * 
 * 
 */
public class HelpActivity extends Ka360Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_help);
		// 左上角返回键
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		// 标题
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.help);

		// All six rows share the single onClick below, which tells them apart by view id.
		findViewById(R.id.help_explain).setOnClickListener(this);
		findViewById(R.id.help_way).setOnClickListener(this);
		findViewById(R.id.help_transfens).setOnClickListener(this);
		findViewById(R.id.help_lead).setOnClickListener(this);
		findViewById(R.id.help_suffer).setOnClickListener(this);
		findViewById(R.id.help_versions).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_explain:// 常见问题
			Intent intentFQ = new Intent();
			// The page is a bundled asset, so it loads without network access.
			intentFQ.putExtra("url", "file:///android_asset/help/index.html");
			intentFQ.putExtra("title", getResources().getString(R.string.help_explain));
			intentFQ.setClass(this, WebViewActivity.class);
			startActivity(intentFQ);
			break;
		case R.id.help_way:// 接收方式
			startActivity(new Intent(this, SoWhatTransferActivity.class));
			break;
		// Same WebViewActivity path as the FAQ row, with a different asset page and heading.
		case R.id.help_transfens:
			Intent in = new Intent();
			in.putExtra("url", "file:///android_asset/transferbreak/transferbreak.html");
			in.putExtra("title", getResources().getString(R.string.help_transfens));
			in.setClass(this, WebViewActivity.class);
			startActivity(in);
			break;
		case R.id.help_lead:// 快速引导
			Intent intentguide = new Intent();
			intentguide.setClass(this, GuideActivity.class);
			intentguide.putExtra("help", true); // 标识帮助 引导
			startActivity(intentguide);
			break;
		case R.id.help_suffer:// 免责声明
			startActivity(new Intent(this, SufferActivity.class));
			break;
		case R.id.help_versions:// 版本
			final AlertDialog mAlertDelete = new AlertDialog.Builder(this).create();
			// show() comes before setContentView so the custom layout replaces the content the
			// AlertDialog installs when it is first shown.
			mAlertDelete.show();
			Window window = mAlertDelete.getWindow();
			window.setContentView(R.layout.dialog_delete);
			Button title_btn = (Button) window.findViewById(R.id.title_btn);
			// The title is the localized label, two spaces and "V" followed by getAppVersion's
			// result; a version of 2.3 gives a title ending in "  V2.3".
			title_btn.setText(ResourceUtils.getStrResource(this, R.string.help_versions) + "  V"
					+ Ka360Helper.getAppVersion(this));

			StringBuffer sb = new StringBuffer();

			// The release notes are fixed text: each line ends with a newline and each item starts
			// with a tab.
			sb.append("本版改进和加入的功能：" + "\n");

			sb.append("	1.消息提醒：账单,还款日,转账更新,新闻" + "\n");

			sb.append("	2.启动页动态更新" + "\n");

			sb.append("	3.iOS视觉布局" + "\n");

			sb.append("	4.iOS指纹解锁" + "\n");
			
			sb.append("	5.加入范客生活海淘购物频道" + "\n");
			TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
			mytxt.setText(sb.toString());

			// Hiding the cancel button and its image leaves OK as the only way out besides the
			// system back key.
			window.findViewById(R.id.cancle_btn).setVisibility(View.GONE);
			window.findViewById(R.id.cancle_image).setVisibility(View.GONE);
			window.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// mAlertDelete is final so this listener can capture it and dismiss the
					// dialog.
					mAlertDelete.cancel();
				}
			});

			break;
		case R.id.t_left: // 左上角返回键
			finish();
			break;
		}

	}

}
