/*
 * Runs the online-banking login page for one bank: it builds login tabs and input rows from a
 * per-bank JSON description, checks what the user types, and hands the credentials to a bound
 * AddAccountService. onCreate sets up the views and reads the BankInfo extra. It then loads the
 * login JSON on a pool thread, renders the tabs on the main thread and binds the service.
 * submitLogin sends an AccountInfo3 through the binder, and addAccountCallback reacts to the
 * service by switching between the loading dialog, the image-code dialog, error text or a
 * CardDialogView, and a single jump to MainActivity. The fields currentTab, bankJson, sessionId,
 * userName, accountBinder, isBound and hasNavigated carry state between these steps.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.AppConstants;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.callback.PageCallback;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.model.AccountInfo;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.model.BankInfo;
import cn.pelmevia.cardmanager.model.PageResponse;
import cn.pelmevia.cardmanager.service.AddAccountService;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.ui.main.MainActivity;
import cn.pelmevia.cardmanager.util.AccountHelper;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.JsonUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.utils.RegexUtils;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行网银登陆页面
 */
public class EBankLoginActivity extends Ka360Activity implements OnClickListener, PageCallback {

    /**
     * Shows the bank name with the bank's icon drawn above it, set in initData.
     */
    private TextView tvBankName;
    //当前选中的登录tab
    private int currentTab = 0;
    /**
     * Read from the "bank" intent extra in initData; stays null when the intent has no extras, and
     * most handlers below read it directly.
     */
    private BankInfo bankInfo;
    /**
     * Four tabs in layout order; tab i matches entry i of the login JSON array, and tab 0 has no
     * indicator (null).
     */
    private ArrayList<TabItem> tabItems;
    /**
     * Three input rows shared by every tab; selectTab rewrites their label, hint, pattern and code
     * each time a tab is chosen.
     */
    private ArrayList<FormField> formFields;
    /**
     * Raw login JSON, written on a worker thread in loadBankJson and parsed again by selectTab on
     * every tab click.
     */
    private String bankJson;
    private CardDatabase repository;
    private RelativeLayout formLayout;
    /**
     * Built on first use and reused; showLoading resets its content view each time it is shown.
     */
    private AlertDialog loadingDialog;
    /**
     * Built once; the views below it (image, input, refresh text and icon) are bound only when its
     * content is inflated in showAuthDialog.
     */
    private AlertDialog authDialog;
    private ImageView authcodeImage;
    private EditText authcodeInput;
    private TextView refreshAuthcodeView;
    private ImageView refreshIcon;
    /**
     * Session id from the latest onAuthCode or onError callback; used to verify or refresh the
     * image code and to clear the listener in onDestroy.
     */
    private String sessionId;
    /**
     * Null until onServiceConnected runs, since binding is asynchronous.
     */
    private AddAccountService.LocalBinder accountBinder;
    /**
     * Guards unbindService so that only one of onLoginSuccess and onDestroy unbinds.
     */
    private boolean isBound = false;
    /**
     * Taken from the row whose code is "userName" in submitLogin; passed to cancelSession and to
     * CardDialogView.
     */
    private String userName;
    /**
     * Hidden at start and after each login tap; onState fills it with the service's error message.
     */
    private TextView errorLogView;
    //银行注册成功后，是否已跳转
    private boolean hasNavigated = false;
    /**
     * Supplies this page's background drawable to the base activity's hook.
     */
    @Override
    protected int getBackgroundResId() {
    	return R.drawable.ebank_login_background;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initData, which writes the bank name into tvBankName.
        setContentView(R.layout.activity_ebank_login);
        initViews();
        initData();
        // The binder arrives later through serviceConnection; BIND_AUTO_CREATE starts the service
        // if it is not running.
        Intent intent = new Intent();
        intent.setClass(this, AddAccountService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 绑定界面中的控件并添加点击事件
     */
    private void initViews() {
        // Every click target on the page goes through the switch in onClick.
        findViewById(R.id.t_left).setOnClickListener(this);
        findViewById(R.id.t_title_right).setOnClickListener(this);
        Button loginButton = (Button) findViewById(R.id.but_request_ebank_login);
        tvBankName = (TextView) findViewById(R.id.tv_bankname_add_mode);
        loginButton.setOnClickListener(this);
        errorLogView = (TextView) findViewById(R.id.error_log_login);
        errorLogView.setVisibility(View.GONE);

        //下面这一段是分界线，添加 指示器 的tab页
        TextView indezTv1 = (TextView) findViewById(R.id.tv_tab_0);
        TextView indezTv2 = (TextView) findViewById(R.id.tv_tab_1);
        TextView indezTv3 = (TextView) findViewById(R.id.tv_tab_2);
        TextView indezTv4 = (TextView) findViewById(R.id.tv_tab_3);
        //这个是 指示器
        View indezLine1 = findViewById(R.id.line_tab_1);
        View indezLine2 = findViewById(R.id.line_tab_2);
        View indezLine3 = findViewById(R.id.line_tab_3);
        tabItems = new ArrayList<>();
        // Tab 0 is given a null indicator, which is safe because renderJson's reveal loop starts
        // at index 1.
        tabItems.add(new TabItem(indezTv1, null));
        tabItems.add(new TabItem(indezTv2, indezLine1));
        tabItems.add(new TabItem(indezTv3, indezLine2));
        tabItems.add(new TabItem(indezTv4, indezLine3));
        //下面这一段是分界线，添加form表单样式
        //标签图标
        ImageView formIcon1 = (ImageView) findViewById(R.id.tv_form_0);
        ImageView formIcon2 = (ImageView) findViewById(R.id.tv_form_1);
        ImageView formIcon3 = (ImageView) findViewById(R.id.tv_form_2);
        //编辑框
        EditText input1 = (EditText) findViewById(R.id.et_form_0);
        EditText input2 = (EditText) findViewById(R.id.et_form_1);
        EditText input3 = (EditText) findViewById(R.id.et_form_2);
        formLayout = (RelativeLayout) findViewById(R.id.rl_form);
        formFields = new ArrayList<>();
        formFields.add(new FormField(formIcon1, input1));
        formFields.add(new FormField(formIcon2, input2));
        formFields.add(new FormField(formIcon3, input3));
    }

    
    /** 获取上一个界面传递过来的数据 */
    private void initData() {
        // Without extras nothing is loaded and bankInfo stays null.
        if (getIntent().getExtras() != null) {
            bankInfo = (BankInfo) getIntent().getSerializableExtra("bank");
            tvBankName.setText(bankInfo.getName());
            // Looks up the drawable by the bank's icon name with "_w" appended, so an icon name
            // "abc" resolves to the resource "abc_w".
            Drawable drawable =getResources().getDrawable(Ka360Helper.getDrawable(this, bankInfo.getIconName() + "_w"));
            // setCompoundDrawables uses the drawable's bounds as they are, so bounds must be set
            // here or the icon would draw with zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvBankName.setCompoundDrawables(null, drawable, null, null);
            // Tabs appear only after the JSON has loaded on a background thread.
            loadBankJson(bankInfo);
        }
    }
    
    /**
     * 根据银行登录方式json初始化登录tab
     */
    private void renderJson(String bankJson) {
        try {
            JSONArray bankJsonArray = new JSONArray(bankJson);
            JSONObject bankJSonObject = JsonUtils.getJSONObject(bankJsonArray, 0);
            // The first tab falls back to an empty title when "login_name" is missing; the later
            // tabs use the no-default lookup.
            tabItems.get(0).getLabel().setText(JsonUtils.getString(bankJSonObject, "login_name", ""));
            tabItems.get(0).getLabel().setOnClickListener(this);
            tabItems.get(0).setTabCode(JsonUtils.getString(bankJSonObject, "login_type"));
            selectTab(bankJson, 0);
            // Each revealed tab keeps its login_type code, which submitLogin later sends as the
            // login type.
            for (int i = 1; i < bankJsonArray.length(); i++) {
                TabItem item = tabItems.get(i);
                item.getIndicator().setVisibility(View.VISIBLE);
                item.getLabel().setVisibility(View.VISIBLE);

                JSONObject jsonObject = JsonUtils.getJSONObject(bankJsonArray, i);
                item.getLabel().setText(JsonUtils.getString(jsonObject, "login_name"));
                item.getLabel().setOnClickListener(this);
                item.setTabCode(JsonUtils.getString(jsonObject, "login_type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 切换登陆tab
     * @param bankJson
     * @param index
     */
    private void selectTab(String bankJson, int index) {
        currentTab = index;
        try {
            JSONArray jsonArray = new JSONArray(bankJson);
            // Clears selection only on as many labels as the JSON has entries.
            for (int i = 0; i < jsonArray.length(); i++) {

                tabItems.get(i).getLabel().setSelected(false);
            }
            tabItems.get(index).getLabel().setSelected(true);
            JSONObject jsonObject = JsonUtils.getJSONObject(jsonArray, index);
            JSONArray fieldArray = JsonUtils.getJsonArray(jsonObject, "field");
            int fieldCount = fieldArray.length();
            // Stored per tab so submitLogin checks only the rows this tab uses.
            tabItems.get(index).setFieldCount(fieldCount);
            //字段数为3时才显示表单布局
            if (fieldCount == 3) {
                formLayout.setVisibility(View.VISIBLE);
            } else {
                formLayout.setVisibility(View.GONE);
            }
            // Rows past fieldCount are not refreshed and keep their previous text and settings.
            for (int i = 0; i < fieldCount; i++) {
                FormField fieldItem = formFields.get(i);
                JSONObject fieldObject = JsonUtils.getJSONObject(fieldArray, i);
                String userNameHint = JsonUtils.getString(fieldObject,"dec");
                fieldItem.setLabel(JsonUtils.getString(fieldObject, "name"));
                fieldItem.setUserNameHint(userNameHint);
                fieldItem.setPattern(JsonUtils.getString(fieldObject, "regular"));
                fieldItem.setFieldCode(JsonUtils.getString(fieldObject, "code"));
                // The icon kind comes from the tab's login_type, not from the field, so all rows
                // of a tab share it; a login_type that does not parse becomes 0.
                fieldItem.setInputKind(StringUtils.parseInteger(JsonUtils.getString(jsonObject, "login_type"),0));
                // refresh clears the input, so switching tabs drops anything already typed in
                // these rows.
                fieldItem.refresh();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 校验表单后提交网银登陆
     */
    private void submitLogin() {
        // Without network, nothing is sent and a toast is shown instead.
        if (Ka360Helper.checkNetworkInfo(getApplicationContext())) {
            AccountInfo3 accountInfo = new AccountInfo3();
            // The first invalid row stops the submit with that row's message, so the service is
            // called only when every used row passes.
            for (int i = 0; i < tabItems.get(currentTab).getFieldCount(); i++) {
                FormField fieldItem = formFields.get(i);
                if (!fieldItem.isValid()) {
                    Ka360Toast.toast(this, fieldItem.getErrorMessage(), 1);
                    return;
                }
                // Rows are matched to account fields by their JSON code; a row with any other code
                // is validated but not copied.
                if ("userName".equals(fieldItem.getFieldCode())) {
                    userName = fieldItem.getValue();
                    accountInfo.setUserName(fieldItem.getValue());
                }else if ("pwd".equals(fieldItem.getFieldCode())) {
                    accountInfo.setPassword(fieldItem.getValue());
                } else if ("idNum".equals(fieldItem.getFieldCode())) {
                    accountInfo.setIdNumber(fieldItem.getValue());
                }
            }
            accountInfo.setType("0");
            // Login type is the current tab's login_type code, and the bank id and type come from
            // bankInfo.
            accountInfo.setLoginType(tabItems.get(currentTab).getTabCode());
            accountInfo.setBankId(String.valueOf(bankInfo.getId()));
            accountInfo.setAccountType(String.valueOf(bankInfo.getType()));
            // Results come back asynchronously through addAccountCallback; the loading dialog gets
            // the start time so closing it can report how long the user waited.
            accountBinder.addAccount(accountInfo, addAccountCallback);
            showLoading(System.currentTimeMillis());

            // Analytics event recording the bank, login type, bank type and the online-banking
            // channel for this attempt.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("bank", bankInfo.getName());
            map.put("loginType", AppConstants.getTypeName(tabItems.get(currentTab).getTabCode()));
            map.put("type", AppConstants.getTypeName(bankInfo.getType()));
            map.put("way", "网银");
            MobclickAgent.onEvent(EBankLoginActivity.this, "添加账户_网银_按钮", map);
        } else {
            Ka360Toast.toast(this, ResourceUtils.getString(getApplicationContext(), R.string.findback_else), 1);
        }
    }


    /**
     * 提交验证码
     */
    public void verifyAuthcode() {
        // The code must be 4 to 8 letters or digits: "ab12" is sent, "ab1" fails on length,
        // "ab-12" fails on the hyphen.
        String authcode = authcodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(authcode)) {
            Ka360Toast.toast(this, ResourceUtils.getString(getApplicationContext(), R.string.findback_yzm_input), 1);
        }else if (!authcode.matches("[a-zA-Z0-9]{4,8}")) {
            Ka360Toast.toast(this, ResourceUtils.getString(getApplicationContext(), R.string.findback_yzm_regex), 1);
        }else{
            // The keyboard is hidden before the dialog is dismissed and the loading dialog takes
            // over.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(authcodeInput.getWindowToken(), 0);
            // Uses the session id saved by onAuthCode, so the answer goes to the session that
            // asked for it.
            accountBinder.verifyAccount(authcode, sessionId);
            dismissDialog(authDialog);
            showLoading(System.currentTimeMillis());
        }
    }

    /**
     * Asks the service for a new image for the same session and swaps the refresh text for a
     * spinning icon; showAuthDialog stops the spin when the new image arrives while the dialog is
     * still showing.
     */
    public void refreshAuthcode() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(authcodeInput.getWindowToken(), 0);
        accountBinder.checkCode(sessionId);
        refreshAuthcodeView.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.VISIBLE);

        // Turns the icon about its own centre once per second at constant speed, repeating without
        // end (-1) until cleared.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        refreshIcon.startAnimation(rotateAnimation);
    }

    /**
     * ebank 登录或者验证成功后，一些操作
     * @param sessionId
     */
    private void onLoginSuccess(String sessionId) {

        // Debug log only, checking that the connection object exists before unbinding.
        L.D("binder", "第一次解绑，，conn是否为空：" + (serviceConnection == null));
        // Clears this session's listener before unbinding, and resets isBound so onDestroy does
        // not unbind a second time.
        if (isBound) {
            accountBinder.addListener(sessionId, null);
            unbindService(serviceConnection);
            isBound = false;
        }
        // Saves a preference flag marking that a bank account was added.
        UserSession.setPrefBoolean(this, "bank_add", true);
        //友盟统计网银绑定成功
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("bank", bankInfo.getName());
        map.put("loginType",AppConstants.getTypeName( tabItems.get(currentTab).getTabCode()));
        map.put("type", AppConstants.getTypeName( bankInfo.getType()));
        map.put("way", "网银");
        map.put("result", "成功");
        // Analytics event for a successful online-banking login, with the bank, login type and
        // bank type.
        MobclickAgent.onEvent(this, "添加账户_网银_登录", map);


        // Opens MainActivity with the session id and fixed type and accountType extras, gives the
        // caller result code 100, then closes this page.
        Intent nextIntent = new Intent(this, MainActivity.class);
        nextIntent.putExtra("type", 50);
        nextIntent.putExtra("accountType", 0);
        nextIntent.putExtra("sessionId", sessionId);
        setResult(100);
        startActivity(nextIntent);
        finish();
    }

    /**
     * 显示输入iamge验证码的对话框
     * @param codeData
     */
    private void showAuthDialog(String codeData) {
        // The first call builds the dialog. While it is showing, later calls only swap in the new
        // image and stop the refresh spinner; if it was dismissed, the else branch inflates the
        // content again and binds fresh view references.
        if (authDialog == null) {
            authDialog = new AlertDialog.Builder(this).create();
        }
        if (authDialog.isShowing()) {
            // The code image arrives as Base64 text and is decoded to a bitmap.
            authcodeImage.setImageBitmap(BitmapUtil.decodeBase64(codeData));
            refreshAuthcodeView.setVisibility(View.VISIBLE);
            refreshIcon.clearAnimation();
            refreshIcon.setVisibility(View.GONE);
        } else {
            authDialog.show();
            // Only the close button or a callback can remove the dialog, not a tap outside it.
            authDialog.setCanceledOnTouchOutside(false);
            Window window = authDialog.getWindow();
            // The custom layout is set after show(), because AlertDialog sets up its own content
            // while showing and would replace a layout set earlier.
            window.setContentView(R.layout.dialog_for_authcode);
            TextView sure = (TextView) window.findViewById(R.id.tv_sure_dialog);
            ImageView close = (ImageView) window.findViewById(R.id.t_right);
            authcodeImage = (ImageView) window.findViewById(R.id.iv_authcode_dialog);
            authcodeInput = (EditText) window.findViewById(R.id.et_authcode_dialog);
            refreshAuthcodeView = (TextView) window.findViewById(R.id.tv_refresh_authcode);
            refreshIcon = (ImageView) window.findViewById(R.id.iv_refresh_authcode);
            sure.setOnClickListener(this);
            close.setOnClickListener(this);
            refreshAuthcodeView.setOnClickListener(this);
            // Clearing these flags lets the edit text inside the AlertDialog take focus and raise
            // the soft keyboard, which the next line asks to open.
            authDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            authDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            authcodeImage.setImageBitmap(BitmapUtil.decodeBase64(codeData));
        }
    }
    
    /**
     * Each call shows the dialog again, resets its layout, rewires the close button and restarts
     * the three dot animations; after five seconds the message switches to a second text.
     * startTime is kept so closing the dialog can report the elapsed time.
     */
    public void showLoading(final long startTime) {
		try {
			if (loadingDialog == null) {
				loadingDialog = new AlertDialog.Builder(this).create();
			}
			loadingDialog.show();
			loadingDialog.setCanceledOnTouchOutside(false);
			final Window window = loadingDialog.getWindow();
			window.setContentView(R.layout.dialog_for_loading2);
			ImageView loadClose = (ImageView) window.findViewById(R.id.dialog_loading_close);
			loadClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closing by hand cancels the service session for the entered user name, not
					// by session id.
					loadingDialog.cancel();
					loadingDialog.dismiss();
					accountBinder.cancelSession(userName);
					HashMap<String, String> map = new HashMap<String, String>();
					try {
						// Elapsed time is rounded half-up to whole seconds, so 12.6 seconds is
						// reported as "13".
						map.put("allTime",
								String.valueOf(new BigDecimal(DateUtils.toSeconds(System.currentTimeMillis()
										- startTime)).setScale(0,
										BigDecimal.ROUND_HALF_UP)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					MobclickAgent.onEvent(EBankLoginActivity.this, "添加账户_网银_关闭登陆中", map);
				}
			});
			// Handler on the main thread; the message change is posted once per call to
			// showLoading.
			Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	           	 TextView loadingMsg = (TextView) window.findViewById(R.id.tv_loading_msg);
	           	 loadingMsg.setText(ResourceUtils.getString(EBankLoginActivity.this, R.string.login_2));
	            }
	        },5000); 
			
			
			ImageView point0 = (ImageView) window.findViewById(R.id.iv_point_0);
			ImageView point1 = (ImageView) window.findViewById(R.id.iv_point_1);
			ImageView point2 = (ImageView) window.findViewById(R.id.iv_point_2);
			// Each dot's background is cast to GradientDrawable and tinted with its own color; any
			// failure here lands in the catch below and is only logged.
			GradientDrawable gradientDrawablePoint0 = (GradientDrawable) point0.getBackground();
			gradientDrawablePoint0.setColor(ResourceUtils.getColor(this, R.color.dialog_loading_point2));
			GradientDrawable gradientDrawablePoint1 = (GradientDrawable) point1.getBackground();
			gradientDrawablePoint1.setColor(ResourceUtils.getColor(this, R.color.dialog_loading_point1));
			GradientDrawable gradientDrawablePoint2 = (GradientDrawable) point2.getBackground();
			gradientDrawablePoint2.setColor(ResourceUtils.getColor(this, R.color.qian_qian_hui_color));

			// All three dots fade from clear to opaque over one second and repeat without end,
			// starting together.
			ObjectAnimator oa0 = ObjectAnimator.ofFloat(point0, "alpha", 0.0F, 1.0F);
			ObjectAnimator oa1 = ObjectAnimator.ofFloat(point1, "alpha", 0.0F, 1.0F);
			ObjectAnimator oa2 = ObjectAnimator.ofFloat(point2, "alpha", 0.0F, 1.0F);

			oa0.setRepeatCount(-1);
			oa1.setRepeatCount(-1);
			oa2.setRepeatCount(-1);
			oa0.setDuration(1000);
			oa1.setDuration(1000);
			oa2.setDuration(1000);
			oa0.start();
			oa1.start();
			oa2.start();
		} catch (Exception e) {
			L.E(e.getMessage());
		}

	}

    /**
     * 取消对话框
     * @param dialog
     */
    private void dismissDialog(AlertDialog dialog) {
        // Dialogs are built lazily, so either may still be null here.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Back cancels the session and leaves; t_right is the image-code dialog's close button;
        // the title-right button opens a bundled help page; the tab labels switch tabs; the login
        // button hides old error text and submits.
        switch (view.getId()) {
            case R.id.t_left:
                accountBinder.cancelSession(userName);
                finish();
                break;
            case R.id.t_right:
                // Closing the code dialog also cancels the whole session on the service side.
                dismissDialog(authDialog);
                accountBinder.cancelSession(userName);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("bank", bankInfo.getName());
                map.put("loginType",AppConstants.getTypeName( tabItems.get(currentTab).getTabCode()));
                map.put("type", AppConstants.getTypeName( bankInfo.getType()));
                map.put("way", "网银");
                map.put("result", "取消");
                MobclickAgent.onEvent(EBankLoginActivity.this, "添加账户_网银_验证码_关闭", map);
                break;
            // The refresh request is sent before its analytics event is logged.
            case R.id.tv_refresh_authcode:
                refreshAuthcode();
                HashMap<String, String> refreshMap = new HashMap<String, String>();
                refreshMap.put("bank", bankInfo.getName());
                refreshMap.put("loginType",AppConstants.getTypeName(tabItems.get(currentTab).getTabCode()));
                refreshMap.put("type", AppConstants.getTypeName(bankInfo.getType()));
                refreshMap.put("way", "网银");
                refreshMap.put("result", "刷新");
                MobclickAgent.onEvent(EBankLoginActivity.this, "添加账户_网银_验证码_刷新", refreshMap);
                break;
            // The analytics event is logged on every submit tap, even when verifyAuthcode rejects
            // the input.
            case R.id.tv_sure_dialog:
                verifyAuthcode();
                HashMap<String, String> strmap = new HashMap<String, String>();
                strmap.put("bank", bankInfo.getName());
                strmap.put("loginType",AppConstants.getTypeName(tabItems.get(currentTab).getTabCode()));
                strmap.put("type",AppConstants.getTypeName(bankInfo.getType()));
                strmap.put("way", "网银");
                strmap.put("result", "提交");
                MobclickAgent.onEvent(EBankLoginActivity.this, "添加账户_网银_验证码_提交", strmap);
                break;
            case R.id.t_title_right:
                Intent intent = new Intent();
                // Help content is loaded from the app's assets folder.
                intent.putExtra("url", "file:///android_asset/problem/index.html");
                intent.putExtra("title", getResources().getString(R.string.repay_explain));
                intent.setClass(this, WebViewActivity.class);
                startActivity(intent);
                break;
            // Tab labels are indexed 0 to 3 to match the login JSON entries.
            case R.id.tv_tab_0:
                selectTab(bankJson, 0);
                break;
            case R.id.tv_tab_1:
                selectTab(bankJson, 1);
                break;
            case R.id.tv_tab_2:
                selectTab(bankJson, 2);
                break;
            case R.id.tv_tab_3:
                selectTab(bankJson, 3);
                break;
            case R.id.but_request_ebank_login:
                // Hides the previous failure message before a new attempt.
                if (errorLogView != null) {
                    if (errorLogView.getVisibility() == View.VISIBLE) {
                        errorLogView.setVisibility(View.GONE);
                    }
                }
                submitLogin();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Clears the session listener and unbinds if still bound, dismisses every dialog this page
        // owns so no window outlives it, and drops the root background drawable before asking for
        // garbage collection.
        L.D("binder", "conn是否为空：" + (serviceConnection == null));

        if (isBound) {
            accountBinder.addListener(sessionId, null);
            unbindService(serviceConnection);
            isBound = false;
        }
        dismissDialog(authDialog);
        dismissDialog(loadingDialog);
        if (walletHelper != null) {
            walletHelper.dismissDialog();
        }
        findViewById(R.id.ll_root_ebank_login).setBackgroundDrawable(null);
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPageResponse(PageResponse data) {
        // Chooses a text pattern by bank id and takes group 1 from the page HTML. Banks with no
        // pattern leave code null, and nothing happens. For id 12, HTML containing
        // "短信验证码：123456，您正在进行网银登录认证，请确认。" yields "123456".
        String code = null;
        switch (bankInfo.getId()) {
            case 1:
                code = RegexUtils.compile(data.getHtml(), "请勿在任何短信或邮件链接的页面中输入验证码！您正在用信用卡登录，验证码(\\d{6})，如非本人操作，请拨打卡片背面客服热线。[招商银行]", 1);
                break;
            case 8:
                code = RegexUtils.compile(data.getHtml(), "您于\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}登录浦发网银，动态密码为(\\w{6})\\(序号\\d+\\)，请勿泄露。若非本人操作，请尽快挂失并修改密码。【浦发银行】", 1);
                break;
            case 12:
                code = RegexUtils.compile(data.getHtml(), "短信验证码：(\\d{6})，您正在进行网银登录认证，请确认。", 1);
                break;
        }
        L.D("EBankLogin code : " + code);
        if (StringUtils.isNotEmpty(code)) {
            // Reuses the helper if onError already built it; otherwise builds one with only the
            // binder and no session or user name.
            if (walletHelper == null) {
                walletHelper = new CardDialogView(EBankLoginActivity.this, accountBinder);
            }
            walletHelper.fillSmsCode(code);
        }
    }

    /**
     * 获取网银登陆类型
     * @param bankInfo
     */
    private void loadBankJson(final BankInfo bankInfo) {
        // The database read runs on a pool thread. The handler is created here on the calling main
        // thread, so renderJson runs on the UI thread after bankJson is set.
        repository = CardDatabase.getInstance(getApplicationContext());

        final Handler handler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                bankJson = repository.getLoginJson(bankInfo);
                L.D("json", bankJson);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        renderJson(bankJson);
                    }
                });
            }

        });

    }



