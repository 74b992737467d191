/*
 * Darkens the image while it is pressed by multiplying its colors with a gray filter, and removes
 * the filter when the touch ends or is cancelled.
 */
package cn.pelmevia.cardmanager.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 按下时变暗的图片
 * 
 * 
 */
public class ImagePressView extends ImageView {
	public ImagePressView(Context context) {
		super(context);
	}

	public ImagePressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImagePressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Multiplying by a light gray dims every channel while keeping the picture visible.
			setColorFilter(Color.parseColor("#B2B2B2"),
					android.graphics.PorterDuff.Mode.MULTIPLY);
			break;
		case MotionEvent.ACTION_UP:
			clearColorFilter();
			break;
		case MotionEvent.ACTION_CANCEL:
			clearColorFilter();
			break;
		default:
			break;
		}
		
		// The base ImageView still handles every event, so click and long-click listeners keep
		// working.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
