/*
 * Feeds an ExpandableListView with transfer records grouped by month. Each group is a
 * TransferHistoryTime, and its rows are the TransferHistory list that childlist holds under a key
 * built from that group's year and month. getGroupCount and getChildrenCount size the list from
 * groupList and the matching child list. getGroupView draws a month header with a row count, an
 * amount total, a month badge, an expand arrow and a year divider, while getChildView draws one
 * record with alternating backgrounds and a status color. flag_position is set from outside and,
 * together with the expanded state, picks the header arrow.
 */
package cn.pelmevia.cardmanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.TransferHistory;
import cn.pelmevia.cardmanager.bean.TransferHistoryTime;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransferHistoryAdapter extends BaseExpandableListAdapter {

	/**
	 * 上下文对象
	 */
	private Context context; 
	/**
	 * 获取系统布局加载器
	 */
	private LayoutInflater layoutInflater;
	/**
	 * 一级菜单list集合
	 */
	private List<TransferHistoryTime> groupList;
	/**
	 * 二级菜单list集合
	 */
	private HashMap<String, ArrayList<TransferHistory>> childlist;
	
	/**
	 * Position of the group whose header may show the up arrow. The initial -1 matches no group,
	 * because group positions start at 0. It takes effect only while that group is also expanded,
	 * as getGroupView shows.
	 */
	private int flag_position = -1;
	
	/**
	 * Read only for a group whose own color flag is still -1: true stores 0 in that group and
	 * false stores 1. Changing it later leaves groups that were already drawn as they are.
	 */
	public boolean isChangeColor = true;

	/**
	 * Keeps the given list and map by reference, so the caller's later changes reach the adapter.
	 * Every group in groupList needs an entry in childlist under its year-month key, because the
	 * count and view methods call size() on that entry.
	 */
	public TransferHistoryAdapter(Context context,
			List<TransferHistoryTime> groupList,
			HashMap<String, ArrayList<TransferHistory>> childlist) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.groupList = groupList;
		this.childlist = childlist;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The key is the year and month number, for example March 2026 gives "2026-3" and not
		// "2026-03". A missing key makes this throw.
		return childlist.get(groupList.get(groupPosition).getYear()+"-"+groupList.get(groupPosition).getMonth()).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are the plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout_* attributes on the XML root are not
			// applied. After that the view is reused through convertView.
			convertView = layoutInflater.inflate(R.layout.item_transferhistory_child,null);
		}
		
		TextView child_name = (TextView) convertView.findViewById(R.id.child_name);
		TextView child_money = (TextView) convertView.findViewById(R.id.child_money);
		TextView child_time = (TextView) convertView.findViewById(R.id.child_time);
		TextView child_state = (TextView) convertView.findViewById(R.id.child_state);
		LinearLayout backgroup = (LinearLayout) convertView.findViewById(R.id.backgroup);
		View huei_xin = convertView.findViewById(R.id.huei_xin);
		// The dimension resource in pixels, truncated from float to int.
		int dimen = (int)context.getResources().getDimension(R.dimen.huei_xin);
		
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) huei_xin.getLayoutParams(); 
		// Even rows (0, 2, 4...) get the down background and a margin of dimen on both sides of
		// huei_xin. Odd rows get the up background and zero margins.
		if(childPosition%2==0){
			backgroup.setBackgroundResource(R.drawable.transfer_child_backgroup_down);
			linearParams.setMargins(dimen, 0, dimen, 0);
		}else{
			linearParams.setMargins(0, 0, 0, 0); 
			huei_xin.setLayoutParams(linearParams);
			backgroup.setBackgroundResource(R.drawable.transfer_child_backgroup_up);
		}
		
		ImageView backgroup_up = (ImageView) convertView.findViewById(R.id.backgroup_up);
		ImageView backgroup_down = (ImageView) convertView.findViewById(R.id.backgroup_down);
		
		// The first row shows only the top image, the last row only the bottom image, and rows
		// between show neither. A group with one row is both first and last; the first branch
		// wins, so that row gets only the top image.
		if(childPosition == 0){
			backgroup_up.setVisibility(View.VISIBLE);
			backgroup_down.setVisibility(View.GONE);
		}else if(childPosition == childlist.get(groupList.get(groupPosition).getYear()+"-"+groupList.get(groupPosition).getMonth()).size()-1){
			backgroup_up.setVisibility(View.GONE);
			backgroup_down.setVisibility(View.VISIBLE);
		}else{
			backgroup_up.setVisibility(View.GONE);
			backgroup_down.setVisibility(View.GONE);
		}
		
		TransferHistory th = (TransferHistory) getChild(groupPosition, childPosition);
		child_name.setText(th.getInUserName());
		// The amount string from the record follows the currency prefix as it is, with no number
		// formatting here.
		child_money.setText(context.getResources().getString(R.string.bule_expend_rmb)+th.getAmount());
		child_time.setText(th.getTransTime());
		
		// The status text is compared with three string resources to pick its color. A description
		// that matches none of them leaves the text color the view already has.
		if(ResourceUtils.getStrResource(context, R.string.account_transfer_scuess).equals(th.getTransStatusDesc())){
			child_state.setTextColor(ResourceUtils.getColorResource(context, R.color.transfer_sucess));
		}else if(ResourceUtils.getStrResource(context, R.string.account_transfer_failure).equals(th.getTransStatusDesc())){
			child_state.setTextColor(ResourceUtils.getColorResource(context, R.color.transfer_failure));
		}else if(ResourceUtils.getStrResource(context, R.string.account_transfer_progress).equals(th.getTransStatusDesc())){
			child_state.setTextColor(ResourceUtils.getColorResource(context, R.color.transfer_progress));
		} 
		child_state.setText(th.getTransStatusDesc());
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Row count of the group, which bounds the childPosition values the list passes to
		// getChild and getChildView.
		return childlist.get(groupList.get(groupPosition).getYear()+"-"+groupList.get(groupPosition).getMonth()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.item_transferhistory_father, null);
		}
		RelativeLayout father_rl = (RelativeLayout) convertView.findViewById(R.id.father_rl);
		TextView father_tv = (TextView) convertView.findViewById(R.id.father_tv);
		ImageView father_image = (ImageView) convertView.findViewById(R.id.father_image);
		FrameLayout transfer_year = (FrameLayout) convertView.findViewById(R.id.transfer_year);
		TextView year_befores = (TextView) convertView.findViewById(R.id.year_befores);
		TextView year_afters = (TextView) convertView.findViewById(R.id.year_afters);
		TextView limit_text = (TextView) convertView.findViewById(R.id.limit_text);
		TextView number = (TextView) convertView.findViewById(R.id.number);
		
		TransferHistoryTime months = (TransferHistoryTime) getGroup(groupPosition);
		ArrayList<TransferHistory> list = childlist.get(groupList.get(groupPosition).getYear()+"-"+groupList.get(groupPosition).getMonth());
		// The header shows how many records the month has.
		number.setText(list.size()+"");
		
		// Sums the amounts as doubles; an amount that is null or not a number makes parseDouble
		// throw, and the header is not drawn. For example, "12.5" and "0.3" give about 12.8, which
		// "#0.00" turns into "12.80". A total of 0.5 becomes "0.50", because the 0 before the
		// point forces a leading digit.
		double limit = 0.0;
		for (int j = 0; j < list.size(); j++) {
			double list_amount = Double.parseDouble(list.get(j).getAmount());
			limit = limit + list_amount;
		}
		DecimalFormat formater = new DecimalFormat("#0.00");
		String data_money = context.getResources().getString(R.string.account_data);
		// The formatted total goes into the account_data string resource, which needs one
		// placeholder that accepts a string.
		String limit_money = String.format(data_money,formater.format(limit));
		limit_text.setText(limit_money);
		
		// -1 marks a group whose flag was never set. Fixing it on the first draw keeps the same
		// year-divider colors for that group on every later redraw.
		if(months.isChangeColor()==-1){
			months.setChangeColor(isChangeColor?0:1);
		}
		
		int month_time =  months.getMonth();
		// Months below 10 get a leading zero, so 3 shows as "03" and 11 as "11".
		if(month_time<10){
			father_tv.setText("0"+month_time);
		}else{
			father_tv.setText(month_time+"");
		}
		// Each month from 1 to 12 has its own badge color. Any other value leaves the badge
		// background as it was.
		if(12 == month_time){
			father_tv.setBackgroundResource(R.color.transfer_history_color_12);
		}else if(11 == month_time){
			father_tv.setBackgroundResource(R.color.transfer_history_color_11);
		}else if(10 == month_time){
			father_tv.setBackgroundResource(R.color.transfer_history_color_10);
		}else if(9 == month_time){
			father_tv.setBackgroundResource(R.color.transfer_history_color_9);
		}else if(8 == month_time){
			father_tv.setBackgroundResource(R.color.transfer_history_color_8);
		}else if(7 == month_time){
			father_tv.setBackgroundResource(R.color.transfer_history_color_7);
		}else if(6 == month_time){
			father_tv.setBackgroundResource(R.color.transfer_history_color_6);
		}else if(5 == month_time){
			father_tv.setBackgroundResource(R.color.transfer_history_color_5);
		}else if(4 == month_time){
			father_tv.setBackgroundResource(R.color.transfer_history_color_4);
		}else if(3 == month_time){
			father_tv.setBackgroundResource(R.color.transfer_history_color_3);
		}else if(2 == month_time){
			father_tv.setBackgroundResource(R.color.transfer_history_color_2);
		}else if(1 == month_time){
			father_tv.setBackgroundResource(R.color.transfer_history_color_1);
		}
		
		if(months.isChangeColor()==1){
			father_rl.setBackgroundResource(R.color.white);
		}else{
			father_rl.setBackgroundResource(R.color.white);
		}
		
		// The up arrow and the hidden separator line need both conditions: this group is
		// flag_position and it is expanded. A collapsed group always ends with the down arrow and
		// a visible line, because the check below overrides the first branch.
		if (groupPosition==flag_position){
			father_image.setBackgroundResource(R.drawable.ls_group_up);
			convertView.findViewById(R.id.transfer_father_line).setVisibility(View.GONE);
		}else{
			father_image.setBackgroundResource(R.drawable.ls_group_jt);
			convertView.findViewById(R.id.transfer_father_line).setVisibility(View.VISIBLE);
		}
		if(!isExpanded){
			father_image.setBackgroundResource(R.drawable.ls_group_jt);
			convertView.findViewById(R.id.transfer_father_line).setVisibility(View.VISIBLE);
		}
		
		// A year divider is shown when this group's year differs from the previous group's. Group
		// 0 hides it, since a recycled view may still show one.
		if(groupPosition>0){
			TransferHistoryTime beforeTime = (TransferHistoryTime) getGroup(groupPosition-1);
			if(beforeTime.getYear() != months.getYear()){
				transfer_year.setVisibility(View.VISIBLE);
				year_befores.setText(beforeTime.getYear()+"");
				year_afters.setText(months.getYear()+"");
				
				// The two year labels swap colors according to this group's fixed flag. With 1,
				// the previous group's year gets the group_2 color and this year gets group_1;
				// with 0 it is the reverse.
				if(months.isChangeColor()==1){
					year_befores.setTextColor(ResourceUtils.getColorResource(context, R.color.transfer_group_2_text));
					year_afters.setTextColor(ResourceUtils.getColorResource(context, R.color.transfer_group_1_text));
				}else{
					year_befores.setTextColor(ResourceUtils.getColorResource(context, R.color.transfer_group_1_text));
					year_afters.setTextColor(ResourceUtils.getColorResource(context, R.color.transfer_group_2_text));
				}
			}else{
				transfer_year.setVisibility(View.GONE);
			}
		}else{
			transfer_year.setVisibility(View.GONE);
		}
			
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public int getFlag_position() {
		return flag_position;
	}

	/**
	 * Setting the position does not redraw anything by itself. The new value shows on the next
	 * getGroupView call, for example after notifyDataSetChanged.
	 */
	public void setFlag_position(int flag_position) {
		this.flag_position = flag_position;
	}

}
