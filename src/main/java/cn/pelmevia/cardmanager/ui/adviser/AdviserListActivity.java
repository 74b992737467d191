/*
 * Lists advisers of one type for the user's region and opens a chat with the chosen one. onCreate
 * sets the title and wires a ListView to an inner adapter backed by the advisers field.
 * loadAdvisers then fetches from ApiClient.getAdvisers on a pool thread and posts the result back
 * to the UI thread. There the field is replaced and the adapter notified. Because the adapter
 * reads advisers directly, reassigning the field is enough to refresh it.
 */
package cn.pelmevia.cardmanager.ui.adviser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.model.Conversation;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.AdviserListResult;
import cn.pelmevia.cardmanager.model.AdviserListResult.Adviser;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.ArrayList;

/**
 * 一类理财师(AdviserMoreActivity 带来 counselorTypeId、type_name、accountInfo): 用户属地的这类理财师;
 * 点一位打开与他的会话(顾问对话)
 */
public class AdviserListActivity extends Ka360Activity implements View.OnClickListener {

	/**
	 * Starts empty, so the adapter reports zero rows until data arrives. loadAdvisers replaces
	 * this list wholesale rather than changing it.
	 */
	private ArrayList<Adviser> advisers = new ArrayList<Adviser>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		backgroundColor = R.color.title_bg;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adviser_list);
		findViewById(R.id.t_left).setOnClickListener(this);
		Button center = (Button) findViewById(R.id.t_center);
		center.setVisibility(View.VISIBLE);
		center.setText(getIntent().getStringExtra("type_name"));

		ListView listView = (ListView) findViewById(R.id.listview_adviser);
		// Shown whenever the list has zero rows, including after a failed load.
		listView.setEmptyView(findViewById(R.id.nodata_lt_tv));
		adapter = new AdviserListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 与理财师的会话(聊天用户名是他的名字), 在顾问对话里
				Conversation.createSingleConversation(advisers.get(position).getName());
				// AdviserTalkActivity is started with no extras.
				startActivity(new Intent(AdviserListActivity.this, AdviserTalkActivity.class));
			}
		});
		loadAdvisers();
	}

	private void loadAdvisers() {
		// The type id is 0 when the extra is missing, and a missing accountInfo sends an empty
		// region.
		final int typeId = getIntent().getIntExtra("counselorTypeId", 0);
		AccountInfo2 accountInfo = (AccountInfo2) getIntent().getSerializableExtra("accountInfo");
		final String region = accountInfo == null ? "" : accountInfo.getRegion();
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final AdviserListResult result = ApiClient.getAdvisers(AdviserListActivity.this, typeId, region);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Any status other than 0 keeps the current list and shows a generic
							// failure toast.
							if (result.getStatus() == 0) {
								advisers = result.getAdvisers();
								adapter.notifyDataSetChanged();
							} else {
								Ka360Toast.toast(AdviserListActivity.this, getString(R.string.findback_else));
							}
						}
					});
				} catch (Ka360Exception e) {
					// A Ka360Exception is only logged and nothing is posted, so the list keeps its
					// current rows and no message appears.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.t_left) {
			finish();
		}
	}

	private class AdviserListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return advisers.size();
		}

		@Override
		public Object getItem(int position) {
			return advisers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled: a new row is inflated only when no old view is given, and
				// both texts are always rebound.
				convertView = LayoutInflater.from(AdviserListActivity.this).inflate(R.layout.adviser_item, parent, false);
			}
			// The second line joins region and intro with a middle dot, e.g. region "A" and intro
			// "B" give "A · B".
			Adviser adviser = advisers.get(position);
			((TextView) convertView.findViewById(R.id.adviser_name_tv)).setText(adviser.getName());
			((TextView) convertView.findViewById(R.id.adviser_intro_tv)).setText(adviser.getRegion() + " · " + adviser.getIntro());
			return convertView;
		}
	}
}
