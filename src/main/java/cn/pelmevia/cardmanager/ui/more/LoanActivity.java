/*
 * Shows a loan page in a WebView whose address and follow-up script come from the server.
 * initViews configures the title bar, WebView settings and no-network panel, then setupWebView
 * either shows that panel when offline or calls loadPage, and installs the WebViewClient. loadPage
 * fetches a PayPageInfo on a pool thread and handles it on the main thread: code 0 loads the URL,
 * codes 4 and 7 close the screen with a toast. loadFailed, set on a load error and cleared on a
 * code-0 fetch, decides whether back leaves the screen or steps back in web history.
 */
package cn.pelmevia.cardmanager.ui.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.PayPageInfo;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

public class LoanActivity extends Ka360Activity implements View.OnClickListener {
	private Handler handler = new Handler();

	/**
	 * Written by the worker thread in loadPage, then read on the main thread by the posted handler
	 * and by onPageFinished.
	 */
	private PayPageInfo payInfo;
	private WebView webView;
	private RelativeLayout noDataLayout;
	private ProgressBar progressBar;
	/**
	 * While true, both back paths close the activity instead of navigating web history.
	 */
	private boolean loadFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay);

		initViews();
	}

	private void initViews() {
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText("贷款");
		progressBar = (ProgressBar) findViewById(R.id.t_right_pro);
		webView = (WebView) findViewById(R.id.mWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// onPageFinished lifts this block once the page has loaded.
		webView.getSettings().setBlockNetworkImage(true);// 这里先去除图片加载
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
		webView.setHorizontalScrollBarEnabled(false);// 不显示水平滚动条
		webView.setVerticalScrollBarEnabled(true);// 显示垂直滚动条
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setDomStorageEnabled(true);
		// Cache limit of 8 × 1024 × 1024 = 8,388,608 bytes, kept under the app's cache directory.
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);

		noDataLayout = (RelativeLayout) findViewById(R.id.nodata_layout);
		ImageView iv = (ImageView) noDataLayout.findViewById(R.id.nodata_lt_iv);
		iv.setImageResource(R.drawable.nodata_network);
		iv.setOnClickListener(this);
		TextView tv = (TextView) noDataLayout.findViewById(R.id.nodata_lt_tv);
		tv.setText("您的网络出了点问题！请刷新重试。");
		setupWebView();
	}

	private void setupWebView() {
		if (!Ka360Helper.checkNetworkInfo(this)) {
			noDataLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			// loadPage runs before the client below is set, but its loadUrl sits in a runnable
			// posted to the main thread, which cannot run until this method returns, so the client
			// is in place by then.
			loadPage();
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);// 加载完成显示图片
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
				L.D("web", "加载完成并成功");
				// After each load, a non-empty script string from the fetched PayPageInfo is
				// passed to loadUrl; nothing runs if the fetch has not finished yet.
				if (payInfo != null) {
					if (StringUtils.isNotEmpty(payInfo.getScript())) {
						L.D("web", "。。。。Scriptbody:" + payInfo.getScript());
						view.loadUrl(payInfo.getScript());
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				L.D("web", "加载网页出错..." + description + ",,,," + failingUrl);
				loadFailed = true;
				// 及时把webview设置成不可用状态
				noDataLayout.setVisibility(View.VISIBLE);
				// loadFailed stays true until a later fetch returns code 0, so after a failed page
				// back keeps closing the screen.
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// 证书校验失败时取消加载
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				L.D("web", "重新加载的url::" + url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	private void loadPage() {
		// Old content is cleared and the spinner shown before fetching; only onPageFinished or the
		// failure branch hides the spinner again.
		webView.clearView();
		noDataLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					payInfo = ApiClient.fetchLoanPage(LoanActivity.this, 0);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Code 6 and any code other than 0, 4 and 7 load nothing and leave the
							// views as they are.
							switch (payInfo.getResultCode()) {
							case 0: // 成功
								L.D("web", "url:" + payInfo.getUrl());
								L.D("web", "body:" + payInfo.getScript());
								webView.clearView();
								loadFailed = false;
								webView.loadUrl(payInfo.getUrl());
								break;
							case 6://参数错误
								L.D("web", "参数错误");
								break;
							case 4://系统维护中
								Ka360Toast.toast(LoanActivity.this, getResources().getString(R.string.system_maintaining_wait));
								finish();
								overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
								break;
							case 7:
								Ka360Toast.toast(LoanActivity.this, getResources().getString(R.string.transfer_7));
								finish();
								overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
								break;
							default:
								break;
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception thrown by the fetch swaps the WebView for the no-network
					// panel.
					handler.post(new Runnable() {

						@Override
						public void run() {
							L.D("web", "异常：");
							progressBar.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							webView.setVisibility(View.GONE);
						}
					});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked: 0 closes the screen, 1 rebuilds the views (which also
		// refetches the page), other codes are ignored.
		switch (resultCode) {
		case 0:
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		case 1:
			initViews();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			// Mirrors the hardware back key: close when there is no usable page or no history,
			// otherwise go back one page.
			if (loadFailed || !webView.canGoBack()) {
				finish();
				overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			} else {
				webView.goBack();
			}
			break;
		case R.id.nodata_lt_iv:
			// Retry refetches only when the network check passes; otherwise the tap does nothing.
			if (Ka360Helper.checkNetworkInfo(this))
				loadPage();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadFailed || !webView.canGoBack()) {
				finish();
				overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			} else {
				webView.goBack();
			}
			// Returning true consumes the back key so the default handling does not also run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
