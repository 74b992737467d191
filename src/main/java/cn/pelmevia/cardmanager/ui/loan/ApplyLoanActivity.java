/*
 * Runs the loan application form: it fills the amount, term, phone and loan type from the
 * LoanGrade in the launching intent, lets the user change each row through AppManager pickers,
 * requests a verification code for the phone, then sends the collected LoanParams through
 * ApiClient and routes the reply to a success screen, a repeat-application dialog or a toast.
 * Network calls run on ThreadPoolUtils workers, and their results return to the main thread
 * through Handlers, mostly countdownHandler, which also runs the 60-second resend countdown.
 * LoanParams is the shared state: showLoanGrade and onPickerConfirmed write it, and submitApply
 * checks and sends it. The grade string decides which of the personal and company tabs can be
 * chosen; a blocked tab leads to RatingActivity, and a changed grade from there reloads the form
 * and is handed back to the caller with result 9003.
 */
package cn.pelmevia.cardmanager.ui.loan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.listener.OptionSource;
import cn.pelmevia.cardmanager.model.AuthCodeResponse;
import cn.pelmevia.cardmanager.model.ApiResponse;
import cn.pelmevia.cardmanager.model.LoanGrade;
import cn.pelmevia.cardmanager.model.LoanInfo;
import cn.pelmevia.cardmanager.model.LoanParams;
import cn.pelmevia.cardmanager.model.UserInfo2;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.util.AppManager;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.utils.RegexUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Implements OptionSource so the pickers report a choice back through onPickerConfirmed, keyed by
 * the view id of the row that opened them.
 */
public class ApplyLoanActivity extends Ka360Activity implements View.OnClickListener, OptionSource {

    /**
     * 申请额度
     */
    private TextView moneyText;

    /**
     * 申请期限
     */
    private TextView monthText;

    /**
     * 资金用途
     */
    private TextView useText;

    /**
     * 贷款优先
     */
    private TextView priorityText;

    /**
     * 用款时间
     */
    private TextView usetimeText;

    /**
     * 获取验证码button
     */
    private Button authCodeButton;

    /**
     * Created by showLoadingDialog; every reply path of submitApply cancels it and sets it back to
     * null.
     */
    private AlertDialog loadingDialog;

