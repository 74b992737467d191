/*
 * Computes installment repayments for a card issuer. onCreate loads the issuer list from the
 * T_KB_BANK_STAGING_RATE table and takes either the issuer passed in the intent extras or the
 * first in the list. showMsgs then fills the period and rate fields from that issuer's first
 * staging row. Dialogs change issuer, staging row and installment type, each updating the shared
 * fields bank_id, msg_tv, fl_tv and stagtype. The calculate button reads amount, rate and period
 * text and writes the first and later period payments to first_tv and second_tv.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.CalculatorFqAdapter;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.BankStaging;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.dialog.BankSimpleDialog;
import cn.pelmevia.cardmanager.dialog.NumSimpleDialog;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活服务：计算器显示页-分期
 */
public class CalculatorFQActivity extends Ka360Activity implements
		OnClickListener {
	/**
	 * Result containers, together with jg_fq: made visible by a calculation with a non-empty
	 * amount and hidden again by the clear button.
	 */
	private FrameLayout js_fq;
	private LinearLayout jg_fq;
	private EditText money_tv;
	private TextView bank_tv;
	private EditText fl_tv;
	private TextView first_tv;
	private TextView second_tv;
	private TextView qx_tv;
	/**
	 * Filled once in onCreate; positions chosen in the issuer dialog index straight into this
	 * list.
	 */
	private List<BankInfo> bankInfos;
	/**
	 * Rebuilt each time the type dialog opens; a chosen position is both the index here and the
	 * new stagtype.
	 */
	private List<BankInfo> bankInfoType;
	/**
	 * One field serves both the issuer dialog and the type dialog, so each listener dismisses
	 * whichever dialog was opened last.
	 */
	private BankSimpleDialog dialog;
	private DBHelper dbhelp;
	private int bank_id;// 发卡行Id
	private int stagtype = 0;// calculator_stagtype 中所选项的下标
	/**
	 * Staging rows for the current bank_id, reloaded each time the period dialog opens so that
	 * dialog positions match this list.
	 */
	private List<BankStaging> bankStagingMsgs;
	private NumSimpleDialog numDialog;
	/**
	 * Shows the chosen staging row's name, which the calculation parses with Integer.parseInt as
	 * the number of periods.
	 */
	private TextView msg_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_calculator_fq);

		dbhelp = DBHelper.getInstance(this);

		Button t_left = (Button) this.findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) this.findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.bank_calculator_fq);

		money_tv = (EditText) this.findViewById(R.id.money_tv);

		RelativeLayout bank_rl = (RelativeLayout) this
				.findViewById(R.id.bank_rl);
		bank_rl.setOnClickListener(this);
		bank_tv = (TextView) this.findViewById(R.id.bank_tv);

		LinearLayout msgs_ll = (LinearLayout) this.findViewById(R.id.msgs_ll);
		msg_tv = (TextView) this.findViewById(R.id.msg_tv);
		msgs_ll.setOnClickListener(this);

		fl_tv = (EditText) this.findViewById(R.id.fl_tv);
		RelativeLayout stagtype_rl = (RelativeLayout) this
				.findViewById(R.id.stagtype_rl);
		stagtype_rl.setOnClickListener(this);
		qx_tv = (TextView) this.findViewById(R.id.qx_tv);
		Button clear_btn = (Button) this.findViewById(R.id.clear_btn);
		clear_btn.setOnClickListener(this);
		Button counter_btn = (Button) this.findViewById(R.id.counter_btn);
		counter_btn.setOnClickListener(this);

		first_tv = (TextView) this.findViewById(R.id.first_tv);
		second_tv = (TextView) this.findViewById(R.id.second_tv);
		js_fq = (FrameLayout) this.findViewById(R.id.js_fq);
		jg_fq = (LinearLayout) this.findViewById(R.id.jg_fq);

		// Loaded before the extras check because the no-extras branch reads the first issuer from
		// this list.
		bankInfos = dbhelp.queryBankInfoSimple("T_KB_BANK_STAGING_RATE");
		// 接收从其他页面传过来的内容
		if (getIntent().getExtras() != null) {
			// Bundle.getInt yields 0 when the key is absent, so extras without bank_id select
			// issuer id 0.
			bank_id = getIntent().getExtras().getInt("bank_id");
			String bank_name = getIntent().getExtras().getString("bank_name");
			bank_tv.setText(bank_name);
			showMsgs(bank_id);
		} else {
			BankInfo bankInfo = new BankInfo();
			// The freshly created BankInfo is replaced at once by the first list item.
			bankInfo = bankInfos.get(0);
			bank_tv.setText(bankInfo.getBank_name());
			bank_id=bankInfo.getBank_id();
			showMsgs(bank_id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Picking an issuer calls showMsgs, which resets the period and rate fields to that
		// issuer's first row and drops any earlier period choice.
		case R.id.bank_rl:// 点击选择发卡行
			dialog = new BankSimpleDialog(this, false, 480, bankInfos);
			dialog.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					bank_tv.setText(bankInfos.get(position).getBank_name());
					bank_id = bankInfos.get(position).getBank_id();
					showMsgs(bank_id);
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.msgs_ll:// 点击选择分期期数
			// Queried again on every open so the rows follow the issuer chosen most recently.
			bankStagingMsgs = dbhelp.queryBankStagingSR(bank_id);
			CalculatorFqAdapter fqAdapter = new CalculatorFqAdapter(this,
					bankStagingMsgs);
			numDialog = new NumSimpleDialog(this, false, 480, fqAdapter);
			numDialog.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					msg_tv.setText(bankStagingMsgs.get(position).getBank_name());
					// The rate is copied into an editable field; the calculation reads the field
					// text, so a later manual edit replaces the stored rate.
					fl_tv.setText(bankStagingMsgs.get(position).getSr_rate()+"");
					numDialog.dismiss();
				}
			});
			numDialog.show();
			break;
		case R.id.stagtype_rl:// 选择分期类型
			// The type names come from a string array and are wrapped as BankInfo names so
			// BankSimpleDialog can list them.
			String[] sta = getResources().getStringArray(
					R.array.calculator_stagtype);
			bankInfoType = new ArrayList<BankInfo>();
			for (int i = 0; i < sta.length; i++) {
				BankInfo bank = new BankInfo();
				bank.setBank_name(sta[i]);
				bankInfoType.add(bank);
			}
			dialog = new BankSimpleDialog(this, false, 480, bankInfoType);
			dialog.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Index 0 selects the equal-fee formula below; every other index selects the
					// first-period-fee formula.
					stagtype = position;
					qx_tv.setText(bankInfoType.get(position).getBank_name());
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.clear_btn:// 清空数据
			// Clearing empties the amount and the results but keeps issuer, period, rate and type
			// selections.
			money_tv.setText("");
			first_tv.setText("");
			second_tv.setText("");
			js_fq.setVisibility(View.GONE);
			jg_fq.setVisibility(View.GONE);
			break;
		case R.id.counter_btn:// 开始计算
			// The keyboard is closed from both input fields before their text is read.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(money_tv.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(fl_tv.getWindowToken(), 0);

			String moneyStr = money_tv.getText().toString();
			String msgs = msg_tv.getText().toString();
			if (!"".equals(moneyStr)) {
				js_fq.setVisibility(View.VISIBLE);
				jg_fq.setVisibility(View.VISIBLE);

				// An empty or non-numeric rate field, or an amount such as a lone ".", ends the
				// calculation here without a result. Only moneyStr is checked for being empty.
				float money, tempFL;
				try {
					money = Float.parseFloat(moneyStr);
					tempFL = Float.parseFloat(fl_tv.getText().toString());
				} catch (NumberFormatException e) {
					break;
				}
				// The period count divides the amount in both formulas below.
				int tempFQ = Integer.parseInt(msgs);
				float first = 0;
				float next = 0;
				// Type 0 adds the rate percent of the whole amount to every period, so both fields
				// show the same value: 12000 over 12 at 0.6 gives 1000 + 72 = 1072 per period.
				if (stagtype == 0) {
					first = (money / tempFQ) + (money * tempFL / 100);
					try {
						String total = first + "";
						String numberPart = Ka360Helper.getNumberPart(total);
						first_tv.setText(numberPart);
						
						String total2 = first + "";
						String numberPart2 = Ka360Helper.getNumberPart(total2);
						second_tv.setText(numberPart2);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					// Any other type charges the whole fee in the first period only. For 12000
					// over 12 at 0.6, the first period is 1000 + 12 * 72 = 1864 and each later
					// period is 1000.
					next = money / tempFQ;
					first = next + (money * tempFL / 100) * tempFQ;
					try {
						String total = first + "";
						String numberPart = Ka360Helper.getNumberPart(total);
						first_tv.setText(numberPart);
						
						String total2 = next + "";
						String numberPart2 = Ka360Helper.getNumberPart(total2);
						second_tv.setText(numberPart2);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else {
				Ka360Toast.toast(CalculatorFQActivity.this,
						getResources().getString(
								R.string.calculator_moneys_show));
			}
			break;
		case R.id.t_left:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			// The keyboard is hidden only while an input method is active, then the screen closes.
			if(inputMethodManager.isActive()){  
			    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			}  
			finish();
			break;
		}
	}

	/**
	 * Sets the default period and rate from the first staging row of the given issuer; called from
	 * onCreate and after an issuer is picked. The parameter hides the field of the same name, and
	 * the value passed in is the field itself.
	 */
	private void showMsgs(int bank_id) {
		ArrayList<BankStaging> bankStagings = dbhelp.queryBankStagingSR(bank_id);
		BankStaging bankStaging=new BankStaging();
		bankStaging=bankStagings.get(0);
		msg_tv.setText(bankStaging.getBank_name());
		fl_tv.setText(bankStaging.getSr_rate()+"");
	}

}
