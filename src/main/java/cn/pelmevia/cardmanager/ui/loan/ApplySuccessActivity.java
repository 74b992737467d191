/*
 * Confirms a submitted loan application, showing the amount and loan kind passed as the "money"
 * and "type" extras. The only way out is the "完成" button, which finishes with result code 9004,
 * because onKeyDown swallows the back key.
 */
package cn.pelmevia.cardmanager.ui.loan;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

public class ApplySuccessActivity extends Ka360Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backgroundColor = R.color.title_bg;
		setContentView(R.layout.activity_apply_success);
		findViewById(R.id.t_left).setVisibility(View.GONE);
		((Button) findViewById(R.id.t_center)).setText("申请成功");
		Button right = (Button) findViewById(R.id.t_right);
		ViewGroup.LayoutParams layout = right.getLayoutParams();
		layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		right.setLayoutParams(layout);
		right.setVisibility(View.VISIBLE);
		right.setText("完成");
		right.setOnClickListener(this);
		TextView money = (TextView) findViewById(R.id.tv_money_loan_success);
		TextView type = (TextView) findViewById(R.id.tv_time_loan_success);

		Intent intent = getIntent();
		// With no extras at all, both text views keep their layout text. If only one key is
		// missing, it falls back to money 0 or type 1.
		if (intent.getExtras() != null) {
			int data_money = intent.getIntExtra("money", 0);// 贷款多少钱
			int selected = intent.getIntExtra("type", 1); // 贷款类型

			// The amount is divided by 10000 as a double and shown in 万元. For example, 150000
			// becomes "15.0万元" and 5000 becomes "0.5万元".
			String aa = data_money / 10000d + "万元";
			money.setText(aa);

			String bb = "";
			// Types 1 to 5 each map to a loan-kind string resource. Any other value leaves the
			// kind blank.
			switch (selected) {
			case 1:
				bb = ResourceUtils.getString(getApplicationContext(), R.string.loan_rapidly_personal);
				break;
			case 2:
				bb = ResourceUtils.getString(getApplicationContext(), R.string.loan_rapidly_company);
				break;
			case 3:
				bb = ResourceUtils.getString(getApplicationContext(), R.string.loan_mortgage);
				break;
			case 4:
				bb = ResourceUtils.getString(getApplicationContext(), R.string.loan_policy);
				break;
			case 5:
				bb = ResourceUtils.getString(getApplicationContext(), R.string.loan_interest);
				break;
			default:
				bb = "";
				break;
			}
			type.setText(bb);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击完成应该返回申请贷款列表页面
		case R.id.t_right:
			setResult(9004);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so back does nothing on this screen. Other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
