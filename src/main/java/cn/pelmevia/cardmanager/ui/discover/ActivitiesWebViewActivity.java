/*
 * Shows one promotional activity's HTML in a WebView, chosen by the msg_id extra. loadFromIntent
 * picks the source. Offline, it reads a cached ActivityInfo stored under "activities_" plus msgId;
 * online, loadFromServer fetches it on a pool thread, posts display work back through a Handler
 * and caches successful results. showActivity and showNoDataView switch between the WebView and an
 * error layout that is built on first use and whose image doubles as a retry button. A JavaScript
 * bridge lets the page read identifiers and open MainActivity, and finish can redirect to
 * MainActivity after a successful server load.
 */
package cn.pelmevia.cardmanager.ui.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.dialog.ArticleShareDialog;
import cn.pelmevia.cardmanager.model.ActivityInfo;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.main.MainActivity;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.DESPlus;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivitiesWebViewActivity extends Ka360Activity implements
		View.OnClickListener {
	private WebView webView;
	private ActivityInfo activityInfo;
	private String msgId;
	private RelativeLayout noDataLayout;// 暂无数据布局
	/**
	 * Set to -1 only when a server load returns status 0; finish checks this together with the
	 * position extra.
	 */
	private int returnToMain = 0;
	/**
	 * Page scripts reach JsInterface under this global name, for example
	 * FuiouRepayment.getUserId().
	 */
	private static final String jsInterfaceName = "FuiouRepayment";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_detail);
		// Status bar height plus 5 px is used as top padding so the title row is drawn below the
		// status bar.
		int statusBarHeight = Ka360Helper.getStatusBarHeight(ActivitiesWebViewActivity.this) + 5;
		this.findViewById(R.id.root_rl).setPadding(0, statusBarHeight, 0, 0);
		this.findViewById(R.id.t_left).setOnClickListener(this);
		ImageView rightIV = (ImageView) this.findViewById(R.id.t_right);
		// Hidden here and again in onPageStarted on every load, but the share case in onClick
		// still has its listener.
		rightIV.setVisibility(View.GONE);
		rightIV.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.mywebview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Registered before any content is loaded so scripts in the first page can already call
		// the bridge.
		webView.addJavascriptInterface(new JsInterface(), jsInterfaceName);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVisibility(View.VISIBLE);
		WebSettings cxWebSettings = webView.getSettings();
		cxWebSettings.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes.
		cxWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小，我设的是8M
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		cxWebSettings.setAppCachePath(appCachePath);
		cxWebSettings.setAllowFileAccess(true);
		cxWebSettings.setAppCacheEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 页面内跳转交给外部浏览器打开
				try {
					// Every navigation the page attempts goes to an external ACTION_VIEW handler.
					// Returning true keeps the WebView on its current content; if no app can open
					// the URL, the exception is only logged.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					L.D(e.getMessage());
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				findViewById(R.id.t_right).setVisibility(View.GONE);//去掉右上角的分享按钮
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				//设置没有网络时显示的暂无数据布局
				showNoDataView(getResources().getString(R.string.webview_error));
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		loadFromIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch reloads in place. getIntent elsewhere still returns the launching intent,
		// because setIntent is not called.
		loadFromIntent(intent);
	}

	private void loadFromIntent(Intent intent) {
		// Without extras the screen closes at once. A missing msg_id leaves msgId null, so the
		// cache key becomes "activities_null".
		if (intent.getExtras() != null) {
			msgId = intent.getExtras().getString("msg_id");
			if (!Ka360Helper.checkNetworkInfo(ActivitiesWebViewActivity.this)) {
				try {
					activityInfo = (ActivityInfo) CacheUtils.read(this, "activities_"
							+ msgId);
				} catch (Exception e) {
					L.D(e.getMessage());
				}
				if(activityInfo!=null){
					showActivity(activityInfo);
				}else{
					showNoDataView(getResources().getString(R.string.webview_no));
				}
			} else {
				loadFromServer();
			}
		} else
			finish();
	}

	private void loadFromServer() {
		// Created on the calling UI thread, so runnables posted to it run on the UI thread.
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a pool thread and assigns the shared field that the posted runnable
					// and the bridge later read.
					activityInfo = ApiClient.getActivityDetail(
							ActivitiesWebViewActivity.this, msgId);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Status 0 is the only case that is displayed, cached and marks
							// returnToMain. Any other status shows the error layout.
							if(activityInfo.getStatus()==0){
								returnToMain = -1;
								hideNoDataView();
								showActivity(activityInfo);
							}else{
								showNoDataView(getResources().getString(R.string.webview_error));
							}
						}
					});
					// The cache write runs on the worker thread after the post, so it may overlap
					// the display. An exception here or from the request falls into the catch
					// below.
					if (activityInfo.getStatus() == 0) {
						CacheUtils.save(
								ActivitiesWebViewActivity.this, "activities_" + msgId,
								activityInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							showNoDataView(getResources().getString(R.string.webview_error));
						}
					});
				}
			}
		});
	}

	/*
	 * 显示活动实体对象
	 */
	private void showActivity(ActivityInfo activity) {
		// Stored on this screen's own intent, which finish forwards to MainActivity when it
		// redirects.
		getIntent().putExtra("actCount", activity.getActCount());
        String sendTime = activity.getSendTime();
        try {
        	SimpleDateFormat oldSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			Date date = oldSDF.parse(sendTime);
			SimpleDateFormat newSDF = new SimpleDateFormat("HH:mm yyyy/MM/dd ",Locale.CHINA);
			newSDF.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
        this.webView.clearView();
		// The base URL is null, so the HTML string is the whole page and relative links have no
		// host to resolve against.
		webView.loadDataWithBaseURL(null, activity.getHtmlContent(), "text/html",
				"UTF-8", null);
		hideNoDataView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
		case R.id.t_right:
			// The share text joins title, description and share URL with commas.
			if (activityInfo != null) {
				String title = activityInfo.getTitle();
				String content = activityInfo.getDescription();
				String url = "http://www.share-host.example/api/message/act/"+activityInfo.getId()+".do";
				ArticleShareDialog dialog = new ArticleShareDialog(ActivitiesWebViewActivity.this,
						title + "," + content + "," + url, false);
				dialog.show();
			}
			break;
		case R.id.nodata_lt_iv:
			// 点击刷新无网络
			if (!Ka360Helper.checkNetworkInfo(ActivitiesWebViewActivity.this)) {
				Ka360Toast.toast(getApplicationContext(),getResources().getString(R.string.webview_no_show));
			}else {
				loadFromServer();
			}
			break;
		case R.id.iv_back_article:
			finish();
			break;
		}
	}

	private void showNoDataView(String tv) {
		// On the first call this looks up the layout, wires the retry image and the hidden back
		// image to this listener, and sets the fixed message. Later calls only toggle visibility.
		if (noDataLayout == null) {
			noDataLayout = (RelativeLayout) findViewById(R.id.nodata_layout);
			ImageView iv = (ImageView) noDataLayout
					.findViewById(R.id.nodata_lt_iv);
			iv.setImageResource(R.drawable.nodata_network);
			iv.setOnClickListener(this);

			ImageView iv_back = (ImageView) noDataLayout
					.findViewById(R.id.iv_back_article);
			iv_back.setVisibility(View.GONE);
			iv_back.setOnClickListener(this);

			TextView tv_nodata = (TextView) noDataLayout
					.findViewById(R.id.nodata_lt_tv);
			tv_nodata.setText("您的网络出了点问题！请刷新重试。");

		}
		webView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
	}

	private void hideNoDataView() {
		// Before the first showNoDataView the layout is null and the WebView is already visible,
		// so nothing needs to change.
		if (noDataLayout != null) {
			webView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Hands the result to the social SDK's SSO handler for this requestCode, so a login
		// started from the share dialog can complete.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
				"com.umeng.share").getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the screen instead of stepping back through web history.
		// Repeats from a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		// -1 means no position was passed. The redirect needs both a position and a successful
		// server load; for example, position 3 with returnToMain -1 starts MainActivity, then this
		// screen closes.
		int position = getIntent().getIntExtra("position", -1);
		if(returnToMain == -1 && position > -1){
			// Reuses the launching intent with all its extras (msg_id, position, actCount),
			// pointed at MainActivity with type 2 and requestCode 2009 as extras.
			Intent intent = getIntent();
			intent.setClass(this, MainActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("requestCode", 2009);
			startActivity(intent);
		}
		super.finish();
	}
	
	public class JsInterface{
		@JavascriptInterface
		public String getId(){
			return activityInfo.getId();
		}
		@JavascriptInterface
		public String getUserId(){
			return UserSession.getUserId(ActivitiesWebViewActivity.this);
		}
		@JavascriptInterface
		public String getStsIdentity() throws Exception {
			// Returns the device IMEI encrypted by DESPlus; any exception is thrown back through
			// the bridge.
			return DESPlus.encrypt(Ka360Helper.getImei(ActivitiesWebViewActivity.this));
		}
		@JavascriptInterface
		public String getVersion(){
			return Ka360Helper.getPackageInfo(ActivitiesWebViewActivity.this).versionName;
		}
		@JavascriptInterface
		public String getDeviceType(){
			// A fixed "1" is always returned.
			return "1";
		}
		@JavascriptInterface
		public String getDitchId(){
			return Ka360Helper.getChannelId(ActivitiesWebViewActivity.this);
		}
		@JavascriptInterface
		public void toLoan(){
			Intent intent = new Intent(ActivitiesWebViewActivity.this, MainActivity.class);
			intent.putExtra("type", 21);
			startActivity(intent);
		}
		@JavascriptInterface
		public void toNext(int state){
			Intent intent = new Intent(ActivitiesWebViewActivity.this, MainActivity.class);
			intent.putExtra("type", 21);
			switch (state) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				intent.putExtra("state", state);
				break;
			default:
				Ka360Toast.toast(ActivitiesWebViewActivity.this, "版本不符合，或服务异常",3);
				break;
			}
			startActivity(intent);
		}
	}
}
