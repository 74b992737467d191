/*
 * Converts an amount from a held currency to a target currency using per-currency rates read once
 * from the database. Picking either currency records its rate, and showRate then derives the shown
 * ratio and tempFL, the target amount per held unit. The calculate button multiplies that by the
 * amount. changetype stays -1 and tempFL 0 until a target is picked, and the calculate handler
 * treats a zero tempFL as not ready.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.CalculatorWBAdapter;
import cn.pelmevia.cardmanager.bean.BankCurrency;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.dialog.NumSimpleDialog;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 汇率换算
 */
public class CalculatorWBActivity extends Ka360Activity implements View.OnClickListener{

	//输入框
	private EditText money_tv;
	//汇率结果
	private TextView hl_tv;
	//计算结果
	private TextView first_tv;
	
	private DBHelper dbHelper;
	/**
	 * Loaded once in onCreate; both dialogs list it, and the positions they return index it
	 * directly.
	 */
	private ArrayList<BankCurrency> bankCurrencys;
	
	/**
	 * Shared by both currency dialogs; each tap replaces it, so a listener dismisses whichever
	 * dialog is current.
	 */
	private NumSimpleDialog holdDialog;//选择币种的对话框
	private TextView holdcurrency_tv;//持有币种
	private TextView exchangecurrency_tv;//兑换币种

	//记录当前选择持有货币汇率
	private float holdRate = 1;
	//记录当前兑换币种及汇率
	private int changetype = -1;//兑换币种,或换币种记录
	/**
	 * Rate of the target currency; 0 until one is picked.
	 */
	private float changeRate = 0;
	/**
	 * Always holdRate/changeRate after showRate, whichever ratio string is shown; 0 before the
	 * first call.
	 */
	private float tempFL;//中间汇率
	
	private FrameLayout js_wb;//计算按钮	
	private LinearLayout jg_wb;//计算结果
	
	//保留两位小数
	DecimalFormat df2 = new DecimalFormat("###.00");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_calculator_wb);
		dbHelper = DBHelper.getInstance(this);
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.bank_calculator_wb);
		
		money_tv  = (EditText) findViewById(R.id.money_tv);//金额
		
		//去选择当前货币种类
		RelativeLayout holdcurrency_rl = (RelativeLayout) findViewById(R.id.holdcurrency_rl);
		holdcurrency_rl.setOnClickListener(this);
		holdcurrency_tv = (TextView) findViewById(R.id.holdcurrency_tv);
		
		//选择兑换币种
		RelativeLayout exchangecurrency_rl = (RelativeLayout) findViewById(R.id.exchangecurrency_rl);
		exchangecurrency_rl.setOnClickListener(this);
		exchangecurrency_tv = (TextView) findViewById(R.id.exchangecurrency_tv);

		
		hl_tv  = (TextView) findViewById(R.id.hl_tv);//汇率结果

		Button clear_btn = (Button) findViewById(R.id.clear_btn);
		clear_btn.setOnClickListener(this);
		Button counter_btn = (Button) findViewById(R.id.counter_btn);//计算
		counter_btn.setOnClickListener(this);
		
		js_wb= (FrameLayout) findViewById(R.id.js_wb);//计算
		jg_wb= (LinearLayout) findViewById(R.id.jg_wb);//结果
		
		first_tv = (TextView) findViewById(R.id.first_tv);//是兑换后的数额
		
		//查询数据库
		bankCurrencys = dbHelper.queryBankCurrencyRATE(); 
		
		//默认显示持有货币第一个
		BankCurrency bankCurrency = bankCurrencys.get(0);
		// The currency table must hold at least one row, since get(0) throws on an empty list.
		holdcurrency_tv.setText(bankCurrency.getCurrency_cname()+bankCurrency.getCurrency_ename());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left://返回
			finish();
			break;
		case R.id.clear_btn://重置
			money_tv.setText("");
			js_wb.setVisibility(View.GONE);
			jg_wb.setVisibility(View.GONE);
			break;
		case R.id.counter_btn://计算
			String moneyStr = money_tv.getText().toString();
			if(!"".equals(moneyStr)){
				js_wb.setVisibility(View.VISIBLE);
				jg_wb.setVisibility(View.VISIBLE);

				// tempFL is nonzero only after showRate has run, which first needs a target
				// currency, so this also makes changetype a valid index below.
				if(tempFL!=0){

					try {
						// A non-numeric amount, such as a lone ".", is caught below and leaves the
						// result unchanged.
						float money = Float.parseFloat(moneyStr);
						// Example: tempFL 6.5 and amount 100 give 650.00 after the target's
						// symbol; df2 drops a leading zero, so 0.5 shows as .50.
						first_tv.setText(bankCurrencys.get(changetype).getCurrency_symbol()+df2.format(tempFL*money));//兑换后的数额
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}else {
					Ka360Toast.toast(this, getResources().getString(R.string.calculator_wb_show));
				}
			}else {
				Ka360Toast.toast(this, getResources().getString(R.string.calculator_moneys_show));
			}
			break;
		case R.id.holdcurrency_rl://选择当前币种
			holdDialog = new NumSimpleDialog(this, false, 480, new CalculatorWBAdapter(this,bankCurrencys));
			holdDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					holdcurrency_tv.setText(bankCurrencys.get(position).getCurrency_cname()+bankCurrencys.get(position).getCurrency_ename());//根据下标设定当前持有货币
					holdRate =bankCurrencys.get(position).getCurrency_rate();//并把持有币种汇率记录在案
					
					holdDialog.dismiss();//对话框消失
					// Before a target is picked changeRate is still 0, so the ratio is refreshed
					// only once changetype has been set.
					if (changetype != -1) {//汇率显示
						showRate();
					}
				}
			});
			holdDialog.show();
			break;
		case R.id.exchangecurrency_rl://选择兑换币种
			holdDialog = new NumSimpleDialog(this, false, 480, new CalculatorWBAdapter(this,bankCurrencys));
			holdDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					changetype = position;
					exchangecurrency_tv.setText(bankCurrencys.get(position).getCurrency_cname()+bankCurrencys.get(position).getCurrency_ename());//根据下标设定要换币种
					changeRate = bankCurrencys.get(position).getCurrency_rate();//并记录汇率
					showRate();//汇率显示
					holdDialog.dismiss();//对话框消失
				}
			});
			holdDialog.show();
			break;
		}
	}
	
	/**
	 * 汇率显示
	 */
	private void showRate() {
		String hl;
		// Shows the ratio with 1 on the smaller side: hold 6.5 and target 1 give 1:6.50 and tempFL
		// 6.5, while hold 1 and target 6.5 give 6.50:1.
		if (holdRate >=changeRate) {
			hl = "1:"+df2.format(holdRate/changeRate);
			tempFL = holdRate/changeRate;
		}else {
			hl = df2.format(changeRate/holdRate)+":1";
			// Same value as holdRate/changeRate, about 0.1538 in the second example; the shown
			// ratio is rounded to two places but tempFL keeps full float precision.
			tempFL = 1/(changeRate/holdRate);
		}
		hl_tv.setText(hl);
	}

}
