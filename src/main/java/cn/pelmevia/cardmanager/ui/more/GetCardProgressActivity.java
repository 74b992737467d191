/*
 * Shows the user's card-application progress as a list and opens a tapped entry's page in a web
 * view. onCreate builds the title bar and a list whose adapter starts on the empty cards list,
 * then calls loadCardProgress. loadCardProgress fetches on a pool thread and posts the outcome to
 * the main thread. On success, both cards and the adapter are pointed at the returned list. A
 * failed fetch or a nonzero result code leaves the list unchanged and shows a toast.
 */
package cn.pelmevia.cardmanager.ui.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.CardApplyItem;
import cn.pelmevia.cardmanager.model.CardApplyResult;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetCardProgressActivity extends Ka360Activity {
	/**
	 * The list the rows were drawn from; onItemClick reads titles and URLs from it by position, so
	 * it must stay the same list the adapter holds.
	 */
	private CardProgressAdapter adapter;
	ArrayList<CardApplyItem> cards = new ArrayList<CardApplyItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backgroundColor = R.color.title_bg;
		setContentView(R.layout.activity_getcard_progress);
		initViews();
		loadCardProgress(this);
	}

	private void initViews() {
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setText("办卡申请进度");
		ListView listView = (ListView) findViewById(R.id.getcard_listview);
		adapter = new CardProgressAdapter(this, cards);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The tapped entry's url and title go to WebViewActivity as extras, and the same
				// title is recorded under "bank" in the analytics event.
				String title = cards.get(position).getTitle();
				String url = cards.get(position).getUrl();
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.setClass(GetCardProgressActivity.this, WebViewActivity.class);
				startActivity(intent);
				HashMap<String, String> double_flag = new HashMap<String, String>();
				double_flag.put("bank", title);
				double_flag.put("type", "办卡");
				MobclickAgent.onEvent(GetCardProgressActivity.this, "更多_办卡_条目", double_flag);
			}
		});

	}

	/**
	 * Draws each row as a bank logo looked up from the item's bank code, plus the item's title in
	 * the explain text view.
	 */
	class CardProgressAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CardApplyItem> items;
		private Context context;

		public CardProgressAdapter(Context context, List<CardApplyItem> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
			this.context = context;
		}

		/**
		 * Only swaps the reference; the caller must then call notifyDataSetChanged, as
		 * loadCardProgress does.
		 */
		public void setItems(List<CardApplyItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Row ids are plain positions, so they change whenever the list is replaced.
			return i;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when there is none to recycle; its child views are looked up
			// once and cached in a ViewHolder kept as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.item_getcard, null);
				holder.logo = (ImageView) convertView.findViewById(R.id.getcard_yinhang_image);
				holder.nameText = (TextView) convertView.findViewById(R.id.getcard_yinhang_textview);
				holder.explainText = (TextView) convertView.findViewById(R.id.getcard_loan_explian);
				holder.personLoanText = (TextView) convertView.findViewById(R.id.person_loan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置各个view的显示内容
			holder.logo.setImageResource(Ka360Helper.getDrawable(context, items.get(position).getBankCode()));
			// These two views are hidden on every bind, so a row shows only the logo and the
			// title.
			holder.personLoanText.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.GONE);
			holder.explainText.setText(items.get(position).getTitle());

			return convertView;

		}

	}

	static class ViewHolder {
		private ImageView logo;
		private TextView nameText;
		private TextView explainText;
		private TextView personLoanText;
	}

	private void loadCardProgress(final Activity activity) {
		// Created on the main thread during onCreate, so both posted runnables touch the list and
		// toast on the UI thread.
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final CardApplyResult result = ApiClient.fetchCardProgress(activity, 3);// 加载办卡进度各项数据

					// A nonzero code is turned into an exception so it takes the same toast path
					// as a network failure; a null result also lands there through the
					// NullPointerException.
					if (result.getResultCode() != 0) {
						throw new Exception();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Both references get the same returned list, keeping click positions
							// in line with the drawn rows.
							cards = result.getItems();
							adapter.setItems(result.getItems());
							adapter.notifyDataSetChanged();
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {

						@Override
						public void run() {
							Ka360Toast.toast(activity, "服务器异常", 1);
						}
					});
				}
			}
		});

	}
}
