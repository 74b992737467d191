/*
 * Opens a server-chosen betting web page in a WebView and closes itself when navigation reaches
 * one of the server's home address prefixes. onCreate builds the title bar and the offline panel,
 * then either shows that panel or calls sendRequest, which runs request on a pool thread and posts
 * the result back to the main thread. request and page are hooks: request fetches the page data
 * and page stores the address and prefixes and returns the result code, so a subclass can load
 * another page or change titleRes. The WebViewClient records the last finished URL, which the back
 * key compares with the entry address.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Lottery;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.ArrayList;

/**
 * 彩票：服务器给出的购彩网页（lotteyRequest），回到首页地址时关闭
 */
@SuppressLint("SetJavaScriptEnabled")
public class LotteryActivity extends Ka360Activity implements OnClickListener {

    // Java与JavaScript相互调用的接口名称
    private static final String interfaceName = "PelmeviaCai";

    private WebView myWebView;
    /**
     * Address of the last page that finished loading; onKeyDown compares it with url.
     */
    private String hoistory = "";
    /**
     * Entry page address, set only when sendRequest loads it.
     */
    private String url = "";

    private ProgressBar t_right_pro;
    private AnimationDrawable animationsacn;
    private LinearLayout no_network;
    private RelativeLayout frame_title;

    /** 首页地址前缀，由服务器给出 */
    private ArrayList<String> urlList = new ArrayList<String>();
    /**
     * Written by page on the pool thread and read in the posted runnable after request returns.
     */
    private String pageUrl;
    private ArrayList<String> pageBaseList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery);
        findViewById(R.id.t_left).setVisibility(View.VISIBLE);
        findViewById(R.id.t_left).setOnClickListener(this);
        frame_title = (RelativeLayout) findViewById(R.id.frame_title);

        Button t_center = (Button) findViewById(R.id.t_center);
        t_center.setVisibility(View.VISIBLE);
        // titleRes can be overridden, so a subclass reuses this screen with another title.
        t_center.setText(titleRes());

        t_right_pro = (ProgressBar) findViewById(R.id.t_right_pro);
        t_right_pro.setVisibility(View.VISIBLE);
        no_network = (LinearLayout) findViewById(R.id.no_network);
        findViewById(R.id.no_network_image).setOnClickListener(this);
        ImageView imageView_no = (ImageView) findViewById(R.id.imageView_no);
        // The layout's image must hold an AnimationDrawable or this cast fails; it animates while
        // the offline panel is shown.
        animationsacn = (AnimationDrawable) imageView_no.getDrawable();
        no_network.setVisibility(View.GONE);

        myWebView = (WebView) findViewById(R.id.mWebView);
        // Registers WebAppInterface under interfaceName so page scripts can reach it.
        myWebView.addJavascriptInterface(new WebAppInterface(), interfaceName);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                no_network.setVisibility(View.GONE);
                // Any navigation that starts at a home prefix closes the activity instead of
                // showing that page; see isHomeUrl for how prefixes match.
                if (isHomeUrl(url)) {
                    finish();
                }
                t_right_pro.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hoistory = url;
                // The native title bar is hidden once a page finishes, and nothing in this class
                // shows it again.
                frame_title.setVisibility(View.GONE);
                t_right_pro.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the WebView is hidden and the offline panel animated; tapping
                // its image retries through onClick.
                myWebView.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                animationsacn.start();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // With no network at start, no request is made until the user taps the retry image.
        if (!Ka360Helper.checkNetworkInfo(this)) {
            myWebView.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            animationsacn.start();
        } else {
            sendRequest();
        }
    }

    /** 标题 */
    protected int titleRes() {
        return R.string.lottery;
    }

    /** 在线程里向服务器请求网页：返回结果码，0 时用 page 给出网页地址和首页地址前缀 */
    protected int request() throws Exception {
        Lottery lottery = ApiClient.lotteyRequest(this);
        // Network call made on the pool thread; any exception it throws is caught in sendRequest
        // and becomes code -1.
        return page(lottery.getResult(), lottery.getUrl(), lottery.getBaseList());
    }

    protected int page(int result, String pageUrl, ArrayList<String> baseList) {
        this.pageUrl = pageUrl;
        this.pageBaseList = baseList;
        return result;
    }

    private void sendRequest() {
        myWebView.setVisibility(View.VISIBLE);
        no_network.setVisibility(View.GONE);
        // Created on the main thread, so the runnable posted below runs there and may touch views.
        final Handler mHandler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                try {
                    code = request();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int result = code;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 0 loads the page; 20 shows the busy message, and any other code,
                        // including -1 from an exception, shows the generic failure; both failure
                        // cases close the screen.
                        if (result == 0) {
                            // Records the entry address in url for onKeyDown and replaces the home
                            // prefix list with the one from the server.
                            myWebView.loadUrl(url = pageUrl);
                            urlList = pageBaseList;
                        } else {
                            Ka360Toast.toast(LotteryActivity.this, getResources().getString(
                                    result == 20 ? R.string.system_busy_wait_retry : R.string.findback_else));
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.no_network_image:
            if (!Ka360Helper.checkNetworkInfo(this)) {
                Ka360Toast.toast(getApplicationContext(), getResources().getString(R.string.webview_no_show));
            } else {
                sendRequest();
            }
            break;
        case R.id.t_left:
            finish();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 在入口页时关闭，否则网页后退
            if (url.equals(hoistory) || !myWebView.canGoBack()) {
                finish();
            } else {
                myWebView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 判断url是不是首页地址 */
    private boolean isHomeUrl(String url) {
        // Prefix match against each server prefix; an empty URL also counts as home, but only
        // inside the loop, so with an empty prefix list no URL matches. With prefix list [P], any
        // URL starting with P and the empty URL return true.
        for (int i = 0; i < urlList.size(); i++) {
            if (url.startsWith(urlList.get(i)) || !StringUtils.isNotEmpty(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Object exposed to page scripts under interfaceName.
     */
    public class WebAppInterface {
        public void exception(String exception) {
        }
    }
}
