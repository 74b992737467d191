/*
 * Draws a faint full ring plus a brighter arc starting at the top. setAngle only stores the
 * target; startRotation animates sweep from 0 to it over one second, redrawing each frame, so
 * before it runs only the faint ring shows.
 */
package cn.pelmevia.cardmanager.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 信用等级的表盘: 从顶部顺时针画到等级对应的角度(360 为满), startRotation 时从 0 转到该角度
 */
public class GradeView extends View {

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final RectF oval = new RectF();
	private float angle;
	/** 当前画到的角度(转动中从 0 增加到 angle) */
	protected float sweep;

	public GradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		// Stroke width is 4 dp in pixels, e.g. 12 px at density 3.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void startRotation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0, angle);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				sweep = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by twice the stroke width keeps the stroked ring inside the view; PointView
		// uses the same inset.
		float inset = paint.getStrokeWidth() * 2;
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		int alpha = paint.getAlpha();
		// The background ring uses a third of the current alpha, which is restored before the
		// foreground arc.
		paint.setAlpha(alpha / 3);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setAlpha(alpha);
		canvas.drawArc(oval, -90, sweep, false, paint);
	}
}
