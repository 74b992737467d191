/*
 * Runs a bill-check screen that binds to SmScanService and steps through three scan stages with
 * animations and progress bars. Once the service connects, the connection callback registers a
 * listener, starts the first car-and-gear animation loop and, two seconds later, starts the scan.
 * The listener's callbacks then drive the stages: the first fills the first bar and swaps the
 * first animation block for the second, per-result calls count bank messages and collect cards by
 * number, and the finish call shows the third block, the counts and the finish button. The flags
 * flag_one and flag_two pick which block's views the shared, chained animations play on. Leaving
 * through the finish button or the quit dialog routes to the card-adding screen, the frame screen
 * or a toast, and then finishes.
 */
package cn.pelmevia.cardmanager.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.listener.SmScanListener;
import cn.pelmevia.cardmanager.service.SmScanService;
import cn.pelmevia.cardmanager.ui.home.AddCardManagerActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * 账单监测界面
 * 
 *
 */
public class BillCheckActivity extends Ka360Activity implements View.OnClickListener {

	/**
	 * While true, the end-of-animation listeners keep restarting the chain on the first block's
	 * views; closeFirstAnim clears it.
	 */
	private boolean flag_one = true;
	/**
	 * Set by startSecondAnim and cleared by closeSecondAnim, so the same chain drives the second
	 * block's views while the second stage runs.
	 */
	private boolean flag_two = false;
	private ProgressBar pb_one = null;
	private ProgressBar pb_two = null;

	/**
	 * Prefix for the parse label in stage two; init fills it only when the screen was not opened
	 * from WelcomeActivity, otherwise it stays empty.
	 */
	private String newString = "";
	/**
	 * Counts results reported with state 1 and is shown in tv_bank_count when the scan finishes.
	 */
	private int bankCount;
	private SmScanService.SmScanBinder binder = null;

	private Handler handler = new Handler();
	private RadioButton rb_two, rb_three;
	private TextView tv_sms;
	private Button b_success;
	private TextView tv_sms_one, tv_sms_three, tv_ls_count, tv_ls_wenzi;
	private ImageView tv_scan_ok;
	/**
	 * Cards from state-0 results keyed by card number, so a repeated number replaces the earlier
	 * card; startActivity drops the key "0" before passing the map on.
	 */
	private HashMap<String, Card> cards = new HashMap<String, Card>();

	/**
	 * Value of the "from" extra; "WelcomeActivity" keeps the left title button from being shown
	 * here and, when there are no cards, makes finishing go to FrameActivity.
	 */
	private String fromActivity = "";
	/**
	 * Counts state-0 results; it is shown on screen and passed on with the cards.
	 */
	private int bankSmsCount;

