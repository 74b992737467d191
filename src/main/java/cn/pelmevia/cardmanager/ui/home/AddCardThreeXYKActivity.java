/*
 * Collects credit-card repayment settings (statement day, repayment type, repayment day) on the
 * Card received under the "saveCard" extra, then forwards it to AddCardFourXYKActivity. Each
 * choice comes from a dialog whose callback writes both a TextView and the matching Card setter.
 * indexPosition records the repayment type. The repayment-type list must be used before the
 * repayment-day picker, which refuses to open until tv_repaytype has text. next checks the
 * displayed values in order: statement day, then type, then repayment day, then the same-day
 * clash. When step four answers with result code 678, this screen passes the data on as 667 and
 * finishes.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.dialog.ShowDialogUtils;
import cn.pelmevia.cardmanager.dialog.ShowTimeSelectUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

/**
 * 添加第三张卡片券
 * 信用卡 
 * 设置还款提醒参数
 */
public class AddCardThreeXYKActivity extends Ka360Activity implements View.OnClickListener{

	private ImageView iv_press_line_gray;
	private ImageView iv_press_line_orange;
	private float presOrangeWidthXYK;
	private RadioButton rb_two,rb_three;
	/**
	 * Holds the orange bar's layout so its width can be set from presOrangeWidthXYK.
	 */
	private RelativeLayout.LayoutParams orange_press_xyk;
	
	private RelativeLayout rl_billday;
	private TextView tv_billday;
	
	private RelativeLayout rl_repaytype;
	private TextView tv_repaytype;
	
	private RelativeLayout rl_repay;
	private TextView tv_repay;
	
	private ImageView iv_billday;
	
	private ImageView iv_repay;
	private ImageView iv_repaytype;
	/**
	 * -1 until a repayment type is chosen; 0 means a fixed number of days after the statement day,
	 * 1 means a fixed date each month, following the order of the showBackpay array.
	 */
	private int indexPosition =-1;
	
