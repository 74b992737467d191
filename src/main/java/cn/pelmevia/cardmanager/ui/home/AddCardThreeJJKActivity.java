/*
 * Fills in the last debit-card details (opening bank, holder, remark, expiry) on the Card received
 * under the "saveCard" extra, inserts it through DataProvider, then returns result 777 with the
 * card number. onCreate reads the card before init binds views and sizes the progress bar, and
 * onlistener makes the expiry row clickable. The expiry picker's callback stores a month/year
 * string in vaild_time_name, which next reads later. Both the title back button and the hardware
 * back key apply the reverse transition animation.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.dialog.ShowTimeSelectUtils;
import cn.pelmevia.cardmanager.provider.DataProvider;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

/**
 * 添加第三张卡片券
 * 借记卡
 */
public class AddCardThreeJJKActivity extends Ka360Activity implements View.OnClickListener{

	private ImageView iv_press_line_gray;
	private ImageView iv_press_line_orange;
	private float presOrangeWidthJJK;
	private RadioButton rb_two,rb_three,rb_four;
	private RelativeLayout.LayoutParams orange_press_xyk;
	
	private EditText et_create_bank;
	private EditText et_cre_people;
	private EditText et_remark;
	
	
	private RelativeLayout rl_vaild_time;
	private TextView tv_vaild_time;
	
	/**
	 * Stays empty until the expiry picker returns, so next leaves the card's validity untouched if
	 * the user never picks one.
	 */
	private String vaild_time_name ="";
	
	/**
	 * Card built by the earlier steps and completed here; this same object is passed to
	 * insertCard.
	 */
	private Card saveCard;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcardthree);
		Intent intentDatatwo = getIntent();
		// getExtras() is dereferenced directly, so the launching screen must supply a "saveCard"
		// Serializable extra.
		saveCard = (Card) intentDatatwo.getExtras().getSerializable("saveCard");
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
		
		et_create_bank = (EditText) findViewById(R.id.et_create_bank);
		et_cre_people = (EditText) findViewById(R.id.et_cre_people);
		et_remark = (EditText) findViewById(R.id.et_remark);
		
		rl_vaild_time = (RelativeLayout) findViewById(R.id.rl_vaild_time);
		tv_vaild_time = (TextView) findViewById(R.id.tv_vaild_time);
		
		rl_vaild_time = (RelativeLayout) findViewById(R.id.rl_vaild_time);
		
		iv_press_line_gray = (ImageView) findViewById(R.id.iv_press_line_gray);
		iv_press_line_orange = (ImageView) findViewById(R.id.iv_press_line_orange);
		rb_two = (RadioButton) findViewById(R.id.rb_two);
		rb_three = (RadioButton) findViewById(R.id.rb_three);
		rb_four = (RadioButton) findViewById(R.id.rb_four);
		initPressCount();
	}
	private void initPressCount() {
		// 动态设置进度条长度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenW = dm.widthPixels;
		float dippadding = getResources().getDimension(R.dimen.add_card_press_padding);
		// The gray bar spans the screen minus the padding on both sides, e.g. 1080px wide with
		// 40px padding gives 1000px.
		float presGrayWidth = screenW - 2 * dippadding;
		// Three of three segments, so the orange bar covers about the whole gray width (1000 / 3 *
		// 3, roughly 1000px in the example).
		presOrangeWidthJJK = presGrayWidth / 3 * 3;
		
		RelativeLayout.LayoutParams gray_press = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gray_press.width = (int) presGrayWidth;
		iv_press_line_gray.setLayoutParams(gray_press);
		orange_press_xyk = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		orange_press_xyk.width = (int) presOrangeWidthJJK;
		iv_press_line_orange.setLayoutParams(orange_press_xyk);
		
		
		 // The debit flow hides the third marker, and the remaining two and four markers get the
		 // step-two and step-three icons.
		 rb_three.setVisibility(View.GONE);
		 Drawable drawable = getResources().getDrawable(R.drawable.water_two);
		 rb_two.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		 
		 Drawable drawablej = getResources().getDrawable(R.drawable.water_three);
		 rb_four.setCompoundDrawablesWithIntrinsicBounds(null, drawablej, null, null);
		 
	}

	private void onlistener(){
		rl_vaild_time.setOnClickListener(this);
	}
	
	/**
	 * 点击页面的下一步按钮时调用
	 */
	public void next(View view){
		//获取银行名称
		String create_bank = et_create_bank.getText().toString().trim();
		
		//获取开卡人
		String create_people = et_cre_people.getText().toString().trim();
		
		//获取备注
		String remark = et_remark.getText().toString().trim();
		
		//获取有效期
		String valid_time = vaild_time_name.toString().trim();
		
		//将获取的数据放入到实体类中
		if(!TextUtils.isEmpty(create_bank)){
			saveCard.setC_openbank(create_bank);
		}
		
		if(!TextUtils.isEmpty(create_people)){
			saveCard.setC_holder(create_people);
		}
		
		if(!TextUtils.isEmpty(remark)){
			saveCard.setC_comments(remark);
		}
		if(!TextUtils.isEmpty(valid_time)){
			saveCard.setC_valid(valid_time);
		}
		
		if(saveCard != null){
		    DataProvider dp = DataProvider.getProvider(getApplicationContext());
            dp.insertCard(saveCard);
		}else{
		    Ka360Toast.toast(getApplicationContext(), 
		            ResourceUtils.getStrResource(getApplicationContext(), R.string.add_fail_please_retry));
		}
		
		// The result is set and the screen finishes whether or not the insert ran, handing back
		// the card number under "cardNum".
		Intent intent = new Intent();
		intent.putExtra("cardNum", saveCard.getC_num());
		setResult(777,intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.t_left:
				 finish();
				 overridePendingTransition(R.anim.tran_pre_in,
							R.anim.tran_pre_out);
				break;
			case R.id.rl_vaild_time:
				// The callback fills both the label and vaild_time_name, so the text shown and the
				// value saved stay the same.
				ShowTimeSelectUtils stsu = new ShowTimeSelectUtils(this);
				stsu.showCommonListDialog(2,ResourceUtils.getStrResource(getApplicationContext(),R.string.please_set_valid_day), new ShowTimeSelectUtils.onResultInterFace() {
					
					@Override
					public void onResult(String result,int t) {
						// 结果格式为 "年:月"
						String[] yearAndMonth = result.toString().trim().split(":");
						String year = yearAndMonth[0].toString().trim();
						String month = yearAndMonth[1].toString().trim();
						// A single-digit month is zero-padded, so "Y:7" becomes "07/Y".
						if (month.length()==1) {
							month ="0"+month;
						} 
						tv_vaild_time.setText(month+"/"+year);
						vaild_time_name = month+"/"+year;
					}
				});
				break;
		 default:
			 break;
		}
	
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && 
				(event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Only the transition is set here; super still handles the back key and finishes the
			// screen.
			overridePendingTransition(R.anim.tran_pre_in,R.anim.tran_pre_out);
		}	
		return super.dispatchKeyEvent(event);
	}
}
