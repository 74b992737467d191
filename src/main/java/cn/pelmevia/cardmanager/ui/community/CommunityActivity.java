package cn.pelmevia.cardmanager.ui.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.ui.FrameActivity;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.constants.Constants;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;
import com.umeng.comm.core.sdkmanager.PushSDKManager;
import com.umeng.comm.core.utils.CommonUtils;
import com.umeng.comm.push.UmengPushImpl;
import com.umeng.comm.ui.fragments.CommunityMainFragment;
import com.umeng.community.share.UMShareServiceFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * Hosts the community main fragment inside the tab container and sets up login, share and user
 * loading on start.
 */
public class CommunityActivity extends FragmentActivity {

	/**
	 * Static, so each new instance of this activity overwrites the handle the previous one stored.
	 */
	static CommunitySDK sdk = null;
	
	String topicId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.community);
		
		// Must be assigned before fetchCommunityData runs, since that method calls sdk without a
		// null check.
		sdk = CommunityFactory.getCommSDK(this);
		
		// 2、获取默认的CommunityMainFragment
		CommunityMainFragment communityMainFragment = new CommunityMainFragment();
		communityMainFragment.setBackButtonVisibility(View.GONE);
		// 3、显示
		getSupportFragmentManager().beginTransaction().add(R.id.container, communityMainFragment).commit();
		
		// These are process-wide static settings of the community library, so they also apply to
		// every other screen that uses it.
		Constants.BITMAP_BYTES_LIMIT = -2.1474836E9F;
		Constants.BITMAP_WIDTH = 900;
		Constants.BITMAP_HEIGHT = 1600;

		//4、初始化登录SDK
		initLoginSDK();
		//5、初始化分享SDK
		 initShareSDK(this);
		
		initUserLoader();
	}
	
	private void initUserLoader() {
		// User loading runs off the main thread; it is started again in every onResume, so the
		// runnable may execute more than once per activity.
		ThreadPoolUtils.execute(new UserLoaderRunnable(this));

	}
	
	/**
	 * Any failure while building or showing the dialog is only logged, so the user may see no
	 * message at all.
	 */
	private void showErrorDialog(String msg){
		final AlertDialog dialog;
		try {
			dialog = new AlertDialog.Builder(this).create();
			// The content view is replaced only after show(), because the dialog window has no
			// decor until it is shown.
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
	        window.setContentView(R.layout.dialog_for_ensure);
	        Button okBtn = (Button)window.findViewById(R.id.but_ebankweb_ok);
	        TextView tv = ((TextView)(window.findViewById(R.id.tv_ebankweb_codefail)));
	        tv.setText(msg);
	        okBtn.setOnClickListener(new DialogOkClickListener(this, dialog));
		}catch (Exception e){
			L.E(e.getMessage());
		}
	}

	/**
	 * 初始化分享SDK，设置第3方平台的app id和key
	 */
	private void initShareSDK(Activity activity){
		// sina sso share config
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		sinaSsoHandler.addToSocialSDK();
		// qq share setting
		UMQQSsoHandler umqqSsoHandler = new UMQQSsoHandler(activity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		umqqSsoHandler.addToSocialSDK();
		// qzone share setting
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		// wxchat share setting
		UMWXHandler umWXHandler = new UMWXHandler(activity,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		umWXHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity,"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		// 设置分享平台的显示顺序
		UMShareServiceFactory
				.getSocialService()
				.getConfig()
				.setPlatforms(
						SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.QZONE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
		// The platform list and the display order are given the same sequence; changing one
		// without the other can make them disagree.
		UMShareServiceFactory
				.getSocialService()
				.getConfig()
				.setPlatformOrder(
						SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.QZONE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
	}
	
	/**
     * 初始化登录SDK, 添加登录SDK。<br/>
     */
    protected void initLoginSDK() {
        // The name passed to addImpl must match the one passed to useThis, or the selected login
        // implementation is not the one registered.
        LoginSDKManager loginManager = CommConfig.getConfig().getLoginSDKManager();
        String loginName = "umeng_login";
        // 添加登录实现，key是登录名
        loginManager.addImpl(loginName, new UmengLoginImpl());
        // 选择登录SDK
        loginManager.useThis(loginName);
    }
    
	/**
	 * 供扩展的空实现
	 */
	protected void onSetup() {

	}
    /**
     * 初始化默认的推送SDK，添加推送SDK<br/>
     */
    protected void initPushSDK() {
        // The simple class name is used as the key both to register and to select the push
        // implementation.
        String name = UmengPushImpl.class.getSimpleName();
        // 设置第三方推送SDK的实现类
        PushSDKManager.getInstance().addImpl(name, new UmengPushImpl());
        // 选择当前需要使用的SDK实现
        PushSDKManager.getInstance().useThis(name);
    }
	    

	
    /**
     * Fetches run in sequence with no waiting; each result arrives through its own listener.
     * topicId is empty unless set elsewhere, and loginedUser must be non-null here or the album
     * fetch throws.
     */
    private void fetchCommunityData() {
    	
        //1、获取所有的话题
    	 sdk.fetchTopics(new TopicsFetchListener(this));
    	
        //3、获取话题下的feed
        sdk.fetchTopicFeed(topicId, new TopicFeedFetchListener(this));
      
        //4、获取推荐的feed
        sdk.fetchRecommendedFeeds(new RecommendedFeedsFetchListener(this));
        
        //5、获取推荐话题
        sdk.fetchRecommendedTopics(new RecommendedTopicsFetchListener(this));
        
        //5、获取活跃用户
        sdk.fetchActiveUsers("541fe6f40bbbaf4f41f7aa3f", new ActiveUsersFetchListener(this));

        //6、获取用户所有的相册
        sdk.fetchAlbums(CommConfig.getConfig().loginedUser.id, new AlbumsFetchListener(this));
  
        //附近feed
        sdk.searchFeedNearby(116.375854f, 39.98570f, new NearbyFeedsFetchListener(this));
    }
     
    
    
    /**
     * Opening a user profile goes through a login check first; the callback runs only once the
     * user is logged in.
     */
    public void openUser(final CommUser user) {
    	CommonUtils.checkLoginAndFireCallback(this, new OpenUserLoginCallback(this, user));
    }
	     
    @Override
    protected void onResume() {
        super.onResume();
        initUserLoader();

		// Assumes this activity is embedded in a FrameActivity; otherwise getParent() is null or
		// the cast fails and onResume crashes.
		FrameActivity frameActivity = (FrameActivity)this.getParent();
		frameActivity.headerLayout.setVisibility(View.VISIBLE);
		frameActivity.titleLayout.setVisibility(View.VISIBLE);
		frameActivity.leftButton.setVisibility(View.GONE);
		frameActivity.centerButton.setVisibility(View.VISIBLE);
		frameActivity.centerButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		frameActivity.centerButton.setText(this.getResources().getString(R.string.tw_community));
		// The center button serves only as a title here, so clicks are disabled.
		frameActivity.centerButton.setClickable(false);
		frameActivity.rightButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.community_comm_find_bt));
		frameActivity.rightButton.setOnClickListener(new FindButtonClickListener(this));
		frameActivity.rightButton.setVisibility(View.VISIBLE);
		frameActivity.rightTextButton.setVisibility(View.GONE);
	}

    
    
    
    
}
