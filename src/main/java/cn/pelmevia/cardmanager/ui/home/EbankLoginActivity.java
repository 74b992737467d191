/*
 * Hosts an online bank's login page in a WebView with JavaScript enabled and turns its navigations
 * into the next step. Intent extras give url, title, bank_id, requestFlag and ref. loadPage clears
 * any cached PushSession and loads the url, and EbankLoginWebViewClient restarts
 * EbankLoginTimeoutTask on every page start and cancels it when the page finishes. A type 8 push
 * arriving while this page is shown is stored in the application's PushSession for
 * EbankIdentifyCodeActivity to replay. Results from later pages either close this page with the
 * same result or reload the login page for another attempt.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Context;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.listener.PushListener;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.model.BaseMessage;
import cn.pelmevia.cardmanager.model.PushMessage;
import cn.pelmevia.cardmanager.model.PushSession;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;

public class EbankLoginActivity extends Ka360Activity implements View.OnClickListener, PushListener {
    ProgressBar progressBar;

    WebView webView;

    private View errorView;

    private Button backButton;
    Button titleButton;
    Button helpButton;

    private int bankId;


    Runnable timeoutTask;


    /**
     * The query string handed back as urlInfo or stored with a cached push; for example, refValue
     * 5 gives "ref=5".
     */
    String refParam;

    private String url = "";
    private String title = "";

    /**
     * True after the page followed an ordinary link, so the title back button steps back in the
     * WebView instead of leaving.
     */
    boolean navigatedBack = false;

    /**
     * A page that starts but does not finish within 6000 ms is stopped, and the no network view is
     * shown.
     */
    int timeoutMillis = 6 * 1000;
    Handler handler = new Handler();
    /**
     * -1 when the extra is absent; only then is the help button shown and the code page opened.
     */
    int requestFlag = -1;

    /**
     * Echoed back to the caller as "ref=" followed by this value; -1 when the extra is absent.
     */
    int refValue;

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebank_login_webview);

        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
            L.D("url", url);
            title = getIntent().getExtras().getString("title");
            bankId = getIntent().getExtras().getInt("bank_id");
            requestFlag = getIntent().getIntExtra("requestFlag", -1);
            refValue = getIntent().getIntExtra("ref", -1);
        }

        backButton = (Button) findViewById(R.id.t_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleButton = (Button) findViewById(R.id.t_center);
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setText(title);

        progressBar = (ProgressBar) findViewById(R.id.t_right_pro);
        progressBar.setVisibility(View.VISIBLE);

        helpButton = (Button) findViewById(R.id.t_right);
        helpButton.setText(ResourceUtils.getString(this, R.string.ebank_help));
        helpButton.setTextColor(ResourceUtils.getColor(this, R.color.white));
        helpButton.setOnClickListener(this);
        helpButton.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.mywebview);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Created once and reused, so removeCallbacks in the WebView client always targets the
        // same posted instance.
        timeoutTask = new EbankLoginTimeoutTask(this);

        webView.setWebChromeClient(new EbankLoginChromeClient(this));

        // Without a network, the error view replaces the WebView and nothing is loaded; tapping
        // its image retries.
        if (!Ka360Helper.checkNetworkInfo(EbankLoginActivity.this)) {
            showNoNetwork(getResources().getString(R.string.webview_no));
        } else {
            loadPage();
        }

        webView.setWebViewClient(new EbankLoginWebViewClient(this));
    }

    final void showLoginFailDialog(String message) {
        final AlertDialog dialog = new AlertDialog.Builder(EbankLoginActivity.this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_for_ensure);
        Button rightBtn = (Button) window.findViewById(R.id.but_ebankweb_ok);
        rightBtn.setText(getResources().getString(R.string.login_ebank_fail_kit));
        TextView tvInput = ((TextView) window.findViewById(R.id.tv_ebankweb_codefail));
        tvInput.setText(message);
        rightBtn.setOnClickListener(new EbankLoginFailDialogListener(this, dialog));
    }


    @SuppressWarnings("deprecation")
    final void showConfirmDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_confirm);
        TextView tv = (TextView) window.findViewById(R.id.mytxt);
        tv.setText(message);
        Button okBtn = (Button) window.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new EbankConfirmDialogListener(this, dialog));
    }

    private void loadPage() {
        Ka360Context ka360 = (Ka360Context) getApplication();
        // Clearing the cached push first keeps a push from an earlier attempt from being replayed
        // on the code page.
        ka360.setPushSession(null);
        webView.clearView();
        webView.loadUrl(url);
        // Only has an effect once the error view has been inflated.
        hideNoNetwork();
    }

    /**
     * Only type 8 is kept, as a pending PushSession with the current refParam; other types are
     * ignored.
     */
    @Override
    public void onPushMessage(int type, BaseMessage message) {
        switch (type) {
            case 8:
                PushSession pushSession = new PushSession();
                pushSession.setPending(true);
                pushSession.setMessage((PushMessage) message);
                pushSession.setUrlInfo(refParam);
                Ka360Context ka360 = (Ka360Context) getApplication();
                ka360.setPushSession(pushSession);
                break;
            default:

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_left:
                // Undoes one link step and restores the original title; the help button returns
                // only when requestFlag is -1.
                if (navigatedBack) {
                    navigatedBack = false;
                    webView.goBack();
                    titleButton.setText(title);
                    if (requestFlag == -1) {
                        helpButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    Intent intent = new Intent();
                    // Leaving returns result 1 with urlInfo set to "ref=" plus refValue, the same
                    // as the hardware back key.
                    refParam = "ref=" + refValue;
                    intent.putExtra("urlInfo", refParam);
                    setResult(1, intent);
                    finish();
                    overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
                }
                break;
            // Opens the bank's help page for bankId in a separate WebViewActivity.
            case R.id.t_right:
                Intent intent = new Intent();
                String url = "https://www.bankcards.example/api/wy/bankhelp.do?bankId=" + bankId;
                intent.putExtra("url", url);
                intent.putExtra("title", ResourceUtils.getString(this, R.string.ebank_help));
                intent.setClass(getApplicationContext(), WebViewActivity.class);
                startActivity(intent);
                break;
            // The retry image in the error view reloads the page when a network is available;
            // otherwise only a toast appears.
            case R.id.no_network_image:
                if (!Ka360Helper.checkNetworkInfo(EbankLoginActivity.this)) {
                    Ka360Toast.toast(getApplicationContext(), getResources().getString(R.string.webview_no_show));
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    loadPage();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the code page or a later page: 0 is passed up and closes this page, 1
        // reloads the login page, and -1 is passed up with its data.
        switch (resultCode) {
            case 0:
                setResult(0);
                finish();
                break;
            case 1:
                webView.stopLoading();
                webView.clearView();
                if (!Ka360Helper.checkNetworkInfo(EbankLoginActivity.this)) {
                    showNoNetwork(getResources().getString(R.string.webview_no));
                } else {
                    loadPage();
                }
                break;
            case 200:
                // For request code 110 the result is passed up and finish is called; the reload
                // below runs in either case.
                if (requestCode == 110) {
                    setResult(resultCode);
                    finish();
                }
                webView.stopLoading();
                webView.clearView();
                if (!Ka360Helper.checkNetworkInfo(EbankLoginActivity.this)) {
                    showNoNetwork(getResources().getString(R.string.webview_no));
                } else {
                    loadPage();
                }
                break;
            case -1:
                setResult(-1, data);
                finish();
            default:
                break;
        }

    }

    @SuppressWarnings("deprecation")
    final void showNoNetwork(String message) {
        // The ViewStub can inflate only once, so the view is kept and later calls only switch
        // visibility. The message is set only on that first inflation; every caller here passes
        // webview_no.
        if (errorView != null) {
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            helpButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);

            ViewStub stub = (ViewStub) findViewById(R.id.viewStub);
            errorView = stub.inflate();
            errorView.setVisibility(View.VISIBLE);
            TextView webNo = (TextView) findViewById(R.id.webview_no);
            webNo.setText(message);
            progressBar.setVisibility(View.GONE);

            errorView.findViewById(R.id.no_network_image).setOnClickListener(this);
            ImageView noNetworkImage = (ImageView) errorView.findViewById(R.id.imageView_no);
            noNetworkImage.setImageResource(R.drawable.nonetwork);
            // The nonetwork drawable is cast to AnimationDrawable and started, so it must be an
            // animation list.
            AnimationDrawable drawable = (AnimationDrawable) noNetworkImage.getDrawable();
            drawable.start();
        }
    }

    private void hideNoNetwork() {
        if (errorView != null) {
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Same exit as the title back button when no link was followed: result 1 with the ref
        // string, then the reverse animation.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            refParam = "ref=" + refValue;
            intent.putExtra("urlInfo", refParam);
            setResult(1, intent);
            finish();
            overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 网银页在 timeoutMillis 内没有打开: 停下并显示无网络页
     */
    static class EbankLoginTimeoutTask implements Runnable {
        private final EbankLoginActivity activity;

        EbankLoginTimeoutTask(EbankLoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.webView.stopLoading();
            activity.showNoNetwork(activity.getResources().getString(R.string.webview_no));
        }
    }

    /**
     * 进度满时收起标题栏的进度; 网页的提示框用本应用的确认框显示
     */
    static class EbankLoginChromeClient extends WebChromeClient {
        private final EbankLoginActivity activity;

        EbankLoginChromeClient(EbankLoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden only at 100; onPageFinished hides it too.
            if (newProgress == 100) {
                activity.progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert is confirmed at once so the page script continues while the app's own
            // dialog shows the text. Returning true stops the WebView from showing its default
            // alert.
            activity.showConfirmDialog(message);
            result.confirm();
            return true;
        }
    }

    /**
     * 网银页的跳转: 登录后要验证码(.../ebank/code?参数)时, 从加卡进来的打开验证码页(请求码 110, 参数即 urlInfo),
     * 从更新账单进来的(requestFlag 不是 -1)带着 ref 与会话 id 返回; 登录失败(.../ebank/fail?message=)弹出原因;
     * 其它页面在本页打开, 标题栏返回键先回到上一页
     */
    static class EbankLoginWebViewClient extends WebViewClient {
        private final EbankLoginActivity activity;

        EbankLoginWebViewClient(EbankLoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Removing before posting leaves at most one timeout pending; each page start restarts
            // the 6 s window.
            activity.handler.removeCallbacks(activity.timeoutTask);
            activity.handler.postDelayed(activity.timeoutTask, activity.timeoutMillis);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.handler.removeCallbacks(activity.timeoutTask);
            activity.progressBar.setVisibility(View.GONE);
            // The help button appears only in the requestFlag -1 flow and only on the login page
            // itself, not after following a link.
            if (activity.requestFlag == -1 && !activity.navigatedBack) {
                activity.helpButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // A URL without a path is treated as having an empty path and falls through to the
            // plain load branch.
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (path.endsWith("/ebank/code")) {
                if (activity.requestFlag == -1) {
                    // For ".../ebank/code?bankId=3&sessionId=s1", the encoded query is kept in
                    // refParam, and the decoded one, "bankId=3&sessionId=s1", becomes urlInfo for
                    // the code page.
                    activity.refParam = uri.getEncodedQuery();
                    Intent intent = new Intent(activity, EbankIdentifyCodeActivity.class);
                    intent.putExtra("urlInfo", uri.getQuery());
                    activity.startActivityForResult(intent, 110);
                    activity.overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
                } else {
                    // For refValue 7 and sessionId s1, this returns "ref=7&sessionId=s1" to the
                    // caller with result 1.
                    activity.refParam = "ref=" + activity.refValue + "&sessionId=" + uri.getQueryParameter("sessionId");
                    Intent intent = new Intent();
                    intent.putExtra("urlInfo", activity.refParam);
                    activity.setResult(1, intent);
                    activity.finish();
                }
            } else if (path.endsWith("/ebank/fail")) {
                // The message query parameter is decoded and shown, and the WebView stays on the
                // current page.
                activity.showLoginFailDialog(uri.getQueryParameter("message"));
            } else {
                // Any other URL loads in this same WebView and marks the page as navigated, so the
                // title back button steps back.
                activity.navigatedBack = true;
                activity.helpButton.setVisibility(View.GONE);
                view.loadUrl(url);
            }
            // Every branch handles the URL itself, so the WebView is never left to load it on its
            // own.
            return true;
        }
    }

    /**
     * 登录失败的提示: 关上后留在登录页重填
     */
    static class EbankLoginFailDialogListener implements View.OnClickListener {
        private final EbankLoginActivity activity;
        private final AlertDialog dialog;

        EbankLoginFailDialogListener(EbankLoginActivity activity, AlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // The progress bar is hidden so the user can fill in the form again on the same page.
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 网页提示的确认框: 关上
     */
    static class EbankConfirmDialogListener implements View.OnClickListener {
        private final AlertDialog dialog;

        EbankConfirmDialogListener(EbankLoginActivity activity, AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}
