/*
 * Collects an Alipay username and password, packs them into an account record and hands it to
 * DialogActivity, which performs the login, then reacts to that dialog's result. On a closing
 * result it either reports payment success and binds the account through AccountHelper, or reports
 * failure. In both cases it then returns result 604 to its own caller and finishes. A non-closing
 * result keeps the screen open and shows the returned message as a toast or in the inline error
 * view, which the login button hides again before each new attempt.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.util.AccountHelper;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.main.MainActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AlipayLoginActivity extends Ka360Activity implements View.OnClickListener {
    private EditText usernameInput;
    private EditText passwordInput;
    /**
     * Shown by showError and hidden at the start of every login click, so at most the latest
     * message is visible.
     */
    private TextView errorLogView;
    private boolean loggedIn = false;
    private boolean finishing = false;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_alipay);
        initViews();
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.alipay_login_background;
    }

    private void initViews() {
        Button btn_return = (Button) findViewById(R.id.t_left);
        Button txt_title = (Button) findViewById(R.id.t_center);
        Button btn_login = (Button) findViewById(R.id.but_login_alipay);
        errorLogView = (TextView) findViewById(R.id.tv_errorlog_alipay_login);

        btn_return.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        btn_return.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        txt_title.setText(ResourceUtils.getString(this, R.string.title_login_alipay));

        usernameInput = (EditText) findViewById(R.id.et_username_alipay);
        passwordInput = (EditText) findViewById(R.id.et_password_alipay);
    }

    private void submitLogin() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // Both fields are trimmed first, so input made only of spaces counts as empty: only the
        // toast appears and nothing is sent.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Ka360Toast.toast(AlipayLoginActivity.this, "用户名或密码不能为空", 1);
        } else {
            // The record carries fixed type, bank and status codes plus the current time in
            // milliseconds as its creation time; only the typed credentials vary between attempts.
            AccountInfo3 account = new AccountInfo3();
            account.setAccountType("2");
            account.setUsername(username);
            account.setPassword(password);
            account.setBankId("2000");
            account.setCreateTime(System.currentTimeMillis());
            account.setStatus("10");
            
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("account", account);
            intent.putExtra("from", "login");
            // Request code 651 is what onActivityResult matches, and the dialog must answer with
            // result 652 for anything to happen there.
            startActivityForResult(intent, 651);
            
            // Logged right after the dialog starts, on every non-empty submission, whatever the
            // later login outcome.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("way", "在线支付");
            MobclickAgent.onEvent(AlipayLoginActivity.this, "支付宝_添加账户_网银_按钮", param);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	switch (requestCode)
    	{
    	case 651:
    		// Any other result code for request 651 is ignored and the form stays as it is; a 652
    		// result must carry an Intent, because its extras are read directly.
    		if (resultCode == 652)
    		{
    			if (intent.getBooleanExtra("close", false))
    			{
    				// The "finish" extra defaults to true, so a result that omits it takes the
    				// failure branch; only an explicit false counts as success.
    				boolean error = intent.getBooleanExtra("finish", true);
    				String sessionId = intent.getStringExtra("sessionId");
    				String accountId = intent.getStringExtra("accountId");

    				// Notifications and binding use the MainActivity instance as their context
    				// rather than this activity, which finishes right after.
    				FragmentActivity context = MainActivity.getInstance();
    				if (error == false)
    				{
    					AccountHelper.notifyPayResult(context, sessionId, getString(R.string.title_start_pay), 0);
	                	AccountHelper.bindAccount(context, sessionId, accountId);
    				} else {
    					AccountHelper.notifyPayFailed(context, sessionId, getString(R.string.title_start_pay), 0);
	    			}
    				
    				// The dialog's own result Intent is reused, so the caller receives 604 with
    				// state 1 added and still carrying sessionId and accountId.
    				intent.putExtra("state", 1);
    	    		setResult(604, intent);

    				finish();
    			} else {
    				String log = intent.getStringExtra("msg");

    				// Only the exact msg_4 text becomes a toast; any other message, including a
    				// missing one, goes to the inline error view.
    				if (getString(R.string.msg_4).equals(log))
    				{
    					Ka360Toast.toast(this, log, 1);
    				} else {
    					showError(log);
    				}
    			}
    		}
    		
    		break;
    	}
    }
    
    private void showError(String text)
    {
    	errorLogView.setVisibility(View.VISIBLE);
    	errorLogView.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_left:
                finish();
                break;
            case R.id.but_login_alipay:
                if (errorLogView != null && errorLogView.getVisibility() == View.VISIBLE)
                {
                	errorLogView.setVisibility(View.GONE);
                }

                submitLogin();
                break;
        }
    }
    
    private void onLoginSuccess(String sessionId) {
    	if (!loggedIn) {
    		HashMap<String, String> param = new HashMap<String, String>();
            param.put("way", "在线支付");
            param.put("result", "成功");
			MobclickAgent.onEvent(AlipayLoginActivity.this, "支付宝_添加账户_网银_登录", param);
	    	
			Intent intent = new Intent(AlipayLoginActivity.this, MainActivity.class);
	    	intent.putExtra("type", 52);
	    	intent.putExtra("accountType", 1);
	    	intent.putExtra("sessionId", sessionId);
	    	setResult(604);
			startActivity(intent);
			
	    	loggedIn = true;
			finish();
		}
    }
    
    @Override
	protected void onDestroy() {
    	// The root layout drops its background drawable before destruction, and a collection is
    	// then requested with System.gc.
    	findViewById(R.id.ll_root_alipay_login).setBackgroundDrawable(null);
    	
    	System.gc();
    	
    	super.onDestroy();
	}
}
