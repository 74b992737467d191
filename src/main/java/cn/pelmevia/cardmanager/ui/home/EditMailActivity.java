/*
 * Lets the user re-enter the password of a saved bill mailbox, checks it by logging in to the mail
 * server, and stores it only after that login succeeds. onCreate reads the BillEmail extra and
 * locks the address field. The confirm button runs load(), which checks the input, the network and
 * the address's domain on the UI thread, then hands MailRunnable to a thread pool. The runnable
 * chooses POP3 or IMAP over SSL from the MailDomain record and tries store.connect(). Results come
 * back to the UI thread through handler; psd, user, md and dialog are the fields both threads
 * share.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

/**
 * 
 * 编辑邮箱
 *
 */
public class EditMailActivity extends Ka360Activity implements View.OnClickListener {
	
	/**
	 * Password with spaces removed; load sets it and the runnable uses it for both the login and
	 * the database update.
	 */
	private String psd;
	private BillEmail email;
	/**
	 * Set only when the intent has extras.
	 */
	private String user;// 邮箱名
	private String regex;
	/**
	 * Server settings for the address's domain, looked up in load; the runnable starts only when
	 * this is non-null.
	 */
	private MailDomain md;
	private EditText psw;
	/**
	 * Loading dialog created anew on each press of the confirm button and cancelled on every exit
	 * path of load and the runnable.
	 */
	private AlertDialog dialog;
	// 多线程handler子线程耗时操作
	protected MailRunnable runnable = new MailRunnable();

	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dialog.cancel();
				Ka360Toast.toast(EditMailActivity.this.getApplicationContext(),
						ResourceUtils.getStrResource(EditMailActivity.this.getApplicationContext(), R.string.usr_or_psd_error));
				break;
			case 1://邮箱验证成功
				dialog.cancel();
				Ka360Toast.toast(EditMailActivity.this.getApplicationContext(), ResourceUtils.getStrResource(EditMailActivity.this.getApplicationContext(), R.string.account_edit_psw_erorr_sucess));
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_mail_activity);
		findViewById(R.id.t_left).setVisibility(View.VISIBLE);
		findViewById(R.id.t_left).setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.edit_mail_data);
		EditText account = (EditText) findViewById(R.id.account);
		psw = (EditText) findViewById(R.id.psw);
		findViewById(R.id.sure).setOnClickListener(this);
		// Without extras, email and user stay null, while load reads both, so this screen expects
		// the "email" extra.
		if(getIntent().getExtras() != null) {
			email = (BillEmail) getIntent().getSerializableExtra("email");
			user = email.getEmail();
			account.setText(email.getEmail());
			account.setEnabled(false);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			load();
			break;
		case R.id.t_left:
			finish();
			break;
		}
	}

	private void load(){
		dialog = Ka360Helper.showLoading(EditMailActivity.this);
		//过滤字符串里面所有的空格
		psd = psw.getText().toString().trim().replaceAll(" ","");
		if(TextUtils.isEmpty(email.getEmail()) || TextUtils.isEmpty(psd)){
			dialog.cancel();
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.please_input_usr_or_psd));
			return;
		}
		if(!(Ka360Helper.checkNetworkInfo(getApplicationContext()))){
			dialog.cancel();
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.findback_else));
			return;
		}
		if(user.split("@").length != 2){
			dialog.cancel();
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.mail_format_no_match));
			return;
		}
		// The domain part, e.g. "b.com", is the key into the domain table; a null result means the
		// mailbox is not supported.
		regex = user.split("@")[1].trim();
		md = DBHelper.getInstance(EditMailActivity.this).queryEmailDomainByMail(regex);
		if(md == null){
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.no_support_mail));
			dialog.cancel();
			return;
		}
		// Everything before this line runs on the UI thread; only the server connection runs in
		// the pool.
		ThreadPoolUtils.execute(runnable);
	}
	
	public class MailRunnable implements Runnable {
		@Override
		public void run() {
			boolean flag = false;
			Properties props;
			URLName urlname;
			try {
				props = new Properties();
				// isDef selects POP3 over SSL on the POP port; otherwise IMAP over SSL is used
				// with the PLAIN and LOGIN mechanisms disabled.
				if (md.isDef()) {
					props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					props.setProperty("mail.pop3.socketFactory.fallback", "false");
					props.setProperty("mail.pop3.port", String.valueOf(md.getPop_port()));
					props.setProperty("mail.pop3.socketFactory.port", String.valueOf(md.getPop_port()));
					props.setProperty("mail.pop3.disabletop", "true");
					props.setProperty("mail.pop3.ssl.enable", "true");
					props.setProperty("mail.pop3.useStartTLS", "true");
					// The URLName carries host, port, user and password, and has no file part;
					// store.connect() takes its credentials from here.
					urlname = new URLName("pop3", md.getPop(), md.getPop_port(), null, user, psd);
				} else {
					props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					props.setProperty("mail.imap.socketFactory.fallback", "false");
					props.setProperty("mail.imap.socketFactory.port", String.valueOf(md.getImap_port()));
					props.setProperty("mail.imap.ssl.enable", "true");
					props.setProperty("mail.imap.auth.plain.disable", "true");
					props.setProperty("mail.imap.auth.login.disable", "true");
					props.setProperty("mail.imap.host", md.getImap());
					props.setProperty("mail.imap.port", String.valueOf(md.getImap_port()));
					urlname = new URLName("imap", md.getImap(), md.getImap_port(), null, user, psd);
				}
				Session session = Session.getInstance(props);
				Store store = session.getStore(urlname);
				store.connect(); // try to connect
				flag = true;
			}catch (AuthenticationFailedException e) {
				e.printStackTrace();
				flag = false;
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
				flag = false;
			} catch (MessagingException e) {
				e.printStackTrace();
				flag = false;
			}
			// The password is saved by the BillEmail id as a string, then the success toast is
			// posted and the activity returns RESULT_OK.
			if(flag){//邮箱验证成功后需要保存到邮箱表中
				DBHelper.getInstance(EditMailActivity.this).updateEmailPassword(email.getId() + "",psd);
				dialog.cancel();
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
				EditMailActivity.this.setResult(RESULT_OK);
				EditMailActivity.this.finish();
				overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			}else {
				// On failure only message 0 is sent; the activity stays open so the user can try
				// again.
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
	}
}
