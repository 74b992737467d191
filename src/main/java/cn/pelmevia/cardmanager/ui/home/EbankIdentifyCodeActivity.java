/*
 * Handles the verification-code step of an online bank login after the login page hands over a
 * session id. onCreate parses the urlInfo query string into urlParams, builds a one-card cardList,
 * shows a spinner and posts EbankCodeTimeoutTask for codeWaitTime seconds. A type 8 push with code
 * 0 for the same session starts a background fetch of the code image; so does such a push that the
 * application cached in its PushSession before this page opened. Background tasks on
 * ThreadPoolUtils report through EbankIdentifyCodeHandler: what 1 carries the image, 2 a verified
 * code that opens BillBaseActivity with request code 110, and 3 an error text for showErrorDialog.
 * Leaving by either back control or by the error dialog cancels the server session and returns
 * result 1.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Context;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.db.BankManager;
import cn.pelmevia.cardmanager.listener.PushListener;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.model.BankBill;
import cn.pelmevia.cardmanager.model.BaseMessage;
import cn.pelmevia.cardmanager.model.ErrorMessage;
import cn.pelmevia.cardmanager.model.PushMessage;
import cn.pelmevia.cardmanager.model.PushSession;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.BillBaseActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EbankIdentifyCodeActivity extends Ka360Activity implements
        View.OnClickListener, PushListener {
    public Button leftButton;

    public Button centerButton;

    public Button rightButton;

    private Button finishButton;

    ImageView authCodeImage;

    private ImageView refreshImage;

    private ImageView progressImage;

    private TextView bankNameView;

    private TextView accountNumView;

    private LinearLayout codeLayout;

    EditText verifyEditText;

    Map<String, String> urlParams;

    private int waitSeconds;

    /**
     * When true, a matching push is handled as soon as it arrives; when false, it is stored in
     * pendingResult instead. It turns false after a cached push was handled in onCreate.
     * onActivityResult result 1 replays the stored push and sets it back to true.
     */
    boolean pushPending = true;

    private BaseMessage pendingResult;
    /**
     * Together with clickEnabled this debounces clicks: a click within 2000 ms of lastClickTime is
     * ignored, see onClick.
     */
    private long lastClickTime = 0; // 上次点击按钮的系统时间
    private boolean clickEnabled = true; // 是否可以点击按钮

    /**
     * The pending code timeout. It is removed when an image arrives, when the page finishes, or on
     * the back controls.
     */
    Runnable refreshTask;

    /**
     * Holds exactly one card, built from the URL parameters and passed on as listBanks.
     */
    ArrayList<BankBill> cardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebank_identifycode);
        String result = getIntent().getStringExtra("urlInfo");
        L.I("info","结果为：" + result);
        // For example, "bankId=3&cardType=1&sessionId=s1" yields a map with those three keys. A
        // parse failure yields null, and the page then closes with result 1 after a toast.
        urlParams = parseUrlParams(result);
        if (urlParams == null) {
            Ka360Toast.toast(this,"网络出现异常，请返回重试");
            setResult(1);
            finish();
            return;
        }
        cardList = new ArrayList<BankBill>();
        BankBill bankBill = new BankBill();
        bankBill.setAccountName(urlParams.get("accountName"));
        bankBill.setUserId(urlParams.get("userId"));
        // bankId, cardType and later codeWaitTime go through Integer.parseInt, so they must be
        // present and numeric.
        bankBill.setBankId(Integer.parseInt(urlParams.get("bankId")));
        bankBill.setCardType(Integer.parseInt(urlParams.get("cardType")));
        bankBill.setSessionId(urlParams.get("sessionId"));
        cardList.add(bankBill);

        initViews();
        showBankInfo();

        refreshTask = new EbankCodeTimeoutTask(this);
        // waitSeconds is set inside showBankInfo, so that call must come first; codeWaitTime 30
        // posts the timeout 30000 ms later.
        handler.postDelayed(refreshTask, waitSeconds * 1000);

        Ka360Context ka360 = (Ka360Context) getApplication();
        PushSession session = ka360.getPushSession();
        // 处理进入本页面之前已经收到并缓存的push
        if (session != null && session.isPending()) {
            session.consume();
            PushMessage message = session.getMessage();
            L.I("push", "第二个页面收到的push，，，，，");
            handlePushResult(message);
            ka360.setPushSession(null);
            pushPending = false;
        }
    }

    /**
     * Splits on & and then on =, keeping the first two parts of each pair: "a=b=c" maps a to b,
     * and a repeated key keeps its last value. A pair such as "a" or "a=" leaves no second part.
     * That exception, like a null url, is caught and turns the whole result into null.
     */
    private HashMap parseUrlParams(String url) {
        HashMap<String, String> requestMap= null;
        try {
            String[] parameters = url.split("\\&");
            requestMap = new HashMap<String, String>();
            for (int i = 0; i < parameters.length; i++) {
                String[] split = parameters[i].split("\\=");
                requestMap.put(split[0], split[1]);
            }

        } catch (Exception e) {
            L.E(e.getMessage());
            requestMap = null;
        }
        return requestMap;
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        leftButton = (Button) findViewById(R.id.t_left);
        centerButton = (Button) findViewById(R.id.t_center);
        rightButton = (Button) findViewById(R.id.t_right);

        centerButton.setText(R.string.input_verify_code);
        //显示导航的title
        centerButton.setVisibility(View.VISIBLE);
        //显示导航内容
        leftButton.setVisibility(View.VISIBLE);

        finishButton = (Button) findViewById(R.id.ebank_finish_bt);
        verifyEditText = (EditText) findViewById(R.id.et_ebank_verification);
        authCodeImage = (ImageView) findViewById(R.id.iv_ebank_three_authcode);
        refreshImage = (ImageView) findViewById(R.id.iv_ebank_three_refresh);
        bankNameView = (TextView) findViewById(R.id.tv_ebank_three_name);
        accountNumView = (TextView) findViewById(R.id.tv_ebank_three_num);
        progressImage = (ImageView) findViewById(R.id.iv_ebank_three_progress);
        codeLayout = (LinearLayout) findViewById(R.id.ll_ebank_three_code);

        finishButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        refreshImage.setOnClickListener(this);

        // The page starts in the waiting state with the spinner until a code image arrives.
        setViewState(0);
    }

    private void showBankInfo() {
        int bankId = Integer.parseInt(urlParams.get("bankId"));
        String bankName = BankManager.getInstance(this).getBank(bankId).getName();
        bankNameView.setText(bankName);
        accountNumView.setText(urlParams.get("accountName"));
        //用户输入验证码的提示
        verifyEditText.setHint(ResourceUtils.getString(this, R.string.ebank_verification_hint_before));
        waitSeconds = Integer.parseInt(urlParams.get("codeWaitTime"));
    }

    private void queryResult() {
        ThreadPoolUtils.execute(new EbankQueryResultTask(this));
    }

    /**
     * The single session id is wrapped in a list because the cancel call takes a list. The network
     * call runs on the thread pool and its errors are only logged.
     */
    final void cancelSession() {
        String sessionId = urlParams.get("sessionId");
        L.I("sessionId", "sessionId为：:::" + sessionId);
        final List<String> sessionIds = new ArrayList<String>();
        sessionIds.add(sessionId);

        if (sessionIds != null && sessionIds.size() > 0) {
            ThreadPoolUtils.execute(new EbankCancelSessionTask(this, sessionIds));
        }
    }

    private void verifyCode(final String code) {
        ThreadPoolUtils.execute(new EbankVerifyCodeTask(this, code));
    }

    private void refreshCode() {
        ThreadPoolUtils.execute(new EbankRefreshCodeTask(this));
    }

    /**
     * Created when the activity object is built, so it exists before onCreate posts to it; it is
     * bound to the looper of the constructing thread.
     */
    Handler handler = new EbankIdentifyCodeHandler(this);

    @SuppressWarnings("deprecation")
    @Override
    public void onPushMessage(int type, BaseMessage message) {
        // Both cases below ignore pushes and errors for any other session id.
        String sessionId = urlParams.get("sessionId");

        switch (type) {
            case 8:
                PushMessage pushResult = (PushMessage) message;
                if (sessionId != null && sessionId.equals(pushResult.getSessionId())) {
                    if (pushPending) {
                        handlePushResult(message);
                    } else {
                        pushPending = true;
                        // The push is kept until onActivityResult result 1 replays it.
                        pendingResult = message;
                    }
                }
                break;
            case 11:
                ErrorMessage error = (ErrorMessage) message;
                if (sessionId != null && sessionId.equals(error.getSessionId())) {
                    L.I("code", "11服务器异常：" + message.getMessage());
                    // A server error for this session (type 11) shows the identify error dialog,
                    // whose button ends the session.
                    showErrorDialog(ResourceUtils.getString(getApplicationContext(),
                            R.string.ebank_identify_error));
                }
                break;
            default:
                break;
        }
    }

    private void handlePushResult(BaseMessage message) {
        // Code 0 means the bank has a code ready, so the image is fetched without asking for a new
        // one; any other code shows the refresh failure.
        if (message.getCode() == 0) {
            queryResult();
        } else {
            showErrorDialog(ResourceUtils.getString(
                    getApplicationContext(),
                    R.string.ebank_web_refcode_fail));
        }
    }

    @SuppressWarnings("deprecation")
    final void showErrorDialog(String message) {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_for_ensure);
            Button righBtn = (Button) window.findViewById(R.id.but_ebankweb_ok);
            righBtn.setText(R.string.add_ebank_three_back);
            TextView tv = ((TextView) window.findViewById(R.id.tv_ebankweb_codefail));
            tv.setText(message);
            righBtn.setOnClickListener(new EbankIdentifyErrorDialogListener(this, dialog));
        } catch (Exception e) {
            L.E(e.getMessage());
        }
    }

    /**
     * State 0 is waiting: the spinner rotates linearly, the input is cleared and the before-hint
     * is shown. State 1 is ready: the spinner is stopped and hidden, and the code area is shown
     * with the input hint.
     */
    private void setViewState(int stateFlag) {
        switch (stateFlag) {
            case 0:
                codeLayout.setVisibility(View.GONE);
                progressImage.setVisibility(View.VISIBLE);
                Animation operatingAnim = AnimationUtils
                        .loadAnimation(this, R.anim.rotate_self);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                progressImage.startAnimation(operatingAnim);
                verifyEditText.setText("");
                verifyEditText.setHint(ResourceUtils.getString(this,
                        R.string.ebank_verification_hint_before));
                break;
            case 1:
                progressImage.clearAnimation();
                codeLayout.setVisibility(View.VISIBLE);
                progressImage.setVisibility(View.GONE);
                verifyEditText.setHint(ResourceUtils.getString(this,
                        R.string.ebank_verification_hint));
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Trace: a click at 0 ms runs. One at 1500 ms is ignored, moves lastClickTime to 1500 and
        // disables further updates. One at 3000 ms is ignored without moving it. One at 3600 ms
        // runs again because 2100 ms have passed.
        if ((System.currentTimeMillis() - lastClickTime) < 2000) {
            if (clickEnabled) {
                clickEnabled = false;
                lastClickTime = System.currentTimeMillis();
            }
        } else {
            clickEnabled = true;
            lastClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.iv_ebank_three_refresh:
                    // Refreshing shows the spinner first, so the old image is hidden while a new
                    // one is fetched.
                    setViewState(0);
                    refreshCode();
                    break;
                case R.id.ebank_finish_bt:
                    // The keyboard is hidden before validation so it does not cover a toast or the
                    // next page.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(verifyEditText.getWindowToken(), 0);
                    String code = verifyEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        Ka360Toast.toast(this,
                                ResourceUtils.getString(getApplicationContext(),
                                        R.string.findback_yzm_input));
                    } else if (code.matches("[a-zA-Z0-9]{4,8}")) {
                        verifyCode(code);
                    } else {
                        Ka360Toast.toast(this,
                                ResourceUtils.getString(getApplicationContext(),
                                        R.string.findback_yzm_regex));
                    }
                    break;
                case R.id.t_left:
                    cancelSession();
                    handler.removeCallbacks(refreshTask);
                    setResult(1);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results from BillBaseActivity. Results 0 and 200 are passed up and close this
        // page, 300 closes it with result 1, and 1 returns to the waiting state for another code.
        switch (resultCode) {
            case 0:
                setResult(0);
                finish();
                break;
            case 1:
                L.I("code", "这里执行了没有啊aaaaaa");
                verifyEditText.setText(null);
                setViewState(0);
                // A push kept by onPushMessage is replayed now that this page is visible again;
                // with nothing stored, only the state reset happens.
                if (pushPending && pendingResult != null) {
                    // pendingResult is null when no push was stored, and nothing is handled then.
                    handlePushResult(pendingResult);
                }
                pushPending = true;
                break;
            case 300:
                setResult(1);
                finish();
                break;
            // 直接关闭页面
            case 200:
                L.I("result", "加卡页面3");
                setResult(resultCode);
                finish();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Same exit as the title back button, plus the reverse animation; only the key-down acts.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            cancelSession();
            handler.removeCallbacks(refreshTask);
            setResult(1);
            finish();
            overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // refreshTask is still null when onCreate finishes early on a parse failure, hence the
        // check. Removing it keeps the timeout dialog from appearing after the page has closed.
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * 界面线程上处理后台任务的结果: 1 显示验证码图片, 2 验证码已交给银行, 打开导入动画页等结果, 3 失败提示
     */
    static class EbankIdentifyCodeHandler extends Handler {
        private final EbankIdentifyCodeActivity activity;

        EbankIdentifyCodeHandler(EbankIdentifyCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Background tasks can report after the page has started closing; those messages are
            // dropped.
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // An arriving image cancels the code timeout, so a later timeout dialog cannot
                    // replace the shown code.
                    removeCallbacks(activity.refreshTask);
                    activity.authCodeImage.setImageBitmap((Bitmap) msg.obj);
                    activity.setViewState(1);
                    break;
                case 2:
                    BankBill bankBill = activity.cardList.get(0);
                    // The bank name comes from the displayed text because the URL parameters carry
                    // only the bank id.
                    bankBill.setBankName(activity.bankNameView.getText().toString());
                    Intent intent = new Intent(activity, BillBaseActivity.class);
                    intent.putExtra("from", "EbankIdentifyCodeActivity");
                    intent.putExtra("listBanks", activity.cardList);
                    activity.startActivityForResult(intent, 110);
                    break;
                case 3:
                    activity.showErrorDialog((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 取本会话的验证码图片(refresh 为 true 时换一个新的)
     */
    static class EbankRefreshCodeTask implements Runnable {
        final EbankIdentifyCodeActivity activity;
        /**
         * Passed to ebankCode as its last argument: true for a manual refresh, false in
         * EbankQueryResultTask.
         */
        boolean refresh = true;

        EbankRefreshCodeTask(EbankIdentifyCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Bitmap image = null;
            try {
                image = ApiClient.ebankCode(activity, activity.urlParams.get("sessionId"), refresh);
            } catch (Ka360Exception e) {
                L.E(e.getMessage());
            }
            // A null image covers both a null return and a caught exception, and both show the
            // refresh failure text.
            if (image != null) {
                activity.handler.obtainMessage(1, image).sendToTarget();
            } else {
                activity.handler.obtainMessage(3, ResourceUtils.getString(activity, R.string.ebank_web_refcode_fail)).sendToTarget();
            }
        }
    }

    /**
     * 推送说验证码已就绪: 取验证码图片
     */
    static class EbankQueryResultTask extends EbankRefreshCodeTask {
        EbankQueryResultTask(EbankIdentifyCodeActivity activity) {
            super(activity);
            refresh = false;
        }
    }

    /**
     * 把输入的验证码交给银行; 收下后(结果稍后由推送告知)打开导入动画页
     */
    static class EbankVerifyCodeTask implements Runnable {
        private final EbankIdentifyCodeActivity activity;
        private final String code;

        EbankVerifyCodeTask(EbankIdentifyCodeActivity activity, String code) {
            this.activity = activity;
            this.code = code;
        }

        @Override
        public void run() {
            // Stays -1 if the call throws, so both a failure and a non-zero result take the error
            // path.
            int result = -1;
            try {
                result = ApiClient.ebankVerify(activity, activity.urlParams.get("sessionId"), code).getResult();
            } catch (Ka360Exception e) {
                L.E(e.getMessage());
            }
            if (result == 0) {
                activity.handler.sendEmptyMessage(2);
            } else {
                activity.handler.obtainMessage(3, ResourceUtils.getString(activity, R.string.ebank_identify_error)).sendToTarget();
            }
        }
    }

    /**
     * 离开时结束服务器上的会话
     */
    static class EbankCancelSessionTask implements Runnable {
        private final EbankIdentifyCodeActivity activity;
        private final List<String> sessionIds;

        EbankCancelSessionTask(EbankIdentifyCodeActivity activity, List<String> sessionIds) {
            this.activity = activity;
            this.sessionIds = sessionIds;
        }

        @Override
        public void run() {
            try {
                ApiClient.ebankCancel(activity, sessionIds);
            } catch (Ka360Exception e) {
                L.E(e.getMessage());
            }
        }
    }

    /**
     * 等了 codeWaitTime 秒仍没有验证码
     */
    static class EbankCodeTimeoutTask implements Runnable {
        private final EbankIdentifyCodeActivity activity;

        EbankCodeTimeoutTask(EbankIdentifyCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the handler's thread once codeWaitTime seconds pass without the image
            // message cancelling it.
            activity.showErrorDialog(ResourceUtils.getString(activity, R.string.identify_code_overtime));
        }
    }

    /**
     * 出错提示的返回: 结束会话, 回到网银登录页重新登录
     */
    static class EbankIdentifyErrorDialogListener implements View.OnClickListener {
        private final EbankIdentifyCodeActivity activity;
        private final AlertDialog dialog;

        EbankIdentifyErrorDialogListener(EbankIdentifyCodeActivity activity, AlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The session is cancelled before leaving, and result 1 makes the login page reload
            // for another attempt.
            dialog.dismiss();
            activity.cancelSession();
            activity.setResult(1);
            activity.finish();
        }
    }
}
