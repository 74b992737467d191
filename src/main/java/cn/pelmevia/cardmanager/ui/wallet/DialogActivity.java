/*
 * Hosts the login dialogs over a transparent screen: it shows a pulsing three-dot loading view,
 * passes the account from the intent to a LoginPresenter, and switches between a card check view
 * and an SMS view, each added to the root layout the first time it is needed. Timed work runs on
 * ActivityHandler, which holds the activity weakly and drives both the one-second SMS countdown
 * and the delayed loading text. Each click goes to the dialog view that owns the button. Closing,
 * cancelling or pressing Back stops the presenter, and finishWithResult returns result code 652 to
 * the caller.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.AccountInfo3;
import cn.pelmevia.cardmanager.bean.ConnStateBean;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.lang.ref.WeakReference;

/**
 * 登录弹出框
 */
public class DialogActivity extends Ka360Activity implements View.OnClickListener {

	/**
	 * MSG_COUNT moves the SMS countdown on by one step, MSG_LOADING replaces the loading text, and
	 * INTERVAL_COUNT is the delay between steps in milliseconds.
	 */
	private static final int MSG_COUNT = 1, MSG_LOADING = 10, INTERVAL_COUNT = 1000;
	private static final int LOADING_POINT_0 = R.id.iv_point_0,
			LOADING_POINT_1 = R.id.iv_point_1, LOADING_POINT_2 = R.id.iv_point_2;
	private ActivityHandler handler;
	private LoginPresenter presenter;
	private CardDialogView2 cardView;
	private SmsDialogView smsView;
	private RelativeLayout rootLayout;
	private String source = "login";

	/**
	 * The activity is held through a WeakReference so that queued messages do not keep a finished
	 * activity alive; handleMessage drops any message once the activity has been collected.
	 */
	static class ActivityHandler extends Handler {

		private WeakReference<DialogActivity> activityRef;

		public ActivityHandler(DialogActivity activity) {
			this.activityRef = new WeakReference<DialogActivity>(activity);
		}

