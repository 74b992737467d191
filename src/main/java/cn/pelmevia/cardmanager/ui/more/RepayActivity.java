/*
 * Shows a repayment page in a WebView behind an explanation screen the user must accept first, and
 * reports the repayment order to the server when the screen closes. onCreate starts
 * RepayExplainActivity for a result unless the "repayExplainAgreed" flag is set; a result of 1
 * then builds the views and 0 closes the screen. loadPage fetches a PayPageInfo on a pool thread,
 * keeps its order id in payParams and loads the returned URL on the main thread. The page can call
 * back through JsBridge, and each finish() first queues submitResult with the stored order id.
 */
package cn.pelmevia.cardmanager.ui.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.PayPageInfo;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

public class RepayActivity extends Ka360Activity implements View.OnClickListener {
	private static final String JS_BRIDGE_NAME = "FuiouRepayment";
	private Handler handler = new Handler();

	private PayPageInfo payInfo;
	/**
	 * Order id from the latest fetch, sent by submitResult; null until a fetch has succeeded.
	 */
	private String payParams;
	private WebView webView;
	private Button explainButton;
	private RelativeLayout noDataLayout;
	private ProgressBar progressBar;
	private boolean loadFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay);
		L.D("web", "密度比:" + getResources().getDisplayMetrics().density);
		// Without the flag the views are not built here; initViews runs from onActivityResult once
		// the explain screen returns 1.
		if (!UserSession.isEnabled(this, "repayExplainAgreed")) {
			Intent intent = new Intent();
			intent.setClass(this, RepayExplainActivity.class);
			startActivityForResult(intent, 120);
		} else {
			initViews();
		}
	}

	private void initViews() {
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.repay);
		progressBar = (ProgressBar) findViewById(R.id.t_right_pro);
		// Hidden while a page loads, shown again after the page finishes or after a failed fetch.
		explainButton = (Button) findViewById(R.id.t_right);
		explainButton.setText(ResourceUtils.getString(this, R.string.repay_explain));
		explainButton.setTextColor(ResourceUtils.getColor(this, R.color.white));
		explainButton.setOnClickListener(this);
		explainButton.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.mWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(true);// 这里先去除图片加载
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
		webView.setHorizontalScrollBarEnabled(false);// 不显示水平滚动条
		webView.setVerticalScrollBarEnabled(true);// 显示垂直滚动条
		//设置支持javaScript脚本
		webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setDomStorageEnabled(true);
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
			// loadPage runs before setWebViewClient, but its loadUrl is posted to the main thread
			// and runs only after this method returns, so the client is set by then.
			loadPage();
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				explainButton.setVisibility(View.GONE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);// 加载完成显示图片
				progressBar.setVisibility(View.GONE);
				explainButton.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
				L.D("web", "加载完成并成功");
				// After each load, a non-empty script string from the fetched PayPageInfo is
				// passed to loadUrl.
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
				// Stays true until a fetch returns code 0, so after a failed load back keeps
				// closing the screen.
				loadFailed = true;
				// 及时把webview设置成不可用状态
				noDataLayout.setVisibility(View.VISIBLE);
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
		webView.clearView();
		noDataLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		explainButton.setVisibility(View.GONE);

		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					payInfo = ApiClient.fetchRepayPage(RepayActivity.this);
					// Read on the worker thread, so a null response throws here and goes to the
					// catch branch, which shows the no-network panel.
					payParams = payInfo.getOrderId();
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Codes 4 and 7 close the screen through the overridden finish(), so
							// they also trigger submitResult.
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
								Ka360Toast.toast(RepayActivity.this, getResources().getString(R.string.system_maintaining_wait));
								finish();
								overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
								break;
							case 7:
								Ka360Toast.toast(RepayActivity.this, getResources().getString(R.string.transfer_7));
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
					handler.post(new Runnable() {

						@Override
						public void run() {
							L.D("web", "异常：");
							progressBar.setVisibility(View.GONE);
							explainButton.setVisibility(View.VISIBLE);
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
		// requestCode is not checked, so any result here counts as the explain screen's answer: 0
		// closes, 1 builds the views and loads the page, other codes do nothing.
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
			// Closes after a load error or when there is no history, otherwise steps back one
			// page, like the hardware back key.
			if (loadFailed || !webView.canGoBack()) {
				finish();
				overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			} else {
				webView.goBack();
			}
			break;
		// Opens a help page bundled in the app's assets inside WebViewActivity.
		case R.id.t_right:
			Intent intent = new Intent();
			intent.putExtra("url", "file:///android_asset/help/fuyou.html");
			intent.putExtra("title", getResources().getString(R.string.fuyou_repay_explain));
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
			break;
		case R.id.nodata_lt_iv:
			// Unlike LoanActivity, a retry without network shows a toast and keeps the panel.
			if (Ka360Helper.checkNetworkInfo(this))
				loadPage();
			else
				Ka360Toast.toast(getApplicationContext(), getResources().getString(R.string.webview_no_show));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key so the default handling does not also run.
			if (loadFailed || !webView.canGoBack()) {
				finish();
				overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			} else {
				webView.goBack();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs on a worker thread. The server's result code is only logged, and an Ka360Exception is
	 * logged and swallowed.
	 */
	private void submitResult() {
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Sends whatever payParams holds at that moment, which is null if no fetch has
					// succeeded.
					L.D("web", "result:" + ApiClient.submitRepay(RepayActivity.this, payParams).getResultCode());
				} catch (Ka360Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void finish() {
		// Submission is queued before finishing, so it happens on every exit path: back, the
		// maintenance codes and closeApp; after a page has called repayRequest, this sends the
		// same order id a second time.
		submitResult();
		super.finish();
	}

	/**
	 * Page JavaScript calls these methods through JS_BRIDGE_NAME, and WebView runs them on its own
	 * background thread, not the main thread.
	 */
	public class JsBridge {

		@JavascriptInterface
		public void exitApp() {
			// Only logs; it closes nothing.
			L.D("web", "this is finish");
		}

		@JavascriptInterface
		public void repayRequest() {
			// Lets the page trigger the order submission without closing the screen.
			submitResult();
		}

		@JavascriptInterface
		public void closeApp() {
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
		}

		@JavascriptInterface
		public String getVersion() {
			// Hands the page the app version string as Ka360Helper reports it.
			return Ka360Helper.getAppVersion((Context) RepayActivity.this);
		}

	}
}
