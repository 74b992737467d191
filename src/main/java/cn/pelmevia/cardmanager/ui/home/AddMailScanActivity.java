/*
 * Checks a bill mailbox's credentials by signing in to its mail server, then saves the mailbox for
 * later bill scanning. load() validates the input, looks up the server settings for the address's
 * domain and runs login() on a pool thread. The outcome is sent as message 1 or 0 to the handler,
 * which runs on the UI thread. The handler closes the loading dialog and either stores the mailbox
 * or shows an error. user, psd, md and dialog are fields because the background job and the
 * handler read what load() set.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.bean.MailDomain;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.BillAllActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

/**
 * 添加账单邮箱：输入邮箱和密码，按邮箱域名的服务器配置登录验证，成功后存入邮箱表。
 * 为结果启动时返回 RESULT_OK；否则接着扫描邮件账单(BillAllActivity smsAndMail=3，带上 num、bankName)。
 */
public class AddMailScanActivity extends Ka360Activity implements View.OnClickListener {

	private EditText et_user_1;
	private EditText et_psd_1;
	private String user;
	private String psd;
	private MailDomain md;
	private AlertDialog dialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dialog.cancel();
			if (msg.what == 1) {// 验证成功，保存邮箱(已有的只换密码)
				DBHelper dbHelper = DBHelper.getInstance(AddMailScanActivity.this);
				// Matching is by the full address, so adding the same mailbox again creates no
				// duplicate row.
				BillEmail email = dbHelper.queryBillEmailByAccount(user);
				if (email != null) {
					dbHelper.updateEmailPassword(email.getId() + "", psd);
				} else {
					email = new BillEmail();
					email.setEmail(user);
					email.setPassword(psd);
					dbHelper.insertBillEmail(email);
				}
				// getCallingActivity() is null when the screen was started with plain
				// startActivity, and only then is the mail scan started from here.
				setResult(RESULT_OK);
				if (getCallingActivity() == null) {
					Intent intent = new Intent(AddMailScanActivity.this, BillAllActivity.class);
					intent.putExtra("smsAndMail", 3);
					intent.putExtra("from", "AddMailScanActivity");
					intent.putExtra("num", getIntent().getStringExtra("num"));
					intent.putExtra("bankName", getIntent().getStringExtra("bankName"));
					startActivity(intent);
				}
				finish();
			} else {
				Ka360Toast.toast(getApplicationContext(),
						ResourceUtils.getStrResource(getApplicationContext(), R.string.usr_or_psd_error));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_scan);
		findViewById(R.id.t_left).setVisibility(View.VISIBLE);
		findViewById(R.id.t_left).setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.add_bill_mail);
		et_user_1 = (EditText) findViewById(R.id.et_user_1);
		et_psd_1 = (EditText) findViewById(R.id.et_psd_1);
		findViewById(R.id.button_email_clear).setOnClickListener(this);
		findViewById(R.id.button_psd_clear).setOnClickListener(this);
		findViewById(R.id.ll_6).setOnClickListener(this);
		findViewById(R.id.button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		case R.id.button_email_clear:
			et_user_1.setText("");
			break;
		case R.id.button_psd_clear:
			et_psd_1.setText("");
			break;
		case R.id.ll_6:// 服务协议
			startActivity(new Intent(this, MailAccordActivity.class));
			break;
		case R.id.button:
			load();
			break;
		default:
			break;
		}
	}

	private void load() {
		user = et_user_1.getText().toString().trim();
		// Every space is stripped from the password, not only the ends.
		psd = et_psd_1.getText().toString().trim().replaceAll(" ", "");
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(psd)) {
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.please_input_usr_or_psd));
			return;
		}
		if (user.split("@").length != 2) {
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.mail_format_no_match));
			return;
		}
		// The part after @ selects the server settings, and an unknown domain stops here.
		md = DBHelper.getInstance(this).queryEmailDomainByMail(user.split("@")[1].trim());
		if (md == null) {
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.no_support_mail));
			return;
		}
		if (!Ka360Helper.checkNetworkInfo(getApplicationContext())) {
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.findback_else));
			return;
		}
		dialog = Ka360Helper.showLoading(this);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// login() blocks on the network, so it runs off the UI thread, and the handler
				// treats 1 as success.
				handler.sendEmptyMessage(login() ? 1 : 0);
			}
		});
	}

	/** 与 EmailScanService 相同的连接方式：默认 IMAP，isDef() 时 POP3，均走 SSL */
	private boolean login() {
		// Example: for a domain whose isDef() is true, pop3 connects to getPop() at getPop_port();
		// otherwise imap connects to getImap() at getImap_port().
		String protocol = md.isDef() ? "pop3" : "imap";
		String host = md.isDef() ? md.getPop() : md.getImap();
		int port = md.isDef() ? md.getPop_port() : md.getImap_port();
		Properties props = new Properties();
		// With the SSL socket factory and fallback set to false, a failed SSL connection fails the
		// login instead of retrying without encryption.
		props.setProperty("mail." + protocol + ".socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.setProperty("mail." + protocol + ".socketFactory.fallback", "false");
		props.setProperty("mail." + protocol + ".socketFactory.port", String.valueOf(port));
		props.setProperty("mail." + protocol + ".ssl.enable", "true");
		props.setProperty("mail." + protocol + ".auth.plain.disable", "true");
		props.setProperty("mail." + protocol + ".auth.login.disable", "true");
		props.setProperty("mail." + protocol + ".host", host);
		props.setProperty("mail." + protocol + ".port", String.valueOf(port));
		try {
			// Connecting and closing is the whole check. Any MessagingException, whether a wrong
			// password or an unreachable server, reports failure.
			Store store = Session.getInstance(props).getStore(new URLName(protocol, host, port, null, user, psd));
			store.connect();
			store.close();
			return true;
		} catch (MessagingException e) {
			e.printStackTrace();
			return false;
		}
	}
}
