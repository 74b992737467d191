/*
 * Static screen titled with the supported-bill-parsing-bank string. It closes with the same
 * reverse transition animation whether the title-bar left button or the back key is used.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

/**
 * 支持账单解析的银行
 */
public class SupportCreditBillActivity extends Ka360Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_credit_activity);
		
		Button t_left = (Button)findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			}
		});
		
		Button t_center = (Button)findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.support_credit_bill_parse_bank_title));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			flag = true;
		}else{
			flag = super.dispatchKeyEvent(event);
		}
		
		return flag;
	}
	
}
