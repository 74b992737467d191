/*
 * Computes the fee for a card cash withdrawal from an amount, a percentage rate and a minimum fee.
 * The bank list is loaded once. showData loads the chosen bank's first rate row and fills in its
 * normal rate and floor. showType switches the rate field, floor and type label among three
 * withdrawal types from that same row. Calculating multiplies the amount by the rate now in the
 * editable field, divides by 100 and raises the result to the current floor, with tempLower and
 * bankWithDraw as the state the selection handlers keep in step.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import cn.pelmevia.cardmanager.bean.BankWithDraw;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.dialog.BankSimpleDialog;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡取现计算器和对应的各种银行取现费率
 */
public class CalculatorQXActivity extends Ka360Activity implements View.OnClickListener{

	//计算相关
	private TextView first_tv;//取现手续费
	private EditText money_tv;//提现金额
	/**
	 * Editable, so a rate the user types replaces the loaded one for the next calculation until
	 * showData or showType writes over it.
	 */
	private EditText fl_tv;//取现费率
	private TextView flmsg_tv;//取现费率范围
	/**
	 * Prefix of the range hint; the current minimum fee is appended to it each time the bank or
	 * type changes.
	 */
	private String flmsg;//取现费率范围
	private TextView qx_tv;//取现类型

	private BankSimpleDialog dialog;//选择银行/类型的对话框
	private TextView bank_tv;//选择的银行名
	//银行id
	private int bank_id;
	//数据库操作类
	private DBHelper dbhelp;

	//区域
	private LinearLayout jg_qx;//结果区域
	private FrameLayout js_qx;//计算按钮区域

	//存储所有的银行信息
	private List<BankInfo> bankInfos;
	//存储所有的类型信息
	private BankWithDraw bankWithDraw;

