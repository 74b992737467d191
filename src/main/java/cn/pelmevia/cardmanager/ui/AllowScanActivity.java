/*
 * Shows a scanning animation with a countdown, then closes itself. A Timer runs CountdownTask
 * every second on its own thread, and the task only posts an empty message to CountdownHandler.
 * The handler updates the text, decrements countdown and finishes the activity at zero. onDestroy
 * cancels the timer.
 */
package cn.pelmevia.cardmanager.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;

import java.util.Timer;
import java.util.TimerTask;

public class AllowScanActivity extends Ka360Activity {
	TextView timeText;
	Handler handler = new CountdownHandler(this);
	Timer timer;
	private ImageView scanAnimView;
	/**
	 * The first tick fires with no delay, so the text reads 5, 4, … 0 over six ticks and the page
	 * closes about five seconds after creation.
	 */
	int countdown = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allowscan);
		initViews();
		timer = new Timer();
		timer.schedule(new CountdownTask(this), 0, 1000);
	}

	private void initViews() {
		scanAnimView = (ImageView) findViewById(R.id.iv_allowscan_anim);
		timeText = (TextView) findViewById(R.id.tv_allowscan_time);
		((AnimationDrawable) scanAnimView.getDrawable()).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 每秒一次：倒数减一并显示，到 0 时停止计时并关闭本页。
	 */
	static class CountdownHandler extends Handler {
		private final AllowScanActivity activity;

		CountdownHandler(AllowScanActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			activity.timeText.setText(String.valueOf(activity.countdown));
			if (activity.countdown <= 0) {
				// Cancelling here stops further ticks from being posted after finish; onDestroy
				// later cancels again and clears the field.
				if (activity.timer != null) {
					activity.timer.cancel();
				}
				activity.finish();
				return;
			}
			activity.countdown--;
		}
	}

	/**
	 * 计时线程上的一拍，交给主线程的 handler。
	 */
	static class CountdownTask extends TimerTask {
		private final AllowScanActivity activity;

		CountdownTask(AllowScanActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.handler.sendEmptyMessage(0);
		}
	}
}
