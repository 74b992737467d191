/*
 * Float geometry for the pattern-lock view: point distance, an angle from two legs, and a circle
 * hit test.
 */
package cn.pelmevia.cardmanager.utils;

/**
 * 平面几何计算（九宫格解锁 LocusPassWordView 用）
 */
public class GeometryUtil {

	/**
	 * 两点之间的距离
	 */
	public static double distance(float x1, float y1, float x2, float y2) {
		return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	/**
	 * 直角三角形中对边为 opposite、邻边为 adjacent 的锐角，单位为度
	 */
	public static double hypotenuse(float opposite, float adjacent) {
		// With adjacent 0 the float division gives infinity and the angle is ±90.
		return Math.toDegrees(Math.atan(opposite / adjacent));
	}

	/**
	 * 点 (x, y) 是否在以 (cx, cy) 为圆心、r 为半径的圆内
	 */
	public static boolean isInCircle(float cx, float cy, float r, int x, int y) {
		// Squares are compared to avoid sqrt; a point exactly on the edge counts as outside.
		return (x - cx) * (x - cx) + (y - cy) * (y - cy) < r * r;
	}
}
