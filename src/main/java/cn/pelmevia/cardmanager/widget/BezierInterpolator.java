/*
 * getInterpolation finds, by bisection, the t whose x(t) equals the input, then returns y(t).
 */
package cn.pelmevia.cardmanager.widget;

import android.view.animation.Interpolator;

/**
 * 三次贝塞尔曲线插值器：起点 (0,0)、终点 (1,1)，控制点 (x1,y1)、(x2,y2)，与 CSS cubic-bezier 相同
 */
public class BezierInterpolator implements Interpolator {
	private final float x1;
	private final float y1;
	private final float x2;
	private final float y2;

	public BezierInterpolator(float x1, float y1, float x2, float y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	private static float bezier(float t, float p1, float p2) {
		float u = 1 - t;
		// Bernstein form with end points 0 and 1, so the first term vanishes; bezier(0) is 0 and
		// bezier(1) is 1.
		return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
	}

	@Override
	public float getInterpolation(float input) {
		// 先用二分法求出 x(t) = input 的 t，再算 y(t)；x(t) 在 [0,1] 上单调
		float lo = 0f;
		float hi = 1f;
		// Starting at t = input stops at once for a linear curve; otherwise at most 30 halvings
		// narrow t.
		float t = input;
		for (int i = 0; i < 30; i++) {
			float x = bezier(t, x1, x2);
			if (Math.abs(x - input) < 1e-5f) {
				break;
			}
			if (x < input) {
				lo = t;
			} else {
				hi = t;
			}
			t = (lo + hi) / 2;
		}
		return bezier(t, y1, y2);
	}
}
