package cn.pelmevia.cardmanager.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * 设置页的开关：与 MyToggle 同一个滑动开关，监听者收到的是 ToggleButton。
 */
public class ToggleButton extends MyToggle {

	public ToggleButton(Context context) {
		super(context);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangedListener(final OnChangedListener listener) {
		super.setOnChangedListener(new MyToggle.OnChangedListener() {
			@Override
			public void OnChanged(MyToggle obj, boolean state) {
				listener.OnChanged(ToggleButton.this, state);
			}
		});
	}

	/**
	 * 设置三张图片，并按给定高度（像素）等比缩放
	 */
	public void initImages(int on, int off, int btn, int height) {
		setImageRes(on, off, btn);
		bg_on = scale(bg_on, height);
		bg_off = scale(bg_off, height);
		slipper_btn = scale(slipper_btn, height);
		requestLayout();
		invalidate();
	}

	public void setOn(boolean on) {
		setState(on);
	}

	private static Bitmap scale(Bitmap bitmap, int height) {
		int width = bitmap.getWidth() * height / bitmap.getHeight();
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public interface OnChangedListener {
		void OnChanged(ToggleButton toggle, boolean state);
	}
}
