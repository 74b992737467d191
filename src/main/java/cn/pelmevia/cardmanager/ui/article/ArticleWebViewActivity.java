/*
 * Shows one article's HTML in a WebView. The article is fetched by autoID on a pool thread and
 * loaded back on the UI thread. Offline start, a failed or non-zero-result request, or a WebView
 * load error each replace the WebView with a "no network" view, and its image retries the request.
 * The share button and its progress indicator swap visibility as pages start and finish loading.
 * show() and hide() share noNetWorkView: show() inflates it from the ViewStub on first use, and
 * hide() does nothing until then.
 */
package cn.pelmevia.cardmanager.ui.article;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.ArticleContents;
import cn.pelmevia.cardmanager.dialog.ArticleShareDialog;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

public class ArticleWebViewActivity extends Ka360Activity implements
		View.OnClickListener {

	private WebView mywebview;
	/**
	 * Article id from the launching intent; it is sent in the content request and substituted into
	 * the share text.
	 */
	private String autoID;
	private String articleTitle;
	private String aritcleSDTime;
	/**
	 * Stays null until the first show() inflates the ViewStub; later show() and hide() calls only
	 * toggle its visibility.
	 */
	private View noNetWorkView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// Without extras every field stays null, so the request below is sent with a null id.
		if (getIntent().getExtras() != null) {
			autoID = getIntent().getExtras().getString("autoID");
			articleTitle = getIntent().getExtras().getString("articleTitle");
			aritcleSDTime = getIntent().getExtras().getString("aritcleSDTime");
		}
		if (aritcleSDTime != null) {
			// Keeps only the first 11 characters of the supplied time string.
			aritcleSDTime = aritcleSDTime.substring(0, 11);
		}

		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.article_title_explain);

		Button t_right = (Button) findViewById(R.id.t_right);
		t_right.setVisibility(View.GONE);
		t_right.setOnClickListener(this);
		t_right.setBackgroundResource(R.drawable.article_share_c);
		// The progress indicator stands in for the hidden share button until a page finishes
		// loading.
		findViewById(R.id.t_right_pro).setVisibility(View.VISIBLE);
		mywebview = (WebView) findViewById(R.id.mywebview);
		mywebview.setVisibility(View.VISIBLE);
		mywebview.getSettings().setJavaScriptEnabled(true);

		mywebview.getSettings().setDefaultTextEncodingName("UTF-8");
		mywebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mywebview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				findViewById(R.id.t_right).setVisibility(View.GONE);
				findViewById(R.id.t_right_pro).setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				findViewById(R.id.t_right).setVisibility(View.VISIBLE);
				findViewById(R.id.t_right_pro).setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A load error hides the WebView and shows the retry view.
				ArticleWebViewActivity.this.show();

				super.onReceivedError(view, errorCode, description, failingUrl);
			};

		});

		// Skips the request entirely when offline and goes straight to the retry view.
		if (!Ka360Helper.checkNetworkInfo(this)) {
			show();
		} else {
			sendRequest();
		}

	}

	private void sendRequest() {
		// Created on the calling (UI) thread, so the runnables posted to it update views on that
		// thread while the network call runs on the pool.
		final Handler mHandler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					final ArticleContents contents = ApiClient
							.articleContentRequest(
									ArticleWebViewActivity.this, autoID);

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A result of 0 is treated as success; any other value shows the retry
							// view.
							if (contents.getResult() == 0) {
								String content = contents.getArticleContent();

								loadContent(content);

							} else {
								show();
							}
						}
					});
				} catch (Exception e) {
					// Any exception from the request, including a null response, ends in the retry
					// view on the UI thread.
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							show();

						}
					});
				}
			}
		});
	}

	private void loadContent(String content) {
		// 先清除上次内容，再加载本次内容
		mywebview.clearView();
		// The base URL lets relative resource paths inside the HTML resolve.
		mywebview.loadDataWithBaseURL(
				"http://www.cardhost.example/image_upload/image", content, null,
				"text/html; charset=UTF-8", "UTF-8");

		// Restores the WebView if an earlier failure had replaced it with the retry view.
		hide();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_network_image:
			// Retrying while still offline only shows a toast and leaves the retry view in place.
			if (!Ka360Helper.checkNetworkInfo(this)) {
				Ka360Toast.toast(getApplicationContext(), getResources()
						.getString(R.string.webview_no_show));
				break;
			}
			sendRequest();
			break;

		case R.id.t_left:
			this.finish();
			break;
		case R.id.t_right:
			String web_word = this.getResources().getString(
					R.string.article_item_share_web);
			String web = String.format(web_word, autoID);
			// The share text is the title, a comma, then the share string with autoID substituted
			// into its format.
			String share = articleTitle + "," + web;
			ArticleShareDialog sharedialog = new ArticleShareDialog(this,
					share, false);
			sharedialog.show();

			break;
		}
	}

	/**
	 * 显示网络异常的页面
	 */
	private void show() {
		if (noNetWorkView != null) {
			mywebview.setVisibility(View.GONE);
			noNetWorkView.setVisibility(View.VISIBLE);
		} else {
			mywebview.setVisibility(View.GONE);
			final ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
			noNetWorkView = viewStub.inflate();
			noNetWorkView.setVisibility(View.VISIBLE);
			noNetWorkView.findViewById(R.id.no_network_image)
					.setOnClickListener(this);
			ImageView imageView_no = (ImageView) noNetWorkView
					.findViewById(R.id.imageView_no);
			imageView_no.setImageResource(R.drawable.nonetwork);
			AnimationDrawable animation = (AnimationDrawable) imageView_no
					.getDrawable();
			animation.start();
			// Only the first inflation also hides the share button and shows progress; later calls
			// leave the title bar as it is.
			findViewById(R.id.t_right).setVisibility(View.GONE);
			findViewById(R.id.t_right_pro).setVisibility(View.VISIBLE);

		}

	}

	/**
	 * 隐藏网络异常的页面
	 */
	private void hide() {
		if (noNetWorkView != null) {
			mywebview.setVisibility(View.VISIBLE);
			noNetWorkView.setVisibility(View.GONE);
		}
	}

}
