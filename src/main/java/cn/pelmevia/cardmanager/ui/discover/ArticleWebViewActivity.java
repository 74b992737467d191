/*
 * Shows one article's detail: a header image, title, date, browse and share counts, and an HTML
 * body in a WebView. handleIntent reads the article id and either loads the article from the
 * network on a pool thread or, when offline, reads a cached copy. Both paths end in showArticle or
 * showError, which switch between the content and the error layout. A successful network load sets
 * needsRefresh, and finish uses it with the list position to start MainActivity with an update
 * request. The share button appears only after the page finishes loading.
 */
package cn.pelmevia.cardmanager.ui.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.model.ArticleDetail;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.dialog.ArticleShareDialog;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.AsyncImageLoader;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.main.MainActivity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 文章内容
 */
public class ArticleWebViewActivity extends Ka360Activity implements View.OnClickListener {

    private WebView webView;
    private String articleId;

    private LinearLayout articleLayout;
    private RelativeLayout noDataLayout;

    private RelativeLayout headLayout;
    private TextView headTv;
    private TextView dateTv;
    private TextView browseTv;
    private ImageView defaultHeadIv;
    private ImageView shareIcon;
    private TextView shareTv;

    /**
     * The last loaded article, from network or cache; it is null until one loads, and the share
     * action does nothing while it is null.
     */
    private ArticleDetail article;

    // 0-状态没有更新  -1-状态更新了
    private int needsRefresh = 0;

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        // Top padding equal to the status-bar height keeps the header below the status bar.
        findViewById(R.id.head_rl).setPadding(0,
                Ka360Helper.getStatusBarHeight(this), 0, 0);

        ImageView img = (ImageView) findViewById(R.id.t_left);
        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(this);

        img = (ImageView) findViewById(R.id.t_right);
        img.setVisibility(View.GONE);
        // The share button starts hidden and is shown by onPageFinished.
        img.setOnClickListener(this);

        shareTv = (TextView) findViewById(R.id.share_tv);
        shareIcon = (ImageView) findViewById(R.id.share_iv);

        browseTv = (TextView) findViewById(R.id.browse_tv);
        headTv = (TextView) findViewById(R.id.head_tv);
        dateTv = (TextView) findViewById(R.id.date_tv);
        articleLayout = (LinearLayout) findViewById(R.id.ll_article);
        headLayout = (RelativeLayout) findViewById(R.id.head_rl);
        headLayout.setVisibility(View.VISIBLE);
        defaultHeadIv = (ImageView) findViewById(R.id.iv_head_default);

