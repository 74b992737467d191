/*
 * An Android screen that computes deposit interest from a bank, a deposit type and a term the user
 * picks. The choices live in shared fields: bank_id, type, the term code time, the day/month/year
 * unit dmy and a set of mark flags, exactly one of which showType sets to true. Tapping compute
 * reads a rate from DBHelper keyed by bank_id, type and time, then writes the interest to first_tv
 * and principal plus interest to second_tv. The type dialog must run before the term dialog,
 * because showType resets time and showDialog lists the terms for the current type.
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
import cn.pelmevia.cardmanager.adapter.InterestTypeAdapter;
import cn.pelmevia.cardmanager.bean.BankDeposit;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.dialog.BankSimpleDialog;
import cn.pelmevia.cardmanager.dialog.NumSimpleDialog;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.util.ArrayList;
import java.util.List;

public class CalculatorInterestActivity extends Ka360Activity implements
		OnClickListener {

	/**
	 * Input panels for each deposit type; showType makes only the panels relevant to the chosen
	 * type visible.
	 */
	private RelativeLayout dh_rl, zc_rl, hq_rl, tzck_rl, type_tz_rl, type_rl,
			cb_rl;
	private TextView bank_tv, qx_zc_bt, one_tz_tv, two_tz_tv, day_tv,
			month_tv, year_tv, first_tv, second_tv, nx_cb_tv, fl_tv;
	private DBHelper dbhelp;
	private BankSimpleDialog dialog;
	private NumSimpleDialog dialogTime;
	private EditText money_tv, time_edit, time_hq_edit;
	private LinearLayout jg_ck;
	private List<BankInfo> bankInfos;
	private ArrayList<BankInfo> bankInfoType;
	private ArrayList<BankDeposit> bankDeposit;
	private FrameLayout js_ck;
	/**
	 * type is the 1-based deposit type; it starts at 1 to match hq_mark being true by default.
	 */
	private int bank_id, type = 1;
	/**
	 * showType keeps exactly one of these true, and the compute branch tests them in this fixed
	 * order to pick the formula.
	 */
	private boolean hq_mark = false, zc_mark = false, tzck_mark = false,
			dh_mark = false, cb_mark = false, lc_mark = false, lq_mark = false; // 各存款类型的选中标记
	/**
	 * time is a term code, not a duration: codes 1..6 are the fixed terms that showTime labels
	 * three months to five years, and 7 and 8 are the two notice terms. dmy selects the unit for
	 * notice deposits: 0 day, 1 month, 2 year.
	 */
	private int time = 1, dmy = 0; // 存款期限，年月日定义
	/**
	 * Term in years for the fixed-term formulas; it is a field, so it keeps its last value between
	 * computations.
	 */
	private float year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_calculator_interest_layout);
		// The database helper supplies the bank list, the available terms per type and the rates.
		dbhelp = DBHelper.getInstance(CalculatorInterestActivity.this);

		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.bank_calculator_lx);

		money_tv = (EditText) findViewById(R.id.money_tv);

		RelativeLayout bank_rl = (RelativeLayout) findViewById(R.id.bank_rl);
		bank_rl.setOnClickListener(this);
		bank_tv = (TextView) findViewById(R.id.bank_tv);

		type_rl = (RelativeLayout) findViewById(R.id.type_rl);
		type_rl.setOnClickListener(this);
		fl_tv = (TextView) findViewById(R.id.fl_tv);

		type_tz_rl = (RelativeLayout) findViewById(R.id.type_tz_rl);
		type_tz_rl.setOnClickListener(this);

		two_tz_tv = (TextView) findViewById(R.id.two_tz_tv);
		two_tz_tv.setOnClickListener(this);
		one_tz_tv = (TextView) findViewById(R.id.one_tz_tv);
		one_tz_tv.setOnClickListener(this);

		tzck_rl = (RelativeLayout) findViewById(R.id.tzck_rl);
		tzck_rl.setOnClickListener(this);
		day_tv = (TextView) findViewById(R.id.day_tv);
		day_tv.setOnClickListener(this);
		month_tv = (TextView) findViewById(R.id.month_tv);
		month_tv.setOnClickListener(this);
		year_tv = (TextView) findViewById(R.id.year_tv);
		year_tv.setOnClickListener(this);
		time_edit = (EditText) findViewById(R.id.time_edit);

		dh_rl = (RelativeLayout) findViewById(R.id.dh_rl);
		dh_rl.setOnClickListener(this);

		cb_rl = (RelativeLayout) findViewById(R.id.cb_rl);
		cb_rl.setOnClickListener(this);
		nx_cb_tv = (TextView) findViewById(R.id.nx_cb_tv);

		zc_rl = (RelativeLayout) findViewById(R.id.zc_rl);
		zc_rl.setOnClickListener(this);
		qx_zc_bt = (TextView) findViewById(R.id.qx_zc_bt);

		hq_rl = (RelativeLayout) findViewById(R.id.hq_rl);
		hq_rl.setOnClickListener(this);
		time_hq_edit = (EditText) findViewById(R.id.time_hq_edit);

		Button clear_btn = (Button) findViewById(R.id.clear_btn);
		clear_btn.setOnClickListener(this);
		Button counter_btn = (Button) findViewById(R.id.counter_btn);
		counter_btn.setOnClickListener(this);

		js_ck = (FrameLayout) findViewById(R.id.js_ck);
		jg_ck = (LinearLayout) findViewById(R.id.jg_ck);

		first_tv = (TextView) findViewById(R.id.first_tv);
		second_tv = (TextView) findViewById(R.id.second_tv);

		// 默认选择银行
		hq_mark = true;
		// Banks offered in the bank dialog come from this rate table; the else branch below needs
		// at least one row, because get(0) throws on an empty list.
		bankInfos = dbhelp.queryBankInfoSimple("T_KB_BANK_DEPOSIT_RATE");
		String[] strType = getResources().getStringArray(
				R.array.calculator_interest_type);
		bankInfoType = new ArrayList<BankInfo>();
		// Each type name is wrapped in a BankInfo with only its name set, so the same
		// BankSimpleDialog can list deposit types as well as banks.
		for (int i = 0; i < strType.length; i++) {
			BankInfo bank = new BankInfo();
			bank.setBank_name(strType[i]);
			bankInfoType.add(bank);
		}

		// A caller may preselect a bank through extras; Bundle.getInt returns 0 when the "bank_id"
		// key is absent.
		if (getIntent().getExtras() != null) {
			bank_id = getIntent().getExtras().getInt("bank_id");
			String bank_name = getIntent().getExtras().getString("bank_name");
			bank_tv.setText(bank_name);
		} else {
			BankInfo bankinfo = new BankInfo();
			bankinfo = bankInfos.get(0);
			bank_tv.setText(bankinfo.getBank_name());
			bank_id = bankinfo.getBank_id();
		}
		showData(bank_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bank_rl: // 选择银行
			// The dialog field is shared with showTypeDialog; the listener dismisses whichever
			// dialog was created last, which is the one on screen.
			dialog = new BankSimpleDialog(CalculatorInterestActivity.this,
					false, 480, bankInfos);
			dialog.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking a bank changes only bank_id and its label; type and time stay as
					// they were, so the next computation uses the new bank with the old term.
					bank_id = bankInfos.get(position).getBank_id();
					bank_tv.setText(bankInfos.get(position).getBank_name());
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.type_rl:
		case R.id.type_tz_rl: // 选择存款类型
			showTypeDialog();
			break;
		// Clearing empties the inputs and results and hides the result views, but leaves bank,
		// type, term code and unit unchanged.
		case R.id.clear_btn:
			money_tv.setText("");
			first_tv.setText("");
			second_tv.setText("");
			time_edit.setText("");
			time_hq_edit.setText("");
			// 隐藏计算结果
			js_ck.setVisibility(View.GONE);
			jg_ck.setVisibility(View.GONE);
			break;
		case R.id.counter_btn:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the amount field's window token to close the soft keyboard before showing
			// results.
			imm.hideSoftInputFromWindow(money_tv.getWindowToken(), 0); // 强制隐藏键盘
			String moneyStr = money_tv.getText().toString();
			String time_hq = time_hq_edit.getText().toString();
			// An empty amount stops here with a toast and shows no result.
			if ("".equals(moneyStr)) {
				Ka360Toast.toast(
						CalculatorInterestActivity.this,
						getResources().getString(
								R.string.calculator_moneys_show));
			} else {
				// Text that is not a number, for example a lone ".", shows the same toast as an
				// empty string.
				float money;
				try {
					money = Float.parseFloat(moneyStr);
				} catch (NumberFormatException e) {
					Ka360Toast.toast(CalculatorInterestActivity.this, getResources().getString(R.string.calculator_moneys_show));
					// break leaves the switch before the result views are made visible.
					break;
				}
				// 显示计算结果
				js_ck.setVisibility(View.VISIBLE);
				jg_ck.setVisibility(View.VISIBLE);
				// 计算
				if (hq_mark) { // 计算活期
					Float flo = dbhelp.queryBankDepositRATE(bank_id, type, time,
							false);
					if (!"".equals(time_hq)) {
						// This local time is the typed day count and hides the term-code field of
						// the same name for the rest of the block; the rate lookup above used the
						// field.
						Float time;
						try {
							time = Float.parseFloat(time_hq);
						} catch (NumberFormatException e) {
							Ka360Toast.toast(CalculatorInterestActivity.this, getResources().getString(R.string.calculator_interest_expires));
							// The result views are already visible at this point, so a bad day
							// count leaves the earlier result texts on screen.
							break;
						}
						Float lx = (time * money * flo) / 365 / 100;
						first_tv.setText(Ka360Helper.getNumberPart(lx + ""));
						second_tv.setText(Ka360Helper.getNumberPart((lx + money)
								+ ""));
					} else {
						Ka360Toast.toast(
								CalculatorInterestActivity.this,
								getResources().getString(
										R.string.calculator_interest_expires));
					}
				} else if (zc_mark) { // 计算整存整取
					// Fixed-term deposit: the rate for the chosen term code is applied for the
					// matching number of years.
					float rate = dbhelp.queryBankDepositRATE(bank_id, type,
							time, true); // 获取到比例
					// Maps term codes 1..6 to 0.25, 0.5, 1, 2, 3 and 5 years. Any other code
					// leaves year at its previous value, 0.0 before the first computation.
					// Example: code 1 at rate 2.6 on 10000 gives 0.25*10000*2.6/100 = 65.
					if (time == 1) {
						year = (float) 0.25;
					} else if (time == 2) {
						year = (float) 0.5;
					} else if (time == 3) {
						year = (float) 1;
					} else if (time == 4) {
						year = (float) 2;
					} else if (time == 5) {
						year = (float) 3;
					} else if (time == 6) {
						year = (float) 5;
					}
					Float lx = (year * money * rate) / 100;
					first_tv.setText(Ka360Helper.getNumberPart(lx + ""));
					second_tv.setText(Ka360Helper.getNumberPart((lx + money)
							+ ""));
				} else if (tzck_mark) { // 计算通知存款
					Float rate = dbhelp.queryBankDepositRATE(bank_id, type,
							time, true);
					if (!"".equals(time_edit.getText().toString())) {
						float qx;
						try {
							qx = Float.parseFloat(time_edit.getText()
									.toString());
						} catch (NumberFormatException e) {
							Ka360Toast.toast(CalculatorInterestActivity.this, getResources().getString(R.string.calculator_interest_expires));
							break;
						}
						// Only one of these three independent tests matches, because dmy only
						// takes 0, 1 or 2. Example in days: 10000 for 30 days at 1.1 gives
						// 10000*30*1.1/100/365 = 9.04.
						if (dmy == 0) { // 按天
							Float lx = (money * qx * rate)
									/ 100
									/ 365;
							first_tv.setText(Ka360Helper.getNumberPart(lx + ""));
							second_tv.setText(Ka360Helper
									.getNumberPart((lx + money) + ""));
						}
						// Months divide the annual amount by 12. Example: 10000 for 2 months at
						// 1.1 gives 220/12 = 18.33.
						if (dmy == 1) {
							Float lx = (money * qx * rate)
									/ 100
									/ 12;
							first_tv.setText(Ka360Helper.getNumberPart(lx + ""));
							second_tv.setText(Ka360Helper
									.getNumberPart((lx + money) + ""));
						}
						// Years use the annual formula directly. Example: 10000 for 1 year at 1.1
						// gives 110.
						if (dmy == 2) {
							Float lx = (money * qx * rate) / 100;
							first_tv.setText(Ka360Helper.getNumberPart(lx + ""));
							second_tv.setText(Ka360Helper
									.getNumberPart((lx + money) + ""));
						}
					} else {
						Ka360Toast.toast(
								CalculatorInterestActivity.this,
								getResources().getString(
										R.string.calculator_interest_expires));
					}
				} else if (dh_mark) { // 计算定活两便
					Float flo = dbhelp.queryBankDepositRATE(bank_id, type,
							time, false);
					if (!"".equals(time_hq)) {
						Float time;
						try {
							time = Float.parseFloat(time_hq);
						} catch (NumberFormatException e) {
							Ka360Toast.toast(CalculatorInterestActivity.this, getResources().getString(R.string.calculator_interest_expires));
							break;
						}
						// A rate that is not positive is replaced by a fixed 6 in the same percent
						// units; otherwise the formula matches the current-deposit one.
						if (flo > 0) {
							Float lx = (time * money * flo) / 365 / 100;
							first_tv.setText(Ka360Helper.getNumberPart(lx + ""));
							second_tv.setText(Ka360Helper
									.getNumberPart((lx + money) + ""));
						} else {
							Float lx = (time * money * 6) / 365 / 100;
							first_tv.setText(Ka360Helper.getNumberPart(lx + ""));
							second_tv.setText(Ka360Helper
									.getNumberPart((lx + money) + ""));
						}
					} else {
						Ka360Toast.toast(
								CalculatorInterestActivity.this,
								getResources().getString(
										R.string.calculator_interest_expires));
					}
				} else if (lq_mark) {
					// Maps the term codes 3, 5 and 6 to 1, 3 and 5 years; any other code leaves
					// year unchanged from the last computation.
					if (time == 3) { // 一年
						year = (float) 1;
					} else if (time == 5) { // 三年
						year = (float) 3;
					} else if (time == 6) { // 五年
						year = (float) 5;
					}
					Float rate = dbhelp.queryBankDepositRATE(bank_id, type,
							time, true);
					Float lx  = (year * money * rate) / 100;
					first_tv.setText(Ka360Helper.getNumberPart(lx + ""));
					second_tv.setText(Ka360Helper.getNumberPart((lx + money)
							+ ""));
				}else if(lc_mark){
					if (time == 3) { // 一年
						year = (float) 1;
					} else if (time == 5) { // 三年
						year = (float) 3;
					} else if (time == 6) { // 五年
						year = (float) 5;
					}
					Float rate = dbhelp.queryBankDepositRATE(bank_id, type,
							time, true);
					Float lx  = (year * money * rate) / 100;
					first_tv.setText(Ka360Helper.getNumberPart(lx + ""));
					second_tv.setText(Ka360Helper.getNumberPart((lx + money)
							+ ""));
				}else if(cb_mark){
					if (time == 3) { // 一年
						year = (float) 1;
					} else if (time == 5) { // 三年
						year = (float) 3;
					} else if (time == 6) { // 五年
						year = (float) 5;
					}
					Float rate = dbhelp.queryBankDepositRATE(bank_id, type,
							time, true);
					Float lx  = (year * money * rate) / 100;
					first_tv.setText(Ka360Helper.getNumberPart(lx + ""));
					second_tv.setText(Ka360Helper.getNumberPart((lx + money)
							+ ""));
				}
			}
			break;
		// Code 8 is one of the two notice terms; the red background marks the chosen option and
		// the other is cleared.
		case R.id.two_tz_tv: // 选择七天期限
			time = 8;
			two_tz_tv.setBackgroundResource(R.color.calculator_new_red);
			one_tz_tv.setBackgroundResource(R.color.transparent);
			break;
		case R.id.one_tz_tv: // 选择一天期限
			time = 7;
			one_tz_tv.setBackgroundResource(R.color.calculator_new_red);
			two_tz_tv.setBackgroundResource(R.color.transparent);
			break;
		case R.id.day_tv:
			// Each unit button sets dmy and highlights only itself, so exactly one of the three
			// looks selected.
			dmy = 0;
			month_tv.setBackgroundResource(R.color.transparent);
			year_tv.setBackgroundResource(R.color.transparent);
			day_tv.setBackgroundResource(R.color.calculator_new_red);
			break;
		case R.id.month_tv:
			dmy = 1;
			month_tv.setBackgroundResource(R.color.calculator_new_red);
			year_tv.setBackgroundResource(R.color.transparent);
			day_tv.setBackgroundResource(R.color.transparent);
			break;
		case R.id.year_tv:
			dmy = 2;
			month_tv.setBackgroundResource(R.color.transparent);
			year_tv.setBackgroundResource(R.color.calculator_new_red);
			day_tv.setBackgroundResource(R.color.transparent);
			break;
		case R.id.cb_rl: // 选择存本取息期限
			// Picks a term for the three types that share the cb_rl panel and writes its label
			// into nx_cb_tv.
			showDialog(nx_cb_tv);
			break;
		case R.id.zc_rl: // 选择整存整取存款期限
			showDialog(qx_zc_bt);
			break;
		case R.id.t_left:
			CalculatorInterestActivity.this.finish();
			break;
		default:
			break;
		}
	}

	private void showData(int bank_id) {
	}

	// 显示存款类型
	private void showType(int type) {
		// Switches the visible input panel and resets the mark flags so exactly one is true. Every
		// case except 1 also sets a default term code; case 1 keeps whatever code was set before.
		// A type outside 1..7 changes nothing.
		switch (type) {
		case 1: // 活期
			type_rl.setVisibility(View.VISIBLE);
			type_tz_rl.setVisibility(View.GONE);
			hq_rl.setVisibility(View.VISIBLE);
			zc_rl.setVisibility(View.GONE);
			tzck_rl.setVisibility(View.GONE);
			dh_rl.setVisibility(View.GONE);
			cb_rl.setVisibility(View.GONE);
			hq_mark = true;
			zc_mark = false;
			tzck_mark = false;
			dh_mark = false;
			cb_mark = false;
			lc_mark = false;
			lq_mark = false;
			break;

		case 2: // 整存整取
			type_rl.setVisibility(View.VISIBLE);
			type_tz_rl.setVisibility(View.GONE);
			time = 1;
			hq_rl.setVisibility(View.GONE);
			zc_rl.setVisibility(View.VISIBLE);
			tzck_rl.setVisibility(View.GONE);
			dh_rl.setVisibility(View.GONE);
			cb_rl.setVisibility(View.GONE);
			hq_mark = false;
			zc_mark = true;
			tzck_mark = false;
			dh_mark = false;
			cb_mark = false;
			lc_mark = false;
			lq_mark = false;
			break;

		case 3: // 通知存款
			// Notice deposits swap type_rl for type_tz_rl; both rows open the same type dialog
			// through onClick.
			type_rl.setVisibility(View.GONE);
			type_tz_rl.setVisibility(View.VISIBLE);
			time = 7;
			hq_rl.setVisibility(View.GONE);
			zc_rl.setVisibility(View.GONE);
			tzck_rl.setVisibility(View.VISIBLE);
			dh_rl.setVisibility(View.GONE);
			cb_rl.setVisibility(View.GONE);
			hq_mark = false;
			zc_mark = false;
			tzck_mark = true;
			dh_mark = false;
			cb_mark = false;
			lc_mark = false;
			lq_mark = false;
			break;

		case 4: // 定活两便
			type_rl.setVisibility(View.VISIBLE);
			type_tz_rl.setVisibility(View.GONE);
			time = 0;
			// Case 4 reuses the current deposit's day-count panel, which is why hq_rl is shown
			// here.
			hq_rl.setVisibility(View.VISIBLE);
			zc_rl.setVisibility(View.GONE);
			tzck_rl.setVisibility(View.GONE);
			dh_rl.setVisibility(View.GONE);
			cb_rl.setVisibility(View.GONE);
			hq_mark = false;
			zc_mark = false;
			tzck_mark = false;
			dh_mark = true;
			cb_mark = false;
			lc_mark = false;
			lq_mark = false;
			break;

		case 5: // 零存整取
			// Cases 5, 6 and 7 share the cb_rl term panel and default to code 3; they differ only
			// in which mark they set.
			type_rl.setVisibility(View.VISIBLE);
			type_tz_rl.setVisibility(View.GONE);
			time = 3;
			hq_rl.setVisibility(View.GONE);
			zc_rl.setVisibility(View.GONE);
			tzck_rl.setVisibility(View.GONE);
			dh_rl.setVisibility(View.GONE);
			cb_rl.setVisibility(View.VISIBLE);
			hq_mark = false;
			zc_mark = false;
			tzck_mark = false;
			dh_mark = false;
			cb_mark = false;
			lc_mark = false;
			lq_mark = true;
			break;
		case 6: // 整存零取
			type_rl.setVisibility(View.VISIBLE);
			type_tz_rl.setVisibility(View.GONE);
			time = 3;
			hq_rl.setVisibility(View.GONE);
			zc_rl.setVisibility(View.GONE);
			tzck_rl.setVisibility(View.GONE);
			dh_rl.setVisibility(View.GONE);
			cb_rl.setVisibility(View.VISIBLE);
			hq_mark = false;
			zc_mark = false;
			tzck_mark = false;
			dh_mark = false;
			cb_mark = false;
			lc_mark = true;
			lq_mark = false;
			break;
		case 7:
			type_rl.setVisibility(View.VISIBLE);
			type_tz_rl.setVisibility(View.GONE);
			time = 3;
			hq_rl.setVisibility(View.GONE);
			zc_rl.setVisibility(View.GONE);
			tzck_rl.setVisibility(View.GONE);
			dh_rl.setVisibility(View.GONE);
			cb_rl.setVisibility(View.VISIBLE);
			hq_mark = false;
			zc_mark = false;
			tzck_mark = false;
			dh_mark = false;
			cb_mark = true;
			lc_mark = false;
			lq_mark = false;
			break;
		default:
			break;
		}
	}

	// 显示存款时间
	private String showTime(int time) {
		// Turns a term code into its label; codes outside 1..8 give an empty string.
		String show = "";
		if (time == 1) {
			show = getResources().getString(
					R.string.calculator_interest_three_month);
		} else if (time == 2) {
			show = getResources().getString(
					R.string.calculator_interest_six_month);
		} else if (time == 3) {
			show = getResources().getString(
					R.string.calculator_interest_one_year);
		} else if (time == 4) {
			show = getResources().getString(
					R.string.calculator_interest_two_year);
		} else if (time == 5) {
			show = getResources().getString(
					R.string.calculator_interest_three_year);
		} else if (time == 6) {
			show = getResources().getString(
					R.string.calculator_interest_five_year);
		} else if (time == 7) {
			show = getResources().getString(
					R.string.calculator_interest_one_day);
		} else if (time == 8) {
			show = getResources().getString(
					R.string.calculator_interest_sever_day);
		}
		return show;
	}

	// 显示存款类型对应的dialog
	private void showDialog(final TextView textview) {
		// The term list depends on both bank_id and type, so the type has to be chosen first. The
		// target TextView is passed in so one method serves both the zc and cb panels.
		bankDeposit = dbhelp.queryBankDepositType(bank_id, type);
		dialogTime = new NumSimpleDialog(CalculatorInterestActivity.this,
				false, 480, new InterestTypeAdapter(
						CalculatorInterestActivity.this, bankDeposit));
		dialogTime.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen row's dr_time becomes the shared term code that the next computation
				// uses for the rate lookup.
				time = bankDeposit.get(position).getDr_time();
				textview.setText(showTime(time));
				dialogTime.dismiss();
			}
		});
		dialogTime.show();
	}

	// 显示存款类型dialog
	private void showTypeDialog() {
		dialog = new BankSimpleDialog(CalculatorInterestActivity.this, false,
				480, bankInfoType);
		dialog.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position maps to type by adding 1, so the order of the
				// calculator_interest_type array must match showType's cases 1..7. Example: the
				// third entry gives type 3, a notice deposit with term code 7.
				type = position + 1;
				fl_tv.setText(bankInfoType.get(position).getBank_name());
				showType(type);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