	/**
	 * Each set is shared by both animation blocks, and their listeners chain them first, second,
	 * third, then first again.
	 */
	private AnimationSet setFirst, setSecond, setThird;
	private AlphaAnimation alphaOut, alphaIn, alphaRight;
	private ScaleAnimation scaleGrow, scaleSmall;
	private ImageView first_iv_nei, first_iv_wai, first_iv_left, first_iv_mid, first_iv_right;
	private ImageView second_iv_nei, second_iv_wai, second_iv_left, second_iv_mid, second_iv_right;
	private ImageView three_iv_mid;
	private RelativeLayout rl_anim_one, rl_anim_two, rl_anim_three;
	private TextView tv_bank_count, tv_bank_wenzi, new_find;
	private AnimationDrawable animDrawable;
	// 左侧小车
	private TranslateAnimation translateLeft;
	private int width;
	/**
	 * Car travel distances in pixels, chosen from the screen width in initAnim.
	 */
	private  int translateDistance_left,translateDistance_right;
	private RotateAnimation rotateAnim;
	// 右侧标识
	private TranslateAnimation translateRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billcheck);
		// 绑定短信扫描service
		Intent service = new Intent();
		service.setClass(BillCheckActivity.this, SmScanService.class);
		// bindService returns before the connection exists; conn.onServiceConnected, which uses
		// the views and animations set up by initAnim and init, runs later.
		this.bindService(service, this.conn, BIND_AUTO_CREATE);
		fromActivity = getIntent().getStringExtra("from");
		initAnim();
		init();
	}

	private void init() {

		pb_one = (ProgressBar) findViewById(R.id.pb_one);

		pb_two = (ProgressBar) findViewById(R.id.pb_two);
		rb_two = (RadioButton) findViewById(R.id.rb_two);
		rb_three = (RadioButton) findViewById(R.id.rb_three);
		tv_sms = (TextView) findViewById(R.id.tv_sms);
		b_success = (Button) findViewById(R.id.b_success);
		tv_sms_one = (TextView) findViewById(R.id.tv_sms_one);
		tv_sms_three = (TextView) findViewById(R.id.tv_sms_three);
		tv_ls_count = (TextView) findViewById(R.id.tv_ls_count);
		tv_ls_wenzi = (TextView) findViewById(R.id.tv_ls_wenzi);
		tv_scan_ok = (ImageView) findViewById(R.id.tv_scan_ok);
		b_success.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.t_billcheck));
		Button t_left = (Button) findViewById(R.id.t_left);
		// When opened from WelcomeActivity the left title button is not made visible or given a
		// listener, and newString stays empty.
		if (!"WelcomeActivity".equals(fromActivity)) {
			t_left.setVisibility(View.VISIBLE);
			t_left.setOnClickListener(this);
			newString = ResourceUtils.getStrResource(getApplicationContext(), R.string.new_biicheck);
		}
		// 设置进度条
		initWaterPress();
	}

	private void initWaterPress() {
		// 进度条
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenW = dm.widthPixels;

		// 进度条的x坐标
		float dippadding = getResources().getDimension(R.dimen.add_card_press_padding);
		// Example: a 1080 px screen with 20 px padding gives a gray width of 1040 and bars 520
		// wide; both bars share the same LayoutParams object.
		float presGrayWidth = (screenW - dippadding * 2);
		float presOrangeWidthXYK = presGrayWidth / 2;
		LinearLayout.LayoutParams gray_press = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		gray_press.width = (int) presOrangeWidthXYK;
		pb_one.setLayoutParams(gray_press);
		pb_two.setLayoutParams(gray_press);
	}

	private void initAnim() {
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		// Example: width 1080 gives 250 and 350, width 480 gives 100 and 180, and anything under
		// 320 or over 1200 falls to 200 and 240.
		if (width >= 700 && width <= 1200) {
			translateDistance_left = 250;
			translateDistance_right = 350;
		}else if (width < 700&& width >= 320) {
			translateDistance_left = 100;
			translateDistance_right = 180;
		}else{
			translateDistance_left = 200;
			translateDistance_right = 240;
		}
		first_iv_left = (ImageView) findViewById(R.id.iv_left_one);// 左侧第一辆小车
		first_iv_mid = (ImageView) findViewById(R.id.iv_mid_one);// 局中第一辆小车
		first_iv_right = (ImageView) findViewById(R.id.iv_right_one);// 右侧扫描完毕小车
		first_iv_nei = (ImageView) findViewById(R.id.iv_nei_one);// 第一个内齿轮
		first_iv_wai = (ImageView) findViewById(R.id.iv_wai_one);// 第一个外齿轮
		second_iv_left = (ImageView) findViewById(R.id.iv_left_two);// 左侧第二辆小车
		second_iv_right = (ImageView) findViewById(R.id.iv_right_two);// 右侧扫描完毕小车
		second_iv_wai = (ImageView) findViewById(R.id.iv_wai_two);// 第二个外齿轮
		second_iv_nei = (ImageView) findViewById(R.id.iv_nei_two);// 第二个内齿轮
		second_iv_mid = (ImageView) findViewById(R.id.iv_mid_two);// 局中第二辆小车
		three_iv_mid = (ImageView) findViewById(R.id.iv_mid_three);// 第三块动画中间的图片
		rl_anim_one = (RelativeLayout) findViewById(R.id.rl_anim_one);
		rl_anim_two = (RelativeLayout) findViewById(R.id.rl_anim_two);
		rl_anim_three = (RelativeLayout) findViewById(R.id.rl_anim_three);
		tv_bank_count = (TextView) findViewById(R.id.tv_bank_count);
		tv_bank_wenzi = (TextView) findViewById(R.id.tv_bank_wenzi);
		new_find = (TextView) findViewById(R.id.new_find);

		// ---------第一块动画第一辆往右
		// 车往右
		translateLeft = new TranslateAnimation(0F, translateDistance_left, 0F, 0F);

		// 渐渐消失
		alphaOut = new AlphaAnimation(1.0f, 0.0f);

		// 整合
		setFirst = new AnimationSet(true);
		setSecond = new AnimationSet(true);
		setThird = new AnimationSet(true);

		// 旋转齿轮
		rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn around the view's center in 1500 ms; on its end, listener case 4 scales
		// the outer gear.
		rotateAnim.setDuration(1500);
		// 齿轮大缩小
		scaleSmall = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleSmall.setDuration(500);

		// The sets and the two gear animations already exist at this point, so the listeners can
		// be attached before the sets receive their child animations below.
		onListener();

		setFirst.addAnimation(translateLeft);
		setFirst.addAnimation(alphaOut);
		// The set's duration is pushed to both children, so the move and the fade each take 1000
		// ms.
		setFirst.setDuration(1000);
		// 结束后不恢复
		setFirst.setFillAfter(true);

		// ---------局中小车消失 开始动画
		// 渐渐显现
		alphaIn = new AlphaAnimation(0.0f, 1.0f);
		// 放大
		scaleGrow = new ScaleAnimation(0.1f, 1.1f, 0.1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		setSecond.addAnimation(alphaIn);
		setSecond.addAnimation(scaleGrow);
		// Over 1400 ms the middle car fades in while growing from 10% to 110% of its size around
		// its center.
		setSecond.setDuration(1400);

		// ---------右侧小车
		// 车推动
		translateRight = new TranslateAnimation(0F, translateDistance_right, 0F, 0F);
		// 渐渐显现
		alphaRight = new AlphaAnimation(0.0f, 1.0f);

		setThird.addAnimation(translateRight);
		setThird.addAnimation(alphaRight);
		setThird.setDuration(1000);
	}

	/**
	 * 为各个动画设置结束后的衔接动画
	 */
	private void onListener() {
		// 第一辆车往右结束后小车变成中间
		listenerType(1, setFirst);
		// 中间小车放大结束后，往右边开始向右边移动，出现
		listenerType(2, setSecond);
		// 右边车子移动结束，消失在界面上，然后左侧小车启动
		listenerType(3, setThird);
		// 齿轮旋转完毕后，外齿轮缩放
		listenerType(4, rotateAnim);
		// 外齿轮缩放完毕后，内齿轮再次旋转
		listenerType(5, scaleSmall);

	}

	/***
	 * 监听动画
	 * 
	 * @param type
	 * @param animation
	 */
	private void listenerType(final int type, Animation animation) {
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each case starts the next step on whichever block has its flag set: 1 starts the
				// middle car's grow, 2 shows the right car and pushes it, 3 hides it and restarts
				// the left car, giving an endless loop; 4 and 5 alternate the gear scale and
				// rotation.
				switch (type) {
				case 1:
					if (flag_one) {
						first_iv_mid.startAnimation(setSecond);
					}
					if (flag_two) {
						second_iv_mid.startAnimation(setSecond);
					}
					break;
				case 2:
					if (flag_one) {
						first_iv_right.setVisibility(View.VISIBLE);
						first_iv_right.startAnimation(setThird);
					}
					if (flag_two) {
						second_iv_right.setVisibility(View.VISIBLE);
						second_iv_right.startAnimation(setThird);
					}
					break;
				case 3:
					if (flag_one) {
						first_iv_right.setVisibility(View.GONE);
						first_iv_left.startAnimation(setFirst);
					}
					if (flag_two) {
						second_iv_right.setVisibility(View.GONE);
						second_iv_left.startAnimation(setFirst);
					}
					break;
				case 4:
					if (flag_one) {
						first_iv_wai.startAnimation(scaleSmall);
					}
					if (flag_two) {
						second_iv_wai.startAnimation(scaleSmall);

					}
					break;
				case 5:
					// Unlike the other cases, this one does not check the flags and starts the
					// rotation on both inner gears.
					first_iv_nei.startAnimation(rotateAnim);
					second_iv_nei.startAnimation(rotateAnim);
					break;

				default:
					break;
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean x = false;
		// Back is consumed and returns true, so the screen stays open; the confirmation dialog's
		// OK button runs startActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showCommonListDialog(ResourceUtils.getStrResource(getApplicationContext(), R.string.you_sure_sms_scan_quit));
			x = true;
		} else {
			x = super.onKeyDown(keyCode, event);
		}
		return x;
	}

	// 异步加载之后自动停止之前的动画，然后直接执行之后的动画
	protected void closeFirstAnim() {

		// Clearing the flag first keeps the listener chain from restarting animations on the first
		// block's views once they are cleared.
		flag_one = false;
		// 关闭第一帧

		rl_anim_one.setVisibility(View.GONE);
		rl_anim_two.setVisibility(View.VISIBLE);
		first_iv_left.clearAnimation();
		first_iv_nei.clearAnimation();

	}

	protected void startSecondAnim() {

		// Re-attaches the same listeners to the shared animations, then raising flag_two makes the
		// chain drive the second block.
		onListener();
		flag_two = true;
		second_iv_left.startAnimation(setFirst);
		second_iv_nei.startAnimation(rotateAnim);

	}

	protected void closeSecondAnim() {

		flag_two = false;
		// 关闭第二个显示的框
		rl_anim_two.setVisibility(View.GONE);
		// 切换第三个显示的框
		rl_anim_three.setVisibility(View.VISIBLE);
		// 清除动画
		second_iv_left.clearAnimation();
		second_iv_nei.clearAnimation();

	}

	protected void startThreeAnim() {
		// Plays the frame animation from R.anim.anim_drawable once, without looping.
		three_iv_mid.setBackgroundResource(R.anim.anim_drawable);
		animDrawable = (AnimationDrawable) three_iv_mid.getBackground();
		animDrawable.setOneShot(true);
		animDrawable.start();
	}

	// 扫描service 连接的回调
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			// 如果还在扫描，停止扫描
			if (binder != null && binder.isScaning()) {
				binder.stopScan();
			}
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service must return a SmScanBinder here, or this cast throws.
			binder = (SmScanService.SmScanBinder) service;

			binder.setSmScanListener(smScanListener); // 设置监听器
                // 实时更新界面
			first_iv_left.startAnimation(setFirst);
			first_iv_nei.startAnimation(rotateAnim);
			tv_sms.setTextColor(Color.BLACK);
			tv_sms.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.scaning_phone_sms));
			// The scan starts 2000 ms after connecting, on the handler, while the first animations
			// play.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					binder.startScan();
				}
			}, 2000);

		}
	};

	// 扫描短信的实时更新
	private SmScanListener smScanListener = new SmScanListener() {
		int resultCount;

		@Override
		public void smScanOneResult(int size) {// 扫描手机一的短信
			// A size of 0 sets both maxima to 1 so the bars can still be shown full; the loop then
			// posts nothing and stage two still follows. Example: size 50 sets max 50, posts
			// counts 1 through 50 with progress 0 through 49, then sets progress to 50.
			if (size == 0) {
				pb_one.setMax(1);
				pb_two.setMax(1);
			} else {
				pb_one.setMax(size);
				pb_two.setMax(size);
			}

			for (int i = 0; i < size; i++) {
				final int tempI = i;
				handler.post(new Runnable() {

					@Override
					public void run() {
						tv_sms_one.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.scan_to));
						tv_sms.setTextColor(Color.RED);
						tv_sms.setText((tempI + 1) + "");
						tv_sms_three.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.tiao_bank_sms));
						pb_one.setProgress(tempI);

					}
				});

				try {
					// Pauses 10 ms per message, so 500 messages take at least 5 seconds in this
					// loop.
					Thread.sleep(10);
				} catch (Exception e) {

				}
			}

			pb_one.setProgress(pb_one.getMax());
			// Posted after every per-message update, so it runs after them in the handler's queue
			// and switches the screen to stage two.
			handler.post(new Runnable() {

				@Override
				public void run() {

					Drawable waterDrawable = getResources().getDrawable(R.drawable.water_two);
					rb_two.setCompoundDrawablesWithIntrinsicBounds(null, waterDrawable, null, null);

					closeFirstAnim();
					startSecondAnim();

					tv_sms_one.setText(newString + ResourceUtils.getStrResource(getApplicationContext(), R.string.parse_out));
					tv_sms.setTextColor(Color.RED);
					tv_sms.setText("0");
					tv_sms_three.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.tiao_bank_jz_sms));

				}
			});

		}

		@Override
		public void smScanResult(Card card, int state) {
			// State 0 counts a bank message, shows the counter and stores the card by number;
			// state 1 only increments bankCount; every call moves pb_two forward by one through
			// resultCount.
			if (state == 0) {

				tv_sms.setText((bankSmsCount++) + "");

				cards.put(card.getC_num(), card);
			} else if (state == 1) {
				bankCount++;
			}

			pb_two.setProgress(resultCount++);
		}

		@Override
		public void smScanFinishResult(HashMap<String, Card> cards) {
			// The parameter cards hides the field of the same name, so the new-card count below is
			// taken from the map passed in here.
			Drawable draw = getResources().getDrawable(R.drawable.water_three);
			rb_three.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);

			pb_two.setProgress(pb_one.getMax());

			// Both branches leave pb_two at its max; an empty map also fills pb_one.
			if (cards.size() == 0) {

				pb_one.setProgress(pb_one.getMax());
				pb_two.setProgress(pb_two.getMax());
			} else {

				pb_two.setProgress(pb_two.getMax());
			}

			closeSecondAnim();
			startThreeAnim();
			
			tv_scan_ok.setVisibility(View.VISIBLE);
			new_find.setVisibility(View.VISIBLE);
			tv_sms_one.setVisibility(View.GONE);
			tv_sms.setText(bankSmsCount + "");
			tv_sms_three.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.tiao_bank_jz_sms));
			int newCardCount = 0;
			Iterator<String> iter = cards.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Card card = cards.get(key);
				// Entries whose card number is "0" are skipped, and only cards whose isExistCard
				// is false are counted. Example: one "0" entry, two existing cards and one new
				// card give a count of 1.
				if ("0".equals(card.getC_num())) {

				} else {
					if (!card.isExistCard()) {
						newCardCount++;
					}
				}

			}
			tv_ls_count.setText(String.valueOf(newCardCount));
			tv_ls_wenzi.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.z_bank_card));
			tv_bank_count.setText(bankCount + "");
			tv_bank_wenzi.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.tiao_no_bank_jz_sms));

			b_success.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_success:
			startActivity();
			break;
		case R.id.t_left:
			showCommonListDialog(ResourceUtils.getStrResource(getApplicationContext(), R.string.you_sure_sms_scan_quit));
			break;
		}
	}

	private void startActivity() {
		Intent intent = new Intent();
		// Removes the "0" entry, so it never reaches the next screen and does not count toward the
		// size check.
		if (cards.get("0") != null) {
			cards.remove("0");

		}
		// When cards remain, the "scan" setting is written as 0 and the map and bankSmsCount go to
		// AddCardManagerActivity.
		if (cards.size() > 0) {
			Ka360Config.editorCardManager(BillCheckActivity.this, "scan", String.valueOf(0));
			intent.setClass(BillCheckActivity.this, AddCardManagerActivity.class);
			intent.putExtra("cards", cards);
			intent.putExtra("bankSmsCount", bankSmsCount);
			startActivity(intent);
		} else {

			// With no cards, only a start from WelcomeActivity writes the setting and opens
			// FrameActivity; any other start only shows a toast.
			if ("WelcomeActivity".equals(fromActivity)) {
				Ka360Config.editorCardManager(BillCheckActivity.this, "scan", String.valueOf(0));
				intent.setClass(BillCheckActivity.this, FrameActivity.class);
				startActivity(intent);
			} else {
				Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.report_update_new));
			}
		}

		// Runs after every branch, so this screen always closes, even when only a toast is shown.
		finish();
	}

	/**
	 * 
	 * 显示之确定列表
	 */
	private void showCommonListDialog(String msg) {

		final AlertDialog mShowCancelDialog;
		mShowCancelDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown first, and then its window content is replaced with dialog_exit, so
		// the buttons are looked up in that window.
		mShowCancelDialog.show();
		Window window = mShowCancelDialog.getWindow();
		// 设置窗口的内容页面,dialog_exit.xml文件中定义view内容
		window.setContentView(R.layout.dialog_exit);
		/**
		 * 为确认和取消按钮设置事件监听
		 */
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);

		TextView mytxt = (TextView) window.findViewById(R.id.mytxt);

		mytxt.setText(msg);

		cancle_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mShowCancelDialog.cancel();
			}

		});
		ok_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowCancelDialog.cancel();

				// OK closes the dialog and then takes the same exit path as the finish button.
				startActivity();

			}

		});

	}

	@Override
	protected void onDestroy() {
		// 尚未连接到service时binder为空
		if (binder != null) {
			// Stops any scan before unbinding; binder is still null if the service never
			// connected.
			binder.stopScan();
		}
		// 解除绑定，在退出的时候
		this.unbindService(conn);
		super.onDestroy();
	}

}
