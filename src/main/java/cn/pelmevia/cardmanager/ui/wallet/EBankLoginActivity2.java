/*
 * Lets the user add an account by logging in to a bank's online banking. The bank arrives as a
 * BankInfo extra. Its login form JSON is read from CardDatabase on a thread-pool thread and
 * rendered on the main thread into up to four LoginTab buttons. Selecting a tab fills up to three
 * FormField inputs from that tab's field list. Submitting checks the selected tab's fields, builds
 * an AccountInfo3 and starts DialogActivity with request 651. A 652 result either registers the
 * session through AccountHelper and finishes with result 605, or shows the returned message.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.AppConstants;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.model.BankInfo;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.ui.main.MainActivity;
import cn.pelmevia.cardmanager.util.AccountHelper;
import cn.pelmevia.cardmanager.utils.JsonUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBankLoginActivity2 extends Ka360Activity implements View.OnClickListener {

	private RelativeLayout formLayout;
	private BankInfo bank;
	private TextView bankNameView;
	/**
	 * These are the four tabs built in initViews; tab i shows entry i of the login JSON array.
	 */
	private ArrayList<LoginTab> tabs;
	private ArrayList<FormField> forms;
	private String userName;
	/**
	 * Holds the raw login form JSON array. It is null until the background query in fetchLoginForm
	 * finishes, and it is parsed again on every tab selection.
	 */
	private String loginJson;
	private CardDatabase ebankService;
	/**
	 * Index of the tab whose fields and login type submitLogin uses; selectTab sets it.
	 */
	private int selectedTab = 0;
	private TextView errorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebank_login);
		initViews();
		loadBankInfo();
	}

	@Override
	protected int getBackgroundResId() {
		return R.drawable.ebank_login_background;
	}

	private void initViews() {
		findViewById(R.id.t_left).setOnClickListener(this);
		findViewById(R.id.t_title_right).setOnClickListener(this);
		Button requestLogin = (Button) findViewById(R.id.but_request_ebank_login);
		bankNameView = (TextView) findViewById(R.id.tv_bankname_add_mode);
		requestLogin.setOnClickListener(this);
		errorView = (TextView) findViewById(R.id.error_log_login);
		errorView.setVisibility(View.GONE);

		TextView tab0 = (TextView) findViewById(R.id.tv_tab_0);
		TextView tab1 = (TextView) findViewById(R.id.tv_tab_1);
		TextView tab2 = (TextView) findViewById(R.id.tv_tab_2);
		TextView tab3 = (TextView) findViewById(R.id.tv_tab_3);
		View line1 = findViewById(R.id.line_tab_1);
		View line2 = findViewById(R.id.line_tab_2);
		View line3 = findViewById(R.id.line_tab_3);
		tabs = new ArrayList<>();
		// Tab 0 has no separator line. Tabs 1 to 3 each carry the line before them, and both stay
		// as the layout has them until the JSON has an entry for that tab.
		tabs.add(new LoginTab(tab0, null));
		tabs.add(new LoginTab(tab1, line1));
		tabs.add(new LoginTab(tab2, line2));
		tabs.add(new LoginTab(tab3, line3));

		ImageView icon0 = (ImageView) findViewById(R.id.tv_form_0);
		ImageView icon1 = (ImageView) findViewById(R.id.tv_form_1);
		ImageView icon2 = (ImageView) findViewById(R.id.tv_form_2);
		EditText et0 = (EditText) findViewById(R.id.et_form_0);
		EditText et1 = (EditText) findViewById(R.id.et_form_1);
		EditText et2 = (EditText) findViewById(R.id.et_form_2);
		formLayout = (RelativeLayout) findViewById(R.id.rl_form);
		forms = new ArrayList<>();
		forms.add(new FormField(icon0, et0));
		forms.add(new FormField(icon1, et1));
		forms.add(new FormField(icon2, et2));
	}

	private void loadBankInfo() {
		Intent intent = getIntent();
		// Nothing is loaded when the intent has no extras. When it has extras, the "bank" extra
		// must be present, because bank is used at once.
		if (intent.getExtras() != null) {
			bank = (BankInfo) intent.getSerializableExtra("bank");
			bankNameView.setText(bank.getName());
			// The bank's icon resource is looked up by name, as its code plus "_w", and drawn
			// above the bank name. setBounds is needed because setCompoundDrawables draws with the
			// bounds as given.
			Drawable drawable = getResources().getDrawable(
					Ka360Helper.getDrawable(this, bank.getCode() + "_w"));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bankNameView.setCompoundDrawables(null, drawable, null, null);
			fetchLoginForm(bank);
		}
	}

	/**
	 * Tab 0 is always filled and selected; each further entry shows its tab and line. The array
	 * must have at most four entries, one per tab, or tabs.get throws IndexOutOfBoundsException. A
	 * JSONException is only printed, which leaves the tabs as they were.
	 */
	private void renderLoginTabs(String json) {
		try {
			JSONArray loginArray = new JSONArray(json);
			JSONObject jsonTab0 = JsonUtils.getJSONObject(loginArray, 0);
			tabs.get(0).getButton().setText(JsonUtils.getString(jsonTab0, "login_name", ""));
			tabs.get(0).getButton().setOnClickListener(this);
			tabs.get(0).setLoginType(JsonUtils.getString(jsonTab0, "login_type"));
			selectTab(json, 0);
			for (int i = 1; i < loginArray.length(); i++) {
				LoginTab tab = tabs.get(i);
				tab.getLine().setVisibility(View.VISIBLE);
				tab.getButton().setVisibility(View.VISIBLE);
				JSONObject jsonTab = JsonUtils.getJSONObject(loginArray, i);
				tab.getButton().setText(JsonUtils.getString(jsonTab, "login_name"));
				tab.getButton().setOnClickListener(this);
				tab.setLoginType(JsonUtils.getString(jsonTab, "login_type"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The JSON is parsed again on each call. Selection is cleared on as many tabs as there are
	 * entries, and then the tab's "field" array is bound to forms in order, so it may hold at most
	 * three fields. rl_form is shown only for exactly three fields; with two, it is hidden while
	 * the first two inputs are still bound.
	 */
	private void selectTab(String json, int position) {
		selectedTab = position;
		try {
			JSONArray loginArray = new JSONArray(json);
			for (int i = 0; i < loginArray.length(); i++) {
				tabs.get(i).getButton().setSelected(false);
			}
			tabs.get(position).getButton().setSelected(true);
			JSONObject login = JsonUtils.getJSONObject(loginArray, position);
			JSONArray field = JsonUtils.getJsonArray(login, "field");
			int length = field.length();
			// A tab's field count is known only after it has been selected, and submitLogin reads
			// it for the selected tab.
			tabs.get(position).setFieldCount(length);
			if (length == 3) {
				formLayout.setVisibility(View.VISIBLE);
			} else {
				formLayout.setVisibility(View.GONE);
			}
			for (int i = 0; i < length; i++) {
				FormField form = forms.get(i);
				JSONObject fld = JsonUtils.getJSONObject(field, i);
				String hint = JsonUtils.getString(fld, "dec");
				form.setName(JsonUtils.getString(fld, "name"));
				form.setHint(hint);
				form.setRegex(JsonUtils.getString(fld, "regular"));
				form.setCode(JsonUtils.getString(fld, "code"));
				// All fields of a tab get the same inputType, parsed from the tab's login_type (0
				// when that is not a number); bind uses it to pick the icon of any non-password
				// field.
				String type = JsonUtils.getString(login, "login_type");
				form.setInputType(StringUtils.parseInteger(type, 0));
				form.bind();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void submitLogin() {
		// Without a network connection it shows the findback_else toast and submits nothing.
		if (!Ka360Helper.checkNetworkInfo(getApplicationContext())) {
			Ka360Toast.toast(
					this,
					ResourceUtils.getString(getApplicationContext(),
							R.string.findback_else), Toast.LENGTH_LONG);
			return;
		}
		AccountInfo3 account = new AccountInfo3();
		// Only the selected tab's fields are checked. The first invalid one shows its error and
		// stops before DialogActivity starts. A field whose code is none of userName, pwd or idNum
		// is still checked but is not copied into the account.
		for (int i = 0; i < tabs.get(selectedTab).getFieldCount(); i++) {
			FormField form = forms.get(i);
			if (!form.isValid()) {
				String msg = form.getErrorMessage();
				Ka360Toast.toast(EBankLoginActivity2.this, msg, Toast.LENGTH_LONG);
				return ;
			} else if ("userName".equals(form.getKey())) {
				userName = form.getValue();
				account.setUserName(form.getValue());
			} else if ("pwd".equals(form.getKey())) {
				account.setPassword(form.getValue());
			} else if ("idNum".equals(form.getKey())) {
				account.setIdNum(form.getValue());
			}
		}
		account.setStatus("0");
		account.setLoginType(tabs.get(selectedTab).getLoginType());
		account.setBankId(String.valueOf(bank.getId()));
		account.setBankType(String.valueOf(bank.getType()));
		// The account goes to DialogActivity as a Serializable extra with "from" set to "login";
		// the outcome comes back in onActivityResult under request 651.
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("from", "login");
		startActivityForResult(intent, 651);

		// The analytics event is sent after the dialog has started, tagged with the bank name, the
		// type names of the login and of the bank, and the way 网银.
		HashMap<String, String> params = new HashMap<>();
		params.put("bank", bank.getName());
		params.put("loginType", AppConstants.getTypeName(tabs.get(selectedTab).getLoginType()));
		params.put("type", AppConstants.getTypeName(bank.getType()));
		params.put("way", "网银");
		MobclickAgent.onEvent(this, "添加账户_网银_按钮", params);
	}

	/**
	 * The error text stays visible until the next click on the login button hides it.
	 */
	public void showError(String response) {
		errorView.setVisibility(View.VISIBLE);
		errorView.setText(response);
	}

	private void onLoginSuccess(String sessionId) {
		UserSession.setPrefBoolean(this, "bank_add", true);

		HashMap<String, String> params = new HashMap<>();
		params.put("bank", bank.getName());
		params.put("loginType", AppConstants.getTypeName(tabs.get(selectedTab).getLoginType()));
		params.put("type", AppConstants.getTypeName(bank.getType()));
		params.put("way", "网银");
		params.put("result", "成功");
		MobclickAgent.onEvent(this, "添加账户_网银_登录", params);

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("type", 50);
		intent.putExtra("accountType", 0);
		intent.putExtra("sessionId", sessionId);
		setResult(100);
		startActivity(intent);
		finish();
	}

	private void fetchLoginForm(final BankInfo bankInfo) {
		this.ebankService = CardDatabase.getInstance(getApplicationContext());
		// The Handler is created on the main thread, so the post from the pool thread runs
		// renderLoginTabs on the UI thread, where views may be changed.
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// Tab click listeners are set only in renderLoginTabs, which runs after this
				// write, so selectTab never sees the null loginJson from before it.
				loginJson = ebankService.queryLoginForm(bankInfo);
				L.D("json", loginJson);
				handler.post(new Runnable() {
					@Override
					public void run() {
						renderLoginTabs(loginJson);
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 651:
			// Data is read only for result 652. Any other result code from DialogActivity, such as
			// when it just calls finish, is ignored here.
			if (resultCode == 652) {
				boolean close = data.getBooleanExtra("close", false);
				L.D("json", "data::" + data.toString() + "close:" + close);
				if (close) {
					String sessionId = data.getStringExtra("sessionId");
					data.getStringExtra("uid");
					// finish defaults to true, which chooses createAccount. When it is false, the
					// session is bound with bindAccount and linked to the returned accountId
					// instead. Both calls use the MainActivity instance.
					boolean finish = data.getBooleanExtra("finish", true);
					String accountId = data.getStringExtra("accountId");
					FragmentActivity activity = MainActivity.getInstance();
					if (!finish) {
						AccountHelper.bindAccount(activity, sessionId,
								getString(R.string.title_start_ebank), 0);
						AccountHelper.bindAccountId(activity, sessionId, accountId);
					} else {
						AccountHelper.createAccount(activity, sessionId,
								getString(R.string.title_start_ebank), 0);
					}
					// state 0 and result 605 are passed on to this activity's own caller along
					// with the session data.
					data.putExtra("state", 0);
					setResult(605, data);
					finish();
				} else {
					String msg = data.getStringExtra("msg");
					// A message equal to the msg_4 string goes to a toast; any other message is
					// shown in errorView.
					if (getString(R.string.msg_4).equals(msg)) {
						Ka360Toast.toast(EBankLoginActivity2.this, msg, Toast.LENGTH_LONG);
					} else {
						showError(msg);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
		case R.id.t_title_right:
			Intent help = new Intent();
			help.putExtra("url", "file:///android_asset/problem/index.html");
			help.putExtra("title",
					getResources().getString(R.string.repay_explain));
			help.setClass(this, WebViewActivity.class);
			startActivity(help);
			break;
		case R.id.tv_tab_0:
			selectTab(loginJson, 0);
			break;
		case R.id.tv_tab_1:
			selectTab(loginJson, 1);
			break;
		case R.id.tv_tab_2:
			selectTab(loginJson, 2);
			break;
		case R.id.tv_tab_3:
			selectTab(loginJson, 3);
			break;
		case R.id.but_request_ebank_login:
			if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
				errorView.setVisibility(View.GONE);
			}
			submitLogin();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The root background drawable is dropped and a collection is requested before the base
		// teardown runs.
		findViewById(R.id.ll_root_ebank_login).setBackgroundDrawable(null);
		System.gc();
		super.onDestroy();
	}

	/** 登录方式的一个标签: 按钮、与前一个标签的分隔线, 它的登录方式与字段数 */
	static class LoginTab {
		private final TextView button;
		private final View line;
		private String loginType;
		/**
		 * 0 until selectTab has run for this tab.
		 */
		private int fieldCount;

		LoginTab(TextView button, View line) {
			this.button = button;
			this.line = line;
		}

		TextView getButton() {
			return button;
		}

		View getLine() {
			return line;
		}

		String getLoginType() {
			return loginType;
		}

		void setLoginType(String loginType) {
			this.loginType = loginType;
		}

		int getFieldCount() {
			return fieldCount;
		}

		void setFieldCount(int fieldCount) {
			this.fieldCount = fieldCount;
		}
	}

	/**
	 * 表单的一个字段: 图标与输入框; code 是提交时的名字(userName、pwd、idNum), regex 是格式,
	 * inputType 是登录方式(0 卡号、1 身份证、3 手机号)定的图标
	 */
	static class FormField {
		private final ImageView icon;
		private final EditText input;
		private String name;
		private String hint;
		private String regex;
		private String code;
		private int inputType;

		FormField(ImageView icon, EditText input) {
			this.icon = icon;
			this.input = input;
		}

		void setName(String name) {
			this.name = name;
		}

		void setHint(String hint) {
			this.hint = hint;
		}

		void setRegex(String regex) {
			this.regex = regex;
		}

		void setCode(String code) {
			this.code = code;
		}

		void setInputType(int inputType) {
			this.inputType = inputType;
		}

		/** 清空输入框, 按字段设图标、提示与输入方式 */
		void bind() {
			// The input is cleared on every bind, so switching tabs throws away typed values. A
			// pwd field gets masked text and the add_passwd icon whatever its inputType; other
			// fields keep add_account when inputType is not 0, 1 or 3.
			input.setText("");
			int iconId = R.drawable.add_account;
			if ("pwd".equals(code)) {
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				iconId = R.drawable.add_passwd;
			} else {
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				if (inputType == 0) {
					iconId = R.drawable.add_cardid;
				} else if (inputType == 1) {
					iconId = R.drawable.add_shenfz;
				} else if (inputType == 3) {
					iconId = R.drawable.add_mobile;
				}
			}
			icon.setImageResource(iconId);
			// Only the userName field uses its dec hint, and only when that hint is not empty;
			// every other field shows its name.
			input.setHint("userName".equals(code) && !TextUtils.isEmpty(hint) ? hint : name);
		}

		String getKey() {
			return code;
		}

		String getValue() {
			// The value is trimmed, so input made only of spaces counts as empty.
			return input.getText().toString().trim();
		}

		boolean isValid() {
			// An empty regex accepts any non-empty value. Otherwise String.matches needs the whole
			// trimmed value to match: with regex \d{6}, "123456" passes and "1234567" fails.
			return !TextUtils.isEmpty(getValue()) && (TextUtils.isEmpty(regex) || getValue().matches(regex));
		}

		String getErrorMessage() {
			// An empty value gives the name plus 不能为空 (cannot be empty); any other value gives the
			// name plus 格式不正确 (wrong format).
			return TextUtils.isEmpty(getValue()) ? name + "不能为空" : name + "格式不正确";
		}
	}
}
