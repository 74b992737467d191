/*
 * Lists the user's loan records. loadRecords checks connectivity, fetches a LoanRecord on a worker
 * thread and posts the result back to the main thread, where showRecords switches between an
 * empty-state text and the list. A fetch failure, a non-zero result code or no connection shows a
 * no-network panel. The panel's image acts as a retry button that calls loadRecords again.
 * RecordAdapter feeds the list, and each row's RecordHolder caches that row's views and rebinds
 * all of them for each record.
 */
package cn.pelmevia.cardmanager.ui.loan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.b.LoanRecord;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.util.ArrayList;

public class RecordLoanActivity extends Ka360Activity implements View.OnClickListener{

	private RecordAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_loan);
		
		initViews();
		loadRecords();
	}
	
	private void initViews(){
		Button left = (Button) findViewById(R.id.t_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		Button center = (Button) findViewById(R.id.t_center);
		center.setVisibility(View.VISIBLE);
		center.setText(ResourceUtils.getString(getApplicationContext(), R.string.loan_record));
		
		ListView listview = (ListView) findViewById(R.id.listview_record);
		// Starts with an empty list so getCount can run before any records arrive.
		adapter = new RecordAdapter(this, new ArrayList<LoanRecord>());
		listview.setAdapter(adapter);
	}
	
	private void loadRecords(){
		// Without a connection, neither the list nor the empty text is shown, no request is made,
		// and only the no-network panel appears.
		if(!Ka360Helper.checkNetworkInfo(this)) {
			findViewById(R.id.listview_record).setVisibility(View.GONE);
			findViewById(R.id.tv_nodata).setVisibility(View.GONE);
			showNoNetwork();
			return;
		}
		
		// Hides a panel left from an earlier failure, which matters when this call comes from the
		// retry image.
		findViewById(R.id.nodata_layout).setVisibility(View.GONE);
		// Created on the calling thread (the main thread from onCreate or onClick) so the posted
		// runnables can update views.
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					final LoanRecord records = ApiClient.getLoanRecords(RecordLoanActivity.this);
					// A non-zero code is turned into an Ka360Exception so it takes the same
					// retry-screen path as a transport failure.
					if (records.getCode() != 0) {
						throw Ka360Exception.run(new RuntimeException());
					}
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							showRecords(records);	
						}
					});
					
				} catch (Ka360Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							showNoNetwork();
						}
					});
					
				}
				
			}
		});
	}
	
	/**
	 * 显示没有网络
	 */
	private void showNoNetwork(){
		RelativeLayout noNetWorkRl = (RelativeLayout) findViewById(R.id.nodata_layout);
		noNetWorkRl.setVisibility(View.VISIBLE);
		ImageView iv = (ImageView) noNetWorkRl.findViewById(R.id.nodata_lt_iv);
		iv.setImageResource(R.drawable.nodata_network);
		// Makes the image the retry control; onClick sends its id back to loadRecords.
		iv.setOnClickListener(this);
		noNetWorkRl.findViewById(R.id.iv_back_article).setVisibility(View.GONE);
		TextView noNetTv = (TextView) noNetWorkRl.findViewById(R.id.nodata_lt_tv);
		noNetTv.setText("您的网络出了点问题！请刷新重试");
	}
	
	private void showRecords(LoanRecord records){
		// An empty record list shows the no-data text in place of the list. The adapter keeps its
		// previous records in that case.
		if(records.getRecords().size() == 0){
    		findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
    		findViewById(R.id.listview_record).setVisibility(View.GONE);
    	}else{
    		findViewById(R.id.tv_nodata).setVisibility(View.GONE);
    		findViewById(R.id.listview_record).setVisibility(View.VISIBLE);
    		adapter.setRecords(records.getRecords());
    		adapter.notifyDataSetChanged();
    	}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
		case R.id.nodata_lt_iv:
        	loadRecords();
			break;
		default:
			break;
		}
	}
	
	class RecordAdapter extends BaseAdapter{
		
		private Context context;
		private ArrayList<LoanRecord> records;

		public RecordAdapter(Context context) {
			this.context = context;
		}

		public RecordAdapter(Context context,ArrayList<LoanRecord> records) {
			this.context = context;
			this.records = records;
		}
		
		/**
		 * Only replaces the list reference; callers must then call notifyDataSetChanged, as
		 * showRecords does.
		 */
		public void setRecords(ArrayList<LoanRecord> records){
			this.records = records;
		}
		
		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View oldView, ViewGroup parent) {
			
			RecordHolder holder = null;
			if (oldView == null) {
				holder = new RecordHolder(context);
				oldView = holder.inflateView();
				oldView.setTag(holder);
			}else{
				holder = (RecordHolder) oldView.getTag();
			}
			
			// bindRecord sets every field on each call, so recycled rows carry nothing over from
			// earlier records.
			holder.bindRecord(records.get(position));
			
			return oldView;
		}
		
	}
	
	class RecordHolder{
		private Context context;
		TextView moneyView, nameView, mobileView, timeView, errorView;
		ImageView typeIcon;
		
		public RecordHolder(Context context) {
			super();
			this.context = context;
		}

		public View inflateView(){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View oldView = (View) inflater.inflate(R.layout.record_holder,null);
			moneyView = (TextView) oldView.findViewById(R.id.tv_money_month_record);
			nameView = (TextView) oldView.findViewById(R.id.tv_username);
			mobileView = (TextView) oldView.findViewById(R.id.tv_mobile);
			timeView = (TextView) oldView.findViewById(R.id.tv_time);
			errorView = (TextView) oldView.findViewById(R.id.tv_error_record);
			typeIcon = (ImageView) oldView.findViewById(R.id.iv_icon_type);
			// Outlines the error label with a transparent rounded box. The corner radius is 15 dp
			// converted to px, and the stroke is 2 px in the sharese color.
			GradientDrawable shapeDrawable = new GradientDrawable(); 
			shapeDrawable.setColor(Color.TRANSPARENT);
			shapeDrawable.setCornerRadius(Ka360Helper.dip2px(context, 15.0F)); 
			shapeDrawable.setStroke( 2, ResourceUtils.getColor(context.getApplicationContext(), R.color.sharese));
			errorView.setBackgroundDrawable(shapeDrawable);
			return oldView; 
		}
		
		public int measureHeight(View view){
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			return view.getMeasuredHeight(); 
		}
		
		public void bindRecord(LoanRecord record){
			// An empty error message hides the label and colors the amount with finish_loan. Any
			// other message is shown, and the amount turns black. Both branches set both views
			// because rows are recycled.
			if ("".equals(record.getErrorMessage())) {
				errorView.setVisibility(View.GONE);
				moneyView.setTextColor(ResourceUtils.getColor(context.getApplicationContext(), R.color.finish_loan));
			}else{
				errorView.setVisibility(View.VISIBLE);
				errorView.setText(record.getErrorMessage());
				moneyView.setTextColor(Color.BLACK);
			}
			
			// The amount is divided by 10000 and shown in 万元. For example, 150000 over 12 months
			// becomes "15.0万元  12月". A months value of 0 shows 未知 in place of the number.
			double money = record.getAmount() / 10000.0;
			
			if (record.getMonths() == 0) {
				moneyView.setText(money + "万元  " + "未知" + "月");
			}else{
				moneyView.setText(money + "万元  " + record.getMonths() + "月");
			}
			
			nameView.setText(record.getUserName());
			mobileView.setText(record.getMobile());
			timeView.setText(record.getTime());
			int typeId = 0;
			// Types 1 and 2 share one icon. Any other unlisted type leaves typeId at 0, and
			// setBackgroundResource(0) clears the icon, so a recycled row does not keep the
			// previous record's icon.
			switch (record.getLoanType()) {
			case 1:
			case 2:
				typeId = R.drawable.jisudai;
				break;
			case 3:
				typeId = R.drawable.diyadai;
				break;
			case 4:
				typeId = R.drawable.baodandai;
				break;
			case 5:
				typeId = R.drawable.gaoxidai;
				break;
			default:
				break;
			}
			typeIcon.setBackgroundResource(typeId);
		}
		
	}
}
