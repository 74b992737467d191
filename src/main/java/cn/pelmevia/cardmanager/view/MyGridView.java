/*
 * A GridView that, when its height is wrap_content, measures with an almost unlimited height so
 * that all rows are laid out at full size rather than scrolled.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度为wrap_content时按最大高度测量，展开全部内容
		int expandSpec = heightMeasureSpec;
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			// Shifting by 2 keeps the size within the MeasureSpec size bits, because the top two
			// bits hold the mode.
			expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
