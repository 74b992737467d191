/*
 * Builds the cells of a two-column grid of bank SMS summaries from a list of BankSmsWD items that
 * the caller passes in. getView picks a corner or edge background from the item's position and
 * whether the list length is even, then sets a logo with a fallback drawable, the filtered SMS
 * text, and either the WD value in red or the AL value in another color. Views are recycled
 * through a ViewHolder stored as each cell's tag.
 */
package cn.pelmevia.cardmanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankSmsWD;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.util.List;

public class MessageGridAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Kept by reference, so items the caller adds or removes show once the adapter is told to
	 * redraw.
	 */
	private List<BankSmsWD> banksms;
	private Context context;

	public MessageGridAdapter(Context context, List<BankSmsWD> banksms) {
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.banksms = banksms;

	}

	@Override
	public int getCount() {
		return banksms.size();
	}

	@Override
	public Object getItem(int position) {
		return banksms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Inflation and findViewById run only for a new cell; a recycled cell reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.item_message_gridview, null);
			holder = new ViewHolder();
			holder.name_btn = (TextView) convertView.findViewById(R.id.name_btn);
			holder.sms_tv = (TextView) convertView.findViewById(R.id.sms_tv);
			holder.itembg_ll = (LinearLayout) convertView.findViewById(R.id.itembg_ll);
			holder.logo_iv = (ImageView) convertView.findViewById(R.id.logo_iv);
			holder.message_view = (TextView) convertView.findViewById(R.id.message_view);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With 6 items, positions 0 and 1 take the top corners, 4 bottom-left and 5 bottom-right,
		// while 2 and 3 take the left and right edges. With 5 items, 4 takes bottom-left and 3
		// falls through to the right edge. Positions 0 and 1 are tested first, so in a list of one
		// or two items they get top corners rather than bottom ones.
		if (banksms != null && banksms.size() > 0) {
			// 1.判断是那种布局
			if(position == 0){// 左上角
				holder.itembg_ll.setBackgroundResource(R.drawable.msg_lefttop_c);
			}else if(position == 1) {// 右上角
				holder.itembg_ll.setBackgroundResource(R.drawable.msg_righttop_c);
			}else if(position == banksms.size()-1 && banksms.size()%2 == 0) {// 右下角
				holder.itembg_ll.setBackgroundResource(R.drawable.msg_rightbottom_c);
			} else if(position == banksms.size()-1 && banksms.size()%2 != 0) {// 左下角
				holder.itembg_ll.setBackgroundResource(R.drawable.msg_leftbottom_c);
			} else if(position == banksms.size()-2  && banksms.size()%2 == 0) {// 左下角
				holder.itembg_ll.setBackgroundResource(R.drawable.msg_leftbottom_c);
			} else if(position%2 == 0) {// 左边
				holder.itembg_ll.setBackgroundResource(R.drawable.msg_left_c);
			} else {// 右边
				holder.itembg_ll.setBackgroundResource(R.drawable.msg_right_c);
			}
			// 2.设置卡的logo
			int ResId = Ka360Helper.getDrawable(context, banksms.get(position).getLogo());
			// Zero is never a valid resource id, so a zero result falls back to the default b_gd
			// logo.
			if (ResId != 0) {
				holder.logo_iv.setImageResource(ResId);
			}else{
				holder.logo_iv.setImageResource(R.drawable.b_gd);
			}
			
			holder.name_btn.setText(banksms.get(position).getBank_name());
			// 3.设置短信内容
			String filterStr = StringUtils.ToDBC(StringUtils.StringFilter(banksms.get(position).getSms()));
			holder.sms_tv.setText(filterStr);
			// 4.余额
			if(banksms.get(position).getWD()<=0) {
				holder.message_view.setText(banksms.get(position).getAL()+"");
				holder.message_view.setTextColor(ResourceUtils.getColorResource(context, R.color.transfer_nologin_1));
			}else{
				holder.message_view.setText(banksms.get(position).getWD()+"");
				holder.message_view.setTextColor(ResourceUtils.getColorResource(context, R.color.red));
			}
		}
		return convertView;
	}

	class ViewHolder {
		private TextView name_btn; // 名称
		private TextView sms_tv; // 短信
		private LinearLayout itembg_ll; // 位置布局
		private ImageView logo_iv; // logo
		private TextView message_view; // 余额
	}
}
