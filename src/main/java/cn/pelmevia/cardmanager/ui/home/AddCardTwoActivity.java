/*
 * Second step of adding a card: it takes the Card passed under the "card" extra, prefills bank and
 * card name by looking up the first 9, then the first 6, digits of its number, and lets the user
 * pick a bank, currency, card name and, for non-debit types, a credit limit. Every choice is
 * written straight into the same saveCard object, which next() then serializes to the debit or
 * credit third step. Results from the later steps come back through onActivityResult, which either
 * relays them upward and finishes, or updates the card name. The view lookups in init() must run
 * before the listeners are attached and before the debit or credit prefill, which relies on the
 * progress-bar widths computed in initPressCount().
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.showWindowAdapter;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.dialog.BankSimpleDialog;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.util.ArrayList;

public class AddCardTwoActivity extends Ka360Activity implements View.OnClickListener{

	private TextView bank_name;
	private RelativeLayout rl_bank;
	private DBHelper dbHelper;
	/**
	 * Card received from the previous screen; each selection mutates it in place, and the same
	 * instance is what next() forwards.
	 */
	private Card saveCard;
	/**
	 * Set to 0 for the bank picker and 1 for the currency picker; itemClickListener acts only when
	 * it is 0.
	 */
	private int opType;
	private TextView card_name;
	/**
	 * Card type copied from saveCard: 0 takes the debit path (JJK views, AddCardThreeJJKActivity),
	 * any other value the credit path.
	 */
	private int type;
	private RelativeLayout  money_type;
	private TextView  money_name;
	private BankSimpleDialog dialog;
	private EditText et_input_credit_limit;
	private RelativeLayout frame_ll;
	private RelativeLayout rl_card_kind;
	
	private ImageView iv_card_bank; 
	
	private ImageView iv_press_line_gray;
	private ImageView iv_press_line_orange;
	
	private RadioButton rb_two;
	private RadioButton rb_three;
	private RadioButton rb_four;
	
	private RelativeLayout.LayoutParams orange_press_xyk;
	private RelativeLayout rl_limit;
	
	/**
	 * Pixel widths of the orange progress bar for each card type, computed in initPressCount() and
	 * applied in setInitState().
	 */
	private float presOrangeWidthJJK;
	private float presOrangeWidthXYK;
	
	private RelativeLayout dialog_rl;
	private ListView listview;
	private TranslateAnimation showAnim;
	private TranslateAnimation hiddenAnim;
	/**
	 * Milliseconds used for both slide animations and as the delay in hiddenDialog(), so the
	 * overlay is hidden only after the slide-out ends.
	 */
	private int duration = 500;
	private int srceenHeight = 0;
	
	private Handler mhHandler = new Handler();
	
	/**
	 * Cleared once autofill has found a bank; after that, taps on rl_bank no longer open the bank
	 * picker.
	 */
	private boolean flag_bank = true;// 用来判断是否可以选择银行
	private boolean flag_kind = true;// 用来判断是否可以选择卡名字
	
	/**
	 * Card number from saveCard; the prefill methods take substring(0, 9) and substring(0, 6), so
	 * it must hold at least 9 characters or a StringIndexOutOfBoundsException is thrown.
	 */
	private String number;
	/**
	 * Lookup results kept from initJJKView(): card9 is the 9-digit prefix match, and card6 is
	 * filled only when card9 is null.
	 */
	private Card card6;
	private Card card9;
	private ArrayList<BankInfo> bankList;
	private showWindowAdapter adapter;
	/**
	 * Reads the Card from the launching intent; getExtras() must be non-null and contain "card",
	 * or the casts and getters throw before any view is set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcardtwo);
		Intent intent = getIntent();
		saveCard = ((Card) intent.getExtras().getSerializable("card"));
		type = saveCard.getC_type();
		number = saveCard.getC_num();
		
		// init() must come first because onlistener() attaches listeners to the views it looks up.
		init();
		
		onlistener();
	}
	
	/**
	 * Finds all views, builds the in-page bank list and slide animations, sets the default
	 * currency, and then runs the type-specific prefill.
	 */
	private void init() {
		Button t_left = (Button) findViewById(R.id.t_left);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setText(ResourceUtils.getStrResource(this, R.string.add_card_title));
		t_left.setVisibility(View.VISIBLE);
		t_center.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);	

		frame_ll = (RelativeLayout) findViewById(R.id.frame_ll);
		rl_bank = (RelativeLayout) findViewById(R.id.rl_bank);
		bank_name = (TextView) findViewById(R.id.bank_name);
		card_name = (TextView) findViewById(R.id.card_name);
		money_type = (RelativeLayout) findViewById(R.id.money_type);
		money_name = (TextView) findViewById(R.id.money_name);
		rl_limit = (RelativeLayout) findViewById(R.id.rl_limit);
		et_input_credit_limit = (EditText) findViewById(R.id.et_input_credit_limit);
		dbHelper = DBHelper.getInstance(this);
		
		iv_card_bank = (ImageView) findViewById(R.id.iv_card_bank);
		
		iv_press_line_gray = (ImageView) findViewById(R.id.iv_press_line_gray);
		iv_press_line_orange = (ImageView) findViewById(R.id.iv_press_line_orange);
		
		rb_two = (RadioButton) findViewById(R.id.rb_two);
		rb_three = (RadioButton) findViewById(R.id.rb_three);
		rb_four = (RadioButton) findViewById(R.id.rb_four);
		
		rl_card_kind = (RelativeLayout) findViewById(R.id.rl_card_kind);
		
		//============dialog==================
		dialog_rl = (RelativeLayout) findViewById(R.id.dialog_rl);
		listview = (ListView) findViewById(R.id.listview);
		dialog_rl.setBackgroundColor(getResources().getColor(R.color.transColor));
		dialog_rl.setOnClickListener(this);
		dialog_rl.setGravity(Gravity.BOTTOM);
		// Loaded once and shared by the in-page list adapter and by showBankList(); both listeners
		// read an entry by click position, so list order must match this list.
		bankList = dbHelper.queryBankInfoSimple();
		adapter = new showWindowAdapter(AddCardTwoActivity.this, bankList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(itemClickListener);
		//=================================================
		
		initPressCount();
		
		// Both the label and saveCard start at the first currency option, so a user who never
		// opens the currency picker still passes a currency on.
		money_name.setText(ResourceUtils.getStrResource(this, R.string.input_rmb));// 默认
		saveCard.setC_currency(ResourceUtils.getStrResource(this, R.string.input_rmb));// 默认
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		srceenHeight = display.getHeight();
		
		// Slides the list 600 px up from the bottom edge; with a 1920 px screen it moves from y
		// 1920 to 1320, and hiddenAnim reverses this.
		showAnim = new TranslateAnimation(0, 0, srceenHeight, srceenHeight-600);
		showAnim.setDuration(duration);
		
		hiddenAnim = new TranslateAnimation(0, 0, srceenHeight-600, srceenHeight);
		hiddenAnim.setDuration(duration);
		
		// Runs after initPressCount() because setInitState() writes into orange_press_xyk and
		// reads the computed widths.
		if(type == 0){
			initJJKView(); //根据自动填充为借记卡填充参数
		}else{
			initXYKView();
		}
		
	}
	
	/**
	 * The gray bar spans the screen width minus the padding on both sides; the orange bar covers 2
	 * of 4 steps for credit and 2 of 3 for debit. Example: 1080 px wide with 30 px padding gives
	 * gray 1020, credit orange 510, debit orange 680.
	 */
	private void initPressCount() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenW = dm.widthPixels;
		
		float dippadding = getResources().getDimension(R.dimen.add_card_press_padding);
		float presGrayWidth = screenW -dippadding*2;
		presOrangeWidthXYK = presGrayWidth/4*2;
		presOrangeWidthJJK = presGrayWidth/3*2;
		RelativeLayout.LayoutParams gray_press  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gray_press.width = (int) presGrayWidth;
		iv_press_line_gray.setLayoutParams(gray_press);
		
		// Created with no width here; setInitState() sets its width before it is applied to the
		// orange bar.
		orange_press_xyk = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
	}

	/**
	 * Wires the click targets to onClick, keeps the limit cursor at the end of the text, and moves
	 * focus away from the input on outside taps.
	 */
	private void onlistener() {
		
		money_type.setOnClickListener(this);
		
		rl_bank.setOnClickListener(this);

		rl_card_kind.setOnClickListener(this);
		
		et_input_credit_limit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s)){
					// Keeps the cursor after the last character as the text changes; setSelection
					// does not change the text, so it does not fire this watcher again.
					et_input_credit_limit.setSelection(s.length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		frame_ll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Making the container focusable and requesting focus takes focus away from the
				// credit-limit field when the user taps elsewhere; returning false lets the touch
				// continue to child views.
				frame_ll.setFocusable(true);
				frame_ll.setFocusableInTouchMode(true);
				frame_ll.requestFocus();
				return false;
			}
		});
	}
	
	/**
	 * 
	 * 初始化借记卡
	 */
	private void initJJKView() {
		// The 9-digit prefix is tried first, and the 6-digit prefix only when it finds nothing, so
		// a longer match always wins over a shorter one.
		setInitState(0);
		
		//先取9位判断是否存在
		String num9 = number.substring(0, 9);
		card9 = dbHelper.searchAutoInput(type, num9);
		if(card9 != null){
			String bank = card9.getBankName(); //自动填充银行
			if(!TextUtils.isEmpty(bank)){
				bank_name.setText(bank);
				// A bank found by lookup is treated as fixed: flag_bank goes false and the bank
				// picker is disabled.
				flag_bank = false;
				saveCard.setC_bank_id(card9.getC_bank_id());
				iv_card_bank.setImageResource(R.drawable.pass_green);
			}else{
				bank_name.setHint(ResourceUtils.getStrResource(this, R.string.please_input_bank));
				iv_card_bank.setImageResource(R.drawable.no_pass_gray);
			}
			// 自动填充卡名字
			String sname = card9.getC_cardsname();
			if(!TextUtils.isEmpty(sname)){
				card_name.setText(sname);
				saveCard.setC_cardsname(sname);
				saveCard.setC_cardlevel(card9.getC_cardlevel());
				saveCard.setC_cardbrand(card9.getC_cardbrand());
			}else{
				// With no stored card name, only the label shows the debit default of label + "
				// 普卡  " + bank text; saveCard gets level "普卡" and brand 3, but its c_cardsname is
				// left as received.
				card_name.setText(ResourceUtils.getStrResource(this, R.string.account_jjk)+"  普卡  "+ResourceUtils.getStrResource(getApplicationContext(), R.string.bank_unite));
				saveCard.setC_cardlevel("普卡");
				saveCard.setC_cardbrand(3);
			}
		}else{
			String num6 = number.substring(0, 6);
			card6 = dbHelper.searchAutoInput(type, num6);
			if(card6 != null){
				String bank = card6.getBankName(); //自动填充银行
				if(!TextUtils.isEmpty(bank)){
					flag_bank = false;
					bank_name.setText(bank);
					saveCard.setC_bank_id(card6.getC_bank_id());
					iv_card_bank.setImageResource(R.drawable.pass_green);
				}else{
					bank_name.setHint(ResourceUtils.getStrResource(this, R.string.please_input_bank));
					iv_card_bank.setImageResource(R.drawable.no_pass_gray);
				}
				// 自动填充卡名字
				String sname = card6.getC_cardsname();
				if(!TextUtils.isEmpty(sname)){
					card_name.setText(sname);
					saveCard.setC_cardsname(sname);
					saveCard.setC_cardlevel(card6.getC_cardlevel());
					saveCard.setC_cardbrand(card6.getC_cardbrand());
				}else{
					card_name.setText(ResourceUtils.getStrResource(this, R.string.account_jjk)+"  普卡  "+ResourceUtils.getStrResource(getApplicationContext(), R.string.bank_unite));
					saveCard.setC_cardlevel("普卡");
					saveCard.setC_cardbrand(3);
				}
			}else{
				// Neither prefix matched: the bank field shows only a hint, so its text stays
				// empty and next() will ask for a bank; iv_card_bank keeps its layout image.
				bank_name.setHint(ResourceUtils.getStrResource(this, R.string.please_input_bank));
				card_name.setText(ResourceUtils.getStrResource(this, R.string.account_jjk)+"  普卡  "+ResourceUtils.getStrResource(getApplicationContext(), R.string.bank_unite));
				saveCard.setC_cardlevel("普卡");
				saveCard.setC_cardbrand(3);
			}
		}

	}
	/**
	 * 初始化信用卡
	 */
	private void initXYKView() {
		// Same 9-then-6 prefix lookup as the debit path, but it uses the credit label and keeps
		// the match only in a local variable.
		setInitState(1);
		//先取9位判断是否存在
		String num9 = number.substring(0, 9);
		Card card = dbHelper.searchAutoInput(type, num9);
		if(card != null){
			String bank = card.getBankName();
			if(!TextUtils.isEmpty(bank)){
				bank_name.setText(bank);
				flag_bank = false;
				saveCard.setC_bank_id(card.getC_bank_id());
				iv_card_bank.setImageResource(R.drawable.pass_green);
			}else{
				bank_name.setHint(ResourceUtils.getStrResource(this, R.string.please_input_bank));
				iv_card_bank.setImageResource(R.drawable.no_pass_gray);
			}
			// 自动填充卡名字
			String sname = card.getC_cardsname();
			if(!TextUtils.isEmpty(sname)){
				card_name.setText(sname);
				saveCard.setC_cardsname(sname);
				saveCard.setC_cardlevel(card.getC_cardlevel());
				saveCard.setC_cardbrand(card.getC_cardbrand());
			}else{
				card_name.setText(ResourceUtils.getStrResource(this, R.string.account_xyk_tv)+"  普卡  "+ResourceUtils.getStrResource(getApplicationContext(), R.string.bank_unite));
				saveCard.setC_cardlevel("普卡");
				saveCard.setC_cardbrand(3);
			}
		}else{
			// The 9-digit miss leaves card null, so the variable is reused for the 6-digit lookup.
			String num6 = number.substring(0, 6);
			card = dbHelper.searchAutoInput(type, num6);
			if(card != null){
				String bank = card.getBankName(); //自动填充银行
				if(!TextUtils.isEmpty(bank)){
					bank_name.setText(bank);
					flag_bank = false;
					saveCard.setC_bank_id(card.getC_bank_id());
					iv_card_bank.setImageResource(R.drawable.pass_green);
				}else{
					bank_name.setHint(ResourceUtils.getStrResource(this, R.string.please_input_bank));
					iv_card_bank.setImageResource(R.drawable.no_pass_gray);
				}
				// 自动填充卡名字
				String sname = card.getC_cardsname();
				if(!TextUtils.isEmpty(sname)){
					card_name.setText(sname);
					saveCard.setC_cardsname(sname);
					saveCard.setC_cardlevel(card.getC_cardlevel());
					saveCard.setC_cardbrand(card.getC_cardbrand());
				}else{
					card_name.setText(ResourceUtils.getStrResource(this, R.string.account_xyk_tv)+"  普卡  "+ResourceUtils.getStrResource(getApplicationContext(), R.string.bank_unite));
					saveCard.setC_cardlevel("普卡");
					saveCard.setC_cardbrand(3);
				}
			}else{
				bank_name.setHint(ResourceUtils.getStrResource(this, R.string.please_input_bank));
				card_name.setText(ResourceUtils.getStrResource(this, R.string.account_xyk_tv)+"  普卡  "+ResourceUtils.getStrResource(getApplicationContext(), R.string.bank_unite));
				saveCard.setC_cardlevel("普卡");
				saveCard.setC_cardbrand(3);
			}
		}
	}
	
	
	
	/**
	 * 下一步跳转
	 * @param view
	 */
	public void next(View view){
		// The toast branch is taken only when the trimmed bank text is empty, since an empty
		// string has length 0, never 4; a hint does not count as text.
		String bank_name_info = bank_name.getText().toString().trim();
		if(TextUtils.isEmpty(bank_name_info)&&bank_name_info.length()!=4){
			Ka360Toast.toast(getApplicationContext(),ResourceUtils.getStrResource(getApplicationContext(), R.string.please_select_bank));
		}else if(type == 0){
			//跳转到JJK第三步
			Intent intentThreeCard = new Intent(this, AddCardThreeJJKActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("saveCard", saveCard);
			intentThreeCard.putExtras(bundle);
			// Request codes 888 and 8989 are not checked on return; onActivityResult switches only
			// on the result code.
			startActivityForResult(intentThreeCard, 888);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
		}else{
			String credit_limit = et_input_credit_limit.getText().toString().trim();
			// The limit is stored as the raw trimmed text, not the parsed number, and only when
			// parseInteger with default 0 returns a value of zero or more.
			if(StringUtils.parseInteger(credit_limit, 0)>=0){
				saveCard.setC_limit(credit_limit);
				//跳转到XYK第三步
				Intent intentThreeCard = new Intent(this, AddCardThreeXYKActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("saveCard", saveCard);
				intentThreeCard.putExtras(bundle);
				startActivityForResult(intentThreeCard, 8989);
				overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			}else{
				Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.credit_limit_no_negative));
			}
		}
	}
	
	/**
	 * 根据iIndex（从开始0）初始化进度条，以及图标
	 */
	protected void setInitState(int position) {
		// Position 0 (debit) sets the orange bar to two thirds, hides the third step button and
		// the credit-limit row; position 1 (credit) sets the bar to half and leaves the limit row
		// visible. Any other value changes nothing.
		switch (position) {
		case 0: // jjk
			orange_press_xyk.width = (int) presOrangeWidthJJK;
			iv_press_line_orange.setLayoutParams(orange_press_xyk);
			
			rb_three.setVisibility(View.GONE);
			Drawable drawablej = getResources().getDrawable(R.drawable.water_two);
			rb_two.setCompoundDrawablesWithIntrinsicBounds(null, drawablej, null, null);
			
			Drawable drawablejjk = getResources().getDrawable(R.drawable.water_three_no);
			rb_four.setCompoundDrawablesWithIntrinsicBounds(null, drawablejjk, null, null);
			rl_limit.setVisibility(View.GONE);
			
			break;
		case 1: // xyk
			orange_press_xyk.width = (int) presOrangeWidthXYK;
			iv_press_line_orange.setLayoutParams(orange_press_xyk);
			Drawable drawablexyk = getResources().getDrawable(R.drawable.water_two);
			rb_two.setCompoundDrawablesWithIntrinsicBounds(null, drawablexyk, null, null);
			break;
		}
	}
	
	/**
	 * Dispatches taps on the bank row, back button, currency row and card-kind row; other ids,
	 * including dialog_rl, fall to default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bank:
			if (flag_bank) {
				// The bank is picked through BankSimpleDialog with its own listener, so this
				// opType value only matters to itemClickListener on the in-page list.
				opType = 0;
				showBankList();
			}
			break;
			
		case R.id.t_left:
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		case R.id.money_type:
			opType = 1;
			showcurrencySelect();
			break;
		case R.id.rl_card_kind:
			String b = bank_name.getText().toString().trim();
			
			// A bank counts as unselected only when the visible text equals the please_input_bank
			// string itself; an empty field passes this test and opens the card-name screen with
			// an empty bank name.
			if(getResources().getString(R.string.please_input_bank).equals(b)){
				Ka360Toast.toast(this,ResourceUtils.getStrResource(getApplicationContext(), R.string.please_select_bank));
			}else{
				if (flag_kind) {
					Intent intent = new Intent(this, SelectCardNameActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("bankname", b);
					// SelectCardNameActivity answers with result code 119 or 120, both handled in
					// onActivityResult.
					startActivityForResult(intent, 110);
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * dialog选择银行
	 */
	private void showBankList() {
		// The listener indexes bankList by click position, so the dialog must list bankList in the
		// same order.
		dialog = new BankSimpleDialog(this, false, 480, bankList);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				dialog.dismiss();
				BankInfo bank = bankList.get(position);
				String bName = bank.getBank_name();
				bank_name.setText(bName);
				bank_name.setTextColor(Color.GRAY);
				// Only the bank id is stored on saveCard; the name is kept only in the label.
				saveCard.setC_bank_id(bank.getBank_id()); //存银行ID
				iv_card_bank.setImageResource(R.drawable.pass_green);
			}
		});
		dialog.show();
	}
	
	/**
	 * @description 选择货币类型
	 * 
	 */
	private void showcurrencySelect() {
		// Wraps each currency name in a BankInfo so BankSimpleDialog can list it through
		// bank_name; six options are built in a fixed order.
		ArrayList<BankInfo> typeList = new ArrayList<BankInfo>();
		BankInfo cre = new BankInfo(); //人民币
		cre.setBank_name(getResources().getString(R.string.input_rmb));
		BankInfo jj = new BankInfo();  //美元
		jj.setBank_name(getResources().getString(R.string.input_rmb_usa));
		BankInfo buy = new BankInfo(); //欧元
		buy.setBank_name(getResources().getString(R.string.input_rmb_euro));
		BankInfo buy2 = new BankInfo();//日元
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
		opType = 1;
		showCurrency(typeList);
	}
	
	/**
	 * 货币类型选择
	 * @param typeList
	 */
	private void showCurrency(final ArrayList<BankInfo> typeList) {
		// Reuses the shared dialog field, replacing any earlier bank or currency dialog reference.
		dialog = new BankSimpleDialog(this, false,  480, typeList);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				money_name.setText(typeList.get(position).getBank_name());
				// The currency is saved as the displayed resource string, so the stored value
				// follows the string resource text.
				saveCard.setC_currency(typeList.get(position).getBank_name());
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches only on resultCode; 667 is relayed upward as 567 and 777 as 666, and each
		// finishes this step. For 119 and 120, data must be non-null or reading its extras throws.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 667:
			setResult(567, data);
			finish();
			break;
		case 777:
			setResult(666, data);
			finish();
			break;
		case 119:
			// Code 119 carries the name under "cardSName" while 120 uses "cardName"; both default
			// the brand to 3 when it is absent, and neither changes anything if the name is empty.
			String cardSName = data.getStringExtra("cardSName"); //自动填充卡名字
			String cardlevel = data.getStringExtra("cardLevel"); //卡的级别
			int cardbrand = data.getIntExtra("cardBrand", 3); //卡的品牌
			if(!TextUtils.isEmpty(cardSName)){
				card_name.setText(cardSName);
				saveCard.setC_cardsname(cardSName);
				saveCard.setC_cardlevel(cardlevel);
				saveCard.setC_cardbrand(cardbrand);
			}
			break;
		case 120:
			String cardsName = data.getStringExtra("cardName"); //自动填充卡名字
			String cardLevel = data.getStringExtra("cardLevel"); //卡的级别
			int cardBrand = data.getIntExtra("cardBrand", 3); //卡的品牌
			if(!TextUtils.isEmpty(cardsName)){
				card_name.setText(cardsName);
				saveCard.setC_cardsname(cardsName);
				saveCard.setC_cardlevel(cardLevel);
				saveCard.setC_cardbrand(cardBrand);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出列表
	 */
	private void showDialog(){
		//动画效果弹出，然后半透明显示
		dialog_rl.setVisibility(View.VISIBLE);
		// The overlay must be visible before the animation starts, or the slide-in would not be
		// seen.
		listview.startAnimation(showAnim);
	}
	
	/**
	 * 隐藏dialog
	 */
	private void hiddenDialog(){
		// The overlay stays visible for the whole slide-out and is hidden by a Runnable posted
		// with the same duration delay.
		listview.startAnimation(hiddenAnim);
		mhHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dialog_rl.setVisibility(View.GONE);
			}
		}, duration);
		
	}
	
	
	/**
	 * 列表项点击
	 */
	private android.widget.AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// Attached to the in-page list; only opType 0 (bank) is handled, so a click while opType
		// is 1 does nothing.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (opType) {
			case 0://选择银行类型
				// The overlay starts hiding before the bank is stored, and the label and saveCard
				// update right away, not after the animation.
				hiddenDialog();
				BankInfo bank = bankList.get(position);
				String bName = bank.getBank_name();
				bank_name.setText(bName);
				bank_name.setTextColor(Color.GRAY);
				saveCard.setC_bank_id(bank.getBank_id());
				break;
			default:
				break;
			}
		};
	};
	
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only on key down of Back is the transition set, then super handles the key and finishes
		// the activity as usual.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
		}
        return super.dispatchKeyEvent(event);
	}
}
