/*
 * Draws a filled dot at the end of the parent's arc instead of the arc, reusing its inset and
 * animated sweep.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 信用等级表盘上的指示点: 与 GradeView 一起转到等级对应的角度
 */
public class PointView extends GradeView {

	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = paint.getStrokeWidth() * 2;
		float radius = (Math.min(getWidth(), getHeight()) - 2 * inset) / 2;
		// Subtracting 90 degrees puts sweep 0 at the top, so sweep 90 places the dot at the right.
		double a = Math.toRadians(sweep - 90);
		canvas.drawCircle(getWidth() / 2f + (float) (radius * Math.cos(a)),
				getHeight() / 2f + (float) (radius * Math.sin(a)), inset, paint);
	}
}
