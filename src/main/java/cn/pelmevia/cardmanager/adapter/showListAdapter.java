/*
 * Adapter over a fixed String array that shows one item_homemenuview row per string. Row views are
 * reused through a ViewHolder tag, and ids are array positions.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;

/**
 * 文字下拉选项（DiscountActivity：优惠类型、优惠状态、地区）
 */
public class showListAdapter extends BaseAdapter {

	private Context context;
	private String[] strs;

	public showListAdapter(Context context, String[] strs) {
		this.context = context;
		this.strs = strs;
	}

	@Override
	public int getCount() {
		// The array is held by reference. A null array throws here, and element changes show only
		// after notifyDataSetChanged.
		return strs.length;
	}

	@Override
	public Object getItem(int position) {
		return strs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			// Inflated without a parent, so the row root's layout params are ignored. The holder
			// is created only for new views and reused after that.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_homemenuview, null);
			viewholder.groupItem = (TextView) convertView.findViewById(R.id.textViews);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.groupItem.setText(strs[position]);
		return convertView;
	}

	private class ViewHolder {
		TextView groupItem;
	}
}