	//记录当前选择类型
	private int wrtype = 0;
	//取现费率最低值，用于手续费小于费率最低值比较
	private float tempLower;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_calculator_qx);

		dbhelp = DBHelper.getInstance(this);
		Button t_left = (Button) findViewById(R.id.t_left);//左标题
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);

		Button t_center = (Button) findViewById(R.id.t_center);//中标题
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.bank_calculator_qx);

		money_tv = (EditText) findViewById(R.id.money_tv);//金额

		RelativeLayout bank_rl = (RelativeLayout) findViewById(R.id.bank_rl);//选择银行
		bank_rl.setOnClickListener(this);

		bank_tv = (TextView) findViewById(R.id.bank_tv);//显示银行
		fl_tv = (EditText) findViewById(R.id.fl_tv);//手续费显示
		flmsg = getResources().getString(R.string.calculator_qx_flmsg);//费率范围提示
		flmsg_tv = (TextView) findViewById(R.id.flmsg_tv);//费率范围提示

		RelativeLayout stagtype_rl = (RelativeLayout) findViewById(R.id.stagtype_rl);//选择取现类型
		stagtype_rl.setOnClickListener(this);

		qx_tv = (TextView) findViewById(R.id.qx_tv);//取现类型

		Button clear_btn = (Button) findViewById(R.id.clear_btn);
		clear_btn.setOnClickListener(this);
		Button counter_btn = (Button) findViewById(R.id.counter_btn);//计算
		counter_btn.setOnClickListener(this);

		first_tv = (TextView) findViewById(R.id.first_tv);//手续费
		js_qx = (FrameLayout) findViewById(R.id.js_qx);//计算
		jg_qx = (LinearLayout) findViewById(R.id.jg_qx);//结果

		//查询所有银行信息
		bankInfos = dbhelp.queryBankInfoSimple("T_KB_BANK_WITHDRAW_RATE");

		//默认显示数据
		if (getIntent().getExtras() != null) {
			// When extras exist, bank_id becomes 0 if the key is absent, and the shown name comes
			// from the extras rather than from bankInfos.
			bank_id = getIntent().getExtras().getInt("bank_id");
			String bank_name = getIntent().getExtras().getString("bank_name");
			bank_tv.setText(bank_name);//银行名称
			//查询数据库
			showData(bank_id);
		}else {
			BankInfo bankInfo = new BankInfo();
			// With no extras the first bank of the list is the default, so the table must hold at
			// least one bank or get(0) throws.
			bankInfo = bankInfos.get(0);
			bank_tv.setText(bankInfo.getBank_name());//银行名称
			bank_id = bankInfo.getBank_id();
			//查询数据库
			showData(bank_id);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left://返回
			finish();
			break;
		
		case R.id.bank_rl://选择银行
			// The dialog is rebuilt on each tap, and the listener indexes bankInfos by position,
			// so the dialog must list banks in that list's order.
			dialog = new BankSimpleDialog(this, false, 480, bankInfos);
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					bank_tv.setText(bankInfos.get(position).getBank_name());//更新银行名称
					bank_id = bankInfos.get(position).getBank_id();
					// showData always loads the normal type's rate and floor, so showType has to
					// follow it to re-apply whichever type is selected; changing bank keeps the
					// type.
					showData(bank_id);//查询数据库
					showType(wrtype);// the new bank's rate and floor of the chosen type
					dialog.dismiss();
				}
			});
			dialog.show();

			break;
			
		case R.id.stagtype_rl://选择类型
			String[] sta = getResources().getStringArray(R.array.calculator_qx_stagtype);

			//取现类型
			ArrayList<BankInfo> bankInfoType = new ArrayList<BankInfo>();
			for (int i = 0; i < sta.length; i++) {
				BankInfo bank = new BankInfo();
				bank.setBank_name(sta[i]);
				bankInfoType.add(bank);
			}

			dialog = new BankSimpleDialog(this, false, 480, bankInfoType);
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Positions map to showType's cases 0, 1 and 2; any other position is stored
					// but leaves rate, floor and label unchanged.
					wrtype = position;
					showType(wrtype);
					dialog.dismiss();
				}
			});
			dialog.show();
			break;

		case R.id.clear_btn://重置
			money_tv.setText("");
			// Only the amount and fee are cleared; the bank, type and any hand-edited rate stay as
			// they are.
			first_tv.setText("");
			js_qx.setVisibility(View.GONE);
			jg_qx.setVisibility(View.GONE);

			break;
		case R.id.counter_btn://计算
			// Both input fields can hold focus, so the keyboard is hidden for each before the
			// results appear.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(money_tv.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(fl_tv.getWindowToken(), 0);
			String moneyStr = money_tv.getText().toString();
			if (!"".equals(moneyStr)) {
				js_qx.setVisibility(View.VISIBLE);
				jg_qx.setVisibility(View.VISIBLE);

				//手续费
				float first =0;
				try {
					// An amount such as "." is parsed here too, so like a bad rate it leaves the
					// fee text unchanged.
					float money = Float.parseFloat(moneyStr);
					float tempFL = Float.parseFloat(fl_tv.getText().toString());
					// The rate is a percentage: 2000 at 0.5 gives 2000*0.5/100 = 10.
					first = money*(tempFL) /100;//手续费

					// Minimum fee for the current bank and type: with tempLower 10, an amount of
					// 500 at 0.5 gives 2.5, which is raised to 10.
					if (first < tempLower) {
						first = tempLower;
					}

					first_tv.setText(getResources().getString(R.string.calculator_moneys_rmb)+Ka360Helper.getNumberPart(first+""));//手续费
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}else {
				// An empty amount only shows a prompt and leaves the result areas as they were.
				Ka360Toast.toast(this, getResources().getString(R.string.calculator_moneys_show));
			}

			break;
		}
	}

	/**
	 * 查询数据库
	 * @param bank_id
	 */
	private void showData(int bank_id) {
		//查询数据库
		ArrayList<BankWithDraw> bankWithDraws = dbhelp.queryBankWithDrawWR(bank_id);

		bankWithDraw = new BankWithDraw();
		// Only the bank's first rate row is used; a bank with no rows makes get(0) throw.
		bankWithDraw = bankWithDraws.get(0);

		tempLower = bankWithDraw.getMin_rate();

		fl_tv.setText(bankWithDraw.getWr_rate()+"");//费率
		flmsg_tv.setText(flmsg+tempLower);//费率范围此时为默认普通费率的范围
	}

	private void showType(int type) {
		// Cases follow the positions of the type dialog, and each reads both rate and floor from
		// bankWithDraw, so showData must have run first, as onCreate ensures.
		switch (type) {
		case 0:
			fl_tv.setText(bankWithDraw.getWr_rate()+"");//费率
			tempLower = bankWithDraw.getMin_rate();
			flmsg_tv.setText(flmsg+tempLower);//费率范围此时为默认普通费率的范围
			qx_tv.setText(R.string.calculator_qx_type_normal);//取现类型
			break;
		case 1:
			fl_tv.setText(bankWithDraw.getJw_np_wr_rate()+"");//费率
			tempLower = bankWithDraw.getJw_np_min_rate();
			flmsg_tv.setText(flmsg+tempLower);//费率范围
			qx_tv.setText(R.string.calculator_qx_type_normal_no);//取现类型
			break;
		case 2:
			fl_tv.setText(bankWithDraw.getJw_fnp_wr_rate()+"");//费率
			tempLower = bankWithDraw.getJw_fnp_min_rate();
			flmsg_tv.setText(flmsg+tempLower);//费率范围
			qx_tv.setText(R.string.calculator_qx_type_normal_no_f);//取现类型
			break;
		}
	}

}
