/*
 * Shows a card passed as the "card" extra and lets the user fill in whatever is missing: the
 * number, the opening bank (type 0 only) and the holder. It then builds a text summary and opens
 * SendCardActivity to send it. onCreate groups the number in fours and locks fields that already
 * have values. A TextWatcher regroups digits as the user types and turns the text red when it
 * starts with 0, 1 or 2. next() checks the input, writes to the database only when a value differs
 * from the card, and calls success(). When result code 7134 comes back, the cleaned number is
 * returned with result 5003.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

/**
 * 完善卡信息和发送
 * 
 */
public class PrefectSendCardInfoActivity extends Ka360Activity implements View.OnClickListener {
	
	private TextView et_input_number;
	private TextView et_cre_people;
	private Card card;
	private TextView et_create_bank;
	private RelativeLayout rl_openbank;
	private TextView type_name;
	private TextView bank_name;
	/**
	 * Set true when any entered value differs from the card and never reset here, so once a change
	 * has been seen, every later press writes to the database again.
	 */
	private boolean flag = false;
	/**
	 * Digits without spaces, set in next() and returned to the caller in onActivityResult.
	 */
	private String number;
	private DBHelper dbHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prefect_send_card_info);
		card = (Card) getIntent().getExtras().getSerializable("card");
		dbHelper = DBHelper.getInstance(this);
		Button t_left = (Button) findViewById(R.id.t_left);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_left.setVisibility(View.VISIBLE);
		t_center.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		t_center.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.edit_send_card_info));
		rl_openbank = (RelativeLayout) findViewById(R.id.rl_openbank);
		et_input_number = (TextView) findViewById(R.id.et_input_number);
		StringBuffer sb = new StringBuffer();
		// For example, 16 digits "6222020200112233" show as "6222 0202 0011 2233", and 14 digits
		// as "1234 5678 9012 34".
		if(card.getC_num().length() <= 16 && card.getC_num().length() > 13){//14到16位卡号每4位用空格分隔
			sb.append(card.getC_num().substring(0,4)).append(" ")
			.append(card.getC_num().substring(4,8)).append(" ")
			.append(card.getC_num().substring(8,12)).append(" ")
			.append(card.getC_num().substring(12));
			et_input_number.setText(sb.toString());
		}else if(card.getC_num().length() > 16){
			sb.append(card.getC_num().substring(0,4)).append(" ")
			.append(card.getC_num().substring(4,8)).append(" ")
			.append(card.getC_num().substring(8,12)).append(" ")
			.append(card.getC_num().substring(12,16)).append(" ").append(card.getC_num().substring(16));
			et_input_number.setText(sb.toString());
		} else {
			et_input_number.setText(card.getC_num());
		}
		et_create_bank = (TextView) findViewById(R.id.et_create_bank);
		et_cre_people = (TextView) findViewById(R.id.et_cre_people);
		type_name = (TextView) findViewById(R.id.type_name);
		bank_name = (TextView) findViewById(R.id.bank_name);
		bank_name.setText(card.getBankName());
		et_cre_people.setText(card.getC_holder());
		// Type 0 shows the opening-bank row and the account_jjk label; any other type hides that
		// row and shows account_xyk_tv.
		if(card.getC_type() == 0){
			rl_openbank.setVisibility(View.VISIBLE);
			et_create_bank.setText(card.getC_openbank());
			type_name.setText(getResources().getString(R.string.account_jjk));
		} else {
			rl_openbank.setVisibility(View.GONE);
			type_name.setText(getResources().getString(R.string.account_xyk_tv));
		}
		type_name.setTextColor(getResources().getColor(R.color.gray_deep));
		bank_name.setTextColor(getResources().getColor(R.color.gray_deep));
		//卡号长度大以等于15位就不让再输入
		if(card.getC_num().length() >= 15){
			et_input_number.setEnabled(false);
			et_input_number.setTextColor(getResources().getColor(R.color.gray_deep));
		}
		// A value already on the card locks its field, so only missing data can be entered.
		if(!TextUtils.isEmpty(card.getC_openbank())){
			et_create_bank.setEnabled(false);
			et_create_bank.setTextColor(getResources().getColor(R.color.gray_deep));
		}
		if(!TextUtils.isEmpty(card.getC_holder())){
			et_cre_people.setEnabled(false);
			et_cre_people.setTextColor(getResources().getColor(R.color.gray_deep));
		}
		initListener();
	}
	
	private void initListener() {
		et_input_number.addTextChangedListener(new TextWatcher() {
			// isChanged is false only while afterTextChanged writes its own text, so that write is
			// not formatted again; location is the cursor end saved before each change.
			boolean isChanged = true;
			int location = 0;// 记录光标的位置
			int lastSize = 0;// 记录变化前的文本长度
			String buf = "";// 存放文本内容

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				buf = s.toString();
				// The colour follows the first digit after spaces are removed; empty text leaves
				// the colour unchanged.
				String data = s.toString().trim().replaceAll(" ", "");
				String strOne = data;
				if(!TextUtils.isEmpty(strOne)){
					strOne = data.substring(0, 1);
				}
				if(!(TextUtils.isEmpty(data)) && !(TextUtils.isEmpty(strOne))){
					if(strOne.equals("0") || strOne.equals("1") || strOne.equals("2")){
						et_input_number.setTextColor(Color.RED);
					} else {
						et_input_number.setTextColor(getResources().getColor(R.color.word_color));
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				location = et_input_number.getSelectionEnd();
				lastSize = s.toString().length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				int nowSize = s.toString().length();
				// Formats only when the text grew or kept its length, not after deletions.
				if((lastSize <= nowSize) && isChanged){//解决appendText死循环问题
					// 取出空格转为空字符串的卡号
					String t = buf.replaceAll(" ", "") + " ";
					StringBuffer sb = new StringBuffer(t);
					int size = t.length();
					String temp = "";
						for (int i = 0; i <= size; i++) {
							if (i == 4 || i == 9 || i == 14 || i == 19) {
								sb.insert(i, " ");
							}
						}
					isChanged = false;
					et_input_number.setText(sb.toString());
					isChanged = true;
					if (!"".equals(et_input_number.getText().toString())) {
						int t_l = location;
						int t_start = t_l - 1;// 获得输入光标前一位的位置
						int t_end = t_l;// 获得输入光标的位置
						// If the character just before the saved cursor is a space, the cursor
						// moves one place right so it lands after the separator.
						if (t_l > 0
							&& t_start >= 0
							&& t_end > t_start) {
							temp = et_input_number.getText().toString()
									.substring(t_start, t_end);// 截取相应的光标前的字符
							if (" ".equals(temp)) {// 光标前是空格则后移一位
								location++;
							}
						}
					}
					Editable eEditable = (Editable) et_input_number.getText();// 获得输入框内容
					// The cursor is clamped to the text length so setSelection always gets a valid
					// index.
					if (location >= et_input_number.getText().length()) {
						location = et_input_number.getText().length();
					}
					// 设置光标位置
					Selection.setSelection(eEditable, location);
				}
			}
		});
	}
	
	public void next(View view){
		number = et_input_number.getText().toString().trim().replaceAll(" ", "");
		if(!TextUtils.isEmpty(number)){
			// Same first-digit rule as the red colouring: numbers starting with 0, 1 or 2 are
			// refused.
			String firstNumber = number.substring(0,1);
			if(firstNumber.equals("0") || firstNumber.equals("1") || firstNumber.equals("2")){
				Ka360Toast.toast(this, 
						ResourceUtils.getStrResource(getApplicationContext(), R.string.bank_card_number_prohibit_start));
				return;
			}
		}
		// Empty input or fewer than 15 digits falls to the input_content toast.
		if(number.length() >= 15){
			if(!(number.equals(card.getC_num()))){
				flag = true;
			}
			// Type 0 needs both the opening bank and the holder; other types need only the holder
			// and store an empty bank.
			if(card.getC_type() == 0){
				String creBank = et_create_bank.getText().toString().trim();
				if(!(TextUtils.isEmpty(creBank))){
					if(!(creBank.equals(card.getC_openbank()))){
						flag = true;
					}
					String cre_People = et_cre_people.getText().toString().trim();
					if(!(TextUtils.isEmpty(cre_People))){
						if(!(cre_People.equals(card.getC_holder()))){
							flag = true;
						}
						// The database is updated only when something changed, but success() runs
						// either way.
						if(flag){
							dbHelper.updateSendCard(number, creBank, cre_People,card.getC_uuid(), card.getC_type());
						}
						success(number, creBank, cre_People);
					}else{
						Ka360Toast.toast(this, 
								ResourceUtils.getStrResource(getApplicationContext(), R.string.card_person_lx));
					}
				}else{
					Ka360Toast.toast(this, 
							ResourceUtils.getStrResource(getApplicationContext(), R.string.km_open_bank_address));
				}
			} else {
				String cre_People = et_cre_people.getText().toString().trim();
				if(!(TextUtils.isEmpty(cre_People))){
					if(!(cre_People.equals(card.getC_holder()))){
						flag = true;
					}
					if(flag){
						dbHelper.updateSendCard(number, "", cre_People,card.getC_uuid(), card.getC_type());
					}
					success(number, "", cre_People);
				}else{
					Ka360Toast.toast(this, 
							ResourceUtils.getStrResource(getApplicationContext(), R.string.card_person_lx));
				}
			}
		} else {
			Ka360Toast.toast(this, ResourceUtils.getStrResource(getApplicationContext(), R.string.input_content));
		}
	}

	/**
	 * Builds one "label  value" line per field; type 0 adds the account_jjk label and an
	 * opening-bank line. SendCardActivity is started with request code 1039.
	 */
	private void success(String number,String bank,String holder){
		if(card.getC_type() == 0){
			StringBuffer sb = new StringBuffer();
			sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_number_mh)+"  "+number+"\n");
			sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.add_card_type)+"  "+ResourceUtils.getStrResource(getApplicationContext(), R.string.account_jjk)+"\n");
			sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.calculator_bank)+"  "+this.card.getBankName()+"\n");
			sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.open_bank_mh)+"  "+bank+"\n");
			sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_people)+"  "+holder);
			// 邮件发送
			Intent intentSend = new Intent();
			intentSend.putExtra("content", sb.toString());
			intentSend.setClass(this,SendCardActivity.class);
			startActivityForResult(intentSend,1039);
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_number_mh)+"  "+number+"\n");
			sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.add_card_type)+"  "+ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv)+"\n");
			sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.calculator_bank)+"  "+this.card.getBankName()+"\n");
			sb.append(ResourceUtils.getStrResource(getApplicationContext(), R.string.card_people)+"  "+holder);
			// 邮件发送
			Intent intentSend = new Intent();
			intentSend.putExtra("content", sb.toString());
			intentSend.setClass(this,SendCardActivity.class);
			startActivityForResult(intentSend,1039);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Branches on the result code, not the request code; 7134 passes the cleaned number back
	    // with result 5003 and closes this screen.
	    switch (resultCode) {
	    case 7134:
	    	Intent i = new Intent();
	    	i.putExtra("number", number);
	    	setResult(5003, i);
	    	finish();
	        break;
	    default:
	        break;
	    }
    }
}
