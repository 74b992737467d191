package cn.pelmevia.cardmanager.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 位图工具
 */
public class BitmapUtil {

	/**
	 * 当前界面的模糊截图: 缩小后做均值模糊, 用作背景
	 */
	public static Bitmap getBlurBitmap(Activity activity) {
		View view = activity.getWindow().getDecorView();
		int scale = 8;
		int width = Math.max(view.getWidth() / scale, 1);
		int height = Math.max(view.getHeight() / scale, 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(1f / scale, 1f / scale);
		view.draw(canvas);
		return blur(bitmap, 3);
	}

	/**
	 * 均值模糊: 每个像素取 (2r+1)x(2r+1) 邻域的平均色
	 */
	private static Bitmap blur(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] src = new int[w * h];
		int[] dst = new int[w * h];
		bitmap.getPixels(src, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int dy = -radius; dy <= radius; dy++) {
					int yy = y + dy;
					if (yy < 0 || yy >= h) {
						continue;
					}
					for (int dx = -radius; dx <= radius; dx++) {
						int xx = x + dx;
						if (xx < 0 || xx >= w) {
							continue;
						}
						int c = src[yy * w + xx];
						a += (c >>> 24);
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
						n++;
					}
				}
				dst[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
		bitmap.setPixels(dst, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
