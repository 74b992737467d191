/*
 * Letters are spread evenly over the height and a touch maps to an index the same way. The
 * listener hears only when the touched letter changes during a press, and touched is reset when
 * the gesture ends so the next press reports again.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右边的字母索引: 按住或滑到一个字母时通知监听者; 没有设置字母时为 A 到 Z
 */
public class QuickIndexBar extends View {

	public interface OnLetterListener {
		void onLetterChanged(String letter);
	}

	private String[] letters = new String[26];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLetterListener listener;
	private int touched = -1;

	public QuickIndexBar(Context context) {
		this(context, null);
	}

	public QuickIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < letters.length; i++) {
			letters[i] = String.valueOf((char) ('A' + i));
		}
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setLetters(String[] letters) {
		this.letters = letters;
		invalidate();
	}

	public void setOnLetterListener(OnLetterListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (letters.length == 0) {
			return;
		}
		// Each letter gets an equal cell; the baseline sits half a text size below the cell center
		// to roughly center the glyph.
		float cell = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.length == 0 || getHeight() == 0) {
			return true;
		}
		// For example y = 150 on a 520 px bar with 26 letters gives 7, the letter H; touches above
		// or below the bar clamp to the first or last letter.
		int index = (int) (event.getY() * letters.length / getHeight());
		index = Math.max(0, Math.min(index, letters.length - 1));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != touched) {
				touched = index;
				if (listener != null) {
					listener.onLetterChanged(letters[index]);
				}
			}
			break;
		default:
			// Up, cancel and other actions clear touched, so pressing the same letter again
			// notifies again.
			touched = -1;
			break;
		}
		return true;
	}
}
