/*
 * Shows the zones passed in the "zoneList" intent extra as one list, grouped under letter header
 * rows, with a search box, a letter index bar and a title that follows the first visible group.
 * initViews builds the grouped list and sets up the listeners. Each edit of the search box runs
 * filterZones, which hands the adapter either the full grouped list or filteredZones and resets
 * the index bar to match. Tapping a row that has a name returns that zone with result code 9005
 * and finishes. The click and scroll handlers pick which list to index with the same test
 * filterZones uses to pick the list shown.
 */
package cn.pelmevia.cardmanager.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.UserInfo2.Zone;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.RegexUtils;
import cn.pelmevia.cardmanager.view.QuickIndexBar;

import java.util.ArrayList;

public class CityListActivity extends Ka360Activity implements View.OnClickListener {
	
	private TextView titleView;
	private EditText searchInput;
	private ImageButton clearButton;
	private ListView listView;
	private QuickIndexBar indexBar;
	
	/**
	 * Full list with a header Zone (letter only, no name) inserted before each run of entries that
	 * share a letter; an empty name is what marks a row as a header.
	 */
	private ArrayList<Zone> zones;
	/**
	 * Distinct letters in the order they start a run, used to fill the index bar.
	 */
	private ArrayList<String> indexLetters;
	/**
	 * Result of the last non-empty search; it is shown only when it holds more than one element,
	 * and otherwise it is cleared.
	 */
	private ArrayList<Zone> filteredZones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_city_list);
		
		initViews();
	}
	
	private void initViews(){
		//初始化顶部标题栏
		Button button = (Button) findViewById(R.id.t_left);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		button = (Button) findViewById(R.id.t_center);
		button.setVisibility(View.VISIBLE);
		button.setText(ResourceUtils.getString(this, R.string.city_list));
		
		titleView = (TextView) findViewById(R.id.tv_title);
		clearButton = (ImageButton) findViewById(R.id.ib_clear);
		searchInput = (EditText) findViewById(R.id.et_search);
		listView = (ListView) findViewById(R.id.listview_zone);
		indexBar = (QuickIndexBar) findViewById(R.id.quick_letter);
		
		clearButton.setOnClickListener(this);
		
		// Entries with the same letter must be adjacent, because a header is added each time the
		// letter differs from the previous one. Example: letters A, A, B give [A header, A1, A2, B
		// header, B1].
		ArrayList<Zone> listData = (ArrayList<Zone>) getIntent()
				.getSerializableExtra("zoneList");
		
		zones = new ArrayList<Zone>();
		String firstLetter = "";
		indexLetters = new ArrayList<String>();
		Zone z;
		for(int i = 0;i < listData.size();i++){
			Zone zone = listData.get(i);
			if(!zone.getLetter().equals(firstLetter)){
				firstLetter = zone.getLetter();
				indexLetters.add(firstLetter);
				z = new Zone();
				z.setLetter(firstLetter);
				zones.add(z);
			}
			zones.add(zone);
		}
		
		// Needs a non-empty extra; the first element is then a header, so the title starts with
		// the first letter.
		titleView.setText(zones.get(0).getLetter());
		indexBar.setLetters(indexLetters.toArray(new String[]{}));
		ZoneAdapter adapter = new ZoneAdapter(this,zones);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// By default the position indexes zones; while search text is present and
				// filteredZones (more than one element) is what the adapter shows, the same
				// position is looked up there so it matches the tapped row.
				Zone z = zones.get(index);
				
				if (!TextUtils.isEmpty(searchInput.getText().toString().trim())
						&& filteredZones != null
						&& filteredZones.size() > 1) {
					z = filteredZones.get(index);
				}
				
				// Header rows have no name, so tapping one does nothing.
				if(!TextUtils.isEmpty(z.getName())){
					Intent intent = new Intent();
					intent.putExtra("zone", z);
					// LoanInfoActivity handles request 9005 only when the result code equals the
					// request code, so this value must stay 9005.
					setResult(9005,intent);
					finish();
				}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//根据滚动位置修改title显示的内容
				Zone zone = zones.get(firstVisibleItem);
				// Uses the same list choice as the click handler, so the title shows the letter of
				// the first visible row; headers and cities both carry a letter.
				if (!TextUtils.isEmpty(searchInput.getText().toString().trim())
						&& filteredZones != null
						&& filteredZones.size() > 1) {
					zone = filteredZones.get(firstVisibleItem);
				}
				titleView.setText(zone.getLetter());
			}
		});
		
		indexBar.setOnLetterListener(new QuickIndexBar.OnLetterListener() {
			
			@Override
			public void onLetterChanged(String letter) {
				titleView.setText(letter);
				
				//根据选中的字母定位列表
				if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
					// With no search the list is the full grouped one, so the first row with a
					// matching letter is that letter's header. During a search the bar holds a
					// single letter, so the list jumps to row 0.
					for (int i = 0; i < zones.size(); i++) {
						if (letter.equals(zones.get(i).getLetter())) {
							listView.setSelection(i);
							break;
						}
					}
				} else {
					listView.setSelection(0);
				}
			}
		});
		
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				if (text.length() == 0) {
					// 没有输入文字
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
				// Runs on every edit, including deleting the last character, so the list and the
				// index bar keep following the current text.
				filterZones(text.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
		case R.id.ib_clear:
			// Setting the text to empty fires onTextChanged, which already restores the full list;
			// the lines after it restore it again directly.
			searchInput.setText(null);
			clearButton.setVisibility(View.GONE);
			ZoneAdapter adapter = (ZoneAdapter)listView.getAdapter();
			adapter.setZones(zones);
			adapter.notifyDataSetChanged();
			indexBar.setLetters(indexLetters.toArray(new String[]{}));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据输入内容过滤出相应数据
	 * @param filterStr
	 */
	private void filterZones(String filterStr) {
		if (TextUtils.isEmpty(filterStr)) {
			clearButton.setVisibility(View.GONE);
			ZoneAdapter adapter = (ZoneAdapter)listView.getAdapter();
			adapter.setZones(zones);
			adapter.notifyDataSetChanged();
			indexBar.setLetters(indexLetters.toArray(new String[]{}));
		} else {
			// Only the first character picks the mode. A letter searches by pinyin inside that
			// letter's group; anything else searches by name prefix across all zones.
			String letter = filterStr.substring(0, 1);
			filteredZones = new ArrayList<Zone>();
			if (RegexUtils.isLetter(letter)) {
				//如果是字母
				letter = letter.toUpperCase();
				// 按城市首字母查询
				for (int i = 0; i < zones.size(); i++) {
					Zone zone = zones.get(i);
					if (letter.equals(zone.getLetter())) {
						String py = zone.getPinyin();
						if (TextUtils.isEmpty(py)) {
							// Entries with empty pinyin go to the front. The others are appended
							// in list order when their pinyin contains the typed text, ignoring
							// case.
							filteredZones.add(0, zone);
						} else {
							if (py.toLowerCase().contains(filterStr.toLowerCase())) {
								filteredZones.add(filteredZones.size(), zone);
							}
							// An exact pinyin match throws away the other results, keeps only a
							// new header for the letter plus that zone, and ends the search.
							if (py.toLowerCase().equals(filterStr.toLowerCase())) {
								filteredZones.clear();
								//第一个添加首字母，作为标题显示的内容
								filteredZones.add(0, new Zone(letter));
								filteredZones.add(1, zone);
								break;
							}
						}
					}
				}
			} else {
				// 按城市名称查询
				for (int i = 0; i < zones.size(); i++) {
					Zone zone = zones.get(i);
					if (!TextUtils.isEmpty(zone.getName())) {
						if (zone.getName().startsWith(filterStr)) {
							// The first match is preceded by a header built from its letter, so
							// the title and index bar have a letter to show; later matches from
							// other letters get no header.
							if (filteredZones.size() == 0) {
								//第一个添加首字母，作为标题显示的内容
								filteredZones.add(new Zone(zone.getLetter()));
							}
							filteredZones.add(zone);
							
							// An exact match on the short name or the full name replaces the
							// results with that one zone under its header.
							if (zone.getShortName().equals(filterStr)
									| zone.getName().equals(filterStr)) {
								filteredZones.clear();
								//第一个添加首字母，作为标题显示的内容
								filteredZones.add(new Zone(zone.getLetter()));
								filteredZones.add(zone);
								break;
							}
						}
					}
				}
			}
			
			// Size 1 or less means only a header or nothing matched; the full list and index bar
			// are shown again.
			if (filteredZones.size() > 1) {
				// The first element's letter becomes the title and the only letter on the index
				// bar. This is why the index bar listener jumps to row 0 during a search.
				String letterText = filteredZones.get(0).getLetter();
				titleView.setText(letterText);
				indexBar.setLetters(new String[]{letterText});
				ZoneAdapter adapter = (ZoneAdapter)listView.getAdapter();
				adapter.setZones(filteredZones);
				adapter.notifyDataSetChanged();
			} else {
				// After clearing, the size check in the click and scroll handlers fails, so they
				// go back to indexing zones.
				filteredZones.clear();
				ZoneAdapter adapter = (ZoneAdapter)listView.getAdapter();
				adapter.setZones(zones);
				adapter.notifyDataSetChanged();
				indexBar.setLetters(indexLetters.toArray(new String[]{}));
			}
		}
	}
	
	/**
	 * Draws whichever list setZones last received. It keeps only the reference, so callers call
	 * notifyDataSetChanged after swapping lists.
	 */
	class ZoneAdapter extends BaseAdapter{
		
		private Context context;
		private ArrayList<Zone> zones;
		
		public ZoneAdapter(Context context,ArrayList<Zone> zones){
			this.context = context;
			this.zones = zones;
		}
		
		public void setZones(ArrayList<Zone> zones){
			this.zones = zones;
		}

		@Override
		public int getCount() {
			return zones.size();
		}

		@Override
		public Object getItem(int position) {
			Zone z = zones.get(position);
			// Header rows report their letter, city rows their name.
			return !TextUtils.isEmpty(z.getName()) ? z.getName() : z.getLetter();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Zone z = zones.get(position);
			TextView view;
			// Rows are plain TextViews built in code, 30dp tall with 10dp left padding. Recycled
			// rows keep that layout, and only colours and text are set again below.
			if(convertView == null){
				view = new TextView(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						Ka360Helper.dip2px(context, 30.0f));
				view.setLayoutParams(params);
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setPadding(Ka360Helper.dip2px(context, 10.0f), 0, 0, 0);
			}else{
				view = (TextView) convertView;
			}
			
			// An empty name marks a header row, drawn on a different background in black text
			// showing its letter.
			if (!TextUtils.isEmpty(z.getName())) {
				view.setBackgroundColor(ResourceUtils.getColor(context, R.color.common_bg));
				view.setTextColor(ResourceUtils.getColor(context, R.color.shen_hui_color));
				view.setText(z.getName());
			} else {
				view.setBackgroundColor(ResourceUtils.getColor(context, R.color.qian_qian_hui_color));
				view.setTextColor(ResourceUtils.getColor(context, R.color.black));
				view.setText(z.getLetter());
			}
			return view;
		}
		
	}
}
