/*
 * TextView that always reports itself focused, so focus-gated behaviour such as marquee scrolling
 * runs without the view holding real focus.
 */
package cn.pelmevia.cardmanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FocufedTextView extends TextView {

	public FocufedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FocufedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocufedTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
