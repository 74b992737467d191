/*
 * Runs a pattern-lock screen in one of three modes chosen by the "requestCode" extra: set a new
 * pattern, check the stored one (to close the lock or just verify it), or change it. The
 * LocusPassWordView reports each finished drawing to one completion listener. That listener moves
 * through the mode's steps using oldpsw and the boolean fields as shared state. When a mode
 * finishes, result() returns the mode code as the activity result and closes the screen.
 */
package cn.pelmevia.cardmanager.ui.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.view.LocusPassWordView;

public class SetLockActivity extends Ka360Activity implements View.OnClickListener {
	private LinearLayout linear_new;
	/**
	 * Replaced in onCreate by the "requestCode" extra, which defaults to 100 when absent; every
	 * branch below compares against this value.
	 */
	private int action = 119;
	/**
	 * The pattern the next drawing must equal. It starts as the stored pattern when checking or
	 * changing, and stays "" in set mode until the first drawing is recorded.
	 */
	private String oldpsw = "";
	/**
	 * flag stays true until the old pattern is confirmed in change mode. setflag marks that set
	 * mode has recorded a first drawing. checkflagerorr marks a failed confirmation so the
	 * mismatch toast shows.
	 */
	private boolean flag = true, checkflag = true,
			setflag = false,
			checkflagerorr = false;
	private TextView msg_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_setlock);

		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.setlock_title_1);

		msg_tv = (TextView) findViewById(R.id.msg_tv);
		linear_new = (LinearLayout) findViewById(R.id.linear_new);

		final LocusPassWordView lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		lpwv.setVisibility(View.VISIBLE);

		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
		// The value read here becomes the result code later, because result() passes it straight
		// to setResult.
		action = getIntent().getIntExtra("requestCode", 100);
		if (action == Constants.SET_PASSWORD) {//设置密码
			t_center.setText(getResources().getString(R.string.setlock_title_1));
			msg_tv.setText(getResources().getString(R.string.setlock_msg_120));
			// Only set mode gives lpwv a minimum length of 5; the other modes keep whatever lpwv
			// uses by default.
			lpwv.setPasswordMinLength(5);
			linear_new.setVisibility(View.VISIBLE);
		} else if (action == Constants.CLOSE_PASSWORD || action == Constants.VERIFY_PASSWORD) {
			// The stored pattern is read once here, so later checks compare drawings against this
			// copy rather than asking lpwv again.
			oldpsw = lpwv.getPassword();
			msg_tv.setText(getResources().getString(R.string.setlock_msg_119));
			linear_new.setVisibility(View.INVISIBLE);
		} else if (action == Constants.CHANGE_PASSWORD) {
			oldpsw = lpwv.getPassword();
			msg_tv.setText(getResources().getString(R.string.setlock_msg_110));
			t_center.setText(getResources().getString(R.string.setlock_title_110));
			lpwv.setShowdata(1);
			linear_new.setVisibility(View.INVISIBLE);
		}
		// Each finished drawing comes here. Every accepted step clears lpwv so the next drawing
		// starts fresh.
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				if (action == Constants.CHANGE_PASSWORD) {//更改设置密码
					// Change step 1 is confirming the old pattern. On a match oldpsw is emptied
					// and flag drops, so the next drawing takes the branch at 82.
					if (flag && oldpsw.equals(password)) {//原来密码
						msg_tv.setText(getResources().getString(
								R.string.setlock_change_new));
						lpwv.clearPassword();
						lpwv.setShowdata(-1);
						oldpsw = "";
						flag = false;
						checkflagerorr = true;
						linear_new.setVisibility(View.VISIBLE);
					} else {
						// A wrong old pattern shows this toast and then falls to 91. There the
						// equals check fails again, so checkflagerorr is set and lpwv cleared, but
						// the later toast is skipped because flag is still true.
						if (flag) {
							Toast.makeText(SetLockActivity.this,
									getResources().getString(R.string.lpsw_psw_erorr), Toast.LENGTH_SHORT).show();
						}
						// Change step 2 records the new pattern as the one the confirmation must
						// match.
						if ((!flag) && "".equals(oldpsw)) {
							msg_tv.setText(getResources().getString(
									R.string.setlock_change_new_two));
							lpwv.clearPassword();
							lpwv.setShowdata(0);
							oldpsw = password;
							checkflag = true;
							linear_new.setVisibility(View.INVISIBLE);
						} else {
							// Change step 3: a matching repeat saves the new pattern through
							// resetPassWord. A mismatch keeps oldpsw, so the user retries only the
							// confirmation.
							if (oldpsw.equals(password)) {
								msg_tv.setText(getResources().getString(
										R.string.setlock_change_sucess));
								lpwv.clearPassword();
								lpwv.resetPassWord(password);
								linear_new.setVisibility(View.INVISIBLE);
								checkflagerorr = false;
								result(action);
							} else {
								if (checkflag) {
									checkflagerorr = true;
									lpwv.clearPassword();
								}
							}
							if ((!flag) && checkflagerorr) {
								Toast.makeText(SetLockActivity.this,
										getResources().getString(R.string.lpsw_two_psw), Toast.LENGTH_SHORT).show();
							}

						}
					}
				} else if (action == Constants.SET_PASSWORD) {//第一次设置密码

					// Set step 1 stores the first drawing as the value to confirm.
					if ("".equals(oldpsw)) {
						msg_tv.setText(getResources().getString(
								R.string.setlock_set_new));
						lpwv.clearPassword();
						oldpsw = password;
						lpwv.setShowdata(0);
						setflag = true;
						linear_new.setVisibility(View.INVISIBLE);

					} else {
						// Set step 2 saves on a match. On a mismatch after step 1, it warns and
						// waits for another confirmation of the same first drawing.
						if (oldpsw.equals(password) ) {
							msg_tv.setText(getResources().getString(
									R.string.setlock_set_sucess));
							lpwv.clearPassword();
							lpwv.resetPassWord(password);
							setflag = false;
							linear_new.setVisibility(View.INVISIBLE);
							result(action);
						} else if(setflag){
							lpwv.setShowdata(0);
							lpwv.clearPassword();
							Toast.makeText(SetLockActivity.this,
									getResources().getString(R.string.lpsw_two_psw), Toast.LENGTH_SHORT).show();
							
						}
					}
				} else if(action == Constants.CLOSE_PASSWORD||action == Constants.VERIFY_PASSWORD) {// 关闭密码 and // 认证密码
					// Close and verify both compare against the pattern read in onCreate. A wrong
					// drawing shakes the view and clears it, with no limit on attempts.
					if(oldpsw.equals(password)){
						msg_tv.setText(getResources().getString(
								R.string.setlock_verify_sucess));
						lpwv.clearPassword();
						// Saving an empty pattern turns the lock off; VERIFY_PASSWORD keeps the
						// stored pattern after a match.
						if (action == Constants.CLOSE_PASSWORD) {
							lpwv.resetPassWord("");
						}
						result(action);
					}else{
						lpwv.startAnimation(anim);
						lpwv.clearPassword();
					}
				}

			}

		});

	}

	/**
	 * 结果返还处理
	 * @param action
	 */
	public void result(final int action) {

		// Waits 80 ms on a new thread, then calls setResult and finish from that thread, not the
		// UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setResult(action);
				SetLockActivity.this.finish();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getKeyCode() == 0&&action==100) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
