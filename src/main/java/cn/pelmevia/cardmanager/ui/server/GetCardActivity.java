/*
 * Lists the locally stored credit card centre sites (site type 2, brand 0) and opens the chosen
 * one in WebViewActivity. onCreate sets up the title bar, reads the rows through DBHelper and
 * passes them to showSites, which PersonLoanActivity also calls for its own lists. showSites binds
 * a SiteAdapter over the same list that its click listener reads, so a list position and a list
 * index always refer to the same row. The left title button only closes the screen.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import cn.pelmevia.cardmanager.bean.BankWebSite;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;

import java.util.List;

/**
 * 办卡：各银行信用卡中心（T_KB_BANK_WEBSITE 站点类型 2），点选后打开其网页申请
 */
public class GetCardActivity extends Ka360Activity implements View.OnClickListener {

	/** 站点类型：信用卡中心 */
	private static final int SITE_GETCARD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_getcard);

		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.server_get_card);

		// The last argument selects the brand; PersonLoanActivity runs the same query with 0 and 1
		// to split its two lists of site type 3.
		showSites(this, (ListView) findViewById(R.id.getcard_listview),
				DBHelper.getInstance(this).queryBankWebSiteTitle(SITE_GETCARD, 0));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.t_left) {
			finish();
		}
	}

	/** 列表显示站点，点选后用WebViewActivity打开 */
	static void showSites(final Context context, ListView listView, final List<BankWebSite> sites) {
		// The adapter and the click listener share one sites list, so position n in onItemClick is
		// the row drawn for index n; this holds only while the ListView has no header views, which
		// would shift positions.
		listView.setAdapter(new SiteAdapter(context, sites));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BankWebSite site = sites.get(position);
				Intent intent = new Intent(context, WebViewActivity.class);
				// The address and title travel under the keys "url" and "title"; the receiving
				// activity must read the same keys.
				intent.putExtra("url", site.getSite());
				intent.putExtra("title", site.getTitle());
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Adapter over a fixed list that never reloads, so rows changed in the table appear only when
	 * the screen is built again.
	 */
	private static class SiteAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<BankWebSite> sites;

		SiteAdapter(Context context, List<BankWebSite> sites) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.sites = sites;
		}

		@Override
		public int getCount() {
			return sites.size();
		}

		@Override
		public Object getItem(int position) {
			return sites.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the id, so the id given to click listeners equals the
			// position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: views are looked up once when a row is inflated and kept in a
			// ViewHolder tag, and later calls only rebind text and image.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_getcard, null);
				holder.logo = (ImageView) convertView.findViewById(R.id.getcard_yinhang_image);
				holder.nameText = (TextView) convertView.findViewById(R.id.getcard_yinhang_textview);
				holder.explainText = (TextView) convertView.findViewById(R.id.getcard_loan_explian);
				holder.titleText = (TextView) convertView.findViewById(R.id.person_loan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BankWebSite site = sites.get(position);
			// Ka360Helper.getDrawable maps the row's icon value to the drawable resource id that
			// setImageResource needs.
			holder.logo.setImageResource(Ka360Helper.getDrawable(context, site.getIcon()));
			holder.nameText.setText(site.getBank_name());
			holder.explainText.setText(site.getRemark());
			holder.titleText.setText(site.getTitle());
			return convertView;
		}
	}

	/**
	 * Holds the four views of one row so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		private ImageView logo;
		private TextView nameText;
		private TextView explainText;
		private TextView titleText;
	}
}
