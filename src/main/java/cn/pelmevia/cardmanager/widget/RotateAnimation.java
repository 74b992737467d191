package cn.pelmevia.cardmanager.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的翻转动画：视图转到侧面（一半时间）之后从另一面转回正面，
 * 每一帧把插值时间交给监听者，监听者在过半时换掉显示的内容。
 */
public class RotateAnimation extends Animation {
	private final float centerX;
	private final float centerY;
	/** true 顺时针，false 逆时针 */
	private final boolean clockwise;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean clockwise) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.clockwise = clockwise;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// 前半段 0→90 度，后半段 -90→0 度，这样转完后内容不是镜像
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			degrees -= 180f;
		}
		if (!clockwise) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}
}
