/*
 * Shows a transfer page whose HTML comes from a server request, and lets that page call back into
 * the activity through JavaScript. While the stored "TRANSFER_FLOW" flag is unset, it first opens
 * TransferFlowActivity with request code 111 and requests the page only after that screen returns
 * RESULT_OK. The request runs on a pool thread and hands its Transfer result to the main thread
 * through mHandler. There the result code decides whether to load the body, re-authorise with
 * request code 1800, or finish with a toast. The last Transfer is kept so the page can ask for its
 * body to be shown again.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Transfer;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

@SuppressLint("SetJavaScriptEnabled")
public class TransferActivity extends Ka360Activity implements View.OnClickListener {
	private WebView mWebView;
	private RelativeLayout frame_title;
	private ProgressBar t_right_pro;

	/**
	 * Read from the "transType" extra in onCreate, with TRANS_TYPE_1 when the extra is absent. It
	 * is passed both to TransferFlowActivity and to the transfer request.
	 */
	private int transType = Constants.TRANS_TYPE_1;
	private LinearLayout no_network;
	private AnimationDrawable animationsacn;
	/**
	 * Created during construction on the main thread, so the runnables posted to it run on the UI
	 * thread, where views may be touched.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Last server response. It is null until the first request completes and is reused by the
	 * JavaScript reload tag 4444.
	 */
	private Transfer transfer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_transfer);

		transType = getIntent().getIntExtra("transType",
				Constants.TRANS_TYPE_1);

		frame_title = (RelativeLayout) findViewById(R.id.frame_title);

		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);

		t_center.setText(R.string.transfer);

		t_right_pro = (ProgressBar) findViewById(R.id.t_right_pro);

		no_network = (LinearLayout) findViewById(R.id.no_network);
		findViewById(R.id.no_network_image).setOnClickListener(this);

		ImageView imageView_no = (ImageView) findViewById(R.id.imageView_no);
		imageView_no.setImageResource(R.drawable.nonetwork);
		// The drawable must be an AnimationDrawable; it is started whenever the no-network panel
		// is shown.
		animationsacn = (AnimationDrawable) imageView_no.getDrawable();

		mWebView = (WebView) findViewById(R.id.mWebView);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true); // 启用JavaScript
		mWebView.setHorizontalScrollBarEnabled(false); // 关闭水平滚动条
		mWebView.setVerticalScrollBarEnabled(true); // 打开垂直滚动条
		// Page scripts reach WebAppInterface through the global object named by interfaceName.
		mWebView.addJavascriptInterface(new WebAppInterface(), interfaceName);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		// TransferFlowActivity writes this flag when its select_check box is ticked. Until then
		// the intro screen comes first, and the request waits for case 111 in onActivityResult.
		if (!Ka360Config.shareOther(this, "TRANSFER_FLOW")) {

			Intent intent = new Intent(this, TransferFlowActivity.class);
			intent.putExtra("transType", transType);
			startActivityForResult(intent, 111);

		} else {

			if (!Ka360Helper.checkNetworkInfo(this)) {
				no_network.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				animationsacn.start();
			} else {
				sendRequest();
			}
		}

		// The client is set after sendRequest may already have been called. This still works
		// because the response is applied through mHandler.post, which cannot run before onCreate
		// returns on the main thread.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				t_right_pro.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				t_right_pro.setVisibility(View.INVISIBLE);
				// The native title bar is hidden once any page finishes loading, and this activity
				// does not show it again.
				frame_title.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			
			// Load errors reuse the same panel as a missing connection, so tapping its image
			// retries through sendRequest.
			@Override
			public void onReceivedError(WebView view, int errorCode,  
	                String description, String failingUrl) {  
	            no_network.setVisibility(View.VISIBLE);
		    	mWebView.setVisibility(View.GONE);
		    	animationsacn.start();
	            super.onReceivedError(view, errorCode, description, failingUrl);  
	        }  
		});
	}

	/**
	 * Resets the screen to its loading state and fetches the transfer page off the main thread.
	 * Each call starts a new request and overwrites transfer when that request completes.
	 */
	private void sendRequest() {
		mWebView.clearView();
		no_network.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
		t_right_pro.setVisibility(View.VISIBLE);

		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// This is a blocking network call, so it stays on the pool thread. Any
					// exception it throws lands in the catch below and shows the no-network panel.
					transfer = ApiClient.transferRequest(
							TransferActivity.this, transType);
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							// Result 0 loads the returned body as HTML. Codes 7, 8 and 27 toast
							// their own messages and finish, and 19 opens AuthorizeActivity. Any
							// other code toasts the maintenance message and finishes.
							if (transfer.getResult() == 0) {
								mWebView.loadData(transfer.getBody(),
										"text/html; charset=UTF-8", "UTF-8");
							} else if (transfer.getResult() == 7) {

								Ka360Toast.toast(TransferActivity.this,
										getResources().getString(
												R.string.transfer_7));
								finish();
							} else if (transfer.getResult() == 8) {

								Ka360Toast.toast(TransferActivity.this,
										getResources().getString(
												R.string.transfer_8));
								finish();
							} else if (transfer.getResult() == 19) {
								// 需要重新授权
								Intent intent = new Intent(
										TransferActivity.this,
										AuthorizeActivity.class);
								// The same code goes in as an extra and as the request code. Case
								// 1800 in onActivityResult then retries after RESULT_OK or
								// finishes.
								intent.putExtra("requestCode", 1800);
								startActivityForResult(intent, 1800);

							} else if (transfer.getResult() == 27) {// 系统维护中

								Ka360Toast.toast(TransferActivity.this,
										getResources()
												.getString(
														R.string.system_maintaining_wait));
								finish();
							} else {

								Ka360Toast.toast(
										TransferActivity.this,
										ResourceUtils
												.getStrResource(
														getApplicationContext(),
														R.string.system_maintaining_wait));
								finish();
							}
							// Runs for every result code, including those that have already called
							// finish.
							t_right_pro.setVisibility(View.GONE);

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							t_right_pro.setVisibility(View.GONE);
							no_network.setVisibility(View.VISIBLE);
							mWebView.setVisibility(View.GONE);
							animationsacn.start();
						}
					});
				}

			}
		});

	}

	/**
	 * Page scripts call the bridge under this name, for example
	 * PelmeviaTransfer.pelmeviaFunction("1102").
	 */
	private static final String interfaceName = "PelmeviaTransfer";

	/**
	 * 实现JavaScript和java之间的通信
	 * 
	 */
	public class WebAppInterface {

		/**
		 * Left empty, so a page calling it has no effect.
		 */
		public void showSource(final String html) {
		}
		
		/**
		 * 显示网页报告的异常信息
		 * @param message
		 */
		public void exception(final String message) {
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(TransferActivity.this, "message=" + message, 0).show();
		}
		
		

		/**
		 * 1102/2202关闭页面，4444重新加载转账页面
		 * 
		 * @param tag
		 */
		public void pelmeviaFunction(String tag) {
			// Tags other than 1102, 2202 and 4444 are only logged.
			if ("1102".equals(tag.trim()) || "2202".equals(tag)) {
				finish();
			} else if ("4444".equals(tag)) {
				// Reuses the body of the last response without a new request. An empty body toasts
				// a busy message and closes the activity instead.
				if (StringUtils.isNotEmpty(transfer.getBody())) {
					mWebView.loadData(transfer.getBody(),
							"text/html; charset=UTF-8", "UTF-8");
				} else {
					Ka360Toast
							.toast(TransferActivity.this, ResourceUtils
									.getStrResource(getApplicationContext(),
											R.string.system_busy_wait_retry));
					finish();
				}
			}
			L.I("pelmeviaFunction tag="+tag);
		}

		/**
		 * 如果转账结果码不是0000或000000，打开失败原因页面
		 * 
		 * @param tag
		 *            5501
		 * @param transStatus
		 * @param transId
		 * @param resCode
		 * @param resDesc
		 * @param transType
		 */
		public void pelmeviaFinish(String tag, String transStatus, String transId,
				String resCode, String resDesc, String transType) {
			L.I("pelmeviaFinish tag=" + tag
					+ " transStatus=" + transStatus + " transId=" + transId
					+ " resCode=" + resCode + " resDesc=" + resDesc + " transType=" + transType);
			// Only tag 5501 is acted on. A success code of 0000 or 000000 just records statistics
			// event 10009. Any other code opens the failure page with the code as the URL
			// fragment, so resCode 1234 gives transferbreak.html#1234, and this activity stays
			// open.
			if ("5501".equals(tag)) {
				if ("0000".equals(resCode) || "000000".equals(resCode)) {
					StatisticsUtils.onSimpleEvent(TransferActivity.this,
							10009);
				} else {
					Intent in = new Intent();
					in.putExtra("url",
							"file:///android_asset/transferbreak/transferbreak.html#"
									+ resCode);
					in.putExtra(
							"title",
							ResourceUtils.getStrResource(
									getApplicationContext(),
									R.string.transfer_fail_reason));
					in.setClass(TransferActivity.this, WebViewActivity.class);
					startActivity(in);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;

		// Retries only when a connection is present. Otherwise it shows a toast, and the panel
		// stays visible.
		case R.id.no_network_image:// 没有网络的处理
			if (!Ka360Helper.checkNetworkInfo(this)) {
				Ka360Toast.toast(getApplicationContext(),
						getResources().getString(R.string.webview_no_show));
			} else {
				sendRequest();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes are handled alike. RESULT_OK retries the request, and anything else,
		// including the RESULT_CANCELED left by the back key, closes the activity.
		switch (requestCode) {
		case 111:// 返回提示页，刷新数据

			if (resultCode == RESULT_OK) {
				sendRequest();
			} else {
				finish();
			}
			break;

		case 1800:// 权限控制返回
			if (resultCode == RESULT_OK) {// 已授权，直接可以访问
				sendRequest();
			} else {
				finish();
			}
			break;

		default:
			break;
		}

	}

}
