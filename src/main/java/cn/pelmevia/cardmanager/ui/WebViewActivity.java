/*
 * Shows one web page named by the "url" and "title" extras, with a back button and a progress
 * spinner in the title bar. Before loading, and on any load error, it swaps the WebView for a
 * no-network view. That view is inflated lazily from a ViewStub, and tapping its image retries
 * once the network is back. show() and hide() only toggle which of the two views is visible, and
 * every loadUrl() call ends with hide().
 */
package cn.pelmevia.cardmanager.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;

/**
 * 网页浏览界面
 */
public class WebViewActivity extends Ka360Activity implements View.OnClickListener {

    private WebView mywebview;
    private View noNetWorkView;
    /**
     * Stays empty when the activity is started without extras.
     */
    private String url = "";
    private String title = "";
    private ProgressBar t_right_pro;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
            title = getIntent().getExtras().getString("title");
        }
        Button t_left = (Button) findViewById(R.id.t_left);
        t_left.setVisibility(View.VISIBLE);
        t_left.setOnClickListener(this);

        Button t_center = (Button) findViewById(R.id.t_center);
        t_center.setVisibility(View.VISIBLE);
        t_center.setText(title);

       
        // The spinner is shown from the start and only onPageFinished hides it.
        t_right_pro = (ProgressBar) findViewById(R.id.t_right_pro);
        t_right_pro.setVisibility(View.VISIBLE);

        mywebview = (WebView) findViewById(R.id.mywebview);
        mywebview.setVisibility(View.VISIBLE);
        mywebview.getSettings().setJavaScriptEnabled(true);
        mywebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // With no connection at start, nothing is loaded and the error view is shown instead.
        if (!Ka360Helper.checkNetworkInfo(this)) {
            show();
        } else {
            loadUrl();
        }
        mywebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                t_right_pro.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }

            // Any load error replaces the page with the no-network view, whatever the error code.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops loading any page whose certificate fails instead of
                // proceeding with it.
                handler.cancel(); 
            }
        });
    }

    private void loadUrl() {
        // clearView blanks the previous content before the new load, and hide brings the WebView
        // back in front if the error view was showing.
        mywebview.clearView();
        mywebview.loadUrl(url);
        hide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.no_network_image:
            // Retries only when a connection is available; otherwise a toast is shown and the
            // error view stays.
            if (!Ka360Helper.checkNetworkInfo(this)) {
            	Ka360Toast.toast(getApplicationContext(), getResources().getString(R.string.webview_no_show));
            } else {
                loadUrl();
            }
            break;
        case R.id.t_left:
            finish();
            break;
        }
    }

    /**
     * 显示网络连接错误视图
     */
    private void show() {
        if (noNetWorkView != null) {
            mywebview.setVisibility(View.GONE);
            noNetWorkView.setVisibility(View.VISIBLE);
        } else {
            mywebview.setVisibility(View.GONE);
            // A ViewStub can be inflated only once, so the result is kept in noNetWorkView and
            // later calls take the first branch. The click listener and animation are set up just
            // this once.
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
            noNetWorkView = viewStub.inflate();
            noNetWorkView.setVisibility(View.VISIBLE);
            noNetWorkView.findViewById(R.id.no_network_image).setOnClickListener(this);
            // 网络图片
            ImageView imageView_no = (ImageView) noNetWorkView.findViewById(R.id.imageView_no);
            imageView_no.setImageResource(R.drawable.nonetwork);
            // The cast requires the nonetwork drawable to be an animation drawable; start() begins
            // its frame loop.
            AnimationDrawable animationsacn = (AnimationDrawable) imageView_no.getDrawable();
            animationsacn.start();
        }
    }

    /**
     * 隐藏网络错误视图
     */
    private void hide() {
        // Before the first show() there is no error view, and the WebView is left as it is.
        if (noNetWorkView != null) {
            mywebview.setVisibility(View.VISIBLE);
            noNetWorkView.setVisibility(View.GONE);
        }
    }

}
