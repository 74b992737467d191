/*
 * Shows a screen that works out the employee and employer contributions for six insurance and fund
 * items from a base amount the user types and an area picked from a list loaded from the database.
 * Picking an area calls setData, which rebuilds the six rows in fiveResult with that area's rates
 * and min/max bounds. Pressing calculate fills each row's amounts from those rows and writes both
 * totals. fiveResult is shared with the list adapter, so setData must have filled it before any
 * calculation reads rows 0 to 5.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.CalculatorWXAdapter;
import cn.pelmevia.cardmanager.adapter.CalculatorWXListViewAdapter;
import cn.pelmevia.cardmanager.bean.BankFiveInsurance;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.dialog.NumSimpleDialog;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * @ClassName: CalculatorWXActivity
 * @Description: 五险
 */
public class CalculatorWXActivity extends Ka360Activity implements View.OnClickListener{
	/**
	 * Obtained through DBHelper.getInstance in onCreate; used once there to load the area list.
	 */
	private DBHelper dbhelp;
	/**缴费基数输入*/
	private EditText money_tv;
	/**
	 * Replaced by a new dialog on each tap of the area row; the item listener dismisses it through
	 * this field.
	 */
	private NumSimpleDialog dialog;
	/**地区列表*/
	private ArrayList<BankFiveInsurance> bankFiveInsurances;
	private TextView bank_tv;
	
	/**计算总值*/
	private TextView value_wy, valuecom_wy ;
	private ListView mylieanrlist;
	/**
	 * Created on the first setData call and reused after that; it wraps fiveResult itself, so
	 * later changes to that list only need notifyDataSetChanged.
	 */
	private CalculatorWXListViewAdapter adapter = null;
	
	/**银行基数单项存储*/
	private ArrayList<BankFiveInsurance> fiveResult;
	
