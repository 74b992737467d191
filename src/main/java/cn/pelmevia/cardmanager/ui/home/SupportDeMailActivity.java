/*
 * Lists the mail services whose bills can be parsed. onCreate loads them once from DBHelper and
 * shows each as a name and a bracketed domain through an inner BaseAdapter. The title-bar left
 * button and the back key both finish with the reverse transition animation.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.MailDomain;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import java.util.List;

public class SupportDeMailActivity extends Ka360Activity {
	
	/**
	 * Filled once in onCreate before the adapter is attached. The adapter reads this field
	 * directly for count, items and rows, so replacing its contents needs the adapter to be
	 * notified.
	 */
	private List<MailDomain> mds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_mail);
		
		Button t_left = (Button)findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			}
		});
		
		Button t_center = (Button)findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.support_de_mail_two));
		
		mds = DBHelper.getInstance(getApplicationContext()).querySupportEmailParse();
		
		ListView listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(new MyAdapter());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Only the back key's down event is consumed here. All other events, including its up
		// event, reach the superclass.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			flag = true;
		}else{
			flag = super.dispatchKeyEvent(event);
		}
		 
		return flag;
	}
	
	/**
	 * Kept in the row view's tag so a recycled row reuses its two TextViews instead of looking
	 * them up again.
	 */
	private class ViewHolder{
		TextView tv_name;
		TextView tv_domain;
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mds.size();
		}

		@Override
		public Object getItem(int position) {
			return mds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable if the list contents change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A null convertView means no recycled row is available. A fresh row is inflated and
			// gets a new holder, otherwise the holder is taken back from the tag.
			if(convertView == null){
				vh =new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.support_parse_mail_item, null);
				vh.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				vh.tv_domain = (TextView)convertView.findViewById(R.id.tv_domain);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			
			MailDomain md = mds.get(position);
			vh.tv_name.setText(md.getEmail_name());
			// The domain is wrapped in brackets, e.g. "example.com" shows as "(example.com)".
			vh.tv_domain.setText("(" + md.getEmail_domail()+")");
			
			return convertView;
		}
		
	}
}