		public void attach(DialogActivity activity) {
			DialogActivity cache = activityRef.get();
			if (cache == null) {
				activityRef = new WeakReference<DialogActivity>(cache);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogActivity activity = activityRef.get();
			if (activity == null) {
				return ;
			}
			// A message with what 0 starts a countdown. With obj 60 it shows 60 and queues
			// MSG_COUNT carrying 60. Each MSG_COUNT then shows obj minus one and queues the next
			// step a second later: 59, 58 and so on down to 1. At 0 it cancels the SMS view
			// instead of queueing again.
			switch (msg.what) {
				case MSG_COUNT:
					int count = (int) msg.obj - 1;
					activity.updateCountdown(count);
					if (count > 0) {
						scheduleCountdown(count);
					} else {
						activity.cancelSms();
					}
					break;
				case 0:
					count = (int) msg.obj;
					activity.updateCountdown(count);
					scheduleCountdown(count);
					break;
				case MSG_LOADING:
					activity.setLoadingMessage((String) msg.obj);
					break;
			}
		}

		/**
		 * obj carries the value just shown, and the next MSG_COUNT subtracts one from it.
		 */
		private void scheduleCountdown(int count) {
			Message msg = Message.obtain();
			msg.what = MSG_COUNT;
			msg.obj = count;
			sendMessageDelayed(msg, INTERVAL_COUNT);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backgroundColor = R.color.transparent;
		setContentView(R.layout.activity_dialog);
		//这个布局包含了其他涉及弹框的View
		rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		//初始化加载页面
		initLoadingViews();
		AccountInfo3 account = (AccountInfo3) getIntent().getSerializableExtra("account");
		// When the intent has no "from" extra, getStringExtra returns null, so source becomes null
		// rather than keeping "login".
		source = getIntent().getStringExtra("from");
		//绑定并开始登陆
		presenter = new LoginPresenter(this);
		presenter.start();
		presenter.setAccount(account);
	}

	private void initLoadingViews() {
		findViewById(R.id.dialog_loading_close).setOnClickListener(this);
		//加载页面的动画
		animatePoint(LOADING_POINT_0, R.color.dialog_loading_point2);
		animatePoint(LOADING_POINT_1, R.color.dialog_loading_point1);
		animatePoint(LOADING_POINT_2, R.color.qian_qian_hui_color);
		// After 5000 ms the loading text changes to the login_2 string, unless the activity has
		// been collected by then.
		Message msg = Message.obtain();
		msg.what = MSG_LOADING;
		msg.obj = getString(R.string.login_2);
		getHandler().sendMessageDelayed(msg, 5000);
	}

	public void setLoadingMessage(String message) {
		((TextView)findViewById(R.id.tv_loading_msg)).setText(message);
	}

	/**
	 * The dot's shape background is recoloured, then the dot fades from 0 to 1 over one second and
	 * repeats without end. Each dot's background must be a GradientDrawable, or the cast throws.
	 */
	private void animatePoint(int viewId, int colorRes) {
		ImageView imageView = (ImageView) findViewById(viewId);
		GradientDrawable drawable = (GradientDrawable) imageView.getBackground();
		drawable.setColor(ResourceUtils.getColor(this, colorRes));
		ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(1000);
		animator.start();
	}

	/**
	 * The handler is created lazily, so removeMessages does nothing until getHandler has been
	 * called once.
	 */
	public ActivityHandler getHandler() {
		if (handler == null) {
			handler = new ActivityHandler(this);
		}
		handler.attach(this);
		return handler;
	}

	public void removeMessages(int what) {
		if (handler != null) {
			handler.removeMessages(what);
		}
	}

	/**
	 * The card view and the SMS view are never visible together. Each is inflated into rootLayout
	 * once and is rebound with the new state on later calls.
	 */
	public void showCardDialog(ConnStateBean connState) {
		if (cardView == null) {
			cardView = new CardDialogView2(this);
			View view = cardView.getView();
			rootLayout.addView(view);
		}
		cardView.bind(connState);
		cardView.setVisible(true);
		if (smsView != null) {
			smsView.setVisible(false);
		}
	}

	public void showSmsDialog(ConnStateBean connState, AccountInfo3 account) {
		if (smsView == null) {
			smsView = new SmsDialogView(this);
			View view = smsView.getView();
			rootLayout.addView(view);
		}
		smsView.bind(connState, account);
		smsView.setVisible(true);
		if (cardView != null) {
			cardView.setVisible(false);
		}
	}

	public void updateCountdown(int count) {
		if (smsView != null) {
			smsView.updateCountdown(count);
		}
	}

	public void cancelSms(){
		if (smsView != null) {
			smsView.cancel();
		}
	}

	/**
	 * 652 is the result code that EBankLoginActivity2 checks for under request 651; data carries
	 * the close flag and session fields it reads.
	 */
	public void finishWithResult(Intent data) {
		setResult(652, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_refresh_authcode:
				cardView.refreshAuthCode();
				break;
			case R.id.tv_sure_dialog:
				cardView.confirm();
				break;
			case R.id.t_right:
				cardView.cancel();
				finish();
				break;
			case R.id.tv_countdown_time:
				smsView.onCountdownClick();
				break;
			case R.id.tv_sms_refresh_authcode:
				smsView.refreshAuthCode();
				break;
			case R.id.tv_sms_sure_dialog:
				smsView.confirm();
				break;
			case R.id.t_sms_right:
				smsView.close();
				finish();
				break;
			case R.id.dialog_loading_close:
				presenter.cancel();
				finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event of a Back press acts: it stops the countdown and cancels the
		// login, and super then handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			removeMessages(MSG_COUNT);
			presenter.cancel();
		}
		return super.onKeyDown(keyCode, event);
	}
}
