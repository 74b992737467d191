/*
 * Collects loan application data on three tabbed pages in a ViewPager, then loads, validates and
 * saves it, and uploads photos. At startup, loadUserInfo fetches the user and account info on a
 * worker thread and posts back to bind the current page and its neighbours. Whenever the selected
 * tab changes, and before saving, the page being left runs collectInfo, and its result replaces
 * userInfo. submitInfo then checks that object according to grade and saves it in the background.
 * onActivityResult takes a city from CityListActivity, or an image from a picker or the camera;
 * uploadPhotos sends the image and reports the outcome to page 0.
 */
package cn.pelmevia.cardmanager.ui.loan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.UploadResult;
import cn.pelmevia.cardmanager.model.UserInfo2;
import cn.pelmevia.cardmanager.model.UserInfo2.Zone;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.loan.page.ApplyInfoPage;
import cn.pelmevia.cardmanager.ui.loan.page.ContactInfoPage;
import cn.pelmevia.cardmanager.ui.loan.page.PhotoInfoPage;
import cn.pelmevia.cardmanager.ui.main.helper.ActionRouter;
import cn.pelmevia.cardmanager.util.AppManager;
import cn.pelmevia.cardmanager.utils.RegexUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import cn.pelmevia.cardmanager.view.TabPageIndicator;

import java.util.ArrayList;

/**
 * 该Activity用于上传相关信息申请贷款
 */
