/*
 * Shows the user's stored bank cards one per page in a ViewPager, with a grid of service buttons
 * below whose labels, icons and targets follow the current card's type (0 gets the debit layout,
 * anything else the credit layout). Cards come from DBHelper into the shared `cards` list, which
 * the inner pager adapter reads directly. Each time the adapter reports a primary page it writes
 * `position`, `cv` and `bankInfo`, and the click handlers then read those fields to act on the
 * visible card. Child screens are mostly started through the parent FrameActivity for a result.
 * Those results come back through onTabActivityResult into onActivityResult, which reloads the
 * list, resets the adapter and moves the pager to the card that was returned.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.dialog.BankSimpleRelativeDialog;
import cn.pelmevia.cardmanager.dialog.ShowDialogUtils;
import cn.pelmevia.cardmanager.dialog.ShowTimeRepaySelectUtils;
import cn.pelmevia.cardmanager.dialog.SimpleRelativeDialog;
import cn.pelmevia.cardmanager.listener.ActivityResultListener;
import cn.pelmevia.cardmanager.listener.SmsChangeListener;
import cn.pelmevia.cardmanager.provider.DataProvider;
import cn.pelmevia.cardmanager.ui.BillAllActivity;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.ui.server.AMapPOIActivity;
import cn.pelmevia.cardmanager.ui.server.BankActivity;
import cn.pelmevia.cardmanager.ui.server.BankControllerActivity;
import cn.pelmevia.cardmanager.ui.server.CalculatorFQActivity;
import cn.pelmevia.cardmanager.ui.server.CalculatorInterestActivity;
import cn.pelmevia.cardmanager.ui.server.CalculatorQXActivity;
import cn.pelmevia.cardmanager.ui.server.CalculatorWBActivity;
import cn.pelmevia.cardmanager.ui.server.DiscountActivity;
import cn.pelmevia.cardmanager.ui.server.TransferActivity;
import cn.pelmevia.cardmanager.ui.setting.UnlockActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.widget.CardCreditView;
import cn.pelmevia.cardmanager.widget.CardDebitView;
import cn.pelmevia.cardmanager.widget.CardView;
import cn.pelmevia.cardmanager.widget.RotateAnimation;
import cn.pelmevia.cardmanager.widget.ToggleButton;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Runs inside a FrameActivity, whose title bar views (tLeft, tCenter, tRight, tLeftPoint) it
 * drives. It also listens for clicks, forwarded tab results, SMS changes and the halfway point of
 * the card flip animation.
 */
