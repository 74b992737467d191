/*
 * Shows three guide images side by side: the middle child is laid out large in the center, and the
 * first and last sit mostly off screen to its left and right. ViewDragHelper drags any child
 * sideways only. onViewPositionChanged moves the other two by the same dx and scales the images by
 * how far the middle one has moved. On release the drag settles on one page through the slideTo
 * methods, which set currentIndex. The PageScrollListener hears scroll fractions, the selected
 * page and taps on the center area.
 */
package cn.pelmevia.cardmanager.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.utils.BitmapUtil;

import com.nineoldandroids.view.ViewHelper;

/**
 * 对于3张图片进行拖动，并进行动画的操作
 * 
 * 
 */
public class GuideView extends FrameLayout {
	private ViewDragHelper dragHelper;

	private PageScrollListener pageScrollListener;

	private ImageView firstImage;
	private ImageView secondImage;
	private ImageView thirdImage;

	/**
	 * Box for the settled first or third image, inset 15% from the view's edges.
	 */
	private int centerLeft;
	private int centerTop;
	private int centerRight;
	private int centerBottom;

	/**
	 * Box for the middle image and for tap detection, inset 10% from the view's edges.
	 */
	private int leftBound;
	private int topBound;
	private int rightBound;
	private int bottomBound;

	private int pageWidth;
	private int pageHeight;
	private int smallWidth;
	private int smallHeight;

	private int dragMargin;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Index 0 to 2 of the page last settled; it starts at 1 because the middle image is laid out
	 * in the center.
	 */
	private int currentIndex = 1;

	/**
	 * Raw screen point of the last ACTION_DOWN, used to tell a tap from a drag.
	 */
	private float downX;
	private float downY;

	public GuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuideView(Context context) {
		this(context, null);
	}

