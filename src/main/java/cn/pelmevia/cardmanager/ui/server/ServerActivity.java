/*
 * Builds the services tab page, which is shown inside a FrameActivity parent, and routes taps on
 * its icons and rows to other screens. onCreate shows a one-time reading dialog and registers this
 * activity as click listener for eight icons and four rows. onResume resets the parent's title bar
 * and replays scale animations on the icons in a randomised order. Some icons check the network
 * and a stored user id first; without a user id they start LoginActivity through the parent with a
 * request code, and onActivityResult resumes the intended screen for that code. The bank, finance
 * and life rows open a blurred overlay dialog that is kept in the shared dialog field, so the item
 * listeners can close it after navigating.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.listener.ActivityResultListener;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.ui.home.ScanSmsMailActivity;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class ServerActivity extends Ka360Activity implements OnClickListener,ActivityResultListener {
	/**
	 * Holds the most recent overlay from showBankDialog; the three item listeners and the "more"
	 * listener cancel it after navigating, and each new showBankDialog call replaces it.
	 */
	private Dialog dialog;
	/**
	 * Handles the five bank icons in the bank dialog, whose tags hold each bank's id; it opens
	 * BankActivity for that id and closes the overlay.
	 */
	private OnClickListener onclicklis = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The tag is passed through StringUtils.parseInteger rather than cast, and the
			// resulting int becomes the "bank_id" extra in toBankList.
			toBankList(StringUtils.parseInteger(v.getTag()));	
			if(dialog!=null){
				dialog.cancel();
			}
			
		}
		
	};
	
	/**
	 * Handles the finance and life items, whose tags are set in showBankDialog: 1 and 2 in the
	 * finance dialog, 10, 11 and 12 in the life dialog.
	 */
	private OnClickListener onclickType= new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The cast expects the Integer tags set in showBankDialog; a tag of another type would
			// throw here.
			int type  = (Integer) v.getTag();	
			Intent intent = new Intent();
			if(1==type){
				intent.setClass(ServerActivity.this, PersonLoanActivity.class);
			}else if(2==type){
				intent.setClass(ServerActivity.this, GetCardActivity.class);
			}else if(10==type){
				intent.setClass(ServerActivity.this, AMapPOIActivity.class);
				// Only the bank-point (10) and discount (11) choices record a statistics event.
				StatisticsUtils.onSimpleEvent(ServerActivity.this, 10008);
			}else if(11==type){
				intent.setClass(ServerActivity.this, DiscountActivity.class);
				StatisticsUtils.onSimpleEvent(ServerActivity.this, 10007);	
			}else if(12==type){
				intent.setClass(ServerActivity.this, CalculatorActivity.class);
			}
			
			// The activity starts before the overlay is cancelled, so the dialog closes as the new
			// screen opens.
			startActivity(intent);
			if(dialog!=null){
				dialog.cancel();
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// checkIsRead runs after setContentView, so its dialog can appear over the inflated page.
		setContentView(R.layout.activity_server);
		checkIsRead();

		// The eight icon views share this activity's onClick, which tells them apart by view id;
		// onResume looks up the same eight ids again to animate them.
		findViewById(R.id.transfer_image).setOnClickListener(this);
		findViewById(R.id.scan_sms_image).setOnClickListener(this);
		findViewById(R.id.topup_image).setOnClickListener(this);
		findViewById(R.id.lottery_image).setOnClickListener(this);
		findViewById(R.id.getcard_image).setOnClickListener(this);
		findViewById(R.id.discount_image).setOnClickListener(this);
		findViewById(R.id.bankpoint_image).setOnClickListener(this);
		findViewById(R.id.faxsun_image).setOnClickListener(this);
		
		// The bank and finance rows open showBankDialog with type 1 and type 2; the use row opens
		// it with type 3.
		RelativeLayout bank_server = (RelativeLayout) findViewById(R.id.bank_server);
		bank_server.setOnClickListener(this);
		
		RelativeLayout finance = (RelativeLayout) findViewById(R.id.finance);
		finance.setOnClickListener(this);

		RelativeLayout use = (RelativeLayout) findViewById(R.id.use);
		use.setOnClickListener(this);
		
		// faxsun_server opens FaxSunActivity with type 0, while the faxsun_image icon opens it
		// with type 1.
		RelativeLayout faxsun_server = (RelativeLayout) findViewById(R.id.faxsun_server);
		faxsun_server.setOnClickListener(this);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cast requires this activity to be hosted inside a FrameActivity; the title widgets
		// belong to that parent, so they are reset on every resume.
		final FrameActivity fa = (FrameActivity) getParent();
		// 设置标题不可见
		fa.tLeft.setVisibility(View.GONE);
		// 设置tab栏目时候可见
		fa.tCenter.setVisibility(View.VISIBLE);
		// Passing null for all four drawables removes any icon another tab left on the shared
		// centre title.
		fa.tCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		fa.tCenter.setText(getResources().getString(R.string.server));
		fa.tCenter.setClickable(false);

		fa.tRight.setVisibility(View.GONE);
		fa.tLeftPoint.setVisibility(View.GONE);
		
		
		View dialog_type1 = findViewById(R.id.transfer_image);
		View dialog_type2 = findViewById(R.id.scan_sms_image);
		View dialog_type3 = findViewById(R.id.topup_image);
		View dialog_type4 = findViewById(R.id.lottery_image);
		View dialog_type5 =  findViewById(R.id.faxsun_image);
		View dialog_type6 = findViewById(R.id.getcard_image);
		View dialog_type7 = findViewById(R.id.discount_image);
		View dialog_type8 = findViewById(R.id.bankpoint_image);
		
		
		// Eight animations are loaded, one per position in the play order; position i gets
		// scale_server_layout(i+1), whichever icon lands there.
		Animation an1 = AnimationUtils.loadAnimation(this,R.anim.scale_server_layout1);
		Animation an2 = AnimationUtils.loadAnimation(this,R.anim.scale_server_layout2);
		Animation an3 = AnimationUtils.loadAnimation(this,R.anim.scale_server_layout3);
		Animation an4 = AnimationUtils.loadAnimation(this,R.anim.scale_server_layout4);
		Animation an5 = AnimationUtils.loadAnimation(this,R.anim.scale_server_layout5);
		Animation an6 = AnimationUtils.loadAnimation(this,R.anim.scale_server_layout6);
		Animation an7 = AnimationUtils.loadAnimation(this,R.anim.scale_server_layout7);
		Animation an8 = AnimationUtils.loadAnimation(this,R.anim.scale_server_layout8);
		
		// 随机决定各图标播放动画的顺序
		String[] random = new String[8];
		int x, ra;
		// Math.random() lies in [0, 1), so 1 + Math.random() * 8 truncates to 1..8; for example
		// 0.4 gives 4.2, which truncates to 4 and selects the lottery icon.
		for (x = 0; x < 8; x++) {
			ra = (int) (1 + Math.random() * 8);
			random[x] = String.valueOf(ra);
		}
		View dialog_type = null;
		// The loop below runs once for each entry that StringUtils.array_unique returns, so the
		// number of icons animated depends on its result.
		random = StringUtils.array_unique(random);
		for (int i = 0; i < random.length; i++) {
			// Numbers 1 to 8 map, in order, to the transfer, scan, top-up, lottery, faxsun,
			// get-card, discount and bank-point icons captured above.
			switch (Integer.valueOf(random[i])) {
			case 1:
				dialog_type = dialog_type1;
				break;
			case 2:
				dialog_type = dialog_type2;
				break;
			case 3:
				dialog_type = dialog_type3;
				break;
			case 4:
				dialog_type = dialog_type4;
				break;
			case 5:				
				dialog_type = dialog_type5;
				break;
			case 6:
				dialog_type = dialog_type6;
				break;
			case 7:
				dialog_type = dialog_type7;
				break;
			
			case 8:
				dialog_type = dialog_type8;
				break;	
			}
			
			Animation an_index = null;
			switch (i){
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
				case 4:
					an_index = an5;
					break;
				case 5:
					an_index = an6;
					break;
				case 6:
					an_index = an7;
					break;
				case 7:
					an_index = an8;
					break;
			}
			
			
		
			// The listener is attached just after the animation starts; it runs on the UI thread
			// once the animation ends.
			dialog_type.startAnimation(an_index);
			// The listener needs a final copy because dialog_type is reassigned on each pass of
			// the loop.
			final View tempDialogType = dialog_type;
			an_index.setAnimationListener(new AnimationListener(){
	
					@Override
					public void onAnimationEnd(Animation animation) {
						// Clearing the finished animation detaches it from the view, so the next
						// resume starts it again from the beginning.
						tempDialogType.clearAnimation();					
					}
	
					@Override
					public void onAnimationRepeat(Animation animation) {
	
					}
	
					@Override
					public void onAnimationStart(Animation animation) {
	
					}
				});
		}
	}

	
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards to onActivityResult, so results delivered through ActivityResultListener go
		// through the same request-code handling.
		onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each code matches the one onClick passes to LoginActivity. After a successful login
		// (RESULT_OK), the original target opens: 1100 is transfer, 1600 lottery, 1900
		// FaxSunActivity type 0, and 2000 FaxSunActivity type 1. Any other result leaves the user
		// here.
		switch (requestCode) {
		case 1100:
			if (resultCode == RESULT_OK) {
				Intent intent_add = new Intent();
				intent_add.setClass(this, TransferActivity.class);
				startActivity(intent_add);
			}
			break;
		case 1600:
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(this, LotteryActivity.class));
			}
			break;
		case 1900:
			if (resultCode == RESULT_OK) {
				Intent intent_hai = new Intent(this, FaxSunActivity.class);
				intent_hai.putExtra("type", 0);
				startActivity(intent_hai);
			}
			break;
		case 2000:
			if (resultCode == RESULT_OK) {
				Intent intent_snatch = new Intent(this, FaxSunActivity.class);
				intent_snatch.putExtra("type", 1);
				startActivity(intent_snatch);
			}
			break;		
		}
	}

	/**
	 * Opens BankActivity with the given id as the "bank_id" extra; it is used only by the bank
	 * icons in the bank dialog.
	 */
	private void toBankList(int bank_id) {
		Intent intent = new Intent();
		intent.setClass(ServerActivity.this, BankActivity.class);
		intent.putExtra("bank_id", bank_id);
		startActivity(intent);
	}
	@SuppressLint("ClickableViewAccessibility")
	private void checkIsRead(){
		// The "SERVICEREAD" flag is set to 1 right after the dialog is shown, so the dialog
		// appears at most once unless that stored value is reset.
		if(Ka360Config.shareCardManager(this, "SERVICEREAD")!=1){
			final Dialog dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(R.layout.dialog_readservice);
			dialog.setCanceledOnTouchOutside(false);
			// A touch of any kind on hint_ll cancels the dialog. Returning false leaves the event
			// unconsumed, and touches outside the dialog do not close it.
			RelativeLayout hint_ll=(RelativeLayout) dialog.getWindow().findViewById(R.id.hint_ll);
			hint_ll.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					dialog.cancel();
					return false;
				}
			});
			dialog.show();
			Ka360Config.editorCardManager(this, "SERVICEREAD", 1);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Icons that need the network show findback_else and break out of the switch when there is
		// no connection. Those that need an account check Ka360Config.shareUID: if it is empty, a
		// please_login toast shows and LoginActivity starts through the parent with a request code
		// that onActivityResult handles later.
		switch (v.getId()) {
		case R.id.transfer_image:
			if(!Ka360Helper.checkNetworkInfo(ServerActivity.this)){
				Ka360Toast.toast(this, getResources().getString(R.string.findback_else));
				break;
			}
			Intent intent_add;
			intent_add = new Intent();
			if (!StringUtils.isNotEmpty(Ka360Config.shareUID(this))) {
				Ka360Toast.toast(this, R.string.please_login);
				intent_add.setClass(this, LoginActivity.class);
				// The request code goes both into the extra and into startActivityForResult; the
				// call is made on the parent because this activity runs inside the tab host.
				intent_add.putExtra("requestCode", 1100);
				this.getParent().startActivityForResult(intent_add, 1100);
			} else {
				// This extra is set only on the direct path; the post-login path in
				// onActivityResult starts TransferActivity without it.
				intent_add.putExtra("title", R.string.transfer);
				intent_add.setClass(this, TransferActivity.class);
				startActivity(intent_add);
			}
			break;
		// Bill scanning needs neither a network nor a login, and it records statistics event
		// 10006.
		case R.id.scan_sms_image:
			Intent  intentBill = new Intent();
			intentBill.setClass(ServerActivity.this, ScanSmsMailActivity.class);
			intentBill.putExtra("from", "ServerActivity");
			startActivity(intentBill);
			StatisticsUtils.onSimpleEvent(ServerActivity.this, 10006);
			break;
		case R.id.topup_image:
			if(!Ka360Helper.checkNetworkInfo(ServerActivity.this)){
				Ka360Toast.toast(this, getResources().getString(R.string.findback_else));
				break;
			}
			Intent intent_topup = new Intent(this, TopUpActivity.class);
			startActivity(intent_topup);
			break;
		// The lottery icon checks for login but not for network access, unlike transfer and
		// faxsun.
		case R.id.lottery_image:
			if (!StringUtils.isNotEmpty(Ka360Config.shareUID(this))) {
				Intent intent = new Intent();
				Ka360Toast.toast(this, R.string.please_login);
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("requestCode", 1600);
				this.getParent().startActivityForResult(intent,
						1600);

			} else {
				startActivity(new Intent(this, LotteryActivity.class));
			}
			break;
		// Get-card, discount and bank-point open directly here with no checks; from the service
		// dialog, discount and bank-point also log events.
		case R.id.getcard_image:
			startActivity(new Intent(this, GetCardActivity.class));
			break;
		case R.id.discount_image:
			startActivity(new Intent(this, DiscountActivity.class));
			break;
		case R.id.bankpoint_image:
			startActivity(new Intent(this, AMapPOIActivity.class));
			break;
		case R.id.faxsun_image:
			if(!Ka360Helper.checkNetworkInfo(ServerActivity.this)){
				Ka360Toast.toast(this, getResources().getString(R.string.findback_else));
				break;
			}
			if (!StringUtils.isNotEmpty(Ka360Config.shareUID(this))) {
				Intent intent = new Intent();
				Ka360Toast.toast(this, R.string.please_login);
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("requestCode", 2000);
				this.getParent().startActivityForResult(intent,
						2000);

			} else {
				Intent intent_snatch = new Intent(this, FaxSunActivity.class);
				intent_snatch.putExtra("type", 1);
				startActivity(intent_snatch);
			}
			break;
		case R.id.bank_server:
			showBankDialog(1);
			break;
		case R.id.finance:
			showBankDialog(2);
			break;
		case R.id.faxsun_server:
			if(!Ka360Helper.checkNetworkInfo(ServerActivity.this)){
				Ka360Toast.toast(this, getResources().getString(R.string.findback_else));
				break;
			}
			if (!StringUtils.isNotEmpty(Ka360Config.shareUID(this))) {
				Intent intent = new Intent();
				Ka360Toast.toast(this, R.string.please_login);
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("requestCode", 1900);
				this.getParent().startActivityForResult(intent,
						1900);

			} else {
				Intent intent_hai = new Intent(this, FaxSunActivity.class);
				intent_hai.putExtra("type", 0);
				startActivity(intent_hai);
			}		
			break;
		case R.id.use:
			showBankDialog(3);
			break;
		}
	}

	/**
	 * 显示服务类型对话框
	 * @param type 1是银行，2是金融，3是生活
	 */
	private void showBankDialog(final int type) {
		// Each call creates a new Dialog and overwrites the field, so the listeners below cancel
		// the most recent one.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.server_dialog);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		LinearLayout image_frame = (LinearLayout) window.findViewById(R.id.image_frame);
		LinearLayout dialog_data = (LinearLayout) window.findViewById(R.id.dialog_data);
		// Returning true marks every touch on dialog_data as handled, so the parent views do not
		// receive it as a click.
		dialog_data.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The backdrop is a blurred bitmap built from the parent activity, which makes the overlay
		// look like frosted glass over the tab page.
		image_frame.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.getBlurBitmap(getParent())));
		Animation an = AnimationUtils.loadAnimation(this,R.anim.alpha_server);
		image_frame.setAnimation(an);
		// The content fades from fully transparent to opaque over 350 ms, after a 500 ms delay
		// that lets the backdrop's alpha_server animation start first.
		AlphaAnimation al = new AlphaAnimation(0, 1);
		al.setDuration(350);
		al.setStartOffset(500);
		dialog_data.setAnimation(al);
		al.start();
		RelativeLayout dialog_type1 = (RelativeLayout)window.findViewById(R.id.dialog_type1);
		RelativeLayout dialog_type2 = (RelativeLayout)window.findViewById(R.id.dialog_type2);
		RelativeLayout dialog_type3 = (RelativeLayout)window.findViewById(R.id.dialog_type3);
		Animation an1 = AnimationUtils.loadAnimation(this,R.anim.scale_server_dialog1);
		Animation an2 = AnimationUtils.loadAnimation(this,R.anim.scale_server_dialog2);
		Animation an3 = AnimationUtils.loadAnimation(this,R.anim.scale_server_dialog3);
		// For types 2 and 3 the items animate in fixed order. The finance dialog uses two items
		// and the life dialog three. For type 1, animations are assigned in random order below
		// instead.
		if(1==type){
		}else{
			dialog_type1.setAnimation(an1);
			dialog_type2.setAnimation(an2);
			if(3==type){
				dialog_type3.setAnimation(an3);
			}
		}
		if(1==type){
			RelativeLayout dialog_type4 = (RelativeLayout)window.findViewById(R.id.dialog_type4);
			RelativeLayout dialog_type5 = (RelativeLayout)window.findViewById(R.id.dialog_type5);
			RelativeLayout dialog_type6 = (RelativeLayout)window.findViewById(R.id.dialog_type6);
			Animation an4 = AnimationUtils.loadAnimation(this,R.anim.scale_server_dialog4);
			Animation an5 = AnimationUtils.loadAnimation(this,R.anim.scale_server_dialog5);
			Animation an6 = AnimationUtils.loadAnimation(this,R.anim.scale_server_dialog6);
			String[] random = new String[6];
			int x, ra;
			// The same draw as in onResume, over six items: 1 + Math.random() * 6 truncates to
			// 1..6; for example 0.9 gives 6.4, which truncates to 6 and selects dialog_type6.
			for (x = 0; x < 6; x++) {
				ra = (int) (1 + Math.random() * 6);
				random[x] = String.valueOf(ra);
			}
			random = StringUtils.array_unique(random);
			for (int i = 0; i < random.length; i++) {
				x = Integer.valueOf(random[i]);
				RelativeLayout dialog_type = null;
				switch (x) {
				case 1:
					dialog_type = dialog_type1;
					break;
				case 2:
					dialog_type = dialog_type2;
					break;
				case 3:
					dialog_type = dialog_type3;
					break;
				case 4:
					dialog_type = dialog_type4;
					break;
				case 5:
					dialog_type = dialog_type5;
					break;
				case 6:
					dialog_type = dialog_type6;
					break;
				}
				
				Animation an_index = null;
				switch (i){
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
					case 4:
						an_index = an5;
						break;
					case 5:
						an_index = an6;
						break;
				}
				
				// The animation at position i is scale_server_dialog(i+1); setAnimation only
				// attaches it, and it plays when the dialog is drawn.
				dialog_type.setAnimation(an_index);
			}
	
			window.findViewById(R.id.dialog_bank).setVisibility(View.VISIBLE);
			ImageView bank1_im = (ImageView) window.findViewById(R.id.bank1_im);
			ImageView bank2_im = (ImageView) window.findViewById(R.id.bank2_im);
			ImageView bank3_im = (ImageView) window.findViewById(R.id.bank3_im);
			ImageView bank4_image = (ImageView) window.findViewById(R.id.bank4_image);
			ImageView bank5_image = (ImageView) window.findViewById(R.id.bank5_image);
			ImageView more_image = (ImageView) window.findViewById(R.id.more_image);
			DBHelper dbhelp = DBHelper.getInstance(this);
			// The five get(n) calls below need at least five rows here; with fewer, get throws
			// IndexOutOfBoundsException before the dialog is shown.
			ArrayList<BankInfo> bankList = dbhelp.queryBankInfo(true, 5);
			BankInfo bankInfo1 = bankList.get(0);
			// The icon's drawable name is the bank's logo name with "_c" appended, resolved
			// through Ka360Helper.getDrawable; the bank id in the tag is read back by onclicklis.
			bank1_im.setImageResource(Ka360Helper.getDrawable(this,bankInfo1.getLogo()+"_c"));
			bank1_im.setTag(bankInfo1.getBank_id());
			((TextView)window.findViewById(R.id.bank1_text)).setText(bankInfo1.getBank_name());
			BankInfo bankInfo2 = bankList.get(1);
			bank2_im.setImageResource(Ka360Helper.getDrawable(this,bankInfo2.getLogo()+"_c"));
			bank2_im.setTag(bankInfo2.getBank_id());
			((TextView)window.findViewById(R.id.bank2_text)).setText(bankInfo2.getBank_name());
			BankInfo bankInfo3 = bankList.get(2);
			bank3_im.setImageResource(Ka360Helper.getDrawable(this,bankInfo3.getLogo()+"_c"));
			bank3_im.setTag(bankInfo3.getBank_id());
			((TextView)window.findViewById(R.id.bank3_text)).setText(bankInfo3.getBank_name());
			BankInfo bankInfo4 = bankList.get(3);
			bank4_image.setImageResource(Ka360Helper.getDrawable(this,bankInfo4.getLogo()+"_c"));
			bank4_image.setTag(bankInfo4.getBank_id());
			((TextView)window.findViewById(R.id.bank4_text)).setText(bankInfo4.getBank_name());
			BankInfo bankInfo5 = bankList.get(4);
			bank5_image.setImageResource(Ka360Helper.getDrawable(this,bankInfo5.getLogo()+"_c"));
			bank5_image.setTag(bankInfo5.getBank_id());
			((TextView)window.findViewById(R.id.bank5_text)).setText(bankInfo5.getBank_name());
			bank1_im.setOnClickListener(onclicklis);
			bank2_im.setOnClickListener(onclicklis);
			bank3_im.setOnClickListener(onclicklis);
			bank4_image.setOnClickListener(onclicklis);
			bank5_image.setOnClickListener(onclicklis);
			// "More" opens BankActivity with no bank_id extra, unlike the five bank icons.
			more_image.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ServerActivity.this, BankActivity.class);
					startActivity(intent);
					if(dialog!=null){
						dialog.cancel();
					}					
				}				
			});
		}else if(2==type){
			// The finance dialog reuses the bank layout, replacing the header image and text and
			// hiding the third item, so only the personal-loan (tag 1) and get-card (tag 2) items
			// remain.
			window.findViewById(R.id.bank_im).setBackgroundResource(Ka360Helper.getDrawable(this,getResources().getString(R.string.dialog_type_finance)));
			((TextView)window.findViewById(R.id.bank_text)).setText(getResources().getString(R.string.server_finance));
			window.findViewById(R.id.dialog_type3).setVisibility(View.GONE);
			ImageView bank1_im = (ImageView) window.findViewById(R.id.bank1_im);
			bank1_im.setBackgroundResource(Ka360Helper.getDrawable(this,getResources().getString(R.string.dialog_type_person)));
			ImageView bank2_im = (ImageView) window.findViewById(R.id.bank2_im);
			bank2_im.setBackgroundResource(Ka360Helper.getDrawable(this,getResources().getString(R.string.dialog_type_getcard)));
			bank1_im.setTag(1);
			bank2_im.setTag(2);
			bank1_im.setOnClickListener(onclickType);
			bank2_im.setOnClickListener(onclickType);
			((TextView)window.findViewById(R.id.bank1_text)).setText(getResources().getString(R.string.server_personloan));
			((TextView)window.findViewById(R.id.bank2_text)).setText(getResources().getString(R.string.server_get_card));
		}else if(3==type){
			// The life dialog fills three items with tags 10, 11 and 12, which onclickType maps to
			// the bank-point map, discounts and the calculator.
			window.findViewById(R.id.bank_im).setBackgroundResource(Ka360Helper.getDrawable(this,getResources().getString(R.string.dialog_type_use)));
			((TextView)window.findViewById(R.id.bank_text)).setText(getResources().getString(R.string.server_use));
			ImageView bank1_im = (ImageView) window.findViewById(R.id.bank1_im);
			ImageView bank2_im = (ImageView) window.findViewById(R.id.bank2_im);
			ImageView bank3_im = (ImageView) window.findViewById(R.id.bank3_im);
			bank1_im.setTag(10);
			bank2_im.setTag(11);
			bank3_im.setTag(12);
			bank1_im.setBackgroundResource(Ka360Helper.getDrawable(this,getResources().getString(R.string.dialog_type_bankpoint)));
			bank2_im.setBackgroundResource(Ka360Helper.getDrawable(this,getResources().getString(R.string.dialog_type_discount)));
			bank3_im.setBackgroundResource(Ka360Helper.getDrawable(this,getResources().getString(R.string.dialog_type_more)));
			((TextView)window.findViewById(R.id.bank1_text)).setText(getResources().getString(R.string.server_bank_point));
			((TextView)window.findViewById(R.id.bank2_text)).setText(getResources().getString(R.string.server_discount));
			((TextView)window.findViewById(R.id.bank3_text)).setText(getResources().getString(R.string.server_js_more));
			bank1_im.setOnClickListener(onclickType);
			bank2_im.setOnClickListener(onclickType);
			bank3_im.setOnClickListener(onclickType);
		}
		// Tapping the blurred backdrop is the only way the overlay closes without choosing an
		// item, because outside-touch cancel is disabled above.
		image_frame.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}			
		});
		dialog.show();
	}
}
