/*
 * Summarises a card and bill refresh. onCreate reads the account count, the map of found cards and
 * four lists of failed or timed-out bank and mail imports from the intent. It counts new debit and
 * credit cards and fills four result lines. Each line starts one screen width off to the left or
 * right and slides in after the one before it. A fifth line with the failure count, plus an OK
 * button, appears only when any list has entries. Without failures the end of the slide-in leads
 * to navigateNext after one second; otherwise the user taps OK, or the failure line to see
 * details.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.BankBill;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.model.CardInfo;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 刷新结果显示 界面
 * 
 */
public class BillResultActivity extends Ka360Activity implements View.OnClickListener {
	private Button titleButton;
	
	private TextView tvBillResult1;
	private TextView tvBillResult2;
	private TextView tvBillResult3;
	private TextView tvBillResult4;
	private TextView tvBillResult5;
	private TextView tvBillResultOk;
	
	private int paddingRight;
	
	private int accountCount;
	private HashMap<String, CardInfo> cards;
	
	private String fromActivity;
	
	private ArrayList<BankBill> bankErrorList;
	private ArrayList<BillEmail> mailErrorList;
	private ArrayList<BankBill> bankTimeOutList;
	private ArrayList<BillEmail> mailTimeOutList;
	
	private int newDebitCount = 0;
	private int newCreditCount = 0;
	private int cardCount = 0;
	
