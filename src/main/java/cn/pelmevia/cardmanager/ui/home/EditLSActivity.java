/*
 * Shows one bill record passed in the intent as "bdb" and lets the user change its amount, type
 * and remark, then writes it back through DBHelper.updateSms. onCreate reads type (1 credit, 0
 * debit) and fills the views from the bean. fillData also sets flag from whichever of expend or
 * income is non-zero, and submit uses that flag to decide how the edited label and amount are
 * stored. The amount is edited in et_edit_je and copied into tv_ls_je by showEditSuccess, so
 * submit reads only the text views. Saving sets result code 8899 and finishes.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BillDataBean;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.dialog.ShowDialogUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 账单记录详情页面
 */
public class EditLSActivity extends Ka360Activity implements View.OnClickListener{
	private RelativeLayout rl;
	/**
	 * Debit type labels, index 0 expense and index 1 income; fromIndex relies on this order.
	 */
	private String[] jjkList = new String[2];
	/**
	 * Credit type labels, index 0 spend and index 1 repayment.
	 */
	private String[] xykList = new String[2];
	private Button b_save;
	private TextView tv_send_sms_time;
	private TextView tv_type_billday;//借记卡（收入、支出），信用卡（消费、还款）类型
	private TextView tv_ls_je;//借记卡（收入、支出），信用卡（消费、还款）钱数
	private TextView tv_sms_content;
	private TextView tv_top_type;//父布局信息提示栏里面的：借记卡（收入、支出），信用卡（消费、还款）文字
	private ImageView iv_edit;//编辑对应的图标
	private EditText et_ls_beizhu;//备注文本框框
	private BillDataBean beanData;
	private String titleName = "";
	private DBHelper dbHelper;
	private EditText et_edit_je;
	private ImageView iv_edit_success;//确定编辑的图标
	/**
	 * Card kind from the intent: 1 is credit and 0 is debit. Any other value leaves the amount and
	 * type labels unfilled.
	 */
	private int type;
	/**
	 * Records which case fillData found: 1 credit spend, 2 credit repayment, 3 debit expense, 4
	 * debit income. It stays 0 when both expend and income are 0, and submit then changes only the
	 * remark.
	 */
	private int flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_ls);
		Intent intent = getIntent();		
		// Defaults to 0, so a missing extra is treated as debit.
		type = intent.getIntExtra("type", 0);
		titleName = intent.getStringExtra("titleName");
		beanData = (BillDataBean) intent.getSerializableExtra("bdb");
		tv_send_sms_time = (TextView) findViewById(R.id.tv_send_sms_time);
		tv_top_type = (TextView) findViewById(R.id.tv_top_type);
		tv_ls_je = (TextView) findViewById(R.id.tv_ls_je);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		tv_sms_content = (TextView) findViewById(R.id.tv_sms_content);
		et_ls_beizhu = (EditText) findViewById(R.id.et_ls_beizhu);
		tv_type_billday = (TextView) findViewById(R.id.tv_type_billday);
		b_save = (Button) findViewById(R.id.b_save);
		rl = (RelativeLayout) findViewById(R.id.rl);
		et_edit_je = (EditText) findViewById(R.id.et_edit_je);
		iv_edit_success = (ImageView) findViewById(R.id.iv_edit_success);

		jjkList[0] = getResources().getString(R.string.ls_zc);
		jjkList[1] = getResources().getString(R.string.ls_sr);
		xykList[0] = getResources().getString(R.string.ls_xf);
		xykList[1] = getResources().getString(R.string.ls_hk);
		
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText("详情(" + titleName + ")");
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		dbHelper = DBHelper.getInstance(this);
		setListener();
		// fillData needs beanData, read above, and the views bound earlier.
		fillData();
	}

	private void setListener() {	
		iv_edit.setOnClickListener(this);
		b_save.setOnClickListener(this);
		rl.setOnClickListener(this);
		iv_edit_success.setOnClickListener(this);
	}

	private void fillData() {
		tv_send_sms_time.setText(formatAllTime(beanData.getTime()));
		tv_sms_content.setText(beanData.getSms());
		et_ls_beizhu.setText(beanData.getRemark());
		//信用卡
		if(type == 1){
			//信用卡消费金额
			if(beanData.getExpend() != 0.0){
				tv_top_type.setText(getResources().getString(R.string.ls_xf) + ": ￥");
				// The amount shows as the double's string form, e.g. 12.5 becomes "12.5" and 12
				// becomes "12.0".
				tv_ls_je.setText(beanData.getExpend()+"");
				tv_type_billday.setText(getResources().getString(R.string.ls_xf));
				flag = 1;
			}else if(beanData.getIncome() != 0.0){
				//信用卡还款金额
				tv_top_type.setText(getResources().getString(R.string.ls_hk) + ": ￥");
				tv_ls_je.setText(beanData.getIncome()+"");
				tv_type_billday.setText(getResources().getString(R.string.ls_hk));
				flag = 2;
			}
		//借记卡
		}else if(type == 0){
			if(beanData.getExpend() != 0.0){
				//借记卡支出金额
				tv_top_type.setText(getResources().getString(R.string.ls_zc) + ": ￥");
				tv_type_billday.setText(getResources().getString(R.string.ls_zc));
				tv_ls_je.setText(beanData.getExpend()+"");
				flag = 3;
			}else if(beanData.getIncome() != 0.0){
				//借记卡收入金额
				tv_top_type.setText(getResources().getString(R.string.ls_sr) + ": ￥");
				tv_type_billday.setText(getResources().getString(R.string.ls_sr));
				tv_ls_je.setText(beanData.getIncome()+"");
				flag = 4;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit://编辑
			showEdit();
			break;
		case R.id.iv_edit_success://确定编辑
			showEditSuccess();
			break;
		case R.id.rl://选择类型
			// The dialog's item positions index straight into jjkList or xykList, so its list
			// order must match those arrays.
			final ShowDialogUtils sdu = new ShowDialogUtils(this);
			//借记卡
			if(type == 0){
				sdu.showCommonListDialog(jjkList, this, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						fromIndex(position);
						sdu.dismiss();
					}
				});
				//信用卡
			}else if(type == 1){
				sdu.showCommonListDialog(xykList, this, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						fromIndex(position);
						sdu.dismiss();
					}
				});
			}
			break;
		case R.id.b_save:
			submit();
			break;
		case R.id.t_left:
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		}
	}

	private void submit() {
		// tv_type_billday holds the bare label, since both fillData and fromIndex write it without
		// a colon. Stripping colons keeps it comparable to the resource string.
		String ls_ty = tv_type_billday.getText().toString().trim().replaceAll(":", "");
		String mon = tv_ls_je.getText().toString().trim();
		// flag reflects the type found when the screen opened, not the one picked in the dialog.
		// The saveData methods compare the picked label against that original type to detect a
		// change.
		switch (flag) {
		case 1:
			saveDataOne(R.string.ls_xf,ls_ty,mon);
			break;
		case 2:
			saveDataTwo(R.string.ls_hk,ls_ty,mon);
			break;
		case 3:
			saveDataOne(R.string.ls_zc,ls_ty,mon);
			break;
		case 4:
			saveDataTwo(R.string.ls_sr,ls_ty,mon);
			break;
		default:
			break;
		}
		// An emptied remark box leaves the stored remark unchanged.
		if(!TextUtils.isEmpty(et_ls_beizhu.getText().toString().trim())){
			beanData.setRemark(et_ls_beizhu.getText().toString().trim());
		}
		// The bean is modified in place above and then written out whole.
		dbHelper.updateSms(beanData);
		Intent intent = new Intent();
		setResult(8899, intent);
		finish();
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	}
	/**
	 * Handles records that started as an expense or spend. If the label now differs from the
	 * original type, the amount moves to income and expend is zeroed; otherwise expend takes the
	 * shown amount. Example: a spend of 30 relabelled as repayment ends with income 30.0 and
	 * expend 0.0.
	 */
	private void saveDataOne(int number,String ls_type,String money){
		if(!getResources().getString(number).equals(ls_type)){
			beanData.setIncome(StringUtils.parseDouble(money));
			beanData.setExpend(0.00);
		}else{
			if(beanData.getExpend() != 0.0){
				// Re-sets expend only when the parsed amount differs from the stored one.
				if(beanData.getExpend() != StringUtils.parseDouble(money)){
					beanData.setExpend(StringUtils.parseDouble(money));
				}
			}else{
				if(!TextUtils.isEmpty(money)){
					beanData.setExpend(StringUtils.parseDouble(money));
				}
			}
		}
	}

	/**
	 * Counterpart for records that started as income or repayment: a changed label moves the
	 * amount to expend and zeroes income.
	 */
	private void saveDataTwo(int number,String ls_type,String money){
		if(!getResources().getString(number).equals(ls_type)){
			beanData.setIncome(0.00);
			beanData.setExpend(StringUtils.parseDouble(money));
		}else{
			if(beanData.getIncome() != 0.0){
				if(beanData.getIncome() != StringUtils.parseDouble(money)){
					beanData.setIncome(StringUtils.parseDouble(money));
				}
			}else{
				if(!TextUtils.isEmpty(money)){
					beanData.setIncome(StringUtils.parseDouble(money));
				}
			}
		}
	}
	/**
	 * position comes from the list dialog and must be 0 or 1 to index the two-element label
	 * arrays.
	 */
	protected void fromIndex(int position) {
		//position ==0 为支出或者消费 position ==1 为收入或者还款
		String result;
		//借记卡
		if(type == 0){
			result = jjkList[position];
		}else{
			//信用卡
			result = xykList[position];
		}
		tv_type_billday.setText(result);
		// Unlike fillData, this does not append the currency sign.
		tv_top_type.setText(result + ": ");
	}

	/**
	 * 时间显示处理
	 */
	private String formatAllTime(String time) {
		// Returns "" for an empty or null time. Otherwise time must be epoch milliseconds as a
		// decimal string, or parseLong throws.
		String re = "";
		if (!TextUtils.isEmpty(time)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日HH:mm");
			Date date = new Date(Long.parseLong(time));
			re = sdf.format(date);
			L.D("re:"+re);
		}
		return re;
	}
	
	/**
	 * 显示编辑
	 */
	private void showEdit(){
		tv_ls_je.setVisibility(View.GONE);
		iv_edit.setVisibility(View.GONE);
		et_edit_je.setVisibility(View.VISIBLE);
		iv_edit_success.setVisibility(View.VISIBLE);
		// Attached each time editing starts, replacing any previous focus listener.
		et_edit_je.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, final boolean hasFocus) {
				// The 500 ms delay lets the focus change settle before the soft keyboard is shown
				// or hidden.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager) et_edit_je
								.getContext()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (hasFocus) {
							imm.toggleSoftInput(
									0,
									InputMethodManager.SHOW_FORCED);
						} else {
							imm.hideSoftInputFromWindow(
									et_edit_je.getWindowToken(),
									0);
						}
					}
				}, 500);
			}
		});
		// Copies the current amount in so editing starts from it.
		et_edit_je.setText(tv_ls_je.getText().toString().trim());
		et_edit_je.setFocusable(true);
		et_edit_je.setFocusableInTouchMode(true);//设置触摸聚焦  
		// Requesting focus fires the listener above, which opens the soft keyboard.
		et_edit_je.requestFocus();//请求焦点
	}
	/**
	 * 显示确定编辑
	 */
	private void showEditSuccess(){
		tv_ls_je.setVisibility(View.VISIBLE);
		iv_edit.setVisibility(View.VISIBLE);
		et_edit_je.setVisibility(View.GONE);
		iv_edit_success.setVisibility(View.GONE);
		String je = et_edit_je.getText().toString().trim();
		// An empty entry keeps the previous amount.
		if(!TextUtils.isEmpty(je)){
			tv_ls_je.setText(je);
		}
	}
	
	  public boolean dispatchKeyEvent(KeyEvent event)
	    {
	      // Handles only this key code on key-down. It sets the transition before finish and
	      // returns true so the event stops here, and nothing is saved.
	      if ((event.getKeyCode() == 4) && (event.getAction() == 0)) {
	        overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	        finish();
	        return true;
	      }
	      return super.dispatchKeyEvent(event);
	    }
}
