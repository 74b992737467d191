/*
 * Intro screen shown before the transfer page; TransferActivity opens it for a result. Pressing
 * btn while the agreement box is ticked records the agreement and returns RESULT_OK. It also
 * stores the TRANSFER_FLOW flag, which lets TransferActivity skip this screen later, if
 * select_check is ticked. Leaving any other way returns the default RESULT_CANCELED. The remaining
 * rows open explanation screens and a local terms page in WebViewActivity.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

public class TransferFlowActivity extends Ka360Activity implements View.OnClickListener {
	
	private TextView tv_server_book;
	private Button btn;
	private CheckBox select_check;
	
	private RelativeLayout ll_need,ll_support;
	
	private CheckBox select_is_agree;
	
	private RelativeLayout iv_hs_check_box;
	
	/**
	 * True if the agreement was accepted on an earlier visit. The agreement checkbox is then
	 * hidden and replaced by iv_hs_check_box, but it stays checked, so btn proceeds at once.
	 */
	private boolean state;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_transferflow);
		
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.transfer_transfer);
		
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		
		select_check = (CheckBox) findViewById(R.id.select_check);
		
		select_is_agree = (CheckBox) findViewById(R.id.select_is_agree);
		
		iv_hs_check_box=(RelativeLayout) findViewById(R.id.iv_hs_check_box);
		
		tv_server_book=(TextView) findViewById(R.id.tv_server_book);
		tv_server_book.setOnClickListener(this);
		
		// The box is checked before the listener is attached, so the listener does not run for
		// this initial state, and btn keeps its layout appearance.
		select_is_agree.setChecked(true);
		select_is_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked) {
							btn.setBackgroundResource(R.drawable.card_button_c);
							btn.setEnabled(true);
						}else {
							btn.setBackgroundResource(R.drawable.card_button_huise);
							btn.setEnabled(false);
						}
					}
				});
		
		state = Ka360Config.getArgeeZF(this);
		if (state) {
			select_is_agree.setVisibility(View.GONE);
			iv_hs_check_box.setVisibility(View.VISIBLE);
		}else {
			select_is_agree.setVisibility(View.VISIBLE);
			iv_hs_check_box.setVisibility(View.GONE);
		}
		
		ll_need = (RelativeLayout) findViewById(R.id.ll_need);
		ll_need.setOnClickListener(this);
		ll_support = (RelativeLayout) findViewById(R.id.ll_support);
		ll_support.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.t_left:
			finish();
			break;
		case R.id.btn:
			
			// Unticking select_check still lets the user continue. The flag is simply not saved,
			// so this screen appears again on the next transfer.
			if (select_check.isChecked()) {
				Ka360Config.editorOther(this, "TRANSFER_FLOW", true);
			}
			// Continuing requires the agreement box. The saved agreement then hides that box on
			// later visits.
			if(select_is_agree.isChecked()){
				Ka360Config.saveArgeeZF(this, true);
				setResult(RESULT_OK);
				finish();
			}
			break;
			
		case R.id.ll_need:
			startActivity(new Intent(this, SoWhatTransferActivity.class));
			break;
			
		case R.id.ll_support:
			Intent in=new Intent();
			in.setClass(TransferFlowActivity.this, TransferBankExplain.class);
			startActivity(in);
			break;
		case R.id.tv_server_book:
			Intent intentwk = new Intent();
			intentwk.putExtra("url", "file:///android_asset/tpx/index.html");
			intentwk.putExtra("title", ResourceUtils.getStrResource(
					getApplicationContext(), R.string.unionpay_transfer_server_talk));
			intentwk.setClass(this, WebViewActivity.class);
			startActivity(intentwk);
			break;
		default:
			break;
		}
	}

}
