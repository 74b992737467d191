/*
 * Paints a red dot after the normal button drawing while redPointShown is set. Showing or hiding
 * redraws and reports the button id to one static listener shared by every instance, so setting a
 * listener replaces it for all buttons.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 底部标签按钮, 右上角可以显示红点(有新内容); 红点显示或隐藏时通知监听者(全局一个)
 */
public class PointRadioButton extends RadioButton {

	public interface OnRedPointChangeListener {
		void onRedPointChanged(int id, boolean visible);
	}

	private static OnRedPointChangeListener redPointListener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean redPointShown;

	public PointRadioButton(Context context) {
		this(context, null);
	}

	public PointRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	public static void setRedPointListener(OnRedPointChangeListener listener) {
		redPointListener = listener;
	}

	public void showRedPoint() {
		setRedPoint(true);
	}

	public void hideRedPoint() {
		setRedPoint(false);
	}

	public boolean isRedPointShown() {
		return redPointShown;
	}

	private void setRedPoint(boolean shown) {
		redPointShown = shown;
		// The listener is told even when the state does not change, e.g. hiding a dot already
		// hidden.
		invalidate();
		if (redPointListener != null) {
			redPointListener.onRedPointChanged(getId(), shown);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (redPointShown) {
			float radius = 4 * getResources().getDisplayMetrics().density;
			// Radius 4 dp; the center sits three radii in from the right and top edges.
			canvas.drawCircle(getWidth() - 3 * radius, 3 * radius, radius, paint);
		}
	}
}
