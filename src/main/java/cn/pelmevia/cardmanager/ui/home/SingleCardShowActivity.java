/*
 * Shows whether the bill of one card for the current period has been imported, then sends the user
 * back to FrameActivity. onCreate reads the card and bill details from the launching intent. When
 * bank name, number and bill date are all non-empty, it asks DBHelper whether that bill exists and
 * keeps the answer in state. state then picks one of two texts for the button, hint and message,
 * or an error text when details are missing. The left button, the main button and the back key all
 * build the same FrameActivity intent from these fields and finish this screen. The extras on that
 * intent depend on state.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.StringUtils;

public class SingleCardShowActivity extends Ka360Activity implements View.OnClickListener {
	
	private int bank_id;
	private int billday;
	/**
	 * Stays false unless the database query in onCreate runs and returns true. It decides both the
	 * texts shown and which extras are sent on to FrameActivity.
	 */
	private boolean state = false;
	private String bankname = null;
	private String billdate = null;
	private String simplename = null;
	private String uuid = null;
	private String day = null;
	
	private String num = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singlecard_show);
		
		Button t_left = (Button)findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		
		Button t_center = (Button)findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.singlecard_show);
		
		//状态值
		if (getIntent().getExtras() != null) {
			//银行名称
			bankname = getIntent().getStringExtra("bankName");
			//卡号
			num = getIntent().getStringExtra("num");
			//账单日
			billdate = getIntent().getStringExtra("billdate");
			// A missing bank_id becomes 0, and a missing billday becomes 10.
			bank_id = getIntent().getIntExtra("bank_id", 0);
			simplename = getIntent().getStringExtra("simplename");
			uuid = getIntent().getStringExtra("uuid");
			day = getIntent().getStringExtra("day");
			billday = getIntent().getIntExtra("billday", 10);
			// The query runs only when all three strings are non-empty, the same test as the
			// display branch below. If any is empty, state stays false.
			if(StringUtils.isNotEmpty(bankname) && StringUtils.isNotEmpty(num) && StringUtils.isNotEmpty(billdate)){
				//判断是否导入
				state = DBHelper.getInstance(this).queryBankBillForCurrentPeriod(bank_id, num, billdate);
			}
		}
		TextView bank_bill = (TextView)findViewById(R.id.bank_bill);
		TextView bill_tv= (TextView)findViewById(R.id.bill_tv);

		
		
		Button button = (Button)findViewById(R.id.button);
		button.setOnClickListener(this);
		
		
		
		String singlecard_button_ok = getResources().getString(R.string.singlecard_button_ok);
		String singlecard_button_no = getResources().getString(R.string.singlecard_button_no);
		String singlecard_tv_ok = getResources().getString(R.string.singlecard_tv_ok);
		String singlecard_tv_no = getResources().getString(R.string.singlecard_tv_no);
		String singlecard_data_ok = getResources().getString(R.string.singlecard_data_ok);
		String singlecard_data_no = getResources().getString(R.string.singlecard_data_no);
		String singlecard_data_no_2 = getResources().getString(R.string.singlecard_data_no_2);
		String singlecard_data_error = getResources().getString(R.string.singlecard_data_error);
		
		if(StringUtils.isNotEmpty(bankname) && StringUtils.isNotEmpty(num) && StringUtils.isNotEmpty(billdate)){
			if(state){
				// Imported: singlecard_data_ok gets the month as its format argument, e.g. billdate
				// "201403" (yyyyMM) gives "03".
				button.setText(singlecard_button_ok);
				bill_tv.setText(singlecard_tv_ok);
				//取账单日期的最后两位作为日
				String date = billdate.substring(billdate.length()-2, billdate.length());
				
				// The two-character suffix taken above is the only format argument.
				String data_ok = String.format(singlecard_data_ok, date);
				bank_bill.setText(bankname + num + data_ok);
			}else{
				// Not imported: bank name plus number fill singlecard_data_no, and the month is
				// appended after the formatted text.
				button.setText(singlecard_button_no);
				bill_tv.setText(singlecard_tv_no);
				//取账单日期的最后两位作为日
				String date = billdate.substring(billdate.length()-2, billdate.length());
				// Bank name and card number join into one format argument, e.g. "B" and "1234"
				// give "B1234". The suffix and singlecard_data_no_2 are appended outside the
				// formatted text.
				String data = String.format(singlecard_data_no, bankname + num);
				bank_bill.setText(data + date + singlecard_data_no_2);
			}
		}else{
			// Reached when any of bank name, number or bill date is missing or empty, so the bill
			// date is never cut here.
			button.setText(singlecard_button_no);
			bill_tv.setText(singlecard_tv_no);
			bank_bill.setText(singlecard_data_error);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
		// The title-bar back button and the main button fall through to the same navigation.
		case R.id.button:
			//返回主界面
			Intent intent_add = new Intent();
			intent_add.setClass(SingleCardShowActivity.this, FrameActivity.class);
			// When imported, the card details are forwarded so FrameActivity can act on them.
			// Otherwise only the two flags are sent, with their values swapped.
			if(state){
				intent_add.putExtra("AlermNotifyReciver_state", true);
				intent_add.putExtra("AlermNotifyReciver_state_single", false);
				intent_add.putExtra("state_bankname", true);
				intent_add.putExtra("number", num);
				intent_add.putExtra("bankName", bankname);
				// Received as an int but forwarded as a String, e.g. 5 becomes "5", so the
				// receiver has to read it as a string extra.
				intent_add.putExtra("bank_id", String.valueOf(bank_id));
				intent_add.putExtra("billdate", billdate);
				intent_add.putExtra("simplename", simplename);
				intent_add.putExtra("uuid", uuid);
				// The raw day extra goes out under the key billday_mail, and the int billday under
				// billday.
				intent_add.putExtra("billday_mail", day);
				intent_add.putExtra("billday", billday);
			}else{
				intent_add.putExtra("AlermNotifyReciver_state_single", true);
				intent_add.putExtra("AlermNotifyReciver_state", false);
			}
			startActivity(intent_add);
			// Finishing after starting FrameActivity keeps this screen off the back stack.
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats the navigation in onClick, so any change to the extras there must be mirrored
		// here. The call to super still runs afterwards, and its result is returned.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			Intent intent_add = new Intent();
			intent_add.setClass(SingleCardShowActivity.this, FrameActivity.class);
			if(state){
				intent_add.putExtra("AlermNotifyReciver_state", true);
				intent_add.putExtra("AlermNotifyReciver_state_single", false);
				intent_add.putExtra("state_bankname", true);
				intent_add.putExtra("number", num);
				intent_add.putExtra("bankName", bankname);
				intent_add.putExtra("bank_id", String.valueOf(bank_id));
				intent_add.putExtra("billdate", billdate);
				intent_add.putExtra("simplename", simplename);
				intent_add.putExtra("uuid", uuid);
				intent_add.putExtra("billday_mail", day);
				intent_add.putExtra("billday", billday);
			}else{
				intent_add.putExtra("AlermNotifyReciver_state_single", true);
				intent_add.putExtra("AlermNotifyReciver_state", false);
			}
			startActivity(intent_add);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
