/*
 * Lets the user choose whether to scan SMS, saved bill mailboxes or both, then hands the choice to
 * BillAllActivity as one code. sms and mail hold the two choices, and showState() redraws the
 * check icons and the mailbox list from them. Adding a mailbox through AddMailScanActivity comes
 * back in onActivityResult. That method reloads listEmails in place so the adapter keeps the same
 * list.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.ScanDataAdapter;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.BillAllActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import java.util.List;

/**
 * 扫描短信/邮件账单：勾选短信、账单邮箱(列表可编辑、删除、添加)，开始后交给 BillAllActivity
 * (smsAndMail 1 短信加邮件，2 只短信，3 只邮件)。
 */
public class ScanSmsMailActivity extends Ka360Activity implements View.OnClickListener, ScanDataAdapter.changceStateListener {

	private List<BillEmail> listEmails;
	private ScanDataAdapter adapter;
	private ImageView scan_sms_check;
	private ImageView scan_mail_check;
	private ListView scan_mail_list;
	/**
	 * SMS starts selected; mail is selected in onCreate only when at least one mailbox is saved.
	 */
	private boolean sms = true;
	private boolean mail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_smsmail);
		findViewById(R.id.t_left).setVisibility(View.VISIBLE);
		findViewById(R.id.t_left).setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.scan_smsmail);
		scan_sms_check = (ImageView) findViewById(R.id.scan_sms_check);
		scan_mail_check = (ImageView) findViewById(R.id.scan_mail_check);
		scan_mail_list = (ListView) findViewById(R.id.scan_mail_list);
		findViewById(R.id.scan_sms_rl).setOnClickListener(this);
		findViewById(R.id.scan_mail_rl).setOnClickListener(this);
		findViewById(R.id.scan_mail_add).setOnClickListener(this);
		findViewById(R.id.scan_start).setOnClickListener(this);

		listEmails = DBHelper.getInstance(this).queryBillEmailsAll();
		// The adapter shares listEmails, which is why later reloads clear and refill it instead of
		// replacing it.
		adapter = new ScanDataAdapter(this, listEmails, this);
		scan_mail_list.setAdapter(adapter);
		mail = listEmails.size() > 0;
		showState();
	}

	private void showState() {
		scan_sms_check.setImageResource(sms ? R.drawable.scan_checkbox_ok : R.drawable.scan_checkbox_no);
		scan_mail_check.setImageResource(mail ? R.drawable.scan_checkbox_ok : R.drawable.scan_checkbox_no);
		scan_mail_list.setVisibility(listEmails.size() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		case R.id.scan_sms_rl:
			sms = !sms;
			showState();
			break;
		// With no saved mailbox, mail cannot be switched on directly; a successful add switches it
		// on in onActivityResult.
		case R.id.scan_mail_rl:
			// 没有邮箱时先去添加
			if (listEmails.size() > 0) {
				mail = !mail;
				showState();
			} else {
				startActivityForResult(new Intent(this, AddMailScanActivity.class), 301);
			}
			break;
		case R.id.scan_mail_add:
			startActivityForResult(new Intent(this, AddMailScanActivity.class), 301);
			break;
		case R.id.scan_start:
			// The two flags map to one code: SMS only gives 2, mail only 3, both 1, and neither 0,
			// which is refused with a toast.
			int smsAndMail = sms ? (mail ? 1 : 2) : (mail ? 3 : 0);
			if (smsAndMail == 0) {
				Ka360Toast.toast(this, ResourceUtils.getStrResource(getApplicationContext(), R.string.scansmsmail_activity_toast));
				break;
			}
			Intent intent = new Intent(this, BillAllActivity.class);
			intent.putExtra("from", "ScanSmsMailActivity");
			intent.putExtra("smsAndMail", smsAndMail);
			startActivity(intent);
			// Finished so that going back from the scan does not return to this screen.
			finish();
			break;
		default:
			break;
		}
	}

	/** 删除最后一个邮箱时(删除前)调用：不再扫描邮件 */
	@Override
	public void changceState(boolean state) {
		// false is ignored; true turns mail off and hides the list without reloading it.
		if (state) {
			mail = false;
			scan_mail_check.setImageResource(R.drawable.scan_checkbox_no);
			scan_mail_list.setVisibility(View.GONE);
		}
	}

	/** 300 修改邮箱密码(EditMailActivity)，301 添加邮箱：重新读取邮箱列表 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results change nothing. After an edit (300) the mail choice stays as
		// it was; after an add (301) it is switched on.
		if (resultCode == RESULT_OK) {
			listEmails.clear();
			listEmails.addAll(DBHelper.getInstance(this).queryBillEmailsAll());
			adapter.notifyDataSetChanged();
			if (requestCode == 301) {
				mail = true;
			}
			showState();
		}
	}
}
