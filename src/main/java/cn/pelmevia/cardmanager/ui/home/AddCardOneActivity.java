/*
 * First step of adding a bank card: the user types a card number, which is grouped into blocks of
 * four digits as they type, checked on its first digit, and matched by its 6- or 9-digit prefix
 * against the local database to fill in the card type. When no prefix matches, the user picks the
 * type from a list dialog instead. Both paths go through setInitState, which sizes the orange
 * progress line, sets the type label and records the type in oldPosition. The shared Card object
 * collects the type and order from those steps; next() completes it and sends it to
 * AddCardTwoActivity. Results from that screen are passed back to this activity's own caller. The
 * flag field decides whether tapping the type row may open the chooser.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.dialog.ShowDialogUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.FileHelper;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.UUID;

public class AddCardOneActivity extends Ka360Activity implements OnClickListener {

	/**
	 * Card type later written by next(). It starts at 2, which is neither branch of setInitState,
	 * and becomes 0 or 1 only once setInitState runs with one of those values.
	 */
	private int oldPosition = 2; // 标记选中项

	/**
	 * Shared layout params of the orange progress line; setInitState reassigns its width to a
	 * third or a quarter of the gray line.
	 */
	private RelativeLayout.LayoutParams orange_press_xyk;
	/**
	 * Result of the 6-digit prefix lookup, kept so that a miss on the 9-digit lookup can fall back
	 * on it.
	 */
	private Card cardData = null;
	private Card cardData9 = null;
	private Random random = null;
	private LinearLayout ll;
	int beforeTextLength = 0;
	int onTextLength = 0;
	boolean isChanged = false;
	int location = 0;// 记录光标的位置
	int konggeNumberB = 0;
	private TextView tv_type_name;
	/**
	 * True lets a tap on the type row open the chooser; autoSearch sets it false once a prefix
	 * match has fixed the type.
	 */
	protected boolean flag = true;
	private ImageView iv_press_line_gray, iv_press_line_orange;
	private AlertDialog mShowCancelDialog;
	private Card card;
	private View type_rlss;
	private RadioButton rb_three;
	private RadioButton rb_four;
	private DBHelper dbHelper;

	private float presOrangeWidthXYK;
	private float presOrangeWidthJJK;
	private Bitmap bitmap = null;
	/**
	 * Appended to saved picture file names in next().
	 */
	private int SELECT_FLAG = 0;
	// 银行卡照片
	private static final String UPLOAD_IMG_SRC = "/card360/pic";
	private static final String TEMP_IMG_SRC = "/card360/temp";
	private FileHelper mFileHelper = new FileHelper();
	private EditText et_input_number;
	private ImageView iv_card_number, iv_card_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcardone);
		init();
	}

	private void init() {
		Button t_left = (Button) findViewById(R.id.t_left);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_left.setVisibility(View.VISIBLE);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(ResourceUtils.getStrResource(this, R.string.add_card_title));
		t_left.setOnClickListener(this);
		ll = (LinearLayout) findViewById(R.id.frame_ll);
		card = new Card();
		type_rlss = (View) findViewById(R.id.type_rlss);
		et_input_number = (EditText) findViewById(R.id.et_input_number);
		tv_type_name = (TextView) findViewById(R.id.type_name);
		// 横线
		iv_press_line_gray = (ImageView) findViewById(R.id.iv_press_line_gray);
		iv_press_line_orange = (ImageView) findViewById(R.id.iv_press_line_orange);
		rb_three = (RadioButton) findViewById(R.id.rb_three);
		rb_four = (RadioButton) findViewById(R.id.rb_four);
		initPressCount();

		dbHelper = DBHelper.getInstance(this);
		random = new Random();
		iv_card_number = (ImageView) findViewById(R.id.iv_card_number);
		iv_card_type = (ImageView) findViewById(R.id.iv_card_type);
		// Opens the type chooser only while no database match has fixed the type.
		type_rlss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					showTypeSelect();
				}

			}

		});
		// Moves focus onto the container when it is touched. Returning false leaves the touch
		// unconsumed, so other handlers still receive it.
		ll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll.setFocusable(true);
				ll.setFocusableInTouchMode(true);
				ll.requestFocus();
				return false;
			}
		});
		onListenerTextInput();
	}

	/** 根据屏幕宽度计算进度横线的长度 **/
	private void initPressCount() {
		// Example: a 1080 px wide screen with 30 px padding gives a 1020 px gray line, 255 px for
		// a quarter (credit) and 340 px for a third (debit).
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenW = (float) dm.widthPixels;
		float dippadding = getResources().getDimension(R.dimen.add_card_press_padding);
		float presGrayWidth = screenW - 2 * dippadding;
		presOrangeWidthXYK = presGrayWidth / 4;
		presOrangeWidthJJK = presGrayWidth / 3;

		RelativeLayout.LayoutParams gray_press = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gray_press.width = (int) presGrayWidth;
		iv_press_line_gray.setLayoutParams(gray_press);

		orange_press_xyk = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		orange_press_xyk.width = (int) presOrangeWidthXYK;
		// The orange line starts at the quarter width, matching case 1 of setInitState.
		iv_press_line_orange.setLayoutParams(orange_press_xyk);
	}

	private void onListenerTextInput() {
		et_input_number.addTextChangedListener(new TextWatcher() {

			// Cleared while this watcher rewrites the text itself. setText runs these callbacks
			// again, and the flag stops afterTextChanged from reformatting a second time.
			boolean isChanged = true;
			int location = 0;// 记录光标的位置
			int lastSize = 0;
			String buf = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				buf = s.toString();
				// Digits only, with spaces removed. A leading 0, 1 or 2 turns the text red with
				// the gray icon, the same first digits next() rejects.
				String data = s.toString().trim().replaceAll(" ", "");
				String strOne = data;
				if (!TextUtils.isEmpty(strOne)) {
					strOne = data.substring(0, 1);
				}
				if (TextUtils.isEmpty(data) || TextUtils.isEmpty(strOne)) {
					iv_card_number.setImageResource(R.drawable.no_pass_gray);
				} else {
					if (strOne.equals("0") || strOne.equals("1") || strOne.equals("2")) {
						et_input_number.setTextColor(Color.RED);
						iv_card_number.setImageResource(R.drawable.no_pass_gray);
					} else {
						et_input_number.setTextColor(getResources().getColor(R.color.Calculator_color));
						iv_card_number.setImageResource(R.drawable.pass_green);
					}
				}
				data = s.toString().trim().replaceAll(" ", "");
				autoSearch(data);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Remembers the cursor end and the length before each edit; afterTextChanged
				// compares the two lengths.
				location = et_input_number.getSelectionEnd();
				lastSize = s.toString().length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				int nowSize = s.toString().length();
				// Formats only when the text did not shrink, so deleting never puts spaces back in
				// while the user backspaces.
				if (lastSize <= nowSize) {
					if (isChanged) {
						// 此if更改字符串的空格业务。
						int gn = buf.split(" ").length;
						String t = buf.replaceAll(" ", "");
						StringBuffer sb = new StringBuffer(t);
						int size = t.length() + gn;
						for (int i = 0; i < size; i++) {
							if ((i + 1) % 5 == 0) {
								sb.insert(i, " ");
							}
						}
						isChanged = false;
						et_input_number.setText(sb.toString());
						isChanged = true;
						// If the character just before the remembered cursor is a space, the
						// cursor moves past it so the next digit lands after the gap.
						if (!"".equals(et_input_number.getText().toString())) {
							int tl = location;
							int start = tl - 1;
							int end = tl;
							if (tl > 0 && start >= 0 && end > start) {
								String tb = et_input_number.getText().toString().substring(start, end);
								if (" ".equals(tb)) {
									location++;
								}
							}
						}
						Editable etable = et_input_number.getText();
						// Clamped so Selection.setSelection never gets an index past the end of
						// the text.
						if (location >= et_input_number.getText().length()) {
							location = et_input_number.getText().length();
						}
						Selection.setSelection(etable, location);
					}
				}
			}
		});
		// 底部文本变色
		tv_type_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change to the label, so a colour meant to last is set after
				// setText. The reset branches of autoSearch do this.
				tv_type_name.setTextColor(getResources().getColor(R.color.Calculator_color));

			}
		});
	}

	/**
	 * Works on the digit string. At exactly 6 digits it looks up that prefix, at exactly 9 it
	 * looks up again, and under 6 it clears the type. Lengths 7, 8 and more than 9 leave the
	 * current state as it is.
	 */
	private void autoSearch(String data) {
		if (data.length() == 6) {
			cardData = dbHelper.searchAutoInputNum(data);
			if (cardData != null) {
				int type = cardData.getC_type();
				// A match locks the type: the chooser is disabled, and the card gets the stored
				// type and order before setInitState updates the view.
				flag = false;
				tv_type_name.setTextColor(Color.GRAY);
				if (type == 1) {
					tv_type_name.setText(ResourceUtils.getStrResource(this, R.string.account_xyk_tv));
				} else {
					tv_type_name.setText(ResourceUtils.getStrResource(this, R.string.account_jjk));
				}
				card.setC_type(type);
				iv_card_type.setImageResource(R.drawable.pass_green);
				card.setC_order(cardData.getC_order());
				setInitState(type);
			} else {
				tv_type_name.setText("");
				tv_type_name.setTextColor(getResources().getColor(R.color.word_color));
				flag = true;
				iv_card_type.setImageResource(R.drawable.no_pass_gray);
			}
		}
		if (data.length() == 9) {
			cardData9 = dbHelper.searchAutoInputNum(data);
			if (cardData9 != null) {
				int type = cardData9.getC_type();
				flag = false;
				tv_type_name.setTextColor(Color.GRAY);
				if (type == 1) {
					tv_type_name.setText(ResourceUtils.getStrResource(this, R.string.account_xyk_tv));
				} else {
					tv_type_name.setText(ResourceUtils.getStrResource(this, R.string.account_jjk));
				}
				card.setC_type(type);
				iv_card_type.setImageResource(R.drawable.pass_green);
				card.setC_order(cardData9.getC_order());
				setInitState(type);
			} else if (cardData == null || TextUtils.isEmpty(cardData.getBankName())) {
				tv_type_name.setText("");
				tv_type_name.setTextColor(getResources().getColor(R.color.word_color));
				flag = true;
				iv_card_type.setImageResource(R.drawable.no_pass_gray);
			}
		}
		// Shortening the number below six digits undoes any earlier match and re-enables the
		// chooser.
		if (data.length() < 6) {
			tv_type_name.setText("");
			flag = true;
			tv_type_name.setTextColor(getResources().getColor(R.color.word_color));
			iv_card_type.setImageResource(R.drawable.no_pass_gray);
		}
	}

	private void showCommonListDialog(String msg) {
		mShowCancelDialog = new AlertDialog.Builder(this).create();
		mShowCancelDialog.show();
		Window window = mShowCancelDialog.getWindow();
		// The custom layout replaces the dialog's content after show(), and the buttons are looked
		// up from that window.
		window.setContentView(R.layout.dialog_exit);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
		mytxt.setText(msg);
		cancle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mShowCancelDialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowCancelDialog.cancel();
				// Confirming leaves the add-card flow, playing the backward transition.
				finish();
				overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);

			}
		});
	}

	/**
	 * 下一步操作
	 * 
	 * @param view
	 */
	public void next(View view) {
		
		// Validation order: first digit, then a length of 15 to 20 digits, then a duplicate check
		// on the last four digits, then a chosen type. Each failure shows a toast and returns
		// without moving on.
		String cardNum = et_input_number.getText().toString().trim().replaceAll(" ", "");
		String strData = cardNum;
		if (!TextUtils.isEmpty(strData)) {
			strData = strData.substring(0, 1);
		}
		if ("1".equals(strData) || "2".equals(strData) || "0".equals(strData)) {
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.bank_card_number_prohibit_start));
			return;
		}
		if (!TextUtils.isEmpty(cardNum) && 15 <= cardNum.length() && cardNum.length() <= 20) {// 当银行卡的位数为15-20位获取输入的数据
			// Example: "6222021234567890123" gives "0123", which queryCardByCNum looks up.
			String num4 = cardNum.substring(cardNum.length() - 4, cardNum.length());
			Card c = dbHelper.queryCardByCNum(num4);
			if (c == null) {
				if (!TextUtils.isEmpty(tv_type_name.getText().toString().trim())) {
					card.setC_new_card(1);
					card.setC_type(oldPosition);
					card.setC_num(cardNum);
					card.setC_uuid(UUID.randomUUID().toString().replaceAll("-", ""));
					// Random background index from 0 to 3.
					card.setC_random_background(random.nextInt(4));
					// The picture is written only when a bitmap exists and external storage is
					// mounted. The file name joins "temp2", the current milliseconds and
					// SELECT_FLAG.
					if (bitmap != null && hasSDCard()) {
						createFile();
						String currTime = System.currentTimeMillis() + "";
						saveMyBitmap("temp2" + currTime + SELECT_FLAG, bitmap);
						String path = Environment.getExternalStorageDirectory() + "/card360/pic" + "/temp2" + currTime + SELECT_FLAG + ".png";
						card.setC_frontpath(path);
					}
					Intent intentTwo = new Intent(this, AddCardTwoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("card", card);
					intentTwo.putExtras(bundle);
					// Request code 435; the result arrives in onActivityResult.
					startActivityForResult(intentTwo, 435);

					overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
				} else {
					Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.please_input_bank_type));
				}
			} else {
				Ka360Toast.toast(getApplicationContext(), getResources().getString(R.string.add_after_card));
			}
		} else {
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.please_input_15_number) + "-" + ResourceUtils.getStrResource(getApplicationContext(), R.string.please_input_20_number));
		}
	}

	private void showTypeSelect() {
		final ShowDialogUtils sdu = new ShowDialogUtils(this);
		sdu.showCommonListDialog(ResourceUtils.getStrsResource(this, R.array.showType), this, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setInitState(position);
				sdu.dismiss();
			}
		});
	}

	/**
	 * Case 0 is debit: a one-third orange line and the third radio button hidden. Case 1 is
	 * credit: a one-quarter line and the button shown. Any other value changes only the check icon
	 * and oldPosition.
	 */
	protected void setInitState(int position) {
		Drawable drawable;
		switch (position) {
		case 0:
			orange_press_xyk.width = (int) presOrangeWidthJJK;
			iv_press_line_orange.setLayoutParams(orange_press_xyk);
			rb_three.setVisibility(View.GONE);
			drawable = getResources().getDrawable(R.drawable.water_three_no);
			rb_four.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			tv_type_name.setText(ResourceUtils.getStrResource(this, R.string.account_jjk));
			break;
		case 1:
			orange_press_xyk.width = (int) presOrangeWidthXYK;
			iv_press_line_orange.setLayoutParams(orange_press_xyk);
			rb_three.setVisibility(View.VISIBLE);
			drawable = getResources().getDrawable(R.drawable.water_four_no);
			rb_four.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			tv_type_name.setText(ResourceUtils.getStrResource(this, R.string.account_xyk_tv));
			break;
		}
		iv_card_type.setImageResource(R.drawable.pass_green);
		oldPosition = position;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is caught on key down and always asks for confirmation. Returning true keeps the
		// default back handling from closing the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			showCommonListDialog(ResourceUtils.getStrResource(getApplicationContext(), R.string.you_confirm_give_up_add_card));
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code only. 567 becomes 444 and 666 becomes 555, both passed to
		// this screen's caller with the same data before finishing. Any other code leaves this
		// screen open.
		switch (resultCode) {
		case 567:
			setResult(444, data);
			finish();
			break;
		case 666:
			setResult(555, data);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Makes sure the temp and pic folders exist under the path FileHelper reports; mkdirs results
	 * are not checked.
	 */
	private void createFile() {

		File tempFile = new File(mFileHelper.getSDPATH() + TEMP_IMG_SRC);
		File uploadFile = new File(mFileHelper.getSDPATH() + UPLOAD_IMG_SRC);
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		if (!uploadFile.exists()) {
			uploadFile.mkdirs();
		}
	}

	/**
	 * Writes the bitmap to the pic folder under the given name at quality 100. It reports a failed
	 * createNewFile with a toast and returns the same bitmap it was given.
	 */
	public Bitmap saveMyBitmap(String bitName, Bitmap mBitmap) {
		FileOutputStream fOut = null;
		File f = new File(mFileHelper.getSDPATH() + UPLOAD_IMG_SRC + "/" + bitName + ".png");
		try {
			f.createNewFile();
		} catch (IOException e1) {
			Ka360Toast.toast(this, "在保存图片时出错：" + e1.toString());
		}
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}

	private boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state counts, so a read-only mount returns false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			// The title bar's left button asks the same give-up question as the back key.
			showCommonListDialog(ResourceUtils.getStrResource(getApplicationContext(), R.string.you_confirm_give_up_add_card));
			break;
		default:
			break;
		}

	}
}
