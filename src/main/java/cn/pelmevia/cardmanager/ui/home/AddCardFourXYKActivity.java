/*
 * Final step of adding a credit card. It receives a partly filled Card from the previous step
 * under "saveCard" and lets the user pick a validity period through a dialog and type a holder and
 * a remark. next() copies each non-empty value onto the card, inserts it with DataProvider, and
 * finishes with result code 678 carrying the card number. initPressCount() sizes the step
 * indicator: a gray bar spanning the screen minus padding on both sides, and an orange bar filled
 * to four quarters of it.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
 * 信用卡添加第四步：有效期、持卡人、备注
 */
public class AddCardFourXYKActivity extends Ka360Activity implements View.OnClickListener{
	private EditText et_cre_people;
	private EditText et_remark;
	private TextView tv_vaild_time;
	private ImageView iv_press_line_gray;
	private ImageView iv_press_line_orange;
	private RelativeLayout rl_vaild_time;
	/**
	 * Card built by the earlier steps; next() mutates it and inserts it.
	 */
	private Card saveCard;
	/**
	 * Orange bar width, four quarter-steps of the gray bar, so the indicator reads as the last of
	 * four steps.
	 */
	private float presOrangeWidthXYK;
	private RelativeLayout.LayoutParams orange_press_xyk;
	/**
	 * Empty until the dialog returns a value; next() skips setting the validity while it is empty.
	 */
	private String vaild_time_name="";
	private RadioButton rb_two;
	private RadioButton rb_three;
	private RadioButton rb_four;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcardfour);
		Intent fromAddCardThree=getIntent();
		// Assumes the launching intent always carries extras.
		saveCard=(Card) fromAddCardThree.getExtras().getSerializable("saveCard");
		init();
		onlistener();
	}
	
	
	private void init(){
		Button t_left=(Button) findViewById(R.id.t_left);
		Button t_center=(Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		t_center.setText(ResourceUtils.getStrResource(this, R.string.add_card_title));
		tv_vaild_time=(TextView) findViewById(R.id.tv_vaild_time);
		rl_vaild_time=(RelativeLayout) findViewById(R.id.rl_vaild_time);
		et_cre_people=(EditText) findViewById(R.id.et_cre_people);
		et_remark=(EditText) findViewById(R.id.et_remark);
		iv_press_line_gray=(ImageView) findViewById(R.id.iv_press_line_gray);
		iv_press_line_orange=(ImageView) findViewById(R.id.iv_press_line_orange);
		rb_two = (RadioButton) findViewById(R.id.rb_two);
		rb_three = (RadioButton) findViewById(R.id.rb_three);
		rb_four = (RadioButton) findViewById(R.id.rb_four);
		initPressCount();
	}
	
	private void initPressCount(){
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Example: 720 px wide with 20 px padding gives a 680 px gray bar, a base step of 170 px
		// and an orange width of 680 px, full.
		float screenW = (float)dm.widthPixels; 
		float dippadding=(float)getResources().getDimension(R.dimen.add_card_press_padding);
		float presGrayWidth=screenW-2*dippadding;
		float presBaseWidthXYK=presGrayWidth/4;
		//设置灰色进度条的宽度
		android.widget.RelativeLayout.LayoutParams gray_press=new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		gray_press.width=(int) presGrayWidth;
		iv_press_line_gray.setLayoutParams(gray_press);
		presOrangeWidthXYK=presBaseWidthXYK*4;
		//设置橙色进度条的宽度
		orange_press_xyk = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		orange_press_xyk.width=(int)presOrangeWidthXYK;
		iv_press_line_orange.setLayoutParams(orange_press_xyk);
		
		// Puts the step drawables above the text of the second, third and fourth step buttons.
		Drawable drawable = getResources().getDrawable(
				R.drawable.water_two);
		rb_two.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		
		Drawable drawableThree = getResources().getDrawable(
				R.drawable.water_three);
		rb_three.setCompoundDrawablesWithIntrinsicBounds(null, drawableThree, null, null);
		
		Drawable drawableFour = getResources().getDrawable(
				R.drawable.water_four);
		rb_four.setCompoundDrawablesWithIntrinsicBounds(null, drawableFour, null, null);
	}
	
	private void onlistener(){
		rl_vaild_time.setOnClickListener(this);
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_vaild_time:
			ShowTimeSelectUtils stsu=new ShowTimeSelectUtils(this);
			stsu.showCommonListDialog(2, ResourceUtils.getStrResource(getApplicationContext(), R.string.please_set_valid_day),new ShowTimeSelectUtils.onResultInterFace(){

				@Override
				public void onResult(String result, int t) {
					// The dialog result is split on ':', with the first part taken as year and the
					// second as month, so "Y:M" becomes "M/Y"; a result without a colon would fail
					// at index 1.
					String[] yearAndMonth=result.toString().trim().split(":");
					String year=yearAndMonth[0].toString().trim();
					String month=yearAndMonth[1].toString().trim();
					tv_vaild_time.setText(month+"/"+year);
					// The formatted value is kept in a field so next() reads it rather than the
					// TextView.
					vaild_time_name=month+"/"+year;
				}});
			break;
		case R.id.t_left:
			finish();
			// The transition is applied right after finish so the back navigation uses these
			// animations.
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		}
	}
	
	/**
	 * 保存并完成按钮
	 */
	public void next(View view){
		String cre_people=et_cre_people.getText().toString().trim();
		String remark=et_remark.getText().toString().trim();
		String vaild_time=vaild_time_name.toString().trim();
		// Only non-empty inputs overwrite the card, so blank fields keep whatever the earlier
		// steps set.
		if(!TextUtils.isEmpty(cre_people)){
			saveCard.setC_holder(cre_people);
		}
		if(!TextUtils.isEmpty(remark)){
			saveCard.setC_comments(remark);
		}
		if(!TextUtils.isEmpty(vaild_time)){
			saveCard.setC_valid(vaild_time);
		}
		if(saveCard!=null){
			// Inserts the completed card through the provider obtained with the application
			// context.
			DataProvider dp=DataProvider.getProvider(getApplicationContext());
			dp.insertCard(saveCard);
		}else{
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.add_fail_please_retry));
		}
		Intent intent=new Intent();
		// The caller receives result code 678 with the card number under "cardNum".
		intent.putExtra("cardNum", saveCard.getC_num());
		setResult(678, intent);
		finish();
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	}
}
