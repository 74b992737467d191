/*
 * A RelativeLayout that, while a DragLayout side panel is not closed, takes every touch for
 * itself, so the content beneath cannot be used, and closes the panel when the finger lifts.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
	private DragLayout dragLayout;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDragLayout(DragLayout dl) {
		this.dragLayout = dl;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 侧面板未关闭时，拦截所有触摸事件
		if (dragLayout.getStatus() != DragLayout.Status.Close) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 侧面板未关闭时，抬起手指即关闭面板
		if (dragLayout.getStatus() != DragLayout.Status.Close) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Only the lift closes the panel; down and move events are still consumed.
				dragLayout.close();
			}
			// 面板打开时消费掉触摸事件
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

}
