/*
 * Binds BankFiveInsurance rows into a calculator table, each row inflated from item_calculator_wx
 * with a name, personal and company rate inputs, and their computed values. The layout depends on
 * position: rows 0 to 2 and row 5 show both the personal and company shares, rows 3 and 4 show the
 * company share only, and row 5 gets the bottom background. Child views are cached in a ViewHolder
 * kept as the row's tag. Values are formatted to one decimal, zero is written as a fixed "0.0",
 * and clear() empties the shared list in place.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankFiveInsurance;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 计算器  五险一金
 */

public class CalculatorWXListViewAdapter extends BaseAdapter {
	/**
	 * "###.0" keeps one fractional digit and forces no integer digit, so 1234.56 gives "1234.6"
	 * but 0 would give ".0". That is why zero values are written as "0.0" separately below.
	 */
	DecimalFormat df2 = new DecimalFormat("###.0");

	private LayoutInflater mInflater;

	private ArrayList<BankFiveInsurance> mNetable;

	/**
	 * This constructor leaves mInflater and mNetable null. Only the two-argument constructor sets
	 * the inflater and the list that the other methods read.
	 */
	public CalculatorWXListViewAdapter() {
	}

	public CalculatorWXListViewAdapter(Context context,ArrayList<BankFiveInsurance> netables) {
		this.mInflater =  LayoutInflater.from(context);
		this.mNetable = netables;
	}

	@Override
	public int getCount() {
		return mNetable.size();
	}

	@Override
	public Object getItem(int position) {
		return mNetable.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds a row's child views so findViewById runs once per inflated row. Reused rows fetch the
	 * holder back through the view tag.
	 */
	class ViewHolder{
		private TextView name;
		private EditText rateself;
		private TextView valueself;
		
		private EditText ratecom;
		private TextView valuecom;
		
		private TextView ratecom_tv;
		private TextView rateself_tv;
		private RelativeLayout body;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_calculator_wx, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.rateself = (EditText) convertView.findViewById(R.id.rateself);
			viewHolder.valueself = (TextView) convertView.findViewById(R.id.valueself);
			viewHolder.ratecom = (EditText) convertView.findViewById(R.id.ratecom);
			viewHolder.valuecom = (TextView) convertView.findViewById(R.id.valuecom);
			viewHolder.ratecom_tv = (TextView) convertView.findViewById(R.id.ratecom_tv);
			viewHolder.rateself_tv = (TextView) convertView.findViewById(R.id.rateself_tv);
			viewHolder.body = (RelativeLayout) convertView.findViewById(R.id.body);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(mNetable!=null && mNetable.size()>0){
			BankFiveInsurance netable = mNetable.get(position);
			viewHolder.name.setText(netable.getName());
			// Both rate inputs and the self value are made visible again first, because positions
			// 3 and 4 hide rateself and valueself and the row may be recycled.
			viewHolder.rateself.setVisibility(View.VISIBLE);
			viewHolder.ratecom.setVisibility(View.VISIBLE);
			viewHolder.valueself.setVisibility(View.VISIBLE);
			
			// A position above 5 matches no case, so such a row gets only its name and the
			// visibility reset above.
			switch (position) {
			case 0:
			case 1:
			case 2:
				viewHolder.body.setBackgroundResource(R.drawable.set_mid_n);
				// Rates become text through string concatenation, so they appear in their default
				// string form and do not pass through df2.
				viewHolder.rateself.setText(""+netable.getRateSelf());
				viewHolder.ratecom_tv.setVisibility(View.VISIBLE);
				viewHolder.rateself_tv.setVisibility(View.VISIBLE);
				if(netable.getValueSelf()==0){
					viewHolder.valueself.setText("0.0");
				}else{
					viewHolder.valueself.setText(df2.format(netable.getValueSelf()));
				}
				
				viewHolder.ratecom.setText(""+netable.getRateCom());
				if(netable.getValueCom()==0){
					viewHolder.valuecom.setText("0.0");
				}else{
					viewHolder.valuecom.setText(df2.format(netable.getValueCom()));
				}
				break;
		
			case 3:
			case 4:
				viewHolder.body.setBackgroundResource(R.drawable.set_mid_n);
				// Rows 3 and 4 have only a company share. valueself is hidden here and shown
				// again before the switch when the row is reused.
				viewHolder.rateself.setVisibility(View.GONE);
				viewHolder.valueself.setVisibility(View.GONE);
				// ratecom_tv is not hidden here, so the company rate label stays visible on rows 3
				// and 4.
				viewHolder.rateself_tv.setVisibility(View.GONE);
				
				viewHolder.ratecom.setText(""+netable.getRateCom());
				if(netable.getValueCom()==0){
					viewHolder.valuecom.setText("0.0");
				}else{
					viewHolder.valuecom.setText(df2.format(netable.getValueCom()));
				}
				
				break;
			case 5:
				viewHolder.body.setBackgroundResource(R.drawable.set_bottom_n);
				viewHolder.rateself.setText(""+netable.getRateSelf());
				viewHolder.ratecom_tv.setVisibility(View.VISIBLE);
				viewHolder.rateself_tv.setVisibility(View.VISIBLE);
				if(netable.getValueSelf()==0){
					viewHolder.valueself.setText("0.0");
				}else{
					viewHolder.valueself.setText(df2.format(netable.getValueSelf()));
				}
				
				viewHolder.ratecom.setText(""+netable.getRateCom());
				if(netable.getValueCom()==0){
					viewHolder.valuecom.setText("0.0");
				}else{
					viewHolder.valuecom.setText(df2.format(netable.getValueCom()));
				}
				break;
			}
		}
		return convertView;
	}

	/**
	 * Empties the list the adapter shares with its caller, in place. The caller still has to call
	 * notifyDataSetChanged for the view to drop the rows.
	 */
	public void clear() {
		if (mNetable != null) {
			mNetable.clear();
		}
	}

}
