/*
 * Lets the user pick a month from a list handed in by the caller, and returns that month's row
 * position as the result. onCreate turns the serialized MonthItem list into display rows by adding
 * a year header row (type 0) where the year changes. MonthAdapter draws the headers and the month
 * bubbles, and a scroll listener keeps the fixed year label in step with the top visible row. A
 * tap on a bubble reaches onClick through the bubble's tag and ends the activity with result code
 * 1101.
 */
package cn.pelmevia.cardmanager.ui.wallet.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.MonthItem;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DateActivity extends Ka360Activity implements View.OnClickListener {

	private TextView yearView;
	private List<MonthItem> monthItems;
	private MonthItem currentMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_choser_dialog);
		if (getIntent().getExtras() != null) {
			@SuppressWarnings("unchecked")
			List<MonthItem> months = (List<MonthItem>) getIntent().getSerializableExtra("monthList");
			monthItems = new ArrayList<MonthItem>();
			// An empty list closes the picker at once, because currentMonth and the year label
			// need at least one month.
			if (months.size() == 0) {
				finish();
				return;
			} else {
				// The first month's year goes in the fixed year label, so no header row is added
				// before the first group. Example: months of 2015, 2015 and 2014 give the rows
				// month, month, header 2014, month.
				currentMonth = months.get(0);
				String lastMonth = currentMonth.getYear();

				for (int i = 0; i < months.size(); i++) {
					MonthItem item1 = months.get(i);
					// 年份变化时插入年份标题
					if (!lastMonth.endsWith(item1.getYear())) {
						// lastMonth moves on to the new year, so later months of that year add no
						// further header.
						lastMonth = item1.getYear();
						MonthItem item = new MonthItem();
						item.setType(0);
						item.setYear(lastMonth);
						monthItems.add(item);
					}
					monthItems.add(item1);
				}
			}
		}
		Button dialogButton = (Button) findViewById(R.id.t_right);
		yearView = (TextView) findViewById(R.id.year_dialog);
		ListView listView = (ListView) findViewById(R.id.listView);
		dialogButton.setOnClickListener(this);
		yearView.setText(currentMonth.getYear());

		listView.setSelector(R.color.transparent);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(new MonthAdapter(this, monthItems));

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A month row at the top shows its own year. A header row at the top starts the
				// next year's group, so the label keeps the year of the row just above it.
				int firstItem = view.getFirstVisiblePosition();

				if (monthItems != null && monthItems.size() > 0) {
					MonthItem item1 = monthItems.get(firstItem);
					if (item1.getType() == 1) {
						yearView.setText(item1.getYear());
					} else if (item1.getType() == 0) {
						if (firstItem > 0)
							yearView.setText((monthItems.get(firstItem - 1).getYear()));
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_right:
			finish();
			break;
		case R.id.ll_month:
			// The tag is the MonthItem position set in getView. That is an index into the caller's
			// list, not into monthItems.
			int index = (Integer) v.getTag();
			Intent data = new Intent();
			data.putExtra("index", index);
			setResult(1101, data);
			finish();
			break;
		}
	}

	class MonthAdapter extends BaseAdapter {
		private Context context;
		private List<MonthItem> items;
		private LayoutInflater inflater;

		public MonthAdapter(Context context, List<MonthItem> items) {
			this.context = context;
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			MonthItem item = items.get(position);
			if (item.getType() == 0) {
				v = inflater.inflate(R.layout.month_item0, null);
				TextView tv = (TextView) v.findViewById(R.id.year);
				tv.setText("" + item.getYear());
			} else {
				if (position % 2 == 0) {
					v = inflater.inflate(R.layout.month_item1, null);
				} else {
					v = inflater.inflate(R.layout.month_item2, null);
				}

				LinearLayout ll_month = (LinearLayout) v.findViewById(R.id.ll_month);
				TextView tv_month = (TextView) v.findViewById(R.id.month);
				TextView tv_yue = (TextView) v.findViewById(R.id.tv_yue);

				Random r = new Random();
				// nextInt() can be negative, so each remainder runs from -(n-1) to n-1. The bubble
				// side is 41 to 69 dp, the month text 13 to 23 and the unit text 7 to 13. Example:
				// nextInt() of -20 gives -20 % 15 = -5, so w = 50 dp.
				int w = r.nextInt() % 15 + 55;
				int t1 = r.nextInt() % 6 + 18;
				int t2 = r.nextInt() % 4 + 10;

				ViewGroup.LayoutParams lp = ll_month.getLayoutParams();
				lp.width = Ka360Helper.dip2px(context, w);
				lp.height = Ka360Helper.dip2px(context, w);
				ll_month.setLayoutParams(lp);

				tv_month.setTextSize(t1);
				tv_yue.setTextSize(t2);
				tv_month.setText("" + item.getMonth());
				ll_month.setTag(item.getPosition());
				ll_month.setOnClickListener(DateActivity.this);
			}
			return v;
		}
	}
}
