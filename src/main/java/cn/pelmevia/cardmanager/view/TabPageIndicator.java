/*
 * Red-point indices live in a set and are reflected onto the tab TextViews under the first child;
 * notifyDataSetChanged reapplies the whole set after the parent rebuilds its tabs.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 分页标签(viewpagerindicator 的 TabPageIndicator), 每个标签可以带一个红点(有新内容);
 * 标签重建后红点还在
 */
public class TabPageIndicator extends com.viewpagerindicator.TabPageIndicator {

	private final Set<Integer> redPoints = new HashSet<Integer>();

	public TabPageIndicator(Context context) {
		super(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showRedPoint(int index) {
		redPoints.add(index);
		applyRedPoint(index);
	}

	public void hiddenRedPoint(int index) {
		// Set has no index-based remove, so the int is boxed and removed as a value.
		redPoints.remove(index);
		applyRedPoint(index);
	}

	public boolean isRedPoint(int index) {
		return redPoints.contains(index);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		ViewGroup tabs = (ViewGroup) getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			applyRedPoint(i);
		}
	}

	private void applyRedPoint(int index) {
		ViewGroup tabs = (ViewGroup) getChildAt(0);
		// An index beyond the current tabs is stored but drawn only after a rebuild creates that
		// tab.
		if (index < tabs.getChildCount()) {
			((TextView) tabs.getChildAt(index)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
					isRedPoint(index) ? R.drawable.red_point : 0, 0);
		}
	}
}