	/**
	 * Card carried in from step two, filled in here and passed on to step four.
	 */
	private Card saveCard;
	private int opType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcardxykthree);
		Intent addtwoIntent = getIntent();
		saveCard = (Card) addtwoIntent.getExtras().getSerializable("saveCard");
		init();
		onlistener();
	}

	private void init() {
		Button t_left = (Button) findViewById(R.id.t_left);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		t_center.setText(ResourceUtils.getStrResource(this, R.string.add_card_title));
		
		rl_billday = (RelativeLayout) findViewById(R.id.rl_billday);
		tv_billday = (TextView) findViewById(R.id.tv_billday);
		
		rl_repaytype = (RelativeLayout) findViewById(R.id.rl_repaytype);
		tv_repaytype = (TextView) findViewById(R.id.tv_repaytype);
		
		rl_repay = (RelativeLayout) findViewById(R.id.rl_repay);
		tv_repay = (TextView) findViewById(R.id.tv_repay);
		
		iv_billday = (ImageView) findViewById(R.id.iv_billday);
		iv_repay = (ImageView) findViewById(R.id.iv_repay);
		iv_repaytype = (ImageView) findViewById(R.id.iv_repaytype);
		
		iv_press_line_gray = (ImageView) findViewById(R.id.iv_press_line_gray);
		iv_press_line_orange = (ImageView) findViewById(R.id.iv_press_line_orange);
		rb_two = (RadioButton) findViewById(R.id.rb_two);
		
		rb_three = (RadioButton) findViewById(R.id.rb_three);
		initPressCount();
	}
	private void initPressCount() {
		// 动态设置进度条长度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenW = dm.widthPixels;
		float dippadding = getResources().getDimension(R.dimen.add_card_press_padding);
		float presGrayWidth = screenW - 2 * dippadding;
		// Three of four segments, e.g. a 1000px gray bar gives a 750px orange bar.
		presOrangeWidthXYK = presGrayWidth / 4 * 3; // 分四段
		
		RelativeLayout.LayoutParams gray_press = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gray_press.width = (int) presGrayWidth;
		iv_press_line_gray.setLayoutParams(gray_press);
		// 设置黄色进度条显示3/4
		orange_press_xyk = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		orange_press_xyk.width = (int) presOrangeWidthXYK;
		iv_press_line_orange.setLayoutParams(orange_press_xyk);
		
		 Drawable drawable = getResources().getDrawable(R.drawable.water_two);
		 rb_two.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		 
		 Drawable drawablej = getResources().getDrawable(R.drawable.water_three);
		 rb_three.setCompoundDrawablesWithIntrinsicBounds(null, drawablej, null, null);
		
	}
	private void onlistener(){
		rl_billday.setOnClickListener(this);
		rl_repay.setOnClickListener(this);
		rl_repaytype.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_billday:
			ShowTimeSelectUtils stsu = new ShowTimeSelectUtils(this);
			stsu.showCommonListDialog(1,
					ResourceUtils.getStrResource(
							getApplicationContext(),
							R.string.please_set_billday_day),
					new ShowTimeSelectUtils.onResultInterFace() {

						@Override
						public void onResult(String result,int t) {
							// When a repayment day is already shown, the new statement day is
							// rejected if its text with the day suffix equals the repayment text;
							// otherwise it is accepted, shown and saved.
							if (!TextUtils.isEmpty(tv_repay.getText().toString().trim())) {
								if (tv_repay.getText().toString().trim().equals(result
										+ ResourceUtils.getStrResource(
												getApplicationContext(),
												R.string.select_time_r))) { // 选择结果相同
									// 提示：账单日和还款日不能是一天
									Ka360Toast.toast(
											getApplicationContext(),
											ResourceUtils.getStrResource(
													getApplicationContext(),
													R.string.billday_and_hkday_no_one_day));
								} else {
									tv_billday.setText(result
											+ ResourceUtils.getStrResource(
													getApplicationContext(),
													R.string.select_time_r));
									saveCard.setC_billday(result);
									iv_billday.setImageResource(R.drawable.pass_green);
								}
							} else {
								tv_billday.setText(result
										+ ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r));
								saveCard.setC_billday(result);
								iv_billday.setImageResource(R.drawable.pass_green);
							}
						}
					});
			break;
		case R.id.rl_repaytype:
			opType = 3;
			showbackpaySelect();
			break;
		case R.id.rl_repay:
			//判断还款日类型选项是否已选择
			if (!TextUtils.isEmpty(tv_repaytype.getText().toString().trim())) {
				ShowTimeSelectUtils stsUtils2 = new ShowTimeSelectUtils(this);
				stsUtils2.showCommonListDialog(1,
						ResourceUtils.getStrResource(getApplicationContext(), R.string.please_set_hkday),
						new ShowTimeSelectUtils.onResultInterFace() {

							@Override
							public void onResult(String result,int t) {
								// In the days-after mode the picked number is an offset, inserted
								// into the billday_hou_day_hk format, and it is not compared with
								// the statement day.
								if ("账单日后固定天数".equals(tv_repaytype.getText().toString().trim())) {
									iv_repay.setImageResource(R.drawable.pass_green);
									String str = ResourceUtils.getStrResource(getApplicationContext(), R.string.billday_hou_day_hk);
									str = String.format(str, result);
									tv_repay.setText(str);
									saveCard.setC_repay(result);
									saveCard.setC_repay_notify(3);
								} else {
									// In fixed-date mode a day whose suffixed text equals the
									// statement-day label is rejected, e.g. statement "5"+suffix
									// blocks repayment "5".
									if (!(result + ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r))
											.equals(tv_billday.getText()
													.toString().trim())){
										iv_repay.setImageResource(R.drawable.pass_green);
										tv_repay.setText(result
												+ ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r));
										saveCard.setC_repay(result);
										saveCard.setC_repay_notify(3);
									} else {
										// 提示：账单日和还款日不能是一天
										Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(
												getApplicationContext(), R.string.billday_and_hkday_no_one_day));
									} 
								}
							}
						});
			} else {
				Ka360Toast.toast(this,ResourceUtils.getStrResource(
								getApplicationContext(),
								R.string.please_select_hkday_type));
			}
			break;
		case R.id.t_left:
			 finish();
			 overridePendingTransition(R.anim.tran_pre_in,
						R.anim.tran_pre_out);
			break;
		 default:
			 break;
		}

	}

	/**
	 * 点击页面的下一步按钮时调用
	 */
	public void next(View view){
		// Validation reads the displayed labels, not the card, so the labels are what must be
		// filled.
		String billday = tv_billday.getText().toString().trim();
		String repay = tv_repay.getText().toString().trim();

		//判断账单日是否为空
		if (TextUtils.isEmpty(billday)) {
			Ka360Toast.toast(getApplicationContext(), ResourceUtils
					.getStrResource(getApplicationContext(),
							R.string.please_set_billday_day));
		} else {
			// 判断还款类型是否已经选择
			if (indexPosition==-1) {
				Ka360Toast.toast(getApplicationContext(), ResourceUtils
						.getStrResource(getApplicationContext(),
								R.string.please_select_hkday_type));
			} else {
				// The type string is written to the card as soon as a type is chosen, even if the
				// later checks fail.
				if (indexPosition==0) {
					saveCard.setC_repaytype("账单日后固定天数");
				} else {
					saveCard.setC_repaytype("每月固定日期");
				}
				if (TextUtils.isEmpty(repay)) {
					Ka360Toast.toast(getApplicationContext(), ResourceUtils
							.getStrResource(getApplicationContext(),
									R.string.please_set_hkday));
				}else if (indexPosition == 1 && billday.equals(repay)) {
					Ka360Toast.toast(
							getApplicationContext(),
							ResourceUtils
									.getStrResource(
											getApplicationContext(),
											R.string.billday_and_hkday_no_one_day));
				} else {
					Intent addFourIntent = new Intent(this,AddCardFourXYKActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("saveCard", saveCard);
					addFourIntent.putExtras(bundle);
					// The card travels in the bundle, and the step-four result arrives in
					// onActivityResult.
					startActivityForResult(addFourIntent, 96);
					overridePendingTransition(R.anim.tran_next_in,R.anim.tran_next_out);	
				
				}
			}
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		// The switch keys on resultCode only; any other code, such as a return without a result,
		// leaves this screen open for edits.
		switch(resultCode){
		case 678:
			// The returned data is forwarded unchanged, so the earlier screen receives whatever
			// step four put in the intent.
			setResult(667,data);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 得到用户选择还款类型
	 */
	private void showbackpaySelect() {
		String[] showBackpay = new String[] { "账单日后固定天数", "每月固定日期" };
		ShowDialogUtils sdu = new ShowDialogUtils(this);
		sdu.showCommonListDialog(showBackpay, this, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position follows the array order above. Switching type redraws any saved
				// repayment value in the new type's format, so the label matches the current mode.
				indexPosition = position;								//初始值为-1  从-1->0/1
				if (indexPosition == 0) {
					tv_repaytype.setText("账单日后固定天数");
					iv_repaytype.setImageResource(R.drawable.pass_green);
					if (!TextUtils.isEmpty(saveCard.getC_repay())) {
							String str = ResourceUtils.getStrResource(getApplicationContext(), R.string.billday_hou_day_hk);
							str = String.format(str, saveCard.getC_repay());
							tv_repay.setText(str);
						}
				} else {
					tv_repaytype.setText("每月固定日期");
					iv_repaytype.setImageResource(R.drawable.pass_green);
					if (!TextUtils.isEmpty(saveCard.getC_repay())) {
						tv_repay.setText(saveCard.getC_repay()
								+ ResourceUtils.getStrResource(
										getApplicationContext(),
										R.string.select_time_r));
					}

				}
				// The dialog closes only after a row is picked.
				sdu.dismiss();
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && 
				(event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Only the animation is set here; super performs the back action itself.
			overridePendingTransition(R.anim.tran_pre_in,R.anim.tran_pre_out);
		}
		return super.dispatchKeyEvent(event);
	}
}
