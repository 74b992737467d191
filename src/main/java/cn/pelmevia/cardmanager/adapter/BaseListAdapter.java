/*
 * Abstract adapter that keeps the row list given at construction. It exposes that list under three
 * field names that all point to the same list object, so changes made through one are seen through
 * all. Subclasses supply getView.
 */
package cn.pelmevia.cardmanager.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类: 行数据是构造时给的列表(子类以 items、list 或 dataList 称它),
 * 带"新"标记的 id(newFlags、newIds)与还在获取数据的 id(pendingIds)
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected final List<T> items;
	protected final List<T> list;
	protected final List<T> dataList;
	protected List<String> newFlags;
	protected List<String> newIds;
	protected List<String> pendingIds;

	public BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
		this.list = items;
		this.dataList = items;
	}

	public Context getContext() {
		return context;
	}

	public void setNewFlags(List<String> newFlags) {
		this.newFlags = newFlags;
	}

	public void setNewIds(List<String> newIds) {
		this.newIds = newIds;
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
		// Row ids are positions, so they shift when rows are inserted or removed.
		return position;
	}
}
