/*
 * Clips the image drawing to a rounded rectangle rebuilt on every draw; each flag in angles gives
 * its corner the 20 dp radius or a square corner.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片: setAngles 给出哪些角是圆的(左上、右上、右下、左下), 半径 20dp
 */
public class RoundImage extends ImageView {

	private boolean[] angles = { true, true, true, true };
	private final Path path = new Path();

	public RoundImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAngles(boolean[] angles) {
		this.angles = angles;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = 20 * getResources().getDisplayMetrics().density;
		float[] radii = new float[8];
		for (int i = 0; i < 4; i++) {
			// Each corner takes an x and a y radius, so angles must hold at least four flags;
			// false gives radius 0.
			radii[2 * i] = radii[2 * i + 1] = angles[i] ? r : 0;
		}
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
		// save and restore keep the clip to the image drawing only.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
