/*
 * setData records the months and the largest absolute income or expense; onMeasure widens the view
 * to at least 60 dp per month; onDraw gives each month an equal slot with a green income bar left
 * of center and a red expense bar right of it, amounts above and the month below. All heights are
 * scaled against the one maximum, so the tallest bar fills the chart height.
 */
package cn.pelmevia.cardmanager.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.pelmevia.cardmanager.bean.BillDataBean;

import java.util.ArrayList;

/**
 * 账单直方图：每个月两根柱子，左边收入（还款），右边支出（消费），下面是月份，
 * 所有柱子共用一个比例（最大的绝对值）
 */
public class BillView extends View {
	private ArrayList<BillDataBean> data = new ArrayList<BillDataBean>();
	private double maxValue;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public BillView(Context context) {
		this(context, null);
	}

	public BillView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * density);
	}

	public void setData(Activity activity, ArrayList<BillDataBean> data) {
		// The list is kept as given, and a null list throws in the loop.
		this.data = data;
		maxValue = 0;
		for (BillDataBean bean : data) {
			// Absolute values are used, so a negative amount draws the same bar as its positive.
			maxValue = Math.max(maxValue, Math.max(Math.abs(bean.getIncome()), Math.abs(bean.getExpend())));
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 每个月至少占 60dp，月份多时比父布局宽
		int width = Math.max(getMeasuredWidth(), (int) (data.size() * 60 * density));
		setMeasuredDimension(width, getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data.isEmpty()) {
			return;
		}
		// Example: 6 months in 720 px gives 120 px slots and 30 px bars, each bar one pixel off
		// the center.
		float slot = (float) getWidth() / data.size();
		float bar = slot / 4;
		float textHeight = paint.getTextSize() + 4 * density;
		// The bottom text line holds the month label, and bars grow up from just above it.
		float bottom = getHeight() - textHeight;
		// 柱子顶上留出写金额的地方
		float chartHeight = bottom - textHeight;
		for (int i = 0; i < data.size(); i++) {
			BillDataBean bean = data.get(i);
			float center = slot * i + slot / 2;
			double income = Math.abs(bean.getIncome());
			double expend = Math.abs(bean.getExpend());
			// With maxValue 0 every bar has zero height instead of dividing by zero; income 500
			// against a maximum of 1000 reaches half of chartHeight.
			float incomeTop = bottom - (maxValue > 0 ? (float) (income / maxValue) * chartHeight : 0);
			float expendTop = bottom - (maxValue > 0 ? (float) (expend / maxValue) * chartHeight : 0);

			paint.setColor(Color.rgb(0x2e, 0xa0, 0x5a));
			canvas.drawRect(center - bar - 1, incomeTop, center - 1, bottom, paint);
			paint.setColor(Color.rgb(0xe0, 0x4b, 0x3a));
			canvas.drawRect(center + 1, expendTop, center + bar + 1, bottom, paint);

			paint.setColor(Color.DKGRAY);
			paint.setTextSize(9 * density);
			canvas.drawText(String.valueOf(income), center - bar / 2, incomeTop - 2 * density, paint);
			canvas.drawText(String.valueOf(expend), center + bar / 2, expendTop - 2 * density, paint);
			// The text size goes back to 12 dp after the smaller amount labels, so the month label
			// and the next frame start from it.
			paint.setTextSize(12 * density);
			canvas.drawText(String.valueOf(bean.getMonth()), center, getHeight() - 4 * density, paint);
		}
	}
}
