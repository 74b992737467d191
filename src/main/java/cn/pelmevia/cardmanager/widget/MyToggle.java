/*
 * Draws a two-state slide switch from a background bitmap chosen by knob position and a knob
 * bitmap drawn on top. A touch sets onSlip and moves nowX; on release the state snaps on or off
 * and the listener is told. Size comes from bg_on, while the down-touch bounds check uses bg_off.
 */
package cn.pelmevia.cardmanager.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.pelmevia.cardmanager.R;

public class MyToggle extends View {

	protected Bitmap bg_on, bg_off, slipper_btn;
	private float nowX;
	private boolean onSlip;
	private float downX;
	private OnChangedListener listener;

	public MyToggle(Context context) {
		super(context);
		init();
	}

	public MyToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyToggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored; the view is exactly bg_on's size.
		setMeasuredDimension(bg_on.getWidth(), bg_on.getHeight());
	}

	private boolean nowStatus = false;

	/**
	 * Sets the state without notifying the listener. Here nowX only selects the background, since
	 * onDraw places the knob from nowStatus when not sliding.
	 */
	public void setState(boolean status) {
		if (status) {
			nowX = bg_on.getWidth();
		} else {
			nowX = 0;
		}
		this.nowStatus = status;
		invalidate();
	}

	public void setImageRes(int on, int off, int btn) {
		bg_on = BitmapFactory.decodeResource(getResources(), on);
		bg_off = BitmapFactory.decodeResource(getResources(), off);
		slipper_btn = BitmapFactory.decodeResource(getResources(), btn);
	}

	public void init() {
		bg_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.jjk_icon);
		bg_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.xyk_icon);
		slipper_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_slip);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for a down outside bg_off means the rest of that gesture is not
			// delivered to this view.
			if (event.getX() > bg_off.getWidth() || event.getY() > bg_off.getHeight()) {
				return false;
			}
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;
			// When down and up x match exactly, the release counts as a tap and flips the state.
			// Otherwise the release point decides: with bg_on 100 wide and a knob 40 wide, up at
			// 60 turns the switch on (nowX 60), and up at 30 turns it off. The listener hears
			// every release, even when the state is unchanged.
			if (downX == event.getX()) {
				// 点击时切换状态
				nowStatus = !nowStatus;
				nowX = nowStatus ? bg_on.getWidth() - slipper_btn.getWidth() : 0;
			} else {
				if (event.getX() >= (bg_on.getWidth() / 2)) {
					nowStatus = true;
					nowX = bg_on.getWidth() - slipper_btn.getWidth();
				} else {
					nowStatus = false;
					nowX = 0;
				}
			}

			if (listener != null) {
				listener.OnChanged(this, nowStatus);
			}
			invalidate();
			break;

		}
		return true;

	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();

		// The background switches at half of bg_on's width, computed with integer division.
		if (nowX < (bg_on.getWidth() / 2)) {
			canvas.drawBitmap(bg_off, matrix, paint);
		} else {
			canvas.drawBitmap(bg_on, matrix, paint);
		}

		float x = 0;
		// While sliding, the knob is centred on the finger, then clamped to [0, width - knob].
		// With width 100 and knob 40, a finger at 90 gives 70, which is clamped to 60. The
		// scan_switch_sp dimension then nudges the knob inward from either edge.
		if (onSlip) {
			if (nowX >= bg_on.getWidth()) {
				x = bg_on.getWidth() - slipper_btn.getWidth() / 2;
			} else {
				x = nowX - slipper_btn.getWidth() / 2;
			}
		} else {
			if (nowStatus) {
				x = bg_on.getWidth() - slipper_btn.getWidth();
			} else {
				x = 0;
			}
		}

		if (x < 0) {
			x = 0;
		} else if (x > bg_on.getWidth() - slipper_btn.getWidth()) {
			x = bg_on.getWidth() - slipper_btn.getWidth();
		}
		if (x > 0) {
			canvas.drawBitmap(slipper_btn, x - getResources().getDimension(R.dimen.scan_switch_sp), 0, paint);
		} else {
			canvas.drawBitmap(slipper_btn, x + getResources().getDimension(R.dimen.scan_switch_sp), 0, paint);
		}
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public boolean getState() {
		return nowStatus;
	}

	/**
	 * Sets the state rather than reading it, without notifying the listener. True puts nowX at
	 * half width, which is enough to pick bg_on.
	 */
	public void getState(boolean status) {
		nowStatus = status;
		if (status) {
			nowX = bg_on.getWidth() / 2;
			invalidate();
		} else {
			nowX = 0;
			onSlip = false;
			invalidate();
		}
	}

	public interface OnChangedListener {
		void OnChanged(MyToggle obj, boolean state);
	};
}
