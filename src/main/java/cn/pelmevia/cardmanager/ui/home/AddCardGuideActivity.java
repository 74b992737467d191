package cn.pelmevia.cardmanager.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.widget.GuideView;

/**
 * 添加卡片的引导页面
 * 
 */

public class AddCardGuideActivity extends Ka360Activity implements View.OnClickListener {
	/**
	 * Swiping the guide pages is reported to GuidePageScrollListener, which holds this activity.
	 */
	private GuideView guideView; // 引导View
	TextView manualTv;
	TextView bankTv;
	TextView billTv;
	private TextView closeTv;
	
	int shareColor;
	int grayColor; // 灰色
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcard_guide);
		shareColor = getResources().getColor(R.color.sharese);
		grayColor = getResources().getColor(R.color.x7f7f7f);
		
		initViews();
	}

	private void initViews() {
		
		guideView = (GuideView) findViewById(R.id.guideview);
		manualTv = (TextView) findViewById(R.id.tv_guide_manual);
		bankTv = (TextView) findViewById(R.id.tv_guide_bank);
		billTv = (TextView) findViewById(R.id.tv_guide_bill);
		closeTv = (TextView) findViewById(R.id.tv_guide_close);
		closeTv.setOnClickListener(this);
		
		guideView.setPageScrollListener(new GuidePageScrollListener(this));
	}

	/**
	 * 按比例计算起始值与终点值之间的插值
	 * 
	 * @param fraction 从0到1
	 * @param startValue 起始值
	 * @param endValue  终点值
	 * @return 插值结果
	 */
	public Float evaluate(float fraction, Number startValue, Number endValue) {
		// 起始值
		float startFloat = startValue.floatValue();
		// 差值
		return startFloat + fraction * (endValue.floatValue() - startFloat);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_guide_close:
				// Result code 1 is what the opening screen receives when the guide is closed.
				setResult(1);
				finish();
				break;
	
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1100 and 1101 come back from login and go on to the bank or mail import; any
		// other success is handed back to the caller unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			   if(requestCode == 1100){
				   // 登录成功后，跳转到选择银行类型页面
				   Intent intent2 = new Intent();
				   intent2.setClass(this, EbankShowListActivity.class);
				   startActivityForResult(intent2, 110);
			   }else if(requestCode == 1101){
				   // 登录成功后，跳转到扫描添加邮箱页面
				   Intent intent = new Intent(this,AddMailScanActivity.class);
					startActivityForResult(intent, 110);
			   }else{
				   setResult(Activity.RESULT_OK, data);
				   finish();
			   }
			break;
		case Activity.RESULT_CANCELED:
			setResult(Activity.RESULT_CANCELED);
			// On cancel the result is set but the activity stays open.
			break;
		}
	}
}
