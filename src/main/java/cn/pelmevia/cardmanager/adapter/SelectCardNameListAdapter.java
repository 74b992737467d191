/*
 * Binds each Card's card name to a single-text row inflated from item_selectlist, keeping the
 * row's TextView in a holder stored in the row's tag. The count and items come straight from the
 * list given to the constructor, which is held by reference, so changes to that list show up on
 * the next refresh.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Card;

import java.util.List;

public class SelectCardNameListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<Card> mNetable = null;
	private ListView myListView = null;
	private String TAG = "SearchListAdapter";

	public SelectCardNameListAdapter() {
	}

	public SelectCardNameListAdapter(Context context, ListView myListView, List<Card> list) {
		mInflater = LayoutInflater.from(context);
		this.mNetable = list;
		this.myListView = myListView;
	}

	/**
	 * A null observer is skipped instead of being passed to the base class.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return mNetable.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mNetable.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id is not tied to a particular card.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_selectlist, null);

			holder.mytv = (TextView) convertView.findViewById(R.id.mytv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The text is set only when the list is non-null and has items.
		if (mNetable != null && mNetable.size() > 0) {
			holder.mytv.setText(mNetable.get(position).getC_cardname());
		}
		return convertView;
	}

	class ViewHolder {

		TextView mytv = null;
	}
}
