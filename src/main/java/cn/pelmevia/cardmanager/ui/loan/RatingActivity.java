/*
 * Shows a loan rating screen: a worker thread fetches a LoanRating, then the main thread formats
 * its amount, months and grade into sized spans and hands the rating to a three-row list adapter.
 * Fetch failures and non-zero result codes only raise a toast and leave the screen as it was.
 * Pressing the left title button returns the displayed grade text to the caller with result code
 * 9000. A result of 9001 from a launched screen triggers a fresh fetch.
 */
package cn.pelmevia.cardmanager.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.b.LoanRating;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

public class RatingActivity extends Ka360Activity implements View.OnClickListener{

	private LoanRating rating;
	private RatingAdapter adapter;
	/**
	 * Row labels; their count fixes the list at three rows whatever the rating contains.
	 */
	private String[] tabTitles = new String []{"基本信息","个人资产","公司资产"};
	private TextView gradeView;
	private boolean needRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rating_loan);
		
		initViews();
		loadRating();
	}
	
	private void initViews(){
		Button left = (Button) findViewById(R.id.t_left);
		left.setOnClickListener(this);
		left.setVisibility(View.VISIBLE);
		Button center = (Button) findViewById(R.id.t_center);
		center.setVisibility(View.VISIBLE);
		center.setText("信贷评级");
		gradeView = (TextView) findViewById(R.id.tv_grade_rating);
		ListView listview = (ListView) findViewById(R.id.listview_rating);
		adapter = new RatingAdapter(this, tabTitles);
		listview.setAdapter(adapter);
	}
	
	/**
	 * Runs on the main thread through the handler in loadRating. The adapter holds no rating until
	 * setRating is called here, so any rows bound before this point receive null.
	 */
	private void showRating(LoanRating rating){
		TextView moneyView = (TextView) findViewById(R.id.tv_money_rating);
		TextView monthView = (TextView) findViewById(R.id.tv_month_rating);
		 
		moneyView.setText(buildUnitSpan(rating.getAmount() + "元", (int)moneyView.getTextSize()));
		monthView.setText(buildUnitSpan(rating.getMonths() + "月", (int)monthView.getTextSize()));
		 
		gradeView.setText(buildGradeSpan(rating.getGrade(), (int)gradeView.getTextSize()));
		adapter.setRating(rating);
		adapter.notifyDataSetChanged();
		
	}
	
	
	/**
	 * A grade longer than one character keeps its first character at the view's size, and the rest
	 * is shrunk by 35 px and raised. For example, "A+" at a 90 px text size gives "A" at
	 * px2dip(90) and a superscript "+" at px2dip(55), both treated as dip. A single-character
	 * grade gets no spans.
	 */
	private SpannableString buildGradeSpan(String grade,final int size){
		
		SpannableString span = new SpannableString(grade);
		if(grade.length() > 1){
			span.setSpan(new AbsoluteSizeSpan(Ka360Helper.px2dip(this, size),true),
					0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(Ka360Helper.px2dip(this, size - 35),true),
					1, grade.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new SuperscriptSpan(),
					1, grade.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
	
	/**
	 * Everything except the last character (the unit) is enlarged by 10 px before conversion. For
	 * example, "5000元" at 40 px puts "5000" at px2dip(50) and "元" at px2dip(40). Callers always
	 * append a unit, so the text has at least one character and both ranges are valid.
	 */
	private SpannableString buildUnitSpan(String text,final int size){  
	  SpannableString span = new SpannableString(text);
	 
	  span.setSpan(new AbsoluteSizeSpan(Ka360Helper.px2dip(this, size + 10),true),
			  0, text.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	  span.setSpan(new AbsoluteSizeSpan(Ka360Helper.px2dip(this, size),true),
			  text.length()-1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	  
	  return span;  
	}
	
	private void loadRating(){
		// Created on the calling thread, which is the main thread when called from onCreate or
		// onActivityResult, so the posted runnables can touch views.
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					// Assigned on the worker thread; views are only updated inside handler posts.
					rating = ApiClient.getLoanRating(RatingActivity.this);
					if (rating.getCode() == 0) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								showRating(rating);
							}
						});
					}else{
						// A non-zero code keeps the previous display and only shows a toast.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Ka360Toast.toast(RatingActivity.this,
										ResourceUtils.getString(RatingActivity.this, R.string.msg_4),
										Toast.LENGTH_LONG);
							}
						});
					}
				} catch (Ka360Exception e) {
					e.printStackTrace();
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							Ka360Toast.toast(RatingActivity.this,
									ResourceUtils.getString(RatingActivity.this, R.string.network_error),
									Toast.LENGTH_LONG);
						}
					});
				}
				
			}
		});
	}
	
	class RatingAdapter extends BaseAdapter{
		private String[] tabTitles;
		private Context context;
		private LoanRating rating;

		public RatingAdapter(Context context,String[] tabTitles) {
			this.context = context;
			this.tabTitles = tabTitles;
		}
		
		public void setRating(LoanRating rating){
			this.rating = rating;
		}
		
		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View oldView, ViewGroup parent) {
			
			// Reuses the holder stored as the view tag. Position and rating are set again on every
			// call, so a recycled row never keeps another row's data.
			RatingHolder holder = null;
			if (oldView == null) {
				holder = new RatingHolder(context, tabTitles);
				oldView = holder.inflateView();
				oldView.setTag(holder);
			}else{
				holder = (RatingHolder) oldView.getTag();
			}
			holder.setPosition(position);
			holder.setRating(rating);
			return oldView;
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			Intent intent = new Intent();
			// The caller gets whatever text the grade view shows right now, which is the layout's
			// own text if no rating has loaded.
			intent.putExtra("grade", gradeView.getText().toString());
			setResult(9000,intent);
			finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Reloads only when the launched screen used request code 9001 and also answered with 9001
		// as its result code.
		if (requestCode == 9001 && resultCode == requestCode) {
			needRefresh = true;
			loadRating();
		}
	}

}
