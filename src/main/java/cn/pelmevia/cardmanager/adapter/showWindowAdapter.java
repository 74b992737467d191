/*
 * Supplies a list view with one row per bank, each row inflated from rowLayout and showing only
 * the bank name. Inflated rows are recycled through a tag holder, so the child view is looked up
 * once per row view and not on every bind.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankInfo;

import java.util.List;

/**
 * 银行列表的下拉选项（AddCardTwoActivity、DiscountActivity、AMapPOIActivity、BankSimpleRelativeDialog），每行显示银行名称
 */
public class showWindowAdapter extends BaseAdapter {

	private Context context;
	private List<BankInfo> banks;
	/**
	 * Protected so a subclass can set another row layout; that layout must still contain a
	 * TextView with id textViews, or getView fails when it sets the text.
	 */
	protected int rowLayout = R.layout.item_homemenuview;

	public showWindowAdapter(Context context, List<BankInfo> banks) {
		this.context = context;
		this.banks = banks;
	}

	@Override
	public int getCount() {
		return banks.size();
	}

	@Override
	public Object getItem(int position) {
		return banks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list above a row changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Only a fresh view needs inflating; a recycled view already carries its holder in the
		// tag.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(rowLayout, null);
			viewholder.groupItem = (TextView) convertView.findViewById(R.id.textViews);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.groupItem.setText(banks.get(position).getBank_name());
		return convertView;
	}

	private class ViewHolder {
		TextView groupItem;
	}
}
