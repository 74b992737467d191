/*
 * Two callbacks that report scroll direction, so a host can show or hide its title bar.
 */
package cn.pelmevia.cardmanager.listener;

/**
 * 页面上下滑动的监听（MyViewPager、MyScrollView）：向上滑显示标题栏，向下滑隐藏
 */
public interface ScrollListener {
	void onScrollUp();

	void onScrollDown();
}
