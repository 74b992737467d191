/*
 * Bitmap helpers for scaling, decoding, drawable conversion and rounded corners. They also build a
 * blurred screenshot of the current window by drawing the decor view at one-eighth size and
 * box-blurring it in place.
 */
package cn.pelmevia.cardmanager.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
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
		// A 1080x1920 window gives a 135x240 bitmap; the floor of 1 keeps createBitmap from
		// getting zero before layout.
		int width = Math.max(view.getWidth() / scale, 1);
		int height = Math.max(view.getHeight() / scale, 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Scaling the canvas lets the full-size view draw into the small bitmap.
		canvas.scale(1f / scale, 1f / scale);
		view.draw(canvas);
		// Radius 3 averages a 7x7 block; shrinking first keeps the loop cheap and widens the blur
		// on screen.
		return blur(bitmap, 3);
	}

	/**
	 * 缩放到给定宽高
	 */
	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 按比例缩放
	 */
	public static Bitmap scale(Bitmap bitmap, float scale) {
		// Math.round rounds halves up, so 101 pixels at 0.5 become 51.
		return resize(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
	}

	/**
	 * 解码图片资源
	 */
	public static Bitmap decodeBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * 解码 base64 的图片(如验证码), 不能解码时为 null
	 */
	public static Bitmap decodeBase64(String data) {
		try {
			byte[] bytes = Base64.decode(data, Base64.DEFAULT);
			// Base64.decode throws on malformed text, which is caught here. Bytes that are not an
			// image make decodeByteArray return null.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Drawable 转位图
	 */
	public static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so they are drawn into a 1x1 bitmap.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 等比缩放到给定宽度
	 */
	public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		// Multiplies before dividing to keep integer precision: 300x200 at width 150 gives height
		// 100. The floor of 1 avoids a zero height.
		return resize(bitmap, width, Math.max(bitmap.getHeight() * width / bitmap.getWidth(), 1));
	}

	/**
	 * 图片等比缩放到视图的宽度(视图还没有宽度时不缩放), 用作视图背景
	 */
	public static Drawable fitToView(Drawable drawable, View view) {
		Bitmap bitmap = toBitmap(drawable);
		if (view.getWidth() > 0) {
			// Before layout the width is 0, and the image keeps its own size.
			bitmap = scaleToWidth(bitmap, view.getWidth());
		}
		return new BitmapDrawable(view.getResources(), bitmap);
	}

	/**
	 * 圆角
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps bitmap pixels only
		// where the mask is, leaving the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 均值模糊: 每个像素取 (2r+1)x(2r+1) 邻域的平均色
	 */
	private static Bitmap blur(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] src = new int[w * h];
		// Averages read from src and write to dst, so pixels that are already blurred never feed
		// their neighbours.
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
						// The unsigned shift keeps alpha positive; a signed shift would give
						// negative sums for opaque colours.
						a += (c >>> 24);
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
						// n counts only in-bounds neighbours, so a corner pixel with radius 3
						// averages 16 pixels instead of 49.
						n++;
					}
				}
				dst[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
		// Writes back into the argument, which must be mutable; getBlurBitmap passes a freshly
		// created bitmap.
		bitmap.setPixels(dst, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
