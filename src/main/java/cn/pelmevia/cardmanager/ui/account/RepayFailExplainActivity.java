/*
 * Shows why a repayment failed, using text passed in the "transStatusDetail" intent extra, plus a
 * customer-service entry that opens a confirm dialog. Confirming takes a phone number out of the
 * fuyou_tel string resource and hands it to the system dialer. The title-bar back button and the
 * hardware back key both close the screen with the same tran_pre_in/tran_pre_out transition.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

/**
 * 还款异常
 * 
 */
public class RepayFailExplainActivity extends Ka360Activity implements
		OnClickListener {

	/**
	 * Assigned in initViews before showTransStatusDetail runs, so it is never null when the detail
	 * text is written.
	 */
	private TextView detailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_fail_explain);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 返回按钮
		Button back = (Button) findViewById(R.id.t_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		// 标题
		Button title = (Button) findViewById(R.id.t_center);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.repay_fail_explain_title);
		// 描述
		detailText = (TextView) findViewById(R.id.repay_fail_explain_detail);
		// 客服电话
		View tel = findViewById(R.id.repay_fail_explain_tel);
		tel.setOnClickListener(this);
		// 显示交易详细状态描述
		showTransStatusDetail();
	}

	/**
	 * 显示交易详细状态描述
	 */
	private void showTransStatusDetail() {
		// With no extras at all, the detail view keeps whatever text the layout gives it.
		if (getIntent().getExtras() != null) {
			String transStatusDetail = getIntent().getStringExtra(
					"transStatusDetail");
			detailText.setText(transStatusDetail);
		}
	}

	/**
	 * 显示提示框
	 */
	private void showTipDialog(final String str) {
		final AlertDialog dialog = new AlertDialog.Builder(
				RepayFailExplainActivity.this).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own content when first shown; the custom dialog_exit layout must go in afterwards.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_exit);
		Button canlcebtn = (Button) window.findViewById(R.id.cancle_btn);
		canlcebtn.setText(R.string.button_cancel);
		Button okbtn = (Button) window.findViewById(R.id.ok_btn);
		okbtn.setText(R.string.button_ok);
		TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
		mytxt.setText(str);
		okbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (StringUtils.isNotEmpty(str)) {
						// The number is the text after the first ASCII colon, e.g. "Tel:12345转6"
						// gives index 3 + 1 = 4 and so "12345转6". With no colon, indexOf returns
						// -1, the index becomes 0 and the whole string is used.
						int index = str.indexOf(":");
						index = index + 1;
						String tel = str.substring(index, str.length());
						// Only the part before the first "转" is kept, so "12345转6" becomes
						// "12345".
						if (tel.contains("转")) {
							tel = tel.substring(0, tel.indexOf("转"));
						}
						if (StringUtils.isNotEmpty(tel)) {
							// ACTION_DIAL only pre-fills the dialer, so no call is placed without
							// the user acting.
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + tel));
							startActivity(intent);
						} else {
							// Reached when nothing follows the colon, or "转" comes right after it.
							Ka360Toast.toast(RepayFailExplainActivity.this,
									"没有检测到电话号码");
						}
					} else {
						Ka360Toast.toast(RepayFailExplainActivity.this,
								"没有检测到电话号码");
					}
				} catch (Exception e) {
				}
			}
		});

		// Cancel only closes the dialog; nothing is dialled.
		canlcebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			// Applied right after finish so the closing screen uses the reverse slide.
			this.overridePendingTransition(R.anim.tran_pre_in,
					R.anim.tran_pre_out);
			break;
		case R.id.repay_fail_explain_tel:
			showTipDialog(ResourceUtils.getString(this, R.string.fuyou_tel));
			break;
		default:
			break;
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down half of a back press finishes here; the event is still passed on to
		// super in every case.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			this.overridePendingTransition(R.anim.tran_pre_in,
					R.anim.tran_pre_out);
		}
		return super.dispatchKeyEvent(event);
	}
}
