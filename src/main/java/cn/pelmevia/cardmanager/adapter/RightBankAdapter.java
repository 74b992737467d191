/*
 * Lists a bank's service types from a SparseArray. Each row shows a name and one or two image
 * buttons whose background depends on a two-character tc code. Each button's tag holds a server
 * id; the shared click listener reads it back, logs a statistics event with the bank id, and
 * starts BankControllerActivity with that id. Rows are read by index with valueAt, so they follow
 * the SparseArray's ascending key order.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankServerSimple;
import cn.pelmevia.cardmanager.bean.BankServerType;
import cn.pelmevia.cardmanager.ui.server.BankControllerActivity;
import cn.pelmevia.cardmanager.utils.StatisticsUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.util.List;

public class RightBankAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	/**
	 * tc codes matched in getView and showMsgORTel to choose button order and drawables.
	 */
	private static final String _00 = "00";
	private static final String _01 = "01";
	private static final String _10 = "10";
	private static final String _11 = "11";

	private int bank_id;
	private Context context;
	private SparseArray<BankServerSimple> bsses;

	public RightBankAdapter(Context context, SparseArray<BankServerSimple> bsses, int bank_id) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.bank_id = bank_id;
		this.bsses = bsses;
		this.context = context;
	}

	@Override
	public int getCount() {
		return bsses.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than a BankServerSimple.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_arearight_bank_server, null);
			viewHolder = new ViewHolder();
			viewHolder.bank_right_tv = (TextView) convertView.findViewById(R.id.bank_right_tv);
			viewHolder.iconleft_iv = (ImageButton) convertView.findViewById(R.id.iconleft_iv);
			viewHolder.iconright_iv = (ImageButton) convertView.findViewById(R.id.iconright_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//判断银行按钮是否为空
		BankServerSimple bss = bsses.valueAt(position);
		String name  = bss.getServer_type_name();
		if(StringUtils.isNotEmpty(name)){
			viewHolder.bank_right_tv.setText(name);
		}else{
			viewHolder.bank_right_tv.setText(context.getResources().getString(R.string.server_bank_no));
		}
		List<BankServerType> bankserver = bss.getBstes();
		// 判断是否分别显示，信息，电话
		if (bankserver.size() == 2) {
			viewHolder.iconleft_iv.setVisibility(View.VISIBLE);
			String tc0 = bankserver.get(0).getTc();
			String tc1 = bankserver.get(1).getTc();
			
			int server_id_1 = bankserver.get(1).getServer_id();
			int server_id_0 = bankserver.get(0).getServer_id();
			

			// 调整正确顺序
			if (_00.equals(tc0) && _01.equals(tc1)) {
				showMsgORTel(viewHolder.iconleft_iv, tc1,server_id_1);
				showMsgORTel(viewHolder.iconright_iv, tc0, server_id_0);
			} else {
				showMsgORTel(viewHolder.iconleft_iv, tc0, server_id_0);
				showMsgORTel(viewHolder.iconright_iv, tc1, server_id_1);
			}
		} else {
			viewHolder.iconleft_iv.setVisibility(View.GONE);
			String tc = bankserver.get(0).getTc();
			showMsgORTel(viewHolder.iconright_iv, tc, bankserver.get(0).getServer_id());
		}

		viewHolder.iconleft_iv.setOnClickListener(onClick);
		viewHolder.iconright_iv.setOnClickListener(onClick);
		return convertView;
	}

	//信息和电话按钮显示
	private void showMsgORTel(ImageButton view, String tc, int server_id) {
		
		// "11" and "10" share the same message drawable. An unmatched code leaves a recycled
		// button's old background but still updates its tag.
		if (_01.equals(tc)) {
			view.setBackgroundResource(R.drawable.tel_xyk_c);
		} else if (_11.equals(tc)) {
			view.setBackgroundResource(R.drawable.msg_yinhang_c);
		} else if (_00.equals(tc)) {
			view.setBackgroundResource(R.drawable.tel_jjk_c);
		} else if (_10.equals(tc)) {
			view.setBackgroundResource(R.drawable.msg_yinhang_c);
		}
		// The tag is the boxed server id that onClick converts back with parseInteger.
		view.setTag(server_id);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("server_id", StringUtils.parseInteger(v.getTag()));
			// The event carries the current bank_id and the tapped button's server id as strings.
			StatisticsUtils.onEvent(context, "1", "40000", String.valueOf(bank_id), String.valueOf(v.getTag()));
			intent.setClass(context, BankControllerActivity.class);
			context.startActivity(intent);
		}
	};

	private class ViewHolder {
		TextView bank_right_tv; // 银行按钮
		ImageButton iconleft_iv; // 左侧按钮。点击
		ImageButton iconright_iv; // 右侧按钮。点击
	}

	public int getBank_id() {
		return bank_id;
	}

	/**
	 * Changes only the bank id sent with later click events; rows are not redrawn.
	 */
	public void setBank_id(int bank_id) {
		this.bank_id = bank_id;
	}

}
