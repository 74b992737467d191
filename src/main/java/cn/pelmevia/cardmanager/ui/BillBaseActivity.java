/*
 * Runs one bill-scanning session for a single data source and shows its progress: phone SMS, a
 * list of mailboxes, or an online-bank account, chosen by the "from" extra. The activity binds
 * ScanService, and ScanServiceConnection starts the SMS or mail scan, whose callbacks in
 * ScanProgressAdapter fill the shared cards map and the account count; online-bank progress comes
 * instead through onPushMessage and RequestDataTask. When the round animation reports a result, a
 * message bar rises, holds and falls, and CollapseAnimListener waits each second until scanning is
 * cleared before playing the merge animation or leaving. Timers posted on the single handler give
 * stage hints and the two-minute login and five-minute data timeouts; cancelTasks and onDestroy
 * remove them. The scanning and stopped flags, cards, account and the timeout and error lists are
 * the state every callback reads and writes.
 */
package cn.pelmevia.cardmanager.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.model.AccountTaskResult;
import cn.pelmevia.cardmanager.model.BankBill;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.model.BaseMessage;
import cn.pelmevia.cardmanager.model.CardInfo;
import cn.pelmevia.cardmanager.model.LoginResponse;
import cn.pelmevia.cardmanager.db.BankManager;
import cn.pelmevia.cardmanager.listener.PushListener;
import cn.pelmevia.cardmanager.listener.ResultCallback;
import cn.pelmevia.cardmanager.listener.ScanListener;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.service.ScanService;
import cn.pelmevia.cardmanager.ui.home.BillResultActivity;
import cn.pelmevia.cardmanager.widget.BezierInterpolator;
import cn.pelmevia.cardmanager.widget.RoundAnimView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements PushListener for online-bank server messages and RoundAnimView.AnimEndListener so the
 * round animation's end callbacks drive the hints and the result bar.
 */
public class BillBaseActivity extends Ka360Activity implements View.OnClickListener, PushListener, RoundAnimView.AnimEndListener {
	RoundAnimView billAnimView;
	private ImageView mergeImage1, mergeImage2, mergeImage3;
	TextView indicateText;
	private RelativeLayout rootLayout;
	RelativeLayout mergeLayout;
	private Button leftButton, centerButton;
	TextView msgText;
	private int screenWidth, screenHeight;
	/**
	 * Starts as 50 in dip; initViews converts it to pixels, and the result bar's height animates
	 * between 0 and this value.
	 */
	private int animHeight = 50; // 动画高度
	private AnimatorSet mergeAnimSet;
	ScanService.ScanBinder scanBinder = null;
	/**
	 * scanning starts true and is cleared when any source finishes, fails or times out;
	 * CollapseAnimListener keeps waiting while it is true. stopped is set by the stop and
	 * error-back buttons so a pending collapse callback does nothing.
	 */
	boolean scanning = true, stopped = false;
	/**
	 * Keyed by card number, so a card found twice keeps only its last CardInfo; this map is what
	 * is passed to BillResultActivity.
	 */
	HashMap<String, CardInfo> cards = new HashMap<String, CardInfo>();
	/**
	 * Count of bills found: SMS and mail callbacks add one for each result with consumBill 0, and
	 * the bank import adds the count returned by importData.
	 */
	int account = 0;
	String fromActivity;
	/**
	 * showErrorDialog builds a dialog only while this is false; EbankBackClickListener sets it
	 * back to false.
	 */
	boolean dialogShowing = false;
	/**
	 * Set when the bank data request fails, either by push code 105 or a failed RequestDataTask.
	 */
	boolean loadFailed = false;
	boolean hasSms;
	private boolean hasMail, hasWy;
	// 网银部分
	private String accountNumber;
	String bankName;
	BankManager billInfo;
	List<BillEmail> mailBills;
	List<BankBill> bankBills;
	// 业务处理
	Handler handler = new Handler();
	Runnable mailTimeoutTask, serverTimeoutTask, extraTask;
	private Runnable stageTimeoutTask, identifyTimeoutTask;
	/**
	 * Delay for the current stage; a stage outside 1 to 3 would keep the previous value.
	 */
	private long timeoutMillis;

	/**
	 * Both helpers hold this activity; scanListener is later cast to ScanListener, which works
	 * because ScanProgressAdapter implements both interfaces.
	 */
	private ServiceConnection serviceConnection = new ScanServiceConnection(this);
	ResultCallback scanListener = new ScanProgressAdapter(this);

	/**
	 * Filled by mailAuthenticationResult; stays null until a mailbox fails, and is passed as an
	 * extra to the result page either way.
	 */
	ArrayList<BillEmail> timeoutMails;// 超时的邮箱
	/**
	 * Filled by ServerTimeoutTask with every bank bill when no data arrives within five minutes.
	 */
	ArrayList<BankBill> timeoutWyBills;// 超时的网银

