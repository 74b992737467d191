package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for DragSortListView (com.mobeta.android.dslv, not served by any registry).
 * Only what ui/home/SearchActivity calls: a plain ListView that keeps the drag/drop listeners it
 * is given; it does no dragging of its own.
 */
public class DragSortListView extends ListView {
	private DropListener dropListener;
	private RemoveListener removeListener;
	private DragScrollProfile dragScrollProfile;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	public void setDragScrollProfile(DragScrollProfile ssp) {
		dragScrollProfile = ssp;
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	public interface DragScrollProfile {
		float getSpeed(float w, long t);
	}
}
