/*
 * Lets the user edit one stored bank card, debit (type 0) or credit (any other type), and write it
 * back through the data provider. The card arrives as the "card" extra. One working copy,
 * jjkTempCard or xykTempCard, is that same object and the other starts as a new Card; oldCardType
 * says which form and copy are live. Text watchers, list pickers, the card-name screen and camera
 * results write into the live copy, while updateUI swaps the debit and credit sections. Saving
 * validates the form, copies untouched fields from the original card, updates it, returns the
 * digits and closes the screen.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.dialog.BankSimpleDialog;
import cn.pelmevia.cardmanager.dialog.ShowTimeSelectUtils;
import cn.pelmevia.cardmanager.provider.DataProvider;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.FileUtils;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 编辑银行卡
 */
public class EditAndCardActivity extends Ka360Activity implements View.OnClickListener {

	/**
	 * File URI for the reverse-side photo. getPath(rever) builds it just before the camera starts,
	 * and onActivityResult reads the picture back from it.
	 */
	private Uri uriR;
	/**
	 * File URI for the front-side photo, built from front in the same way as uriR.
	 */
	private Uri uriZ;
	private ImageView iv_camera_before, iv_camera_before_jjk;
	private TextView tv_camera_before, tv_camera_before_jjk;
	private ImageView iv_camera_behind, iv_camera_behind_jjk;
	private TextView tv_camera_behind, tv_camera_behind_jjk;
	/**
	 * Sections shown only for a credit card; updateUI hides them when the type is 0.
	 */
	private View xyk_card_edit_two, xyk_card_edit_three, xyk_card_camera_four,
			xyk_card_edit_five;
	/**
	 * Sections shown only for a debit card; updateUI shows them only when the type is 0.
	 */
	private View jjk_card_edit_two, jjk_card_camera_three, jjk_card_edit_four;
	private RelativeLayout cardnum_rl;
	private RelativeLayout cardbank_rl, cardbank_rl_jjk;
	private RelativeLayout card_kind_rl, card_kind_rl_jjk;

	private EditText cardnum_edit;
	private TextView cardbank_tv_jjk, tv_card_bank;

	private EditText et_limit, et_holder_jjk, et_holder;// 信用卡额度,借记卡持卡人,信用卡持卡人
	private EditText et_openbank, et_beizhu;// 借记卡开卡网点,备注
	private ImageView cardnum_iv, iv_card_bank, iv_card_bank_jjk;
	private ImageView iv_card_type, iv_card_kind, iv_card_kind_jjk;
	private TextView tv_card_kind, tv_currency_kind, tv_billday, tv_repaytype, tv_repay, tv_valid;// 卡种，币种，账单日,还款方式，还款日，有效期
	private TextView tv_card_kind_jjk, tv_currency_kind_jjk, tv_valid_jjk;
	private ImageView iv_billday, iv_repaytype, iv_repay;
	private RelativeLayout currency_rl, currency_rl_jjk;
	private RelativeLayout rl_billday, rl_repaytype, rl_repay;
	private RelativeLayout rl_valid, rl_valid_jjk;

	private RelativeLayout type_rl;
	private TextView type_tv;

	/**
	 * Tappable frames for the debit card's front and back. A stored or newly taken photo becomes
	 * their background.
	 */
	private LinearLayout rl_left_jjk, rl_right_jjk;
	private LinearLayout rl_left, rl_right;
	/**
	 * Request code for a debit-card photo. Credit-card photos use 1766, and onActivityResult
	 * branches on these two codes.
	 */
	private static final int PHOTO_RESOULT_X = 1;
	private static final int PHOTO_XYK = 1765;

	/**
	 * Provider whose updateCard receives the finished working copy on save.
	 */
	private DataProvider dp;
	/**
	 * The card passed in. For its own type it is also the working copy. Its stored number, photo
	 * paths, time and mail values are the reference that later checks compare against.
	 */
	private Card editCard;

	/**
	 * Latest confirmation dialog. Each of the three confirm helpers reassigns it, so this field
	 * reaches only the newest one.
	 */
	private AlertDialog mShowCancelDialog;
	/**
	 * List dialog shared by the bank, currency, card-type and repay-type pickers. Each picker
	 * creates a new one before showing it.
	 */
	private BankSimpleDialog dialog;
	private int opType;
	/**
	 * Side of the pending camera shot: 0 front, 1 reverse. It is also the slot index written in
	 * the path lists, so only 0 and 1 are valid.
	 */
	private int SELECT_FLAG = 0;
	/**
	 * True until the first initJJK or initXYK finishes. Only that first call writes the stored
	 * number into the number field, so a later type switch keeps what the user typed.
	 */
	private boolean initFlag = true;

	/**
	 * Relative photo paths for the debit form, slot 0 front and slot 1 reverse. init adds two
	 * empty slots to each list so that set(0, …) and set(1, …) are valid from the start.
	 */
	private ArrayList<String> pathListJJK = new ArrayList<String>();
	private ArrayList<String> pathListXYK = new ArrayList<String>();
	/**
	 * Type of the form now shown (0 debit, anything else credit). Handlers use it to pick which
	 * working copy and which views to update, and submit uses it to pick its branch.
	 */
	private int oldCardType = 0;

	/**
	 * Results of the prefix lookup on the first six and first nine digits. The bank and type
	 * pickers compare the user's choice against them, preferring the nine-digit match.
	 */
	private Card cardData6 = null;
	private Card cardData9 = null;

	int beforeTextLength = 0;
	int onTextLength = 0;
	boolean isChanged = false;
	int location = 0;
	int konggeNumberB = 0;

	private DBHelper dbHelper = null;

