/*
 * Shows a list of bank names in a dialog built from dialog_simple, whose root view is used as the
 * ListView. The inner adapter reads the bank list passed to the constructor, and callers attach
 * their own item click listener.
 */
package cn.pelmevia.cardmanager.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankInfo;

import java.util.List;

public class BankSimpleDialog extends SimpleDialog {
	private ListView mListView;
	private List<BankInfo> mBankInfos;

	public BankSimpleDialog(Activity activity, boolean isAnchor, int top, List<BankInfo> banks) {
		super(activity, R.layout.dialog_simple);
		mBankInfos = banks;
		// The layout's root view is cast to ListView, so dialog_simple must have a ListView as its
		// root.
		mListView = (ListView)view;
		mListView.setAdapter(new PopAdapter());
		// Runs after setAdapter, so the adapter is in place when the helper works on the list.
		Ka360Helper.setListViewHeightBasedOnChildren(mListView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mListView.setOnItemClickListener(onItemClickListener);
	}

	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBankInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mBankInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView dialog_item_tv;
			// convertView is reused when supplied. The item layout's root must be a TextView,
			// which shows the bank's name.
			if (convertView == null) {
				dialog_item_tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.dialog_simple_item, null);
			} else {
				dialog_item_tv = (TextView) convertView;
			}
			dialog_item_tv.setText(mBankInfos.get(position).getBank_name());
			return dialog_item_tv;
		}
	}
}
