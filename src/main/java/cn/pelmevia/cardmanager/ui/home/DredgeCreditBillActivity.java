/*
 * Lists a fixed set of bank names, each with a logo and SMS/phone icons, and opens
 * BankControllerActivity with the chosen server's id when an icon is tapped. onCreate builds the
 * bank array first, then fills maps from DBHelper.queryDredgeParseMail using that array and the
 * current provider. The adapter, which reads both, is attached only after both are set. Its count
 * and order follow the array, and each row looks up its BankServer list in maps by the bank name
 * at that position.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankServer;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.server.BankControllerActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import java.util.List;
import java.util.Map;

public class DredgeCreditBillActivity extends Ka360Activity implements View.OnClickListener{
	/**
	 * Maps a bank name to its BankServer entries; getView reads the first entry of each list for
	 * the logo.
	 */
	private Map<String, List<BankServer>> maps = null;
	/**
	 * Row source for the adapter; getCount returns 0 while this is still null.
	 */
	private String[] strings = null;
	private DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dredge_credit_activity);
		dbHelper = DBHelper.getInstance(getApplicationContext());
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.electron_bill_dredge));
		strings = new String[]{"中国银行","农业银行","工商银行","建设银行","北京银行","中信银行","兴业银行","平安银行","民生银行","广发银行","交通银行"};
		// The query runs once here, so the list is not refreshed while the activity stays open.
		maps = dbHelper.queryDredgeParseMail(strings,Ka360Helper.getProvider(this));
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new MyAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			// Called right after finish so the closing uses the reverse transition animations.
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		}
	}
	/**
	 * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		TextView tv_bankname;
		ImageView iv_sms;
		ImageView iv_phone;
		ImageView iv_logo;
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return strings == null ? 0 : strings.length;
		}

		@Override
		public Object getItem(int position) {
			return strings[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dredge_credit_item, null);
				holder.tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
				holder.iv_sms = (ImageView) convertView.findViewById(R.id.iv_sms);
				holder.iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are set on every bind, not only on inflate, so a recycled row's icons
			// capture the current position rather than the one the row was first built for.
			holder.iv_sms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(DredgeCreditBillActivity.this, BankControllerActivity.class);
					// With a single server, its id is sent whatever its is_tel value. With
					// several, the first entry whose is_tel is 1 is chosen, and if none matches,
					// the activity starts without server_id.
					List<BankServer> bss = maps.get(strings[position]);
					if(bss.size() == 1){
						intent.putExtra("server_id", bss.get(0).getServer_id());
					}else if(bss.size() > 1){
						for (BankServer bs : bss) {
							// 0表示电话
							if(bs.getIs_tel() == 1){
								intent.putExtra("server_id", bs.getServer_id());
								break;
							}
						}
					}
					startActivity(intent);
				}
			});
			holder.iv_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(DredgeCreditBillActivity.this, BankControllerActivity.class);
					// Mirrors the SMS handler but picks the first entry whose is_tel is 0.
					List<BankServer> bss = maps.get(strings[position]);
					if(bss.size() == 1){
						intent.putExtra("server_id", bss.get(0).getServer_id());
					}else if(bss.size() > 1){
						for (BankServer bs : bss) {
							// 0表示电话
							if(bs.getIs_tel() == 0){
								intent.putExtra("server_id", bs.getServer_id());
								break;
							}
						}
					}
					startActivity(intent);
				}
			});
			String bankName = strings[position];
			List<BankServer> bss = maps.get(bankName);
			holder.tv_bankname.setText(strings[position]);
			// The logo comes from the first server in the list, so a bank with several entries
			// shows that entry's logo.
			int logoInt = Ka360Helper.getDrawable(DredgeCreditBillActivity.this, bss.get(0).getLogo());
			holder.iv_logo.setImageResource(logoInt);
			// Two or more entries show both icons. A single entry shows only the icon matching its
			// is_tel, using INVISIBLE so the row keeps its layout space.
			if(bss.size() > 1){
				holder.iv_sms.setVisibility(View.VISIBLE);
				holder.iv_phone.setVisibility(View.VISIBLE);
			}else if(bss.size() == 1){
				if(bss.get(0).getIs_tel() == 0){// 电话
					holder.iv_sms.setVisibility(View.INVISIBLE);
					holder.iv_phone.setVisibility(View.VISIBLE);
				}else{
					holder.iv_sms.setVisibility(View.VISIBLE);
					holder.iv_phone.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
		
	}
}
