/*
 * Turns a pattern lock on or off and lets the user change it, keeping the "lock" preference flag
 * and the checkbox in step. Ticking the box while the lock is off opens SetLockActivity with
 * request 120. Unticking it, or clicking it while the lock is already on, opens UnlockActivity
 * with request 119. The updatelock_rl row opens SetLockActivity with request 110. onActivityResult
 * writes the "lock" flag only when the child answers with its own request code, and otherwise puts
 * the checkbox back. onResume also unticks the box when the "UnLockActivity" int preference is 1,
 * then resets that preference.
 */
package cn.pelmevia.cardmanager.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.view.LocusPassWordView;

public class SafeSettingActivity extends Ka360Activity implements View.OnClickListener {
	private CheckBox lockCheckBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safesetting);
		Button titleLeft = (Button) findViewById(R.id.t_left);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(this);

		Button tvTitle = (Button) findViewById(R.id.t_center);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.safe_setting);
		findViewById(R.id.updatelock_rl).setOnClickListener(this);
		final LocusPassWordView locusView = new LocusPassWordView(this);

		lockCheckBox = (CheckBox) findViewById(R.id.setlock_tbtn);
		lockCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already flipped when this runs, so an unticked box means the
				// user is switching the lock off. An enabled lock flag also routes here, so an
				// existing lock has to be confirmed in UnlockActivity before anything changes.
				if (!lockCheckBox.isChecked() || UserSession.isEnabled(SafeSettingActivity.this, "lock")) {
					findViewById(R.id.updatelock_rl).setVisibility(View.GONE);
					Intent requestIntent = new Intent();
					requestIntent.setClass(SafeSettingActivity.this,UnlockActivity.class);
					requestIntent.putExtra("requestCode", 119);
					startActivityForResult(requestIntent, 119);
				} else {
					// Calls setPassword with an empty string on the locally created view, which is
					// never added to the layout, before the new-pattern screen opens.
					locusView.setPassword("");
					Intent requestIntent = new Intent();
					requestIntent.setClass(SafeSettingActivity.this, SetLockActivity.class);
					requestIntent.putExtra("requestCode", 120);
					startActivityForResult(requestIntent, 120);
				}
			}
		});
		// The starting checkbox state and row visibility mirror the stored flag, and the
		// change-lock row is shown only while the lock is enabled.
		if (UserSession.isEnabled(this, "lock")) {
			lockCheckBox.setChecked(true);
			findViewById(R.id.updatelock_rl).setVisibility(View.VISIBLE);
		} else {
			lockCheckBox.setChecked(false);
			findViewById(R.id.updatelock_rl).setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A value of 1 is read once and reset to 0, so the box is unticked only on the first
		// resume after the value was set.
		if (UserSession.getPrefInt(getApplicationContext(), "UnLockActivity") == 1) {
			findViewById(R.id.updatelock_rl).setVisibility(View.GONE);
			lockCheckBox.setChecked(false);
			UserSession.setPrefInt(getApplicationContext(), "UnLockActivity", 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updatelock_rl:
			Intent requestIntent = new Intent();
			requestIntent.setClass(SafeSettingActivity.this, SetLockActivity.class);
			// Results for request 110 fall into the default case below, so coming back from a
			// pattern change leaves the checkbox and the flag untouched.
			requestIntent.putExtra("requestCode", 110);
			startActivityForResult(requestIntent, 110);
			break;
		case R.id.t_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 119:
			// UnlockActivity reports success by returning 119 itself. Any other code, a back press
			// included, ticks the box again and shows the row again, because the lock is still on.
			if (resultCode == 119) {
				findViewById(R.id.updatelock_rl).setVisibility(View.GONE);
				UserSession.setPrefBoolean(this, "lock", false);
			} else{
				lockCheckBox.setChecked(true);
				findViewById(R.id.updatelock_rl).setVisibility(View.VISIBLE);
			}
			break;
		case 120:
			// Only result 120 stores the lock as enabled. Otherwise the box is unticked again and
			// the flag keeps its old value.
			if (resultCode == 120) {
				findViewById(R.id.updatelock_rl).setVisibility(View.VISIBLE);
				UserSession.setPrefBoolean(this, "lock", true);
			}else
				lockCheckBox.setChecked(false);

			break;

		default:
			break;
		}
	}

}
