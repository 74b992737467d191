/*
 * Hosts the community feed screen. onCreate places a CommunityMainFragment in R.id.container and
 * changes global bitmap limits. It then registers the login implementation and the share
 * platforms, and starts a background task that signs the app's current account into the community.
 * The SDK handle lives in the static sdk field, which UserLoaderRunnable reads on a pool thread.
 * Each onResume repeats that sign-in check and rewrites the parent FrameActivity's title bar. Its
 * right button is wired so that, once login succeeds, a batch of fetch requests runs and their
 * results are only logged.
 */
package cn.pelmevia.cardmanager.ui.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.constants.Constants;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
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

import java.util.List;

public class CommunityActivity extends FragmentActivity {

	/**
	 * Static so that the nested static classes can reach it. It stays null until onCreate assigns
	 * it, so UserLoaderRunnable must not run before that.
	 */
	static CommunitySDK sdk = null;
	
	/**
	 * Topic id sent with fetchTopicFeed; nothing in this class assigns it, so every request uses
	 * this initial value.
	 */
	String topicId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.community);
		
		sdk = CommunityFactory.getCommSDK(this);
		
		// 2、获取默认的CommunityMainFragment
		CommunityMainFragment communityMainFragment = new CommunityMainFragment();
		communityMainFragment.setBackButtonVisibility(View.GONE);
		// 3、显示
		getSupportFragmentManager().beginTransaction().add(R.id.container, communityMainFragment).commit();
		
		// These are static fields of Constants, so the values apply to every later reader in the
		// process, not only to this screen.
		Constants.BITMAP_BYTES_LIMIT = -2.1474836E9F;
		Constants.BITMAP_WIDTH = 900;
		Constants.BITMAP_HEIGHT = 1600;

		//4、初始化登录SDK
		initLoginSDK();
		//5、初始化分享SDK
		 initShareSDK(this);
		
		// Called last so that sdk and the selected login implementation are both in place before
		// the pool thread calls isLogined and checkLoginAndFireCallback.
		initUserLoader();
	}
	
	private void initUserLoader() {
		// Each call queues a new UserLoaderRunnable. onCreate and every onResume both call this,
		// so two checks are queued on first start, and the isLogined guard inside the runnable
		// decides whether either one logs in.
		ThreadPoolUtils.execute(new UserLoaderRunnable(this));

	}
	
	private void showErrorDialog(String msg){
		final AlertDialog dialog;
		try {
			dialog = new AlertDialog.Builder(this).create();
			// show() comes before the window content is replaced, so the dialog_for_ensure layout
			// supplies the dialog body. Any exception while building it is only logged.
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
		// Second WeChat handler with the same credentials; setToCircle(true) marks it as the one
		// behind WEIXIN_CIRCLE, separate from the chat handler above.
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
		// Gets the same five platforms, in the same sequence, as setPlatforms above.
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
        LoginSDKManager loginManager = CommConfig.getConfig().getLoginSDKManager();
        // The same key is passed to addImpl and useThis, so the implementation selected is the one
        // just added.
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
        // The class's simple name is the key for both addImpl and useThis, so the two calls refer
        // to the same entry.
        String name = UmengPushImpl.class.getSimpleName();
        // 设置第三方推送SDK的实现类
        PushSDKManager.getInstance().addImpl(name, new UmengPushImpl());
        // 选择当前需要使用的SDK实现
        PushSDKManager.getInstance().useThis(name);
    }
	    

	
    /**
     * Fires seven requests that do not wait for one another, and each listener only logs what
     * comes back. fetchAlbums reads the id of CommConfig's loginedUser, which is why this runs
     * only after a login callback reports OK.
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
     * The user's name is toasted only when the login check reports OK.
     */
    public void openUser(final CommUser user) {
    	CommonUtils.checkLoginAndFireCallback(this, new OpenUserLoginCallback(this, user));
    }
	     
    @Override
    protected void onResume() {
        super.onResume();
        // Repeating the check here picks up an account signed in through LoginActivity while this
        // screen was in the background.
        initUserLoader();

		// getParent() is cast to FrameActivity, so this screen must run embedded in that host.
		// Each title-bar element is set explicitly on every resume.
		FrameActivity frameActivity = (FrameActivity)this.getParent();
		frameActivity.findViewById(R.id.frame_title).setVisibility(View.VISIBLE);
		frameActivity.tLeft.setVisibility(View.GONE);
		frameActivity.tCenter.setVisibility(View.VISIBLE);
		frameActivity.tCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		frameActivity.tCenter.setText(this.getResources().getString(R.string.tw_community));
		frameActivity.tCenter.setClickable(false);
		frameActivity.tRight.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.community_comm_find_bt));
		frameActivity.tRight.setOnClickListener(new FindButtonClickListener(this));
		frameActivity.tRight.setVisibility(View.VISIBLE);
	}


	/** 确定按钮: 关掉提示框 */
	static class DialogOkClickListener implements View.OnClickListener {
		private final AlertDialog dialog;

		DialogOkClickListener(Activity activity, AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * 社区登录: 用本应用的账号(已登录时), 社区用户的 id 和名字取自账号; 没有登录时打开登录界面
	 */
	static class UmengLoginImpl implements LoginSDKManager.LoginSDK {
		@Override
		public void login(Context context, Listeners.LoginListener listener) {
			String userId = UserSession.getUserId(context);
			// With no app account, the login screen opens and the listener gets NOT_LOGGED_IN at
			// once, not after the user signs in. NEW_TASK is needed because the context may not be
			// an Activity.
			if (TextUtils.isEmpty(userId)) {
				context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				listener.onComplete(Response.NOT_LOGGED_IN, null);
				return;
			}
			CommUser user = new CommUser();
			user.id = userId;
			String nick = Ka360Config.shareUser(context).getNick_name();
			// Uses the nick name from Ka360Config, and falls back to the session's user name when
			// the nick is null or empty.
			user.name = TextUtils.isEmpty(nick) ? UserSession.getUserName(context) : nick;
			listener.onComplete(Response.OK, user);
		}
	}

	/** 本应用已登录而社区还没有时, 在后台把账号登录到社区 */
	static class UserLoaderRunnable implements Runnable {
		private final Activity activity;

		UserLoaderRunnable(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Only an app account that is not yet signed into the community triggers a login. The
			// outcome is written to the log and nothing else reacts to it.
			if (!sdk.isLogined(activity) && !TextUtils.isEmpty(UserSession.getUserId(activity))) {
				CommonUtils.checkLoginAndFireCallback(activity, new Listeners.LoginListener() {
					@Override
					public void onComplete(int code, CommUser user) {
						L.D("community login: " + code);
					}
				});
			}
		}
	}

	/** 标题栏的"发现": 登录社区后取话题、动态、活跃用户和相册 */
	static class FindButtonClickListener implements View.OnClickListener {
		private final CommunityActivity activity;

		FindButtonClickListener(Activity activity) {
			this.activity = (CommunityActivity) activity;
		}

		@Override
		public void onClick(View v) {
			CommonUtils.checkLoginAndFireCallback(activity, new Listeners.LoginListener() {
				@Override
				public void onComplete(int code, CommUser user) {
					// Fetching only on OK matters because fetchCommunityData reads the logged-in
					// user's id.
					if (code == Response.OK) {
						activity.fetchCommunityData();
					}
				}
			});
		}
	}

	/** 打开用户: 登录以后显示这个用户的名字 */
	static class OpenUserLoginCallback implements Listeners.LoginListener {
		private final Activity activity;
		private final CommUser user;

		OpenUserLoginCallback(Activity activity, CommUser user) {
			this.activity = activity;
			this.user = user;
		}

		@Override
		public void onComplete(int code, CommUser loginUser) {
			if (code == Response.OK) {
				Ka360Toast.toast(activity, user.name);
			}
		}
	}

	/** 取到的结果记在日志里: 条数和名称 */
	static class LogFetchListener<T> implements Listeners.SimpleFetchListener<List<T>> {
		private final String name;

		LogFetchListener(String name) {
			this.name = name;
		}

		@Override
		public void onComplete(List<T> response) {
			// The log line holds the label, the element count and the list's toString, e.g.
			// "albums: 2 [a, b]".
			L.D(name + ": " + response.size() + " " + response);
		}
	}

	/**
	 * Each subclass below only fixes the element type and the log label passed to
	 * LogFetchListener.
	 */
	static class TopicsFetchListener extends LogFetchListener<String> {
		TopicsFetchListener(Activity activity) {
			super("topics");
		}
	}

	static class TopicFeedFetchListener extends LogFetchListener<FeedItem> {
		TopicFeedFetchListener(Activity activity) {
			super("topic feeds");
		}
	}

	static class RecommendedFeedsFetchListener extends LogFetchListener<FeedItem> {
		RecommendedFeedsFetchListener(Activity activity) {
			super("recommended feeds");
		}
	}

	static class RecommendedTopicsFetchListener extends LogFetchListener<String> {
		RecommendedTopicsFetchListener(Activity activity) {
			super("recommended topics");
		}
	}

	static class ActiveUsersFetchListener extends LogFetchListener<CommUser> {
		ActiveUsersFetchListener(Activity activity) {
			super("active users");
		}
	}

	static class AlbumsFetchListener extends LogFetchListener<String> {
		AlbumsFetchListener(Activity activity) {
			super("albums");
		}
	}

	static class NearbyFeedsFetchListener extends LogFetchListener<FeedItem> {
		NearbyFeedsFetchListener(Activity activity) {
			super("nearby feeds");
		}
	}
}
