/*
 * Extends ListAdapter with a getView overload that takes an extra boolean flag.
 */
package com.mobeta.android.dslv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface DragSortListAdapter extends ListAdapter {

	/**
	 * Same arguments as ListAdapter.getView, plus the isDragging flag passed by the caller.
	 */
	View getView(int position, View convertView, ViewGroup parent, boolean isDragging);
	
}
