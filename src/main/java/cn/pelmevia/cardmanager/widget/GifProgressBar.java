/*
 * Inflates the gif_progressbar layout into this frame. When the XML sets the first GifProgressBar
 * styleable attribute, that resource is loaded into the inner GifView.
 */
package cn.pelmevia.cardmanager.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.pelmevia.cardmanager.R;

import com.ant.liao.GifView;

/**
 * 自定义进度条
 * 
 * 
 */
public class GifProgressBar extends FrameLayout {
	private GifView gifView;

	public GifProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifProgressBar(Context context) {
		this(context, null);
	}

	public GifProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		View view = View.inflate(context, R.layout.gif_progressbar, this);
		gifView = (GifView) view.findViewById(R.id.gifview_progressbar);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.GifProgressBar);
			if (typedArray != null) {
				int n = typedArray.getIndexCount();
				// getIndexCount covers only the attributes actually set in XML, so the GIF is
				// loaded only when the attribute is present.
				for (int i = 0; i < n; i++) {
					int attrIndex = typedArray.getIndex(i);
					switch (attrIndex) {
					// Index 0 is the first attribute of the GifProgressBar styleable; its resource
					// id, or -1 when it is not a reference, goes to setGifImage.
					case 0:
						int resId = typedArray.getResourceId(attrIndex, -1);
						gifView.setGifImage(resId);
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
