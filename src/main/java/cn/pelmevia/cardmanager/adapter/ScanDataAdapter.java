/*
 * Shows saved bill email accounts as a stacked list; each row has a status icon and line, plus an
 * expander that reveals edit and delete actions. The point field records the one expanded row, and
 * clicks change it and call notifyDataSetChanged so getView redraws every row from it. Delete
 * removes the entry from DBHelper and from the list, and tells the listener first when it is the
 * last entry. Edit starts EditMailActivity for a result with request code 300 and collapses the
 * row.
 */
package cn.pelmevia.cardmanager.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.home.EditMailActivity;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScanDataAdapter extends BaseAdapter {

	/**
	 * Index of the single expanded row, or -1 when none is; getView compares it with each
	 * position.
	 */
	private int point = -1;
	private Activity context;
	private List<BillEmail> list;
	private DBHelper dbhelper;
	private changceStateListener listener;
	
	public ScanDataAdapter(Activity context, List<BillEmail> list, changceStateListener listener) {
		this.context = context;
		this.list = list;
		dbhelper = DBHelper.getInstance(context);
		this.listener = listener;
	}

	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({"InflateParams", "SimpleDateFormat"}) 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No holder is kept, so every bind looks up its child views again.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.scan_mail_data, null);		
		}
		RelativeLayout rela = (RelativeLayout) convertView.findViewById(R.id.rela);
		ImageView backgroup_up = (ImageView) convertView.findViewById(R.id.backgroup_up);
		ImageView backgroup_down = (ImageView) convertView.findViewById(R.id.backgroup_down);
		View huei_xin = convertView.findViewById(R.id.huei_xin);
		// getDimension gives pixels as a float; the cast drops the fraction.
		int dimen = (int) context.getResources().getDimension(R.dimen.huei_xin);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) huei_xin.getLayoutParams();
	
		// Position 0 shows the top cap and the last position the bottom cap. In a one-item list
		// the first test wins, so only the top cap shows.
		if(position == 0){
				backgroup_up.setVisibility(View.VISIBLE);
				backgroup_down.setVisibility(View.GONE);
			}else if(position == list.size() - 1){
				backgroup_up.setVisibility(View.GONE);
				backgroup_down.setVisibility(View.VISIBLE);
			}else{
				backgroup_up.setVisibility(View.GONE);
				backgroup_down.setVisibility(View.GONE);
			}

		final TextView mail_address = (TextView) convertView.findViewById(R.id.mail_address);
		final TextView edit_mail = (TextView) convertView.findViewById(R.id.edit_mail);
		final TextView delete_mail = (TextView) convertView.findViewById(R.id.delete_mail);
		final RelativeLayout image_point = (RelativeLayout) convertView.findViewById(R.id.image_point);
		final ImageView edit_mail_xin = (ImageView) convertView.findViewById(R.id.edit_mail_xin);
		final ImageView scan_mail_xin = (ImageView) convertView.findViewById(R.id.scan_mail_xin);
		final TextView mail_type = (TextView) convertView.findViewById(R.id.mail_type);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		
		// Even rows get the down background and a divider inset by dimen on both sides, odd rows
		// the up background and no inset. The last row's divider is then always flush, so with 4
		// items only rows 0 and 2 are inset.
		if(position % 2 == 0){
			rela.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transfer_child_backgroup_down));
			linearParams.setMargins(dimen, 0, dimen, 0); 
		}else{
			linearParams.setMargins(0, 0, 0, 0); 
			huei_xin.setLayoutParams(linearParams);
			rela.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transfer_child_backgroup_up));
		}
		if(position == list.size() - 1){
			linearParams.setMargins(0, 0, 0, 0); 
			huei_xin.setLayoutParams(linearParams);
		}

		final BillEmail email = list.get(position);
		mail_address.setText(email.getEmail());
		
		int type = email.getType();
		// Type 0 shows the last import time as yyyy.MM.dd after the last_update_time_mail_bill
		// label, with the sure icon. Types 1 and 2 show the problem icon with their own message.
		// Any other type leaves the recycled row's icon and text as they were.
		if(type == 0){
			String upadate = context.getResources().getString(R.string.last_update_time_mail_bill);
			long time = email.getLast_import_time();
			Date date =new Date(time);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
			String times = formatter.format(date);
			if(StringUtils.isNotEmpty(times)){
				mail_type.setVisibility(View.VISIBLE);
				mail_type.setText(upadate + times);
			}else{
				mail_type.setVisibility(View.GONE);
			}
			image.setBackgroundResource(R.drawable.scansmsmail_sure);
		}else if(type == 1){
			image.setBackgroundResource(R.drawable.scansmsmail_problem);
			mail_type.setVisibility(View.VISIBLE);
			mail_type.setText(context.getResources().getString(R.string.scan_mail_http_1));
			
		}else if(type == 2){
			image.setBackgroundResource(R.drawable.scansmsmail_problem);
			mail_type.setVisibility(View.VISIBLE);
			mail_type.setText(context.getResources().getString(R.string.scan_mail_http_2));
		}
		
		image_point.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the expanded row collapses it; tapping another row moves the expansion
				// there.
				if(point == position){
					point = -1;
				}else{
					point = position;
				}
				notifyDataSetChanged();
			}
		});
	
		delete_mail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delete_mail.setTextColor(context.getResources().getColor(R.color.scan_mail_delete_p));
					long id = email.getId();
					// The listener hears true before the removal, while this is still the only
					// entry.
					if(list.size() == 1 ){
						listener.changceState(true);
					}
					dbhelper.deleteBillEmail(id + "");
					// Removes by the position captured at bind; the redraw that follows rebinds
					// every row with fresh positions.
					list.remove(position);
					notifyDataSetChanged();
			}
		});
		
		edit_mail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit_mail.setTextColor(context.getResources().getColor(R.color.scan_mail_edit_p));
				Intent intent = new Intent(context, EditMailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("email", email);
				intent.putExtras(bundle);
				context.startActivityForResult(intent, 300);
				// Collapses the row right after launching the editor; the result is handled by the
				// activity through request code 300.
				point = -1;
				notifyDataSetChanged();
			}
		});
		
		mail_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Collapses this row's views directly without changing point, so the next redraw
				// expands it again if point still equals this position.
				if(edit_mail_xin.getVisibility() == View.VISIBLE && edit_mail.getVisibility() == View.VISIBLE){
					edit_mail_xin.setVisibility(View.GONE);
					scan_mail_xin.setVisibility(View.GONE);
					image_point.setVisibility(View.VISIBLE);
					edit_mail.setVisibility(View.GONE);
					delete_mail.setVisibility(View.GONE);
				}
			}
		});
		
		
		
		// Set last so the row's expanded or collapsed look always matches point after each redraw.
		if(point == position){
			image_point.setVisibility(View.GONE);
			edit_mail_xin.setVisibility(View.VISIBLE);
			scan_mail_xin.setVisibility(View.VISIBLE);
			edit_mail.setVisibility(View.VISIBLE);
			delete_mail.setVisibility(View.VISIBLE);
		}else{
			edit_mail_xin.setVisibility(View.GONE);

			scan_mail_xin.setVisibility(View.GONE);
			image_point.setVisibility(View.VISIBLE);
			edit_mail.setVisibility(View.GONE);
			delete_mail.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public int getPoint() {
		return point;
	}

	/**
	 * Takes effect only on the next redraw; nothing here calls notifyDataSetChanged.
	 */
	public void setPoint(int point) {
		this.point = point;
	}
	
	/**
	 * Told true when the last saved email is about to be deleted.
	 */
	public interface changceStateListener{
		public void changceState(boolean state);
	}
}
