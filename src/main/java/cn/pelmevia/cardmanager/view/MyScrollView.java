/*
 * A ScrollView that calls its ScrollListener when a single scroll change moves more than 15 pixels
 * vertically, ignoring smaller steps.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.pelmevia.cardmanager.listener.ScrollListener;

public class MyScrollView extends ScrollView{
	
	private ScrollListener scrollListener;
	
	public MyScrollView(Context context) {
		super(context);
	}
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
/**
 * 监听ScrollView滚动事件	
 */
	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		// A jump from y = 100 to y = 120 calls onScrollDown; a move from 120 to 100 calls
		// onScrollUp; a change of 10 calls neither.
		if (oldY < y && (y - oldY) > 15) {
			if(scrollListener != null){
				scrollListener.onScrollDown();
			}
		} else if (oldY > y && (oldY - y) > 15) {
			if(scrollListener != null){
				scrollListener.onScrollUp();
			}
		}
	}
	
	public void setScrollYListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	
	
}