	/**
	 * Wires the title bar and buttons, loads every area, and shows the first one. The list must
	 * hold at least one area, because get(0) is read both for the label and for setData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_calculator_wx);
		dbhelp = DBHelper.getInstance(this);
		/** 标题栏 */
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);

		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.bank_calculator_wx);
		
		money_tv = (EditText) findViewById(R.id.money_tv);
		RelativeLayout bank_rl = (RelativeLayout) findViewById(R.id.bank_rl);
		bank_rl.setOnClickListener(this);
		bank_tv = (TextView) findViewById(R.id.bank_tv);
		Button clear_btn = (Button) findViewById(R.id.clear_btn);
		clear_btn.setOnClickListener(this);
		Button counter_btn = (Button) findViewById(R.id.counter_btn);
		counter_btn.setOnClickListener(this);
		
		value_wy = (TextView) findViewById(R.id.value_wy);
		valuecom_wy = (TextView) findViewById(R.id.valuecom_wy);
		mylieanrlist = (ListView) findViewById(R.id.mylieanrlist);
		bankFiveInsurances = dbhelp.queryBankFiveName();
		bank_tv.setText(bankFiveInsurances.get(0).getArea_name());
		
		// Must be created before setData, which clears and refills this list and hands it to the
		// adapter.
		fiveResult = new ArrayList<BankFiveInsurance>();
		/** 五险基数设置 */
		setData(bankFiveInsurances.get(0));
	}

	/**
	 * Handles back, area choice, clear and calculate. Clear resets only the input and the two
	 * total views; the row values in fiveResult stay until the next calculation or area change.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
			
		case R.id.bank_rl:
			// The dialog rows come from the same bankFiveInsurances list, so the click position
			// indexes straight into it.
			dialog = new NumSimpleDialog(this, false, 480,
					new CalculatorWXAdapter(this, bankFiveInsurances));
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The label and the six rows are both taken from the chosen position, so they
					// always refer to the same area.
					bank_tv.setText(bankFiveInsurances.get(position).getArea_name());
					BankFiveInsurance bank = bankFiveInsurances.get(position);
					/** 五险基数设置 */
					setData(bank);
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
			
		case R.id.clear_btn:
			money_tv.setText("");
			value_wy.setText("0.0");
			valuecom_wy.setText("0.0");
			break;
			
		case R.id.counter_btn:
			// 关闭输入法
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before the result is shown.
			imm.hideSoftInputFromWindow(money_tv.getWindowToken(), 0);
			String moneyStr = money_tv.getText().toString();
			// An empty field is caught here, before parsing, and gets the same toast as the else
			// branch below.
			if(!"".equals(moneyStr)){
				// Text that is not a number, for example a lone ".", shows the same toast as an
				// empty string.
				float money;
				try {
					money = Float.parseFloat(moneyStr);
				} catch (NumberFormatException e) {
					Ka360Toast.toast(CalculatorWXActivity.this,getResources().getString(R.string.calculator_moneys_show));
					break;
				}
				
				
				// Each index matches the row order that setData builds, so case i reads the bounds
				// that setData stored for row i.
				for(int i = 0 ; i < 6 ; i++){
					switch (i) {
					case 0:/**养老保险*/
						BankFiveInsurance five = fiveResult.get(i);
						float resultSelf = money * five.getRateSelf() /100 ;
						float resultCom =  money * five.getRateCom() /100 ;
						// Below the minimum the minimum is used as the base. For example, money
						// 2000, min 3000, self rate 8 and company rate 20 give self = 8 * 3000 /
						// 100 = 240 and company = 240 * (20 / 8) = 600. Above the maximum the
						// maximum is used the same way; in range, both are money times their rate
						// over 100.
						if (money < five.getPension_min()){
							resultSelf = five.getRateSelf() * five.getPension_min() / 100;
							resultCom = resultSelf * (five.getRateCom() / five.getRateSelf());
						}else if (money > five.getPension_max()){
							resultSelf = five.getRateSelf() * five.getPension_max() / 100;
							resultCom = resultSelf * (five.getRateCom() / five.getRateSelf());
						}
						
						fiveResult.get(i).setValueSelf(resultSelf);
						fiveResult.get(i).setValueCom(resultCom);
						break;
						
					case 1:/**医疗保险*/
						BankFiveInsurance fiveM = fiveResult.get(i);
						float resultSelfM = money * fiveM.getRateSelf() /100 ;
						float resultComM =  money * fiveM.getRateCom() /100 ;
						// Same clamping as row 0, using the medical bounds.
						if (money < fiveM.getMedical_min()){
							resultSelfM = fiveM.getRateSelf() * fiveM.getMedical_min() / 100;
							resultComM = resultSelfM * (fiveM.getRateCom() / fiveM.getRateSelf());
						}else if (money > fiveM.getMedical_max()){
							resultSelfM = fiveM.getRateSelf() * fiveM.getMedical_max() / 100;
							resultComM = resultSelfM * (fiveM.getRateCom() / fiveM.getRateSelf());
						}
						
						fiveResult.get(i).setValueSelf(resultSelfM);
						fiveResult.get(i).setValueCom(resultComM);
						break;
						
					case 2:/**失业保险*/
						BankFiveInsurance fiveP = fiveResult.get(i);
						float resultSelfP = money * fiveP.getRateSelf() /100 ;
						float resultComP =  money * fiveP.getRateCom() /100 ;
						// Same clamping as row 0, using the unemployment bounds.
						if (money < fiveP.getUnemployment_min()){
							resultSelfP = fiveP.getRateSelf() * fiveP.getUnemployment_min() / 100;
							resultComP = resultSelfP * (fiveP.getRateCom() / fiveP.getRateSelf());
						}else if (money > fiveP.getUnemployment_max()){
							resultSelfP = fiveP.getRateSelf() * fiveP.getUnemployment_max() / 100;
							resultComP = resultSelfP * (fiveP.getRateCom() / fiveP.getRateSelf());
						}
						
						fiveResult.get(i).setValueSelf(resultSelfP);
						fiveResult.get(i).setValueCom(resultComP);
						break;
						
					case 3:/**工伤保险*/
						BankFiveInsurance fivePE = fiveResult.get(i);
						float resultComPE =  money * fivePE.getRateCom() /100 ;
						// Rows 3 and 4 compute only a company amount, with the same min/max
						// clamping applied directly to the company rate.
						if (money < fivePE.getInjury_min()){
							resultComPE = fivePE.getRateCom() * fivePE.getInjury_min() / 100;
						}else if (money > fivePE.getInjury_max()){
							resultComPE = fivePE.getRateCom() * fivePE.getInjury_max() / 100;
						}
						
						fiveResult.get(i).setValueCom(resultComPE);
						break;
						
					case 4:/**生育保险*/
						BankFiveInsurance fiveFE = fiveResult.get(i);
						float resultComFE =  money * fiveFE.getRateCom() /100 ;
						if (money < fiveFE.getFertility_min()){
							resultComFE = fiveFE.getRateCom() * fiveFE.getFertility_min() / 100;
						}else if (money > fiveFE.getFertility_max()){
							resultComFE = fiveFE.getRateCom() * fiveFE.getFertility_max() / 100;
						}
						
						fiveResult.get(i).setValueCom(resultComFE);
						break;
						
					// Same clamping as row 0, using the fund bounds.
					case 5:/**公共公积金*/
						BankFiveInsurance fivePR = fiveResult.get(i);
						float resultSelfPR = money * fivePR.getRateSelf() /100 ;
						float resultComPR =  money * fivePR.getRateCom() /100 ;
						if (money < fivePR.getProvident_fund_min()){
							resultSelfPR = fivePR.getRateSelf() * fivePR.getProvident_fund_min() / 100;
							resultComPR = resultSelfPR * (fivePR.getRateCom() / fivePR.getRateSelf());
						}else if (money > fivePR.getProvident_fund_max()){
							resultSelfPR = fivePR.getRateSelf() * fivePR.getProvident_fund_max() / 100;
							resultComPR = resultSelfPR * (fivePR.getRateCom() / fivePR.getRateSelf());
						}
						
						fiveResult.get(i).setValueSelf(resultSelfPR);
						fiveResult.get(i).setValueCom(resultComPR);
						break;
						
					}
					
					// The employee total adds rows 0, 1, 2 and 5 only, matching the rows that set
					// a self value; rows 3 and 4 count toward the company total alone.
					float sumSelf = fiveResult.get(0).getValueSelf() + fiveResult.get(1).getValueSelf() + fiveResult.get(2).getValueSelf() + fiveResult.get(5).getValueSelf();
					
					float sumCom = fiveResult.get(0).getValueCom() + fiveResult.get(1).getValueCom() + fiveResult.get(2).getValueCom() + fiveResult.get(3).getValueCom() + fiveResult.get(4).getValueCom() + fiveResult.get(5).getValueCom();
	
					// The totals and the list refresh run on every pass of the loop, so only the
					// values written after the last pass (i = 5) include every row of this
					// calculation.
					value_wy.setText(Ka360Helper.getNumberPart(sumSelf + ""));
					valuecom_wy.setText(Ka360Helper.getNumberPart(sumCom + ""));
					
					// Redraws the list rows so they show the newly set self and company values.
					if (adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}else{
				Ka360Toast.toast(CalculatorWXActivity.this,getResources().getString(R.string.calculator_moneys_show));
			}
			break;
			
		}
	}
	
	/**
	 * Rebuilds the six rows of fiveResult from one area record, copying each item's self rate,
	 * company rate and min/max bounds into its own object, then refreshes or creates the list
	 * adapter.
	 */
	private void setData(BankFiveInsurance bankFive) {
		
		// Clearing first keeps the list at exactly six rows however many times an area is chosen.
		fiveResult.clear();
		
		for(int i = 0 ; i< 6 ; i++){
			// A fresh object per row, so values calculated for an earlier area are not carried
			// over.
			BankFiveInsurance five = new BankFiveInsurance();
			switch (i) {
			case 0:
				five.setName(ResourceUtils.getStrResource(getApplicationContext(), R.string.rear_old_man));
				five.setRateSelf(bankFive.getPension_spread());
				five.setRateCom(bankFive.getPension_company_spread());
				five.setPension_min(bankFive.getPension_min());
				five.setPension_max(bankFive.getPension_max());
				break;
				
			case 1:
				five.setName(ResourceUtils.getStrResource(getApplicationContext(), R.string.hospital_cure));
				five.setRateSelf(bankFive.getMedical_spread());
				five.setRateCom(bankFive.getMedical_company_spread());
				five.setMedical_min(bankFive.getMedical_min());
				five.setMedical_max(bankFive.getMedical_max());
				break;
				
			case 2:
				five.setName(ResourceUtils.getStrResource(getApplicationContext(), R.string.lost_word));
				five.setRateSelf(bankFive.getUnemployment_spread());
				five.setRateCom(bankFive.getUnemployment_company_spread());
				five.setUnemployment_min(bankFive.getUnemployment_min());
				five.setUnemployment_max(bankFive.getUnemployment_max());
				break;

			case 3:
				five.setName(ResourceUtils.getStrResource(getApplicationContext(), R.string.work_bruise));
				// Rows 3 and 4 also receive a self rate, but onClick uses only their company rate.
				five.setRateSelf(bankFive.getInjury_spread());
				five.setRateCom(bankFive.getInjury_company_spread());
				five.setInjury_min(bankFive.getInjury_min());
				five.setInjury_max(bankFive.getInjury_max());
				break;
				
				
			case 4:
				five.setName(ResourceUtils.getStrResource(getApplicationContext(), R.string.bear));
				five.setRateSelf(bankFive.getFertility_spread());
				five.setRateCom(bankFive.getFertility_company_spread());
				five.setFertility_min(bankFive.getFertility_min());
				five.setFertility_max(bankFive.getFertility_max());
				break;
				
			case 5:
				five.setName(ResourceUtils.getStrResource(getApplicationContext(), R.string.public_fund));
				five.setRateSelf(bankFive.getProvident_fund_spread());
				five.setRateCom(bankFive.getProvident_fund_company_spread());
				five.setProvident_fund_min(bankFive.getProvident_fund_min());
				five.setProvident_fund_max(bankFive.getProvident_fund_max());
				break;
			}
			
			fiveResult.add(five);
		}
		// On the first call, made from onCreate, adapter is still null, so the adapter is built
		// over fiveResult and attached; later calls only notify it.
		if (adapter != null){
			adapter.notifyDataSetChanged();
		}else{
			adapter = new CalculatorWXListViewAdapter(this, fiveResult);
			mylieanrlist.setAdapter(adapter);
		}
	}
	
}
