package cn.pelmevia.cardmanager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题固定在顶部的列表：适配器用 isItemViewTypePinned 说明哪种行是分组标题，
 * 滚动时当前分组的标题画在列表顶部，下一个标题上来时把它顶上去
 */
public class PinnedSectionListView extends ListView {
	private OnScrollListener delegate;
	/** 固定在顶部的标题行及其位置 */
	private View pinnedView;
	private int pinnedPosition = -1;
	private int pinnedOffset;

	private final OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (delegate != null) {
				delegate.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (delegate != null) {
				delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updatePinned(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
		super.setOnScrollListener(scrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(scrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		delegate = l;
	}

	private PinnedSectionListAdapter pinnedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
	}

	private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
		int index = position - getHeaderViewsCount();
		return index >= 0 && index < adapter.getCount() && adapter.isItemViewTypePinned(adapter.getItemViewType(index));
	}

	private void updatePinned(int firstVisibleItem, int visibleItemCount) {
		PinnedSectionListAdapter adapter = pinnedAdapter();
		int section = -1;
		if (adapter != null && visibleItemCount > 0) {
			for (int p = firstVisibleItem; p >= 0; p--) {
				if (isPinned(adapter, p)) {
					section = p;
					break;
				}
			}
		}
		// 标题行本身完整地在顶部时不用另外画
		View first = getChildAt(0);
		if (section < 0 || (section == firstVisibleItem && first != null && first.getTop() >= getPaddingTop())) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		if (section != pinnedPosition || pinnedView == null) {
			int index = section - getHeaderViewsCount();
			pinnedView = adapter.getView(index, null, this);
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinnedView.measure(widthSpec, heightSpec);
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		// 下一个分组标题上来时把固定的标题往上推
		pinnedOffset = 0;
		for (int i = 1; i < visibleItemCount; i++) {
			if (isPinned(adapter, firstVisibleItem + i)) {
				View next = getChildAt(i);
				int limit = next.getTop() - getPaddingTop() - pinnedView.getHeight();
				if (limit < 0) {
					pinnedOffset = limit;
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			drawChild(canvas, pinnedView, getDrawingTime());
			canvas.restore();
		}
	}

	public interface PinnedSectionListAdapter extends ListAdapter {
		/** 这种行是否是要固定在顶部的分组标题 */
		boolean isItemViewTypePinned(int viewType);
	}
}
