/*
 * Runs the account sign-up screen. The user enters a phone number, requests a verification code
 * for it, chooses and confirms a password, accepts the agreement and submits. Text watchers on all
 * four input fields go through judgetype, which colours input red or black and enables the code
 * button only once the phone field holds a plausible number. The code button calls checkMobile and
 * then yzmSendRequest, which asks the server for a code on a pool thread and, on success, runs a
 * 60-second countdown that shares timer and isOK with the main thread through mHandler. The
 * register button runs checkData and then sendRequest, which on result 0 stores the new user
 * through Ka360Config and finishes with RESULT_OK.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.AuthCode;
import cn.pelmevia.cardmanager.bean.User;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.utils.RegexUtils;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 功能：注册
 * 
 * 
 */
public class RegisterActivity extends Ka360Activity implements View.OnClickListener {

    /**
     * judgetype tells these four fields apart only by their hint, so the hints set in onCreate
     * must stay in step with the resources judgetype compares against.
     */
    private EditText register_phone_edit;
    private EditText register_yzm_edit;
    private EditText register_psw_edit;
    private EditText register_check_edit;
    private Button register_yzm_btn;
    /**
     * Written by the pool thread in sendRequest and read by the runnable that thread posts to the
     * main thread.
     */
    private User user;
    /**
     * Created with the activity, so runnables that yzmSendRequest's worker posts here run on the
     * main thread and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Controls the countdown loop in yzmSendRequest. It is cleared before each code request and
     * set true by the worker only when the server returns 0. The main thread clears it again when
     * timer reaches 0, which ends the loop.
     */
    private boolean isOK = true;
    /**
     * Seconds left on the code-button countdown; set to 60 for each request and decremented once
     * per second by the worker thread.
     */
    private int timer;
    private CheckBox select_check;
    private TextView agree_tv;
    /**
     * Scratch holder for the other password field's text while judgetype compares the password
     * with its confirmation.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        Button t_left = (Button) findViewById(R.id.t_left);
        t_left.setVisibility(View.VISIBLE);
        t_left.setOnClickListener(this);

        Button t_center = (Button) findViewById(R.id.t_center);
        t_center.setVisibility(View.VISIBLE);
        t_center.setText(R.string.register);

        Button t_right = (Button) findViewById(R.id.t_right);
        t_right.setText(getResources().getString(R.string.account_login));
        t_right.setVisibility(View.VISIBLE);
        t_right.setOnClickListener(this);
        t_right.setTextColor(Color.parseColor("#FFFFFF"));

        register_phone_edit = (EditText) findViewById(R.id.register_phone_edit);
        register_phone_edit.setHint(getResources().getString(R.string.register_mobile));

        register_yzm_edit = (EditText) findViewById(R.id.register_yzm_edit);
        register_yzm_edit.setHint(getResources().getString(R.string.register_yzm));

        register_yzm_btn = (Button) findViewById(R.id.register_yzm_btn);
        register_yzm_btn.setOnClickListener(this);
        // The code button starts disabled and grey; the phone field's watcher enables it once the
        // number starts with 1 and has at least 11 characters.
        register_yzm_btn.setEnabled(false);
        register_yzm_btn.setTextColor(Color.parseColor("#a5a9aa"));

        register_psw_edit = (EditText) findViewById(R.id.register_psw_edit);
        register_psw_edit.setHint(getResources().getString(R.string.register_psw));

        register_check_edit = (EditText) findViewById(R.id.register_check_edit);
        register_check_edit.setHint(getResources().getString(R.string.register_psw_check));

        select_check = (CheckBox) findViewById(R.id.select_check);

        agree_tv = (TextView) findViewById(R.id.agree_tv);
        agree_tv.setOnClickListener(this);

        Button register_btn = (Button) findViewById(R.id.register_btn);
        register_btn.setOnClickListener(this);

        // Each watcher calls judgetype from both onTextChanged and afterTextChanged, so the check
        // runs twice per edit with the same text.
        register_phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judgetype(register_phone_edit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                judgetype(register_phone_edit);
            }
        });

        register_yzm_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judgetype(register_yzm_edit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                judgetype(register_yzm_edit);
            }
        });

        register_psw_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judgetype(register_psw_edit);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                judgetype(register_psw_edit);
            }
        });
        
        register_check_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judgetype(register_check_edit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                judgetype(register_check_edit);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.register_yzm_btn:
            // 获取验证码
            register_yzm_btn.setEnabled(false);
            // Disabling the button first blocks a second tap from sending another request;
            // checkMobile or the request callbacks re-enable it on failure.
            register_yzm_btn.setTextColor(Color.parseColor("#a5a9aa"));
            String mobile = register_phone_edit.getText().toString();
            checkMobile(mobile);
            break;
        case R.id.agree_tv:
            // Opens the bundled agreement page in WebViewActivity with request code 1010, then
            // underlines the link text; setPaintFlags replaces the view's paint flags with the
            // underline flag alone.
            Intent intentFQ = new Intent();
            intentFQ.putExtra("url", "file:///android_asset/xy/load.html");
            intentFQ.putExtra("title", getResources().getString(R.string.ka360_aggrement));
            intentFQ.setClass(this, WebViewActivity.class);
            startActivityForResult(intentFQ, 1010);
            agree_tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            break;
        case R.id.register_btn:
            // 注册
            String modile = register_phone_edit.getText().toString();
            // Submission runs checkData first, which shows its own toast on failure, and only then
            // checks the agreement box, so a bad field is reported before a missing agreement.
            String yzm = register_yzm_edit.getText().toString();
            String psw = register_psw_edit.getText().toString();
            String check = register_check_edit.getText().toString();
            if (checkData(modile, yzm, psw, check)) {
                if (select_check.isChecked()) {
                    sendRequest(modile, yzm, psw);
                } else {
                    Ka360Toast.toast(RegisterActivity.this,
                            getResources().getString(R.string.register_checkbox));
                }
            }

            break;
        case R.id.t_right:
        // Both title buttons hide the soft keyboard if the input method is active, then close the
        // screen without setting a result.
        case R.id.t_left:
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            RegisterActivity.this.finish();
            
            break;
        }

    }

    /**
     * Shows a loading dialog, calls ApiClient.accountRegister on a pool thread and posts the
     * outcome back through a handler created here on the main thread; every path dismisses the
     * dialog. Result 0 means success. Results 12, 13, 16 and 17 each show their own message, and
     * any other value shows the generic send message; in all of these cases the screen stays open.
     * An exception from the call shows the no-network message.
     */
    private void sendRequest(final String account, final String auth_code, final String psw) {
        final Handler mHandler = new Handler();
        final AlertDialog dialog = Ka360Helper.showLoading(this);
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    user = ApiClient.accountRegister(RegisterActivity.this, account, psw, auth_code);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (user.getResult() == 0) {
                                MobclickAgent.onEvent(RegisterActivity.this, "register_btn");
                                TCAgent.onEvent(RegisterActivity.this, "register_btn");
                                StatisticsUtils.onSimpleEvent(RegisterActivity.this, 10013);
                                Ka360Toast.toast(RegisterActivity.this, getResources().getString(
                                        R.string.register_0));
                                // On success the user id, the user object and the account are
                                // written to local config before push data is fetched; the caller
                                // learns of the sign-up only through RESULT_OK.
                                Ka360Config.editorUID(RegisterActivity.this, user.getUserId());
                                Ka360Config.editorUser(RegisterActivity.this, user);

                                Ka360Config.setSharedPreference(RegisterActivity.this, "account",
                                        account);
                                Ka360Config.editorAccount(RegisterActivity.this, account);
                                Ka360Helper.getJPushData(RegisterActivity.this);
                                setResult(RESULT_OK);
                                RegisterActivity.this.finish();

                            } else if (user.getResult() == 12) {
                                Ka360Toast.toast(RegisterActivity.this, getResources().getString(
                                        R.string.register_12));
                            } else if (user.getResult() == 13) {
                                Ka360Toast.toast(RegisterActivity.this, getResources().getString(
                                        R.string.register_13));
                            } else if(user.getResult() == 16){
                                Ka360Toast.toast(RegisterActivity.this, getResources().getString(
                                        R.string.register_16));
                            } else if(user.getResult() == 17){
                                Ka360Toast.toast(RegisterActivity.this, getResources().getString(
                                        R.string.register_17));
                            }else {
                                Ka360Toast.toast(RegisterActivity.this,
                                        getResources().getString(R.string.findback_modile_send));
                            }
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Ka360Toast.toast(RegisterActivity.this, getResources().getString(
                                    R.string.discount_explain_no_netconnect));
                        }
                    });
                }
            }
        };
        ThreadPoolUtils.execute(run);
    }

    /**
     * 
     * 功能：检查数据，保证数据的完整性和格式
     * 
     * @param modile
     * @param yzm
     * @param psw
     * @param check
     * @return
     */
    private boolean checkData(String modile, String yzm, String psw, String check) {
        // Checks run in a fixed order and stop at the first failure, each with its own toast:
        // phone format, code length, password format, confirmation format, then equality. The code
        // must be exactly 6 characters; for example "12345" is non-empty with length 5, so it gets
        // the wrong-code message rather than the empty-code one. Returns true only when every
        // check passes.
        boolean boo = false;
        if (!RegexUtils.checkPhone(modile)) {
            Ka360Toast.toast(RegisterActivity.this,
                    RegisterActivity.this.getResources().getString(R.string.findback_modile_input));
        } else if (yzm.length() != 6) {
            if (!StringUtils.isNotEmpty(yzm)) {
                Ka360Toast.toast(RegisterActivity.this,
                        RegisterActivity.this.getResources().getString(R.string.findback_yzm_input));
            } else {
                Ka360Toast.toast(RegisterActivity.this,
                        RegisterActivity.this.getResources().getString(R.string.findback_yzm_error));
            }
        } else if (!RegexUtils.checkPSW(psw)) {
            Ka360Toast.toast(RegisterActivity.this,
                    RegisterActivity.this.getResources().getString(R.string.findback_mim_check));
        } else if (!RegexUtils.checkPSW(check)) {
            Ka360Toast.toast(RegisterActivity.this,
                    RegisterActivity.this.getResources().getString(R.string.findback_mim_check_new));
        } else if (!psw.equals(check)) {
            Ka360Toast.toast(RegisterActivity.this,
                    RegisterActivity.this.getResources().getString(R.string.findback_mim_check_equals));
        } else {
            boo = true;
        }
        return boo;
    }

    /**
     * 
     * 功能：校验手机号是否符合规范
     * 
     * @param mobile
     */
    private void checkMobile(String mobile) {
        // An invalid number re-enables the button that onClick disabled and restores its active
        // colour, so the user can correct the number and try again.
        if (RegexUtils.checkPhone(mobile)) {
            yzmSendRequest(mobile);
        } else {
            Ka360Toast.toast(RegisterActivity.this,
                    RegisterActivity.this.getResources().getString(R.string.findback_ensure_modile));
            register_yzm_btn.setEnabled(true);
            register_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
        }
    }

    /**
     * 
     * 功能：获取验证码倒计时
     * 
     * @param mobile
     */
    private void yzmSendRequest(final String mobile) {
        // timer is reset to 60 and isOK is cleared before the network check, so the countdown loop
        // cannot start unless the request below returns 0. Without a network the button is
        // re-enabled at once and nothing is sent.
        timer = 60;
        isOK = false;
        if (Ka360Helper.checkNetworkInfo(RegisterActivity.this)) {
            ThreadPoolUtils.execute(new Runnable() {
                private AuthCode code;

                @Override
                public void run() {
                    try {
                        code = ApiClient.accountRegisterCode(RegisterActivity.this, mobile, 0);
                        // isOK is set on the worker thread before posting, so the countdown loop
                        // below starts at once on success; any other result leaves it false and
                        // the loop body never runs.
                        if (code.getResult() == 0) {
                            isOK = true;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (code.getResult() == 0) {
                                    register_yzm_btn.setEnabled(false);
                                } else {
                                    // Results 7, 13, 6 and 16 each toast their own message, and
                                    // any other non-zero result toasts the generic send message;
                                    // every one of these re-enables the button for a retry.
                                    if (code.getResult() == 7) {
                                        Ka360Toast.toast(RegisterActivity.this,
                                                getResources().getString(R.string.findback_modile_7));
                                        register_yzm_btn.setEnabled(true);
                                        register_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
                                    } else if (code.getResult() == 13) {
                                        Ka360Toast.toast(RegisterActivity.this,
                                                getResources().getString(R.string.findback_modile_13));
                                        register_yzm_btn.setEnabled(true);
                                        register_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
                                    }
                                    else if (code.getResult() == 6) {
                                        Ka360Toast.toast(RegisterActivity.this,
                                                getResources().getString(R.string.findback_modile_6));
                                        register_yzm_btn.setEnabled(true);
                                        register_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
                                    }else if(code.getResult() == 16){
                                        Ka360Toast.toast(RegisterActivity.this,
                                                getResources().getString(R.string.findback_modile_16));
                                        register_yzm_btn.setEnabled(true);
                                        register_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
                                    }
                                    else {
                                        Ka360Toast.toast(RegisterActivity.this,
                                                getResources().getString(R.string.findback_modile_send));
                                        register_yzm_btn.setEnabled(true);
                                        register_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
                                    }
                                }
                            }
                        });
                        // 真正获取数据成功后，开始记时.
                        while (isOK) {
                            // Each pass sleeps one second, decrements timer and posts a label
                            // update. With timer starting at 60 the button reads 59, 58 … 1
                            // followed by the suffix. At 0 the posted runnable clears isOK,
                            // re-enables the button and restores its label, which ends the loop.
                            Thread.sleep(1000);
                            timer--;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (timer > 0) {
                                        register_yzm_btn.setEnabled(false);
                                        register_yzm_btn.setTextColor(Color.parseColor("#a5a9aa"));
                                        register_yzm_btn.setText(timer
                                                + getResources().getString(R.string.findback_modile_yzm_time));
                                    } else {
                                        isOK = false;
                                        register_yzm_btn.setEnabled(true);
                                        register_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
                                        register_yzm_btn.setText(getResources()
                                                .getString(R.string.findback_yzm_btn));
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A failure in the request or in the countdown restores the button's
                        // enabled state, its colour and its original label.
                        e.printStackTrace();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Ka360Toast.toast(RegisterActivity.this,
                                        getResources().getString(R.string.findback_modile_send));
                                register_yzm_btn.setEnabled(true);
                                register_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
                                register_yzm_btn.setText(getResources().getString(R.string.findback_yzm_btn));
                            }
                        });
                    }
                }
            });
        } else {
            Ka360Toast.toast(
                    RegisterActivity.this,
                    RegisterActivity.this.getResources().getString(R.string.findback_modile_notNet));
            register_yzm_btn.setEnabled(true);
            register_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
        }
    }

    /**
     * Colours one field according to which field it is, chosen by comparing its hint with ==
     * against the same string resources onCreate set as hints. Red marks input that is not yet
     * acceptable, black marks input that is.
     */
    private void judgetype(EditText edit) {
        // 验证用户名为手机格式，密码不足6位显示为红色
        String tempNum = edit.getText().toString();
        // Phone field: the code button is enabled only when the text starts with 1 and has at
        // least 11 characters, even if the regex check then fails, which only turns the text red.
        // For example "13" stays red with the button disabled.
        if (edit.getHint() == getResources().getString(R.string.register_mobile)) {
            if (tempNum.startsWith("1")) {
                //判断手机号码规范
                if (tempNum.length() >= 11) {
                    edit.setTextColor(Color.BLACK);
                    if (!RegexUtils.checkPhone(tempNum)) {
                        edit.setTextColor(Color.RED);
                    } else {
                        edit.setTextColor(Color.BLACK);
                    }
                    register_yzm_btn.setEnabled(true);
                    register_yzm_btn.setTextColor(getResources().getColor(R.color.sharese));
                } else {
                    register_yzm_btn.setEnabled(false);
                    register_yzm_btn.setTextColor(Color.parseColor("#a5a9aa"));
                    edit.setTextColor(Color.RED);
                }
            } else {
                register_yzm_btn.setEnabled(false);
                register_yzm_btn.setTextColor(Color.parseColor("#a5a9aa"));
                edit.setTextColor(Color.RED);
            }
        } else if (edit.getHint() == getResources().getString(R.string.register_yzm)) {
            //词条为验证码
            if (tempNum.matches("[0-9]+")) {
                // Code field turns black only for digits-only text of at least 6 characters;
                // "12a456" stays red.
                if (tempNum.length() >= 6) {
                    edit.setTextColor(Color.BLACK);
                } else {
                    edit.setTextColor(Color.RED);
                }
            } else {
                edit.setTextColor(Color.RED);
            }
        } else if (edit.getHint() == getResources().getString(R.string.register_psw)) {
            
            //词条为为新密码
            code = register_check_edit.getText().toString();
            //不足6位均显示为红色
            if (tempNum.length() < 6) {
                // Password field: text under 6 characters turns red, disables the confirmation
                // field and, through the check below, empties it; clearing the confirmation fires
                // that field's own watcher, which marks it red because it is empty. A mismatch
                // turns the confirmation red, but a match here does not turn it black.
                edit.setTextColor(Color.RED);
                register_check_edit.setEnabled(false);
            } else {
                edit.setTextColor(Color.BLACK);
                register_check_edit.setEnabled(true);
            }
            if (!tempNum.equals(code)) {
                register_check_edit.setTextColor(Color.RED);
            }
            if (TextUtils.isEmpty(tempNum) || tempNum.length()<6 ) {
                register_check_edit.setText("");
            }
        } else if (edit.getHint() == getResources().getString(R.string.register_psw_check)) {
            
            //判断确认密码是否相同
            code = register_psw_edit.getText().toString();
            // Confirmation field turns black only when it equals the password and is non-empty;
            // two matching empty fields stay red.
            if (tempNum.equals(code)) {
                if (!TextUtils.isEmpty(tempNum)) {
                    edit.setTextColor(Color.BLACK);
                }else{
                    edit.setTextColor(Color.RED);
                }
            } else {
                edit.setTextColor(Color.RED);
            }
        }
      
    }
}
