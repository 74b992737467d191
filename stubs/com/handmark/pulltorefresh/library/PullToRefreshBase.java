package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Android-PullToRefresh's base view (not served by any registry), with the members
 * the app calls: a header above the refreshable view; pulling the view down at its top (or up at
 * its bottom, when the mode allows it) past a threshold, or setRefreshing(), refreshes it and
 * calls the refresh listener; onRefreshComplete() ends the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this != PULL_FROM_END;
		}

		boolean allowsEnd() {
			return this != PULL_FROM_START;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private boolean refreshing;
	private CharSequence lastUpdated = "";
	private float downY;
	private final int threshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		header = new TextView(context);
		header.setPadding(0, 16, 0, 16);
		header.setGravity(android.view.Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its first item at the top. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdated = label;
			}
		};
	}

	/** Refreshes from the start, as a pull down does. */
	public void setRefreshing() {
		refresh(true);
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = event.getY() - downY;
			return (dy > threshold && mode.allowsStart() && isReadyForPullStart())
					|| (-dy > threshold && mode.allowsEnd() && isReadyForPullEnd());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !refreshing) {
			float dy = event.getY() - downY;
			if (dy > threshold && mode.allowsStart()) {
				refresh(true);
			} else if (-dy > threshold && mode.allowsEnd()) {
				refresh(false);
			}
		}
		return true;
	}

	/**
	 * Unlike the library's loading layout, the header is only a line with the last-updated label
	 * and shows no pull or refreshing indicator; while that label is empty, nothing shows during a
	 * refresh.
	 */
	private void refresh(boolean fromStart) {
		refreshing = true;
		header.setText(lastUpdated);
		header.setVisibility(lastUpdated.length() > 0 ? VISIBLE : GONE);
		if (listener != null) {
			listener.onRefresh(this);
		}
		if (listener2 != null) {
			if (fromStart) {
				listener2.onPullDownToRefresh(this);
			} else {
				listener2.onPullUpToRefresh(this);
			}
		}
	}
}
