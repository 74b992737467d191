/*
 * Shows or hides the main title bar. init must run after the layout is set, because it looks up
 * title_rl and every other method uses that view.
 */
package cn.pelmevia.cardmanager.ui.main.helper;

import android.app.Activity;
import android.view.View;

import cn.pelmevia.cardmanager.R;

/**
 * 主界面的标题栏(title_rl): 标签页内容向下滚动时收起, 向上滚动、换标签或回到主界面时显示
 */
public class TitleBarController {

	private final Activity activity;
	private View titleBar;

	public TitleBarController(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		titleBar = activity.findViewById(R.id.title_rl);
	}

	public void show() {
		titleBar.setVisibility(View.VISIBLE);
	}

	public void hide() {
		titleBar.setVisibility(View.GONE);
	}

	/** 显示中的标签页(child 是它的根视图)向上滚动 */
	public void showFor(View child) {
		// isShown is false for a hidden tab, so scrolling in a background tab never changes the
		// bar.
		if (child.isShown()) {
			show();
		}
	}

	/** 显示中的标签页向下滚动; 隐藏的标签页不收起标题栏 */
	public void hideFor(View child) {
		if (child.isShown()) {
			hide();
		}
	}

	public void reset() {
		show();
	}
}
