/*
 * Only the second child is captured, and ViewDragHelper moves it horizontally between 0 and range;
 * every position change goes through dispatchDrag, which derives status and notifies the listener.
 * open and close start a settle that computeScroll keeps advancing frame by frame. mainLeft is
 * remembered so onLayout can keep the panel where dragging left it.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单布局：第一个子View是菜单，第二个是主界面；主界面向右拖开（最多宽度的六成）露出菜单，
 * 松手时过半就打开，否则关上
 */
public class DragLayout extends FrameLayout {
	private final ViewDragHelper dragHelper;
	private View mainView;
	/**
	 * Sixty percent of the width, e.g. 648 px on a 1080 px layout; 0 until the first size change.
	 */
	private int range;
	private int mainLeft;
	private Status status = Status.Close;
	private DragListener dragListener;

	public enum Status {
		Drag, Open, Close
	}

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == mainView;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return range;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				return Math.max(0, Math.min(left, range));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				mainLeft = left;
				dispatchDrag();
				invalidate();
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A rightward fling always opens and a leftward one closes; with no horizontal
				// speed it opens only past half of range, e.g. 400 of 648 opens, 300 closes.
				if (xvel > 0 || (xvel == 0 && mainLeft > range / 2)) {
					open();
				} else {
					close();
				}
			}
		});
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public Status getStatus() {
		return status;
	}

	public void open() {
		if (dragHelper.smoothSlideViewTo(mainView, range, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	public void close() {
		if (dragHelper.smoothSlideViewTo(mainView, 0, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private void dispatchDrag() {
		Status old = status;
		// Status is exact only at the two ends; any position strictly between counts as Drag.
		status = mainLeft == 0 ? Status.Close : (mainLeft == range ? Status.Open : Status.Drag);
		if (dragListener == null) {
			return;
		}
		// Progress runs from 0 closed to 1 open; the zero check covers a drag before the size is
		// known.
		dragListener.onDrag(range == 0 ? 0 : (float) mainLeft / range);
		// onOpen and onClose fire only when that status is entered, not on every frame spent
		// there.
		if (old != status && status == Status.Open) {
			dragListener.onOpen();
		} else if (old != status && status == Status.Close) {
			dragListener.onClose();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mainView = getChildAt(1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		range = (int) (w * 0.6f);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// FrameLayout puts every child back at the left edge, so the main view is shifted by the
		// difference to keep an open or dragged panel in place.
		mainView.offsetLeftAndRight(mainLeft - mainView.getLeft());
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		dragHelper.processTouchEvent(e);
		return true;
	}
}