	/**
	 * Main-thread handler that delays navigateNext after the animation.
	 */
	Handler handler = new Handler();

	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Cleared in onCreate when any error or timeout list has entries; the animation listener reads
	 * it to decide whether to move on by itself.
	 */
	boolean noErrors = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_result);
		// 获取屏幕信息
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth =  display.getWidth();
		screenHeight = display.getHeight();
		
		// 获取传递过来参数
		if(getIntent().getExtras()!=null){
			// An intent without extras leaves cards and all four lists null and the counts at 0,
			// and every later step checks for null.
			accountCount = getIntent().getIntExtra("account", 0);
			cards = (HashMap<String, CardInfo>)getIntent().getSerializableExtra("cards");
			fromActivity = getIntent().getStringExtra("from");
			// 获取本次导入卡片邮箱过程中报错的列表
			 bankErrorList = (ArrayList<BankBill>) getIntent().getSerializableExtra(
						"listWyError");
			 mailErrorList = (ArrayList<BillEmail>) getIntent().getSerializableExtra(
						"listEmailError");
			 // 获取网银导入解析的超时数据列表
			 bankTimeOutList = (ArrayList<BankBill>)getIntent().getSerializableExtra(
						"listWyTimeOut");
			// 获取邮箱导入解析的超时数据列表
			 mailTimeOutList = (ArrayList<BillEmail>)getIntent().getSerializableExtra(
						"listMailTimeOut");
		}
		
		//计算新发现的借记卡和信用卡个数
		if(cards!=null){
			cardCount = cards.size();
			Set<String> keys = cards.keySet();
			for(String key : keys){
				CardInfo card = cards.get(key);
				L.D("card", "卡号："+card.getCardNumber());
				// Only cards not marked as existing count as new. Type 0 is debit and 1 is credit;
				// other types count toward cardCount only. E.g. an existing debit, a new debit and
				// a new credit give cardCount 3, newDebitCount 1 and newCreditCount 1.
				if(!card.isExisting()){
					int type = card.getCardType();
					if(type == 0){//借记卡
						newDebitCount++;
					}else if(type == 1){//信用卡
						newCreditCount++;
					}
				}
			}
		}
		
		initViews();
		fillTexts();
		
		// 判断超时列表和导入异常列表中是否有数据
		if ((bankErrorList != null && bankErrorList.size() > 0)
				|| (mailErrorList != null && mailErrorList.size() > 0)
				|| (bankTimeOutList != null && bankTimeOutList.size()>0)
				|| (mailTimeOutList != null && mailTimeOutList.size()>0)) {
			
			// 计算超时和异常列表中个数
			int count5 = 0;
			// Null lists add nothing; e.g. 2 bank errors and 1 mail timeout put 3 into the
			// message.
			if(bankErrorList != null){
				count5 += bankErrorList.size();
			}
			if(mailErrorList != null){
				count5 += mailErrorList.size();
			}
			if(bankTimeOutList != null){
				count5 += bankTimeOutList.size();
			}
			if(mailTimeOutList != null){
				count5 += mailTimeOutList.size();
			}
			// 有一项列表有数据，则显示异常提示和确定按钮
			tvBillResult5.setVisibility(View.VISIBLE);
			tvBillResultOk.setVisibility(View.VISIBLE);
			tvBillResult5.setText("共"+count5+"个网银/邮箱更新异常");
			tvBillResult5.setOnClickListener(this);
			
			tvBillResultOk.setOnClickListener(this);
			noErrors = false;
		}
		
		// 播放结果条目的进入动画
		playEntryAnimation();
	}

	private void initViews() {
		titleButton = (Button) findViewById(R.id.t_center);
		titleButton.setVisibility(View.VISIBLE);
		titleButton.setText(ResourceUtils.getString(this,
				R.string.bill_result_tile));

		tvBillResult1 = (TextView) findViewById(R.id.tv_bill_result1);
		tvBillResult2 = (TextView) findViewById(R.id.tv_bill_result2);
		tvBillResult3 = (TextView) findViewById(R.id.tv_bill_result3);
		tvBillResult4 = (TextView) findViewById(R.id.tv_bill_result4);
		tvBillResult5 = (TextView) findViewById(R.id.tv_bill_result5);
		tvBillResultOk = (TextView) findViewById(R.id.tv_bill_result_ok);

		// Shown again only when errors exist. playEntryAnimation reads this visibility, so the
		// error check must run before the animation starts.
		tvBillResult5.setVisibility(View.GONE);
		tvBillResultOk.setVisibility(View.GONE);

		// 左侧偏移量
		setViewOffset(tvBillResult1, -screenWidth);
		setViewOffset(tvBillResult2, -screenWidth);

		// 右侧偏移量
		setViewOffset(tvBillResult3, screenWidth);
		setViewOffset(tvBillResult4, screenWidth);
		
		// 5的偏移量
		setViewOffset(tvBillResult5, -screenWidth);
		
		// tvBillResult3's right padding becomes the final x of tvBillResult3 and tvBillResult4 in
		// playEntryAnimation.
		paddingRight = tvBillResult3.getPaddingRight();
	}

	private void fillTexts(){
		tvBillResult1.setText(ResourceUtils.getString(getApplicationContext(),
				R.string.bill_result_nocard));
		tvBillResult2.setText(ResourceUtils.getString(getApplicationContext(),
				R.string.bill_result_noaccount));
		tvBillResult3.setText(ResourceUtils.getString(getApplicationContext(),
				R.string.bill_result_nojjk));
		tvBillResult4.setText(ResourceUtils.getString(getApplicationContext(),
				R.string.bill_result_noxyk));
		
		// 用数据覆盖掉
		if(cardCount != 0){
			tvBillResult1.setText("更新"+cardCount+"张银行卡");
		}
		if(accountCount != 0){
			tvBillResult2.setText("更新"+accountCount+"条账务信息");
		}
		if(newDebitCount != 0){
			tvBillResult3.setText("新发现"+newDebitCount+"张借记卡");
		}
		if(newCreditCount != 0){
			tvBillResult4.setText("新发现"+newCreditCount+"张信用卡");
		}
	}
	
	private void setViewOffset(View v, int offset) {
		// Copies the current params, sets the left margin to offset, adds 50 to the top margin,
		// and sets the right margin from the old width plus offset. Width is the screen width
		// minus the horizontal padding; e.g. 1080 with padding 20 and 20 gives 1040.
		ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
		mlp.setMargins(offset,
				mlp.topMargin + 50,
				mlp.width + offset,
				mlp.bottomMargin);

		// 宽度
		int width = screenWidth - v.getPaddingLeft() - v.getPaddingRight();
		mlp.width = width;
		
		// 重新设置布局参数
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(mlp);
		v.setLayoutParams(lp);
	}

	private void playEntryAnimation() {
		AnimatorSet animSet = new AnimatorSet();
		// Each line animates x from off screen to its final x over 500 ms. playSequentially runs
		// them one after another, so four lines take 2 s and five take 2.5 s.
		ObjectAnimator obBillResult1 = ObjectAnimator.ofFloat(tvBillResult1,
				"x", -screenWidth, 0f);
		obBillResult1.setDuration(500);
		ObjectAnimator obBillResult2 = ObjectAnimator.ofFloat(tvBillResult2,
				"x", -screenWidth, 0f);
		obBillResult2.setDuration(500);
		ObjectAnimator obBillResult3 = ObjectAnimator.ofFloat(tvBillResult3,
				"x", screenWidth, paddingRight);
		obBillResult3.setDuration(500);
		ObjectAnimator obBillResult4 = ObjectAnimator.ofFloat(tvBillResult4,
				"x", screenWidth, paddingRight);
		obBillResult4.setDuration(500);

		// The failure line's visibility, settled in onCreate before this call, decides whether its
		// slide-in joins the sequence.
		if(tvBillResult5.getVisibility() == View.VISIBLE){
			ObjectAnimator obBillResult5 = ObjectAnimator.ofFloat(
					tvBillResult5, "x", -screenWidth, 0f);
			obBillResult5.setDuration(500);
			animSet.playSequentially(obBillResult1, obBillResult2, obBillResult3, obBillResult4,
					obBillResult5);
		}else if(View.GONE == tvBillResult5.getVisibility()){
			animSet.playSequentially(obBillResult1, obBillResult2, obBillResult3, obBillResult4);
		}
		animSet.start();
		// start() only begins the set, so a listener added right after it still receives
		// onAnimationEnd.
		animSet.addListener(new BillResultAnimatorListener(this));

	}
	
	final void navigateNext(){
		// One card opens FrameActivity's home tab highlighting that card by uuid, and several open
		// SearchActivity. With none, FrameActivity opens when the screen came from
		// WelcomeActivity, otherwise result 110 goes back to the caller. Every path then finishes
		// this screen.
		if(cards!=null && cards.size()>0){
			if(cards.size() == 1){
				//跳转到首页，并做高亮
				Intent intent = new Intent();
				intent.setClass(this, FrameActivity.class);
				Set<String> keys = cards.keySet();
				Iterator<String> iter = keys.iterator();
				// With exactly one entry, the first key from the iterator is that card's key.
				String key = iter.next();
				String uuid = cards.get(key).getUuid();
				intent.putExtra("uuid", uuid);
				intent.putExtra("selectHome", true);
				intent.putExtra("current_index", R.id.tabs_home_rl);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(this, SearchActivity.class);
				startActivity(intent);
			}
		}else{
			if("WelcomeActivity".equals(fromActivity)){
				Intent intent = new Intent();
				intent.setClass(this, FrameActivity.class);
				startActivity(intent);
				
			}else{
				setResult(110);
			}
		}
		BillResultActivity.this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bill_result5:
			Intent intent = new Intent(this,BillResultFailActivity.class);
			// Passes the four lists on under the same keys they arrived with, null ones included.
			intent.putExtra("listWyError", bankErrorList);
			intent.putExtra("listEmailError", mailErrorList);
			intent.putExtra("listWyTimeOut", bankTimeOutList);
			intent.putExtra("listMailTimeOut", mailTimeOutList);
			startActivity(intent);
			break;
		case R.id.tv_bill_result_ok:
			navigateNext();
			break;
		}
	}

	/**
	 * 结果条目滑入结束: 没有异常时直接去下一页; 有异常时等用户看过后点确定
	 */
	static class BillResultAnimatorListener extends AnimatorListenerAdapter {
		private final BillResultActivity activity;

		BillResultAnimatorListener(BillResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Only the error-free case moves on by itself, 1000 ms later on the main-thread
			// handler.
			if (activity.noErrors) {
				activity.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.navigateNext();
					}
				}, 1000);
			}
		}
	}
}
