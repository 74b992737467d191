/*
 * Shows a confirm dialog with a custom layout and reports the user's answer once through a
 * ToggleButtonState callback. OK reports true. The cancel button, the back key or any other cancel
 * reports false.
 */
package cn.pelmevia.cardmanager.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;

/**
 * 提醒设置里关闭开关时的确认框：确定 changeState(true)，取消（或返回键）changeState(false)
 */
public class ShowSetDialog {
	private Activity activity;
	private ToggleButtonState state;

	public ShowSetDialog(Activity activity, ToggleButtonState state) {
		this.activity = activity;
		this.state = state;
	}

	public void showDialog(String msg) {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
		// show() runs before setContentView on the window, because AlertDialog builds its own
		// content when shown and would otherwise replace the custom layout.
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_exit);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		TextView tv = (TextView) window.findViewById(R.id.mytxt);
		tv.setText(msg);
		mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				state.changeState(false);
			}
		});
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so the cancel listener fires and reports false,
				// the same path as the back key.
				mAlertDialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() does not fire the cancel listener, so only true is reported here.
				mAlertDialog.dismiss();
				state.changeState(true);
			}
		});
	}

	public interface ToggleButtonState {
		void changeState(boolean success);
	}
}
