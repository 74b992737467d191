/*
 * Reminder settings screen with three toggles, for SMS, transfer and message reminders, backed by
 * the Ka360Config keys SMS_REMIND, TRANSFER_REMIND and MESSAGE_REMIND. The stored value is the
 * inverse of the toggle: 0 means on and 1 means off. Turning a toggle on saves 0 at once. Turning
 * it off shows a ShowSetDialog, then marks the toggle off and saves 1, and the dialog's callback
 * restores on and 0 when it reports false.
 */
package cn.pelmevia.cardmanager.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.dialog.ShowSetDialog;
import cn.pelmevia.cardmanager.dialog.ShowSetDialog.ToggleButtonState;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.widget.ToggleButton;

/**
 * 提醒设置界面
 * 
 * 
 */
public class RemindActivity extends Ka360Activity {
	/**
	 * Kept as fields so the dialog callbacks, which receive no toggle, can set state on the right
	 * one.
	 */
	private ToggleButton sms_tbtn;
	private ToggleButton transfer_tbtn;
	private ToggleButton message_tbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_setting);

		findViewById(R.id.t_left).setVisibility(View.VISIBLE);
		// The class does not implement OnClickListener, so the back button gets its own anonymous
		// listener.
		findViewById(R.id.t_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.setting_remind);

		sms_tbtn = (ToggleButton) findViewById(R.id.sms_tbtn);
		transfer_tbtn = (ToggleButton) findViewById(R.id.transfer_tbtn);
		message_tbtn = (ToggleButton) findViewById(R.id.message_tbtn);

		// All three toggles share the same on, off and third drawable set.
		sms_tbtn.setImageRes(R.drawable.togglebutton_on, R.drawable.togglebutton_off, R.drawable.button_toggle);
		transfer_tbtn.setImageRes(R.drawable.togglebutton_on, R.drawable.togglebutton_off, R.drawable.button_toggle);
		message_tbtn.setImageRes(R.drawable.togglebutton_on, R.drawable.togglebutton_off, R.drawable.button_toggle);

		// Only a stored 1 shows the toggle off; 0, or any other value, shows it on.
		if (Ka360Config.shareCardManager(this, "SMS_REMIND") == 1) {
			sms_tbtn.setState(false);
		} else {
			sms_tbtn.setState(true);
		}
		if (Ka360Config.shareCardManager(this, "TRANSFER_REMIND") == 1) {
			transfer_tbtn.setState(false);
		} else {
			transfer_tbtn.setState(true);
		}
		if (Ka360Config.shareCardManager(this, "MESSAGE_REMIND") == 1) {
			message_tbtn.setState(false);
		} else {
			message_tbtn.setState(true);
		}

		sms_tbtn.setOnChangedListener(new ToggleButton.OnChangedListener() {
			@Override
			public void OnChanged(ToggleButton toggle, boolean checkState) {
				// checkState true means the user switched it on, so the state is applied and 0 is
				// stored at once, with no dialog.
				if (checkState) {
					toggle.setState(true);
					Ka360Config.editorCardManager(RemindActivity.this, "SMS_REMIND", 0);
				} else {
					String sms = getResources().getString(R.string.sms_remind);
					ShowSetDialog dialog = new ShowSetDialog(RemindActivity.this, new ToggleButtonState() {
						@Override
						public void changeState(boolean success) {
							// A false result undoes the two lines after showDialog, putting the
							// toggle back on and storing 0 again.
							if (!success) {
								sms_tbtn.setState(true);
								Ka360Config.editorCardManager(RemindActivity.this, "SMS_REMIND", 0);
							}
						}
					});
					// The toggle is set off and 1 is stored right after the dialog is shown,
					// without waiting for its answer; the callback above is the only path that
					// reverts it.
					dialog.showDialog(sms);
					toggle.setState(false);
					Ka360Config.editorCardManager(RemindActivity.this, "SMS_REMIND", 1);
				}
			}
		});
		// Same on and off flow as the SMS toggle, using TRANSFER_REMIND and its own prompt text.
		transfer_tbtn.setOnChangedListener(new ToggleButton.OnChangedListener() {
			@Override
			public void OnChanged(ToggleButton toggle, boolean checkState) {
				if (checkState) {
					toggle.setState(true);
					Ka360Config.editorCardManager(RemindActivity.this, "TRANSFER_REMIND", 0);
				} else {
					String transfer = getResources().getString(R.string.transfer_remind);
					ShowSetDialog dialog = new ShowSetDialog(RemindActivity.this, new ToggleButtonState() {
						@Override
						public void changeState(boolean success) {
							if (!success) {
								transfer_tbtn.setState(true);
								Ka360Config.editorCardManager(RemindActivity.this, "TRANSFER_REMIND", 0);
							}
						}
					});
					dialog.showDialog(transfer);
					toggle.setState(false);
					Ka360Config.editorCardManager(RemindActivity.this, "TRANSFER_REMIND", 1);
				}
			}
		});
		// Same on and off flow again, using MESSAGE_REMIND; the callback must name message_tbtn,
		// since it has no toggle parameter of its own.
		message_tbtn.setOnChangedListener(new ToggleButton.OnChangedListener() {
			@Override
			public void OnChanged(ToggleButton toggle, boolean checkState) {
				if (checkState) {
					toggle.setState(true);
					Ka360Config.editorCardManager(RemindActivity.this, "MESSAGE_REMIND", 0);
				} else {
					String message = getResources().getString(R.string.message_remind);
					ShowSetDialog dialog = new ShowSetDialog(RemindActivity.this, new ToggleButtonState() {
						@Override
						public void changeState(boolean success) {
							if (!success) {
								message_tbtn.setState(true);
								Ka360Config.editorCardManager(RemindActivity.this, "MESSAGE_REMIND", 0);
							}
						}
					});
					dialog.showDialog(message);
					toggle.setState(false);
					Ka360Config.editorCardManager(RemindActivity.this, "MESSAGE_REMIND", 1);
				}
			}
		});

	}

}
