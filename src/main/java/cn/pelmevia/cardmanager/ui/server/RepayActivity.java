/*
 * Hosts a repayment web page in a WebView, gated behind a one-time explanation screen. onCreate
 * either starts RepayExplainActivity for a result or calls initViews directly, and the click, key
 * and load handlers use the views that initViews finds, so it must run first. checkNetwork shows a
 * retry layout when offline and otherwise loads url, and it installs a WebViewClient that keeps
 * navigation inside the view and tracks isLoading. Back and the left button step back through the
 * page history unless a load is running or there is no history, and page script can close the
 * screen through the FuiouRepayment bridge.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.model.RepayInfo;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;

/**
 * 信用卡服务Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class RepayActivity extends Ka360Activity implements OnClickListener {

	/**
	 * Name under which WebAppInterface is visible to page JavaScript, so script calls
	 * FuiouRepayment.exitApp().
	 */
	private static final String JS_INTERFACE_NAME = "FuiouRepayment";

	Handler handler = new Handler();
	LinearLayout noNetworkLayout;
	TextView noNetworkText;
	AnimationDrawable loadingAnimation;
	WebView webView;
	ProgressBar progressBar;
	Button rightButton;
	/**
	 * Set when a link is intercepted and cleared in onPageFinished; while it is true, back closes
	 * the screen instead of going back in history.
	 */
	boolean isLoading = false;
	/**
	 * The page to open; loadWebPage loads nothing while it is null.
	 */
	String url;
	RepayInfo repayInfo;
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_repay);
		L.D("web", "密度比:"+ getResources().getDisplayMetrics().density);
		// Without the stored agreement the explanation screen runs first, and onActivityResult
		// calls initViews only on result 1.
		boolean isShow = UserSession.isEnabled(this, "repayExplainAgreed");
		if (!isShow) {
			Intent intent = new Intent();
			intent.setClass(RepayActivity.this, RepayExplainActivity.class);
			startActivityForResult(intent, 120);
		} else {
			initViews();
		}
	}

	private void initViews() {
		Button leftButton = (Button) findViewById(R.id.t_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		Button centerButton = (Button) findViewById(R.id.t_center);
		centerButton.setVisibility(View.VISIBLE);
		centerButton.setText(R.string.repay);

		progressBar = (ProgressBar) findViewById(R.id.t_right_pro);
		rightButton = (Button) findViewById(R.id.t_right);
		rightButton
				.setText(ResourceUtils.getString(this, R.string.repay_explain));
		rightButton.setTextColor(ResourceUtils.getColor(this, R.color.white));
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);

		noNetworkLayout = (LinearLayout) findViewById(R.id.no_network);
		noNetworkText = (TextView) findViewById(R.id.webview_no);
		findViewById(R.id.no_network_image).setOnClickListener(this);
		ImageView imageView = (ImageView) findViewById(R.id.imageView_no);
		imageView.setImageResource(R.drawable.nonetwork);
		loadingAnimation = (AnimationDrawable) imageView.getDrawable();

		webView = (WebView) findViewById(R.id.mWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Network images stay blocked until onPageFinished lifts the block.
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		webView.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
		webView.setVerticalScrollBarEnabled(true);// 垂直显示滚动条
		webView.addJavascriptInterface(new WebAppInterface(), JS_INTERFACE_NAME);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		checkNetwork();
		
	}

	/**
	 * The WebViewClient is installed even when offline, so a later retry through loadWebPage uses
	 * it.
	 */
	private void checkNetwork() {
		if (!Ka360Helper.checkNetworkInfo(this)) {
			noNetworkText.setText(ResourceUtils.getString(
					RepayActivity.this, R.string.webview_no));
			noNetworkLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			loadingAnimation.start();
		} else {
			loadWebPage();
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				isLoading = true;
				view.loadUrl(url);// 当用户点击请求URL里面的链接时，请求将发送给你的应用程序。
				L.D("web", "当要加载的一个URL时，shouldOverrideUrlLoading:" + url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
				isLoading = false;
				webView.getSettings().setBlockNetworkImage(false);//是否阻塞加载网络图片  协议http or https    
				webView.setClickable(true);
			}
		});
		
	}

	/**
	 * Resets the views to the loading state, then loads url; the pool task only hops back to the
	 * main thread, where the WebView call runs.
	 */
	private void loadWebPage() {
		webView.clearView();
		noNetworkLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (url != null) {
							webView.loadUrl(url);
						}
					}
				});
			}
		});
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// RESULT_CANCELED equals the 0 that RepayExplainActivity returns on back, so leaving the
		// explanation closes this screen too; 1 means the user pressed next.
		case RESULT_CANCELED:
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		case 1:
			initViews();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_network_image:
			if (!Ka360Helper.checkNetworkInfo(this)) {
				Ka360Toast.toast(
						getApplicationContext(),
						getResources().getString(R.string.webview_no_show));
				return;
			}
			loadWebPage();
			break;
		case R.id.t_left:
			// Same rule as onKeyDown: close while loading or when there is no history, otherwise
			// go back one page.
			if (isLoading || !webView.canGoBack()) {
				finish();
				overridePendingTransition(R.anim.tran_pre_in,
						R.anim.tran_pre_out);
			} else {
				webView.goBack();
			}
			break;
		case R.id.t_right:
			Intent it = new Intent();
			// Opens the help page bundled in the app's assets in WebViewActivity, with its title
			// passed as an extra.
			it.putExtra("url", "file:///android_asset/help/fuyou.html");
			it.putExtra("title", getResources().getString(R.string.fuyou_repay_explain));
			it.setClass(this, WebViewActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	public class WebAppInterface {
		@JavascriptInterface
		public void exitApp() {
			ThreadPoolUtils.execute(new Runnable() {
				
				@Override
				public void run() {
				}
			});
			L.D("web", "this is finish");
			RepayActivity.this.finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLoading || !webView.canGoBack()) {
				finish();
				overridePendingTransition(R.anim.tran_pre_in,
						R.anim.tran_pre_out);
			} else {
				webView.goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