    /**
     * Shared error and SMS dialog helper, built by onError or onPageResponse and dismissed in
     * onState and onDestroy.
     */
    private CardDialogView walletHelper = null;

    /**
     * Saves the local binder when the service connects; isBound tells the cleanup paths whether
     * unbindService is still needed.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only because the service returns its LocalBinder in the same process.
            accountBinder = (AddAccountService.LocalBinder) service;
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is reset; accountBinder keeps its last reference.
            isBound = false;
        }
    };


    /**
     * onSessionReleased, onFailure (first stage) and onSuccess can all lead away from the page;
     * hasNavigated makes sure only the first of them calls onLoginSuccess and starts or finishes
     * the task.
     */
    AddAccountService.TaskListener addAccountCallback = new AddAccountService.TaskListener() {

        @Override
        public void onSessionReleased(String sessionId) {
            // Closes the loading dialog on every call, but navigates and starts the task only on
            // the first navigating callback.
            L.D("ebank", "获取余额成功，跳转到钱包页");
            dismissDialog(loadingDialog);
            if(!hasNavigated){
                hasNavigated = true;
                onLoginSuccess(sessionId);
                AccountHelper.startTask(EBankLoginActivity.this, sessionId, ResourceUtils.getString(EBankLoginActivity.this, R.string.title_start_ebank), 0);
            }
        }

        @Override
        public void onFinish() {
            // Only closes the loading dialog; no message is shown here.
            L.D("ebank", "身份证号错误");
            dismissDialog(loadingDialog);
        }

        @Override
        public void onAuthCode(String authCodeData, String sessionId) {
            L.D("ebank", "需要验证码，因弹出验证码框");
            EBankLoginActivity.this.sessionId = sessionId;
            dismissDialog(loadingDialog);
            showAuthDialog(authCodeData);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("bank", bankInfo.getName());
            map.put("loginType",AppConstants.getTypeName( tabItems.get(currentTab).getTabCode()));
            map.put("type", AppConstants.getTypeName( bankInfo.getType()));
            map.put("way", "网银");
            map.put("result", "显示");
            MobclickAgent.onEvent(EBankLoginActivity.this, "添加账户_网银_验证码", map);
        }

        @Override
        public void onError(int errorCode, String errorMsg, String sessionId) {
            // Both a new helper and a reused one get the current session id and user name before
            // showing the error with the bank id.
            EBankLoginActivity.this.sessionId = sessionId;
            dismissDialog(loadingDialog);
            if (walletHelper == null) {
                walletHelper = new CardDialogView(EBankLoginActivity.this, accountBinder, sessionId,userName);
            } else {
                walletHelper.setSessionId(sessionId);
                walletHelper.setUserName(userName);
            }
            walletHelper.showError(bankInfo.getId(), errorMsg, errorCode);
        }

        @Override
        public void onState(int state, String errorMsg) {
            dismissDialog(loadingDialog);
            if (walletHelper != null) {
                walletHelper.dismissDialog();
            }

            if (4 == state || 100 == state || 104 == state) {
                Ka360Toast.toast(EBankLoginActivity.this, ResourceUtils.getString(EBankLoginActivity.this, R.string.msg_4), 1);
            } else {
                errorLogView.setVisibility(View.VISIBLE);
            	errorLogView.setText(errorMsg);
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("bank", bankInfo.getName());
            map.put("loginType", AppConstants.getTypeName(tabItems.get(currentTab).getTabCode()));
            map.put("type", AppConstants.getTypeName(bankInfo.getType()));
            map.put("way", "网银");
            map.put("result", "失败");
            map.put("state", String.valueOf(state));
            MobclickAgent.onEvent(EBankLoginActivity.this, "添加账户_网银_结果", map);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFailure(String sessionId, AccountInfo mAccountInfo) {
            L.D("ebank", "获取余额成功，跳转到钱包页");
            dismissDialog(loadingDialog);
            if(!hasNavigated){
                hasNavigated = true;
                onLoginSuccess(sessionId);
                AccountHelper.startTask(EBankLoginActivity.this, sessionId, ResourceUtils.getString(EBankLoginActivity.this, R.string.title_start_ebank), 0);
                AccountHelper.setAccountName(EBankLoginActivity.this, sessionId, mAccountInfo.getName());

            }
            
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("bank", bankInfo.getName());
            map.put("loginType",AppConstants.getTypeName( tabItems.get(currentTab).getTabCode()));
            map.put("type", AppConstants.getTypeName( bankInfo.getType()));
            map.put("way", "网银");
            MobclickAgent.onEvent(EBankLoginActivity.this, "添加账户_网银_第一阶段", map);
        }

        @Override
        public void onSuccess(String sessionId, AccountInfo mAccountInfo) {
            L.D("ebank", "数据解析成功，跳转到钱包页");
            dismissDialog(loadingDialog);
            if(!hasNavigated){
                hasNavigated = true;
                onLoginSuccess(sessionId);
                // Success (parsed) ends the task with finishTask, while the other two paths
                // call startTask.
                AccountHelper.finishTask(EBankLoginActivity.this, sessionId, ResourceUtils.getString(EBankLoginActivity.this, R.string.title_start_ebank), 0);
                AccountHelper.setAccountName(EBankLoginActivity.this, sessionId, mAccountInfo.getName());

            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("bank", bankInfo.getName());
            map.put("loginType",AppConstants.getTypeName( tabItems.get(currentTab).getTabCode()));
            map.put("type", AppConstants.getTypeName( bankInfo.getType()));
            map.put("way", "网银");
            map.put("result", "成功");
            MobclickAgent.onEvent(EBankLoginActivity.this, "添加账户_网银_结果", map);
        }

        @Override
        public void onRetry(String message) {
            Ka360Toast.toast(EBankLoginActivity.this, message, 1);
        }
    };



    /**
     * Pairs a tab label with its indicator and keeps the tab's login_type code and the field
     * count, which stays 0 until selectTab first runs for that tab.
     */
    class TabItem {
        private TextView label;
        private View indicator;
        private int fieldCount;
        private String tabCode;

        public String getTabCode() {
            return tabCode;
        }

        public void setTabCode(String code) {
            tabCode = code;
        }

        public TabItem(TextView label, View indicator) {
            super();
            this.label = label;
            this.indicator = indicator;
        }

        public TextView getLabel() {
            return label;
        }

        public void setLabel(TextView label) {
            this.label = label;
        }

        public View getIndicator() {
            return indicator;
        }

        public void setIndicator(View indicator) {
            this.indicator = indicator;
        }

        public int getFieldCount() {
            return fieldCount;
        }

        public void setFieldCount(int fieldCount) {
            this.fieldCount = fieldCount;
        }

    }

    /**
     * One input row: selectTab fills its label, hint, regex and code from a field entry, and its
     * icon kind from the tab's login_type.
     */
    class FormField {
        private ImageView icon;
        private EditText input;
        private String label;
        private String userNameHint;
        private String validatePattern;
        private String fieldCode;
        private int inputKind;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public FormField(ImageView icon, EditText input) {
            super();
            this.icon = icon;
            this.input = input;
        }

        public ImageView getIcon() {
            return icon;
        }

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }

        public EditText getInput() {
            return input;
        }

        public void setInput(EditText input) {
            this.input = input;
        }

        public String getUserNameHint() {
            return userNameHint;
        }

        public void setUserNameHint(String userNameHint) {
            this.userNameHint = userNameHint;
        }

        public String getPattern() {
            return validatePattern;
        }

        public void setPattern(String validatePattern) {
            this.validatePattern = validatePattern;
        }

        public String getFieldCode() {
            return fieldCode;
        }

        public void setFieldCode(String code) {
            this.fieldCode = code;
        }

        public int getInputKind() {
            return inputKind;
        }

        public void setInputKind(int inputKind) {
            this.inputKind = inputKind;
        }

        /** 清空输入框，并按字段类型设置图标和提示 */
        public void refresh() {
            try {
                input.setText("");
                // Default icon for kinds other than 0, 1 and 3, such as 2.
                int icId = R.drawable.add_account;
                // Debug log of the field code and current input type.
                L.D("code", "code:" + fieldCode + ",,inputType::" + input.getInputType());
                // Only the password field gets a masked input type here; other fields keep
                // whatever input type they already had, except that one made masked by an earlier
                // tab goes back to plain text.
                if (!"pwd".equals(fieldCode) && (input.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                if ("pwd".equals(fieldCode)) {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    icId = R.drawable.add_passwd;
                } else if (inputKind == 0) {
                    icId = R.drawable.add_cardid;
                } else if (inputKind == 1) {
                    icId = R.drawable.add_shenfz;
                } else if (inputKind == 3) {
                    icId = R.drawable.add_mobile;
                }
                icon.setImageResource(icId);
                // The user-name row uses the field's "dec" text as its hint; every other row uses
                // its "name".
                if ("userName".equals(fieldCode)){
                	input.setHint(userNameHint);
                }else{
                	input.setHint(label);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Trimmed, so leading or trailing spaces neither count toward validation nor reach the
         * service.
         */
        public String getValue() {
            return input.getText().toString().trim();
        }

        /**
         * Empty input fails; otherwise String.matches requires the whole value to match, so a
         * pattern "\\d{6}" accepts "123456" but not "1234567".
         */
        public boolean isValid() {
            return TextUtils.isEmpty(getValue()) ? false : getValue().matches(validatePattern);
        }

        /**
         * Builds the message from the row label, so a label "密码" gives "密码不能为空" when empty and
         * "密码格式不正确" otherwise.
         */
        public String getErrorMessage() {
            return TextUtils.isEmpty(getValue()) ? label + "不能为空" : label + "格式不正确";
        }

    }

}
