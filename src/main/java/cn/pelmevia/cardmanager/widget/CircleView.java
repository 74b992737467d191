/*
 * Draws a single circle with one Paint. The setters only store values; refresh() copies color,
 * alpha, style and stroke width into the Paint and invalidates. Callers should therefore set
 * values first and then call refresh(). Center and radius are read by onDraw on each draw.
 */
package cn.pelmevia.cardmanager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形自定义view
 * 
 */
public class CircleView extends View {

	private Paint paint;
	private float radius;
	private float centerX;
	private float centerY;
	private float strokeWidth;
	private int color;
	private int alpha = 255;
	private Paint.Style style = Paint.Style.FILL;

	public CircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleView(Context context) {
		this(context,null);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
    private void initPaint(){
        if(paint==null){
            paint = new Paint();
        }
        // Alpha is applied after the color, so it replaces the alpha channel that the color
        // carries.
        paint.setColor(color);
        //设置透明度
        paint.setAlpha(alpha);
        //抗锯齿
        paint.setAntiAlias(true);
        paint.setStyle(style);
        //设置画线的宽度
        paint.setStrokeWidth(strokeWidth);
    }
	public void setAlpha(int alpha){
	    this.alpha = alpha;
	}
	
	@Override
	public float getAlpha() {
		// Returns the stored paint alpha in the 0–255 range, not the view's own alpha, which View
		// reports from 0 to 1.
		return alpha;
	}

	public void setStyle(Paint.Style style) {
		this.style = style;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}
	public float getRadius(){
		return radius;
	}
	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
	}
	public float getStrokeWidth(){
		return strokeWidth;
	}
	public void setCenter(float x, float y) {
		this.centerX = x;
		this.centerY = y;
	}
	public void setColor(int color) {
		this.color = color;
	}
    public void refresh() {
        initPaint();
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
