/*
 * Lets the user pick one of three ways to add a card by tapping an icon, which first plays a click
 * animation. A tap records selectedType and blocks further taps. When the animation ends,
 * onAnimationEnd reads selectedType and opens the matching screen, going through LoginActivity
 * first for bank and mail when no user id is stored. onActivityResult continues those login round
 * trips, and passes successful results up before finishing.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.widget.IconAnimator;

import com.nineoldandroids.animation.Animator;

/**
 * 添加卡片选择的主页面
 * 
 */

public class AddCardSelectActivity extends Ka360Activity implements View.OnClickListener, Animator.AnimatorListener {

	private ImageView manualIv; // 手动录入的Icon
	private ImageView bankIv; // 网银导入的Icon
	private ImageView mailIv; // 邮箱导入的Icon
	
	// 动画对象
	private IconAnimator iconAnimator;
	
	// 记录当前选中的项，1：网银， 2：邮箱， 3，手动
	private int selectedType = 0;
	
	// 是否能点击
	private boolean clickEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcard_select);

		initViews();
	}

	private void initViews() {
		// 设置返回的Button
		Button backBt = (Button) findViewById(R.id.t_left);
		backBt.setVisibility(View.VISIBLE);
		backBt.setBackgroundResource(R.drawable.title_back_c);
		backBt.setOnClickListener(this);

		Button titleButton = (Button) findViewById(R.id.t_center);
		titleButton.setVisibility(View.VISIBLE);
		titleButton.setText(ResourceUtils.getString(this,
				R.string.add_card_select));
		
		manualIv = (ImageView) findViewById(R.id.iv_home_manual);
		bankIv = (ImageView) findViewById(R.id.iv_home_bank);
		mailIv = (ImageView) findViewById(R.id.iv_home_mail);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.know_more);
		linearLayout.setOnClickListener(this);
		
		manualIv.setOnClickListener(this);
		bankIv.setOnClickListener(this);
		mailIv.setOnClickListener(this);
		
		// 加载各入口的背景图片
		Bitmap bmpManual = BitmapUtil.decodeBitmap(this,
				R.drawable.addcard_manual);
		manualIv.setBackgroundDrawable(new BitmapDrawable(bmpManual));
		Bitmap bmpEbank = BitmapUtil.decodeBitmap(this,
				R.drawable.addcard_bank);
		bankIv.setBackgroundDrawable(new BitmapDrawable(bmpEbank));
		Bitmap bmpEmail = BitmapUtil.decodeBitmap(this,
				R.drawable.addcard_mail);
		mailIv.setBackgroundDrawable(new BitmapDrawable(bmpEmail));
		
		// 动画对象
		iconAnimator = new IconAnimator(this);
		iconAnimator.setIcons(manualIv, bankIv, mailIv);
	}

	@Override
	public void onClick(View v) {
		// 点击的过程中按钮不可点击
		if(clickEnabled) {
			switch (v.getId()) {
				case R.id.t_left:
					setResult(Activity.RESULT_CANCELED);
					finish();
					break;
				case R.id.know_more:
					// The guide runs under code 110; its close button returns result 1, which
					// onActivityResult below matches with neither case.
					startActivityForResult(new Intent(this, AddCardGuideActivity.class), 110);
					break;
				case R.id.iv_home_bank: //网银录入点击
					// 点击之后按钮不可在被点击
					clickEnabled = false;
					selectedType = 1;
					// 执行动画
					iconAnimator.playClickAnimation(bankIv).addListener(this);
					break;
				case R.id.iv_home_mail:
					clickEnabled = false;
					selectedType = 2;
					// 执行动画
					iconAnimator.playClickAnimation(mailIv).addListener(this);
					break;
				case R.id.iv_home_manual:
					clickEnabled = false;
					selectedType = 3;
					// 执行动画
					iconAnimator.playClickAnimation(manualIv).addListener(this);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Taps are allowed again only here, so they stay blocked until the screen opened after the
		// animation returns to this one.
		clickEnabled = true;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		switch (selectedType) {
		case 1:
			Intent intent = new Intent();
			// Only the presence of a user id decides whether login is needed. 1100 is both the
			// extra and the request code, so onActivityResult can resume to the bank list.
			String accessToken = UserSession.getUserId(this);
			if (TextUtils.isEmpty(accessToken)) {
				// 进行网银登录,需要登录成功后再跳转Ebank页面
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("requestCode", 1100);
				Ka360Toast.toast(getApplicationContext(),
						ResourceUtils.getString(getApplicationContext(),
								R.string.please_login));
				startActivityForResult(intent, 1100);
			} else {
				// 登录成功后，跳转到选择银行类型页面
				intent.setClass(this, EbankShowListActivity.class);
				startActivityForResult(intent, 110);
			}
			break;
		case 2:
			// 邮箱扫描
			String accessToken1 = UserSession.getUserId(this);
			if (TextUtils.isEmpty(accessToken1)) {
				Intent intent2 = new Intent();
				intent2.setClass(this, LoginActivity.class);
				intent2.putExtra("requestCode", 1101);
				Ka360Toast.toast(getApplicationContext(),
						ResourceUtils.getString(getApplicationContext(),
								R.string.please_login));
				// Uses the same pattern with 1101, which onActivityResult turns into the mail-scan
				// screen.
				startActivityForResult(intent2, 1101);
			} else {
				Intent intent2 = new Intent(this,AddMailScanActivity.class);
				startActivityForResult(intent2, 110);
			}
			break;
		case 3:
			// Manual entry needs no login.
			Intent intent3 = new Intent(this, AddCardOneActivity.class);
			startActivityForResult(intent3, 110);
			break;
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
		   // An OK under 1100 or 1101 opens the matching import screen. An OK from any other
		   // request, e.g. 110 from a finished import, is passed up with its data and this screen
		   // finishes.
		   if(requestCode == 1100){
			   // 登录成功后，跳转到选择银行类型页面
			   Intent intent2 = new Intent();
			   intent2.setClass(this, EbankShowListActivity.class);
			   startActivityForResult(intent2, 110);
		   }else if(requestCode == 1101){
			   // 登录成功后，跳转到扫描添加邮箱页面
			   Intent intent = new Intent(this, AddMailScanActivity.class);
				startActivityForResult(intent, 110);
		   }else{
			   setResult(Activity.RESULT_OK, data);
			   finish();
		   }
			break;
		case Activity.RESULT_CANCELED:
			// Records CANCELED but leaves this screen open; other result codes, such as the
			// guide's 1, fall through both cases.
			setResult(Activity.RESULT_CANCELED);
			break;
		}
	}
}