public class LoanInfoActivity extends Ka360Activity implements
		View.OnClickListener {

	private Button saveButton;
	private AlertDialog loadingDialog;
	private InfoPagerAdapter pagerAdapter;
	/**
	 * Set through setPendingPhotoPath and uploaded when request code 2 returns RESULT_OK.
	 */
	private String pendingPhotoPath;
	
	/**
	 * Index of the page whose data is collected next; it starts from the "position" extra and
	 * follows tab changes.
	 */
	private int currentPosition;
	/**
	 * Account data, first filled from the server and later replaced by whatever the last collected
	 * page returns.
	 */
	private AccountInfo2 userInfo;
	/**
	 * Grade from the intent. "D" checks name, mobile and ID number only when they are filled in.
	 */
	private String grade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is inflated through a context themed with StyledIndicators so the tab
		// indicator inside it picks up that style.
		Context themeContext = new ContextThemeWrapper(this, R.style.StyledIndicators);
		LayoutInflater li = getLayoutInflater().cloneInContext(themeContext);
		View view = li.inflate(R.layout.activity_info_loan,null,false);
		
		setContentView(view);

		initViews();
	}

	private void initViews() {
		// 设置头部
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setOnClickListener(this);
		t_left.setVisibility(View.VISIBLE);

		Button title = (Button) findViewById(R.id.t_center);
		title.setVisibility(View.VISIBLE);
		title.setText(ResourceUtils.getString(this, R.string.supplement_info));

		saveButton = (Button) findViewById(R.id.t_right);
		saveButton.setVisibility(View.VISIBLE);
		
		ViewGroup.LayoutParams params = saveButton.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		saveButton.setLayoutParams(params);
		saveButton.setText(ResourceUtils.getString(this, R.string.save));
		saveButton.setOnClickListener(this);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator_info_loan);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_info_loan);
		
		Intent intent = getIntent();
		grade = intent.getStringExtra("grade");
		currentPosition = intent.getIntExtra("position",0);
		// The "labs" extra must hold at least three titles, one per page, in page order.
		String[] labels = intent.getStringArrayExtra("labs");
		
		ArrayList<InfoPage> pages = new ArrayList<InfoPage>();
		pages.add(new PhotoInfoPage(this,labels[0]));
		pages.add(new ApplyInfoPage(this, labels[1]));
		pages.add(new ContactInfoPage(this, labels[2]));
		
		pagerAdapter = new InfoPagerAdapter(this,pages);
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
		
		//设置默认显示标签
		indicator.setCurrentItem(currentPosition);
		
		//indicator将OnPageChangeListener设置为自己内部的一个对象，设置一层代理
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				L.D("position","Selected position:::"+position);
				// Data is collected from the page being left, named by the old currentPosition,
				// before the field moves on; selecting the current page again does nothing.
				if (currentPosition != position) {
					InfoPage page = pagerAdapter.getPage(currentPosition);
					userInfo = page.collectInfo();
					currentPosition = position;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
	
			}
		});
		
		// Called after the adapter is set, so pages created before the data arrives are bound
		// again when bindPages is posted.
		loadUserInfo();
	}
	
	private void loadUserInfo(){
		// Created on the UI thread, so runnables posted to it run there, which the page binding
		// and toasts need.
		final Handler mHandler = new Handler();
		//在子线程中加载用户信息
	    ThreadPoolUtils.execute(new Runnable(){
			@Override
			public void run(){
				try {
					UserInfo2 ui = ApiClient.getUserInfo(LoanInfoActivity.this);
					
					// userInfo is overwritten with the server copy here, on the worker thread.
					userInfo = ApiClient.getAccountInfo(LoanInfoActivity.this);
					
					// 加载失败时提示用户
					if (!(ui.getStatus() == 0)) {
						throw Ka360Exception.run(new RuntimeException());
					}
					pagerAdapter.setUserInfo(ui);
					if (userInfo.getStatus() == 0) {
						pagerAdapter.setInfo(userInfo);
					}
					
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							// Binds the current page and any pages on either side; with three
							// pages and position 1, that is all of them.
							pagerAdapter.bindPages(currentPosition);
						}
					});
					 
				} catch (Ka360Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							Ka360Toast.toast(LoanInfoActivity.this, 
									ResourceUtils.getString(LoanInfoActivity.this, R.string.msg_4), 1);
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.t_left:
			finish();
			break;
		case R.id.t_right:
			//获取数据前，需要保存一次data
			userInfo = pagerAdapter.getPage(currentPosition).collectInfo();
			submitInfo();
			break;
		}
	}
	
	/**
	 * 数据校验和提交数据
	 */
	private void submitInfo(){
		
		// For grade "D", name, mobile and ID number are each checked only when non-empty. For
		// other grades, name and mobile are required and checked, and the ID number is always
		// checked. The first field that fails shows its toast and stops the save.
		if ("D".equals(grade)) {
			if (!TextUtils.isEmpty(userInfo.getName())) {
				if (RegexUtils.checkname(userInfo.getName())) {
					
				} else {
					Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.check_username), 1);
					return;
				}
			}
			
			if (!TextUtils.isEmpty(userInfo.getMobile())) {
				if (RegexUtils.isMobileNO(userInfo.getMobile())) {
				
				} else {
					Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.login_moblie_check), 1);
					return;
				}
			}
			
			if (!TextUtils.isEmpty(userInfo.getIdNumber())) {
				boolean valid = RegexUtils.checkIdCardNo(userInfo.getIdNumber());
	
				if (valid) {
				} else {
					Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.check_id_number), 1);
					return;
				}
			}
		} else {
			if (!TextUtils.isEmpty(userInfo.getName())) {
				if (RegexUtils.checkname(userInfo.getName())) {
					
				} else {
					Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.check_username), 1);
					return;
				}
			}else{
				Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.check_username), 1);
				return;
			}
			
			if (!TextUtils.isEmpty(userInfo.getMobile())) {
				if (RegexUtils.isMobileNO(userInfo.getMobile())) {
				
				} else {
					Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.login_moblie_check), 1);
					return;
				}
			}else{
				Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.login_moblie_check), 1);
				return;
			}
			
			boolean valid = RegexUtils.checkIdCardNo(userInfo.getIdNumber());

			if (valid) {
				
			} else {
				Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.check_id_number), 1);
				return;
			}
		}
		
		//点击保存数据不能连续点击，所以保存完毕后才让点击
		saveButton.setClickable(false);
		
		// The save button, made unclickable just above, is made clickable again only on failure;
		// on success the activity finishes. With no network only a toast is shown, and the save is
		// still attempted.
		if(!Ka360Helper.checkNetworkInfo(this)){
			Ka360Toast.toast(this, ResourceUtils.getString(this, R.string.webview_error), 1);
		}
		final Handler mHandler = new Handler();
	    ThreadPoolUtils.execute(new Runnable(){
			@Override
			public void run(){
				try {
					// Status 0 counts as saved. A non-zero status is thrown as a Ka360Exception,
					// so it shares the "服务器异常" path that re-enables the button.
					if (ApiClient.saveAccountInfo(
							LoanInfoActivity.this, userInfo).getStatus() == 0) {
						final String url = userInfo.getUrl();
					    // If the saved info carries a URL, ActionRouter is asked to route to it
					    // before the success toast.
					    if(!TextUtils.isEmpty(url)){
							ActionRouter.getInstance().route(LoanInfoActivity.this, url);
						}
						mHandler.post(new Runnable(){
							@Override
							public void run(){
								Toast.makeText(LoanInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
								// Result code 9001 tells the caller the save succeeded.
								setResult(9001);
								finish();
							}
						});
					} else {
						throw Ka360Exception.run(new Exception());
					}
				} catch (Ka360Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							Toast.makeText(LoanInfoActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
							saveButton.setClickable(true);
						}
					});
				}
			}
		});
	}

	public void setPendingPhotoPath(String pendingPhotoPath) {
		this.pendingPhotoPath = pendingPhotoPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 9005://城市请求
			// CityListActivity returns 9005 as its result code, so the city case requires the
			// result code to equal the request code.
			if (resultCode == requestCode) {
				Zone zone = (Zone) data.getSerializableExtra("zone");
				
				if(zone != null){
					// Page 0 is the photo page; the cast depends on the order the pages were added
					// in initViews.
					PhotoInfoPage page = (PhotoInfoPage) pagerAdapter.getPage(0);
					page.setZone(zone);
				}
			}
			break;
		case 1:// 手机中选取的图片
			ContentResolver resolver = getContentResolver();
			if (resultCode == Activity.RESULT_OK) {
				try {
					Uri originalUri = data.getData();
					MediaStore.Images.Media.getBitmap(resolver, originalUri);
	
					// The file path of the picked image is read from the media DATA column of the
					// returned URI. Any exception here is only printed, and nothing is uploaded.
					String[] proj = { MediaStore.Images.Media.DATA };

					@SuppressWarnings({ "deprecation" })
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					if(StringUtils.isNotEmpty(path)){
						ArrayList<String> al = new ArrayList<String>();
						al.add(path);
						uploadPhotos(al);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			} else if(resultCode == -2){
				String path = data.getStringExtra(
						"data");
				
				if(StringUtils.isNotEmpty(path)){
					ArrayList<String> al = new ArrayList<String>();
					al.add(path);
					uploadPhotos(al);
				}
			}
			break;

		case 2:// 相机
			if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(pendingPhotoPath)) {
				ArrayList<String> al = new ArrayList<String>();
				al.add(pendingPhotoPath);
				uploadPhotos(al);
			} 
			break;
		}
	}

	private void uploadPhotos(final ArrayList<String> paths) {
		final String msg = getString(R.string.up_photo);
		showLoading(msg);
		
		// Page 0 is told before the request starts. Each outcome below dismisses the dialog and
		// reports either success with the returned data or failure.
		final PhotoInfoPage photoPage = (PhotoInfoPage) pagerAdapter.getPage(0);
		photoPage.onUploadStart();
		
		final Handler mHandler = new Handler();
		ThreadPoolUtils.execute(new Runnable(){
			@Override
			public void run() {
				try {
					// The network call stays on the pool thread; its result is handled on the UI
					// thread through mHandler.
					final UploadResult result = ApiClient.uploadImages(LoanInfoActivity.this, paths);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dismissLoading();
							
							if (result.getStatus() == 0) {
								Toast.makeText(LoanInfoActivity.this,
										"上传成功", Toast.LENGTH_SHORT).show();
								photoPage.onUploadSuccess(result.getData());
							} else {
								photoPage.onUploadFailed();
							}
						}
					});
					
				} catch (Ka360Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							dismissLoading();
							photoPage.onUploadFailed();
						}
					});
				}
			}
		});
	}

	/**
	 * Only the latest dialog is tracked, because showLoading replaces the field on each call.
	 */
	private void dismissLoading(){
		if(loadingDialog != null){
			loadingDialog.cancel();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showLoading(String msg){
		
		loadingDialog = new AlertDialog.Builder(this).create();
		loadingDialog.show();
		// The dialog can't be closed by touching outside it, and the key listener below consumes
		// Back key events with repeat count 0, so it normally stays until dismissLoading.
		loadingDialog.setCanceledOnTouchOutside(false);
		Window window = loadingDialog.getWindow();
		window.setContentView(R.layout.dialog_for_loading3);
		ImageView iv_loading = (ImageView) window.findViewById(R.id.iv_loading);
		TextView tv_loading_msg = (TextView) window.findViewById(R.id.tv_loading_msg);
		tv_loading_msg.setText(msg);
		
		//旋转动画
	    RotateAnimation rotate  = new RotateAnimation(0F,360F,  
               Animation.RELATIVE_TO_SELF, 0.5f,  
               Animation.RELATIVE_TO_SELF, 0.5f);  
        // Repeat count -1 is Animation.INFINITE, so the icon turns once per second around its
        // centre until the dialog closes.
        rotate.setRepeatCount(-1);  
        rotate.setDuration(1000);  
        rotate.setInterpolator(new LinearInterpolator());  
        iv_loading.setAnimation(rotate);  
        rotate.start();
	    
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {	
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					return true;
				}else{
					return false;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().release();
		
		super.onDestroy();
	}
	
	/**
	 * 加载子页面到viewpager中
	 */
	class InfoPagerAdapter extends PagerAdapter {
		
		private Context context;
		private ArrayList<InfoPage> pages;
		//持有用户信息和账户信息，用于绑定到各个页面
		private UserInfo2 userInfo;
		/**
		 * Account data from the server, set only when its status was 0; until then, or otherwise,
		 * pages are bound with null here.
		 */
		private AccountInfo2 info;
		
		public InfoPagerAdapter(Context context,ArrayList<InfoPage> pages) {
			this.context = context;
			this.pages = pages;
		}

		public void setInfo(AccountInfo2 info) {
			this.info = info;
		}

		public UserInfo2 getUserInfo() {
			return userInfo;
		}

		public void setUserInfo(UserInfo2 userInfo) {
			this.userInfo = userInfo;
		}
		
		/**
		 * 绑定当前页面及其左右相邻页面的数据
		 * @param position
		 */
		public void bindPages(int position){
			
			bindPage(position);
			
			// Neighbours are bound because a ViewPager by default keeps the pages next to the
			// visible one created; the first and last pages have only one neighbour.
			if(position != 0){
				bindPage(position - 1);
			}
			if(position != (getCount() -1)){
				bindPage(position + 1);
			}
		}
		
		private void bindPage(int position){
			InfoPage page = pages.get(position);
			page.bindData(userInfo, info);
		}
		
		public InfoPage getPage(int position){
			// Returns null only when pages is null; a position out of range throws.
			return pages != null ? pages.get(position) : null;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page's view itself as the key, so an identity check is
			// enough.
			return view == object;
		}
		
		@Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).getTitle();
        }
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			InfoPage page = pages.get(position);
			
			View pageView = page.getView();
			// Binds whatever data the adapter holds right now, which may still be null before
			// loadUserInfo finishes; bindPages binds again later.
			page.bindData(userInfo, info);
			
			container.addView(pageView);
			
			return pageView;
		}
		
	}

}
