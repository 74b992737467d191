/*
 * Shows the saved bill records of one card, either as an expandable list of monthly groups or as a
 * chart of monthly income and spending. init reads the card from the launching Intent, and
 * initData loads the rows from DBHelper into al. The leading group rows of al are copied into
 * gData, which feeds the charts. The two tab icons switch between the views. A tap on a chart row
 * jumps to that month's group in the list. A tap on a child row opens EditLSActivity, and when
 * that screen reports a change the data is reloaded and the edited group is expanded again.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.BillLSAdapter;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.BillDataBean;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.server.TransferActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.widget.BillView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BillActivity extends Ka360Activity implements View.OnClickListener {
	/**
	 * Passed to startActivityForResult when opening the edit screen; onActivityResult reacts to
	 * the result code 8899 rather than to this value.
	 */
	public static final int REQUEST_CODE = 66;
	private ExpandableListView bill_list = null;
	private ImageView nomsg_tv = null;
	BankInfo bills = new BankInfo();
	private BillLSAdapter adapter = null;
	private String uuid = "";
	private String num = "";
	/**
	 * Billing day of a credit card, padded to two digits before querying, so 5 becomes "05" and 12
	 * stays "12".
	 */
	private int billday = 0;
	private int type = 0;//银行卡:type:0  信用卡：type:1
	private String simplename = "";
	private DBHelper dbHelper = null;
	private ImageView view_iv_right;
	private ImageView view_iv_left;
	private RelativeLayout right_show2;
	private TextView tv_income;
	private TextView tv_expend;
	private FrameLayout fl;
	/**
	 * Compared with Constants.LS_BILL in init: equal opens the chart first, anything else opens
	 * the list with group 0 expanded.
	 */
	private int ls_type;
	/**
	 * Set when the list was opened from a chart row, so the next tap on that same group collapses
	 * it instead of reopening it.
	 */
	private boolean report_back;
	/**
	 * True while group 0 (or the edited group) was expanded by code rather than by a tap; the
	 * group click handler uses it to close that group on the first tap.
	 */
	private boolean flag_group_first;
	private ListView listview;
	private MyAdapter adap;
	/**
	 * Largest absolute income or expense in gData; each bar width is scaled against it, so the
	 * largest amount gets the full width.
	 */
	private double maxValue;
	/**
	 * Two thirds of the screen width in pixels, the longest a bar can be; on a 1080px wide screen
	 * this is 720.
	 */
	private int width;
	private String day;
	/**
	 * Cleared after the first tap on group 0, so the one-time collapse of the pre-expanded group 0
	 * happens at most once.
	 */
	private boolean flag_OnCreate = true;
	/**
	 * False for type 0 and true for any other type; chooses between the BillView chart (true) and
	 * the bar list driven by MyAdapter (false).
	 */
	private boolean state_jjk = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		init();
		setListener();
	}
	
	/**
	 * Reads the extras, binds the views, loads the data and then shows either the list or the
	 * chart. It assumes the Intent carries extras, because getExtras() is dereferenced directly.
	 */
	private void init() {
		uuid = getIntent().getExtras().getString("uuid");
		num = getIntent().getExtras().getString("num");
		type = getIntent().getExtras().getInt("type");
		billday = getIntent().getExtras().getInt("billday");
		day = getIntent().getExtras().getString("day");
		simplename = getIntent().getExtras().getString("simplename");
		ls_type = getIntent().getExtras().getInt("ls_type");
		nomsg_tv = (ImageView)findViewById(R.id.nomsg_tv);
		bill_list = (ExpandableListView)findViewById(R.id.bill_list);
		view_iv_right = (ImageView) findViewById(R.id.view_iv_right);
		view_iv_left = (ImageView) findViewById(R.id.view_iv_left);
		view_iv_left.setSelected(true);
		right_show2 = (RelativeLayout) findViewById(R.id.right_show2);
		listview = (ListView) findViewById(R.id.listview);//顶部有空格(填充背景)
		listview.setOnItemClickListener(listener);
		// The blank header takes list position 0, which is why the item click listener subtracts
		// one to get a gData or group index.
		LinearLayout view = new LinearLayout(this);
		int data = (int) getResources().getDimension(R.dimen.zzt_top_jl);
		view.setLayoutParams(new AbsListView.LayoutParams(-1, data));
		view.setBackgroundColor(getResources().getColor(R.color.white));
		listview.addHeaderView(view);
		tv_income = (TextView) findViewById(R.id.tv_income);
		tv_expend = (TextView) findViewById(R.id.tv_expend);
		fl = (FrameLayout) findViewById(R.id.fl);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.search_report) + 
				"(" + simplename + num + ")");
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		bill_list.setGroupIndicator(null);
		
		dbHelper = DBHelper.getInstance(this);
		
		months = new ArrayList<BankInfo>();
		smses = new ArrayList<BankInfo>();
		days = new ArrayList<ArrayList<BankInfo>>();
		
		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels * 2 / 3;//图像宽度  
		initData();
		// initData has already run at this point, so adapter is still null when no rows were
		// found, and group 0 is only expanded when data exists.
		if (ls_type != Constants.LS_BILL) {//点击报告统计时  
			initLS();
			if (adapter != null) {
				adapter.setFlag_group_one(true);
				bill_list.expandGroup(0);
				flag_group_first = true;
			}
		} else {
			initHistOgram();
		}
	}

	
	/**
	 * Picks the query by card type and fills al, then gData, then attaches a BillLSAdapter. With
	 * no rows it hides the content frame and shows the empty image instead.
	 */
	private void initData() {
		if (type == 0) {//银行卡账单记录
			al = dbHelper.queryBillData(uuid);
			state_jjk = false;
		} else {//信用卡账单记录
			int bill = billday;
			String b;
			if (bill < 10) {
				b = "0" + bill;
			} else {
				b = "" + bill;
			}
			// The padded value is written back into the day field, so the later reload in
			// onActivityResult reuses it without padding it again; "7" becomes "07".
			if (StringUtils.isNotEmpty(day)) {
				int day_i = Integer.parseInt(day);
				if (day_i < 10) {
					day = "0" + day_i;
				} else {
					day = String.valueOf(day_i);
				}
			}
			state_jjk = true;
			al = dbHelper.queryBillXYKData(uuid, b, day);
		}
		//只取开头pid为"0"的账单
		for(BillDataBean b : al){
			if("0".equals(b.getPid())){
				gData.add(b);
			}else{
				// Stops at the first row whose pid is not "0", so only the leading run of pid "0"
				// rows reaches gData; later rows with pid "0" are never collected.
				break;
			}
		}
		// Zero rows means no adapter is set; the listeners then dereference a null adapter if a
		// group is ever clicked.
		if (al.size() > 0) {
			adapter = new BillLSAdapter(this, al, type);
			bill_list.setAdapter(adapter);
		} else {
			fl.setVisibility(View.GONE);
			nomsg_tv.setVisibility(View.VISIBLE);
			findViewById(R.id.view_show).setVisibility(View.GONE);
		}
		dbHelper.updateSmsByUuid(uuid, 3);
		
	}
	
	private void setListener() {
		view_iv_right.setOnClickListener(this);
		view_iv_left.setOnClickListener(this);
		bill_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				//打开流水编辑页面
				BillDataBean bdb = (BillDataBean) adapter.getChild(groupPosition, childPosition);
				// Remembers the group of the tapped child in editPosition, so the group can be
				// reopened after the edit screen returns with 8899.
				Intent intent = new Intent(BillActivity.this, EditLSActivity.class);
				intent.putExtra("titleName", simplename + num);
				intent.putExtra("type", type);
				intent.putExtra("bdb", bdb);
				editPosition = groupPosition;
				startActivityForResult(intent, REQUEST_CODE);
				overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
				return true;
			}
		});
		bill_list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group, so at most one group stays expanded at a time.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						bill_list.collapseGroup(i);
					}
				}
			}
		});
		bill_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Toggles the adapter's highlighted group: tapping the highlighted group clears it
				// to -1, and tapping any other group highlights it. When the group was opened from
				// the chart, sign is set to it so the branch below collapses it.
				if (adapter.getFlag_position() == groupPosition) {
					adapter.setFlag_position(-1);
					if (report_back) {
						sign = groupPosition;
						report_back = false;
						if (groupPosition == 0) {
							adapter.setFlag_group_one(false);
							flag_group_first = false;
						}
					}
				} else {
					adapter.setFlag_position(groupPosition);
				}
				adapter.notifyDataSetChanged();
				// sign holds the group this handler last expanded, or -1 for none. -1 expands the
				// tapped group, the same group collapses it, and a different group swaps the two.
				if (sign == -1) {
					bill_list.expandGroup(groupPosition);
					bill_list.setSelectedGroup(groupPosition);
					sign = groupPosition;
					// Group 0 may already be open from init while sign is still -1, so the first
					// tap on it would reopen it; this collapses it instead, making that tap close
					// the group as the user expects.
					if (flag_OnCreate) {
						if (groupPosition == 0) {
							if (flag_group_first && !report_back) {
								bill_list.collapseGroup(sign);
								flag_group_first = false;
								sign = -1;
								adapter.setFlag_position(-1);
							}
							flag_OnCreate = false;
						}
					}
				} else if (sign == groupPosition) {
					bill_list.collapseGroup(sign);
					sign = -1;
				} else {
					bill_list.collapseGroup(sign);
					bill_list.expandGroup(groupPosition);
					bill_list.setSelectedGroup(groupPosition);
					sign = groupPosition;
				}
				// Returning true consumes the click, so ExpandableListView does not also toggle
				// the group on top of the manual expand and collapse above.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_iv_left:
			initLS();
			break;
		case R.id.view_iv_right:
			initHistOgram();
			break;
		case R.id.t_left:
			// Result code 120 tells the caller the title back button was used; the hardware back
			// key in dispatchKeyEvent finishes without setting it.
			setResult(120);
			finish();
			overridePendingTransition(R.anim.tran_pre_in,R.anim.tran_pre_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Switches the tab icons to chart mode and hides the list; type 0 uses the income/expense
	 * chart and any other type uses the repay/spend chart.
	 */
	private void initHistOgram() {//点击图标的时候
		view_iv_left.setSelected(false);
		view_iv_right.setSelected(true);
		bill_list.setVisibility(View.GONE);
		if (type == 0) {//银行卡直方图
			initColumnar();
		} else {//信用卡直方图
			initXYKColumnar();
		}
	}
	
	private void initXYKColumnar() {
		right_show2.setVisibility(View.VISIBLE);
		findViewById(R.id.bill_ti).setVisibility(View.GONE);
		tv_income.setText(ResourceUtils.getStrResource(
				getApplicationContext(), R.string.bill_hk));
		tv_expend.setText(ResourceUtils.getStrResource(
				getApplicationContext(), R.string.bill_xf));
		// The maximum search starts from row 0 and compares absolute values, so negative amounts
		// are scaled by their size.
		if (gData.size() > 0) {
			double maxSR = Math.abs(gData.get(0).getIncome());//最大收入
			double maxZC = Math.abs(gData.get(0).getExpend());//最大支出
			for (int i = 0; i < gData.size(); i++) {
				if (maxSR < Math.abs(gData.get(i).getIncome())) {
					maxSR = Math.abs(gData.get(i).getIncome());
				}
				if (maxZC < Math.abs(gData.get(i).getExpend())) {
					maxZC = Math.abs(gData.get(i).getExpend());
				}
			}
			maxValue = maxSR > maxZC ? maxSR : maxZC;
			BillView billview = (BillView) findViewById(R.id.bill_view);
			billview.setData(this, gData);//设置数据
			// For type 0 the bar list is rebuilt with a new MyAdapter each time, which also resets
			// its flag_year to false.
			if (state_jjk) {
				billview.setVisibility(View.VISIBLE);
			} else {
				billview.setVisibility(View.GONE);
				adap = new MyAdapter();
				listview.setAdapter(adap);
			}
		} else {
			nomsg_tv.setVisibility(View.VISIBLE);
			fl.setVisibility(View.GONE);
			findViewById(R.id.view_show).setVisibility(View.GONE);
		}
	}
	
	/**
	 * List mode: selects the left icon, shows the list and hides the chart panel; the loaded data
	 * is left as it is.
	 */
	private void initLS() {
		view_iv_left.setSelected(true);
		view_iv_right.setSelected(false);
		bill_list.setVisibility(View.VISIBLE);
		right_show2.setVisibility(View.GONE);
	}
	
	/**
	 * Same steps as initXYKColumnar, but with income and expense labels and with bill_ti shown.
	 */
	private void initColumnar() {
		right_show2.setVisibility(View.VISIBLE);
		findViewById(R.id.bill_ti).setVisibility(View.VISIBLE);
		tv_income.setText(ResourceUtils.getStrResource(
				getApplicationContext(), R.string.bill_sr));
		tv_expend.setText(ResourceUtils.getStrResource(
				getApplicationContext(), R.string.bill_zc));
		if (gData.size() > 0) {
			double maxSR = Math.abs(gData.get(0).getIncome());//最大收入
			double maxZC = Math.abs(gData.get(0).getExpend());//最大支出
			for (int i = 0; i < gData.size(); i++) {
				if (maxSR < Math.abs(gData.get(i).getIncome())) {
					maxSR = Math.abs(gData.get(i).getIncome());
				}
				if (maxZC < Math.abs(gData.get(i).getExpend())) {
					maxZC = Math.abs(gData.get(i).getExpend());
				}
			}
			maxValue = maxSR > maxZC ? maxSR : maxZC;
			BillView billview = (BillView) findViewById(R.id.bill_view);
			billview.setData(this, gData);//设置数据
			if (state_jjk) {
				billview.setVisibility(View.VISIBLE);
			} else {
				billview.setVisibility(View.GONE);
				adap = new MyAdapter();
				listview.setAdapter(adap);
			}
		} else {
			nomsg_tv.setVisibility(View.VISIBLE);
			fl.setVisibility(View.GONE);
			findViewById(R.id.view_show).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Draws one row per gData entry as a pair of horizontal bars for income and expense, and adds
	 * year labels where the year changes between rows.
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Set true whenever any bound row shows a year label, and never reset within this adapter.
		 * If it is still false when the last row is bound, the last row gets a year label below
		 * it.
		 */
		private boolean flag_year = false;
		@Override
		public int getCount() {
			return gData.size();
		}

		@Override
		public Object getItem(int position) {
			return gData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Negative positions are clamped to 0, so for a single row the last-row branch compares
		 * the row with itself.
		 */
		private String getYear(int position) {
			if (position < 0) {
				position = 0;
			}
			String yyyy = getTimeYYYYFormat(gData.get(position).getStarttime());
			return yyyy;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(getApplicationContext(), 
						R.layout.bill_listview_itme, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.tv_sr= (TextView) convertView.findViewById(R.id.tv_sr);
				holder.tv_zc= (TextView) convertView.findViewById(R.id.tv_zc);
				holder.iv_sr= (ImageView) convertView.findViewById(R.id.iv_sr);
				holder.iv_zc= (ImageView) convertView.findViewById(R.id.iv_zc);
				holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
				holder.iv_line_orange = (ImageView) convertView.findViewById(R.id.iv_line_orange);
				holder.iv_sj = (ImageView) convertView.findViewById(R.id.iv_sj);
				holder.tv_year_top = (TextView) convertView.findViewById(R.id.tv_year_top);
				holder.iv_bottom_line = (ImageView) convertView.findViewById(R.id.iv_bottom_line);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.iv_sr.getLayoutParams();
			LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) holder.iv_zc.getLayoutParams();
			// Example: with width 720, maxValue 500 and income -250, the bar is 720 * 250 / 500 =
			// 360px. If every amount is 0, then 0 / 0 is NaN, and NaN casts to a width of 0.
			linearParams.width = (int) (width * (Math.abs(gData.get(position).getIncome()) / maxValue));//调节收入方柱的宽度
			linearParam.width = (int) (width * (Math.abs(gData.get(position).getExpend()) / maxValue));//调节支出方柱的宽度
			holder.iv_sr.setLayoutParams(linearParams);
			holder.iv_zc.setLayoutParams(linearParam);
			holder.tv_sr.setText("￥:" + Math.abs(gData.get(position).getIncome()));
			holder.tv_zc.setText("￥:" + Math.abs(gData.get(position).getExpend()));
			// Every row except the last: a label below shows this row's year when the next row's
			// year differs, and a label above shows it when the previous row's year differs. For
			// rows with years Y1, Y1, Y2, only row 1 gets the label Y1 below.
			if (position < (gData.size() - 1)) {
				//判断当前位置和下个位置的年份是否相同
				String year = getYear(position);
				String yearnext = getYear(position + 1);
				if (!year.equals(yearnext)) {
					flag_year = true;
					holder.tv_year.setVisibility(View.VISIBLE);
					holder.iv_line_orange.setVisibility(View.VISIBLE);
					holder.iv_sj.setVisibility(View.VISIBLE);
					holder.iv_bottom_line.setVisibility(View.VISIBLE);
					holder.tv_year.setText(year);
					holder.tv.setText(gData.get(position).getMonth() 
							+ ResourceUtils.getStrResource(getApplicationContext(), R.string.calculator_interest_month));
				} else {
					holder.tv_year.setVisibility(View.GONE);
					holder.iv_line_orange.setVisibility(View.GONE);
					holder.iv_sj.setVisibility(View.GONE);
					holder.iv_bottom_line.setVisibility(View.GONE);
					holder.tv.setText(gData.get(position).getMonth() 
							+ ResourceUtils.getStrResource(getApplicationContext(), R.string.calculator_interest_month));
				}
				//判断当前位置和上个位置的年份是否相同
				if (position != 0) {
					String yearbefore = getYear(position - 1);
					if (!year.equals(yearbefore)) {
						flag_year = true;
						holder.tv_year_top.setVisibility(View.VISIBLE);
						holder.tv_year_top.setText(year);
					} else {
						holder.tv_year_top.setVisibility(View.GONE);
					}
				}
			} else if (position == (gData.size() - 1)) {
				// Last row: if its year differs from the previous row, the new year goes in the
				// top label; a single-row list takes the size 1 branch instead and shows its year
				// below.
				String year = getYear(position - 1);
				String yearnext = getYear(position);
				if (!year.equals(yearnext)) {//当前位置比上一个位置的年份更新，把当前位置的年份设置到最上头的位置(因为年份一定是往上排列)
					flag_year = true;
					holder.tv_year.setVisibility(View.GONE);
					holder.tv_year_top.setVisibility(View.VISIBLE);
					holder.tv_year_top.setText(yearnext);
					holder.iv_bottom_line.setVisibility(View.GONE);
					holder.iv_sj.setVisibility(View.GONE);
					holder.iv_line_orange.setVisibility(View.GONE);
				
					holder.tv.setText(gData.get(position).getMonth()
							+ ResourceUtils.getStrResource(getApplicationContext(), R.string.calculator_interest_month));

				} else if (gData.size() == 1) {
					holder.tv_year.setVisibility(View.VISIBLE);
					holder.iv_bottom_line.setVisibility(View.VISIBLE);
					holder.iv_sj.setVisibility(View.VISIBLE);
					holder.iv_line_orange.setVisibility(View.VISIBLE);
					holder.tv_year.setText(yearnext);
					flag_year = true;
					holder.tv.setText(gData.get(0).getMonth()
							+ ResourceUtils.getStrResource(getApplicationContext(), R.string.calculator_interest_month));

				}else {
					holder.tv_year.setVisibility(View.GONE);
					holder.tv_year_top.setVisibility(View.GONE);
					holder.iv_sj.setVisibility(View.GONE);
					holder.iv_line_orange.setVisibility(View.GONE);
					holder.tv.setText(gData.get(position).getMonth()
							+ ResourceUtils.getStrResource(getApplicationContext(), R.string.calculator_interest_month));
				}
			}
			//当前位置为第一个位置时，上方的年份视图隐藏
			if (position == 0) {
				holder.tv_year_top.setVisibility(View.GONE);
			}
			
			//当前位置为最后一个位置时，判断flag_year标志，若为false，则表示之前最后位置的下方没有显示年份
			if (position == (gData.size() - 1) && !flag_year) {
				// Gives the last row a year label when no earlier bound row had one, for example
				// when every row is in the same year.
				holder.tv_year.setVisibility(View.VISIBLE);
				holder.iv_bottom_line.setVisibility(View.VISIBLE);
				holder.iv_sj.setVisibility(View.VISIBLE);
				holder.iv_line_orange.setVisibility(View.VISIBLE);
				holder.tv_year.setText(getYear(position));
			}
			
			return convertView;
		}
	}
	
	/**
	 * Caches the views of an inflated row in its tag, so recycled rows skip findViewById.
	 */
	class Holder {
		ImageView iv_sr;
		ImageView iv_zc;
		TextView tv_sr;
		TextView tv_zc;
		TextView tv;
		TextView tv_year;
		ImageView iv_line_orange;
		ImageView iv_sj;
		TextView tv_year_top;
		ImageView iv_bottom_line;
	}
	
	ArrayList<ArrayList<BankInfo>> days;
	/**
	 * Index of the group expanded through the group click handler, or -1 when none is tracked.
	 */
	private int sign = -1;
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	ArrayList<BankInfo> months;
	ArrayList<BankInfo> smses;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 8899 from the edit screen reloads al and gData the same way as initData. The new adapter
		// then reopens editPosition, highlighted and flagged like the group 0 expanded in init.
		switch (resultCode) {
		case 8899:
			if (type == 0) {//银行卡账单记录
				al = dbHelper.queryBillData(uuid);
			} else {//信用卡账单记录
				int bill = billday;
				String b;
				if (bill < 10) {
					b = "0" + bill;
				} else {
					b = ""+ bill;
				}
				// day already holds the padded value from initData, so only the billing day is
				// padded here.
				al = dbHelper.queryBillXYKData(uuid, b, day);
			}
			gData.clear();
			for(BillDataBean b : al){
				if("0".equals(b.getPid())){
					gData.add(b);
				}else{
					break;
				}
			}
			adapter = new BillLSAdapter(this, al, type);
			bill_list.setAdapter(adapter);
			if (adapter != null) {
				adapter.setFlag_group_one(true);
				bill_list.expandGroup(editPosition);
				bill_list.setSelectedGroup(editPosition);
				flag_group_first = true;
				adapter.setFlag_position(editPosition);
			}
			
			break;
		default:
			break;
		}
		// Checked independently of the result code switch above; a request 1100 ending with
		// RESULT_OK (-1) opens TransferActivity.
		switch (requestCode) {
		case 1100:
			if (resultCode == -1) {
				Intent intent_add = new Intent();
				intent_add.setClass(this, TransferActivity.class);
				startActivity(intent_add);
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getTimeYYYYFormat(String b) {
		String data = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");//日期格式化类
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");//日期格式化类
		try {
			data = sdf1.format(sdf.parse(b));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
			// Only ACTION_DOWN of the back key is consumed; it finishes with the slide-back
			// animation and leaves the result at its default.
			if (event.getKeyCode()==KeyEvent.KEYCODE_BACK &&
				event.getAction()==KeyEvent.ACTION_DOWN) {
				finish();
				overridePendingTransition(R.anim.tran_pre_in,R.anim.tran_pre_out);
				return true;
			}
			return super.dispatchKeyEvent(event);
	}
	private int editPosition = 0;
	/**
	 * Every row returned by the last query, group rows first; BillLSAdapter is built from the
	 * whole list.
	 */
	private ArrayList<BillDataBean> al;
	/**
	 * The leading pid "0" rows of al, one per bar or chart entry; cleared and refilled on each
	 * reload.
	 */
	private ArrayList<BillDataBean> gData = new ArrayList<BillDataBean>();
	private ListView.OnItemClickListener listener = new ListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the blank header, so it is treated as the first data row; list
			// position n maps to group n - 1. The list view is shown and that group is expanded
			// and highlighted, with report_back set so the next tap on it collapses it.
			if (position == 0) {
				position = 1;
			}
			initLS();
			adapter.setFlag_group_one(true);
			bill_list.expandGroup(position - 1);
			
			flag_group_first = true;
			bill_list.setSelectedGroup(position - 1);
			adapter.setFlag_position(position - 1);
			report_back = true;
		}
	};
}
