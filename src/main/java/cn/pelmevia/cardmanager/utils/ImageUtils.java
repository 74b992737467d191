/*
 * Scales a bitmap to an exact width and height with a matrix.
 */
package cn.pelmevia.cardmanager.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Separate factors can change the aspect ratio: 200x100 to 100x100 scales by 0.5 and 1.0.
		matrix.postScale((float) width / w, (float) height / h);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}
}