    /**
     * May be null, in which case the banner keeps its layout image and the banner click does
     * nothing.
     */
    private LoanInfo loan;
    /**
     * 请求验证码
     */
    private Handler countdownHandler = new Handler() {

        // Seconds left before the code can be requested again; it is only read and written inside
        // handleMessage, on the main thread.
        private int countdownSeconds;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 shows 60 at once; each later tick lowers it, showing 59 down to 0,
                    // and the tick that reaches -1, about 61 seconds after the start, restores the
                    // button.
                    countdownSeconds = 60;
                    authCodeButton.setText(countdownSeconds + ResourceUtils.getString(ApplyLoanActivity.this, R.string.measure_s));
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 1:
                    countdownSeconds--;
                    // Below zero the chain of delayed ticks stops, because no further message 1 is
                    // sent.
                    if (countdownSeconds >= 0) {
                        authCodeButton.setText(countdownSeconds + ResourceUtils.getString(ApplyLoanActivity.this, R.string.measure_s));
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        // Undoes what requestAuthCode did before the request: clickable again,
                        // normal background and the original label.
                        authCodeButton.setClickable(true);
                        authCodeButton.setBackgroundResource(R.drawable.card_button_c);
                        authCodeButton.setText(ResourceUtils.getString(ApplyLoanActivity.this, R.string.get_code));
                    }
                    break;
            }
        }
    };


    private EditText phoneEdit;
    /**
     * Collects every value sent by submitApply; created in showLoanGrade, or in onPickerConfirmed
     * if that runs first.
     */
    private LoanParams loanParams;

    /**
     * Assigned only by reloadLoanGrade and returned to the caller in the 9003 result; onCreate
     * passes the intent's grade to showLoanGrade through a local variable with the same name.
     */
    private LoanGrade loanGrade;
    /**
     * Grade code such as "C-", "C", "C+", "B" or "B+", compared as plain strings to decide which
     * loan types are open.
     */
    private String grade;
    /**
     * Set when RatingActivity returns a different grade; it decides whether leaving the screen
     * returns 9003 with the new grade.
     */
    private boolean gradeChanged = false;

    /**
     * -1 means no tab is waiting; 1 or 2 records the tab the user asked for before the rating
     * dialog, so the next showLoanGrade can switch to it if the new grade allows it.
     */
    private int pendingType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundColor = R.color.title_bg;
        setContentView(R.layout.activity_apply_loan);
        initViews();
        Intent intent = getIntent();
        // The intent must carry a LoanGrade under "loanGrade": showLoanGrade reads it with no null
        // check and creates loanParams, which the click handlers use afterwards.
        LoanGrade loanGrade = (LoanGrade) intent.getSerializableExtra("loanGrade");
        loan = (LoanInfo) intent.getSerializableExtra("loan");
        showLoanGrade(loanGrade);
        showLoanInfo(loan);
        // Runs last so the form is already filled; the use-time list arrives later, on the main
        // thread.
        loadUserInfo();
    }

    /**
     * Wires every row and button to onClick, resets the five option rows to the "choose"
     * placeholder and selects the personal tab by default.
     */
    private void initViews() {
        Button leftButton = (Button) findViewById(R.id.t_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        Button centerButton = (Button) findViewById(R.id.t_center);
        centerButton.setVisibility(View.VISIBLE);
        centerButton.setText(ResourceUtils.getString(this, R.string.finish_apply_info));
        findViewById(R.id.ll_money).setOnClickListener(this);
        findViewById(R.id.ll_month).setOnClickListener(this);
        findViewById(R.id.ll_use).setOnClickListener(this);
        findViewById(R.id.ll_priority).setOnClickListener(this);
        findViewById(R.id.ll_usetime).setOnClickListener(this);
        findViewById(R.id.but_submit).setOnClickListener(this);

        moneyText = (TextView) findViewById(R.id.tv_money);
        monthText = (TextView) findViewById(R.id.tv_month);
        useText = (TextView) findViewById(R.id.tv_use);
        priorityText = (TextView) findViewById(R.id.tv_priority);
        usetimeText = (TextView) findViewById(R.id.tv_usetime);

        String choosePlz = getString(R.string.choose_plz);

        moneyText.setText(choosePlz);
        monthText.setText(choosePlz);
        useText.setText(choosePlz);
        priorityText.setText(choosePlz);
        usetimeText.setText(choosePlz);

        // The selected state marks a row that holds a chosen value; showLoanGrade and
        // onPickerConfirmed set it to true.
        moneyText.setSelected(false);
        monthText.setSelected(false);
        useText.setSelected(false);
        priorityText.setSelected(false);
        usetimeText.setSelected(false);


        authCodeButton = (Button) findViewById(R.id.but_authcode);
        authCodeButton.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.ed_phone_num);
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The number is checked only when focus leaves the field, and an empty field gets
                // no warning; requestAuthCode and submitApply check it again.
                if (!hasFocus) {
                    String phone = ((EditText) view).getText().toString().trim();
                    if (!TextUtils.isEmpty(phone)) {
                        if (!RegexUtils.isMobileNO(phone)) {
                            Ka360Toast.toast(ApplyLoanActivity.this, ResourceUtils.getString(getApplicationContext(), R.string.login_moblie_check), 3);
                        }
                    }
                }
            }
        });

        findViewById(R.id.tv_personal).setOnClickListener(this);
        findViewById(R.id.tv_company).setOnClickListener(this);


        // Only styles the tab; the loan type in loanParams is set later in showLoanGrade.
        selectTab(1);
    }

    /**
     * Builds fresh backgrounds for both tabs on each call, so the two halves look like one
     * segmented control: type 1 fills the personal half, type 2 the company half, and any other
     * value leaves both unfilled with only the 2-pixel border.
     */
    private void selectTab(int type) {
        int red = ContextCompat.getColor(this, R.color.orange_loan);
        GradientDrawable personal = new GradientDrawable();
        // The radii go in pairs for top-left, top-right, bottom-right and bottom-left, so the
        // personal tab rounds only its left corners by 5 dp and the company tab only its right
        // corners.
        personal.setCornerRadii(new float[]{Ka360Helper.dip2px(this, 5),
                Ka360Helper.dip2px(this, 5), 0, 0, 0, 0, Ka360Helper.dip2px(this, 5), Ka360Helper.dip2px(this, 5)});
        personal.setStroke(2, red);

        GradientDrawable company = new GradientDrawable();
        company.setCornerRadii(new float[]{0, 0, Ka360Helper.dip2px(this, 5), Ka360Helper.dip2px(this, 5),
                Ka360Helper.dip2px(this, 5), Ka360Helper.dip2px(this, 5), 0, 0});
        company.setStroke(2, red);
        TextView tvPersonal = (TextView) findViewById(R.id.tv_personal);
        TextView tvCompany = (TextView) findViewById(R.id.tv_company);

        switch (type) {
            case 1:
                tvPersonal.setTextColor(Color.WHITE);
                personal.setColor(red);
                tvCompany.setTextColor(red);
                company.setColor(Color.WHITE);
                break;
            case 2:
                tvPersonal.setTextColor(red);
                personal.setColor(Color.WHITE);
                tvCompany.setTextColor(Color.WHITE);
                company.setColor(red);
                break;
        }
        tvPersonal.setBackgroundDrawable(personal);
        tvCompany.setBackgroundDrawable(company);
    }

    private void showLoanInfo(LoanInfo loan) {
        if (loan != null) {
            ImageView fastRecv = (ImageView) findViewById(R.id.iv_title_rapidly);
            String banner = loan.getTypeImage();
            // The banner name is added to a fixed image path; the placeholder stays in place while
            // Glide loads it, or if the load fails.
            if (!TextUtils.isEmpty(banner)) {
                String url = "http://www.loanportal.example/kb_upload/loan/type/" + banner;
                Glide.with(this)
                        .load(url)
                        .placeholder(R.drawable.loan_credit)
                        .into(fastRecv);
            }
            // The banner click is wired only when there is a page to open; onClick checks the URL
            // again before opening it.
            if (!TextUtils.isEmpty(loan.getUrl())) {
                fastRecv.setOnClickListener(this);
            }
        }
    }

    /**
     * Fills the amount and term from the grade, stores the use list and phone, and picks the loan
     * type. It runs both from onCreate and after a reload, where pendingType can steer the type.
     */
    private void showLoanGrade(LoanGrade loanGrade) {
        int _money = loanGrade.getMoney();
        // The amount is shown in ten-thousands and thousands: 25000 gives w 2 and q 5, shown as
        // "2万5千"; 10000 gives "1万"; anything under 1000 gives empty text, with the amount still
        // stored in the tag.
        int w = _money / 10000;
        int q = _money % 10000 / 1000;
        StringBuffer sb = new StringBuffer();
        if (w > 0) {
            sb.append(w);
            sb.append("万");
        }
        if (q > 0) {
            sb.append(q);
            sb.append("千");
        }
        moneyText.setText(sb.toString());
        moneyText.setSelected(true);
        moneyText.setTag(_money);

        monthText.setText(loanGrade.getMonths() + "个月");
        monthText.setSelected(true);
        monthText.setTag(loanGrade.getMonths());


        ArrayList<String> useList = loanGrade.getUses();
        useText.setTag(useList);

        String phone = loanGrade.getPhone();
        phoneEdit.setText(phone);

        grade = loanGrade.getGrade();
        // An existing loanParams is kept, so a reload after rating resets only money, months,
        // phone and perhaps type, and keeps the chosen use, priority and use time.
        if (loanParams == null) {
            loanParams = new LoanParams();
        }

        loanParams.setMoney(loanGrade.getMoney());
        loanParams.setMonths(loanGrade.getMonths());
        loanParams.setPhone(loanGrade.getPhone());

        // With no pending tab, grade "C-" gets the company tab with the use row hidden and every
        // other grade gets the personal tab with the use row shown.
        if (pendingType == -1) {
            if ("C-".equals(grade)) {
                findViewById(R.id.ll_use).setVisibility(View.GONE);
                selectTab(2);
                loanParams.setType(2);
            } else {
                if ("C".equals(grade) || "C+".equals(grade)
                        || "B".equals(grade) || "B+".equals(grade)) {
                    findViewById(R.id.ll_use).setVisibility(View.VISIBLE);
                    selectTab(1);
                    loanParams.setType(1);
                } else {
                    findViewById(R.id.ll_use).setVisibility(View.VISIBLE);
                    selectTab(1);
                    loanParams.setType(1);
                }
            }
        } else if (pendingType == 1) {
            // The personal tab asked for earlier is applied unless the new grade is still "C-" or
            // is "D"; in those cases the tabs stay as they were.
            if (!"C-".equals(grade) && !"D".equals(grade)) {
                findViewById(R.id.ll_use).setVisibility(View.VISIBLE);
                selectTab(1);
                loanParams.setType(1);
            }
        } else if (pendingType == 2) {
            // The company tab asked for earlier is applied unless the new grade is still "C" or is
            // "D".
            if (!"C".equals(grade) && !"D".equals(grade)) {
                findViewById(R.id.ll_use).setVisibility(View.GONE);
                selectTab(2);
                loanParams.setType(2);
            }
        }
    }

    private void showUserInfo(UserInfo2 ui) {
        ArrayList<String> usetimeList = ui.getUseTimes();
        // The list is only stored on the row; it is read when the use-time picker opens.
        usetimeText.setTag(usetimeList);
    }

    private void loadUserInfo() {
        // Made on the calling thread, the main thread from onCreate, so the posted runnables
        // update views there.
        final Handler handler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final UserInfo2 ui = ApiClient.getUserInfo(ApplyLoanActivity.this);
                    // Only code 0 counts as success; any other code throws the exception built by
                    // Ka360Exception.run instead of showing the info.
                    if (ui.getCode() == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showUserInfo(ui);
                            }
                        });
                    } else {
                        throw Ka360Exception.run(new RuntimeException());
                    }
                } catch (Ka360Exception e) {
                    e.printStackTrace();
                    // The failure toast is posted to the main thread because this catch runs on
                    // the worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Ka360Toast.toast(ApplyLoanActivity.this, getString(R.string.msg_4), 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * 请求验证码
     */
    private void requestAuthCode() {
        // A blank or badly formed number gets the plain toast at the end and no request; a good
        // one is also stored in loanParams, and the worker sends it from there.
        String phone = phoneEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(phone) && RegexUtils.isMobileNO(phone)) {
            loanParams.setPhone(phone);
            if (!Ka360Helper.checkNetworkInfo(ApplyLoanActivity.this)) {
                Ka360Toast.toast(ApplyLoanActivity.this, getResources().getString(R.string.findback_modile_notNet));
            } else {
                // The button is disabled before the request so repeat taps cannot send a second
                // one; the countdown end or the failure path enables it again.
                authCodeButton.setClickable(false);
                authCodeButton.setBackgroundResource(R.drawable.cancel_button_normal);
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AuthCodeResponse response = ApiClient.requestAuthCode(ApplyLoanActivity.this, loanParams.getPhone());
                            if (response.getCode() == 0) {
                                L.D("authcode", "authcode received");
                                // Code 0 starts the countdown through message 0; the button stays
                                // disabled until the countdown ends.
                                countdownHandler.sendEmptyMessage(0);
                            } else if (response.getCode() == 16) {
                                countdownHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Ka360Toast.toast(ApplyLoanActivity.this, ResourceUtils.getString(ApplyLoanActivity.this, R.string.findback_modile_16), 1);
                                    }
                                });
                            } else {
                                throw Ka360Exception.run(new RuntimeException());
                            }
                        } catch (Ka360Exception e) {
                            e.printStackTrace();
                            countdownHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Ka360Toast.toast(ApplyLoanActivity.this, ResourceUtils.getString(ApplyLoanActivity.this, R.string.msg_4), 1);
                                    authCodeButton.setClickable(true);
                                    authCodeButton.setBackgroundResource(R.drawable.card_button_c);
                                    // Removing pending tick messages stops a countdown that is
                                    // already running, so it cannot later overwrite the restored
                                    // label.
                                    countdownHandler.removeMessages(1);
                                    authCodeButton.setText(ResourceUtils.getString(ApplyLoanActivity.this, R.string.get_code));
                                }
                            });
                        }
                    }
                });
            }
        } else {
            Toast.makeText(ApplyLoanActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first gap: amount, term, use (personal loans
     * only), priority, use time, phone, then code. A value of 0 means "not chosen", so a picker
     * code of 0 would also fail here.
     */
    private void submitApply() {
        if (loanParams.getMoney() == 0) {
            Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.choose_money_loan), 3);
        } else if (loanParams.getMonths() == 0) {
            Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.choose_time_loan), 3);
        } else if (loanParams.getType() == 1 && loanParams.getUse() == 0) {
            Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.choose_use_loan), 3);
        } else if ((loanParams.getPriority() == 0)) {
            Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.choose_priority_loan), 3);
        } else if ((loanParams.getUseTime() == 0)) {
            Ka360Toast.toast(this, getString(R.string.choose_usetime_loan), 3);
        } else {
            String phone = phoneEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(phone) && RegexUtils.isMobileNO(phone)) {
                loanParams.setPhone(phone);
                String authcode = ((EditText) findViewById(R.id.et_authcode)).getText().toString().trim();
                if (TextUtils.isEmpty(authcode)) {
                    Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.findback_yzm), 3);
                } else {
                    loanParams.setAuthCode(authcode);
                    if (!Ka360Helper.checkNetworkInfo(this)) {
                        Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.webview_error), 3);
                    }
                    // The loading dialog is shown only after every field check has passed, and
                    // each branch of the reply cancels it.
                    showLoadingDialog();
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final ApiResponse response = ApiClient.applyLoan(ApplyLoanActivity.this, loanParams);
                                // The reply is handled inside the runnable posted to
                                // countdownHandler, so the dialog, toasts and navigation all run
                                // on the main thread.
                                countdownHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response.getCode() == 0) {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.cancel();
                                                loadingDialog = null;
                                            }
                                            // Code 0 alone is not enough: only a message equal to
                                            // the victory string opens the success screen, whose
                                            // return with request 9004 is handled in
                                            // onActivityResult.
                                            if (ResourceUtils.getString(ApplyLoanActivity.this, R.string.victory).equals(response.getMessage())) {
                                                Intent it = new Intent(ApplyLoanActivity.this, ApplySuccessActivity.class);
                                                it.putExtra("money", loanParams.getMoney());
                                                it.putExtra("type", loanParams.getType());
                                                startActivityForResult(it, 9004);
                                            } else if ("您今天已经申请过了，请不要重复申请".equals(response.getMessage())) {
                                                showDuplicateDialog(response.getMessage());
                                            } else {
                                                Ka360Toast.toast(ApplyLoanActivity.this, response.getMessage(), 1);
                                            }
                                        } else if (response.getCode() == 12) {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.cancel();
                                                loadingDialog = null;
                                            }
                                            Ka360Toast.toast(ApplyLoanActivity.this, ResourceUtils.getString(ApplyLoanActivity.this, R.string.findback_modile_12111), 1);
                                        } else {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.cancel();
                                                loadingDialog = null;
                                            }
                                            Ka360Toast.toast(ApplyLoanActivity.this, ResourceUtils.getString(ApplyLoanActivity.this, R.string.msg_4), 1);
                                        }

                                    }
                                });
                            } catch (Ka360Exception e) {
                                e.printStackTrace();
                                countdownHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.cancel();
                                            loadingDialog = null;
                                        }
                                        Ka360Toast.toast(ApplyLoanActivity.this, ResourceUtils.getString(ApplyLoanActivity.this, R.string.msg_4), 1);
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.login_moblie_check), 3);
            }
        }
    }

    /**
     * Opens a modal spinner that stays up until submitApply's reply cancels it.
     */
    private void showLoadingDialog() {
        loadingDialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView because an AlertDialog installs its own layout when
        // it is first shown; content set afterwards replaces that layout.
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);

        Window window = loadingDialog
                .getWindow();
        window.setContentView(R.layout.dialog_for_loading3);

        ImageView loadingImageView = (ImageView) window
                .findViewById(R.id.iv_loading);

        // Rotates 0 to 360 degrees about the image centre, once per 1000 ms, with repeat count -1
        // (infinite) and a linear interpolator for even speed.
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setRepeatCount(-1);
        animation.setDuration(1000);

        LinearInterpolator lirInterpolator = new LinearInterpolator();
        animation.setInterpolator(lirInterpolator);

        loadingImageView.setAnimation(animation);
        animation.start();

        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back events with repeat count 0 are consumed, so the user cannot dismiss the
                // spinner with back while the request runs; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.t_left:
                // Returns 9003 with the reloaded grade and close set to false only when the grade
                // changed; otherwise finish() leaves the default result.
                if (gradeChanged) {
                    Intent it = new Intent();
                    it.putExtra("loanGrade", loanGrade);
                    it.putExtra("close", false);
                    setResult(9003, it);
                }
                finish();
                break;
            case R.id.iv_title_rapidly:
                if (loan != null && !TextUtils.isEmpty(loan.getUrl())) {
                    Intent intent = new Intent(ApplyLoanActivity.this, WebViewActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("url", loan.getUrl());
                    // The page URL and script body come from the LoanInfo; the title is left
                    // empty.
                    intent.putExtra("script_body",loan.getScriptBody());
                    startActivity(intent);
                }

                break;
            case R.id.tv_personal:
                // Only grade "C-" blocks the personal tab: it records pendingType 1 and offers the
                // rating screen, so the tab can be applied after a reload. Every other grade
                // switches at once and shows the use row.
                if (loanParams.getType() != 1) {
                    if ("C-".equals(grade)) {
                        pendingType = 1;
                        showCompleteInfoDialog("还需要完善部分信息才能申请个人贷款");
                    } else if ("C".equals(grade) || "C+".equals(grade) || "B".equals(grade) || "B+".equals(grade)) {
                        loanParams.setType(1);
                        selectTab(1);
                        findViewById(R.id.ll_use).setVisibility(View.VISIBLE);
                    } else {
                        loanParams.setType(1);
                        selectTab(1);
                        findViewById(R.id.ll_use).setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.tv_company:
                // Only grade "C" blocks the company tab, recording pendingType 2; every other
                // grade switches at once and hides the use row.
                if (loanParams.getType() != 2) {
                    if ("C".equals(grade)) {
                        pendingType = 2;
                        showCompleteInfoDialog("还需要完善部分信息才能申请企业贷款");
                    } else if ("C-".equals(grade) || "C+".equals(grade) || "B".equals(grade) || "B+".equals(grade)) {
                        loanParams.setType(2);
                        selectTab(2);
                        findViewById(R.id.ll_use).setVisibility(View.GONE);
                    } else {
                        loanParams.setType(2);
                        selectTab(2);
                        findViewById(R.id.ll_use).setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.ll_money: // 金额
                String moneyvalue = moneyText.getText().toString();
                // The tag holds the upper bound from showLoanGrade, not the current choice; the
                // current choice is read back from the row text.
                int _money = (Integer) moneyText.getTag();
                int w = _money / 10000;
                ArrayList<String> items1 = new ArrayList<String>();
                int index1 = 0;
                // Ten-thousand steps run from 0 to the bound, keeping 0 to 3 and then every
                // multiple of 5. A bound of 120000 gives w 12 and the items 0, 1, 2, 3, 5, 10.
                // index1 points at the last kept item whose label starts the current text, so
                // "5万3千" gives 4; an unlisted "4万" gives 3, the nearest lower item.
                for (int i = 0; i <= w; i++) {
                    if (i <= 3 || i % 5 == 0) {
                        items1.add(i + ResourceUtils.getString(ApplyLoanActivity.this, R.string.measure_wan));
                    }
                    if (moneyvalue.startsWith(i + ResourceUtils.getString(ApplyLoanActivity.this, R.string.measure_wan))) {
                        index1 = items1.size() - 1;
                    }
                }
                ArrayList<String> items2 = new ArrayList<String>();
                for (int i = 0; i < 10; i++) {
                    items2.add(i + "千");
                }
                int index2 = 0;
                if (moneyvalue.contains("千")) {
                    // The thousands digit sits between the ten-thousand unit and the thousand
                    // sign, and the +1 skips exactly one character: "5万3千" yields "3". With no
                    // ten-thousand part, indexOf gives -1, so "3千" also yields "3".
                    String price = moneyvalue.substring(moneyvalue.indexOf(ResourceUtils.getString(ApplyLoanActivity.this, R.string.measure_wan)) + 1, moneyvalue.indexOf("千"));
                    index2 = Integer.parseInt(price);
                }
                AppManager.getInstance().showDoublePicker(
                        this,
                        R.id.ll_money,
                        this,
                        items1, items2, index1, index2);
                break;
            case R.id.ll_month: // 贷款期限
            {
                String monthvalue = monthText.getText().toString();
                // The row text must read as a number followed by "个月", which showLoanGrade and
                // onPickerConfirmed always write; "18个月" gives y 1 and m 6 as the starting picker
                // positions.
                int value = Integer.parseInt(monthvalue.substring(0, monthvalue.indexOf("个月")));

                int y = value / 12;
                int m = value % 12;

                // The year column runs from 0 to the bound's whole years, so a bound of 36 months
                // offers 0 to 3 years; the month column always offers 0 to 11.
                int months = (Integer) monthText.getTag();
                int years = months / 12;

                ArrayList<String> items3 = new ArrayList<String>();
                for (int i = 0; i <= years; i++) {
                    items3.add(i + ResourceUtils.getString(ApplyLoanActivity.this, R.string.measure_nian));
                }
                ArrayList<String> items4 = new ArrayList<String>();
                for (int i = 0; i < 12; i++) {
                    items4.add(i + ResourceUtils.getString(ApplyLoanActivity.this, R.string.measure_yue));
                }
                AppManager.getInstance().showDoublePicker(
                        this,
                        view.getId(),
                        this,
                        items3, items4, y, m);
                break;
            }
            case R.id.ll_use: // 资金用途
            {
                // The list comes from the grade; its "code_label" items are split in
                // onPickerConfirmed.
                ArrayList<String> useItems = (ArrayList<String>) useText.getTag();
                AppManager.getInstance().showPicker(this,
                        view.getId(),
                        this, useItems, null);
                break;
            }
            case R.id.ll_priority: // 贷款优先
            {
                ArrayList<String> items3 = new ArrayList<String>();
                if (true) {
                    items3 = new ArrayList<String>();
                }
                items3.clear();
                // The code before "_" is the priority sent: 1 for a low rate, 2 for a fast payout.
                items3.add("1_利率低");
                items3.add("2_放贷快");
                AppManager.getInstance().showPicker(this,
                        view.getId(),
                        this, items3, null);
                break;
            }
            case R.id.ll_usetime: // 用款时间
            {
                // Empty until loadUserInfo succeeds.
                ArrayList<String> items5 = (ArrayList<String>) usetimeText.getTag();
                AppManager.getInstance().showPicker(this,
                        view.getId(),
                        this, items5, null);
                break;
            }
            case R.id.but_authcode: // 获取验证码
                requestAuthCode();
                break;
            case R.id.but_submit: // 提交申请
                submitApply();
                break;
        }
    }

    /**
     * Both buttons close the dialog; the one labelled with to_supplement opens RatingActivity with
     * request 9002, whose grade result can trigger reloadLoanGrade. The other only closes it and
     * leaves the tabs as they were.
     */
    private void showCompleteInfoDialog(String message) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);

        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_exit);

        Button okButton = (Button) window.findViewById(R.id.ok_btn);
        Button cancelButton = (Button) window.findViewById(R.id.cancle_btn);
        TextView textView = (TextView) window.findViewById(R.id.mytxt);
        okButton.setText(ResourceUtils.getString(this, R.string.add_card_next));
        cancelButton.setText(ResourceUtils.getString(this, R.string.to_supplement));
        textView.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                Intent intent = new Intent(ApplyLoanActivity.this, RatingActivity.class);
                startActivityForResult(intent, 9002);
            }
        });
    }

    /**
     * The single button closes the screen and returns the same results as a return from the
     * success screen: 9003 with close true if the grade changed, else 9102.
     */
    private void showDuplicateDialog(String message) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);

        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_button);

        Button okButton = (Button) window.findViewById(R.id.ok_btn);
        TextView textView = (TextView) window.findViewById(R.id.mytxt);
        textView.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                if (gradeChanged) {
                    Intent it = new Intent();
                    it.putExtra("loanGrade", loanGrade);
                    it.putExtra("close", true);
                    setResult(9003, it);
                } else {
                    setResult(9102);
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9002:
                // Only result 9000 carries a new grade; an equal grade is ignored, so gradeChanged
                // is set only by a real change.
                if (resultCode == 9000) {
                    String nowGrade = data.getStringExtra("grade");
                    if (!grade.equals(nowGrade)) {
                        gradeChanged = true;
                        reloadLoanGrade();
                    }
                }
                break;
            case 9004:
                // The success screen must return 9004, the same number as the request, for this
                // screen to close and report to its caller.
                if (resultCode == requestCode) {
                    if (gradeChanged) {
                        Intent it = new Intent();
                        it.putExtra("loanGrade", loanGrade);
                        it.putExtra("close", true);
                        setResult(9003, it);
                    } else {
                        setResult(9102);
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses through AppManager, the same singleton that shows the pickers, before the
        // activity is torn down.
        AppManager.getInstance().dismiss();
        super.onDestroy();
    }

    /**
     * Fetches the grade again after rating and lets showLoanGrade apply it, including any
     * pendingType; with no network it only shows a toast.
     */
    private void reloadLoanGrade() {
        if (!Ka360Helper.checkNetworkInfo(ApplyLoanActivity.this)) {
            Ka360Toast.toast(ApplyLoanActivity.this, getResources().getString(R.string.findback_modile_notNet));
        } else {
            // Made here on the main thread so the posted showLoanGrade touches views there.
            final Handler handler = new Handler();
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The field is assigned on the worker thread and read in the posted
                        // runnable. A non-zero code or an Ka360Exception leaves the screen as it
                        // was, with no message shown.
                        loanGrade = ApiClient.getLoanGrade(ApplyLoanActivity.this);
                        if (loanGrade.getCode() == 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoanGrade(loanGrade);
                                }
                            });
                        }
                    } catch (Ka360Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Turns a confirmed picker choice into row text and a LoanParams value; id is the row id
     * passed to showPicker or showDoublePicker.
     */
    @Override
    public void onPickerConfirmed(int id, String option1, String option2,
                                  int index1, int index2) {
        // Creates loanParams when the picker runs before showLoanGrade has set it up.
        if (loanParams == null) {
            loanParams = new LoanParams();
        }
        switch (id) {
            case R.id.ll_money:
                StringBuffer sb = new StringBuffer();
                // Index 0 in a column leaves that part out of the label.
                if (index1 != 0) {
                    sb.append(option1);
                }
                if (index2 != 0) {
                    sb.append(option2);
                }
                // Picking 5 ten-thousands at index 4 and 3 thousands at index 3 stores 50000 +
                // 3000 = 53000; picking 0 and 7 shows only the thousands part and stores 7000;
                // picking both at 0 gives empty text and 0, which submitApply rejects.
                int index = 0;
                String temp = option1.substring(0, option1.indexOf(ResourceUtils.getString(ApplyLoanActivity.this, R.string.measure_wan)));
                index += Integer.parseInt(temp) * 10000;
                if (StringUtils.isNotEmpty(option2)) {
                    String temp1 = option2.substring(0, option2.indexOf(ResourceUtils.getString(ApplyLoanActivity.this, R.string.measure_qian)));
                    index += Integer.parseInt(temp1) * 1000;
                }

                moneyText.setText(sb.toString());
                moneyText.setSelected(true);

                loanParams.setMoney(index);
                break;
            case R.id.ll_month:// 贷款期限

                int mIndex = 0;

                String mTemp = option1.substring(0, option1.indexOf(ResourceUtils.getString(ApplyLoanActivity.this, R.string.measure_nian)));

                // Years count twelve months each, so 1 year and 6 months stores 18 and shows
                // "18个月", the form the term row parses when it is opened again.
                mIndex += Integer.parseInt(mTemp) * 12;
                if (StringUtils.isNotEmpty(option2)) {
                    String temp2 = option2.substring(0, option2.indexOf(ResourceUtils.getString(ApplyLoanActivity.this, R.string.measure_yue)));

                    mIndex += Integer.parseInt(temp2);
                }

                monthText.setText(mIndex + "个月");
                monthText.setSelected(true);
                loanParams.setMonths(mIndex);
                break;
            case R.id.ll_use: // 资金用途
                // A "code_label" option shows the label and stores the code as an int; an option
                // with no "_" changes nothing.
                if (option1.contains("_")) {
                    String[] useDatas = option1.split("_");
                    useText.setText(useDatas[1]);
                    useText.setSelected(true);
                    useText.setVisibility(View.VISIBLE);
                    // Integer.parseInt fails on a code that is not a whole number, so the options
                    // must carry numeric codes.
                    int use = Integer.parseInt(useDatas[0]);
                    loanParams.setUse(use);
                }
                break;
            case R.id.ll_priority: // 贷款优先
                if (option1.contains("_")) {
                    String[] priorDatas = option1.split("_");
                    priorityText.setText(priorDatas[1]);
                    priorityText.setSelected(true);
                    priorityText.setVisibility(View.VISIBLE);
                    int prior = Integer.parseInt(priorDatas[0]);
                    loanParams.setPriority(prior);
                }
                break;
            case R.id.ll_usetime: // 用款时间
                // Same split as the use row; the code becomes the use time that submitApply
                // requires to be non-zero.
                if (option1.contains("_")) {
                    String[] timeDatas = option1.split("_");
                    usetimeText.setText(timeDatas[1]);
                    usetimeText.setSelected(true);
                    int time = Integer.parseInt(timeDatas[0]);
                    loanParams.setUseTime(time);
                }
                break;
        }
    }
}
