/*
 * Shows a list of zones grouped under letter header rows and returns the chosen zone, or an "all"
 * marker, to the caller with result code 800. onCreate takes the zone list from the launching
 * intent, builds the views, then showZones inserts a header row before each letter group and fills
 * the shared zones list that CityAdapter draws. Typing in the search box runs filterZones, which
 * swaps the adapter onto filteredZones. The click, scroll and index-bar handlers check the search
 * text and filteredZones so that their positions index whichever list is on screen. loadZones puts
 * a per-day SharedPreferences cache in front of a server fetch.
 */
package cn.pelmevia.cardmanager.ui.adviser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.UserInfo2.Zone;
import cn.pelmevia.cardmanager.model.ZoneListResponse;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.utils.RegexUtils;
import cn.pelmevia.cardmanager.view.QuickIndexBar;

import java.util.ArrayList;

import org.json.JSONObject;

public class CityActivity extends Ka360Activity implements View.OnClickListener {

	private TextView tv_title;
	private ListView listview_zone;

	/**
	 * Full display list: header rows (letter only, empty name), each followed by its zones. The
	 * adapter holds this same list object unless a search has swapped it out.
	 */
	private ArrayList<Zone> zones = new ArrayList<Zone>();
	/**
	 * First letters in the order their groups appear, used to refill the index bar whenever the
	 * full list is shown again.
	 */
	private ArrayList<String> letterList;
	private EditText et_search;
	private ImageButton ib_clear;
	private QuickIndexBar quick_letter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		backgroundColor = R.color.title_bg;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);

		ArrayList<Zone> zoneList = (ArrayList<Zone>) getIntent().getSerializableExtra("zoneList");
		// initViews must run before showZones, which uses the title view, the index bar and the
		// adapter set up there.
		initViews();
		showZones(zoneList);
	}

	private void initViews() {
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);

		TextView t_center = (TextView) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(ResourceUtils.getString(this, R.string.city_list));

		tv_title = (TextView) findViewById(R.id.tv_title);
		Button t_right = (Button) findViewById(R.id.t_right);
		t_right.setText("全部");
		t_right.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) t_right.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		t_right.setLayoutParams(layoutParams);
		t_right.setOnClickListener(this);

		ib_clear = (ImageButton) findViewById(R.id.ib_clear);
		et_search = (EditText) findViewById(R.id.et_search);

		listview_zone = (ListView) findViewById(R.id.listview_zone);
		quick_letter = (QuickIndexBar) findViewById(R.id.quick_letter);

		ib_clear.setOnClickListener(this);

		// The adapter shares the zones list object, so rows that showZones adds later appear once
		// notifyDataSetChanged is called.
		CityAdapter cityAdapter = new CityAdapter(this, zones);
		listview_zone.setAdapter(cityAdapter);

		listview_zone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Zone zone = zones.get(position);

				// While a search with a real match is active, the adapter shows filteredZones, so
				// the clicked position has to be looked up there instead of in zones.
				String search = et_search.getText().toString().trim();
				if (!TextUtils.isEmpty(search) && filteredZones != null && filteredZones.size() > 1) {
					zone = filteredZones.get(position);
				}

				// letter header rows have no name and cannot be picked
				if (!TextUtils.isEmpty(zone.getName())) {
					Intent intent = new Intent();
					intent.putExtra("zone", zone);
					// Result code 800 with a "zone" extra; the right title button uses the same
					// code with an "all" extra instead.
					setResult(800, intent);
					finish();
				}
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the box has text. Every change, including
				// clearing to empty, re-runs the filter.
				if (s.length() == 0) {
					ib_clear.setVisibility(View.GONE);
				} else {
					ib_clear.setVisibility(View.VISIBLE);
				}
				filterZones(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Draws each row as a single TextView and styles header rows (empty name) differently from
	 * zone rows. setZones swaps the backing list without notifying, so callers follow it with
	 * notifyDataSetChanged.
	 */
	class CityAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Zone> zones;

		public CityAdapter(Context context, ArrayList<Zone> zones) {
			this.context = context;
			this.zones = zones;
		}

		public void setZones(ArrayList<Zone> zones) {
			this.zones = zones;
		}

		@Override
		public int getCount() {
			return zones.size();
		}

		@Override
		public Object getItem(int position) {
			Zone zone = zones.get(position);
			// Header rows have no name, so their letter stands in.
			return !TextUtils.isEmpty(zone.getName()) ? zone.getName() : zone.getLetter();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Zone zone = zones.get(position);
			TextView textView;
			// Reuses the recycled row when there is one; new rows are 30dp high with 10dp left
			// padding.
			if (convertView == null) {
				textView = new TextView(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						Ka360Helper.dip2px(context, 30));
				textView.setLayoutParams(params);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(Ka360Helper.dip2px(context, 10), 0, 0, 0);
			} else {
				textView = (TextView) convertView;
			}
			if (!TextUtils.isEmpty(zone.getName())) {
				textView.setBackgroundColor(ResourceUtils.getColor(context, R.color.common_bg));
				textView.setTextColor(ResourceUtils.getColor(context, R.color.shen_hui_color));
				textView.setText(zone.getName());
			} else {
				textView.setBackgroundColor(ResourceUtils.getColor(context, R.color.qian_qian_hui_color));
				textView.setTextColor(ResourceUtils.getColor(context, R.color.black));
				textView.setText(zone.getLetter());
			}
			return textView;
		}
	}

	/**
	 * Appends to zones rather than replacing it, and expects zoneList to be ordered so that each
	 * letter's zones are consecutive; a letter seen again after another letter gets a second
	 * header. Example: letters A, A, B give rows [A header, A zone, A zone, B header, B zone] and
	 * letterList [A, B].
	 */
	private void showZones(ArrayList<Zone> zoneList) {
		if (zones == null) {
			zones = new ArrayList<Zone>();
		}
		String letter = "";
		letterList = new ArrayList<String>();
		// insert a header row before each new first letter
		for (int i = 0; i < zoneList.size(); i++) {
			Zone zone = zoneList.get(i);
			if (!zone.getLetter().equals(letter)) {
				letter = zone.getLetter();
				letterList.add(letter);
				Zone showLetter = new Zone();
				showLetter.setLetter(letter);
				zones.add(showLetter);
			}
			zones.add(zone);
		}

		// Needs at least one zone. The first row is always a header, so the title starts on the
		// first letter.
		tv_title.setText(zones.get(0).getLetter());
		quick_letter.setLetters(letterList.toArray(new String[0]));
		listview_zone.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Every row, header or zone, carries a letter, so the title follows the group of
				// the top visible row.
				Zone zone = zones.get(firstVisibleItem);
				String search = et_search.getText().toString().trim();
				if (!TextUtils.isEmpty(search) && filteredZones != null && filteredZones.size() > 1) {
					zone = filteredZones.get(firstVisibleItem);
				}

				tv_title.setText(zone.getLetter());
			}
		});

		quick_letter.setOnLetterListener(new QuickIndexBar.OnLetterListener() {

			@Override
			public void onLetterChanged(String letter) {
				tv_title.setText(letter);
				String search = et_search.getText().toString().trim();
				if (TextUtils.isEmpty(search)) {
					// Headers are inserted before their zones, so the first row with this letter
					// is its header.
					for (int i = 0; i < zones.size(); i++) {
						Zone zone = zones.get(i);
						if (letter.equals(zone.getLetter())) {
							listview_zone.setSelection(i);
							break;
						}
					}
				} else {
					// A filtered list holds a single letter group, so its top is the only place to
					// jump to.
					listview_zone.setSelection(0);
				}
			}
		});

		// setZones puts the full list back in case a search had swapped it out.
		CityAdapter adapter = (CityAdapter) listview_zone.getAdapter();
		adapter.setZones(zones);
		adapter.notifyDataSetChanged();
	}

	// Uses today's cached list if present, otherwise fetches it from the server.
	private void loadZones() {
		// The cache is keyed by today's date, so an entry from an earlier day is never read.
		String currentDate = DateUtils.nowTime("yyyy-MM-dd");
		final String cacheFile = "citylist";
		SharedPreferences preferences = getSharedPreferences(cacheFile, 0);
		String cityList = preferences.getString(currentDate, "");
		if (!TextUtils.isEmpty(cityList)) {
			try {
				// A cached entry that fails to parse falls through to the network fetch.
				showZones(ZoneListResponse.parseZones(new JSONObject(cityList)));
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clearing the file drops entries left from earlier days before a fresh fetch.
		preferences.edit().clear().commit();
		if (!Ka360Helper.checkNetworkInfo(this)) {
			Ka360Toast.toast(this, "网络异常", Toast.LENGTH_LONG);
			finish();
		} else {
			// The Handler is bound to the thread that calls loadZones, so the posted work below
			// runs there rather than on the pool thread.
			final Handler handler = new Handler();
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					try {
						final ZoneListResponse response = ApiClient.getZoneList(CityActivity.this);
						int code = response.getCode();

						if (code == 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									showZones(response.getZones());
									String date = DateUtils.nowTime("yyyy-MM-dd");
									SharedPreferences preferences = getSharedPreferences(cacheFile, 0);
									// The response is cached only after a code of 0, under the
									// date at the time of saving.
									preferences.edit().putString(date, response.getJson()).commit();

								}
							});
						} else {
							// A non-zero code is turned into an Ka360Exception so it shares the
							// error path below.
							throw Ka360Exception.run(new RuntimeException());
						}
					} catch (Ka360Exception e) {
						e.printStackTrace();
						handler.post(new Runnable() {
							@Override
							public void run() {
								Ka360Toast.toast(CityActivity.this, "服务器异常", Toast.LENGTH_LONG);
								finish();
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.t_left:
				finish();
				break;
			case R.id.t_right:
				Intent intent = new Intent();
				intent.putExtra("all", "all");
				setResult(800, intent);
				finish();
				break;
			case R.id.ib_clear:
				// Setting empty text also fires onTextChanged, which already restores the list.
				// The steps below repeat that restore directly.
				et_search.setText(null);
				ib_clear.setVisibility(View.GONE);
				CityAdapter cityAdapter = (CityAdapter) listview_zone.getAdapter();
				cityAdapter.setZones(zones);
				cityAdapter.notifyDataSetChanged();
				quick_letter.setLetters(letterList.toArray(new String[0]));
				break;
		}
	}

	/**
	 * Reused between searches and cleared at the start of each filter. It holds the rows on screen
	 * only while its size is above 1.
	 */
	private ArrayList<Zone> filteredZones;

	private void filterZones(String text) {
		if (TextUtils.isEmpty(text)) {
			ib_clear.setVisibility(View.GONE);
			CityAdapter cityAdapter = (CityAdapter) listview_zone.getAdapter();
			cityAdapter.setZones(zones);
			cityAdapter.notifyDataSetChanged();
			quick_letter.setLetters(letterList.toArray(new String[0]));
		} else {
			// The first character decides the mode. A Latin letter matches pinyin inside that
			// letter's group; anything else matches zone names by prefix.
			String start = text.substring(0, 1);
			if (filteredZones == null) {
				filteredZones = new ArrayList<Zone>();
			}
			filteredZones.clear();
			if (RegexUtils.isLetter(start)) {
				// latin input: match against the pinyin within the same letter group
				start = start.toUpperCase();
				for (int i = 0; i < zones.size(); i++) {
					Zone zone = zones.get(i);
					if (start.equals(zone.getLetter())) {
						String sn = zone.getPinyin();
						if (TextUtils.isEmpty(sn)) {
							// Rows without pinyin are put at the front, ahead of the pinyin
							// matches.
							filteredZones.add(0, zone);
						} else {
							if (sn.toLowerCase().contains(text.toLowerCase())) {
								filteredZones.add(filteredZones.size(), zone);
							}
							// An exact pinyin match replaces all results with a fresh header and
							// that one zone. Example: typing "bei" keeps every B-group zone whose
							// pinyin contains "bei"; typing one zone's full pinyin leaves just [B
							// header, that zone].
							if (sn.toLowerCase().equals(text.toLowerCase())) {
								filteredZones.clear();
								filteredZones.add(0, new Zone(start));
								filteredZones.add(1, zone);
								break;
							}
						}
					}
				}
			} else {
				for (int i = 0; i < zones.size(); i++) {
					Zone zone = zones.get(i);
					// Header rows have no name and are skipped.
					if (TextUtils.isEmpty(zone.getName())) {
						continue;
					}
					if (zone.getName().startsWith(text)) {
						// Only one header is added, taken from the first match's letter, even if
						// later matches belong to other letters.
						if (filteredZones.size() == 0) {
							filteredZones.add(new Zone(zone.getLetter()));
						}
						filteredZones.add(zone);
						// The non-short-circuit | means getShortName is read even when the name
						// already matches. An exact short name or full name leaves only a header
						// and that zone.
						if (zone.getShortName().equals(text) | zone.getName().equals(text)) {
							filteredZones.clear();
							filteredZones.add(new Zone(zone.getLetter()));
							filteredZones.add(zone);
							break;
						}
					}
				}
			}
			// A size of 1 or less means there is no real match, only a header or nothing at all.
			// In that case the full list and index bar are shown again.
			if (filteredZones.size() > 1) {
				String firstLetter = filteredZones.get(0).getLetter();
				tv_title.setText(firstLetter);
				quick_letter.setLetters(new String[]{firstLetter});
				CityAdapter cityAdapter = (CityAdapter) listview_zone.getAdapter();
				cityAdapter.setZones(filteredZones);
				cityAdapter.notifyDataSetChanged();
			} else {
				filteredZones.clear();
				CityAdapter cityAdapter = (CityAdapter) listview_zone.getAdapter();
				cityAdapter.setZones(zones);
				cityAdapter.notifyDataSetChanged();
				quick_letter.setLetters(letterList.toArray(new String[0]));
			}
		}
	}

}