public class HomeActivity extends Ka360Activity implements View.OnClickListener, ActivityResultListener, SmsChangeListener, RotateAnimation.InterpolatedTimeListener {
	/**
	 * The adapter's count comes from this list. It is cleared and refilled in place rather than
	 * replaced, so the adapter and every handler keep seeing the same list object. It stays null
	 * until onCreate runs.
	 */
	private List<Card> cards = null;
	/**
	 * Index of the card on screen. Only setPrimaryItem writes it; every grid action reads
	 * cards.get(position), so those actions rely on the list being non-empty.
	 */
	private int position = 0;
	private DBHelper dbHelper;
	private ViewPager vPage;
	private MyPagerAdapter pagerAdapter;
	private ScrollView scrollView;
	private RelativeLayout add_card_rl;
	private AnimationDrawable animationsacn;
	private ImageView card_add_image;
	/**
	 * The page object the adapter last reported as primary. It stays null until the first
	 * setPrimaryItem call, which is why currentCursorCard checks it before flipping.
	 */
	private CardView cv;
	private TextView tv_index_vaniga;
	/**
	 * Both handlers are created on the thread that builds the activity, so the posted runnables
	 * run on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private ClipboardManager clip = null;
	/**
	 * Bank service data for the current card. setPrimaryItem reloads it on every call, and other
	 * methods query it themselves only while it is still null.
	 */
	private BankInfo bankInfo = null;
	private ToggleButton setlock_tbtn = null;
	private RelativeLayout rl_title;
	private TextView card_bz;
	private TextView notify_tv = null;
	private ImageView re_first_im;
	private ImageView re_three_im;
	private Handler handler = new Handler();
	/**
	 * Holds the last checked value reported by the reminder toggle.
	 */
	private boolean state = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// When the "lock" preference is set, the unlock screen is started on top. Setup below
		// still runs, so the home screen is ready underneath once the unlock screen finishes.
		if(Ka360Config.shareOther(this, "lock")){
			Intent in = new Intent();
			in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			in.setClass(this, UnlockActivity.class);
			startActivity(in);
		}
		dbHelper = DBHelper.getInstance(this);
		// Initial load. Later refreshes use clear() plus addAll() on this same list.
		cards = dbHelper.queryCard();
		rl_title=(RelativeLayout) findViewById(R.id.rl_title);
		clip = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE); 
		//监听事件
		findViewById(R.id.iv_first_one).setOnClickListener(this);
		// All twelve grid buttons share this activity as their listener, and onClick tells them
		// apart by view id.
		findViewById(R.id.iv_first_two).setOnClickListener(this);
		findViewById(R.id.iv_first_three).setOnClickListener(this);
		findViewById(R.id.iv_first_four).setOnClickListener(this);
		findViewById(R.id.iv_second_one).setOnClickListener(this);
		findViewById(R.id.iv_second_two).setOnClickListener(this);
		findViewById(R.id.iv_second_three).setOnClickListener(this);
		findViewById(R.id.iv_second_four).setOnClickListener(this);
		findViewById(R.id.iv_three_one).setOnClickListener(this);
		findViewById(R.id.iv_three_two).setOnClickListener(this);
		findViewById(R.id.iv_three_three).setOnClickListener(this);
		findViewById(R.id.iv_three_four).setOnClickListener(this);
		
		tv_index_vaniga = (TextView) findViewById(R.id.tv_index_vaniga);
		card_bz = (TextView) findViewById(R.id.card_bz);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		//ViewPager
		vPage = (ViewPager) findViewById(R.id.vPager);
		// Keeps up to two pages on each side alive, so nearby cards are not rebuilt by
		// instantiateItem while the user swipes.
		vPage.setOffscreenPageLimit(2);
		pagerAdapter = new MyPagerAdapter();
		vPage.setAdapter(pagerAdapter);
		add_card_rl = (RelativeLayout) findViewById(R.id.add_card_rl);
		card_add_image = (ImageView) findViewById(R.id.card_add_image);
		card_add_image.setImageResource(R.drawable.card_add);
		// The cast requires R.drawable.card_add to be a frame animation. It is started only by
		// showNoHaveCardUI.
		animationsacn = (AnimationDrawable) card_add_image.getDrawable();
		setlock_tbtn = (ToggleButton) findViewById(R.id.setlock_tbtn);
		// Starts off. setPrimaryItem later sets the real state from the current credit card's
		// reminder day.
		setlock_tbtn.setState(false);
		setlock_tbtn.setImageRes(R.drawable.togglebutton_on, R.drawable.togglebutton_off,
				R.drawable.button_toggle);
		notify_tv = (TextView) findViewById(R.id.notify_tv);
		setlock_tbtn.setOnChangedListener(onChangedListener);
		findViewById(R.id.add_mail).setOnClickListener(this);
		findViewById(R.id.add_sms).setOnClickListener(this);
		re_first_im = (ImageView) findViewById(R.id.re_first_im);
		re_three_im = (ImageView) findViewById(R.id.re_three_im);
	}
	
	//card扫光动画
	private void cardAnimation() {
		// 实例化动画对象，并且设置该动画的时间
		TranslateAnimation alphaAnimation = new TranslateAnimation(0f, 0f, -2f, 10f);
		alphaAnimation.setDuration(400);
		alphaAnimation.setStartOffset(100);
		alphaAnimation.setRepeatCount(-1);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		card_add_image.setAnimation(alphaAnimation);
		alphaAnimation.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requires the host to be a FrameActivity, because the title bar widgets belong to the
		// parent.
		final FrameActivity fa = (FrameActivity) getParent();
		// Picks the card layout or the empty layout on every resume, so a card added or deleted on
		// another screen shows up when the user returns.
		if (cards.size() >0) {
			showHaveCardUI(fa);
			// The 150 ms delay lets the card layout settle before the first-run hint dialog may
			// appear. checkIsRead stores a flag, so the hint shows at most once.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkIsRead();
				}
			}, 150);
		} else {
			showNoHaveCardUI(fa);
		}
		// Each resume starts the service grid back at the top.
		if(scrollView.getVisibility()==View.VISIBLE){
			scrollView.scrollTo(0, 0);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Grid buttons act on cards.get(position). The title bar ids (t_left, t_center, t_right)
		// receive clicks because showHaveCardUI registers this activity on the parent's views.
		switch (v.getId()) {
		case R.id.iv_first_one://转账
			// Needs a network first, then a logged-in user (non-empty UID). Without a login it
			// opens LoginActivity with request 1100, and onActivityResult opens TransferActivity
			// after RESULT_OK.
			if(Ka360Helper.checkNetworkInfo(this)){
				Intent intent_add = new Intent();
				if(TextUtils.isEmpty(Ka360Config.shareUID(this))){
					intent_add.setClass(this, LoginActivity.class);
					intent_add.putExtra("requestCode", 1100);
					Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.please_login));
					getParent().startActivityForResult(intent_add, 1100);
					intoAnimation();
					break;
				}
				intent_add.setClass(this,TransferActivity.class);
				// A type 0 card sends TRANS_TYPE_1; any other type sends TRANS_TYPE_2.
				if(cards.get(position).getC_type()==0){
					intent_add.putExtra("transType", Constants.TRANS_TYPE_1);
				}else{
					intent_add.putExtra("transType", Constants.TRANS_TYPE_2);
				}
				startActivity(intent_add);
				intoAnimation();
			}else{
				Ka360Toast.toast(this, getResources().getString(R.string.findback_else));
			}
			
			break;
		case R.id.iv_first_two:
			
			queryCardReport();
			
			break;
		case R.id.iv_first_three:
			Intent intent_scan_s = new Intent();
			intent_scan_s.setClass(this, ScanSmsMailActivity.class);
			startActivity(intent_scan_s);
			
			break;
		case R.id.iv_first_four:
			sendBankServer();
			break;
		case R.id.iv_second_one:
		//找周边
			Intent intentPOI =new Intent();
			intentPOI.setClass(this, AMapPOIActivity.class);
			intentPOI.putExtra("bank_name", cards.get(position).getBankName());
			intentPOI.putExtra("bank_id", cards.get(position).getC_bank_id());
			startActivity(intentPOI);
			intoAnimation();
			break;
		case R.id.iv_second_two:
		//优惠
			Intent intentDiscount =new Intent();
			intentDiscount.setClass(this, DiscountActivity.class);
			intentDiscount.putExtra("bank_id", cards.get(position).getC_bank_id());
			intentDiscount.putExtra("bank_name", cards.get(position).getBankName());
			startActivity(intentDiscount);
			intoAnimation();
			break;
		case R.id.iv_second_three:
		//计算器
			computeBankServer();
			break;
		case R.id.iv_second_four:
		//换汇或取现计算
			Card card = cards.get(position);
			Intent intentFQ =new Intent();
			// A type 0 card opens CalculatorWBActivity and a type 1 card opens
			// CalculatorQXActivity.
			if(card.getC_type()==0){
				intentFQ.setClass(this, CalculatorWBActivity.class);
			}else if(card.getC_type()==1){
				intentFQ.setClass(this, CalculatorQXActivity.class);
			}
			startActivity(intentFQ);
			intoAnimation();
			break;
		case R.id.iv_three_one:
			// The first argument 0 selects a telephone service and the second picks its index (0,
			// 1, 2). The fourth button passes kind 1, which takes the default branch and opens the
			// bank page instead.
			sendPhoneServer(0,0);
			break;
		case R.id.iv_three_two:
			sendPhoneServer(0,1);
			break;
		case R.id.iv_three_three:
			sendPhoneServer(0,2);
			break;	
		case R.id.iv_three_four:
			sendPhoneServer(1,0);
			break;
			
		case R.id.add_sms:
			Intent intent1 = new Intent(this, AddCardOneActivity.class);
			// Started from the parent so the result goes to the tab host, which forwards it back
			// through onTabActivityResult.
			getParent().startActivityForResult(intent1, 110);
			break;
		case R.id.add_mail:
			Intent intent_scan = new Intent(this, ScanSmsMailActivity.class);
			getParent().startActivityForResult(intent_scan, 110);
			break;
		case R.id.card_p_ll:
			// Flips the tapped card. The view's tag stores which way the next flip turns.
			clickTurn(v);
			break;
		case R.id.iv_send_card://分享名片
			sendCardInfo();
			break;
		case R.id.t_left://搜索
			// While a dropdown list holds focus, a title click only clears that list's
			// focusability and performs no other action.
			if(getCurrentFocus() instanceof SimpleRelativeDialog.DialogListView){
				getCurrentFocus().setFocusable(false);
			}else{
				skipCardBag();
			}
			break;
		case R.id.t_center:
			
			if(getCurrentFocus() instanceof SimpleRelativeDialog.DialogListView){
				getCurrentFocus().setFocusable(false);
			}else{
				// Lists the banks present in the card bag. The state callback swaps the title
				// arrow between the up and down drawables while the dropdown is open or closed.
				BankSimpleRelativeDialog bsrd = new BankSimpleRelativeDialog(rl_title, 
						dbHelper.queryCardBagBankInfo(),new SimpleRelativeDialog.CloseDialogState() {
							//下拉键按下态
							@Override
							public void showState(boolean state) {
								if(state){
									((FrameActivity) getParent()).tCenter.setCompoundDrawablesWithIntrinsicBounds(null, null,
											getResources().getDrawable(R.drawable.gou_up), null);
								}else{
									((FrameActivity) getParent()).tCenter.setCompoundDrawablesWithIntrinsicBounds(null, null,
											getResources().getDrawable(R.drawable.gou_down), null);
								}
							}
						});
				bsrd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Selecting a bank finds the first card with the same bank id. After 700
						// ms it moves the pager there and resets the flip of whatever page
						// setPrimaryItem stored in cv. If no card matches, the page does not
						// change.
						getCurrentFocus().setFocusable(false);
						BankInfo bankInfo = (BankInfo) parent.getItemAtPosition(position);
						int size = cards.size();
						for (int i = 0; i < size; i++) {
							Card card = cards.get(i);
							if(card.getC_bank_id()==bankInfo.getBank_id()){
								final int current = i;
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										vPage.setCurrentItem(current);
										cv.rotate3dAnimation(false);
									}
								},700);
								break;
							}
						}
					}
				});
				bsrd.show();
			}
			
			break;
		case R.id.t_right://加号
			addCardforMore();
			break;
		default:
			break;
		}
	}
	/**
	 * 查询卡的报表
	 */
	private void queryCardReport() {
		// Takes the last four digits of the card number, so "6222021234567890" gives "7890". A
		// number shorter than four characters sends an empty string.
		final Card card = cards.get(position);
		String cardNumber = card.getC_num();
		String number4 = "";
		if(cardNumber.length() >= 4){
			number4 = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
		}
		// There are three routes: a debit card opens its transaction list, a credit card with a
		// bill day opens its bill, and a credit card without one gets a prompt to complete its
		// details.
		if (card.getC_type() == 0) {// 借记卡流水
			Intent i = new Intent(this, BillActivity.class);
			i.putExtra("num", number4);
			i.putExtra("uuid", card.getC_uuid());
			if(bankInfo==null){
				// This query runs only when setPrimaryItem has not yet filled bankInfo.
				bankInfo = dbHelper.queryBankServer(card.getC_bank_id(),card.getC_type(),
						Ka360Helper.getProvider(this));
			}
			i.putExtra("ls_type", Constants.SZ_BILL);
			i.putExtra("simplename", bankInfo.getSimple_name());
			i.putExtra("type", card.getC_type());
			
			startActivity(i);
			intoAnimation();
			
			// The unread count is cleared 200 ms after the bill screen is launched, and only if
			// the card had unread messages.
			if(card.getUnReadSmsCount()>0){
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						DataProvider dp = DataProvider.getProvider(getApplicationContext());
						dp.updateSmsState(card.getC_uuid());
					}
				}, 200);
			}
		} else if(!TextUtils.isEmpty(card.getC_billday())){// 判断信用卡，有账单日
			Intent intentzd2 = new Intent(this, BillActivity.class);
			intentzd2.putExtra("num", number4);
			intentzd2.putExtra("uuid", card.getC_uuid());
			if(bankInfo==null){
				bankInfo = dbHelper.queryBankServer(card.getC_bank_id(),card.getC_type(),
						Ka360Helper.getProvider(this));
			}
			intentzd2.putExtra("ls_type", Constants.SZ_BILL);
			intentzd2.putExtra("simplename", bankInfo.getSimple_name());
			intentzd2.putExtra("type", card.getC_type());
			
			int bill = StringUtils.parseInteger(card.getC_billday(), 10);
			intentzd2.putExtra("billday", bill);
			intentzd2.putExtra("day", card.getC_billday_mail());
			startActivity(intentzd2);
			intoAnimation();
			if(card.getUnReadSmsCount()>0){
				//将这张卡的消息数量更新为0
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						DataProvider dp = DataProvider.getProvider(getApplicationContext());
						dp.updateSmsState(card.getC_uuid());
					}
				}, 200);
			}
			
		} else {// 判断为信用卡，没有账单日
			// The last argument is not read by that overload.
			showCommonListDialog(getResources().getString(R.string.prefect_card_info), card, 0);
		}
	}
	
	
	/**
	 * The dialog must be shown before its window content is replaced, because AlertDialog builds
	 * its own layout on show() and would otherwise overwrite the custom one.
	 */
	private void showCommonListDialog(final String msg,final Card card,final int index) {
		final AlertDialog mShowCancelDialog = new AlertDialog.Builder(HomeActivity.this).create();
		mShowCancelDialog.show();
		Window window = mShowCancelDialog.getWindow();
		window.setContentView(R.layout.dialog_exit);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		cancle_btn.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.wait_success));
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		ok_btn.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.now_success));
		
		TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
		mytxt.setText(msg);
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mShowCancelDialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK closes the prompt and opens the card editor with the card serialized. Request
				// 110 goes through the parent, like the other add and edit screens.
				if (card != null) {
					mShowCancelDialog.cancel();
					//点击之后，弹出修改卡的界面
					Intent intent01 = new Intent(HomeActivity.this, EditAndCardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("card", card);
					intent01.putExtras(bundle);
					getParent().startActivityForResult(intent01, 110);
				}
			}
		});
	}
	
	/**计算器*/
	private void computeBankServer() {
		// Picks the interest calculator for type 0 and the instalment calculator for type 1,
		// passing the card's bank id and name.
		Card card = cards.get(position);
		Intent intentInterest =new Intent();
		if(card.getC_type()==0){
			intentInterest.setClass(this, CalculatorInterestActivity.class);
		}else if(card.getC_type()==1){
			intentInterest.setClass(this, CalculatorFQActivity.class);
		}
		int bankId = card.getC_bank_id();
		String bank_name = card.getBankName();
		intentInterest.putExtra("bank_id", bankId);
		intentInterest.putExtra("bank_name", bank_name);
		startActivity(intentInterest);
		intoAnimation();
	}

	
	/**在线客服*/
	private void sendBankServer() {
		Intent intentPhone = new Intent();
		Card card = cards.get(position);
		
		// This query falls back to a direct lookup only when setPrimaryItem has not yet filled
		// bankInfo.
		if(bankInfo==null){
			int type = card.getC_type();
			int bankId = card.getC_bank_id();
			bankInfo = dbHelper.queryBankServer(bankId,type, 
					Ka360Helper.getProvider(this));
		}
		
		//在线客服
		if(bankInfo.getBankSmServers() != null){
			if (bankInfo.getBankSmServers().size()>0) {
				intentPhone.putExtra("server_id", bankInfo.getBankSmServers().get(0).getServer_id());
			}
			intentPhone.putExtra("cardNumber", card.getC_num());
			intentPhone.setClass(this, BankControllerActivity.class);
			startActivity(intentPhone);
			overridePendingTransition(R.anim.tran_next_in,R.anim.tran_next_out);
		}else{
			Ka360Toast.toast(this, getResources().getString(R.string.home_service_toast));
		}
	}

	/**企业电话*/
	private void sendPhoneServer(int serverKind,int index) {
		Intent intentPhone = new Intent();
		Card card = cards.get(position);
		switch (serverKind) {
		case 0:
			//客服电话
			if(bankInfo==null){
				int type = card.getC_type();
				int bankId = card.getC_bank_id();
				bankInfo = dbHelper.queryBankServer(bankId,type, 
						Ka360Helper.getProvider(this));
			}
			// With two phone entries, index 1 is sent as server_id while index 2 shows a toast and
			// opens nothing. An empty list skips both checks and opens the controller without a
			// server_id.
			if(bankInfo.getBankTelServers().size()>0){
				if(bankInfo.getBankTelServers().size()>index){
					intentPhone.putExtra("server_id", bankInfo.getBankTelServers().get(index).getServer_id());
				}else{
					Ka360Toast.toast(this, getResources().getString(R.string.home_service_toast));
					break;
				}
			}
			intentPhone.setClass(this, BankControllerActivity.class);
			startActivity(intentPhone);
			intoAnimation();
			
			break;
		default:
			//信誉度
			intentPhone.setClass(this, BankActivity.class);
			int bankId = card.getC_bank_id();
			intentPhone.putExtra("bank_id", bankId);
			startActivity(intentPhone);
			intoAnimation();
			break;
		}
	}

	/**分享名片*/
	private void sendCardInfo() {
		// A debit card needs a number of at least 15 characters plus a holder and an opening
		// branch. A credit card needs the length and a holder. Cards that fail these checks go to
		// the completion screen.
		final Card card = cards.get(position);
		int type = card.getC_type();
		if(type==0){
			if(card.getC_num().length()>=15 && !TextUtils.isEmpty(card.getC_openbank()) && !TextUtils.isEmpty(card.getC_holder())){
				StringBuffer sb  = new StringBuffer();
				// Each line is a label, two spaces and a value, ended by a newline. The last line
				// has no trailing newline.
				sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.add_card_type)+"  "+ResourceUtils.getStrResource(getApplicationContext(), R.string.account_jjk)+"\n");
				sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.calculator_bank)+"  "+card.getBankName()+"\n");
				sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_number_mh)+"  "+card.getC_num()+"\n");
				if (!TextUtils.isEmpty(card.getC_holder())) {
					sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_people)+"  "+card.getC_holder()+"\n");
				} else {
					sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_people)+"  \n");
				}
				if (!TextUtils.isEmpty(card.getC_openbank())) {
					sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.open_bank_mh)+"  "+card.getC_openbank());
				} else {
					sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.open_bank_mh)+"  ");
				}
				
				Intent intentSend =new Intent();
				intentSend.putExtra("content", sb.toString());
				intentSend.setClass(this, SendCardActivity.class);
				startActivity(intentSend);
				intoAnimation();
			}else{
				showCommonList(card);
			}
		}else{
			//信用卡
			if(card.getC_num().length()>=15 && !TextUtils.isEmpty(card.getC_holder())){
				StringBuffer sb  = new StringBuffer();
				sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.add_card_type)+"  "+ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv)+"\n");
				sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.calculator_bank)+"  "+card.getBankName()+"\n");
				sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_number_mh)+"  "+card.getC_num()+"\n");
				sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_people)+"  "+card.getC_holder());
				
				Intent intentSend =new Intent();
				intentSend.putExtra("content", sb.toString());
				intentSend.setClass(this, SendCardActivity.class);
				startActivity(intentSend);
				intoAnimation();
			}else{
				showCommonList(card);
			}
		}
	}
	/**
	 * The completion screen returns to the parent with request 1038, which no branch of
	 * onActivityResult handles by request code.
	 */
	private void showCommonList(Card card) {
		Intent intent = new Intent(this, PrefectSendCardInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("card", card);
		intent.putExtras(bundle);
		getParent().startActivityForResult(intent, 1038);
	}

	/**
	 * Any open bank dropdown loses focus first. The title "more" button shows the close icon while
	 * the menu is open, and closeDialog puts the menu icon back.
	 */
	private void addCardforMore() {
		if(getCurrentFocus() instanceof SimpleRelativeDialog.DialogListView){
			getCurrentFocus().setFocusable(false);
		}
		
		((FrameActivity) getParent()).tRight.setBackgroundResource(R.drawable.km_close);
		
		final ShowDialogUtils sdu = new ShowDialogUtils(this, new ShowDialogUtils.CloseDialogListener() {
			//下拉键按下态
			@Override
			public void closeDialog() {
				((FrameActivity) getParent()).tRight.setBackgroundResource(R.drawable.title_menu_c);
			}
		});
		
		sdu.showCommonListDialog(ResourceUtils.getStrsResource(this, R.array.km_add), this, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// Menu rows from R.array.km_add map by index: 0 all bills, 1 add card, 2 edit the
				// current card, 3 copy, 4 delete. The listener parameter hides the field, so the
				// current card is read through HomeActivity.this.position.
				switch (position) {
					case 0:
						//账单
						Intent intentBill = new Intent();
						intentBill.setClass(HomeActivity.this, BillAllActivity.class);
						intentBill.putExtra("from", "HomeActivity");
						intentBill.putExtra("smsAndMail", 1);
						getParent().startActivity(intentBill);
						// Logs analytics event 10006 when the all-bills screen is opened from the
						// menu.
						StatisticsUtils.onSimpleEvent(HomeActivity.this, 10006);
						break;
					case 1:
						Intent intent = new Intent(HomeActivity.this, AddCardOneActivity.class);
						getParent().startActivityForResult(intent, 110);
						break;
					case 2://修改卡片
							//点击之后，弹出修改卡的界面
							Intent intent01 = new Intent(HomeActivity.this, EditAndCardActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("card", cards.get(HomeActivity.this.position));
							intent01.putExtras(bundle);
							getParent().startActivityForResult(intent01, 110);
						break;
					case 3://复制到剪切板
						copyCardInfo();
						break;
					case 4://删除
						showCommonListDialog(HomeActivity.this.position);
						break;
					default:
						break;
				}
				// The menu is dismissed after every choice, including indexes outside 0 to 4.
				sdu.dismiss();
			}
		});
	}
	//复制卡片信息到剪切板
	protected void copyCardInfo() {
		// A debit card copies type, bank, number, holder and branch. A credit card copies only
		// type, bank and number. Any other type copies an empty string, and the toast still
		// reports success.
		Card tempCip = cards.get(this.position);
		StringBuffer sbClp  = new StringBuffer();
		switch (tempCip.getC_type()) {
		case 0:
			sbClp.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.add_card_type)+"  "+ResourceUtils.getStrResource(getApplicationContext(), R.string.account_jjk)+"\n");
			sbClp.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.calculator_bank)+"  "+tempCip.getBankName()+"\n");
			sbClp.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_number_mh)+"  "+tempCip.getC_num()+"\n");
			if (!TextUtils.isEmpty(tempCip.getC_holder())) {
				sbClp.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_people)+"  "+tempCip.getC_holder()+"\n");
			} else {
				sbClp.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_people)+"  \n");
			}
			if (!TextUtils.isEmpty(tempCip.getC_openbank())) {
				sbClp.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.open_bank_mh)+"  "+tempCip.getC_openbank());
			} else {
				sbClp.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.open_bank_mh)+"  ");
			}
			break;
		case 1:
			sbClp.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.add_card_type)+"  "+ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv)+"\n");
			sbClp.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.calculator_bank)+"  "+tempCip.getBankName()+"\n");
			sbClp.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_number_mh)+"  "+tempCip.getC_num()+"\n");
			break;
		default:
			break;
		}
		clip.setText(sbClp.toString()); 
		Ka360Toast.toast(this, ResourceUtils.getStrResource(getApplicationContext(), R.string.copy_to_cutplank));
	}
	
	/**
	 * search
	 */
	private void skipCardBag(){
		// Opens search with request 5001 and a scale-in transition on the parent. The search click
		// is then recorded in three analytics services.
		Intent intent = new Intent(this, SearchActivity.class);
		getParent().startActivityForResult(intent, 5001);
		getParent().overridePendingTransition(R.anim.scale_card_bag_in,R.anim.tran_next_out);
		//统计
		MobclickAgent.onEvent(this, "search_iv");
		TCAgent.onEvent(this, "search_iv");
		StatisticsUtils.onSimpleEvent(this, 10004);
	}
	
	
	/**
	 * CardBag Sms Listener
	 */
	@Override
	public void smsChange(String... params) {
		// The index is saved first, because ViewPager.setAdapter resets its current item to 0.
		// Reusing the same adapter instance forces every page to be rebuilt from the reloaded
		// list.
		int tempPosition=position;
		cards.clear();
		cards.addAll(dbHelper.queryCard());
		vPage.setAdapter(pagerAdapter);
		vPage.setCurrentItem(tempPosition);
	}
	
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}
	
	
	 /**
	  * Pivot point of the flip, set to the centre of the tapped view.
	  */
	 private float cX, cY;
	 private boolean isR ;
	 @Override
	 public void interpolatedTime(float interpolatedTime) {  
	      // Fires once per flip. When the animation passes its halfway mark (more than 450 ms of
	      // the 900 ms run), the card view flips in the stored direction and the flag is cleared,
	      // so later frames do nothing.
	      if(enableRefresh && interpolatedTime > 0.5f){
	    	  cv.rotate3dAnimation(isR);
	           enableRefresh = false;
	      }
	 }
	 private boolean enableRefresh = false;
	 /**
	  * A view 300 px wide and 180 px tall pivots at (150, 90). Storing the negated direction in
	  * the tag after each start makes consecutive taps turn the card alternately one way and back.
	  */
	 public void clickTurn(final View v) {
		 enableRefresh  = true;
		 cX = v.getWidth()/2.0f;
		 cY = v.getHeight()/2.0f;
		 isR = StringUtils.parseBoolean(v.getTag(), true);
		 //构造一个RotateAnimation
		 final RotateAnimation rotateAnim;
		 if(isR){
			rotateAnim = new RotateAnimation(cX, cY, true);
		 }else{
			rotateAnim = new RotateAnimation(cX, cY, false);
		 }
		  if(null != rotateAnim){ 
			  rotateAnim.setInterpolatedTimeListener(this);  
			  rotateAnim.setFillAfter(true);  
			  rotateAnim.setDuration(900);
			  v.setTag(isR? false: true);
			  v.startAnimation(rotateAnim); 
	      } 
	 }

	 
	 
	 @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Result codes are tested before request codes. A result of 119, 555, 444, 5003 or 149
		 // therefore takes priority even when the request code is CURRENT_HOME_CARD, 1100 or 40.
		 if(resultCode == 119){//修改卡"首页"
			 currentCursorCard(data, "index", false);
		 }else if(resultCode == 555){
			//金融卡和信用卡
			 currentCursorCard(data, "cardNum", true);
			 mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Ka360Toast.toast(HomeActivity.this, ResourceUtils.getStrResource(getApplicationContext(), R.string.add_success)+"\n"+ResourceUtils.getStrResource(getApplicationContext(), R.string.really_good));
				}
			}, 1000);
		 }else if(resultCode == 444){
			//扫一扫添加卡成功之后定位到制定的卡
			 currentCursorCard(data, "cardNum", true);
			 mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Ka360Toast.toast(HomeActivity.this, ResourceUtils.getStrResource(getApplicationContext(), R.string.add_success)+"\n"+ResourceUtils.getStrResource(getApplicationContext(), R.string.really_good));
				}
			}, 1000);
		}else if(resultCode == 5003){
			//定位到返回的卡号
			currentCursorCard(data, "number", false);
		}else if(resultCode == 149){
			currentCursorCard(data, "cardNum", false);
			mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Ka360Toast.toast(HomeActivity.this, ResourceUtils.getStrResource(getApplicationContext(), R.string.edit_success));
					}
			}, 1000);
		}else if(requestCode==Constants.CURRENT_HOME_CARD){
			//从账单页面返回"首页"
			if(requestCode==Constants.CURRENT_HOME_CARD){
				// This branch expects a non-null data Intent. It reloads the list and selects the
				// card whose full number equals the returned one.
				if(!TextUtils.isEmpty(data.getStringExtra("cardNumber"))){
					String number = data.getStringExtra("cardNumber");
					
					cards.clear();
					cards.addAll(dbHelper.queryCard());
					vPage.setAdapter(pagerAdapter);
					int size = cards.size();
					for (int i = 0; i < size; i++) {
						Card card = cards.get(i);
						if(card.getC_num().equals(number)){
  							vPage.setCurrentItem(i);
							break;
						}
					}
				}
			}
		}else if(requestCode == 1100 && resultCode == Activity.RESULT_OK){
			//在首页的登录成功后进入转账页面
			Intent intent_add = new Intent();
			intent_add.setClass(this,TransferActivity.class);
			startActivity(intent_add);
		}else if(requestCode==40&&resultCode!=Activity.RESULT_CANCELED){
			boolean isEq = false;
			if(!TextUtils.isEmpty(data.getStringExtra("number"))){
    			String number = data.getStringExtra("number");
				int size = cards.size();
				for (int i = 0; i < size; i++) {
					Card card = cards.get(i);
					String num = card.getC_num();
					String str = num.substring(num.length()-4, num.length());
					if(number.equals(str)){
						isEq= true;
						vPage.setCurrentItem(i);
						break;
					}
				}
			}
			if(isEq){
				if(data.getBooleanExtra("state_bankname", false)){
					String bank_id = data.getStringExtra("bank_id");
					String num  = data.getStringExtra("number");
					String billdate  = data.getStringExtra("billdate");
					String type  = data.getStringExtra("type");
					// The bank_id extra must be numeric for Integer.parseInt. If a bill for the
					// current period exists, the bill opens directly. Otherwise an email setting
					// leads to an update prompt for BillAllActivity, and without one to a prompt
					// to add a mailbox.
					boolean state = DBHelper.getInstance(this).queryBankBillForCurrentPeriod(Integer.parseInt(bank_id), num,billdate);
					boolean state_email = DBHelper.getInstance(this).queryUsEmail();
					if(state){
						Intent intent_bill = new Intent(this, BillActivity.class);
						intent_bill.putExtra("simplename", data.getStringExtra("simplename"));
						intent_bill.putExtra("type", 1);
						intent_bill.putExtra("num",data.getStringExtra("number"));
						intent_bill.putExtra("uuid",data.getStringExtra("uuid"));
						intent_bill.putExtra("billday", data.getIntExtra("billday",10));
						intent_bill.putExtra("day", data.getStringExtra("billday_mail"));
						startActivity(intent_bill);
					}else if(!state && state_email){
						String ok_update = getResources().getString(R.string.dialog_ok_update);
						String no_update = getResources().getString(R.string.dialog_ok_update_no);
						String ok_text = getResources().getString(R.string.dialog_update_text);
						ok_text = String.format(ok_text,data.getStringExtra("bankName")+data.getStringExtra("number"));
						
						Intent intentall = new Intent(this, BillAllActivity.class);
						intentall.putExtra("smsAndMail", 3);
						intentall.putExtra("bankName", data.getStringExtra("bankName"));
						intentall.putExtra("month", data.getStringExtra("month"));
						intentall.putExtra("billdate",  billdate);
						intentall.putExtra("num", data.getStringExtra("number"));
						intentall.putExtra("simplename", data.getStringExtra("simplename"));
						intentall.putExtra("uuid", data.getStringExtra("uuid"));
						intentall.putExtra("billday", data.getIntExtra("billday",10));
						intentall.putExtra("day", data.getStringExtra("billday_mail"));
						intentall.putExtra("bank_id", data.getStringExtra("bank_id"));
						intentall.putExtra("AlermDialogNotifyReciver", true);
						intentall.putExtra("from", "AlermNotifyReciver");
						showDialog(this, ok_update, no_update, intentall, ok_text,type);
					}else if(!state && !state_email){
						String ok_add = getResources().getString(R.string.dialog_ok_add);
						String no_add = getResources().getString(R.string.dialog_ok_add_no);
						String ok_text = getResources().getString(R.string.dialog_add_text);
						ok_text = String.format(ok_text,data.getStringExtra("bankName")+data.getStringExtra("number"));
						Intent intent_add = new Intent(this, AddMailScanActivity.class);
						intent_add.putExtra("bankName", data.getStringExtra("bankName"));
						intent_add.putExtra("num", data.getStringExtra("number"));
						intent_add.putExtra("AlermDialogNotifyReciver", true);
						showDialog(this, ok_add, no_add, intent_add, ok_text,type);
					}
				}else{// 点击闹铃的提示
					// Without state_bankname, the reminder icon plays its attention animation and
					// is hidden again after 7000 ms.
					showAnimationFirst(re_first_im);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							re_first_im.setVisibility(View.INVISIBLE);
							re_first_im.clearAnimation();
							
						}
					}, 7000);
				}
			}
		}else{
			// The three request/result pairs 50, 60 and 70 are checked one after another. Each
			// reselects the card by its last four digits, then either animates an icon or opens
			// the bill.
			if(requestCode == 50&&resultCode == 50){
				//首页邮件点击进入
				requestCode = 0;
				setNumberIndex(data);
				showAnimationFirst(re_first_im);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						re_first_im.setVisibility(View.INVISIBLE);
						re_first_im.clearAnimation();
						
					}
				}, 7000);
			}
			if(requestCode == 60&&resultCode == 60){
				//首页短信提示
				setNumberIndex(data);
				showAnimationFirst(re_three_im);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						re_three_im.setVisibility(View.INVISIBLE);
						re_three_im.clearAnimation();
						
					}
				}, 7000);
			}
			if(requestCode == 70&&resultCode == 70){
				//点击显示账单
				setNumberIndex(data);
				// Opens the bill as a credit card (type 1). The billday extra defaults to 10 when
				// the result does not carry it.
				Intent intent_bill = new Intent(this, BillActivity.class);
				intent_bill.putExtra("simplename", data.getStringExtra("simplename"));
				intent_bill.putExtra("type", 1);
				intent_bill.putExtra("num",data.getStringExtra("number"));
				intent_bill.putExtra("uuid",data.getStringExtra("uuid"));
				intent_bill.putExtra("billday", data.getIntExtra("billday",10));
				intent_bill.putExtra("day", data.getStringExtra("billday_mail"));
				startActivity(intent_bill);
			}
		}
	}
	
	/** 设置卡的顺序体*/
	private void setNumberIndex(Intent data) {
		// An empty or missing number leaves the list and pager untouched. Otherwise it reloads and
		// selects the first card whose last four digits match, and every stored number needs at
		// least four characters.
		if(!TextUtils.isEmpty(data.getStringExtra("number"))){
			String number = data.getStringExtra("number");
			cards.clear();
			cards.addAll(dbHelper.queryCard());
			vPage.setAdapter(pagerAdapter);
			int size = cards.size();
			for (int i = 0; i < size; i++) {
				Card card = cards.get(i);
				String num = card.getC_num();
				String str = num.substring(num.length()-4, num.length());
				if(number.equals(str)){
					vPage.setCurrentItem(i);
					break;
				}
			}
		}
		
	}
	 
	 /**
	  * 账单满足"邮件""短信"条件时提示"是否后续更新账单"
	  * @param context
	  * @param ok  确定
	  * @param cancle 取消
	  * @param intent 意图
	  * @param data 提示文本
	  * @param type  1:还款日  0:账单日
	  */
	public void showDialog(final Context context,String ok, String cancle,
			final Intent intent,String data,final String type) {
		final AlertDialog mAD = new AlertDialog.Builder(context).create();
		mAD.show();
		Window window = mAD.getWindow();
		window.setContentView(R.layout.dialog_reciver);
		Button title_btn = (Button) window.findViewById(R.id.title_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
		mytxt.setText(data);
		ok_btn.setText(ok);
		cancle_btn.setText(cancle);
		if(StringUtils.isNotEmpty(type)){
			if(type.equals("0")){
				title_btn.setText(context.getResources().getString(R.string.reciver_dialog_billday));
			}else if(type.equals("1")){
				title_btn.setText(context.getResources().getString(R.string.reciver_dialog_repay));
			}
		}else{
			title_btn.setText(context.getResources().getString(R.string.reciver_dialog_null));
		}
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAD.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAD.cancel();
				// Starts the prepared intent from the passed context only after the dialog is
				// cancelled.
				context.startActivity(intent);
			}
		});
	}
	
	/***
	 * 当调用了删除功能时就弹出对话框询问是否真的删除
	 * @param positon 
	 */
	private void showCommonListDialog(final int positon) {
		// The index is captured when the menu item is chosen, so OK deletes the card that was
		// current at that moment.
		final AlertDialog mAlertDelete = new AlertDialog.Builder(this).create();
		mAlertDelete.show();
		Window window = mAlertDelete.getWindow();
		window.setContentView(R.layout.dialog_exit);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		TextView tv = (TextView) window.findViewById(R.id.mytxt);
		tv.setText(ResourceUtils.getStrResource(getApplicationContext(),R.string.card_bag_delete_card));
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mAlertDelete.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDelete.cancel();
				Card tempDeleteCard = cards.get(positon);
				DataProvider dp = DataProvider.getProvider(getApplicationContext());
				// Removes the card and its messages through DataProvider. For credit cards,
				// mail-imported bills are deleted only when DBHelper reports them for that card.
				dp.deleteCard(tempDeleteCard.getC_uuid());
				dp.deleteSms(tempDeleteCard.getC_uuid());
				if(tempDeleteCard.getC_type() == 1){
					if(dbHelper.queryCardIsMailBill(tempDeleteCard.getC_uuid())){
						dbHelper.deleteBankBillUUID(tempDeleteCard.getC_uuid());
					}
				}
				
				// Saved before setAdapter, whose setPrimaryItem overwrites position.
				int tempPosition=position;
				cards.clear();
				cards.addAll(dbHelper.queryCard());
				vPage.setAdapter(pagerAdapter);
				if(cards.size()>0){
					// tempPosition is the deleted card's index; deleting index 0 gives -1, which
					// ViewPager clamps to 0. setAdapter is called again so every page is rebuilt
					// from the reloaded list.
					vPage.setCurrentItem(tempPosition-1);
					Ka360Toast.toast(HomeActivity.this, ResourceUtils.getStrResource(getApplicationContext(),R.string.delete_success));
					showHaveCardUI((FrameActivity) getParent());
				}else{
					Ka360Toast.toast(HomeActivity.this, ResourceUtils.getStrResource(getApplicationContext(),R.string.delete_success));
					showNoHaveCardUI((FrameActivity) getParent());
				}
			}
		});
	}
	
	/**
	 * 如果有卡界面
	 */
	private void showHaveCardUI(FrameActivity fa){
		// The title bar shows search on the left, the current bank name with a down arrow in the
		// centre and "more" on the right, and all three send clicks to onClick. The bank name is
		// read with cards.get(position), so the list must not be empty.
		tv_index_vaniga.setVisibility(View.VISIBLE);
		add_card_rl.setVisibility(View.GONE);
		vPage.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.VISIBLE);
		fa.tLeft.setVisibility(View.VISIBLE);
		fa.tLeft.setBackgroundResource(R.drawable.title_search_c);
		fa.tLeft.setOnClickListener(this);
		fa.tCenter.setVisibility(View.VISIBLE);
		fa.tCenter.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.gou_down), null);
		fa.tCenter.setText(cards.get(position).getBankName());
		fa.tCenter.setOnClickListener(this);
		fa.tRight.setVisibility(View.VISIBLE);
		fa.tRight.setText(R.string.more);
		fa.tRight.setBackgroundResource(R.drawable.title_menu_c);
		fa.tRight.setOnClickListener(this);
		
		
		// The badge dot follows getCardCount() of the first card in the list, whichever card is on
		// screen.
		int count = cards.get(0).getCardCount();
		if (count>0) {
			fa.tLeftPoint.setVisibility(View.VISIBLE);
		} else {
			fa.tLeftPoint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 没有卡界面
	 */
	private void showNoHaveCardUI(FrameActivity fa){
		// Hides the pager, counter and grid and shows only the add panel with its frame animation
		// and bounce. The side title buttons and the badge are hidden.
		tv_index_vaniga.setVisibility(View.GONE);
		vPage.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		fa.tCenter.setVisibility(View.VISIBLE);
		fa.tCenter.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		fa.tCenter.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.km_card_title));
		fa.tLeft.setVisibility(View.GONE);
		fa.tRight.setVisibility(View.GONE);
		add_card_rl.setVisibility(View.VISIBLE);
		fa.tLeftPoint.setVisibility(View.GONE);
		animationsacn.start();
		//扫光动画
		cardAnimation();
	}
	
	/**
	 * 当前返回的卡片
	 */
	private void currentCursorCard(Intent data,String number,boolean flag_ui){
		// The extra is read under the key the caller passes, because different result codes carry
		// the card number under different names.
		String currCardNum ="";
		if(data!=null){
			currCardNum = data.getStringExtra(number);
		}
		cards.clear();
		cards.addAll(dbHelper.queryCard());
		// The pager goes back to item 0 here. If no card matches the number (including when the
		// extra is missing and reads as null), it stays there.
		vPage.setAdapter(pagerAdapter);
		
		if(flag_ui){
			showHaveCardUI((FrameActivity) getParent());
		}
		
		int size = cards.size();
		for (int i = 0; i < size; i++) {
			Card card = cards.get(i);
			if(card.getC_num().equals(currCardNum)){
				vPage.setCurrentItem(i);
				// Resets a flipped card to its front face, but only once a page has been reported
				// as primary.
				if(cv!=null){
					cv.rotate3dAnimation(false);//使CardView还原初始装态
				}
				break;
			}
		}
	}
	
	/**
	 * Builds one card view per list entry. Its setPrimaryItem also updates the activity's shared
	 * fields and the service grid for the visible card.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * initFlag is false only before the first primary pass. oldCardType starts at -1, which
		 * matches no type, and olduuid starts empty.
		 */
		private boolean initFlag = false;
		private int oldCardType=-1;
		private String olduuid = "";
		
		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the view itself, since instantiateItem returns the view it added.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// The inherited result marks every page as unchanged, so notifyDataSetChanged would
			// not rebuild pages. This is why refreshes call setAdapter again.
			return super.getItemPosition(object);
		}

		
		@Override
		public void setPrimaryItem(ViewGroup container, int pos, Object object) {
			if(cards==null||cards.size()==0){
				return;
			}
			// The pager calls this on every layout pass, not only when the page changes. The
			// fields and header updates below run every time, and only the grid restyling is
			// skipped for a repeated card.
			cv = (CardView)object;
			position = pos;
			Card card = cards.get(pos);
			card_bz.setText(card.getC_comments());
			((FrameActivity) getParent()).tCenter.setText(card.getBankName());
			// The addition runs before the concatenation, so the third of five cards (pos 2) shows
			// "3/5".
			tv_index_vaniga.setText(pos + 1 + "/" + cards.size());//顶部显示当前的卡片位置
			//更新新卡图标
			if(card.getC_new_card()==0){
				dbHelper.updateNewCardState(card.getC_uuid());
			}
			
			//开始设置卡片样式
			int type = card.getC_type();
			final String card_uuid = card.getC_uuid();
			int bankId = card.getC_bank_id();
			final TextView tv_first_one = (TextView) findViewById(R.id.tv_first_one);
			ImageView iv_first_one = (ImageView) findViewById(R.id.iv_first_one);
			ImageView iv_first_four = (ImageView) findViewById(R.id.iv_first_four);
			TextView tv_first_four = (TextView) findViewById(R.id.tv_first_four);
			ImageView iv_second_three = (ImageView) findViewById(R.id.iv_second_three);
			TextView tv_second_three = (TextView) findViewById(R.id.tv_second_three);
			ImageView iv_second_four = (ImageView) findViewById(R.id.iv_second_four);
			TextView tv_second_four = (TextView) findViewById(R.id.tv_second_four);
			TextView tv_first_two_ls= (TextView) findViewById(R.id.tv_first_two_ls);
			
			final RelativeLayout  rl_clock = (RelativeLayout) findViewById(R.id.rl_clock);
			
			// Reloading here on every pass keeps bankInfo matched to the visible card. This is why
			// the null checks in the click handlers seldom query.
			bankInfo = dbHelper.queryBankServer(bankId,type, 
					Ka360Helper.getProvider(HomeActivity.this));
			
			// The unread badge shows the count as text, for example "3", and hides when the count
			// is zero or below.
			int unSms = card.getUnReadSmsCount();
			if(unSms>0){
				tv_first_two_ls.setVisibility(View.VISIBLE);
				tv_first_two_ls.setText(""+unSms);
			}else{
				tv_first_two_ls.setVisibility(View.GONE);
			}
			//查询出卡片类型然后展现搜哟的"服务""计算器"效果
			if(initFlag){
				//如果在同一张卡的情况下，不需要修改同样的效果
				if(card_uuid.equals(olduuid)){
					// A repeated pass for the same card stops here, which keeps the entrance
					// animation from replaying on every layout.
					return;
				}
				
				if(type==0){
					//借记卡
					tv_first_one.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.transfer_km));
					rl_clock.setVisibility(View.GONE);
					
					//借记卡是利息
					tv_second_three.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.f_interest));
					tv_second_four.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.f_exchangerate));
					iv_second_three.setImageResource(R.drawable.iv_interest_c);
					iv_second_four.setImageResource(R.drawable.iv_hl_c);
					if(bankInfo.getBankSmServers() != null){
						if (bankInfo.getBankSmServers().size() > 0) {
							// The service icon is looked up by a name built from a prefix and the
							// first online service's type id. The debit layout uses
							// "iv_service_jjk_c_" and the credit layout uses "iv_service_c_".
							iv_first_four.setImageResource(Ka360Helper.getDrawable(HomeActivity.this,"iv_service_jjk_c_"+bankInfo.getBankSmServers().get(0).getServer_type_id()));
							tv_first_four.setText(bankInfo.getBankSmServers().get(0).getServer_type_name());
						}
					}
				}else{
					//信用卡
					tv_first_one.setText(ResourceUtils.getStrResource(getApplicationContext(),R.string.transfer_hk_km));
					// The reminder row shows only when the repayment field is non-empty and not
					// "0".
					if(StringUtils.isNotEmpty(card.getC_repay())&&!card.getC_repay().equals("0")){
						rl_clock.setVisibility(View.VISIBLE);
					}else{
						rl_clock.setVisibility(View.GONE);
					}
					tv_second_three.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.f_staging));
					tv_second_four.setText(ResourceUtils.getStrResource(getApplicationContext(),R.string.f_enchashment));
					iv_second_three.setImageResource(R.drawable.iv_staging_c);
					iv_second_four.setImageResource(R.drawable.iv_housingloan_c);
					if(bankInfo.getBankSmServers() != null){
						if (bankInfo.getBankSmServers().size() > 0) {
							iv_first_four.setImageResource(Ka360Helper.getDrawable(HomeActivity.this,"iv_service_c_"+bankInfo.getBankSmServers().get(0).getServer_type_id()));
							tv_first_four.setText(bankInfo.getBankSmServers().get(0).getServer_type_name());
						}
					}
					//还款通知
					if(card.getC_repay_notify()>0){
						setlock_tbtn.setState(true);
						String notifyTime = String.valueOf(card.getC_repay_notify());
						String result = ResourceUtils.getStrResource(getApplicationContext(), R.string.hk_tx_month_set_day);
						result = String.format(result,notifyTime);
						notify_tv.setText(result);
					}else{
						setlock_tbtn.setState(false);
					}
				}
				//设置动画
				if(oldCardType!=type){
					Animation an1  = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.scale_server_dialog1);
					Animation an2  = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.scale_server_dialog2);
					Animation an3  = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.scale_server_dialog3);
					Animation an4  = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.scale_server_dialog4);
					an1.setStartOffset(50);
					an2.setStartOffset(150);
					an3.setStartOffset(250);
					an4.setStartOffset(350);
					String[] random = new String[4];
					//产生随机数,然后设置好随机数,然后设置此控件的随机的动画
					for (int x = 0; x < 4; x++) {
						// Math.random() lies in [0, 1), so this yields 1 to 4; a draw of 0.73
						// gives (int) 3.92, which is 3. The value picks the button, and the array
						// index picks the start offset of 50, 150, 250 or 350 ms.
						int ra = (int) (1+Math.random()*4); 
						random[x] = String.valueOf(ra);
					}
					random = StringUtils.array_unique(random);
					for (int i = 0; i < random.length; i++) {
						int x = Integer.valueOf(random[i]);
						ImageView dialog_type = null;
						switch (x) {
						case 1:
							dialog_type = iv_first_one;
							break;
						case 2:
							dialog_type = iv_first_four;
							break;
						case 3:
							dialog_type = iv_second_three;
							break;
						case 4:
							dialog_type = iv_second_four;
							break;
						default:
							break;
						}
						Animation an_index = null;
						switch (i) {
						case 0:
							an_index = an1;
							break;
						case 1:
							an_index = an2;
							break;
						case 2:
							an_index = an3;
							break;
						case 3:
							an_index = an4;
							break;
						default:
							break;
						}
						dialog_type.setAnimation(an_index);
					}
				}
				// Recorded only in this branch. The first-time branch below leaves them at "" and
				// -1, so the next pass restyles and animates once.
				olduuid = card_uuid;
				oldCardType = type;
			}else{
				//只有在一开始的时候使用,直接设置效果
				if(type==0){
					//借记卡
					tv_first_one.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.transfer_km));
					rl_clock.setVisibility(View.GONE);
					//借记卡是利息
					tv_second_three.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.f_interest));
					tv_second_four.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.f_exchangerate));
					iv_second_three.setImageResource(R.drawable.iv_interest_c);
					iv_second_four.setImageResource(R.drawable.iv_hl_c);
					if(bankInfo.getBankSmServers() != null){
						if (bankInfo.getBankSmServers().size() > 0) {
							iv_first_four.setImageResource(Ka360Helper.getDrawable(HomeActivity.this,"iv_service_jjk_c_"+bankInfo.getBankSmServers().get(0).getServer_type_id()));
							tv_first_four.setText(bankInfo.getBankSmServers().get(0).getServer_type_name());
						}
					}
				}else{
					//信用卡
					tv_first_one.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.transfer_hk_km));
					if(StringUtils.isNotEmpty(card.getC_repay())&&!card.getC_repay().equals("0")){
						rl_clock.setVisibility(View.VISIBLE);
					}else{
						rl_clock.setVisibility(View.GONE);
					}
					tv_second_three.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.f_staging));
					tv_second_four.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.f_enchashment));
					iv_second_three.setImageResource(R.drawable.iv_staging_c);
					iv_second_four.setImageResource(R.drawable.iv_housingloan_c);
					if(bankInfo.getBankSmServers() != null){
						if (bankInfo.getBankSmServers().size() > 0) {
							iv_first_four.setImageResource(Ka360Helper.getDrawable(HomeActivity.this,"iv_service_c_"+bankInfo.getBankSmServers().get(0).getServer_type_id()));
							tv_first_four.setText(bankInfo.getBankSmServers().get(0).getServer_type_name());
						}
					}
					//还款通知
					if(card.getC_repay_notify()>0){
						setlock_tbtn.setState(true);
						String notifyTime = String.valueOf(card.getC_repay_notify());
						String result = ResourceUtils.getStrResource(getApplicationContext(), R.string.hk_tx_month_set_day);
						result = String.format(result,notifyTime);
						notify_tv.setText(result);
					}else{
						setlock_tbtn.setState(false);
					}
				}
				// Later passes take the branch above, with its same-card check and animation.
				initFlag=true;
			}
		}

		
		
		@Override
		public void destroyItem(ViewGroup container, int pos, Object object) {
		// Pages beyond the offscreen limit are removed from the pager here.
		container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			// Type 0 builds a debit card view and any other type a credit card view. The view is
			// added to the container and also returned as its key.
			Card card = cards.get(pos);
			CardView cardView = null;
			if(card.getC_type()==0){
				cardView = new CardDebitView(HomeActivity.this, card,null);
			}else{
				cardView = new CardCreditView(HomeActivity.this, card,null);
			}
			container.addView(cardView);
			return cardView;
		}
	}
	
	
	/**
	 * Switching on for a card whose notify state is 0 opens a day picker. Choosing a day saves it
	 * and marks state 1, while closing without one turns the toggle back off and clears the
	 * reminder in the database. Every other case, including switching on when the state is already
	 * non-zero, clears the reminder.
	 */
	private ToggleButton.OnChangedListener onChangedListener = new ToggleButton.OnChangedListener() {
		@Override
		public void OnChanged(ToggleButton toggle, boolean checkState) {
			state = checkState;
			setlock_tbtn.getState(HomeActivity.this.state);
			final Card card = cards.get(position);
			
			if (card.getC_notity_state() == 0&&checkState) {
				//还款日和还款时间
				ShowTimeRepaySelectUtils stsUtils = new ShowTimeRepaySelectUtils(HomeActivity.this, new ShowTimeRepaySelectUtils.StateInterFace() {
					@Override
					public void closeChange(boolean state) {
						if (!state) {
							setlock_tbtn.setState(false);
							dbHelper.updateCardAlarmNotify(card.getC_uuid(), 0,"0");
						} 
					}
				});
				stsUtils.showCommonListDialog(4, ResourceUtils.getStrResource(getApplicationContext(), R.string.please_set_hk_time), new ShowTimeRepaySelectUtils.onResultInterFace() {
					@Override
					public void onResult(String result,int t) {
						String res = ResourceUtils.getStrResource(getApplicationContext(), R.string.hk_tx_month_set_day);
						res = String.format(res,result);
						notify_tv.setText(res);
						card.setC_notity_state(1);
						setlock_tbtn.setState(true);
						dbHelper.updateCardAlarmNotify(card.getC_uuid(),1,result);
						// The picker's result must be a numeric day, because it is stored with
						// Integer.parseInt.
						card.setC_repay_notify(Integer.parseInt(result));
						card.setC_notify_time(result);
					}
				});
			} else {
				card.setC_notity_state(0);
				setlock_tbtn.setState(false);
				notify_tv.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.notify));					
				dbHelper.updateCardAlarmNotify(card.getC_uuid(),0,"0");
				card.setC_repay_notify(0);	
			}
			
		}
	};
	
	public void intoAnimation() {
		// Has an effect only when called right after startActivity, which is how every caller here
		// uses it.
		overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
	}
	
	/**
	 * 首次进入时显示提示对话框
	 */
	@SuppressLint("ClickableViewAccessibility")
	private synchronized void checkIsRead() {
		// Shows the hint only while the stored CARDMIREAD value is not 1, and stores 1 right after
		// showing it. Touching the hint area cancels the dialog, and returning false leaves the
		// touch unconsumed.
		if (Ka360Config.shareCardManager(this, "CARDMIREAD") != 1) {
			final Dialog dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(R.layout.dialog_readcardmi);
			dialog.setCanceledOnTouchOutside(false);
			RelativeLayout hint_ll = (RelativeLayout) dialog.getWindow().findViewById(R.id.hint_ll);
			hint_ll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dialog.cancel();
					return false;
				}
			});
			dialog.show();
			Ka360Config.editorCardManager(this, "CARDMIREAD", 1);// 标记已经读取过
		}
	}
	
	/**
	 * The icon appears when the scale animation starts. When it ends, a set takes over that
	 * rotates 0 to 180 degrees around the icon's centre every 1500 ms while fading from opaque to
	 * clear over 1000 ms after a 500 ms delay. When the set ends, the icon is hidden and its
	 * animation cleared.
	 */
	private void showAnimationFirst(final View view)
	{
		Animation an = AnimationUtils.loadAnimation(this, R.anim.scale_home_transfer);
		view.startAnimation(an);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				AnimationSet set = new AnimationSet(true);
				Animation ro =new android.view.animation.RotateAnimation(0, 180,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,
						0.5f);
				ro.setDuration(1500);
				ro.setRepeatCount(Animation.INFINITE);
				set.addAnimation(ro);
				
				Animation alpha = new AlphaAnimation(1F,0F);
				alpha.setDuration(1000);
				alpha.setStartOffset(500);
				set.addAnimation(alpha);
				view.setAnimation(set);
				set.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						view.setVisibility(View.GONE);
						view.clearAnimation();
					}
				});
			}
		});
	}
}
