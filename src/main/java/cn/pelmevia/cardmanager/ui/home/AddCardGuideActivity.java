/*
 * Shows a three-page guide to the ways of adding a card, and recolors the three page labels as the
 * guide is swiped. GuideView reports scroll, select and settle events to GuidePageScrollListener.
 * That listener uses evaluate to blend each color channel between shareColor and grayColor. The
 * close label ends the screen with result 1. onActivityResult moves login results on to the
 * bank-list or mail-scan screen, and passes other successful results back to the caller.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
				// Result 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so
				// AddCardSelectActivity's onActivityResult matches neither of its cases for it.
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
		switch (resultCode) {
		case Activity.RESULT_OK:
			   // A successful result under 1100 or 1101 continues to the next add-card screen with
			   // request code 110. An OK result under any other code, 110 included, is passed back
			   // with its data and this screen finishes.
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
			// A cancelled child only records CANCELED as this screen's result; the screen stays
			// open.
			setResult(Activity.RESULT_CANCELED);
			break;
		}
	}

	/**
	 * 页面滑动时: 滑向的那一页的说明字渐渐变成高亮色, 停下后只有当前页的说明是高亮色
	 */
	static class GuidePageScrollListener implements GuideView.PageScrollListener {
		private final AddCardGuideActivity activity;

		GuidePageScrollListener(AddCardGuideActivity activity) {
			this.activity = activity;
		}

		private TextView label(int pageIndex) {
			return pageIndex == 0 ? activity.manualTv : pageIndex == 1 ? activity.bankTv : activity.billTv;
		}

		@Override
		public void onPageSelected(int pageIndex) {
			onPageSettled(pageIndex);
		}

		@Override
		public void onPageScrolled(int pageIndex, float pageScrolloffset) {
			// A positive offset targets the previous page, and any other offset targets the next.
			// E.g. page 0 at offset -0.3 blends toward page 1 with fraction 0.3, while page 0 with
			// a positive offset gives -1 and is ignored.
			int next = pageScrolloffset > 0 ? pageIndex - 1 : pageIndex + 1;
			if (next < 0 || next > 2) {
				return;
			}
			float fraction = Math.min(1f, Math.abs(pageScrolloffset));
			label(pageIndex).setTextColor(blend(activity.shareColor, activity.grayColor, fraction));
			label(next).setTextColor(blend(activity.grayColor, activity.shareColor, fraction));
		}

		private int blend(int from, int to, float fraction) {
			// Each RGB channel is blended on its own and truncated by intValue, and Color.rgb
			// makes the result opaque. E.g. red 200 to 100 at fraction 0.25 gives 175.
			return Color.rgb(activity.evaluate(fraction, Color.red(from), Color.red(to)).intValue(),
					activity.evaluate(fraction, Color.green(from), Color.green(to)).intValue(),
					activity.evaluate(fraction, Color.blue(from), Color.blue(to)).intValue());
		}

		@Override
		public void onPageSettled(int pageIndex) {
			// Resets all three labels, so no blended color from a half-finished swipe remains.
			for (int i = 0; i < 3; i++) {
				label(i).setTextColor(i == pageIndex ? activity.shareColor : activity.grayColor);
			}
		}
	}
}
