/*
 * A ViewPager that claims touch gestures from its parent, except for a rightward swipe on the
 * first page, which it returns to the parent. It also reports clear vertical drags to a
 * ScrollListener, on every qualifying move event.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.pelmevia.cardmanager.listener.ScrollListener;
import cn.pelmevia.cardmanager.utils.L;

public class MyViewPager extends ViewPager {
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

	private int downX;
	private int downY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops the parent from intercepting this gesture unless a later move allows it again.
			getParent().requestDisallowInterceptTouchEvent(true);
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			int offsetX = moveX - downX;
			int offsetY = moveY - downY;
			if (Math.abs(offsetX) > Math.abs(offsetY)) {
				if (offsetX > 0) {
					if (getCurrentItem() == 0) {
						L.log("ev", "当前是第一个，左滑");
						// Returns without calling super, so the pager never receives this move
						// event and the parent may take the gesture.
						getParent().requestDisallowInterceptTouchEvent(false);
						return result;
					} else {
						L.log("ev", "不是第一个，左滑");
					}
				}
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {// 上下滑动
				// Vertical drags count only when they are more than twice the horizontal offset
				// and beyond 10 pixels; a finger moving down by more than 10 calls onScrollUp.
				if (Math.abs(offsetY) > Math.abs(offsetX) * 2) {
					if (offsetY > 10) {
						if(scrollListener != null){
							scrollListener.onScrollUp();
						}
					} else if (offsetY < -10) {
						if(scrollListener != null){
							scrollListener.onScrollDown();
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		}
		result = super.dispatchTouchEvent(ev);
		return result;
	}

	private ScrollListener scrollListener;

	public void setScrollYListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

}
/*
1、水平滑动且方向向右、当前页为第一项时，把事件交给父view处理；其余水平滑动由本ViewPager处理。
2、垂直滑动超过一定距离时，通知监听器处理上滑或下滑。
*/
