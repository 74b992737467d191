package cn.pelmevia.cardmanager.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;

import java.util.Timer;

public class AllowScanActivity extends Ka360Activity {
	TextView timeText;
	Handler handler = new CountdownHandler(this);
	Timer timer;
	private ImageView scanAnimView;
	/**
	 * The countdown starts at 5 and is driven by the once-per-second timer.
	 */
	int countdown = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allowscan);
		initViews();
		timer = new Timer();
		// The first tick fires immediately, then every 1000 ms, on the Timer's background thread
		// rather than the UI thread.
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
		// Cancelling here stops ticks from arriving after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
