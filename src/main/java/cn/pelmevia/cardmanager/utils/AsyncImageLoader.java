/*
 * Downloads an image on a ThreadPoolUtils worker through HttpRequest and hands the resulting
 * Drawable to the callback on the main thread.
 */
package cn.pelmevia.cardmanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import cn.pelmevia.cardmanager.net.HttpRequest;

/**
 * 异步加载网络图片: 后台线程下载, 主线程回调; 下载失败时不回调
 */
public class AsyncImageLoader {

	private Context mContext;
	/**
	 * Bound to the main looper, so the callback runs on the UI thread whichever thread called
	 * loadDrawable.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		mContext = context;
	}

	public void loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = HttpRequest.getNetBitmap(mContext, imageUrl);
					if (bitmap == null) {
						return;
					}
					// Passing resources lets BitmapDrawable scale the image for the screen
					// density.
					final Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							imageCallback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					// Failures are only printed and the callback is not called, so callers keep
					// whatever placeholder they showed.
					e.printStackTrace();
				}
			}
		});
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
}
