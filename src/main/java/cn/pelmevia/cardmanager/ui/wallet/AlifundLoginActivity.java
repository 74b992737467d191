/*
 * Collects a username and password on the shared alipay login layout, restyled with alifund
 * images, and hands them to DialogActivity as an AccountInfo3 under request 651. A 652 reply with
 * "close" false shows its message in the error line, or as a toast when it equals R.string.msg_4.
 * With "close" true, it binds the account or starts a session through AccountHelper on
 * MainActivity's instance, adds "state" 2 to the reply and finishes with 603, the code
 * AddAssetOptionActivity treats as success. Back finishes without setting a result.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.main.MainActivity;
import cn.pelmevia.cardmanager.util.AccountHelper;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AlifundLoginActivity extends Ka360Activity implements View.OnClickListener {
	
	private EditText usernameInput;
	private EditText passwordInput;
	private TextView errorLogView;
	
	/**
	 * Guards onLoginSuccess so that its analytics event, the MainActivity launch and finish run at
	 * most once.
	 */
	private boolean loggedIn = false;
	private boolean sessionStarted = false;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_alipay);
		initViews();
	}
	
	@Override
	protected int getBackgroundResId() {
		return R.drawable.alifund_login_background;
	}
	
	private void initViews() {
		Button BtLeft = (Button) findViewById(R.id.t_left);
		Button BtCenter = (Button) findViewById(R.id.t_center);
		ImageView iv = (ImageView) findViewById(R.id.tv_bankname_add_mode);
		iv.setImageResource(R.drawable.alifund_login_icon);
		
		Button loginButton = (Button) findViewById(R.id.but_login_alipay);
		// The layout is shared with the other login screen, so the button background, icon and
		// title are swapped in here.
		loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.alifund_button_c));
		
		errorLogView = (TextView) findViewById(R.id.tv_errorlog_alipay_login);
		
		BtLeft.setVisibility(View.VISIBLE);
		BtCenter.setVisibility(View.VISIBLE);
		
		BtLeft.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		
		BtCenter.setText(ResourceUtils.getString(this, R.string.title_login_alifund));
		
		usernameInput = (EditText) findViewById(R.id.et_username_alipay);
		usernameInput.setTextColor(getResources().getColor(R.color.white));
		passwordInput = (EditText) findViewById(R.id.et_password_alipay);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish(); // 离开界面时不用回调
			break;
		case R.id.but_login_alipay:
			// Hides any earlier error before each new attempt, so an old message does not stay
			// visible next to the new outcome.
			if (errorLogView != null && errorLogView.getVisibility() == View.VISIBLE)
				errorLogView.setVisibility(View.GONE);
			attemptLogin();
			break;
		}
	}
	

	private void attemptLogin() {
		String username = usernameInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		// Both fields are trimmed first, so input that is only whitespace counts as empty and
		// produces only the toast.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			AccountInfo3 account = new AccountInfo3();
			account.setChannel("3");
			account.setUsername(username);
			account.setPassword(password);
			account.setTimeout("3000");
			account.setRetryCount("10");
			
	        Intent intent = new Intent(this, DialogActivity.class);
	        // The account travels as an intent extra, so AccountInfo3 must be Serializable or
	        // Parcelable for this putExtra to compile.
	        intent.putExtra("account", account);
	        intent.putExtra("from", "login");
	        startActivityForResult(intent, 651);
	        
			Map<String, String> map = new HashMap<String ,String>();
			map.put("way", "理财");
			MobclickAgent.onEvent(this, "余额宝_添加账户_网银_按钮", map);
		} else {
			Ka360Toast.toast(this, "用户名或密码不能为空", 1);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 651:
			// Only result 652 is handled; any other result code leaves this screen open and
			// unchanged.
			if (resultCode == 652) {
				boolean close = data.getBooleanExtra("close", false);
				if (!close) {
					String errorMsg = data.getStringExtra("msg");
					// The msg_4 message is toasted and the method returns before showError, so the
					// error line stays hidden in that case.
					if (getString(R.string.msg_4).equals(errorMsg)) {
						Ka360Toast.toast(this, errorMsg, 1);
						return;
					}
					showError(errorMsg);
				} else {
					// "finish" defaults to true when it is missing, which selects startSession.
					// Only an explicit false binds the account and saves its id.
					boolean isFirst = data.getBooleanExtra("finish", true);
					String sessionId = data.getStringExtra("sessionId");
					String accountId = data.getStringExtra("accountId");
					// The AccountHelper calls get the main screen's static instance rather than
					// this activity, which finishes right after.
					FragmentActivity parentActivity = MainActivity.getInstance();
					if (!isFirst) {
						AccountHelper.bindAccount(parentActivity, sessionId, getString(R.string.title_start_fund), 0);
						AccountHelper.saveAccountId(parentActivity, sessionId, accountId);
					} else {
						AccountHelper.startSession(parentActivity, sessionId, getString(R.string.title_start_fund), 0);
					}
					// State 2 goes back together with the sessionId and accountId already in data,
					// and AddAssetOptionActivity passes the whole intent on as result 601.
					data.putExtra("state", 2);
					setResult(603, data);
					finish();
				}
			}
			break;
       default:
    	   break;
        }
	}
	
	private void showError(String errorMsg) {
		errorLogView.setVisibility(View.VISIBLE);
		errorLogView.setText(errorMsg);
	}

	private void onLoginSuccess(String sessionId) {
		if (!loggedIn) {
			Map<String, String> map = new HashMap<String ,String>();
			map.put("way", "理财");
			map.put("result", "成功");
			MobclickAgent.onEvent(this, "余额宝_添加账户_网银_登录", map);
			Intent title = new Intent(this, MainActivity.class);
			title.putExtra("type", 53);
			title.putExtra("accountType", 2);
			title.putExtra("sessionId", sessionId);
			setResult(603);
			startActivity(title);
			loggedIn = true;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the root background before teardown and then asks for a garbage collection.
		findViewById(R.id.ll_root_alipay_login).setBackgroundDrawable(null);
		System.gc();
		super.onDestroy();
	}
}
