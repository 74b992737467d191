/*
 * Shows a titled panel with one number picker limited to 1 to 3, sliding it up from the screen
 * bottom over 500 ms. Pressing OK marks the choice as confirmed, sends the picked value and the
 * caller's type to the given onResultInterFace, and closes; tapping the background closes
 * unconfirmed. Every close, including the overridden dismiss, slides the panel down first. It then
 * really dismisses and reports flagState to the optional StateInterFace.
 */
package cn.pelmevia.cardmanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 加强版弹出框类
 */
	public class ShowTimeRepaySelectUtils extends Dialog {
	private Context context;
	private Display display;
	/**
	 * Set in showCommonListDialog and used as the distance for both slides, so closeDialog relies
	 * on that method having run.
	 */
	private int screenHeight;
	private TranslateAnimation translateAnimation;
	private TranslateAnimation translateAnimationoff;
	private RelativeLayout ll;
	private LinearLayout ll_ok;
	private boolean flagState = false ;//确认 true  不确认 false
	private Button ok;

	private TextView tv_name;
	private NumberPicker numberPicker;
	private StateInterFace stateInterFace;
	private String result;

	public ShowTimeRepaySelectUtils(Context context,StateInterFace stateInterFace) {
		super(context, R.style.SampleTheme_Light);
		this.context = context;
		this.stateInterFace = stateInterFace;
	}
	public ShowTimeRepaySelectUtils(Context context) {
		super(context, R.style.SampleTheme_Light);
		this.context = context;
	}
	/**
	 * context must be an Activity, as it is cast for its WindowManager. Window features are
	 * requested before setContentView, so call this once per instance.
	 */
	public void showCommonListDialog(final int type, String titleName, final onResultInterFace onResultInterFace) {
		WindowManager windowManager = ((Activity) context).getWindowManager();
		display = windowManager.getDefaultDisplay();
		screenHeight = display.getHeight();

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.time_select_repay);
		// Width is set to MATCH_PARENT after setContentView so the panel spans the screen.
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		
		ll = (RelativeLayout) findViewById(R.id.ll);
		ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(titleName);
		ok = (Button) findViewById(R.id.ok_btn);
		numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
		initTimeWindow(type);

		translateAnimation = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnimation.setDuration(500);
		show();

		ll_ok.startAnimation(translateAnimation);
		// This empty listener makes the panel consume its own taps, so they do not fall through to
		// ll and close the dialog.
		ll_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before closeDialog so closeChange later receives true; nothing shown here
				// sets it back to false.
				flagState = true;
				result = "" + numberPicker.getValue();
				onResultInterFace.onResult(result, type);
				closeDialog();
			}
		});
	}
	/**
	 * The range is 1 to 3 whatever typeTime is.
	 */
	private void initTimeWindow(int typeTime) {
			numberPicker.setMaxValue(3);
			numberPicker.setMinValue(1);
			numberPicker.setFocusable(true);
			numberPicker.setFocusableInTouchMode(true);
	}
	public interface onResultInterFace {
		void onResult(String result,int type);
	}
	public interface StateInterFace{
		public void closeChange(boolean flag);
	}
	/**
	 * 关闭提示框
	 */
	public void closeDialog() {
		translateAnimationoff = new TranslateAnimation(0, 0, 0, screenHeight);
		translateAnimationoff.setDuration(500);
		translateAnimationoff.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The real dismiss runs first, then the state listener learns whether OK was
				// pressed.
				myDismiss();
				if (stateInterFace != null){
					stateInterFace.closeChange(flagState);
				}

			}
		});
		ll_ok.startAnimation(translateAnimationoff);
	}

	@Override
	public void dismiss() {
		closeDialog();
	}

	private void myDismiss() {
		super.dismiss();
	}
	

	
}
