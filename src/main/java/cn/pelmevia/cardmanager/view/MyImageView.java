/*
 * An ImageView that passes its measured width and height to an optional listener after every
 * measure pass, so the listener can fire several times for one layout.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	public interface OnMeasureListener {
		public void onMeasured(int width, int height);
	}

	private OnMeasureListener measureListener;

	public void setOnMeasureListener(OnMeasureListener listener) {
		measureListener = listener;
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (measureListener != null) {
			measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
