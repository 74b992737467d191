/*
 * Hosts a top-up web page in a WebView. On start it checks connectivity, then a pool thread asks
 * ApiClient for a TopUp, and its result code decides, on the UI thread, whether to load the
 * returned URL or show a toast and close. The WebViewClient records the last finished URL, shows a
 * progress spinner while pages load, and swaps in a no-network view on errors. It also closes the
 * screen when a navigation starts on a URL matching one of the base-list prefixes from the
 * response. The Back key walks WebView history until the entry URL is current, and tapping the
 * no-network image retries the request.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.annotation.SuppressLint;
import android.content.Context;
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
import cn.pelmevia.cardmanager.bean.TopUp;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class TopUpActivity extends Ka360Activity implements OnClickListener {


    // Java与JavaScript相互调用的接口名称  
    private static final String interfaceName = "PelmeviaCai";

    private WebView myWebView;
    /**
     * Last finished page URL; empty means no page has loaded yet.
     */
    private String hoistory = "";
    /**
     * Entry URL from the TopUp response, set in the same statement that loads it; onKeyDown
     * compares it with hoistory.
     */
    private String url = "";

    private ProgressBar t_right_pro;
    private AnimationDrawable animationsacn;
    private LinearLayout no_network;
    private RelativeLayout frame_title;
    
    /**
     * Prefixes from TopUp.getBaseList. The list is empty until a request succeeds, so isHomeUrl
     * returns false for every URL before that.
     */
    private ArrayList<String> urlList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery);
        findViewById(R.id.t_left).setVisibility(View.VISIBLE);
        findViewById(R.id.t_left).setOnClickListener(this);
        frame_title = (RelativeLayout) findViewById(R.id.frame_title);

        Button t_center = (Button) findViewById(R.id.t_center);
        t_center.setVisibility(View.VISIBLE);
        t_center.setText(R.string.topup);

        t_right_pro = (ProgressBar) findViewById(R.id.t_right_pro);
        t_right_pro.setVisibility(View.VISIBLE);
        no_network = (LinearLayout) findViewById(R.id.no_network);
        findViewById(R.id.no_network_image).setOnClickListener(this);
        ImageView imageView_no = (ImageView) findViewById(R.id.imageView_no);
        // The cast requires imageView_no's drawable in the layout to be an AnimationDrawable; it
        // is started whenever the no-network view is shown.
        animationsacn = (AnimationDrawable) imageView_no.getDrawable();

        no_network.setVisibility(View.GONE);
        myWebView = (WebView) findViewById(R.id.mWebView);
        myWebView.setHorizontalScrollBarEnabled(false);
        myWebView.setVerticalScrollBarEnabled(true);
        
        // Registered before any page loads so the first page's script can already reach the
        // bridge.
        myWebView.addJavascriptInterface(new WebAppInterface(), interfaceName);
        
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                no_network.setVisibility(View.GONE);
                // A navigation to a URL with a base-list prefix closes the screen as the load
                // begins, instead of showing that page here.
                if(isHomeUrl(url)){
                	finish();
                }
                t_right_pro.setVisibility(View.VISIBLE);
            }
 
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Recorded on every finished load, so after an in-page navigation hoistory no
                // longer equals url and Back steps through history.
                hoistory = url;
                // After the first finished load the native title bar stays hidden; no code shown
                // here makes it visible again.
                frame_title.setVisibility(View.GONE);
                t_right_pro.setVisibility(View.INVISIBLE);
            }
            
 
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                myWebView.setVisibility(View.GONE);
                // The no-network view replaces the hidden WebView so the user can retry.
                no_network.setVisibility(View.VISIBLE);
                animationsacn.start();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
 
        });
        //设置可以访问文件  
        WebSettings webSettings = myWebView.getSettings();  
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setDomStorageEnabled(true); //开启 DOM storage API 功能
        
        // 8 * 1024 * 1024 = 8,388,608 bytes for the application cache.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
        // getDir returns an app-private directory named "cache", creating it if needed; its path
        // becomes the AppCache location.
        String appCachePath = getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
 
        // When offline at start, no request is sent; the no-network view is shown, and tapping its
        // image retries.
        if (!Ka360Helper.checkNetworkInfo(this)) {
            myWebView.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            animationsacn.start();
        } else {
            sendRequest();
        }
    }
    
    /**
     * Shows the WebView again before the request, which matters on a retry from the no-network
     * view.
     */
    private void sendRequest(){
        myWebView.setVisibility(View.VISIBLE);
        no_network.setVisibility(View.GONE);
        
        // Created on the main thread because sendRequest is called from onCreate and onClick, so
        // posted runnables may touch views safely.
        final Handler mHandler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
                    final TopUp topUp = ApiClient.topUpRequest(TopUpActivity.this);
                    mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Result 0 loads the URL and keeps the base list. Results 8 and 20
							// (busy) and any other code each toast their own message and close the
							// screen.
							if (topUp.getResult() == 0) {
								myWebView.loadUrl(url = topUp.getUrl());
								urlList = topUp.getBaseList();
							} else if (topUp.getResult() == 8) {
								Ka360Toast.toast(TopUpActivity.this, getResources().getString(R.string.transfer_8));
								finish();
							} else if (topUp.getResult() == 20) { // 繁忙
								Ka360Toast.toast(TopUpActivity.this, getResources().getString(R.string.system_busy_wait_retry));
								finish();
							} else {
								Ka360Toast.toast(TopUpActivity.this, getResources().getString(R.string.findback_else));
								finish();
							}							
						}
                    	
                    });
                    
				} catch (Exception e) {
                    // Any failure in the request, including network errors, ends with a toast and
                    // the screen closing rather than a retry.
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Ka360Toast.toast(TopUpActivity.this, getResources().getString(R.string.findback_else));
                            TopUpActivity.this.finish();
                        }
                    });
                }
			}
        });
    }
 
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.no_network_image:
            // The retry only sends the request when a network is available; otherwise it toasts
            // and leaves the no-network view in place.
            if (!Ka360Helper.checkNetworkInfo(this)) {
                Ka360Toast.toast(getApplicationContext(),
                        getResources().getString(R.string.webview_no_show));
            }else{
            	sendRequest();
            }
            break;
        case R.id.t_left:
			finish();
            break;
        }
    }
 
    /**
     * 点击后退按钮时执行的动作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is always consumed here, whether it finishes the screen or goes back in history.
    	boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// On the entry page, or with no WebView history, Back closes the screen; otherwise it
        	// goes back in WebView history. Before any load both strings are empty and equal, so Back finishes.
        	if(url.equals(hoistory) || !myWebView.canGoBack()){
        		finish();
            } else {
            	myWebView.goBack();
            }
        }else{
        	// Keys other than Back keep the default handling.
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    /**
     * 判断url是不是首页地址
     * @param url
     * @return
     */
    private boolean isHomeUrl(String url){
    	// Returns true when the URL starts with any listed prefix; for example, prefix "P" and URL
    	// "P/pay" match. An empty URL also returns true, but only when the list has at least one
    	// entry, because the check runs inside the loop.
    	for(int i=0;i<urlList.size();i++){
            if(url.startsWith(urlList.get(i)) || !StringUtils.isNotEmpty(url)){
                return true;
            }
        }
    	return false;
    }
    
    public class WebAppInterface {  
           public void exception(String exception) {
           }
           
           public void pelmeviaFunction(String str1,String str2) {
           }
    }  
    
}
