/*
 * Explains the electronic bill feature and opens three detail screens: SSLActivity,
 * DredgeCreditBillActivity and SupportCreditBillActivity. The bottom button finishes the screen,
 * and if the checkbox is ticked it first stores true through Ka360Config.saveIsMailParse. The
 * title-bar back button and the hardware Back key both start FrameActivity and do not finish this
 * activity.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

/**
 * 
 * 电子账单说明界面
 * 
 */
public class MailFlowShowActivity extends Ka360Activity implements View.OnClickListener {
	
	/**
	 * Read only when the bottom button is pressed.
	 */
	private CheckBox select_check;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_flow_exp);
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.electron_bill_explain));
		
		RelativeLayout rl_safe = (RelativeLayout) findViewById(R.id.rl_safe);
		RelativeLayout rl_need = (RelativeLayout) findViewById(R.id.rl_need);
		RelativeLayout rl_support = (RelativeLayout) findViewById(R.id.rl_support);
		rl_safe.setOnClickListener(this);
		rl_need.setOnClickListener(this);
		rl_support.setOnClickListener(this);
		
		select_check = (CheckBox) findViewById(R.id.select_check);

		Button btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_safe:
			Intent intent =new Intent(MailFlowShowActivity.this, SSLActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			break;
		case R.id.rl_need:
			Intent i = new Intent(MailFlowShowActivity.this, DredgeCreditBillActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			break;
		case R.id.rl_support:
			Intent in =new Intent(MailFlowShowActivity.this, SupportCreditBillActivity.class);
			startActivity(in);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			break;
		case R.id.btn:
			// An unticked box writes nothing, so any value stored earlier stays as it was.
			if(select_check.isChecked()){
				Ka360Config.saveIsMailParse(getApplicationContext(), true);
			}
			finish();
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			break;
		// Starts FrameActivity with the backward animation and does not call finish(), the same as
		// the Back key below.
		case R.id.t_left:
			Intent intent_fr = new Intent(MailFlowShowActivity.this, FrameActivity.class);
	        startActivity(intent_fr);
	        overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		}	
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is handled here; returning true keeps the default Back
		// handling from running for that event.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			Intent intent = new Intent(MailFlowShowActivity.this, FrameActivity.class);
	        startActivity(intent);
	        overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			return true;
        }
		return super.dispatchKeyEvent(event);
	}
}
