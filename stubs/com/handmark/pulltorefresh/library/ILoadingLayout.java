package com.handmark.pulltorefresh.library;

/**
 * Stand-in for Android-PullToRefresh's loading header (not served by any registry): the label
 * of the last refresh.
 */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
