/*
 * Lets the user add an account by signing in with a mail address. onCreate builds the list of mail
 * suffixes and a map from each suffix to a login type. The user picks a suffix from a dialog, and
 * submitLogin checks the inputs, then hands an AccountInfo3 to DialogActivity under request 651.
 * onActivityResult reads the reply. On success it adds or updates the account through
 * AccountHelper and returns result 605 to the caller. On failure it shows the message and may
 * reveal the single-password field.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.model.BankInfo;
import cn.pelmevia.cardmanager.util.AccountHelper;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.ui.main.MainActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EMailLoginActivity extends Ka360Activity implements View.OnClickListener {

	private EditText inputEmail;
	private EditText userInput;
	private EditText passwordInput;
	private EditText singlePwdInput;
	private TextView errorText;
	private RelativeLayout singlePwdLayout;
	private boolean submitting = false;
	
	private boolean selecting = false;
	private String  selectedMail = null;
	private ArrayList<String> mailList;
	/**
	 * Maps each displayed suffix to its login type string. Its keys are exactly the entries of
	 * mailList.
	 */
	private HashMap<String, String> mailLoginTypes;
	private TextView spinner;
	private Dialog mailDialog = null;
	
	private AlertDialog tipDialog;
    private AlertDialog confirmDialog;
	private BankInfo bank;
	private String account;

	@Override
	protected int getBackgroundResId() {
		return R.drawable.email_login_background;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_login);
		
		String [] mails = getResources().getStringArray(R.array.mail_list);
		mailList = new ArrayList<String>();
		mailLoginTypes = new HashMap<String, String>();
		// Each mail_list entry is a format pattern. Filled with R.string.at, it gives the suffix
		// that is shown. Filled with R.string.mail_, it gives the name of a string resource
		// holding the login type. Every pattern needs that resource: if it is missing,
		// getIdentifier returns 0 and getString throws Resources.NotFoundException.
		for(int i = 0; i < mails.length;i++){
			String mail = String.format(mails[i], this.getString(R.string.at));
			mailList.add(mail);
			String login_name = this.getString(R.string.mail_);
			int id = this.getResources().getIdentifier(String.format(mails[i], login_name), "string", this.getPackageName());
			mailLoginTypes.put(mail, this.getString(id));
		}
		
		initViews();
		
		// bank is only set when the intent has extras, yet submitLogin and its analytics code
		// dereference it. The launching intent must therefore carry "bank".
		if(getIntent().getExtras() != null){
			bank = (BankInfo) getIntent().getSerializableExtra("bank");
		}
	}

	
	private void initViews() {
		findViewById(R.id.t_left).setOnClickListener(this);
		findViewById(R.id.t_center).setOnClickListener(this);
		findViewById(R.id.t_title_right).setOnClickListener(this);

		errorText = (TextView) findViewById(R.id.tv_errorlog_email_login);
		userInput = (EditText) findViewById(R.id.et_user);
		passwordInput = (EditText) findViewById(R.id.et_psd);
		singlePwdLayout = (RelativeLayout) findViewById(R.id.rl_single_pwd);
		singlePwdInput = (EditText) findViewById(R.id.et_single_pwd);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		singlePwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		findViewById(R.id.button).setOnClickListener(this);

		spinner = (TextView) findViewById(R.id.s_list);
		// Requires mail_list to be non-empty. Entry 0 is the default, which matches the initially
		// checked item 0 in the selection dialog.
		selectedMail = mailList.get(0);
		spinner.setText(selectedMail);
		spinner.setOnClickListener(this);
	}

	private void showError(String msg) {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(msg);
	}
	
	private void submitLogin() {
		if (!Ka360Helper.checkNetworkInfo(getApplicationContext())) {
			Ka360Toast.toast(this, ResourceUtils.getString(getApplicationContext(), R.string.findback_else), Toast.LENGTH_LONG);
			return;
		}
		
		//判断填写的信息是否完全
		account = this.userInput.getText().toString().trim();
 		String pwd = this.passwordInput.getText().toString().trim();
 		if (TextUtils.isEmpty(account)) {
 			Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.account_is_null), Toast.LENGTH_LONG);
			return;
 		}
 		if (TextUtils.isEmpty(pwd)) {
 			Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.login_psw_no), Toast.LENGTH_LONG);
			return;
 		}
 		
 		String singlePwd = null;
 		// The dialog writes the chosen suffix into the spinner's text, so the spinner is the
 		// source of truth here.
 		selectedMail = spinner.getText().toString();
 		// The single password is only collected while its layout is visible. It stays null
 		// otherwise, and the QQ suffix may leave it empty.
 		if(singlePwdLayout.getVisibility()==View.VISIBLE){
 			singlePwd = singlePwdInput.getText().toString().trim();
 			if(!"@qq.com".equals(selectedMail)){//qq邮箱可不填写独立密码
 				if (TextUtils.isEmpty(singlePwd)) {
 					Ka360Toast.toast(this, "独立密码不能为空", Toast.LENGTH_LONG);
 					return;
 				}
 			}
 		}
 		account += selectedMail;
 		
		AccountInfo3 info = new AccountInfo3();
		info.setOperationType("1");
		info.setBankId(String.valueOf(bank.getId()));
		info.setAccount(account);
		info.setPassword(pwd);
		info.setLoginType(mailLoginTypes.get(selectedMail));
		info.setSinglePassword(singlePwd);
		info.setAccountType(String.valueOf(1));
		
		Intent i = new Intent(this, DialogActivity.class);
		i.putExtra("account", info);
		i.putExtra("from", "login");
		// Request code 651 is the only one onActivityResult handles.
		this.startActivityForResult(i, 651);
		
		//友盟自定义事件
		Map<String, String> body;
		body = new HashMap<String, String>();
		body.put("bank", bank.getName());
		body.put("loginType", mailLoginTypes.get(selectedMail));
		body.put("type", "信用卡");
		body.put("way", "邮箱");
		MobclickAgent.onEvent(this, "邮箱_添加账户_网银_按钮", body);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 651:
			// Only result code 652 is acted on. Any other result, such as a cancel, leaves the
			// form unchanged.
			if(resultCode == 652){
				boolean close = data.getBooleanExtra("close", false);
				if(close){
					String sessionId = data.getStringExtra("sessionId");
					String accountId = data.getStringExtra("accountId");
					// "finish" defaults to true, which adds a new account. When it is false, the
					// existing session is updated and bound to the returned accountId instead.
					boolean forceAdd = data.getBooleanExtra("finish", true);
					FragmentActivity activity = MainActivity.getInstance();
					if (!forceAdd) {
						AccountHelper.updateAccount(activity, sessionId, this.getString(R.string.title_start_email), 0);
						AccountHelper.bindAccountId(activity, sessionId, accountId);
					} else{
						AccountHelper.addAccount(activity, sessionId, this.getString(R.string.title_start_email), 0);
					}
					// The reply intent is passed back with state 0 and result 605, then this
					// screen closes.
					data.putExtra("state", 0);
					setResult(605, data);
					finish();
				} else {
					String msg = data.getStringExtra("msg");
					// The msg_4 text is shown as a toast. Every other message goes into the inline
					// error view.
					if(getString(R.string.msg_4).equals(msg)){
						Ka360Toast.toast(this, msg, Toast.LENGTH_LONG);
					} else {
						showError(msg);
					}
					int result = data.getIntExtra("result",0);
					// Result 124 reveals the single-password field and clears both password
					// inputs, so the user re-enters them together.
					if(result == 124){
						singlePwdLayout.setVisibility(View.VISIBLE);
						passwordInput.setText("");
						singlePwdInput.setText("");
						singlePwdInput.setHint(this.getString(R.string.email_singlepwd_hint));
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the "bank_add" preference, logs the success event and opens MainActivity with type 51
	 * and the session id. It then returns 605 and closes.
	 */
	private void onAccountAdded(String sessionId) {
		if (submitting) {
			submitting = false;
		}
		UserSession.setPrefBoolean(this, "bank_add", true);
		
		//友盟自定义事件
		Map<String, String> body = new HashMap<String, String>();
		body.put("bank", bank.getName());
		body.put("loginType", mailLoginTypes.get(selectedMail));
		body.put("type", "信用卡");
		body.put("way", "邮箱");
		body.put("result", "成功");
		MobclickAgent.onEvent(this, "邮箱_添加账户_网银_结果", body);
	
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("type", 51);
		intent.putExtra("accountType", 0);
		intent.putExtra("sessionId", sessionId);
		startActivity(intent);
		
		setResult(605);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.t_left:
			finish();
			break;
		case R.id.t_title_right:
			Intent intent = new Intent();
			intent.putExtra("url", "file:///android_asset/problem/index.html");
			intent.putExtra("title", getResources().getString(R.string.repay_explain));
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
			break;
		case R.id.button:
			// Hides the previous error first, so any new error from this attempt is the only one
			// visible.
			if (errorText != null && errorText.getVisibility() == View.VISIBLE) {
				errorText.setVisibility(View.GONE);
			}
			submitLogin();
			break;
		case R.id.s_list:
			// The dialog is built once and reused on later taps.
			if (mailDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EMailLoginActivity.this);
				builder.setTitle("邮箱选择");
				builder.setSingleChoiceItems(new ArrayAdapter<String>(EMailLoginActivity.this, android.R.layout.select_dialog_singlechoice, mailList), 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								L.D("spinner", "选中了：" + which);
								// Changing the suffix clears the password and hides the
								// single-password field. Only "@qq.com" shows it again, emptied.
								passwordInput.setText("");
								singlePwdLayout.setVisibility(View.GONE);//切换隐藏
								String mail = mailList.get(which);
								spinner.setText(mail);
								if("@qq.com".equals(mail)){
									singlePwdLayout.setVisibility(View.VISIBLE);
									singlePwdInput.setText("");
									singlePwdInput.setHint(ResourceUtils.getString(EMailLoginActivity.this, R.string.email_singlepwd_hint));
								}
								dialog.dismiss();
							}
						});
				mailDialog = builder.create();
			}
			mailDialog.show();
			break;
		default:
			break;
		}
	}

	

	

	@Override
	protected void onDestroy() {
		if (submitting) {
			submitting = false;
		}
		// Drops the background drawable before destruction so the view no longer holds it, then
		// requests a garbage collection.
		findViewById(R.id.ll_root_email_login).setBackgroundDrawable(null);
		System.gc();
		super.onDestroy();
	}

}