	/**
	 * Payload of the code-10 push, sent back to the server by RequestDataTask to fetch the bank
	 * data.
	 */
	String serverData;
	private ArrayList<BankBill> errorWyBills;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_base);
		initViews();
		setupAnimView();

		// Without extras fromActivity stays null, so no animation starts here and the service
		// connection starts no scan.
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			fromActivity = getIntent().getStringExtra("from");
			hasSms = getIntent().getBooleanExtra("hasSms", false);
			hasMail = getIntent().getBooleanExtra("hasMail", false);
			hasWy = getIntent().getBooleanExtra("hasWy", false);
			// SMS source: the circle starts scanning right away, and its end listener starts the
			// stage hints through onEnd.
			if ("WelcomeActivity".equals(fromActivity)) {
				billAnimView.setVisibility(View.VISIBLE);
				billAnimView.setMessages("手机短信", "");
				billAnimView.setState(1);
				billAnimView.startScan();
				billAnimView.setAnimEndListener(this);
			} else if ("AddMailScanActivity".equals(fromActivity)) {
				mailBills = (List<BillEmail>) getIntent().getSerializableExtra("billEmails");
				if (mailBills != null && mailBills.size() > 0) {
					String address = mailBills.get(0).getEmail();
					String[] split = address.split("@");
					String name=split[0];
					String rest=split[1];
					if (name.length() > 9) {
						name=name.substring(0, 3)+"***"+name.substring(name.length()-3);
					}
					String[] split2 = rest.split("\\.");
					if("vip".equals(split2[0])||"mail".equals(split2[0])||split2[0].contains("pop")){
						rest=split2[1]+"邮箱";
					}else{
						rest=split2[0]+"邮箱";
					}
					billAnimView.setVisibility(View.VISIBLE);
					billAnimView.setMessages(rest, name);
					billAnimView.setState(2);
					billAnimView.showLoggingIn();
					billAnimView.setAnimEndListener(this);
				}
			} else if ("EbankIdentifyCodeActivity".equals(fromActivity)) {
				// Only the first bank bill supplies the account name and bank name that are shown
				// and later submitted.
				bankBills = (List<BankBill>) getIntent().getSerializableExtra("listBanks");

				if (bankBills != null && bankBills.size() > 0) {
					BankBill bankBill = bankBills.get(0);
					accountNumber = bankBill.getAccountName();
					bankName = bankBill.getBankName();
				}
				L.I("wy", "--------------wyun:" + accountNumber);
				// Keeps the first and last four characters of names longer than 11, so
				// "1234567890123456" becomes "1234***3456".
				if (accountNumber.length() > 11) {
					accountNumber = accountNumber.substring(0, 4) + "***" + accountNumber.substring(accountNumber.length() - 4);
				}

				billAnimView.setVisibility(View.VISIBLE);
				billAnimView.setMessages("网银账号", accountNumber);
				billAnimView.setState(3);
				billAnimView.showLoggingIn();
				billAnimView.setAnimEndListener(this);

				// 设置两分钟登录超时业务处理
				identifyTimeoutTask = new IdentifyTimeoutTask(this);
				// Two-minute login timeout; it is removed when the code-9 push arrives, when a
				// result is shown, or when tasks are cancelled.
				handler.postDelayed(identifyTimeoutTask, 2 * 60 * 1000);
			}
		}

		// The service is bound for every source; the binder only exists after onServiceConnected,
		// which is why later cleanup checks it for null.
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(this, ScanService.class);
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void initViews() {
		// Converted once here, before any animation reads it.
		animHeight = Ka360Helper.dip2px(this, animHeight);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// The full display size places the circle and sizes the merge images.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		leftButton = (Button) findViewById(R.id.t_left);
		centerButton = (Button) findViewById(R.id.t_center);
		leftButton.setVisibility(View.VISIBLE);
		centerButton.setVisibility(View.VISIBLE);
		centerButton.setText("数据获取中");

		leftButton.setOnClickListener(this);

		billAnimView = (RoundAnimView) findViewById(R.id.rav_bill_base);
		indicateText = (TextView) findViewById(R.id.tv_bill_base_indicate);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_bill_base_root);
		mergeLayout = (RelativeLayout) findViewById(R.id.rl_bill_base_merge);
		mergeImage1 = (ImageView) findViewById(R.id.iv_bill_base_merge1);
		mergeImage2 = (ImageView) findViewById(R.id.iv_bill_base_merge2);
		mergeImage3 = (ImageView) findViewById(R.id.iv_bill_base_merge3);
		// Hidden until CollapseAnimListener starts the merge animation.
		mergeLayout.setVisibility(View.GONE);
	}

	private void setupAnimView() {
		// Circle centred horizontally, 30% down the screen, with sizes of 70 and 100 dip converted
		// to pixels; refreshViews applies these settings.
		billAnimView.setCenter(screenWidth / 2, screenHeight * 0.3F);
		billAnimView.setColor(ResourceUtils.getColor(this, R.color.billallnew_round_1));
		billAnimView.setSizes(Ka360Helper.dip2px(this, 70), Ka360Helper.dip2px(this, 100));
		billAnimView.refreshViews();
	}

	/**
	 * Button点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title button behaves like the back key and asks before leaving.
		case R.id.t_left:
			showExitDialog(getResources().getString(R.string.billall_keyback));
			break;

		default:
			break;
		}
	}

	private void showExitDialog(String msg) { // 弹出退出对话框
		// The dialog is shown before its window content is replaced with the custom layout, so the
		// buttons are looked up in that layout afterwards.
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_exit);
		Button cancel = (Button) window.findViewById(R.id.cancle_btn);
		// The cancel button is labelled as stop and the ok button as continue; each is wired to
		// its matching listener below.
		cancel.setText(R.string.button_stop);
		Button sure = (Button) window.findViewById(R.id.ok_btn);
		sure.setText(R.string.button_continue);
		TextView txt = (TextView) window.findViewById(R.id.mytxt);
		txt.setText(msg);
		sure.setOnClickListener(new ContinueClickListener(this, dlg));
		cancel.setOnClickListener(new StopClickListener(this, dlg));
	}

	/**
	 * step picks the result code on return: 1 for login failure or login timeout, 2 for a wrong
	 * verification code, 3 for a server error.
	 */
	private void showErrorDialog(String msg, int step) {
		if (!dialogShowing) {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			dlg.setCanceledOnTouchOutside(false);
			Window window = dlg.getWindow();
			window.setContentView(R.layout.dialog_for_ensure);
			Button ensure = (Button) window.findViewById(R.id.but_ebankweb_ok);
			TextView codeFail = (TextView) window.findViewById(R.id.tv_ebankweb_codefail);
			codeFail.setText(msg);
			ensure.setText(ResourceUtils.getString(getApplicationContext(), R.string.add_ebank_three_back));
			ensure.setOnClickListener(new EbankBackClickListener(this, dlg, step));
		}
	}

	/**
	 * 取消定时
	 */
	final void cancelTasks() {
		// Stops the scan before removing the timers so no more scan callbacks or timeouts reach
		// the activity once the caller leaves.
		if (scanBinder != null) {
			scanBinder.stopScan();
			scanBinder.reset();
			scanBinder.release();
		}
		if (stageTimeoutTask != null) {
			handler.removeCallbacks(stageTimeoutTask);
		}
		if (mailTimeoutTask != null) {
			handler.removeCallbacks(mailTimeoutTask);
		}
		if (identifyTimeoutTask != null) {
			handler.removeCallbacks(identifyTimeoutTask);
		}
		if (serverTimeoutTask != null) {
			handler.removeCallbacks(serverTimeoutTask);
		}
		if (extraTask != null) {
			handler.removeCallbacks(extraTask);
		}
		if (billAnimView != null) {
			billAnimView.cancelAnimations();
		}
		// Clears scanning and stopped and cancels any merge animation; callers that need stopped
		// set must set it after this call.
		resetScanState();
	}

	/**
	 * 短信任务完成后执行 页面进行跳转到结果页面
	 */
	final void finishWithResult() {
		Intent it = new Intent();
		L.I("cards", "cards的大小为：" + cards.size());
		// With cards, always opens the result page with result 0; without cards the next step
		// depends on the source, and a source other than the three named does nothing here.
		if (cards.size() > 0) {
			// Stores "0" under the session key "scan" before leaving.
			UserSession.putString(this, "scan", String.valueOf(0));
			it.setClass(this, BillResultActivity.class);
			it.putExtra("cards", cards);
			it.putExtra("account", account);
			it.putExtra("from", fromActivity);
			setResult(0);
			startActivity(it);
			finish();
		} else {
			if ("WelcomeActivity".equals(fromActivity)) { // 如果没有扫描出来卡的话
				UserSession.putString(this, "scan", String.valueOf(0));
				it.setClass(this, FrameActivity.class);
				startActivity(it);
				finish();
			} else if ("EbankIdentifyCodeActivity".equals(fromActivity)) { // 网银页面部分
				// A bank account that produced no cards has its bank name submitted in the
				// background before returning result 200.
				submitBankCode(bankName);
				L.I("result", "rwsult:" + 200);
				setResult(200);
				finish();
			} else if ("AddMailScanActivity".equals(fromActivity)) {
				L.I("result", "设置了result为" + 200);
				setResult(200);
				finish();
			
			}
		}
	}

	/**
	 * 将银行名称交给后台任务处理
	 */
	final void submitBankCode(String bankName) {
		// Wraps the one name in a list and runs the network call on the thread pool, off the main
		// thread.
		List<String> listTemp = new ArrayList<String>();
		listTemp.add(bankName);
		if (listTemp != null && listTemp.size() > 0) {
			ThreadPoolUtils.execute(new SubmitBankCodeTask(this, listTemp));
		}
	}

	/**
	 * billAnimView 动画结束时的回调
	 */
	@Override
	public void onEnd() {
		// Called when the circle's opening animation ends: shows the hint line and starts the
		// stage-1 timer.
		indicateText.setVisibility(View.VISIBLE);
		startTimeout(1);
	}

	/**
	 * 设置各阶段的超时时间
	 */
	private void startTimeout(int stage) {
		// Replaces the stored task each time, so only the latest stage can be removed later.
		stageTimeoutTask = new StageTimeoutTask(this, stage);
		switch (stage) {
		// Stage 1 waits 5 s and stages 2 and 3 wait 10 s each, so while scanning continues the
		// hints appear at 5, 15 and 25 seconds.
		case 1:
			timeoutMillis = 5 * 1000;
			break;
		case 2:
			timeoutMillis = 10 * 1000;
			break;
		case 3:
			timeoutMillis = 10 * 1000;
			break;

		default:
			break;
		}
		handler.postDelayed(stageTimeoutTask, timeoutMillis);
	}

	/**
	 * 扫描结束后展示的文字提示
	 */
	@Override
	public void onEndWithResult(final RoundAnimView view, boolean hasCards) {
		L.D("two", "label执行了几次。。。。");
		// Builds a new bar on each call and adds it at the bottom of the root layout.
		msgText = new TextView(this);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(ResourceUtils.getColor(this, R.color.billallnew_round_1));
		// Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
		// top corners are rounded by 20 px.
		float[] outerR = new float[] { 20, 20, 20, 20, 0, 0, 0, 0 };
		gd.setCornerRadii(outerR);
		msgText.setTextColor(Color.WHITE);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		msgText.setGravity(Gravity.CENTER_HORIZONTAL);
		msgText.setPadding(0, 20, 0, 0);
		msgText.setBackgroundDrawable(gd);
		// The text joins the circle's two messages with a suffix, for example "example邮箱" +
		// "abc***ijk" + the success string; the SMS source uses a finish string instead of the
		// success string.
		if (hasCards) {
			if ("WelcomeActivity".equals(fromActivity)) {
				msgText.setText(view.getMsg1() + view.getMsg2() + ResourceUtils.getString(getApplicationContext(), R.string.bill_scan_finish));
			} else {
				msgText.setText(view.getMsg1() + view.getMsg2() + ResourceUtils.getString(getApplicationContext(), R.string.bill_scan_success));
			}

		} else {
			msgText.setText(view.getMsg1() + view.getMsg2() + ResourceUtils.getString(getApplicationContext(), R.string.bill_scan_fail));
		}

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(msgText, rlp);
		expandMsgView();
		// Once a result is shown, no stage hint, login timeout or server timeout should fire, so
		// all three are removed and the hint text is cleared.
		if (stageTimeoutTask != null) {
			handler.removeCallbacks(stageTimeoutTask);
		}
		if (identifyTimeoutTask != null) {
			handler.removeCallbacks(identifyTimeoutTask);
		}
		if (serverTimeoutTask != null) {
			handler.removeCallbacks(serverTimeoutTask);
		}

		indicateText.setText(null);

	}

	public void expandMsgView() {
		// Animates the TextView height from 0 to animHeight over one second; ExpandAnimListener
		// then holds it one second before collapsing.
		ObjectAnimator expandAnim = ObjectAnimator.ofInt(msgText, "height", 0, animHeight);
		expandAnim.setDuration(1000);
		expandAnim.setInterpolator(new BezierInterpolator(0.4f, 0f, 0.2f, 1f));
		expandAnim.start();
		
		expandAnim.addListener(new ExpandAnimListener(this));
	}
	
	public void collapseMsgView() {
		// Reverses the bar over one second; CollapseAnimListener decides what follows.
		ObjectAnimator expandAnim = ObjectAnimator.ofInt(msgText, "height", animHeight, 0);
		expandAnim.setDuration(1000);
		expandAnim.setInterpolator(new BezierInterpolator(0.8f, 0f, 0.6f, 1f));
		expandAnim.start();
		
		expandAnim.addListener(new CollapseAnimListener(this));
	}

	/**
	 * 依次播放三张合并图片的显示与消失动画
	 */
	final void startMergeAnimation() {
		// Decodes the three images fresh each time, sizes them, and hides them so each one fades
		// in.
		mergeImage1.setImageBitmap(BitmapUtil.decodeBitmap(this, R.drawable.bill_base_merge1));
		mergeImage2.setImageBitmap(BitmapUtil.decodeBitmap(this, R.drawable.bill_base_merge2));
		mergeImage3.setImageBitmap(BitmapUtil.decodeBitmap(this, R.drawable.bill_base_merge3));
		// 调整合并图片大小和位置
		layoutMergeImage(mergeImage1);
		layoutMergeImage(mergeImage2);
		layoutMergeImage(mergeImage3);

		// ImageView's int alpha runs from 0 to 255, matching the range animated by
		// createMergeAnim.
		mergeImage1.setAlpha(0);
		mergeImage2.setAlpha(0);
		mergeImage3.setAlpha(0);

		ObjectAnimator showAnim1 = createMergeAnim(mergeImage1, 1, 1);
		ObjectAnimator showAnim2 = createMergeAnim(mergeImage2, 1, 2);
		ObjectAnimator showAnim3 = createMergeAnim(mergeImage3, 1, 3);
		ObjectAnimator dismissAnim1 = createMergeAnim(mergeImage1, 2, 1);
		ObjectAnimator dismissAnim2 = createMergeAnim(mergeImage2, 2, 2);
		ObjectAnimator dismissAnim3 = createMergeAnim(mergeImage3, 2, 3);

		// Six 500 ms steps played one after another take 3 s in total; the set is kept so
		// resetScanState can cancel it.
		mergeAnimSet = new AnimatorSet();
		mergeAnimSet.playSequentially(showAnim1, showAnim2, showAnim3, dismissAnim1, dismissAnim2, dismissAnim3);
		mergeAnimSet.start();
		mergeAnimSet.addListener(new MergeAnimListener(this));
	}

	private void resetScanState() {
		// Clears both flags and cancels and drops any merge animation, so a new one must be built
		// by startMergeAnimation.
		scanning = false;
		stopped = false;
		if (mergeAnimSet != null) {
			mergeAnimSet.cancel();
			mergeAnimSet = null;
		}
	}

	private ObjectAnimator createMergeAnim(View target, int stage, int number) {
		// stage 1 shows and stage 2 hides; image n starts 20(n-1) px right and 30(n-1) px up.
		// Image 1 shows moving x 0 to -20 and y 0 to 30, then hides moving x -20 to -40 and y 30
		// to 60; image 3 shows from (40, -60) to (20, -30). Any other stage leaves every value at
		// 0.
		int fromTranslateX = 0, toTranslateX = 0;
		int fromTranslateY = 0, toTranslateY = 0;
		int fromAlpha = 0, toAlpha = 0;
		switch (stage) {
		case 1:
			fromTranslateX = (number - 1) * 20 + 0;
			toTranslateX = (number - 1) * 20 - 20;
			fromTranslateY = 0 - (number - 1) * 30;
			toTranslateY = 30 - (number - 1) * 30;
			fromAlpha = 0;
			toAlpha = 255;
			break;

		case 2:
			fromTranslateX = (number - 1) * 20 - 20;
			toTranslateX = (number - 1) * 20 - 40;
			fromTranslateY = 30 - (number - 1) * 30;
			toTranslateY = 60 - (number - 1) * 30;
			fromAlpha = 255;
			toAlpha = 0;
			break;
		}
		PropertyValuesHolder holderTx = PropertyValuesHolder.ofFloat("translationX", fromTranslateX, toTranslateX);
		PropertyValuesHolder holderTy = PropertyValuesHolder.ofFloat("translationY", fromTranslateY, toTranslateY);
		PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofInt("alpha", fromAlpha, toAlpha);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, holderTx, holderTy, holderAlpha);
		animator.setDuration(500);

		return animator;
	}

	@SuppressWarnings("deprecation")
	private void layoutMergeImage(ImageView image) {
		// Measuring with UNSPECIFIED gives the image's natural size; padding is removed so the
		// ratio is taken from the bitmap area.
		image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int paddingLeft = image.getPaddingLeft();
		int paddingRight = image.getPaddingRight();
		int paddingTop = image.getPaddingTop();
		int paddingBottom = image.getPaddingBottom();
		int layoutWidth = image.getMeasuredWidth() - paddingLeft - paddingRight;
		int layoutHeight = image.getMeasuredHeight() - paddingTop - paddingBottom;
		double ratio = layoutHeight / (double) layoutWidth;
		// The existing parameters are copied so margins are kept, and the new RelativeLayout
		// parameters can centre the image.
		ViewGroup.MarginLayoutParams imageParams = new ViewGroup.MarginLayoutParams(image.getLayoutParams());
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imageParams);
		// Width is 65% of the screen and height keeps the aspect ratio: a 400x200 image on a
		// 1080-px screen gets 702x351, stretched exactly by FIT_XY.
		int width = (int) (screenWidth * 0.65);
		rlp.width = width;
		rlp.height = (int) (width * ratio);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		image.setLayoutParams(rlp);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * 跳转到结果页面并传递扫描到的卡片
	 */
	private void finishWithCards(HashMap<String, CardInfo> mails) {
		// For the SMS source all cards are kept; for mail and bank, when no bill was counted,
		// hidden cards are removed from the map in place, so the shared cards map itself changes.
		if ("WelcomeActivity".equals(fromActivity)) {
			UserSession.putString(this, "scan", String.valueOf(0));
		} else {
			if (account == 0 && mails != null) {
				HashMap<String, CardInfo> tempMails = new HashMap<String, CardInfo>();
				for (String key : mails.keySet()) {
					CardInfo mail = mails.get(key);
					if (!mail.isHidden()) {
						tempMails.put(key, mail);
					}
				}
				mails.clear();
				mails.putAll(tempMails);
			}
		}
		L.I("wy", "cards的size大小" + mails.size() + ",,,account:" + account);

		// Besides the cards, the result page gets the timed-out mailboxes, timed-out bank bills
		// and failed bank bills, each possibly null.
		Intent intent = new Intent(this, BillResultActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("from", fromActivity);
		intent.putExtra("cards", mails);
		intent.putExtra("listMailTimeOut", timeoutMails);
		intent.putExtra("listWyTimeOut", timeoutWyBills);
		intent.putExtra("listWyError", errorWyBills);
		// Result 200 is set for every source here, unlike finishWithResult, which sets 0 when it
		// has cards.
		setResult(200);
		startActivity(intent);
		finish();
	}

	/**
	 * 服务器返回结果的处理
	 */
	@Override
	public void onPushMessage(int result, BaseMessage msg) {
		// Handles only results 9 (login), 10 (data ready) and 11 (server error); other results are
		// ignored.
		switch (result) {
		case 9: {
			LoginResponse logr = (LoginResponse) msg;
			// Any login answer, success or not, ends the two-minute login timeout.
			if (identifyTimeoutTask != null) {
				handler.removeCallbacks(identifyTimeoutTask);
			}
			if (msg.getCode() == 0) { // 服务器登录成功
				L.I("wy", "服务器登录成功，等待，服务器获取数据,result:" + logr.getMessage());
				billAnimView.showLoginResult(true);
				serverTimeoutTask = new ServerTimeoutTask(this);
				// After a successful login the server has five minutes to report data before
				// ServerTimeoutTask marks the account as timed out.
				handler.postDelayed(serverTimeoutTask, 5 * 60 * 1000);
			} else {
				// Code 107 opens the error dialog as step 2, so its back button returns result 1;
				// other failures use step 1 and return 300.
				if (107 == msg.getCode()) {
					String errorMessage = logr.getMessage();
					showErrorDialog(TextUtils.isEmpty(errorMessage) ? ResourceUtils.getString(getApplicationContext(), R.string.bill_base_error_code) : errorMessage, 2);
					return;
				}
				String errorMessage = logr.getMessage();
				showErrorDialog(TextUtils.isEmpty(errorMessage) ? ResourceUtils.getString(getApplicationContext(), R.string.bill_result_fail_email) : errorMessage, 1);
			}
		}
			break;
		case 10: {
			if (msg.getCode() == 0) {
				serverData = ((AccountTaskResult) msg).getData();
				L.I("wy", "服务器数据获取成功，推送，想服务器请求数据。。。");
				// The request waits one second, and RequestDataTask removes the server timeout
				// first.
				handler.postDelayed(new RequestDataTask(this), 1000);
			} else {
				// Only code 105 marks the data as failed; other non-zero codes leave the session
				// waiting for the server timeout.
				if (105 == msg.getCode()) {
					L.I("wy", "数据获取失败。。。");
					billAnimView.showResult(false);
					loadFailed = true;
					scanning = false;
					errorWyBills = (ArrayList<BankBill>) bankBills;
				}
			}
		}
			break;
		case 11: {
			String errorMessage = msg.getMessage();
			// A null message falls back to the generic server-error string; step 3 returns result
			// 300.
			showErrorDialog(errorMessage == null ? ResourceUtils.getString(getApplicationContext(), R.string.bill_base_server_error) : errorMessage, 3);
		}
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal;
		// The back key is consumed and shows the exit dialog instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog(getResources().getString(R.string.billall_keyback));
			returnVal = true;
		} else {
			returnVal = super.onKeyDown(keyCode, event);
		}
		return returnVal;
	}

	@Override
	protected void onDestroy() {
		// Removes the same timers as cancelTasks, but the round animation is not cancelled here.
		if (stageTimeoutTask != null) {
			handler.removeCallbacks(stageTimeoutTask);
		}
		if (mailTimeoutTask != null) {
			handler.removeCallbacks(mailTimeoutTask);
		}
		if (identifyTimeoutTask != null) {
			handler.removeCallbacks(identifyTimeoutTask);
		}
		if (serverTimeoutTask != null) {
			handler.removeCallbacks(serverTimeoutTask);
		}

		if (extraTask != null) {
			handler.removeCallbacks(extraTask);
		}

		resetScanState();
		// 服务可能尚未连接
		if (scanBinder != null) {
			scanBinder.stopScan();
			scanBinder.reset();
			scanBinder.release();
		}
		// The service was bound in onCreate in every case, so it is always unbound here.
		unbindService(serviceConnection);
		super.onDestroy();
	}

	/**
	 * 连上扫描服务: 从欢迎页来的扫短信, 从加邮箱来的扫这些邮箱; 网银的结果由推送来
	 */
	static class ScanServiceConnection implements ServiceConnection {
		private final BillBaseActivity activity;

		ScanServiceConnection(BillBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is stored before any scan starts, so scan callbacks and later cleanup can
			// use it; the bank source starts no scan here.
			activity.scanBinder = (ScanService.ScanBinder) service;
			activity.scanBinder.setScanListener((ScanListener) activity.scanListener);
			if ("WelcomeActivity".equals(activity.fromActivity)) {
				activity.scanBinder.startSmScan();
			} else if ("AddMailScanActivity".equals(activity.fromActivity) && activity.mailBills != null) {
				activity.scanBinder.startEmailScan(activity.mailBills);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the binder makes cancelTasks and onDestroy skip the scan calls.
			activity.scanBinder = null;
		}
	}

	/**
	 * 短信、邮箱扫描的结果: 找到的卡与账单计入; 邮箱扫完时圆圈给出结果(短信的圆圈到时自己给出)
	 */
	static class ScanProgressAdapter implements ResultCallback, ScanListener {
		private final BillBaseActivity activity;
		/**
		 * Set by any mailbox authentication failure; it makes the whole mail scan report failure
		 * even if other mailboxes found cards.
		 */
		private boolean mailFailed;

		ScanProgressAdapter(BillBaseActivity activity) {
			this.activity = activity;
		}

		/**
		 * Copies each found card into a CardInfo keyed by card number, replacing any entry with
		 * the same number.
		 */
		private void addCards(HashMap<String, Card> found) {
			for (Card card : found.values()) {
				activity.cards.put(card.getC_num(), new CardInfo(card.getC_num(), card.getC_type(), card.getC_uuid(),
						card.isExistCard()));
			}
		}

		@Override
		public void smScanResult(Card card, int consumBill) {
			// A bill is counted only when a card came with it and consumBill is 0.
			if (card != null && consumBill == 0) {
				activity.account++;
			}
		}

		@Override
		public void smScanOneResult(int accountCount) {
		}

		@Override
		public void smScanFinishResult(HashMap<String, Card> found) {
			addCards(found);
			// Only clears scanning; unlike the mail path it does not call showResult.
			activity.scanning = false;
		}

		@Override
		public void mailAuthenticationResult(int index, int state) {
			// Every authentication callback counts as a failure whatever its state, and the
			// mailbox at that index in mailBills is listed as timed out.
			mailFailed = true;
			if (activity.timeoutMails == null) {
				activity.timeoutMails = new ArrayList<BillEmail>();
			}
			activity.timeoutMails.add(activity.mailBills.get(index));
		}

		@Override
		public void mailScanResult(int index, Card card, int consumBill, String subject) {
			// Counts the bill when consumBill is 0, even when card is null.
			if (consumBill == 0) {
				activity.account++;
			}
		}

		@Override
		public void mailScanOneResult(int index, int mailCount) {
		}

		@Override
		public void mailScanAccountFinishResult(int index, HashMap<String, Card> found) {
		}

		@Override
		public void mailScanFinishResult(HashMap<String, Card> found) {
			addCards(found);
			// The mail scan succeeds only if no mailbox failed authentication.
			onResult(!mailFailed);
		}

		@Override
		public void onResult(boolean success) {
			activity.scanning = false;
			activity.billAnimView.showResult(success);
		}
	}

	/**
	 * 每一阶段等久了: 换一句等待的提示, 进入下一阶段
	 */
	static class StageTimeoutTask implements Runnable {
		private final BillBaseActivity activity;
		private final int stage;

		StageTimeoutTask(BillBaseActivity activity, int stage) {
			this.activity = activity;
			this.stage = stage;
		}

		@Override
		public void run() {
			// Only stages 1 to 3 are ever created: onEnd starts stage 1 and each run schedules at
			// most stage + 1 while stage is below 3 and scanning goes on.
			int[] hints = { R.string.bill_base_stage_1, R.string.bill_base_stage_2, R.string.bill_base_stage_3 };
			activity.indicateText.setText(hints[stage - 1]);
			if (stage < 3 && activity.scanning) {
				activity.startTimeout(stage + 1);
			}
		}
	}

	/**
	 * 两分钟没有网银登录结果
	 */
	static class IdentifyTimeoutTask implements Runnable {
		private final BillBaseActivity activity;

		IdentifyTimeoutTask(BillBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Step 1 makes the dialog's back button return result 300.
			activity.showErrorDialog(ResourceUtils.getString(activity, R.string.identify_code_overtime), 1);
		}
	}

	/**
	 * 登录后五分钟仍没有数据: 这个网银账户算超时
	 */
	static class ServerTimeoutTask implements Runnable {
		private final BillBaseActivity activity;

		ServerTimeoutTask(BillBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Every bank bill is treated as timed out, and the circle shows failure.
			activity.timeoutWyBills = new ArrayList<BankBill>(activity.bankBills);
			activity.scanning = false;
			activity.billAnimView.showResult(false);
		}
	}

	/**
	 * 数据已备好: 取回网银账户的卡与账单存入本地, 圆圈给出结果
	 */
	static class RequestDataTask implements Runnable {
		private final BillBaseActivity activity;

		RequestDataTask(BillBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The server timeout is removed before the fetch so it cannot mark the account timed
			// out while data is still loading.
			activity.handler.removeCallbacks(activity.serverTimeoutTask);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					boolean ok = false;
					try {
						// Runs on a pool thread: a missing "result" reads as -1 and counts as
						// failure, and only result 0 imports data for the first bank bill into
						// account and cards.
						JSONObject data = ApiClient.ebankData(activity, activity.serverData);
						if (data.optInt("result", -1) == 0) {
							activity.account += BankManager.getInstance(activity).importData(activity.bankBills.get(0), data,
									activity.cards);
							ok = true;
						}
					} catch (Exception e) {
						L.E(String.valueOf(e));
					}
					final boolean success = ok;
					// UI and flag updates are posted back to the main-thread handler.
					activity.handler.post(new Runnable() {
						@Override
						public void run() {
							// A failed or thrown request marks every bank bill as failed.
							if (!success) {
								activity.loadFailed = true;
								activity.errorWyBills = new ArrayList<BankBill>(activity.bankBills);
							}
							activity.scanning = false;
							// Success without any card still shows a failed result on the circle.
							activity.billAnimView.showResult(success && activity.cards.size() > 0);
						}
					});
				}
			});
		}
	}

	/**
	 * 没有取到卡的网银账户: 不再作为数据源
	 */
	static class SubmitBankCodeTask implements Runnable {
		private final BillBaseActivity activity;
		private final List<String> bankNames;

		SubmitBankCodeTask(BillBaseActivity activity, List<String> bankNames) {
			this.activity = activity;
			this.bankNames = bankNames;
		}

		@Override
		public void run() {
			try {
				// A Ka360Exception is only logged, so the removal is attempted once with no retry.
				ApiClient.ebankRemove(activity, bankNames);
			} catch (Ka360Exception e) {
				L.E(e.getMessage());
			}
		}
	}

	/**
	 * 结果条升起后停一会儿再落下
	 */
	static class ExpandAnimListener extends AnimatorListenerAdapter {
		private final BillBaseActivity activity;

		ExpandAnimListener(BillBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Holds the risen bar for one second before collapsing it.
			activity.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.collapseMsgView();
				}
			}, 1000);
		}
	}

	/**
	 * 结果条落下: 扫描还在进行就再等一秒; 找到了卡就放合并动画, 否则直接结束
	 */
	static class CollapseAnimListener extends AnimatorListenerAdapter {
		private final BillBaseActivity activity;

		CollapseAnimListener(BillBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// A stop or error-back press, or a finishing activity, ends the chain here.
			if (activity.stopped || activity.isFinishing()) {
				return;
			}
			// While a source is still scanning, this callback calls itself again every second
			// until scanning is cleared.
			if (activity.scanning) {
				activity.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onAnimationEnd(null);
					}
				}, 1000);
			} else if (activity.cards.size() > 0) {
				activity.mergeLayout.setVisibility(View.VISIBLE);
				activity.startMergeAnimation();
			} else {
				activity.finishWithResult();
			}
		}
	}

	/**
	 * 合并动画放完: 带着找到的卡与超时、出错的数据源去结果页
	 */
	static class MergeAnimListener extends AnimatorListenerAdapter {
		private final BillBaseActivity activity;

		MergeAnimListener(BillBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Prevents opening the result page once the activity is already finishing.
			if (!activity.isFinishing()) {
				activity.finishWithCards(activity.cards);
			}
		}
	}

	/**
	 * 退出对话框的"继续": 关上, 接着获取
	 */
	static class ContinueClickListener implements View.OnClickListener {
		private final AlertDialog dialog;

		ContinueClickListener(BillBaseActivity activity, AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Only closes the dialog; scanning and every timer keep running.
			dialog.dismiss();
		}
	}

	/**
	 * 退出对话框的"停止": 停下, 带着已找到的结果离开
	 */
	static class StopClickListener implements View.OnClickListener {
		private final BillBaseActivity activity;
		private final AlertDialog dialog;

		StopClickListener(BillBaseActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// cancelTasks resets stopped to false, so stopped is set after it to keep any pending
			// collapse callback from continuing.
			activity.cancelTasks();
			activity.stopped = true;
			activity.finishWithResult();
		}
	}

	/**
	 * 网银出错提示的返回: 验证码错(step 2)回验证码页输入新验证码(结果 1); 登录失败或服务器异常回网银登录页(结果 300)
	 */
	static class EbankBackClickListener implements View.OnClickListener {
		private final BillBaseActivity activity;
		private final AlertDialog dialog;
		private final int step;

		EbankBackClickListener(BillBaseActivity activity, AlertDialog dialog, int step) {
			this.activity = activity;
			this.dialog = dialog;
			this.step = step;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.dialogShowing = false;
			activity.stopped = true;
			activity.cancelTasks();
			// Step 2, the wrong-code case from push code 107, returns 1; steps 1 and 3 return 300,
			// so a login timeout also returns 300.
			activity.setResult(step == 2 ? 1 : 300);
			activity.finish();
		}
	}
}
