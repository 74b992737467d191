/*
 * Shows a dialog for a Card passed in the launching Intent, letting the user page through the bank
 * SMS messages linked to that card and choose one of two card types through a pair of checkbox
 * images. init loads the card and its messages from DBHelper before showCommonListDialog builds
 * the dialog, so the list and index are ready when the first message is shown. On confirm, a
 * changed type is written back and the next screen is chosen by the "isApp" extra. The delete
 * icon, the back key and any dismissal of the dialog finish the activity.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankSms;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WelcomeActivity;

import java.util.List;

/**
 * 银行短信
 */

public class AddCardWindowActivity extends Ka360Activity implements View.OnClickListener {
	private AlertDialog mShowCancelDialog;
	private Card card;
	private TextView tv_title;
	private TextView mytxt;
	private List<BankSms> baseBeanList;
	private Button ok_btn;
	private ImageView iv_delete;
	private LinearLayout ll_select_type;
	private ImageView iv_check_ok_jjk;
	private ImageView iv_check_ok_xyk;
	private ImageView right_icon;
	private ImageView left_icon;
	/**
	 * count holds the last valid index of baseBeanList, and index is the message on screen; both
	 * start at that last entry.
	 */
	private int count = 0;
	private int index = 0;
	private DBHelper dbHelper = null;
	private Intent fromIntent;
	/**
	 * Read from the "isApp" extra, defaulting to false; it picks the screen started after confirm.
	 */
	private boolean isApp = false;
	/**
	 * Type at load time, compared on confirm so the database is only written when the type
	 * changed.
	 */
	private int oldType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is set; the visible content lives in the dialog window, not
		// in the activity.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
		showCommonListDialog();
	}

	private void init() {
		fromIntent = getIntent();
		dbHelper = DBHelper.getInstance(getApplicationContext());
		card = (Card) fromIntent.getExtras().getSerializable("card");
		isApp = fromIntent.getBooleanExtra("isApp", false);
		if (card != null) {
			List<Long> longs = card.getSmsIds();
			oldType = card.getC_type();
			StringBuffer sb = new StringBuffer();
			for (long l : longs) {
				sb.append(l + ",");
			}
			// Builds a comma-separated id list and drops the trailing comma, e.g. ids 3 and 7 give
			// "3,7," and then "3,7".
			String smsId = sb.toString().substring(0, sb.toString().length() - 1);
			baseBeanList = dbHelper.queryScanSms(smsId);

			// With three messages, count and index are both 2, so the last row returned is shown
			// first.
			count = baseBeanList.size() - 1;
			index = baseBeanList.size() - 1;
		} else {
			finish();
		}
	}

	private void showCommonListDialog() {
		if (card == null) {
			finish();
		} else {
			mShowCancelDialog = new AlertDialog.Builder(this).create();
			// The custom layout is set after show() so that it replaces the layout AlertDialog
			// installs when shown.
			mShowCancelDialog.show();
			// The dialog ignores back and outside taps itself; back is handled in
			// dispatchKeyEvent.
			mShowCancelDialog.setCancelable(false);
			Window window = mShowCancelDialog.getWindow();
			window.setContentView(R.layout.dialog_show_add_card);
			tv_title = (TextView) window.findViewById(R.id.title_btn);
			tv_title.setText(card.getBankName() + card.getC_num());
			mytxt = (TextView) window.findViewById(R.id.mytxt);
			mytxt.setText(baseBeanList.get(index).getS_sms());
			ok_btn = (Button) window.findViewById(R.id.ok_btn);
			iv_delete = (ImageView) window.findViewById(R.id.iv_delete);
			left_icon = (ImageView) window.findViewById(R.id.left_icon);
			right_icon = (ImageView) window.findViewById(R.id.right_icon);
			ll_select_type = (LinearLayout) window.findViewById(R.id.ll_select_type);
			iv_check_ok_jjk = (ImageView) window.findViewById(R.id.iv_check_ok_jjk);
			iv_check_ok_xyk = (ImageView) window.findViewById(R.id.iv_check_ok_xyk);
			// A card that already exists gets no type choice; only a new card shows the selector.
			if (card.isExistCard()) {
				ll_select_type.setVisibility(View.GONE);
			} else {
				ll_select_type.setVisibility(View.VISIBLE);
			}
			// Type 0 marks the jjk box pressed; any other value marks the xyk box.
			if (card.getC_type() == 0) {
				iv_check_ok_jjk.setImageDrawable(this.getResources().getDrawable(R.drawable.checkbox_pressed));
				iv_check_ok_xyk.setImageDrawable(this.getResources().getDrawable(R.drawable.checkbox_normal));
			} else {
				iv_check_ok_jjk.setImageDrawable(this.getResources().getDrawable(R.drawable.checkbox_normal));
				iv_check_ok_xyk.setImageDrawable(this.getResources().getDrawable(R.drawable.checkbox_pressed));
			}
			// Paging arrows appear only when there are at least two messages to switch between.
			if (baseBeanList.size() >= 2) {
				left_icon.setVisibility(View.VISIBLE);
				right_icon.setVisibility(View.VISIBLE);
			} else {
				left_icon.setVisibility(View.GONE);
				right_icon.setVisibility(View.GONE);
			}
			iv_check_ok_jjk.setOnClickListener(this);
			iv_check_ok_xyk.setOnClickListener(this);
			iv_delete.setOnClickListener(this);
			ok_btn.setOnClickListener(this);
			left_icon.setOnClickListener(this);
			right_icon.setOnClickListener(this);

			if (mShowCancelDialog != null) {
				// Any dismissal, including the one on confirm, also finishes the activity.
				mShowCancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AddCardWindowActivity.this.finish();
						mShowCancelDialog.dismiss();
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok_btn://确定
				// The chosen type is read back from the images: if the jjk box shows the normal
				// drawable, the type is 1, otherwise 0.
				if (iv_check_ok_jjk.getDrawable().getConstantState()
						.equals(getResources().getDrawable(R.drawable.checkbox_normal).getConstantState())) {
					card.setC_type(1);
				} else {
					card.setC_type(0);
				}
				if (oldType != card.getC_type()) {
					// The update is keyed by the card's uuid.
					dbHelper.updateCardType(card.getC_type(), card.getC_uuid());
				}
				// Opens FrameActivity on the home tab when isApp is set, otherwise WelcomeActivity
				// with a "from" marker; both get the card number.
				if (isApp) {
					Intent intent = new Intent();
					intent.putExtra("cardNumber", card.getC_num());
					intent.putExtra("selectHome", true);
					intent.putExtra("current_index", R.id.tabs_home_tv);
					intent.setClass(this, FrameActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("cardNumber", card.getC_num());
					intent.putExtra("from", Constants.AddCardWindowString);
					intent.setClass(this, WelcomeActivity.class);
					startActivity(intent);
				}
				mShowCancelDialog.dismiss();
				finish();
				break;
			case R.id.left_icon:
				// Paging wraps around: with count 2, left from 0 jumps to 2, and right from 2
				// jumps back to 0.
				if (index > 0) {
					index--;
					mytxt.setText(baseBeanList.get(index).getS_sms());
				} else if (index == 0) {
					index = count;
					mytxt.setText(baseBeanList.get(index).getS_sms());
				}
				break;
			case R.id.right_icon:
				if (index < count) {
					index++;
					mytxt.setText(baseBeanList.get(index).getS_sms());
				} else if (index == count) {
					index = 0;
					mytxt.setText(baseBeanList.get(index).getS_sms());
				}
				break;
			case R.id.iv_check_ok_jjk:
				// Clicking a box that is already pressed does nothing, so exactly one box stays
				// pressed and the pair acts like radio buttons.
				if (iv_check_ok_jjk.getDrawable().getConstantState()
						.equals(getResources().getDrawable(R.drawable.checkbox_normal).getConstantState())) {
					iv_check_ok_jjk.setImageDrawable(this.getResources().getDrawable(R.drawable.checkbox_pressed));
					iv_check_ok_xyk.setImageDrawable(this.getResources().getDrawable(R.drawable.checkbox_normal));
				}
				break;
			case R.id.iv_check_ok_xyk:
				if (iv_check_ok_xyk.getDrawable().getConstantState()
						.equals(getResources().getDrawable(R.drawable.checkbox_normal).getConstantState())) {
					iv_check_ok_xyk.setImageDrawable(this.getResources().getDrawable(R.drawable.checkbox_pressed));
					iv_check_ok_jjk.setImageDrawable(this.getResources().getDrawable(R.drawable.checkbox_normal));
				}
				break;
			case R.id.iv_delete:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * dialog 返回键取消的效果
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back finishes the activity on key down and consumes the event; every other event,
		// including the back key's release, goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