        webView = (WebView) findViewById(R.id.mywebview);
        webView.setVisibility(View.VISIBLE);
        webView.getParent().requestDisallowInterceptTouchEvent(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                findViewById(R.id.t_right).setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.t_right).setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any page load error replaces the whole screen with the error layout.
                showError(getResources().getString(R.string.webview_error));
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Pages with certificate errors are not loaded.
                handler.cancel();
            }

        });

        // onNewIntent takes the same path, so a reused instance shows the new article.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // An intent without extras closes the screen.
        if (intent.getExtras() != null) {

            articleId = intent.getExtras().getString("autoID");

            // Offline, only the key article_ plus the id is tried. A failed read is logged and
            // treated like a miss.
            if (!Ka360Helper.checkNetworkInfo(this)) {
                try {
                    article = (ArticleDetail) CacheUtils
                            .read(this, "article_" + articleId);
                } catch (Exception ex) {
                    L.D(ex.getMessage());
                }
                if (article != null) {
                    showArticle(article);
                } else {
                    showError(getResources()
                            .getString(R.string.webview_no));
                }

            } else {
                // Online, the cache is not read, even if the request then fails.
                loadArticleFromNetwork();
            }

        } else {
            this.finish();
        }

    }

    private void loadArticleFromNetwork() {
        final Handler handler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Assigned on the pool thread; the posted runnable reads it on the main
                    // thread.
                    article = ApiClient.getArticleDetail(
                            ArticleWebViewActivity.this,
                            articleId);

                    handler.post(new Runnable() {
                        public void run() {
                            // Any non-zero status is treated as an error and the cached copy is
                            // not read. Only a response with status zero is saved to the cache
                            // below.
                            if (article.getStatus() == 0) {
                                // 状态更新
                                needsRefresh = -1;
                                showContent();
                                showArticle(article);
                            } else {
                                showError(getResources()
                                        .getString(R.string.webview_error));
                            }
                        }
                    });
                    // Saved from the pool thread under the same key the offline path reads.
                    if (article.getStatus() == 0) {
                        CacheUtils.save(ArticleWebViewActivity.this,
                                "article_" + articleId, article);
                    }

                } catch (Exception e) {
                    // Failures are logged and shown as the error layout.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            showError(getResources()
                                    .getString(R.string.webview_error));
                        }
                    });
                }
            }
        });
    }


    /**
     * Fills the header and body from one article, whether it came from the network or the cache.
     * It first stores the browse count in this activity's own intent as articleCount, with 0
     * passed as the fallback, and finish() later sends that intent on.
     */
    private void showArticle(ArticleDetail articleDetail) {
        // 返回传递值
        getIntent().putExtra("articleCount", StringUtils.parseInteger(articleDetail.getBrowseCount(), 0));

        AsyncImageLoader imageLoader = new AsyncImageLoader(this);
        String url = "http://www.cardnews.example/image_upload/image/" + articleDetail.getImage();
        imageLoader.loadDrawable(url,
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable d) {
                        // The downloaded image becomes the header background and hides the
                        // placeholder.
                        headLayout.setBackgroundDrawable(BitmapUtil
                                .fitToView(d, headLayout));
                        defaultHeadIv.setVisibility(View.GONE);
                    }
                });

        String htmlContent = articleDetail.getContent();
        headTv.setText(articleDetail.getTitle());
        String datetime = articleDetail.getDate();
        // Reorders "yyyy/MM/dd HH:mm" into "HH:mm yyyy/MM/dd "; if parsing fails, the raw date
        // text is shown unchanged.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy/MM/dd HH:mm", Locale.CHINA);
            datetime = new SimpleDateFormat("HH:mm yyyy/MM/dd ", Locale.CHINA)
                    .format(formatter.parse(datetime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dateTv.setText(datetime);

        if (!"".equals(articleDetail.getBrowseCount())) {
            browseTv.setText(articleDetail.getBrowseCount());
        }
        // A share count of -1 or empty hides both the share icon and its count.
        if("-1".equals(articleDetail.getShareCount()) || "".equals(articleDetail.getShareCount())){
            shareIcon.setVisibility(View.GONE);
            shareTv.setVisibility(View.GONE);
        }else{
            shareTv.setText(articleDetail.getShareCount());
        }

        webView.clearView();
        webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
        this.showContent();
    }

    public void onClick(View v) {
        String title = null;
        switch (v.getId()) {
            case R.id.t_left:
                // 回退
                this.finish();
                break;

            case R.id.t_right:
                // 分享
            	if(article!=null){
            		// The shared text is the title and the share URL joined by a comma.
            		title  = article.getTitle();
            		new ArticleShareDialog(this, title + "," + article.getShareUrl(), false).show();
            	}
                
                break;

            case R.id.nodata_lt_iv:
                // Retry from the error layout, only when a network is available.
                if (!Ka360Helper.checkNetworkInfo(this)) {
                    Ka360Toast.toast(getApplicationContext(), getResources()
                            .getString(R.string.webview_no_show));
                } else {
                    // 刷新
                    loadArticleFromNetwork();
                }
                break;

            case R.id.iv_back_article:
                // 回退
                this.finish();
                break;
        }

    }

    private void showError(String errorMessage) {

        // The error layout's views are looked up and wired once, on the first error. showContent
        // relies on this field staying null until then.
        if (noDataLayout == null) {
            noDataLayout = (RelativeLayout) findViewById(R.id.nodata_layout);
            ImageView img = (ImageView) noDataLayout
                    .findViewById(R.id.nodata_lt_iv);
            img.setImageResource(R.drawable.nodata_network);
            img.setOnClickListener(this);
            // 回退键
            img = (ImageView) noDataLayout
                    .findViewById(R.id.iv_back_article);
            img.setOnClickListener(this);
            TextView text = (TextView) noDataLayout
                    .findViewById(R.id.nodata_lt_tv);
            text.setText("您的网络出了点问题！请刷新重试。");
        }

        articleLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);

        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 内容填充
     */
    private void showContent() {

        // Before any error the error layout was never shown, so nothing needs switching.
        if (noDataLayout != null) {
            articleLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result to the share library's single-sign-on handler when one exists for this
        // request code.
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
                "com.umeng.share").getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 捕捉系统返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish() is called here and the event is consumed, so super.onKeyDown does not call
        // finish() a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面退出
     */
    @Override
    public void finish() {

        // The list index that ArticleFragment put in the starting intent.
        int position = getIntent().getIntExtra("position", -1);

        // 有新的状态需要更新
        if (needsRefresh == -1 && position > -1) {
            // The starting intent is reused, so it already holds autoID, position and the
            // articleCount set in showArticle; type 3 and requestCode 2009 are added before
            // MainActivity starts.
            Intent i = getIntent();
            i.setClass(this, MainActivity.class);
            i.putExtra("type", 3);
            i.putExtra("requestCode", 2009);
            startActivity(i);
        }
        super.finish();
    }
}
