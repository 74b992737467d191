/*
 * Shows the card details from the content extra in an editable box and sends the edited text by
 * SMS or through another app chosen in a share grid. The right title button opens the dialog, and
 * tapping a grid cell dismisses it and calls send with that position. The same position indexes
 * both SHARES and PACKAGES, so the two arrays must keep the same order and length. Result code
 * 7134 is set only after an app has actually started.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.ShareDialogAdapter;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

/**
 * 发送名片：extra content 为卡片信息文本，可编辑后经短信、微信或 QQ 发出；发出后返回 7134。
 */
public class SendCardActivity extends Ka360Activity implements View.OnClickListener {

	/**
	 * Names handed to ShareDialogAdapter, one grid cell each; position 0 is SMS.
	 */
	private static final String[] SHARES = {"send_sms", "send_wechat", "send_qq"};
	/**
	 * Target package for each share position; the null at 0 lines up with the SMS entry, which
	 * uses a smsto intent instead of a package.
	 */
	private static final String[] PACKAGES = {null, "com.tencent.mm", "com.tencent.mobileqq"};

	private EditText content_edit;
	/**
	 * Kept in a field so the grid listener can dismiss the dialog it sits in.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendcard);
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.edit_send_card_info);
		Button t_right = (Button) findViewById(R.id.t_right);
		t_right.setVisibility(View.VISIBLE);
		t_right.setBackgroundResource(R.drawable.share_up);
		t_right.setOnClickListener(this);
		content_edit = (EditText) findViewById(R.id.content_edit);
		content_edit.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		case R.id.t_right:
			showShareDialog();
			break;
		default:
			break;
		}
	}

	private void showShareDialog() {
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_share);
		GridView gridview = (GridView) dialog.findViewById(R.id.gridview);
		gridview.setAdapter(new ShareDialogAdapter(this, SHARES));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				send(position);
			}
		});
		dialog.show();
	}

	/** 0 短信，其余按 PACKAGES 交给对应应用的文本分享 */
	private void send(int position) {
		String content = content_edit.getText().toString();
		Intent intent;
		// SMS passes the text in sms_body on an ACTION_SENDTO smsto intent with no recipient, so
		// the number is entered in the messaging app.
		if (position == 0) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", content);
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			// With the package fixed, startActivity throws ActivityNotFoundException when that app
			// is not installed, rather than showing a chooser.
			intent.setPackage(PACKAGES[position]);
		}
		try {
			startActivity(intent);
			// Result and finish are reached only when startActivity did not throw, so a failed
			// share leaves the screen open and shows the toast.
			setResult(7134);
			finish();
		} catch (ActivityNotFoundException e) {
			Ka360Toast.toast(this, getResources().getString(R.string.uninstall_api));
		}
	}
}
