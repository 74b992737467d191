/*
 * Shows a caller-supplied adapter in a dialog built from dialog_simple, whose root view is cast to
 * ListView. The list height helper runs after the adapter is attached, and callers set the item
 * click listener.
 */
package cn.pelmevia.cardmanager.dialog;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;

public class NumSimpleDialog extends SimpleDialog {
	private ListView mListView;

	public NumSimpleDialog(Activity activity, boolean isAnchor, int top, BaseAdapter adapter) {
		super(activity, R.layout.dialog_simple);
		mListView = (ListView)view;
		mListView.setAdapter(adapter);
		Ka360Helper.setListViewHeightBasedOnChildren(mListView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mListView.setOnItemClickListener(onItemClickListener);
	}
}
