/*
 * Computes personal income tax for one of several income types listed in the calculator_gs_list
 * array. The selected index is held in type, and showData shows the deduction and type rows only
 * for index 0. On calculate, the amount is parsed, a switch on type applies a band table or fixed
 * formula, and the tax k and after-tax amount y are written to first_tv and second_tv with a ￥
 * prefix. Clearing empties only the amount and hides the result containers.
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
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.dialog.BankSimpleDialog;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.util.ArrayList;

/**
 * 生活服务：计算器显示页-个税
 */
public class CalculatorGSActivity extends Ka360Activity implements
		OnClickListener {

	/**
	 * The calculator_gs_list strings are wrapped as BankInfo names so BankSimpleDialog can list
	 * them; a chosen position is the case number used by the calculation switch.
	 */
	private ArrayList<BankInfo> bankInfos;
	private TextView bank_tv;
	private BankSimpleDialog dialog;
	/**
	 * Shown together with stagtype_rl only when type is 0, as set by showData.
	 */
	private RelativeLayout fl_rl;
	/**
	 * Read only by case 0, where its value is taken as the social insurance and housing fund
	 * deduction.
	 */
	private EditText fl_tv;
	private RelativeLayout stagtype_rl;
	private FrameLayout js_gs;
	private LinearLayout jg_gs;
	private TextView second_tv;
	private TextView first_tv;
	private EditText money_tv;
	private int type = 0;// calculator_gs_list 中所选项的下标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_calculator_gs);

		Button t_left = (Button) this.findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) this.findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.bank_calculator_gs);

		money_tv = (EditText) this.findViewById(R.id.money_tv);

		RelativeLayout bank_rl = (RelativeLayout) this
				.findViewById(R.id.bank_rl);
		bank_rl.setOnClickListener(this);
		bank_tv = (TextView) this.findViewById(R.id.bank_tv);

		Button clear_btn = (Button) this.findViewById(R.id.clear_btn);
		clear_btn.setOnClickListener(this);
		Button counter_btn = (Button) this.findViewById(R.id.counter_btn);
		counter_btn.setOnClickListener(this);
		fl_rl = (RelativeLayout) this.findViewById(R.id.fl_rl);
		fl_tv = (EditText) this.findViewById(R.id.fl_tv);
		stagtype_rl = (RelativeLayout) this.findViewById(R.id.stagtype_rl);
		js_gs = (FrameLayout) this.findViewById(R.id.js_gs);
		jg_gs = (LinearLayout) this.findViewById(R.id.jg_gs);
		second_tv = (TextView) this.findViewById(R.id.second_tv);
		first_tv = (TextView) this.findViewById(R.id.first_tv);
		String[] staBank = getResources().getStringArray(
				R.array.calculator_gs_list);
		bankInfos = new ArrayList<BankInfo>();
		for (int i = 0; i < staBank.length; i++) {
			BankInfo bankInfo = new BankInfo();
			bankInfo.setBank_name(staBank[i]);
			bankInfos.add(bankInfo);
		}
		// The initial call sets row visibility for index 0; bank_tv is not written here.
		showData(type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bank_rl:// 点击选择计算类型
			dialog = new BankSimpleDialog(this, false, 480, bankInfos);
			dialog.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					bank_tv.setText(bankInfos.get(position).getBank_name());
					// type is stored before showData, and the next calculation uses it.
					type=position;
					showData(type);
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.t_left:
			finish();
			break;
		case R.id.clear_btn:
			// Clearing leaves the deduction field and the selected type as they were.
			money_tv.setText("");
			js_gs.setVisibility(View.GONE);
			jg_gs.setVisibility(View.GONE);
			break;
		case R.id.counter_btn:// 开始计算
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(money_tv.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(fl_tv.getWindowToken(), 0);
			String moneyStr = money_tv.getText().toString();
			String other = fl_tv.getText().toString();
			if (!"".equals(moneyStr)) {
				// Text that is not a number, for example a lone ".", shows the same toast as an
				// empty string.
				float money;
				try {
					money = Float.parseFloat(moneyStr);
				} catch (NumberFormatException e) {
					Ka360Toast.toast(CalculatorGSActivity.this,getResources().getString(R.string.calculator_moneys_show));
					break;
				}
				js_gs.setVisibility(View.VISIBLE);
				jg_gs.setVisibility(View.VISIBLE);
				float rate = 0;// 税率
				float quickDeduction = 0;// 速算扣除数
				float k;// (应纳税所得额)*税率=应纳税额;
				float y;// 税后所得；
				// An index without a case shows the result containers but leaves the result texts
				// unchanged.
				switch (type) {
				case 0:
					float six = 0;
					if (!"".equals(other)) {// 五险一金的费用
						try {
							six = Float.parseFloat(other);
						} catch (NumberFormatException e) {
							// 不是数字(如单独的 ".")时同空值, 不扣五险一金
						}
					}
					// Worked case: income 10000 with deduction 1000 gives k = 5500, band ≤9000, so
					// tax = 5500 × 0.2 − 555 = 545 and after-tax = 10000 − 545 − 1000 = 8455.
					float s = 3500;
					k = money - six - s;
					// Tax is charged only when income exceeds deductions plus the 3500
					// allowance. Otherwise the tax shown is zero and the after-tax amount is
					// income minus deductions.
					if (money > (six + s)) {
						if (k <= 1500) {
							rate = (float) 0.03;
							quickDeduction = 0;
						} else if (k <= 4500) {
							rate = (float) 0.1;
							quickDeduction = 105;
						} else if (k <= 9000) {
							rate = (float) 0.2;
							quickDeduction = 555;
						} else if (k <= 35000) {
							rate = (float) 0.25;
							quickDeduction = 1005;
						} else if (k <= 55000) {
							rate = (float) 0.3;
							quickDeduction = 2755;
						} else if (k <= 80000) {
							rate = (float) 0.35;
							quickDeduction = 5505;
						} else {
							rate = (float) 0.45;
							quickDeduction = 13505;
						}
						// Rate times base minus the band's quick deduction gives the same result
						// as taxing each band slice at its own rate.
						k = k * rate - quickDeduction;
						y = (money - k - six);
					} else {
						// 未超过起征点时税额为零
						k = 0;
						y = money - six;
					}

					first_tv.setText("￥"
							+ Ka360Helper.getNumberPart(k + ""));
					second_tv.setText("￥"
							+ Ka360Helper.getNumberPart(y + ""));
					break;
				// Bands apply to the whole amount with no allowance: 20000 gives 20000 × 0.1 − 750
				// = 1250 tax and 18750 after tax.
				case 1:
					if (money <= 15000) {
						rate = (float) 0.05;
						quickDeduction = 0;
					} else if (money <= 30000) {
						rate = (float) 0.1;
						quickDeduction = 750;
					} else if (money <= 60000) {
						rate = (float) 0.2;
						quickDeduction = 3750;
					} else if (money <= 100000) {
						rate = (float) 0.3;
						quickDeduction = 9750;
					} else {
						rate = (float) 0.35;
						quickDeduction = 14750;
					}
					k = money * rate - quickDeduction;
					y = (money - k);

					first_tv.setText("￥"
							+ Ka360Helper.getNumberPart(k + ""));
					second_tv.setText("￥"
							+ Ka360Helper.getNumberPart(y + ""));
					break;
				case 2:
					float s1 = 9600;
					// A 9600 allowance is taken before banding. If money is below 9600, the
					// taxable base is zero, giving zero tax.
					k = Math.max(0f, money - s1);
					if (k <= 5000) {
						rate = (float) 0.05;
						quickDeduction = 0;
					} else if (k <= 10000) {
						rate = (float) 0.1;
						quickDeduction = 250;
					} else if (k <= 30000) {
						rate = (float) 0.2;
						quickDeduction = 1250;
					} else if (k <= 50000) {
						rate = (float) 0.3;
						quickDeduction = 4250;
					} else {
						rate = (float) 0.35;
						quickDeduction = 6750;
					}
					// Example: 20000 leaves a base of 10400, band ≤30000, so tax = 10400 × 0.2 −
					// 1250 = 830 and after-tax = 19170.
					k = k * rate - quickDeduction;
					y = money - k;

					first_tv.setText("￥"
							+ Ka360Helper.getNumberPart(k + ""));
					second_tv.setText("￥"
							+ Ka360Helper.getNumberPart(y + ""));
					break;
				// Up to 800 is untaxed, up to 4000 pays 20% of the part above 800, and above 4000
				// the bands apply to 80% of the amount: 30000 gives a base of 24000, so 24000 ×
				// 0.3 − 2000 = 5200 tax.
				case 3:
					if (money <= 800) {
						k = 0;
						y = money - k;
					} else if (money <= 4000) {
						k = ((money - 800) * (float) 0.2);
						y = money - k;
					} else {
						if (money * (float) 0.8 <= 20000) {
							rate = (float) 0.2;
							quickDeduction = 0;
						} else if (money * (float) 0.8 <= 50000) {
							rate = (float) 0.3;
							quickDeduction = 2000;
						} else {
							rate = (float) 0.4;
							quickDeduction = 7000;
						}
						k = ((float) 0.8 * money * rate - quickDeduction);
						y = money - k;
					}
					first_tv.setText("￥"
							+ Ka360Helper.getNumberPart(k + ""));
					second_tv.setText("￥"
							+ Ka360Helper.getNumberPart(y + ""));
					break;
				// Same bases as cases 5 and 6, with the 20% tax then multiplied by 0.7: 3000 gives
				// (3000 − 800) × 0.2 × 0.7 = 308 tax and 2692 after tax.
				case 4:
					if (money <= 800) {
						k = 0;
						y = money - k;
					} else if (money <= 4000) {
						k = ((money - 800) * (float) 0.2 * (float) 0.7);
						y = money - k;
					} else {
						k = ((money) * (float) 0.8 * (float) 0.2 * (float) 0.7);
						y = money - k;
					}
					first_tv.setText("￥"
							+ Ka360Helper.getNumberPart(k + ""));
					second_tv.setText("￥"
							+ Ka360Helper.getNumberPart(y + ""));
					break;
				// Cases 5 and 6 share one formula: 20% of the amount above 800 up to 4000, or 20%
				// of 80% of the amount beyond that, so 5000 gives 800 tax and 4200 after tax.
				case 5:
				case 6:
					if (money <= 800) {
						k = 0;
						y = money - k;
					} else if (money <= 4000) {
						k = ((money - 800) * (float) 0.2);
						y = money - k;
					} else {
						k = ((money) * (float) 0.8 * (float) 0.2);
						y = money - k;
					}
					first_tv.setText("￥"
							+ Ka360Helper.getNumberPart(k + ""));
					second_tv.setText("￥"
							+ Ka360Helper.getNumberPart(y + ""));
					break;
				// Cases 7, 8 and 9 take a flat 20% of the whole amount, with no allowance and no
				// bands.
				case 7:
				case 8:
				case 9:
					k = (float) 0.2 * money;
					y = (float) 0.8 * money;
					first_tv.setText("￥"
							+ Ka360Helper.getNumberPart(k + ""));
					second_tv.setText("￥"
							+ Ka360Helper.getNumberPart(y + ""));
					break;
				}
			} else {
				Ka360Toast.toast(CalculatorGSActivity.this,
						getResources().getString(
								R.string.calculator_moneys_show));
			}

			break;
		}
	}

	/**
	 * Shows the deduction and type rows only for index 0, the one case that reads the deduction
	 * field; every other index hides both rows.
	 */
	private void showData(int type) {
		if (type == 0) {
			fl_rl.setVisibility(View.VISIBLE);
			stagtype_rl.setVisibility(View.VISIBLE);
		} else {
			fl_rl.setVisibility(View.GONE);
			stagtype_rl.setVisibility(View.GONE);
		}
	}


}