	public GuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupDragHelper(context);
	}

	private void setupDragHelper(Context context) {
		dragHelper = ViewDragHelper.create(this, new DragCallback());
	}

	public void setPageScrollListener(PageScrollListener pageScrollListener) {
		this.pageScrollListener = pageScrollListener;
	}

	/**
	 * delt is the middle image's offset as a fraction of the width. A positive value grows the
	 * first image toward 1.14 and shrinks the middle one toward 0.875; a negative value does the
	 * same for the third and middle images. For example, delt 0.5 gives scales of 1.07 and 0.9375.
	 */
	public void updateScale(float delt) {
		if (delt > 0) {// 向右滑动
			ViewHelper.setScaleX(firstImage,
					interpolate(delt, 1.0f, 1.14f));
			ViewHelper.setScaleY(firstImage,
					interpolate(delt, 1.0f, 1.14f));
			ViewHelper.setScaleX(secondImage,
					interpolate(delt, 1.0f, 0.875f));
			ViewHelper.setScaleY(secondImage,
					interpolate(delt, 1.0f, 0.875f));
		} else {// 向左滑动
			ViewHelper.setScaleX(secondImage,
					interpolate(-delt, 1.0f, 0.875f));
			ViewHelper.setScaleY(secondImage,
					interpolate(-delt, 1.0f, 0.875f));
			ViewHelper.setScaleX(thirdImage,
					interpolate(-delt, 1.0f, 1.14f));
			ViewHelper.setScaleY(thirdImage,
					interpolate(-delt, 1.0f, 1.14f));
		}

	}

	/**
	 * Linear blend: fraction 0 gives from, 1 gives to, and values outside 0..1 extrapolate.
	 */
	public Float interpolate(float fraction, Number from, Number to) {
		float f = from.floatValue();
		return f + (to.floatValue() - f) * fraction;
	}

	/**
	 * Used for a rightward fling: page 1 moves to page 0 and page 2 moves to page 1; any other
	 * index does nothing.
	 */
	public void snapToPage(int pagePos) {
		switch (pagePos) {
		case 1:
			slideToFirst();
			break;
		case 2:
			slideToSecond();
		default:
			break;
		}
	}

	/**
	 * Used for a leftward fling: page 0 moves to page 1 and page 1 moves to page 2.
	 */
	public void settlePage(int pagePos) {
		switch (pagePos) {
		case 0:
			slideToSecond();
			break;
		case 1:
			slideToThird();
		default:
			break;
		}
	}

	public void slideToFirst() {

		// smoothSlideViewTo returns true while the view still has to move, so a frame is scheduled
		// and computeScroll carries the animation on; currentIndex is set even when no movement is
		// needed.
		if (dragHelper.smoothSlideViewTo(firstImage, centerLeft, centerTop)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
		currentIndex = 0;

	}

	public void slideToSecond() {

		if (dragHelper.smoothSlideViewTo(secondImage, leftBound, topBound)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
		currentIndex = 1;

	}

	public void slideToThird() {

		if (dragHelper.smoothSlideViewTo(thirdImage, centerLeft, centerTop)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
		currentIndex = 2;

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Fails fast with fewer than three children, since the three image fields are read from
		// them unconditionally.
		if (getChildCount() < 3) {
			throw new IllegalStateException("请至少添加3张图片");
		}
		firstImage = (ImageView) getChildAt(0);
		secondImage = (ImageView) getChildAt(1);
		thirdImage = (ImageView) getChildAt(2);

		firstImage.setImageDrawable(new BitmapDrawable(BitmapUtil.decodeBitmap(
				getContext(), R.drawable.guide_manual)));
		secondImage.setImageDrawable(new BitmapDrawable(BitmapUtil.decodeBitmap(
				getContext(), R.drawable.guide_bank)));
		thirdImage.setImageDrawable(new BitmapDrawable(BitmapUtil.decodeBitmap(
				getContext(), R.drawable.guide_bill)));
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each frame advances the settle started by smoothSlideViewTo and schedules the next frame
		// until it finishes.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The drag helper decides whether a gesture over a child becomes a drag owned by this
		// view.
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float x = event.getRawX();
			float y = event.getRawY();

			// 在中间图片区域内的点击
			if (!(x < leftBound || x > rightBound || y < topBound
					|| y > bottomBound
					|| Math.abs(x - downX)>=5
					|| Math.abs(y - downY)>=5)
					&& pageScrollListener != null) {
				// A touch counts as a tap only if it ends inside the middle image box and moved
				// under 5 pixels on both axes; it then reports the current page.
				pageScrollListener.onPageSettled(currentIndex);
			}
			break;
		}

		try {
			// Every event goes to the drag helper after the tap check, and any exception it throws
			// is ignored.
			dragHelper.processTouchEvent(event);
		} catch (Exception e) {
		}

		// Returning true keeps this view receiving the rest of the gesture, so the helper sees the
		// moves and the up event.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		viewWidth = getWidth();
		viewHeight = getHeight();

		// Sizes are fractions of the view: with a 1000 px wide view, dragMargin is 50, pageWidth
		// is 800 and smallWidth is 700.
		dragMargin = (int) (viewWidth * 0.05);
		pageWidth = (int) (viewWidth * 0.8);
		pageHeight = (int) (viewHeight * 0.8);
		smallWidth = (int) (viewWidth * 0.7);
		smallHeight = (int) (viewHeight * 0.7);

		this.leftBound = (int) (getWidth() * 0.1);
		this.topBound = (int) (getHeight() * 0.1);
		this.rightBound = (int) (getRight() * 0.9);
		this.bottomBound = (int) (getBottom() * 0.9);

		this.centerLeft = (int) (getWidth() * 0.15);
		this.centerTop = (int) (getHeight() * 0.15);
		this.centerRight = (int) (getRight() * 0.85);
		this.centerBottom = (int) (getBottom() * 0.85);

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (i == 1) {// 第二张图片
				child.layout(this.leftBound, this.topBound, this.rightBound,
						this.bottomBound);
			} else {
				// Children other than index 1 are placed 0.8 of the width per step from the
				// center, so at 1000 px wide the first spans -650 to 50 and the third spans 950 to
				// 1650.
				child.layout((int) (getWidth() * (0.15 + 0.8 * (i - 1))),
						this.centerTop,
						(int) (getWidth() * (0.85 + 0.8 * (i - 1))),
						this.centerBottom);
			}

		}

	}

	class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Any child may be dragged.
			return true;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return super.getViewHorizontalDragRange(child);
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// Returning the current top locks drags to the horizontal axis.
			return child.getTop();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// 控制第一张和最后一张图片

			if (child.equals(getChildAt(0)) && (left > centerLeft)) {
				// The first image may not move right past the centered position, which stops
				// dragging beyond the first page.
				left = centerLeft;
			}
			if (child.equals(getChildAt(getChildCount() - 1))
					&& (left < centerLeft)) {
				// The last child may not move left of the centered position, which stops dragging
				// beyond the last page.
				left = centerLeft;
			}
			return left;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top,
				int dx, int dy) {
			// Reads the current left edges, then moves the two views not being dragged by the same
			// dx so all three keep their spacing.
			int l1 = firstImage.getLeft();
			int l2 = secondImage.getLeft();
			int l3 = thirdImage.getLeft();
			if (changedView.equals(firstImage)) {
				l2 += dx;
				l1 = left;
				l3 += dx;
			} else if (changedView.equals(secondImage)) {
				l1 += dx;
				l2 = left;
				l3 += dx;
			} else if (changedView.equals(thirdImage)) {
				l2 += dx;
				l1 += dx;
				l3 = left;
			}
			// Each image is laid out again at its fixed size: pageWidth by pageHeight for the
			// middle one, and smallWidth by smallHeight for the others.
			firstImage.layout(l1, firstImage.getTop(), l1 + smallWidth,
					firstImage.getTop() + smallHeight);
			secondImage.layout(l2, secondImage.getTop(), l2 + pageWidth,
					secondImage.getTop() + pageHeight);
			thirdImage
					.layout(l3, thirdImage.getTop(), l3 + smallWidth, thirdImage
							.getTop() + smallHeight);

			// Example: at 1000 px wide with leftBound 100, a middle left edge of 525 gives 425 /
			// 850 = 0.5; a leftward offset is divided by 750 instead.
			int second_delt = l2 - leftBound;

			float delt = 0.0f;
			if (second_delt > 0) {
				delt = (float) ((second_delt) / (getWidth() * 0.85));
			} else {
				delt = (float) ((second_delt) / (getWidth() * 0.75));
			}
			updateScale(delt);
			if (pageScrollListener != null) {
				pageScrollListener.onPageScrolled(currentIndex, delt);
			}
			invalidate();

		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			super.onViewReleased(releasedChild, xvel, yvel);
			// With no fling velocity, position picks the page: at 1000 px wide the threshold is
			// (100 - 50 - 700) / 2 = -325, so the first image wins once its left edge reaches
			// -325.
			if (xvel == 0) {
				if (firstImage.getLeft() >= (leftBound - dragMargin - smallWidth)
						/ 2) {
					slideToFirst();
				} else if (secondImage.getLeft() >= (leftBound - dragMargin - smallWidth)
						/ 2
						&& secondImage.getLeft() <= leftBound + pageWidth / 2) {
					slideToSecond();// 滑到第二张图片
				} else if (thirdImage.getLeft() >= leftBound) {
					slideToThird();// 滑到第三张图片
				}
			} else if (xvel > 0) {
				// 向右
				if (currentIndex != 0) {
					// Fling right: step back one page, or stay on the first page when already
					// there.
					snapToPage(currentIndex);
				} else {
					slideToFirst();
				}
			} else if (xvel < 0) {
				// 向左
				if (currentIndex != getChildCount() - 1) {
					// Fling left: step forward one page, or stay on the last page when already
					// there.
					settlePage(currentIndex);
				} else {
					slideToThird();
				}
			}
			// The listener hears the index the slide methods just set; when a still release
			// matches no branch, it hears the unchanged index.
			if (pageScrollListener != null) {
				pageScrollListener.onPageSelected(currentIndex);
			}

		}

	}

	/**
	 * onPageScrolled receives the current page and the scale fraction, onPageSelected the page
	 * chosen on release, and onPageSettled the page when the center area is tapped.
	 */
	public interface PageScrollListener {

		public void onPageSelected(int pageIndex);

		public void onPageScrolled(int pageIndex, float pageScrolloffset);

		public void onPageSettled(int pageIndex);
	}

	public int getCurrIndex() {
		return currentIndex;
	}

}