	/**
	 * Working copies for the credit and debit forms. Edits collect here, and only the copy for
	 * oldCardType is saved.
	 */
	private Card xykTempCard;
	private Card jjkTempCard;
	private ArrayList<BankInfo> bankList = null;
	/**
	 * Repay mode. -1 means not known yet, 0 means a fixed number of days after the bill day, and 1
	 * means a fixed date each month. It chooses how repay-day labels are built and whether the
	 * same-day check runs.
	 */
	private int indexPosition = -1;
	/**
	 * Relative file names for the front and reverse photos. Each stays empty until it is taken
	 * from the stored card or generated before the first shot. After that it is reused, so a
	 * retake writes to the same file.
	 */
	private String front = "";
	private String rever = "";
	/**
	 * Card digits with spaces removed. submit sets it and the update methods return it as the
	 * cardNum extra.
	 */
	private String saveNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_card);
		// Order matters here. init reads editCard and dbHelper, which are set in this call.
		// onListener attaches the watchers only after init has filled the fields, so the prefill
		// triggers no lookup, reformat or copy into the working cards.
		getDataForActivity();
		init();
		onListener();
	}

	/**
	 * 获取前一个界面传递过来的数据
	 */
	private void getDataForActivity() {
		// The caller must pass the card as the "card" serializable extra, because init reads
		// editCard without a check.
		dbHelper = DBHelper.getInstance(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			editCard = (Card) bundle.getSerializable("card");
			// Seeds the prefix matches from the stored number so the pickers can warn before any
			// typing. For example, a 16-digit number gets both a nine-digit and a six-digit
			// lookup, while a 7-digit number gets only the six-digit one.
			if(editCard.getC_num().trim().length() >= 9){
				cardData9 = dbHelper.searchAutoInput(editCard.getC_type(),editCard.getC_num().substring(0, 9));
			}
			if(editCard.getC_num().trim().length() >= 6){
				cardData6 = dbHelper.searchAutoInput(editCard.getC_type(),editCard.getC_num().substring(0,6));
			}
			oldCardType = editCard.getC_type();
			// The copy for the card's own type is editCard itself, so edits land on that object
			// and submit's time comparison matches. The other copy stays a new Card until the user
			// switches type.
			jjkTempCard = new Card();
			xykTempCard = new Card();
			if(oldCardType == 0){
				jjkTempCard = editCard;
			}else{
				xykTempCard = editCard;
			}
		}
	}

	private void init() {
		rl_left_jjk = (LinearLayout) findViewById(R.id.rl_left_jjk);
		rl_right_jjk = (LinearLayout) findViewById(R.id.rl_right_jjk);
		iv_camera_before_jjk = (ImageView) findViewById(R.id.iv_camera_before_jjk);
		tv_camera_before_jjk = (TextView) findViewById(R.id.tv_camera_before_jjk);
		iv_camera_behind_jjk = (ImageView) findViewById(R.id.iv_camera_behind_jjk);
		tv_camera_behind_jjk = (TextView) findViewById(R.id.tv_camera_behind_jjk);
		
		cardnum_iv = (ImageView) findViewById(R.id.cardnum_iv);
		iv_card_type = (ImageView) findViewById(R.id.iv_card_type);
		iv_card_bank = (ImageView) findViewById(R.id.iv_card_bank);
		iv_card_bank_jjk = (ImageView) findViewById(R.id.iv_card_bank_jjk);
		iv_card_kind = (ImageView) findViewById(R.id.iv_card_kind);
		iv_card_kind_jjk = (ImageView) findViewById(R.id.iv_card_kind_jjk);
		
		
		
		// Title bar: the left button asks before leaving and the right button saves.
		Button t_left = (Button) findViewById(R.id.t_left);
		Button t_center = (Button) findViewById(R.id.t_center);
		Button t_right = (Button) findViewById(R.id.t_right);
		t_left.setVisibility(View.VISIBLE);
		t_center.setVisibility(View.VISIBLE);
		t_right.setVisibility(View.VISIBLE);
		t_center
				.setText(ResourceUtils.getStrResource(getApplicationContext(),
						R.string.activity_edit_card));
		t_right.setBackgroundResource(R.drawable.title_ok_c);
		t_left.setOnClickListener(this);
		t_right.setOnClickListener(this);

		dp = DataProvider.getProvider(getApplicationContext());

		iv_billday = (ImageView) findViewById(R.id.iv_billday);
		iv_repaytype = (ImageView) findViewById(R.id.iv_repaytype);
		iv_repay = (ImageView) findViewById(R.id.iv_repay);

		rl_left = (LinearLayout) findViewById(R.id.rl_left);
		rl_right = (LinearLayout) findViewById(R.id.rl_right);
		iv_camera_before = (ImageView) findViewById(R.id.iv_camera_before);
		tv_camera_before = (TextView) findViewById(R.id.tv_camera_before);
		iv_camera_behind = (ImageView) findViewById(R.id.iv_camera_behind);
		tv_camera_behind = (TextView) findViewById(R.id.tv_camera_behind);

		xyk_card_edit_two = findViewById(R.id.xyk_card_edit_two);
		xyk_card_edit_three = findViewById(R.id.xyk_card_edit_three);
		xyk_card_camera_four = findViewById(R.id.xyk_card_camera_four);
		xyk_card_edit_five = findViewById(R.id.xyk_card_edit_five);
		jjk_card_edit_two = findViewById(R.id.jjk_card_edit_two);// 借记卡基本信息
		jjk_card_camera_three = findViewById(R.id.jjk_card_camera_three);// 借记卡--拍照
		jjk_card_edit_four = findViewById(R.id.jjk_card_edit_four);// 借记卡--基本信息2

		type_rl = (RelativeLayout) findViewById(R.id.type_rl);// 类型
		type_tv = (TextView) findViewById(R.id.type_tv);
		cardnum_rl = (RelativeLayout) findViewById(R.id.cardnum_rl);
		cardnum_edit = (EditText) findViewById(R.id.cardnum_edit);
		cardbank_rl = (RelativeLayout) findViewById(R.id.cardbank_rl);// 现在银行--信用卡基本信息
		tv_card_bank = (TextView) findViewById(R.id.tv_card_bank);
		card_kind_rl = (RelativeLayout) findViewById(R.id.card_kind_rl);
		tv_card_kind = (TextView) findViewById(R.id.tv_card_kind);
		currency_rl = (RelativeLayout) findViewById(R.id.currency_rl);
		tv_currency_kind = (TextView) findViewById(R.id.tv_currency_kind);
		et_limit = (EditText) findViewById(R.id.et_limit);
		rl_billday = (RelativeLayout) findViewById(R.id.rl_billday);
		tv_billday = (TextView) findViewById(R.id.tv_billday);
		rl_repaytype = (RelativeLayout) findViewById(R.id.rl_repaytype);
		tv_repaytype = (TextView) findViewById(R.id.tv_repaytype);
		rl_repay = (RelativeLayout) findViewById(R.id.rl_repay);
		tv_repay = (TextView) findViewById(R.id.tv_repay);
		rl_valid = (RelativeLayout) findViewById(R.id.rl_valid);
		tv_valid = (TextView) findViewById(R.id.tv_valid);
		et_holder = (EditText) findViewById(R.id.et_holder);
		cardbank_rl_jjk = (RelativeLayout) findViewById(R.id.cardbank_rl_jjk);// 借记卡基本信息
		cardbank_tv_jjk = (TextView) findViewById(R.id.cardbank_tv_jjk);
		card_kind_rl_jjk = (RelativeLayout) findViewById(R.id.card_kind_rl_jjk);
		tv_card_kind_jjk = (TextView) findViewById(R.id.tv_card_kind_jjk);
		currency_rl_jjk = (RelativeLayout) findViewById(R.id.currency_rl_jjk);
		tv_currency_kind_jjk = (TextView) findViewById(R.id.tv_currency_kind_jjk);
		et_openbank = (EditText) findViewById(R.id.et_openbank);
		rl_valid_jjk = (RelativeLayout) findViewById(R.id.rl_valid_jjk);
		tv_valid_jjk = (TextView) findViewById(R.id.tv_valid_jjk);
		et_holder_jjk = (EditText) findViewById(R.id.et_holder_jjk);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);

		type_rl = (RelativeLayout) findViewById(R.id.type_rl);
		type_tv = (TextView) findViewById(R.id.type_tv);
		bankList = new ArrayList<BankInfo>();
		// Bank names offered by the bank picker come from the local database through dbHelper.
		bankList = dbHelper.queryBankInfoSimple();
		
		// Two placeholder slots per list, so the later set(0, …) and set(1, …) calls in initJJK,
		// initXYK and onActivityResult are valid.
		pathListJJK.add("");
		pathListJJK.add("");
		pathListXYK.add("");
		pathListXYK.add("");
		// Shows the section for the stored type and fills it from editCard. This must run after
		// the path lists are seeded, because the init methods set both slots.
		fillData(editCard.getC_type());
	}

	private void onListener() {
		rl_left_jjk.setOnClickListener(this);
		rl_right_jjk.setOnClickListener(this);
		rl_left.setOnClickListener(this);
		rl_right.setOnClickListener(this);
		type_rl.setOnClickListener(this);
		cardbank_rl.setOnClickListener(this);
		card_kind_rl.setOnClickListener(this);
		currency_rl.setOnClickListener(this);
		rl_billday.setOnClickListener(this);
		rl_repaytype.setOnClickListener(this);
		rl_repay.setOnClickListener(this);
		rl_valid.setOnClickListener(this);
		cardbank_rl_jjk.setOnClickListener(this);
		card_kind_rl_jjk.setOnClickListener(this);
		currency_rl_jjk.setOnClickListener(this);
		rl_valid_jjk.setOnClickListener(this);

		// After the number watcher, each watcher mirrors its field into the working copy of the
		// form that owns the field, whatever type is shown. The notes field is the exception and
		// follows oldCardType.
		onTextNumber(cardnum_edit);
		et_openbank.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@SuppressWarnings("static-access")
			@Override
			public void afterTextChanged(Editable s) {

				// The trimmed text is copied on every change, so the working copy always holds the
				// current field value when submit runs.
				String openBank = et_openbank.getText().toString().trim();
				jjkTempCard.setC_openbank(openBank);
			}
		});
		
		et_holder_jjk.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String holderJJK = et_holder_jjk.getText().toString().trim();
				jjkTempCard.setC_holder(holderJJK);
			}
		});

		et_limit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String limit = et_limit.getText().toString().trim();
				xykTempCard.setC_limit(limit);
			}
		});
		
		et_holder.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String holder = et_holder.getText().toString().trim();
				xykTempCard.setC_holder(holder);
			}
		});
		
		et_beizhu.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable s) {

				// Both forms share one notes field, so the note goes to the copy of the type shown
				// at the moment.
				String bz = et_beizhu.getText().toString().trim();
				if(oldCardType == 0){
					jjkTempCard.setC_comments(bz);
				}else{
					xykTempCard.setC_comments(bz);
				}
			}
		});
	}

	@SuppressWarnings({ "static-access", "deprecation" })
	private void onTextNumber(final EditText et_number) {
		// Keeps the number grouped in fours and looks up the bank by prefix as digits arrive. Its
		// own isChanged and location fields shadow the activity fields of the same names.
		et_number.addTextChangedListener(new TextWatcher() {
			boolean isChanged = true;
			int location = 0;
			int lastSize = 0;
			String buf = "";

			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the raw text, spaces included, for afterTextChanged to regroup from.
				buf = s.toString();
				String data = s.toString().trim().replaceAll(" ", "");

				String strOne = data;
				// Only the first digit drives the status. Empty text gives a grey icon. A leading
				// 0, 1 or 2 gives red text and a grey icon. Any other digit gives black text and a
				// green icon.
				if (!TextUtils.isEmpty(strOne)) {
					strOne = data.substring(0, 1);
				}
				if (TextUtils.isEmpty(data) || TextUtils.isEmpty(strOne)) {
					setLightOff(cardnum_iv);
				} else if (strOne.equals("0") || strOne.equals("1") || strOne.equals("2")) {
					et_number.setTextColor(Color.RED);
					setLightOff(cardnum_iv);
				} else {
					et_number.setTextColor(Color.BLACK);
					cardnum_iv.setImageResource(R.drawable.pass_green);
					setLight(cardnum_iv);
				}
				 
				// Lookup key rule: six digits for any length of six or more except exactly nine,
				// where all nine digits are used. For example, 8 digits look up the first 6, 9
				// digits look up 9, and 10 digits go back to 6. This also runs again when
				// afterTextChanged rewrites the spaced text.
				if(data.length() >= 6 && data.length() != 9){
					data = data.substring(0, 6);
					cardData6 = dbHelper.searchAutoInputNum(data);
					
					// A match counts only if it has a bank name. It switches the visible form to
					// the matched type, fills the type, bank and kind into that type's copy, and
					// makes that type current. Without a match the form is left as it is.
					if (cardData6 != null && !TextUtils.isEmpty(cardData6.getBankName())) {
						int type = cardData6.getC_type();
						iv_card_type.setImageResource(R.drawable.pass_green);
						updateUI(type);
						
						if(type == 1){
							type_tv.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv));
							xykTempCard.setC_type(1);
							tv_card_bank.setText(cardData6.getBankName());
							iv_card_bank.setImageResource(R.drawable.pass_green);
							xykTempCard.setC_bank_id(cardData6.getC_bank_id());
							tv_card_kind.setText(cardData6.getC_cardsname());
							iv_card_kind.setImageResource(R.drawable.pass_green);
							xykTempCard.setC_cardsname(cardData6.getC_cardsname());
							xykTempCard.setC_cardlevel(cardData6.getC_cardlevel());
							xykTempCard.setC_cardbrand(cardData6.getC_cardbrand());
						}else{
							type_tv.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_jjk));
							jjkTempCard.setC_type(0);
							cardbank_tv_jjk.setText(cardData6.getBankName());
							jjkTempCard.setC_bank_id(cardData6.getC_bank_id());
							iv_card_bank_jjk.setImageResource(R.drawable.pass_green);
							tv_card_kind_jjk.setText(cardData6.getC_cardsname());
							iv_card_kind_jjk.setImageResource(R.drawable.pass_green);
							jjkTempCard.setC_cardsname(cardData6.getC_cardsname());
							jjkTempCard.setC_cardlevel(cardData6.getC_cardlevel());
							jjkTempCard.setC_cardbrand(cardData6.getC_cardbrand());
						}
						// updateUI only toggles visibility. The newly shown form keeps whatever
						// its other fields held before.
						oldCardType = type;
					}
				}else if(data.length() == 9){
					// Exactly nine digits use the whole string as the key, and a match is applied
					// the same way as in the six-digit case.
					cardData9 = dbHelper.searchAutoInputNum(data);
					if (cardData9 != null && !TextUtils.isEmpty(cardData9.getBankName())) {
						int type = cardData9.getC_type();
						iv_card_type.setImageResource(R.drawable.pass_green);
						updateUI(type);
						
						if(type == 1){
							type_tv.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv));
							xykTempCard.setC_type(1);
							tv_card_bank.setText(cardData9.getBankName());
							iv_card_bank.setImageResource(R.drawable.pass_green);
							xykTempCard.setC_bank_id(cardData9.getC_bank_id());
							tv_card_kind.setText(cardData9.getC_cardsname());
							iv_card_kind.setImageResource(R.drawable.pass_green);
							xykTempCard.setC_cardsname(cardData9.getC_cardsname());
							xykTempCard.setC_cardlevel(cardData9.getC_cardlevel());
							xykTempCard.setC_cardbrand(cardData9.getC_cardbrand());
						}else{
							type_tv.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_jjk));
							jjkTempCard.setC_type(0);
							cardbank_tv_jjk.setText(cardData9.getBankName());
							iv_card_bank_jjk.setImageResource(R.drawable.pass_green);
							jjkTempCard.setC_bank_id(cardData9.getC_bank_id());
							tv_card_kind_jjk.setText(cardData9.getC_cardsname());
							iv_card_kind_jjk.setImageResource(R.drawable.pass_green);
							jjkTempCard.setC_cardsname(cardData9.getC_cardsname());
							jjkTempCard.setC_cardlevel(cardData9.getC_cardlevel());
							jjkTempCard.setC_cardbrand(cardData9.getC_cardbrand());
						}
						oldCardType = type;
					}
				}
			}
 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				// Records the cursor position and length before the edit. afterTextChanged uses
				// them to decide whether to regroup and where to put the cursor.
				location = et_number.getSelectionEnd();
				lastSize = s.toString().length();
			}
 
			@Override
			public void afterTextChanged(Editable s) {
				int nowSize = s.toString().length(); // 执行完成后获取输入框的内容长度
				// Regroups only when the text grew or kept its length. Deletions are left
				// untouched, so the user can remove a space without it being put straight back.
				if (lastSize <= nowSize) {
					// 输入内容增加时
					// 如果isChanged标志位为真的时候，才去处理
					if (isChanged) {
						// gn is the number of space-separated pieces. Together with the digit
						// count it sets how far the insertion loop runs.
						int gn = buf.split(" ").length;// 当前已经有的空格总数
						String t = buf.replaceAll(" ", "");// 不带空格的字符串
						StringBuffer sb = new StringBuffer(t);
						int size = t.length() + gn;
						int tempInt = 0;
						// A space goes in at each index whose one-based position is a multiple of
						// five, which is after every four digits. Example: buf "6222" gives t
						// "6222", gn 1 and size 5, so i = 4 inserts and the text becomes "6222 ".
						// buf "6222 0212 3" gives nine digits, gn 3 and size 12, with spaces at 4
						// and 9, so the result is "6222 0212 3".
						for (int i = 0; i < size; i++) {
							tempInt = i + 1;
							if (tempInt % 5 == 0) {
								sb.insert(i, " ");// 插入空格
							}
						}

						// setText fires this watcher again. Clearing isChanged around the call
						// makes the nested afterTextChanged skip regrouping instead of recursing,
						// although the nested onTextChanged lookup still runs.
						isChanged = false;
						et_number.setText(sb.toString());
						isChanged = true;

						// 光标前一位是空格时，光标后移一位
						if( "".equals(et_number.getText().toString()) ){
							 
						}else{
							// Starts from the cursor position recorded before the edit and moves
							// one further when the character just before it is now a space.
							int tl = location;
							int start = tl - 1;
							int end = tl;
							if(tl>0&&start>=0&&end>start){
								String tb = et_number.getText().toString().substring(start,end);
								if( " ".equals(tb) ){
									location++;
								}
							}
						}
						
						Editable etable = et_number.getText();
						// Clamps the position so setSelection never gets an index past the end of
						// the text.
						if(location >= et_number.getText().length()){
							location = et_number.getText().length();
						}
						Selection.setSelection(etable, location);// 原来光标后加一个字符，现在就在这个状态基础上再加一个字符，并随之移动
					}
				}
			}
		});
	}

	private void fillData(int type) {
		// Type 0 fills the debit form. Type 1 fills the credit form. Any other value shows the
		// credit sections but fills nothing.
		updateUI(type);
		switch (type) {
		case 0:
			initJJK(editCard);
			break;
		case 1:
			initXYK(editCard);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Routes taps to the pickers, photo capture, leave and save. Every picker writes into the
		// working copy of oldCardType.
		switch (v.getId()) {
		case R.id.currency_rl_jjk:
			opType = 1;
			showcurrencySelect();
			break;
		case R.id.rl_valid_jjk:
			startSelectNumber();
			break;
		case R.id.currency_rl:
			opType = 1;
			showcurrencySelect();
			break;
		case R.id.rl_valid:
			startSelectNumber();
			break;
		case R.id.type_rl:
			opType = 2;
			showTypeSelect();
			break;
		case R.id.rl_billday:
			final ShowTimeSelectUtils stsu = new ShowTimeSelectUtils(EditAndCardActivity.this);
			// Applies the chosen bill day directly, unless the card has a non-empty stored
			// bill-day mail value that differs from the choice. In that case showBilldayDialog
			// asks first and applies the choice only on OK.
			stsu.showCommonListDialog(1,
					ResourceUtils.getStrResource(getApplicationContext(), R.string.please_set_billday_day),
					new ShowTimeSelectUtils.onResultInterFace() {
						@Override
						public void onResult(String result, int value) {
							// The same-day rule applies only when both a repay day and a repay
							// type are shown and the mode is fixed date each month. Every other
							// combination goes straight to the mail-value check.
							String rep = tv_repay.getText().toString().trim();
							String repaytppe = tv_repaytype.getText().toString().trim();
							if(TextUtils.isEmpty(rep)){
								if (StringUtils.isNotEmpty(editCard.getC_billday_mail())
										&& !result.equals(editCard.getC_billday_mail())) {
									showBilldayDialog(editCard.getC_billday_mail(),stsu,result);
									String s = result + ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r);
								} else {
									tv_billday.setText(result + ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r));
									setLight(iv_billday);
									xykTempCard.setC_billday(result);
									stsu.dismiss();
								}	
							}else{
								if(TextUtils.isEmpty(repaytppe)){
									if (StringUtils.isNotEmpty(editCard.getC_billday_mail())
											&& !result.equals(editCard.getC_billday_mail())) {
										showBilldayDialog(editCard.getC_billday_mail(),stsu,result);
										String s = result + ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r);
									} else {
										tv_billday.setText(result + ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r));
										setLight(iv_billday);
										xykTempCard.setC_billday(result);
										stsu.dismiss();
									}	
								}else{
									if (indexPosition == 1 ) {
										// In fixed-date mode the bill day may not equal the repay
										// day. The last character of the shown repay day, the text
										// appended after the number, is dropped before comparing
										// it with the pick.
										if (rep.substring(0, rep.length()-1).equals(result)) {
											stsu.dismiss();
											Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.billday_and_hkday_no_one_day));
										} else {
											if (StringUtils.isNotEmpty(editCard.getC_billday_mail())
													&& !result.equals(editCard.getC_billday_mail())) {
												showBilldayDialog(editCard.getC_billday_mail(),stsu,result);
												String s = result + ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r);
											} else {
												tv_billday.setText(result + ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r));
												setLight(iv_billday);
												xykTempCard.setC_billday(result);
												stsu.dismiss();
											}
										}
									} else {
										if (StringUtils.isNotEmpty(editCard.getC_billday_mail())
												&& !result.equals(editCard.getC_billday_mail())) {
											showBilldayDialog(editCard.getC_billday_mail(),stsu,result);
											String s = result + ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r);
										} else {
											tv_billday.setText(result + ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r));
											setLight(iv_billday);
											xykTempCard.setC_billday(result);
											stsu.dismiss();
										}
									}
								}
							}
						}
					});
			break;
		case R.id.rl_repaytype:
			opType = 3;
			showbackpaySelect();
			break;
		case R.id.rl_repay:
			// A repay day needs a repay type first, because the label format depends on the mode.
			// Without one, a toast asks for the type.
			if (!TextUtils.isEmpty(tv_repaytype.getText().toString().trim())) {
				final ShowTimeSelectUtils stsutils = new ShowTimeSelectUtils(EditAndCardActivity.this);
				stsutils.showCommonListDialog(1,
						ResourceUtils.getStrResource(getApplicationContext(), R.string.please_set_hkday),
						new ShowTimeSelectUtils.onResultInterFace() {
							@Override
							public void onResult(String result, int value) {
								String bill = tv_billday.getText().toString().trim();
								String repaytype = tv_repaytype.getText().toString().trim();
								
								// With no bill day shown, the label follows indexPosition. Mode 0
								// formats billday_hou_day_hk with the pick, and any other mode
								// appends select_time_r to the pick.
								if(TextUtils.isEmpty(bill)){
									String type = null;
									if (indexPosition == 0) {
										String str = ResourceUtils.getStrResource(getApplicationContext(), R.string.billday_hou_day_hk);
										type = String.format(str, result);
									} else {
										type = result+ ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r);
									}
									// A non-zero stored repay mail day sends the change through
									// showRepaydayDialog, which applies the prepared label only on
									// OK.
									if (editCard.getC_repay_mail() !=0 ) {
										showRepaydayDialog(String.valueOf(editCard.getC_repay_mail()),stsutils,result,type);
									} else {
										tv_repay.setText(type);
										setLight(iv_repay);
										xykTempCard.setC_repay(result);
										stsutils.dismiss();
									}
								}else{
									if(TextUtils.isEmpty(repaytype)){
										String str = ResourceUtils.getStrResource(getApplicationContext(), R.string.billday_hou_day_hk);
										str = String.format(str, result);
										
										if (editCard.getC_repay_mail() !=0 ) {
											showRepaydayDialog(String.valueOf(editCard.getC_repay_mail()),stsutils,result,str);
										} else {
											tv_repay.setText(str);
											setLight(iv_repay);
											xykTempCard.setC_repay(result);
											stsutils.dismiss();
										}
									}else{
										if (indexPosition == 1) {
											// Fixed-date mode rejects a repay day equal to the
											// bill day. It compares the pick with the bill label
											// minus its last character, closes the picker and
											// shows a toast.
											if (bill.substring(0,bill.length()-1).equals(result)) {
												stsutils.dismiss();
												Ka360Toast.toast(getApplicationContext(), ResourceUtils
																.getStrResource(getApplicationContext(),R.string.billday_and_hkday_no_one_day));
											} else {
												if (editCard.getC_repay_mail() !=0 ) {
													String type = result+ ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r);
													showRepaydayDialog(String.valueOf(editCard.getC_repay_mail()),stsutils,result,type);
												} else {
													tv_repay.setText(result+ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r));
													setLight(iv_repay);
													xykTempCard.setC_repay(result);
													stsutils.dismiss();
												}
											}
										} else {
											// Any other mode uses the days-after-bill-day wording
											// for the label.
											String str = ResourceUtils.getStrResource(getApplicationContext(), R.string.billday_hou_day_hk);
											str = String.format(str, result);
											
											if (editCard.getC_repay_mail() !=0 ) {
												showRepaydayDialog(String.valueOf(editCard.getC_repay_mail()),stsutils,result,str);
											} else {
												tv_repay.setText(str);
												setLight(iv_repay);
												xykTempCard.setC_repay(result);
												stsutils.dismiss();
											}
										}
									}
								}
							}
						});
			} else {
				Ka360Toast.toast(EditAndCardActivity.this, ResourceUtils
						.getStrResource(getApplicationContext(),
								R.string.please_select_hkday_type));
			}
			break;
		case R.id.cardbank_rl_jjk:
			opType = 0;
			showBankList(bankList);
			break;
		case R.id.card_kind_rl_jjk:
			// Card kind needs a bank first. The picker screen receives the form type and bank
			// name, and its answer comes back in onActivityResult under result code 119 or 120.
			if (!TextUtils.isEmpty(cardbank_tv_jjk.getText().toString().trim())) {
				Intent intent_deposit = new Intent(EditAndCardActivity.this,
						SelectCardNameActivity.class);

				intent_deposit.putExtra("type", 0);
				intent_deposit.putExtra("bankname", cardbank_tv_jjk.getText()
						.toString().trim());
				startActivityForResult(intent_deposit, 110);
			} else {
				Ka360Toast.toast(EditAndCardActivity.this, ResourceUtils
						.getStrResource(getApplicationContext(),
								R.string.please_select_bank));
			}
			break;
		case R.id.cardbank_rl:
			opType = 0;
			showBankList(bankList);
			break;
		case R.id.card_kind_rl:
			if (!TextUtils.isEmpty(tv_card_bank.getText().toString().trim())) {
				Intent intent = new Intent(EditAndCardActivity.this,
						SelectCardNameActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("bankname", tv_card_bank.getText().toString()
						.trim());
				startActivityForResult(intent, 110);
			} else {
				Ka360Toast.toast(EditAndCardActivity.this, ResourceUtils
						.getStrResource(getApplicationContext(),
								R.string.please_select_bank));
			}
			break;
		// Debit photos use request PHOTO_RESOULT_X and credit photos use 1766. Both forms share
		// the front and rever names, and SELECT_FLAG tells onActivityResult which side came back.
		case R.id.rl_left_jjk:// 借记卡--拍照--正面
			SELECT_FLAG = 0;
			// Names the file once, then points the camera at it through EXTRA_OUTPUT, so
			// onActivityResult can read the full-size image from uriZ.
			isEmptyFrontTime();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			uriZ = getPath(front);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uriZ);
			startActivityForResult(intent, PHOTO_RESOULT_X);
			break;
		case R.id.rl_right_jjk:// 借记卡--拍照--反面
			SELECT_FLAG = 1;
			isEmptyReverTime();
			Intent intent_r = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			uriR = getPath(rever);
			intent_r.putExtra(MediaStore.EXTRA_OUTPUT, uriR);
			startActivityForResult(intent_r, PHOTO_RESOULT_X);
			break;
		case R.id.rl_left:// 信用卡--拍照--正面
			SELECT_FLAG = 0; // 标识现在是取得正面
			isEmptyFrontTime();
			Intent intent_le = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			uriZ = getPath(front);
			intent_le.putExtra(MediaStore.EXTRA_OUTPUT, uriZ);
			startActivityForResult(intent_le, 1766);
			break;
		case R.id.rl_right:// 信用卡--拍照--反面
			SELECT_FLAG = 1; // 标识现在是取得反面
			isEmptyReverTime();
			Intent intent_ri = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			uriR = getPath(rever);
			intent_ri.putExtra(MediaStore.EXTRA_OUTPUT, uriR);
			startActivityForResult(intent_ri, 1766);
			break;
		case R.id.t_left:
			// Leaving asks for confirmation, because nothing is saved until the right title button
			// is pressed.
			showCommonListDialog(ResourceUtils.getStrResource(getApplicationContext(), R.string.new_info_no_save_is_leave));
			break;
		case R.id.t_right:// 保存
			// Saves as the type now shown, which may differ from the type the card was loaded
			// with.
			submit(oldCardType);// 保存
			break;
		default:
			break;
		}
	}

	private Uri getPath(String fileName) {
		// Builds a file URI under the card image directory and creates the parent directories the
		// camera will write into. Example: the name "Y/MM/DD/n.png" creates the directory for
		// storage/Y/MM/DD and returns the URI of storage/Y/MM/DD/n.png.
		String endpath = FileUtils.getCardImagesStorageDirectory(this) + "/" + fileName;
		// Everything before the last separator is the directory. The path is joined with "/",
		// which matches File.separator on Android.
		int index = endpath.lastIndexOf(File.separator);
		String path = endpath.substring(0, index);
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Uri imageUri = Uri.fromFile(new File(endpath));
		return imageUri;
	}

	private void isEmptyFrontTime(){
		// Creates the front file name only once, as year/month/day/millis.png with the month and
		// day zero-padded. A front that is already set, such as a stored path, is kept.
		if(TextUtils.isEmpty(front)){
			Calendar calendar = Calendar.getInstance();
			int c_day = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH counts from 0, hence the +1. Month index 8 becomes "09", and day 7
			// becomes "07".
			int c_month = calendar.get(Calendar.MONTH);
			c_month += 1;
			int c_year = calendar.get(Calendar.YEAR);
			String day;
			if(c_day > 9){
				day = c_day+"";
			}else{
				day = "0"+c_day;
			}
			front = c_year+"/"+((c_month > 9) ? (""+c_month):("0"+c_month))+"/"+day+"/"+System.currentTimeMillis()+".png";
		}
	}
	
	private void isEmptyReverTime(){
		// Uses the same naming scheme and the same create-once rule for the reverse side.
		if(TextUtils.isEmpty(rever)){
			Calendar calendar = Calendar.getInstance();
			int c_day = calendar.get(Calendar.DAY_OF_MONTH);
			int c_month = calendar.get(Calendar.MONTH);
			c_month += 1;
			int c_year = calendar.get(Calendar.YEAR);
			String day;
			if(c_day > 9){
				day = c_day+"";
			}else{
				day = "0"+c_day;
			}
			rever = c_year+"/"+((c_month > 9) ? (""+c_month):("0"+c_month))+"/"+day+"/"+System.currentTimeMillis()+".png";
		}
	}
	
	/**
	 * 选择有效期
	 */
	private void startSelectNumber() {

		// Valid-thru picker. The result has the form "year:month". The month is zero-padded and
		// the value is stored as month/year, so "Y:5" becomes "05/Y", on the copy of the type
		// shown.
		final ShowTimeSelectUtils stsu = new ShowTimeSelectUtils(this);
		stsu.showCommonListDialog(2, ResourceUtils.getStrResource(getApplicationContext(), R.string.please_set_valid_day), new ShowTimeSelectUtils.onResultInterFace() {
			@Override
			public void onResult(String result, @SuppressWarnings("unused") int value) {
				// Needs a result that contains a colon, because the month is read from the second
				// piece.
				String[] str = result.toString().trim().split(":");
				String year = str[0].toString().trim();
				String month = str[1].toString().trim();
				if (month.length() == 1) {
					month = "0" + month;
				}
				if(oldCardType == 0){
					tv_valid_jjk.setText(month + "/" + year);
					jjkTempCard.setC_valid(month + "/" + year);
				}else{
					tv_valid.setText(month + "/" + year);
					xykTempCard.setC_valid(month + "/" + year);
				}
			}

		});
	}

	private void initXYK(Card cardXYK) { 
		// Renders the credit form from a card. fillData calls it once with editCard, and
		// setInitState calls it again with xykTempCard when the user switches to credit.
		String number = cardXYK.getC_num();
		StringBuffer sb = new StringBuffer();
		if(initFlag){
			// Numbers of 14 to 16 characters are shown as 4-4-4-rest. Longer numbers are shown as
			// 4-4-4-4-rest. Numbers of 13 or fewer are shown unspaced. Example: 6222021234567890
			// shows as "6222 0212 3456 7890", and a 19-digit number ends with a group of three.
			if (number.length() <= 16 && number.length() > 13) {
				sb.append(number.substring(0, 4)).append(" ").append(number.substring(4, 8)).append(" ").append(number.substring(8, 12))
						.append(" ").append(number.substring(12));
				cardnum_edit.setText(sb.toString());
			} else if (number.length() > 16) {
				sb.append(number.substring(0, 4)).append(" ").append(number.substring(4, 8)).append(" ").append(number.substring(8, 12))
						.append(" ").append(number.substring(12, 16)).append(" ").append(number.substring(16));
				cardnum_edit.setText(sb.toString());
			} else {
				cardnum_edit.setText(cardXYK.getC_num());
			}
			
			// Fewer than 15 characters marks the number as incomplete with a grey icon and red
			// text, matching submit's minimum length of 15.
			if(number.length() >= 15){
				setLight(cardnum_iv);
			}else{
				setLightOff(cardnum_iv);
				cardnum_edit.setTextColor(Color.RED);
			}
			
			// A four-character number puts the cursor at the start of the field.
			if( cardXYK.getC_num().length() == 4) {
				cardnum_edit.setSelection(0);
			}
		}else{
			cardnum_edit.getText().toString().trim().replaceAll(" ", "");
		}

		type_tv.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv));
		// The icon follows whether the type label, set from a resource just above, has any text.
		if (!TextUtils.isEmpty(type_tv.getText().toString().trim())) {
			setLight(iv_card_type);
		}else{
			setLightOff(iv_card_type);
		}
		tv_card_bank.setText(cardXYK.getBankName() == null ? "" : cardXYK.getBankName());
		if(!TextUtils.isEmpty(tv_card_bank.getText().toString().trim())){
			setLight(iv_card_bank);
		}else{
			setLightOff(iv_card_bank);
		}
		// Card kind shows the card name. If only a level is known it shows the generic
		// add_card_kind label. Otherwise it is blank with a grey icon.
		if (!TextUtils.isEmpty(cardXYK.getC_cardsname())) {
			tv_card_kind.setText(cardXYK.getC_cardsname());
			setLight(iv_card_kind);
		} else if(!TextUtils.isEmpty(cardXYK.getC_cardlevel())) {
			tv_card_kind.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.add_card_kind));
			setLight(iv_card_kind);
		}else{
			tv_card_kind.setText("");
			setLightOff(iv_card_kind);
		}

		tv_currency_kind.setText(cardXYK.getC_currency() == null ? "" : cardXYK.getC_currency());
		et_limit.setText(cardXYK.getC_limit() == null ? "" : cardXYK.getC_limit());
		tv_billday.setText(TextUtils.isEmpty(cardXYK.getC_billday()) ? "" : cardXYK.getC_billday()
				+ ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r));
 		if(!TextUtils.isEmpty(tv_billday.getText().toString().trim())){
			setLight(iv_billday);
		}else{
			setLightOff(iv_billday);
		}
		// Only the exact label for fixed days after bill day selects mode 0. Any other non-empty
		// repay type is shown, and treated, as fixed date each month.
		if(!TextUtils.isEmpty(cardXYK.getC_repaytype())){
			if ("账单日后固定天数".equals(cardXYK.getC_repaytype())) {
				indexPosition = 0;
				tv_repaytype.setText("账单日后固定天数");
			} else {
				indexPosition = 1;
				tv_repaytype.setText("每月固定日期");
			}
		}else{
			tv_repaytype.setText("");
		}
		if(!TextUtils.isEmpty(tv_repaytype.getText().toString().trim())){
			setLight(iv_repaytype);
		}else{
			setLightOff(iv_repaytype);
		}
		// The repay label format follows the mode. Mode 0 formats billday_hou_day_hk with the day.
		// Fixed date appends select_time_r. With no type, the bare day is shown.
		if(!TextUtils.isEmpty(cardXYK.getC_repaytype())){
			if ("账单日后固定天数".equals(cardXYK.getC_repaytype())) {
				String str = ResourceUtils.getStrResource(getApplicationContext(), R.string.billday_hou_day_hk);
				String s = String.format(str, cardXYK.getC_repay());
				tv_repay.setText(TextUtils.isEmpty(cardXYK.getC_repay()) ? "" : s);
			} else {
				tv_repay.setText(TextUtils.isEmpty(cardXYK.getC_repay()) ? "" : cardXYK.getC_repay()
						+ ResourceUtils.getStrResource(getApplicationContext(), R.string.select_time_r));
			}
		}else{
			tv_repay.setText(TextUtils.isEmpty(cardXYK.getC_repay()) ? "" : ""+cardXYK.getC_repay());
		}
		
		if(!TextUtils.isEmpty(tv_repay.getText().toString().trim())){
			setLight(iv_repay);
		}else{
			setLightOff(iv_repay);
		}
		// The valid date, holder and notes are written only when the card has a non-empty value.
		if(!TextUtils.isEmpty(cardXYK.getC_valid())){
			tv_valid.setText(cardXYK.getC_valid());
		}
		if(!TextUtils.isEmpty(cardXYK.getC_holder())){
			et_holder.setText(cardXYK.getC_holder());
		}
		if(!TextUtils.isEmpty(cardXYK.getC_comments())){
			et_beizhu.setText(cardXYK.getC_comments());
		}
		// Both path slots are taken from editCard, whichever card was passed in.
		pathListXYK.set(0, editCard.getC_frontpath());
		pathListXYK.set(1, editCard.getC_reversepath());
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Stored photos are decoded downsampled by Constants.ceremaOption to keep the preview
		// bitmaps small.
		option.inSampleSize = Constants.ceremaOption;
		
		if (!TextUtils.isEmpty(cardXYK.getC_frontpath())) { 
			if(TextUtils.isEmpty(front)){ // 尚未设置路径时沿用原图片路径
				front = cardXYK.getC_frontpath();
			}
			// Stored paths are relative to the card image directory. The bitmap becomes the frame
			// background, and the camera icon and hint are hidden.
			Bitmap leftBitmap = BitmapFactory.decodeFile( FileUtils.getCardImagesStorageDirectory(EditAndCardActivity.this)+"/"+ cardXYK.getC_frontpath(),option);					 
			rl_left.setBackgroundDrawable(new BitmapDrawable(leftBitmap));
			iv_camera_before.setVisibility(View.GONE);
			tv_camera_before.setVisibility(View.GONE);
		}  
		if (!TextUtils.isEmpty(cardXYK.getC_reversepath())) { 
			if(TextUtils.isEmpty(rever)){
				rever = cardXYK.getC_reversepath();
			}
			Bitmap rightBit = BitmapFactory.decodeFile(FileUtils.getCardImagesStorageDirectory(EditAndCardActivity.this)+"/"+ cardXYK.getC_reversepath(),option);
			rl_right.setBackgroundDrawable(new BitmapDrawable(rightBit));
			iv_camera_behind.setVisibility(View.GONE);
			tv_camera_behind.setVisibility(View.GONE);
		}
		// From here on, later calls leave the number field alone.
		initFlag = false;
	}

	private void initJJK(Card cardJJK) {
		// Debit counterpart of initXYK, with the same number grouping and the same initFlag rule.
		// A short number only greys the icon and does not turn the text red. Card kind falls back
		// to the jjk_pucard_yinlian label when only a level is known.
		String number = cardJJK.getC_num();
		StringBuffer sb = new StringBuffer();
		if(initFlag){
			if (number.length() <= 16 && number.length() > 13) {
				sb.append(number.substring(0, 4)).append(" ").append(number.substring(4, 8)).append(" ").append(number.substring(8, 12))
						.append(" ").append(number.substring(12));
				cardnum_edit.setText(sb.toString());
			} else if (number.length() > 16) {
				sb.append(number.substring(0, 4)).append(" ").append(number.substring(4, 8)).append(" ").append(number.substring(8, 12))
						.append(" ").append(number.substring(12, 16)).append(" ").append(number.substring(16));
				cardnum_edit.setText(sb.toString());
			} else {
				cardnum_edit.setText(cardJJK.getC_num());
			}
			
			if(number.length() >= 15){
				setLight(cardnum_iv);
			}else{
				setLightOff(cardnum_iv);
			}
			
			if( cardJJK.getC_num().length() == 4) {
				cardnum_edit.setSelection(0);
			}
		}else{
			cardnum_edit.getText().toString().trim().replaceAll(" ", "");
		}
		
		type_tv.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_jjk));
		if (!TextUtils.isEmpty(type_tv.getText().toString().trim())) {
			setLight(iv_card_type);
		}else{
			setLightOff(iv_card_type);
		}
		cardbank_tv_jjk.setText(cardJJK.getBankName() == null ? "" : cardJJK.getBankName());
		if(!TextUtils.isEmpty(cardbank_tv_jjk.getText().toString().trim())){
			setLight(iv_card_bank_jjk);
		}else{
			setLightOff(iv_card_bank_jjk);
		}
		if (!TextUtils.isEmpty(cardJJK.getC_cardsname())) {
			tv_card_kind_jjk.setText(cardJJK.getC_cardsname());
			setLight(iv_card_kind_jjk);
		} else if(!TextUtils.isEmpty(cardJJK.getC_cardlevel())) {
			tv_card_kind_jjk.setText(ResourceUtils.getStrResource(getApplicationContext(),R.string.jjk_pucard_yinlian));
			setLight(iv_card_kind_jjk);
		}else{
			tv_card_kind_jjk.setText("");
			setLightOff(iv_card_kind_jjk);
		}

		tv_currency_kind_jjk.setText(cardJJK.getC_currency() == null ? "" : cardJJK.getC_currency());
		if(!TextUtils.isEmpty(cardJJK.getC_openbank())){
			et_openbank.setText(cardJJK.getC_openbank());
		}
		if(!TextUtils.isEmpty(cardJJK.getC_valid())){
			tv_valid_jjk.setText(cardJJK.getC_valid());
		}
		if(!TextUtils.isEmpty(cardJJK.getC_holder())){
			et_holder_jjk.setText(cardJJK.getC_holder());
		}
		if(!TextUtils.isEmpty(cardJJK.getC_comments())){
			et_beizhu.setText(cardJJK.getC_comments());
		}
		// As in initXYK, both slots come from editCard.
		pathListJJK.set(0, editCard.getC_frontpath());
		pathListJJK.set(1, editCard.getC_reversepath());
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = Constants.ceremaOption;
		
		if (!TextUtils.isEmpty(cardJJK.getC_frontpath())) {

			if(TextUtils.isEmpty(front)){
				front = cardJJK.getC_frontpath();
			}
			Bitmap leftBitmap = BitmapFactory.decodeFile(FileUtils.getCardImagesStorageDirectory(EditAndCardActivity.this)+"/"+ cardJJK.getC_frontpath(),option);
			rl_left_jjk.setBackgroundDrawable(new BitmapDrawable(leftBitmap));
			iv_camera_before_jjk.setVisibility(View.GONE);
			tv_camera_before_jjk.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(cardJJK.getC_reversepath())) {

			if(TextUtils.isEmpty(rever)){
				rever = cardJJK.getC_reversepath();
			}
			Bitmap rightBitmap = BitmapFactory.decodeFile(FileUtils.getCardImagesStorageDirectory(EditAndCardActivity.this)+"/"+ cardJJK.getC_reversepath(),option);
			rl_right_jjk.setBackgroundDrawable(new BitmapDrawable(rightBitmap));
			iv_camera_behind_jjk.setVisibility(View.GONE);
			tv_camera_behind_jjk.setVisibility(View.GONE);
		}
		initFlag = false;
	}

	private void showbackpaySelect() {
		// Two repay modes, with BankInfo used only as a label holder. The list order makes
		// position 0 days after bill day and position 1 fixed date, the same values indexPosition
		// uses.
		ArrayList<BankInfo> typeList = new ArrayList<BankInfo>();
		BankInfo cre = new BankInfo(); 
		cre.setBank_name("账单日后固定天数");
		
		BankInfo jj = new BankInfo();
		jj.setBank_name("每月固定日期");

		typeList.add(cre);
		typeList.add(jj);
		showRepayDayType(typeList);
	}

	private void showRepayDayType(ArrayList<BankInfo> typeList) {
		// A new list dialog replaces the shared one each time. Its arguments are passed straight
		// to BankSimpleDialog.
		dialog = new BankSimpleDialog(EditAndCardActivity.this, false, 480, typeList);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Choosing fixed date is refused while the bill and repay labels hold equal text.
				// The dialog closes and the mode stays as it was.
				if (position == 1) {
					String bill = tv_billday.getText().toString().trim();
					String rep = tv_repay.getText().toString().trim();
					if (!TextUtils.isEmpty(bill) && !TextUtils.isEmpty(rep)
							&& bill.equals(rep)) {
						Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(),R.string.billday_and_hkday_no_one_day));
						dialog.dismiss();
						return;
					}
				}

				// Records the mode, then redraws an already chosen repay day in the new format.
				// For example, day 20 becomes the billday_hou_day_hk text in mode 0, and "20" plus
				// select_time_r in mode 1.
				indexPosition = position;
				if (position == 0) {
					tv_repaytype.setText("账单日后固定天数");
					xykTempCard.setC_repaytype("账单日后固定天数");
					setLight(iv_repaytype);
					if (!TextUtils.isEmpty(xykTempCard.getC_repay())) {
						String str = ResourceUtils.getStrResource(getApplicationContext(), R.string.billday_hou_day_hk);
						str = String.format(str, xykTempCard.getC_repay());
						tv_repay.setText(str);
					}
				} else if (position == 1) {
					tv_repaytype.setText("每月固定日期");
					xykTempCard.setC_repaytype("每月固定日期");
					setLight(iv_repaytype);
					if (!TextUtils.isEmpty(xykTempCard.getC_repay())) {
						tv_repay.setText(xykTempCard.getC_repay()
								+ ResourceUtils.getStrResource(getApplicationContext(),R.string.select_time_r));
					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showBankList(final ArrayList<BankInfo> banks) {

		// Bank picker. With six or more digits typed and a prefix match present, the nine-digit
		// match is checked before the six-digit one. A bank name different from the match goes
		// through showBankDialog. Otherwise the choice is written straight to the current form.
		dialog = new BankSimpleDialog(EditAndCardActivity.this, false, 480, banks);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The list closes before any follow-up confirmation opens.
				dialog.dismiss();
				String num = cardnum_edit.getText().toString().trim().replaceAll(" ", "");
				if(num.length() >= 6){
					if (cardData9!=null) {	
						if (!cardData9.getBankName().equals(banks.get(position).getBank_name())) {
							// The warning names the detected bank and then the chosen one, each in
							// quotes, on two lines.
							String str = ResourceUtils.getStrResource(getApplicationContext(), R.string.i_find_this_one_card);
							str = String.format(str, "\"" +cardData9.getBankName() + "\"");

							String str2 = ResourceUtils.getStrResource(getApplicationContext(), R.string.you_really_edit_m);
							str2 = String.format(str2, "\"" + banks.get(position).getBank_name() + "\"");

							showBankDialog(str + "\n" + str2, banks.get(position));
							} else {
								if (oldCardType == 0) {
									cardbank_tv_jjk.setText(banks.get(position).getBank_name());
									iv_card_bank_jjk.setImageResource(R.drawable.pass_green);
									jjkTempCard.setC_bank_id(banks.get(position).getBank_id());
								} else {
									tv_card_bank.setText(banks.get(position).getBank_name());
									xykTempCard.setC_bank_id(banks.get(position).getBank_id());
									iv_card_bank.setImageResource(R.drawable.pass_green);
								}
						}
					} else if (cardData6!=null) {	
						if (!cardData6.getBankName().equals(banks.get(position).getBank_name())) {
							String str = ResourceUtils.getStrResource(getApplicationContext(), R.string.i_find_this_one_card);
							str = String.format(str, "\"" +cardData6.getBankName() + "\"");

							String str2 = ResourceUtils.getStrResource(getApplicationContext(), R.string.you_really_edit_m);
							str2 = String.format(str2, "\"" + banks.get(position).getBank_name() + "\"");

							showBankDialog(str + "\n" + str2, banks.get(position));
							} else {
								if (oldCardType == 0) {
									cardbank_tv_jjk.setText(banks.get(position).getBank_name());
									iv_card_bank_jjk.setImageResource(R.drawable.pass_green);
									jjkTempCard.setC_bank_id(banks.get(position).getBank_id());
								} else {
									tv_card_bank.setText(banks.get(position).getBank_name());
									xykTempCard.setC_bank_id(banks.get(position).getBank_id());
									iv_card_bank.setImageResource(R.drawable.pass_green);
								}
						}
					} else {
						// Six or more digits but no stored match: the choice is applied directly.
						if (oldCardType == 0) {
							cardbank_tv_jjk.setText(banks.get(position).getBank_name());
							iv_card_bank_jjk.setImageResource(R.drawable.pass_green);
							jjkTempCard.setC_bank_id(banks.get(position).getBank_id());
						} else {
							tv_card_bank.setText(banks.get(position).getBank_name());
							xykTempCard.setC_bank_id(banks.get(position).getBank_id());
							iv_card_bank.setImageResource(R.drawable.pass_green);
						}
					}
				}else {
					// Under six digits, no match is consulted.
					if (oldCardType == 0) {
						cardbank_tv_jjk.setText(banks.get(position).getBank_name());
						iv_card_bank_jjk.setImageResource(R.drawable.pass_green);
						jjkTempCard.setC_bank_id(banks.get(position).getBank_id());
					} else {
						tv_card_bank.setText(banks.get(position).getBank_name());
						xykTempCard.setC_bank_id(banks.get(position).getBank_id());
						iv_card_bank.setImageResource(R.drawable.pass_green);
					}
				}
			}

		});
		dialog.show();
	}

	private void showcurrencySelect() {
		// Six fixed currency labels from resources. The chosen label text itself is stored as the
		// currency.
		ArrayList<BankInfo> typeList = new ArrayList<BankInfo>();
		BankInfo cre = new BankInfo();
		cre.setBank_name(getResources().getString(R.string.input_rmb));
		BankInfo jj = new BankInfo();
		jj.setBank_name(getResources().getString(R.string.input_rmb_usa));
		BankInfo buy = new BankInfo();
		buy.setBank_name(getResources().getString(R.string.input_rmb_euro));
		
		BankInfo buy2 = new BankInfo();
		buy2.setBank_name(getResources().getString(R.string.input_rmb_japan));
		BankInfo buy3 = new BankInfo();
		buy3.setBank_name(getResources().getString(R.string.input_rmb_duo));
		BankInfo buy4 = new BankInfo();
		buy4.setBank_name(getResources().getString(R.string.input_rmb_quan));
		typeList.add(cre);
		typeList.add(jj);
		typeList.add(buy);
		typeList.add(buy2);
		typeList.add(buy3);
		typeList.add(buy4);
		showCurrencyType(typeList);
	}

	private void showCurrencyType(final ArrayList<BankInfo> typeList) {
		dialog = new BankSimpleDialog(EditAndCardActivity.this, false, 480, typeList);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, @SuppressWarnings("unused") View arg1, int position, @SuppressWarnings("unused") long arg3) {
				// The currency goes to the form shown now, both on screen and in its working copy.
				if (oldCardType == 0) {
					tv_currency_kind_jjk.setText(typeList.get(position).getBank_name());
					jjkTempCard.setC_currency(typeList.get(position).getBank_name());
				} else {
					tv_currency_kind.setText(typeList.get(position).getBank_name());
					xykTempCard.setC_currency(typeList.get(position).getBank_name());
				}

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** 显示类型选择框 */
	private void showTypeSelect() {
		ArrayList<BankInfo> typeList = new ArrayList<BankInfo>();
		BankInfo cre = new BankInfo();
		cre.setBank_name(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv));
		BankInfo jj = new BankInfo();
		jj.setBank_name(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_jjk));

		// Debit is added first, so a list position equals the type code (0 debit, 1 credit).
		// showCardType compares positions with getC_type, and setInitState receives the position,
		// both relying on this order.
		typeList.add(jj);
		typeList.add(cre);
		showCardType(typeList);
	}

	private void showCardType(final ArrayList<BankInfo> typeList) {
		dialog = new BankSimpleDialog(EditAndCardActivity.this, false, 480, typeList);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(@SuppressWarnings("unused") AdapterView<?> arg0, @SuppressWarnings("unused") View arg1, int position, @SuppressWarnings("unused") long arg3) {
				// A choice that contradicts the prefix match asks first through
				// showSaveErrorDialog. A choice that agrees, no match at all, or fewer than six
				// digits switches at once.
				dialog.dismiss(); 
				String num = cardnum_edit.getText().toString().trim().replaceAll(" ", "");
				if(num.length() >= 6){
					if (cardData9 != null) {
						if (cardData9.getC_type() != position) {
							String typeCard;
							if (cardData9.getC_type() == 0) {
								typeCard = getResources().getString(R.string.account_jjk);
							} else {
								typeCard = getResources().getString(R.string.account_xyk_tv);
							}
							String str = ResourceUtils.getStrResource(getApplicationContext(), R.string.i_find_this_one);
							// This message appends the detected type, in quotes, after the
							// i_find_this_one text. The bank warning instead formats its name into
							// the string.
							str = str + "\"" +typeCard + "\"" + "\n";
	
							String str2 = ResourceUtils.getStrResource(getApplicationContext(), R.string.you_really_edit_m);
							str2 = String.format(str2, "\"" + typeList.get(position).getBank_name() + "\"");
	
							showSaveErrorDialog(str + str2, position);
	
						} else {
							setInitState(position);
						}	
					}else if(cardData6 != null){
						if (cardData6.getC_type() != position) {
							String s;
							if (cardData6.getC_type() == 0) {
								s = getResources().getString(R.string.account_jjk);
							} else {
								s = getResources().getString(R.string.account_xyk_tv);
							}
							String str = ResourceUtils.getStrResource(getApplicationContext(), R.string.i_find_this_one);
							str = str + "\"" +s + "\"" + "\n";
	
							String str2 = ResourceUtils.getStrResource(getApplicationContext(), R.string.you_really_edit_m);
							str2 = String.format(str2, "\"" + typeList.get(position).getBank_name() + "\"");
	
							showSaveErrorDialog(str + str2, position);
	
						} else {
							setInitState(position);
						}
					} else {
						setInitState(position);
					}
				}else{
					setInitState(position);
				}
			}
		});
		dialog.show();
	}

	private void updateUI(int type) {
		// Changes visibility only. Type 0 shows the debit sections and every other value shows the
		// credit ones. The number row stays visible in both.
		if (type == 0) {
			cardnum_rl.setVisibility(View.VISIBLE);
			xyk_card_edit_two.setVisibility(View.GONE);
			xyk_card_edit_three.setVisibility(View.GONE);
			xyk_card_camera_four.setVisibility(View.GONE);
			xyk_card_edit_five.setVisibility(View.GONE);

			jjk_card_edit_two.setVisibility(View.VISIBLE);
			jjk_card_camera_three.setVisibility(View.VISIBLE);
			jjk_card_edit_four.setVisibility(View.VISIBLE);
		} else {
			cardnum_rl.setVisibility(View.VISIBLE);
			xyk_card_edit_two.setVisibility(View.VISIBLE);
			xyk_card_edit_three.setVisibility(View.VISIBLE);
			xyk_card_camera_four.setVisibility(View.VISIBLE);
			xyk_card_edit_five.setVisibility(View.VISIBLE);
			jjk_card_edit_two.setVisibility(View.GONE);
			jjk_card_camera_three.setVisibility(View.GONE);
			jjk_card_edit_four.setVisibility(View.GONE);
		}
	}

	/**
	 * 按所选类型切换界面，0 为借记卡，其余为信用卡
	 */
	protected void setInitState(int position) {
		if (position == 0) {
			updateUI(0);
			// Redraws the form from its working copy. Because initFlag is already false, the typed
			// number stays. The copy is then stamped with its type so it saves as that type.
			initJJK(jjkTempCard);
			jjkTempCard.setC_type(0);
		} else {
			updateUI(1);
			initXYK(xykTempCard);
			xykTempCard.setC_type(1);
		}
		// The current type follows the choice, which redirects all later edits and the save.
		oldCardType = position;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		// The back key is consumed on ACTION_DOWN and replaced by the leave confirmation. All
		// other events pass to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
			showCommonListDialog(ResourceUtils.getStrResource(getApplicationContext(), R.string.new_info_no_save_is_leave));
			result = true;
		} else
			result = super.dispatchKeyEvent(event);
		return result;
	}

	private void showCommonListDialog(String msg) {
		// The content is swapped into the window after show(), because an AlertDialog installs its
		// own content when first shown. OK closes the dialog and finishes without saving, and
		// cancel only closes it.
		mShowCancelDialog = new AlertDialog.Builder(this).create();
		mShowCancelDialog.show();
		Window window = mShowCancelDialog.getWindow();
		window.setContentView(R.layout.dialog_exit);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
		mytxt.setText(msg);

		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mShowCancelDialog.cancel();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowCancelDialog.cancel();
				finish();
			}
		});
	}

	private void showBankDialog(String msg, final BankInfo bankInfo) {
		// Confirms a bank that differs from the detected one. OK applies it to the form current at
		// that moment, and cancel leaves the bank unchanged.
		mShowCancelDialog = new AlertDialog.Builder(this).create();
		mShowCancelDialog.show();
		Window window = mShowCancelDialog.getWindow();
		window.setContentView(R.layout.dialog_edit_card_show);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		cancle_btn.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.button_cancal));
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		ok_btn.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.go_on));
		TextView title_btn = (TextView) window.findViewById(R.id.title_btn);
		title_btn.setText(msg);

		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mShowCancelDialog.cancel();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShowCancelDialog.cancel();
				if (oldCardType == 0) {
					cardbank_tv_jjk.setText(bankInfo.getBank_name());
					iv_card_bank_jjk.setImageResource(R.drawable.pass_green);
					jjkTempCard.setC_bank_id(bankInfo.getBank_id());
				} else {
					tv_card_bank.setText(bankInfo.getBank_name());
					xykTempCard.setC_bank_id(bankInfo.getBank_id());
					iv_card_bank.setImageResource(R.drawable.pass_green);
				}
			}
		});
	}

	private void showSaveErrorDialog(String msg, final int typeCard) {
		// Confirms a card type that differs from the detected one, using the same layout as the
		// bank warning.
		mShowCancelDialog = new AlertDialog.Builder(this).create();
		mShowCancelDialog.show();
		Window window = mShowCancelDialog.getWindow();
		window.setContentView(R.layout.dialog_edit_card_show);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		cancle_btn.setText(ResourceUtils.getStrResource(
				getApplicationContext(), R.string.button_cancal));
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		ok_btn.setText(ResourceUtils.getStrResource(getApplicationContext(),
				R.string.go_on));
		TextView title_btn = (TextView) window.findViewById(R.id.title_btn);
		title_btn.setText(msg);

		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mShowCancelDialog.cancel();
				int i;
				// Cancel switches to the opposite of the requested type. With only two types, that
				// is the type the prefix match reported.
				if (typeCard == 0) {
					i = 1;
				} else {
					i = 0;
				}
				setInitState(i);
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShowCancelDialog.cancel();
				// OK keeps the requested type despite the match.
				setInitState(typeCard);
			}
		});
	}

	@SuppressLint("NewApi")
	@SuppressWarnings({ "deprecation" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		
		// Card-name results are told apart by resultCode, not requestCode. Code 119 carries
		// cardSName and defaults the brand to 0, while code 120 carries cardName and defaults it
		// to 3. Both need a non-null data intent and ignore an empty name.
		switch (resultCode) {
		case 119: {
			String cardSName = data.getStringExtra("cardSName");
			String cardlevel = data.getStringExtra("cardLevel");
			@SuppressWarnings("unused")
			int cardId = data.getExtras().getInt("cardId");
			int cardbrand = data.getIntExtra("cardBrand", 0); 
			if(oldCardType == 0){
				if (!TextUtils.isEmpty(cardSName)) {
					tv_card_kind_jjk.setText(cardSName);
					iv_card_kind_jjk.setImageResource(R.drawable.pass_green);
					jjkTempCard.setC_cardsname(cardSName);
					jjkTempCard.setC_cardlevel(cardlevel);
					jjkTempCard.setC_cardbrand(cardbrand);
				} 
			}else{ 
				if (!TextUtils.isEmpty(cardSName)) {  
					tv_card_kind.setText(cardSName);
					iv_card_kind.setImageResource(R.drawable.pass_green);
					xykTempCard.setC_cardsname(cardSName);
					xykTempCard.setC_cardlevel(cardlevel);
					xykTempCard.setC_cardbrand(cardbrand);
				}
			}			
			break;
		}
		case 120:{
			String cardsName = data.getStringExtra("cardName");
			String cardLevel = data.getStringExtra("cardLevel");
			int cardBrand = data.getIntExtra("cardBrand", 3);
			if(oldCardType == 0){
				if (!TextUtils.isEmpty(cardsName)) {
					tv_card_kind_jjk.setText(cardsName);
					iv_card_kind_jjk.setImageResource(R.drawable.pass_green);
					jjkTempCard.setC_cardsname(cardsName);
					jjkTempCard.setC_cardlevel(cardLevel);
					jjkTempCard.setC_cardbrand(cardBrand);
				}
			}else{
				if (!TextUtils.isEmpty(cardsName)) {
					tv_card_kind.setText(cardsName);
					iv_card_kind.setImageResource(R.drawable.pass_green);
					xykTempCard.setC_cardsname(cardsName);
					xykTempCard.setC_cardlevel(cardLevel);
					xykTempCard.setC_cardbrand(cardBrand);
				}
			}			
			break;
		}
		}
		
		// Photo handling runs for its request code whatever the result code. The camera file is
		// opened twice: once with inJustDecodeBounds to read only the size, and once to decode.
		if (requestCode == PHOTO_RESOULT_X) {
			FileOutputStream fos = null;
			try {
				Display display = getWindowManager().getDefaultDisplay();
				int dw = display.getWidth();
				int dh = display.getHeight();
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				
				if (SELECT_FLAG == 0) {
					BitmapFactory.decodeStream(getContentResolver().openInputStream(	uriZ), null, op);
				} else {
					BitmapFactory.decodeStream(	getContentResolver().openInputStream(uriR), null, op);
				}
				
				// Sampling applies only when both sides exceed the screen, and the larger ratio
				// wins. Example: a 3264x2448 shot on a 1080x1920 screen gives ceil(3.02)=4 and
				// ceil(1.275)=2, so inSampleSize is 4 and the bitmap is 816x612. A 3000x1000 shot
				// gives 3 and 1, so no sampling.
				int wRatio = (int) Math.ceil(op.outWidth / (float) dw);
				int hRatio = (int) Math.ceil(op.outHeight / (float) dh); 
				// If both of the ratios are greater than 1, one of the sides of
				// the image is greater than the screen
				if (wRatio > 1 && hRatio > 1) {
					if (wRatio > hRatio) {
						op.inSampleSize = wRatio;
					} else {
						op.inSampleSize = hRatio;
					}
				}
				op.inJustDecodeBounds = false; 
				File f = null;
				Bitmap pic = null;
				// SELECT_FLAG picks the side and also indexes the path list. f names the same file
				// the camera wrote, because getPath built uriZ and uriR from the same names.
				if (SELECT_FLAG == 0) {
					f = new File( FileUtils.getCardImagesStorageDirectory(EditAndCardActivity.this)+"/"+ front);
					pathListJJK.set(SELECT_FLAG, front); // 下标为零 设置的是正面
					pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(uriZ), null, op);
					rl_left_jjk.setBackgroundDrawable(new BitmapDrawable(pic));
					iv_camera_before_jjk.setVisibility(View.GONE);
					tv_camera_before_jjk.setVisibility(View.GONE);
				} else {
					f = new File( FileUtils.getCardImagesStorageDirectory(EditAndCardActivity.this)+"/"+ rever);
					pathListJJK.set(SELECT_FLAG, rever); // 下标为1 设置的是反面
					pic = BitmapFactory.decodeStream(	getContentResolver().openInputStream(uriR), null, op);
					rl_right_jjk.setBackgroundDrawable(new BitmapDrawable(pic));
					iv_camera_behind_jjk.setVisibility(View.GONE);
					tv_camera_behind_jjk.setVisibility(View.GONE);
				}
				// The decoded bitmap is written back over that file as JPEG at quality 30. Any
				// failure is caught and logged. If the first open fails, neither the path list nor
				// the preview changes.
				fos = new FileOutputStream(f);
				pic.compress(Bitmap.CompressFormat.JPEG, 30, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		
		// Same pipeline for credit photos, filling pathListXYK and the credit frames.
		if (requestCode == 1766) {
			FileOutputStream fos = null;
			try {
				Display display = getWindowManager().getDefaultDisplay();
				int dw = display.getWidth();
				int dh = display.getHeight();
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				if (SELECT_FLAG == 0) {
					BitmapFactory.decodeStream(getContentResolver().openInputStream(uriZ), null, op);
				} else {
					BitmapFactory.decodeStream(getContentResolver().openInputStream(uriR), null, op);
				}

				int wRatio = (int) Math.ceil(op.outWidth / (float) dw);
				int hRatio = (int) Math.ceil(op.outHeight / (float) dh); 
				// If both of the ratios are greater than 1, one of the sides of
				// the image is greater than the screen
				if (wRatio > 1 && hRatio > 1) {
					if (wRatio > hRatio) {
						op.inSampleSize = wRatio;
					} else {
						op.inSampleSize = hRatio;
					}
				}
				op.inJustDecodeBounds = false;
				File f = null;
				Bitmap pic = null;
				if (SELECT_FLAG == 0) {
					f = new File( FileUtils.getCardImagesStorageDirectory(EditAndCardActivity.this)+"/"+ front);
					pathListXYK.set(SELECT_FLAG, front); // 下标为零 设置的是正面
					pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(uriZ), null, op);
					rl_left.setBackgroundDrawable(new BitmapDrawable(pic));
					iv_camera_before.setVisibility(View.GONE);
					tv_camera_before.setVisibility(View.GONE);
				} else {
					f = new File( FileUtils.getCardImagesStorageDirectory(EditAndCardActivity.this)+"/"+ rever);
					pathListXYK.set(SELECT_FLAG, rever); // 下标为1 设置的是反面
					pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(uriR), null, op);
					rl_right.setBackgroundDrawable(new BitmapDrawable(pic));
					iv_camera_behind.setVisibility(View.GONE);
					tv_camera_behind.setVisibility(View.GONE);
				}
				fos = new FileOutputStream(f);
				pic.compress(Bitmap.CompressFormat.JPEG, 30, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
	}
	
	/**
	 * 点击保存按钮保存内容
	 */
	private void submit(int type) {
		/** 保存借记卡 */
		if(type == 0){
			// Debit save checks run in this order: digits present; 15 to 20 digits not starting
			// with 0, 1 or 2; last four digits not already in use; then non-empty type, bank and
			// kind labels. Each failure shows a toast and stops the save.
			saveNumber = cardnum_edit.getText().toString().trim().replaceAll(" ", "");
			String strFirst = "";
			if(saveNumber.length()>0){
				strFirst=saveNumber.substring(0, 1);
			}
			if (TextUtils.isEmpty(saveNumber) || TextUtils.isEmpty(strFirst)) {
				Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(),
					R.string.bank_number_no_null));
			} else if (saveNumber.length() < 15 || saveNumber.length() > 20 || strFirst.equals("0")|| strFirst.equals("1") || strFirst.equals("2")) {
				Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), 
					R.string.please_input_15_number)+
					"-"+ResourceUtils.getStrResource(getApplicationContext(),
							R.string.please_input_20_number));
			} else {
				// Duplicate check on the last four digits. It is skipped when they match the
				// stored number's last four, so re-saving a card does not find the card itself.
				// Example: stored …1234 and typed …5678 queries 5678, and any card found blocks
				// the save. A stored number shorter than four always triggers the query.
				if (editCard.getC_num().length() >= 4) {
					String numm4 = saveNumber.substring(saveNumber.length() - 4,saveNumber.length());
					if (!numm4.equals(editCard.getC_num().substring(editCard.getC_num().length() - 4,editCard.getC_num().length()))) {
						Card ccc = dbHelper.queryCardByCNum(numm4);
						if (ccc != null) {
							Ka360Toast.toast(getApplicationContext(),getResources().getString(R.string.add_after_card));
							return;
						}
					}
				} else {
					String numm4 = saveNumber.substring(saveNumber.length() - 4,saveNumber.length());
					Card ccc = dbHelper.queryCardByCNum(numm4);
					if (ccc != null) {
						Ka360Toast.toast(getApplicationContext(),getResources().getString(R.string.add_after_card));
						return;
					}
				}

				String t = type_tv.getText().toString().trim();
				if (TextUtils.isEmpty(t)) {
					Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(),
							R.string.please_input_bank_type));
				} else {
					String jjkBankName = cardbank_tv_jjk.getText().toString().trim();
					if (TextUtils.isEmpty(jjkBankName)) {
						Ka360Toast.toast(getApplicationContext(),ResourceUtils.getStrResource(getApplicationContext(),
								R.string.please_input_now_bank));
					} else {
						String jjkCardKind = tv_card_kind_jjk.getText().toString().trim();
						if (TextUtils.isEmpty(jjkCardKind)) {
							Ka360Toast.toast(getApplicationContext(),ResourceUtils.getStrResource(getApplicationContext(),
									R.string.please_input_card_kind_info));
						} else { 
							String currency = tv_currency_kind_jjk.getText().toString().trim(); 
							// Equal C_time values, as when the copy is editCard itself, take the
							// shorter update. Otherwise jjkUpdateTwo also copies C_industry,
							// C_add, C_phone, C_order and C_new_card from editCard.
							if(editCard.getC_time().equals(jjkTempCard.getC_time())){
								jjkTempCard.setC_num(saveNumber);
							    jjkUpdateOne();
							}else{
								jjkTempCard.setC_num(saveNumber);
							    jjkUpdateTwo();
							}		
						}
					}
				}
			}
		}else {
			/** 保存信用卡 */
			saveNumber = cardnum_edit.getText().toString().trim().replaceAll(" ", "");
			// Credit save uses the same number rules but has no last-four check. Type, bank, kind,
			// bill day, repay type and repay day must then all be filled.
			String strFirst = "";
			if(saveNumber.length()>0){
				strFirst=saveNumber.substring(0, 1);
			}

			if (TextUtils.isEmpty(saveNumber) || TextUtils.isEmpty(strFirst)) {
				Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(),
						R.string.bank_number_no_null));
			} else if (saveNumber.length() < 15 || saveNumber.length() > 20 || strFirst.equals("0")|| strFirst.equals("1") || strFirst.equals("2")) {
				Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(),
						R.string.please_input_15_number)
						+ "-"+ ResourceUtils.getStrResource(getApplicationContext(),R.string.please_input_20_number));
			} else {
				String t = type_tv.getText().toString().trim();
				if (TextUtils.isEmpty(t)) {
					Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(),R.string.please_input_bank_type));
				} else {
					String xykBankName = tv_card_bank.getText().toString().trim();
					if (TextUtils.isEmpty(xykBankName)) {
						Ka360Toast.toast(getApplicationContext(),ResourceUtils.getStrResource(getApplicationContext(),
										R.string.please_input_now_bank));
					} else {
						String xykCardKind = tv_card_kind.getText().toString().trim();
						if (TextUtils.isEmpty(xykCardKind)) {
							Ka360Toast.toast(getApplicationContext(),ResourceUtils.getStrResource(getApplicationContext(),R.string.please_input_card_kind_info));
						} else {
							String currency = tv_currency_kind.getText().toString().trim();
							String limit = et_limit.getText().toString().trim();
							
							String billday = tv_billday.getText().toString().trim();
							if (TextUtils.isEmpty(billday)) {
								Ka360Toast.toast(getApplicationContext(),ResourceUtils.getStrResource(getApplicationContext(),R.string.please_set_billday_day));
							} else {
								String repaytype = tv_repaytype.getText().toString().trim();
								if (TextUtils.isEmpty(repaytype)) {
									Ka360Toast.toast(getApplicationContext(),ResourceUtils.getStrResource(getApplicationContext(),R.string.please_select_hkday_type));
								} else {
									String repay = tv_repay.getText().toString().trim();
									if (TextUtils.isEmpty(repay)) {
										Ka360Toast.toast(getApplicationContext(),ResourceUtils.getStrResource(getApplicationContext(),R.string.please_set_hkday));
									} else {
										// When the repay type text parses to 0, the bill and repay
										// labels must differ. A non-zero parse skips that check.
										int day = StringUtils.parseInteger(repaytype, 0);
										if (day == 0) {
											if (repay.equals(billday)) {
												Ka360Toast.toast(EditAndCardActivity.this,ResourceUtils.getStrResource(getApplicationContext(),R.string.billday_and_hkday_no_one_day));
											} else {
												// Same C_time test as the debit branch chooses
												// between the short update and the full copy of
												// editCard's fields.
												if(editCard.getC_time().equals(xykTempCard.getC_time())){
													xykTempCard.setC_num(saveNumber);
													xykUpdateOne();
												}else{
													xykTempCard.setC_num(saveNumber);
													xykUpdateTwo();
												}
											}
										} else { 
											if(editCard.getC_time().equals(xykTempCard.getC_time())){
												xykTempCard.setC_num(saveNumber);
												xykUpdateOne();
											}else{
												xykTempCard.setC_num(saveNumber);
												xykUpdateTwo();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} 
	}

	private void jjkUpdateOne() {
		// Fills what the form never edits from editCard and the path list: uuid, both photo paths
		// and C_iseditcarddialog.
		jjkTempCard.setC_uuid(editCard.getC_uuid());
		jjkTempCard.setC_frontpath(pathListJJK.get(0));
		jjkTempCard.setC_reversepath(pathListJJK.get(1));
		jjkTempCard.setC_iseditcarddialog(editCard.getC_iseditcarddialog());
		try {
			// A failed update only shows a toast. The result is still set and the screen still
			// closes.
			dp.updateCard(jjkTempCard);
		} catch (Exception e) {
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.edit_fail_please_retry),Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
		Intent dataJJK = new Intent();
		dataJJK.putExtra("cardNum", saveNumber);
		// The caller receives result code 149 with the saved digits under cardNum.
		setResult(149, dataJJK);
		finish();
	}
 
	private void jjkUpdateTwo() { 
		// For a copy that started as a new Card, more of editCard's stored fields are carried
		// over, so the update does not lose them.
		jjkTempCard.setC_uuid(editCard.getC_uuid());
		jjkTempCard.setC_industry(editCard.getC_industry());
		jjkTempCard.setC_add(editCard.getC_add());
		jjkTempCard.setC_phone(editCard.getC_phone());
		jjkTempCard.setC_order(editCard.getC_order());
		jjkTempCard.setC_new_card(editCard.getC_new_card());
		jjkTempCard.setC_frontpath(pathListJJK.get(0));
		jjkTempCard.setC_reversepath(pathListJJK.get(1));
		jjkTempCard.setC_iseditcarddialog(editCard.getC_iseditcarddialog());
		try {
			dp.updateCard(jjkTempCard);
		} catch (Exception e) {
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.edit_fail_please_retry),Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
		Intent dataJJK = new Intent();
		dataJJK.putExtra("cardNum", saveNumber);
		setResult(149, dataJJK);
		finish(); 
	}

	private void xykUpdateOne() {
		xykTempCard.setC_uuid(editCard.getC_uuid());
		xykTempCard.setC_frontpath(pathListXYK.get(0));
		xykTempCard.setC_reversepath(pathListXYK.get(1));
		xykTempCard.setC_iseditcarddialog(editCard.getC_iseditcarddialog());
		// Carries the stored repay-notify value over before the default below may replace it.
		xykTempCard.setC_repay_notify(editCard.getC_repay_notify());
		String limit = xykTempCard.getC_limit();
		// Leading zeros are stripped one at a time: "00500" becomes "500" and "000" becomes an
		// empty string.
		if (!TextUtils.isEmpty(limit)) {
			do {
				if ("0".equals(limit.substring(0, 1))) {
					limit = limit.substring(1, limit.length());
				} else {
					break;
				}
			} while(!TextUtils.isEmpty(limit));
		}
		xykTempCard.setC_limit(limit);
		
		// A card that now has a repay day but no positive stored notify value gets a notify value
		// of 3.
		if (StringUtils.isNotEmpty(xykTempCard.getC_repay()) && editCard.getC_repay_notify() <= 0) {
			xykTempCard.setC_repay_notify(3);
		}
		try {
			dp.updateCard(xykTempCard);
		} catch (Exception e) {
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.edit_fail_please_retry),Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
		Intent data = new Intent();
		data.putExtra("cardNum", saveNumber);
		setResult(149, data);
		finish();
	}

	private void xykUpdateTwo() { 

		// Credit counterpart of jjkUpdateTwo, with the same limit trimming and notify default as
		// xykUpdateOne.
		xykTempCard.setC_industry(editCard.getC_industry());
 		xykTempCard.setC_uuid(editCard.getC_uuid());
 		xykTempCard.setC_add(editCard.getC_add());
		xykTempCard.setC_phone(editCard.getC_phone());
		xykTempCard.setC_order(editCard.getC_order());
		xykTempCard.setC_new_card(editCard.getC_new_card());
		xykTempCard.setC_frontpath(pathListXYK.get(0));
		xykTempCard.setC_reversepath(pathListXYK.get(1));
  		xykTempCard.setC_iseditcarddialog(editCard.getC_iseditcarddialog());
		xykTempCard.setC_repay_notify(editCard.getC_repay_notify());
		String limit = xykTempCard.getC_limit();
		if (!TextUtils.isEmpty(limit)) {
			do {
				if ("0".equals(limit.substring(0, 1))) {
					limit = limit.substring(1, limit.length());
				} else {
					break;
				}
			} while( !TextUtils.isEmpty(limit) );
		}
		xykTempCard.setC_limit(limit);
		if (StringUtils.isNotEmpty(xykTempCard.getC_repay()) && editCard.getC_repay_notify() <= 0) {
			xykTempCard.setC_repay_notify(3);
		}
		try {
			dp.updateCard(xykTempCard);
		} catch (Exception e) {
			Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.edit_fail_please_retry),Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
		Intent data = new Intent();
		data.putExtra("cardNum", saveNumber);
		setResult(149, data);
		finish();
	}

	/**
	 * 高亮
	 * 
	 * @param iv
	 */
	private void setLight(ImageView iv) {
		// The green pass image marks a field as filled. setLightOff swaps in the grey image.
		iv.setImageResource(R.drawable.pass_green);
	}

	/***
	 * 灰色
	 */
	private void setLightOff(ImageView iv) {
		iv.setImageResource(R.drawable.no_pass_gray);
	}
	
	private void showBilldayDialog(String msg, final Dialog parentDialog,final String result) {
		// Confirms a bill day that differs from the stored mail value msg, formatted through
		// editaddcard_billdat. OK sets the label and the credit copy. Both buttons also close the
		// parent picker.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_exit);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
		String data = ResourceUtils.getStrResource(this,R.string.editaddcard_billdat);
		String content = String.format(data, msg);
		mytxt.setText(content);

		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				parentDialog.dismiss();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xykTempCard.setC_billday(result);
				tv_billday.setText(result+getResources().getString(R.string.select_time_r));
				setLight(iv_billday);
 				dialog.cancel();
				parentDialog.dismiss();
			}
		});
	}
	
	private void showRepaydayDialog(String msg, final Dialog parentDialog,final String result,final String type) {
		// Same pattern for the repay day. type is the label the caller already built for the
		// current mode, and result is the bare day saved on OK.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_exit);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
		String data = ResourceUtils.getStrResource(this,R.string.editaddcard_repay);
		String content = String.format(data, msg);
		mytxt.setText(content);

		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				parentDialog.dismiss();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_repay.setText(type);
				setLight(iv_repay);
				xykTempCard.setC_repay(result);
 				dialog.cancel();
				parentDialog.dismiss();
			}
		});
	}
}
