package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the GifView jar's com.ant.liao.GifView (not served by any registry).
 * Only what widget/GifProgressBar calls: an ImageView that shows the given resource (first frame,
 * no animation).
 */
public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}
}
