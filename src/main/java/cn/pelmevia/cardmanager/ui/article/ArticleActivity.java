/*
 * Shows a paged list of articles grouped under pinned date headers, as one tab of a parent
 * FrameActivity whose title bar it sets on each resume. onResume and the retry button call
 * initData, which resets the page cursor and calls sendRequest; sendRequest reads the file cache
 * and the network on a pool thread and posts every view change back through a Handler. The
 * UI-thread callbacks fill the shared articles list, which ArticleAdapter renders by row type.
 * Scrolling to the bottom requests the next page, and the paging cursor index advances after each
 * successful page.
 */
package cn.pelmevia.cardmanager.ui.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Article;
import cn.pelmevia.cardmanager.bean.ArticleList;
import cn.pelmevia.cardmanager.bean.ArticleThreeDay;
import cn.pelmevia.cardmanager.listener.ActivityResultListener;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.AsyncImageLoader;
import cn.pelmevia.cardmanager.utils.FileUtils;
import cn.pelmevia.cardmanager.utils.ImageUtils;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ArticleActivity extends Ka360Activity implements ActivityResultListener, View.OnClickListener {
    
	/**
	 * Holds both date-header rows (item type 1) and article rows, and is the adapter's only data
	 * source; it is changed only in UI-thread callbacks, followed by notifyDataSetChanged.
	 */
	private ArrayList<Article> articles = new ArrayList<Article>();
	private ArticleAdapter adapter = null;
	private PinnedSectionListView listView = null;
	/**
	 * Paging cursor sent with each request: 0 means the response replaces the list and is cached,
	 * and any other value appends a further page.
	 */
	private int index;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        index = 0;
        setContentView(R.layout.article);
        
        adapter = new ArticleAdapter(this);      
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll and read when scrolling stops, so a load starts only when a scroll
            // that reached the end comes to rest.
            boolean isLastRow = false;
    		@Override
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    			
    			// Both checks are needed: isLastRow shows the end was reached during the scroll,
    			// and the position check confirms the last row is still visible once idle. If a
    			// load is already running, sendRequest returns at once.
    			if(isLastRow && scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
    				sendRequest();
    				isLastRow = false;
    			}
    			
    		}

    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem,
    				int visibleItemCount, int totalItemCount) {
    			if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
    		}
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The loading footer is a row at position articles.size(), so tapping it reaches
				// this listener and must be ignored; rows with no autoID, such as date headers,
				// are ignored as well.
				if (articles.size() == position || !StringUtils.isNotEmpty(articles.get(position).getAutoID()) ) {
					return;
				}
				
				Intent intent = new Intent(ArticleActivity.this, ArticleWebViewActivity.class);
				// ArticleWebViewActivity must read these exact extra keys, including the spelling
				// "aritcleSDTime".
				intent.putExtra("articleTitle", articles.get(position).getArticleTitle());
				intent.putExtra("aritcleSDTime", articles.get(position).getArticleSDTime());
				intent.putExtra("autoID", articles.get(position).getAutoID());
				intent.putExtra("topImageUrl", articles.get(position).getTopImageUrl());
				startActivity(intent);
				StatisticsUtils.onSimpleEvent(ArticleActivity.this, 10017);
			}
		});
        
        findViewById(R.id.no_network).setVisibility(View.GONE);
        findViewById(R.id.no_network_image).setOnClickListener(this);
        
        ImageView imageView_no = (ImageView) findViewById(R.id.imageView_no);
        imageView_no.setImageResource(R.drawable.nonetwork);
        // The cast needs R.drawable.nonetwork to be a frame animation; the result is started
        // whenever the no-network panel is shown.
        animationsacn = (AnimationDrawable) imageView_no.getDrawable();
        
        checkIsRead();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Assumes the activity is embedded in a FrameActivity; outside one, getParent() returns
		// null and the next line throws.
		FrameActivity fa  = (FrameActivity)getParent();

        fa.tLeft.setVisibility(View.GONE);
        fa.tCenter.setVisibility(View.VISIBLE);
        fa.tCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        fa.tCenter.setText(getResources().getString(R.string.article_title));
        fa.tRight.setVisibility(View.GONE);
        fa.tLeftPoint.setVisibility(View.GONE);
        
        // An empty list is filled from the cache first. A filled list is reloaded from page 0 only
        // when the parent's pointTab2 marker is visible, and that marker is then hidden either
        // way.
        if(articles.size() == 0) {        	
        	initData(true);
        }else{
        	if( ((FrameActivity) getParent()).pointTab2.getVisibility() == View.VISIBLE) {
            	initData();
            }
        }
        
        ((FrameActivity) getParent()).pointTab2.setVisibility(View.GONE);
	}

	private void initData(){
		initData(false);
	}
	private void initData(boolean isLoadCache){
		// Resetting to 0 makes the next successful response clear the list and overwrite the
		// cache.
		index = 0;
		sendRequest(isLoadCache);
	}
	
	/**
	 * 网络请求
	 */
	private void sendRequest() {
		sendRequest(false);
	}
	
	@SuppressLint("HandlerLeak")
    private void sendRequest(final boolean isLoadCache) {		 
		findViewById(R.id.no_network).setVisibility(View.GONE);
		final LinearLayout footerView;
		// The footer doubles as an in-flight flag: while it is attached any further call returns
		// at once, so scroll, resume and retry never start two loads; every exit path of the
		// worker must remove it, the exception path included.
		if (listView.getFooterViewsCount() <= 0) {
			footerView = getFooterView();
			listView.addFooterView(footerView);
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}
		}else {
			return;
		}
		
		// Created on the calling UI thread, so every Runnable posted to it runs on the UI thread,
		// where views and articles may be changed.
		final Handler mHandler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Cache path: a cached list is shown at once and the worker then goes on to
					// the network. With no cache and no network, it shows the no-network panel and
					// stops.
					if(isLoadCache) {
						final List<Article> cacheArticle = FileUtils.readArticlesToFile(ArticleActivity.this);
						if(cacheArticle != null) {
	
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									// This list is also the adapter's data, so it is changed here on
									// the UI thread together with notifyDataSetChanged.
									try {
										articles.clear();
										articles.addAll(cacheArticle);
									} catch (Exception e) {
										e.printStackTrace();
									}
									adapter.notifyDataSetChanged();
									listView.setLayoutAnimation(getAnimationController());
				                }
							});
							// Sleeps only the worker thread, so cached rows stay on screen for at
							// least 1.2 s before a network result can replace them.
							Thread.sleep(1200);
	                    }else{
	                    	if(!Ka360Helper.checkNetworkInfo(ArticleActivity.this)) {
	                    		// views may only be touched on the UI thread
	                    		mHandler.post(new Runnable() {

									@Override
									public void run() {
										listView.removeFooterView(footerView);
										findViewById(R.id.no_network).setVisibility(View.VISIBLE);
										animationsacn.start();
									}
								});
								return;
	                    	}
	                    }
					}
					// Also reached after cached rows were shown; if the network is down by then,
					// the panel in the else branch appears over the cached list.
					if(Ka360Helper.checkNetworkInfo(ArticleActivity.this)) {
						final ArticleThreeDay listThree = ApiClient.articleThreeDayRequest(ArticleActivity.this, index);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listView.removeFooterView(footerView);
								// A non-zero result or an empty group list ends here with the
								// no-new-data toast, and index is left unchanged.
								if (listThree.getResult() == 0 && listThree.getArticleThree().size() > 0) {
									
									int size = listThree.getArticleThree().size();
									if (index == 0) {
										articles.clear();
									}
									
									// Each day group with articles becomes one header row followed
									// by that day's articles; empty groups add nothing. For
									// example, groups A with 3 articles, B with 0 and C with 2
									// give 7 rows: header A, 3 rows, header C, 2 rows.
									for (int i = 0; i < size; i++) {
										ArticleList list = listThree.getArticleThree().get(i);
										if (list.getArticleList().size() > 0) {
									    	Article art = new Article();
									    	art.setArticleSDTime(list.getDate());
									    	art.setItmeType(1);
									    	articles.add(art);
											
											Article cArt = list.getArticleList().get(0);
											// Only the first article of a group can become the
											// large top-image row, and only when its flag is 2.
											if (cArt.getFlag() == 2) {
												cArt.setTop(true);
											}
											articles.addAll(list.getArticleList());
										}
									}
									
									adapter.notifyDataSetChanged();
									
									// Only the first page stores the first group's last time under
									// ARTICLE_LAST_TIME and writes the whole list, header rows
									// included, to the file cache; the cache path restores that
									// list as it is.
									if (index == 0) {
										Ka360Config.editorCardManager(ArticleActivity.this, "ARTICLE_LAST_TIME",
										                              listThree.getArticleThree().get(0).getLastTime());
										
										FileUtils.writeArticlesToFile(ArticleActivity.this, articles);
									}
									// The next request starts after the last group returned: if
									// that group's index is 4, the next call sends 5.
									index = listThree.getArticleThree().get(size - 1).getIndex() + 1;
								}else{
									Ka360Toast.toast(ArticleActivity.this,
					                		getResources().getString(
					                				R.string.no_new_data));
				                }
							}
						});
                    }else{
                    	// views may only be touched on the UI thread
                    	mHandler.post(new Runnable() {

							@Override
							public void run() {
								listView.removeFooterView(footerView);
								findViewById(R.id.no_network).setVisibility(View.VISIBLE);
								animationsacn.start();
							}
						});
                    }
				} catch (Exception e) {
					// Any exception on the worker, whether from the cache read, the network check
					// or the API call, removes the footer here so later loads are not blocked.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listView.removeFooterView(footerView);
							Ka360Toast.toast(ArticleActivity.this,
			                		getResources().getString(
			                				R.string.findback_else));
						}
					});
				}
			}
		});

	}
	
	/**
	 * Builds the loading row: a spinner image turning once every 1.5 s around its centre,
	 * repeating without end. The row is disabled and not clickable, yet the list still reports
	 * taps on it, which the item-click guard handles.
	 */
	private LinearLayout getFooterView(){
		LinearLayout ll = new LinearLayout(this);
		ll.setBackgroundColor(getResources().getColor(R.color.white));
		ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		ll.setPadding(0, 10, 0, 10);
		
		RotateAnimation rotate = new RotateAnimation(0,360,
				RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);                      
		rotate.setDuration(1500);
		rotate.setRepeatCount(RotateAnimation.INFINITE);
		ImageView iv = new ImageView(ArticleActivity.this);
		iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.refresh_progress));
		iv.startAnimation(rotate);
		iv.setClickable(false);
		iv.setEnabled(false);
		ll.addView(iv);
		ll.setClickable(false);
		ll.setEnabled(false);
		
		return ll;
	}
	
	/**
	 * 列表适配器
	 */
	private class ArticleAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		private LayoutInflater layoutInflater;
		private AsyncImageLoader ail = null;
		public ArticleAdapter(Context context) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ail = new AsyncImageLoader(context);
		}

		@Override
		public int getCount() {
			// Counts header rows as well as articles; the footer is added by the ListView and is
			// not counted here.
			return articles.size();
		}

		@Override
		public Object getItem(int position) {

			return articles.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams")
        @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Views are recycled only within one view type, so a header row never gets a view
			// whose head_tv was hidden by an article row.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.article_item, null);        			
	        	holder.head_tv = (TextView) convertView.findViewById(R.id.head_tv);
	        	holder.top_rl = (RelativeLayout) convertView.findViewById(R.id.top_rl);
	            holder.top_iv = (ImageView) convertView.findViewById(R.id.top_iv);
	            holder.top_iv.setAnimation(AnimationUtils.loadAnimation(ArticleActivity.this, R.anim.imageview_alpha_anim)); 
	            holder.top_tv = (TextView)convertView.findViewById(R.id.top_tv);
	            
	            holder.foot_rl = (RelativeLayout) convertView.findViewById(R.id.foot_rl);
	            holder.foot_iv = (ImageView) convertView.findViewById(R.id.foot_iv);
	            holder.foot_iv.setAnimation(AnimationUtils.loadAnimation(ArticleActivity.this, R.anim.imageview_alpha_anim)); 
	            holder.foot_tv = (TextView)convertView.findViewById(R.id.foot_tv);
	            convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Article article = articles.get(position);
			if (article.getItmeType() == 1) {
				holder.top_rl.setVisibility(View.GONE);
				holder.foot_rl.setVisibility(View.GONE);
				holder.head_tv.setText(article.getArticleSDTime());	
			}else{				
				if (article.isTop()) {
					holder.top_rl.setVisibility(View.VISIBLE);
					holder.foot_rl.setVisibility(View.GONE);
					holder.head_tv.setVisibility(View.GONE);
					// The holder is copied to a final local so the async callback can reach it; a
					// recycled row may by then show a different article, so the image view is
					// tagged with the expected url and a late image for another url is dropped.
					final ViewHolder holder1 = holder;
					// The top image shows the article's top image url, and the view is tagged with
					// it before the asynchronous load starts.
					final String topUrl = "http://www.cardapp.example/image_upload/image"+article.getTopImageUrl();
					holder1.top_iv.setTag(topUrl);
					ail.loadDrawable("http://www.cardapp.example/image_upload/image"+article.getTopImageUrl(), 
				 			new AsyncImageLoader.ImageCallback() {
							
							@SuppressWarnings("deprecation")
							@Override
							public void imageLoaded(Drawable imageDrawable) {
								if (!topUrl.equals(holder1.top_iv.getTag())) {
									return;
								}
								// Recycles the bitmap of the row's previous background before
								// replacing it, so a recycled row does not keep the earlier
								// article's image.
								BitmapDrawable drow = (BitmapDrawable)holder1.top_iv.getBackground();
								if (drow != null) {
									Bitmap bit = drow.getBitmap();
									if (bit != null) {
										bit.recycle();
									}
								}
								
								// getzoomBitmap fits the image to the view's width and crops it
								// vertically to the view's height.
								holder1.top_iv.setBackgroundDrawable(getzoomBitmap(imageDrawable, holder1.top_iv));
							}
						});
					holder.top_tv.setText(article.getArticleTitle());
				}else{
					holder.foot_rl.setVisibility(View.VISIBLE);
					holder.top_rl.setVisibility(View.GONE);
					holder.head_tv.setVisibility(View.GONE);
					final ViewHolder holder1 = holder;
					BitmapDrawable brw = (BitmapDrawable)holder.foot_iv.getBackground();
					if (brw != null) {
						Bitmap bit = brw.getBitmap();
						if (bit != null) {
							bit.recycle();
						}
					}
					// Article rows use the title image url, while top rows use the top image url.
					final String footUrl = "http://www.cardapp.example/image_upload/image"+article.getTitleImageUrl();
					holder1.foot_iv.setTag(footUrl);
					ail.loadDrawable("http://www.cardapp.example/image_upload/image"+article.getTitleImageUrl(), 
				 			new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable) {
								if (!footUrl.equals(holder1.foot_iv.getTag())) {
									return;
								}
								// The image is scaled by ImageUtils.zoomBitmap to the view's
								// measured width and height, unlike the top image, which keeps its
								// ratio and is cropped.
								BitmapDrawable bd = (BitmapDrawable)imageDrawable;
								Bitmap bitmap = bd.getBitmap();
								int width = holder1.foot_iv.getMeasuredWidth();
							 	int height = holder1.foot_iv.getMeasuredHeight();
							 	// 缩放
							 	bitmap = ImageUtils.zoomBitmap(bitmap, width, height);
							 	
							 	Drawable newDrawable = new BitmapDrawable(bitmap);
								holder1.foot_iv.setImageDrawable(newDrawable);
							}
						});
					holder.foot_tv.setText(article.getArticleTitle());
				}
        		
				// The per-article flag makes the entrance animation, a fade-in while sliding up
				// one row height over 390 ms, play only the first time that article is bound, not
				// on each rebind while scrolling.
				if (!article.isAnimation()) {
					int duration = 390;
					AnimationSet set = new AnimationSet(true);
		   			Animation animation = new AlphaAnimation(0, 1);
					animation.setDuration(duration);
					set.addAnimation(animation);
					animation = new TranslateAnimation( 
			   				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			   				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
			             ); 
					animation.setDuration(duration);
					set.addAnimation(animation);
					convertView.setAnimation(set);
					article.setAnimation(true);
				}
			}
			
			return convertView;
		}

        private class ViewHolder {
        	private TextView head_tv;
    		private RelativeLayout top_rl;
            private ImageView top_iv;
            private ImageView foot_iv;
    		private TextView top_tv;
    		
    		private RelativeLayout foot_rl;
    		private TextView foot_tv;
        }
		@Override
		public int getViewTypeCount() {
		    // getItemViewType must therefore return 0 or 1 for every row, so article rows must use
		    // a type other than the header type 1.
		    return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return articles.get(position).getItmeType();
		}
		
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Date-header rows stay pinned at the top of the list while their section scrolls
			// beneath them.
			return viewType == 1;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_network_image:
        	// The retry button does nothing but show a toast while offline; otherwise it reloads
        	// from page 0, starting with the cache.
        	if(!Ka360Helper.checkNetworkInfo(this)) {        		
    			Ka360Toast.toast(getApplicationContext(),
                		getResources().getString(R.string.webview_no_show));
                return;
            }else{
            	// Retry reads the cache first, then fetches from the network starting at page 0.
            	initData(true);
            }
			break;

		default:
			break;
		}
	}
	
	private AnimationDrawable animationsacn;

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arriving through the tab host are forwarded into onActivityResult.
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1000 with RESULT_OK reloads, and it does so from page 0 without
		// reading the cache.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			initData();
		}
	}
	
	/**
	 * Scales the bitmap to the view's width keeping its ratio, then cuts a centred band of the
	 * view's height. For a 600x300 view and a 300x200 image: factor 2, giving 600x400; 400 > 300,
	 * so start = 50 and rows 50 to 349 are kept. If the view is not measured yet (width 0) or the
	 * bitmap is null, the image is only wrapped, without scaling.
	 */
	private Drawable getzoomBitmap(Drawable imageDrawable, ImageView imageView) {
		BitmapDrawable bd = (BitmapDrawable)imageDrawable;
		Bitmap bitmap = bd.getBitmap();
		int width = imageView.getMeasuredWidth();
	 	int height = imageView.getMeasuredHeight();
	 	if (width > 0 && bitmap != null && bitmap.getWidth() > 0) {
	 		// 比例
		 	double temp = width / (double)bitmap.getWidth();
		 	// 缩放
		 	bitmap = ImageUtils.zoomBitmap(bitmap, width, (int)(bitmap.getHeight() * temp));
		 	if (bitmap.getHeight() > height) {
		 		int start = (bitmap.getHeight() - height) / 2;
		 		bitmap = Bitmap.createBitmap(bitmap, 0, start, width, height);
		 	} else{
		 		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
		 	}
    	}
	 	Drawable newDrawable = new BitmapDrawable(bitmap);
	    return newDrawable;
	}
	
	 /**
     * 查看文章列表首次进入对话框
     */
    @SuppressLint("ClickableViewAccessibility")
    private void checkIsRead() {
    	// Shows the hint dialog once: the flag is set to 1 as soon as the dialog is shown, not
    	// when it is closed.
    	int isRead = Ka360Config.shareCardManager(ArticleActivity.this, "ARTICLEREAD");
    	if(isRead != 1) {
    		final Dialog dialog = new Dialog(ArticleActivity.this, R.style.dialog);
    		dialog.setContentView(R.layout.dialog_articleread);
    		dialog.setCanceledOnTouchOutside(false);
    		RelativeLayout hint_ll = (RelativeLayout)dialog.getWindow().findViewById(R.id.hint_ll);
    		hint_ll.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch on the hint area closes the dialog; touches outside the dialog are
					// ignored because of setCanceledOnTouchOutside(false). Returning false lets
					// the touch go on to the view's normal handling.
					dialog.cancel();
					return false;
				}
			});
    		dialog.show();
    		Ka360Config.editorCardManager(ArticleActivity.this, "ARTICLEREAD", 1);
    	}
    }
    
    /**
     * Layout animation used only after cached rows are shown: each row fades in and slides up over
     * 700 ms. Each row starts half a duration (350 ms) after the one above it, from top to bottom.
     */
    protected LayoutAnimationController getAnimationController() {
		int duration = 700;
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
}
