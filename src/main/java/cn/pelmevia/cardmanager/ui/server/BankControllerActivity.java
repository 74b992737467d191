/*
 * Builds the screen for one bank service. onCreate reads server_id and an optional card number
 * from the intent extras, loads the matching BankServer through DBHelper, and shows up to six
 * input rows, one for each entry that RegexUtils.getREGContent extracts from the service's method
 * string. Text watchers call judgetype on every edit; it recolours the text and caps its length
 * according to the field's hint. The send button puts the filled values back into the method
 * string and then either dials it through Ka360Helper.callPhone, followed by a draggable overlay
 * naming the bank, or sends it as an SMS to the service's target number. The overlay's last
 * position is kept in the "config" preferences, and the overlay is removed in onActivityResult for
 * request code 1010 and in onDestroy.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.BankServer;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.RegexUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.util.ArrayList;

/**
 * One onClick handles both the back button and the send button, telling them apart by view id.
 */
public class BankControllerActivity extends Ka360Activity implements OnClickListener {
	
	/**
	 * Stays 0 when the intent has no extras, and getInt also gives 0 when the key is missing; the
	 * value goes straight to queryBankServer.
	 */
	private int server_id;//银行业务的标记
	private EditText inputtop_edit;//顶部的输入框
	private EditText inputcenter1_edit;//第二个输入框
	private EditText inputcenter2_edit;//第三个输入框
	private EditText inputcenter3_edit;//第四个输入框
	private EditText inputcenter4_edit;//第五个输入框
	private EditText inputbottom_edit;//底部的输入框
	/**
	 * Loaded once in onCreate. Its method string, is_tel flag, target number, bank name, type name
	 * and descriptor drive the whole screen.
	 */
	private BankServer bankServer;
	private LinearLayout inputtop_linear;
	private LinearLayout inputcenter1_linear;
	private LinearLayout inputcenter2_linear;
	private LinearLayout inputcenter3_linear;
	private LinearLayout inputcenter4_linear;
	private LinearLayout inputbottom_linear;
	/**
	 * Holds one entry per field the method string asks for. Its size decides how many rows are
	 * shown and how many non-empty values the send button needs. Entries past the sixth get no
	 * field.
	 */
	private ArrayList<String>methodList;
	private LinearLayout set_linear;
	/**
	 * Card number passed in by the caller; it may be null, and it is only used to prefill fields
	 * through setREGContent.
	 */
	private String tempNum;
    private WindowManager wm=null;  //获取得系统的窗体系统
	private WindowManager.LayoutParams params; //定义窗口管理类型的参数
	/**
	 * view is the overlay that is currently attached, or null. Every removal path checks it first
	 * and then resets it, so removeView is not called twice for the same view.
	 */
	View view,textview;       //定义窗口
	private TextView toast_tv;
	/**
	 * Stores lastx and lasty, so the overlay reopens where it was last dropped.
	 */
	private SharedPreferences sp;
	/**
	 * Set only when the method string yields at least one field. The back button hides the soft
	 * keyboard only in that case.
	 */
	private boolean editInput = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_bankcontorl_layout);
		if(getIntent().getExtras() != null){
			this.server_id = getIntent().getExtras().getInt("server_id");
			this.tempNum = getIntent().getExtras().getString("cardNumber");
		}
		// The extras are read first because server_id selects which row is loaded here.
		DBHelper db = DBHelper.getInstance(this);
		bankServer = db.queryBankServer(server_id);
		
		Button t_left = (Button)this.findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		
		Button t_center = (Button)this.findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(""+bankServer.getServer_type_name());
		
		//安全动画
		ImageView banksafe_iv = (ImageView)findViewById(R.id.banksafe_iv);
		banksafe_iv.setImageResource(R.drawable.bankcontroller_safe_c);
		// Setting the resource first makes getDrawable return it. The cast needs that resource to
		// be an animation drawable, and start runs it.
		AnimationDrawable animationsacn = (AnimationDrawable) banksafe_iv.getDrawable();
		animationsacn.start();
		
		//具体的相应功能
		TextView function_tv = (TextView)findViewById(R.id.function_tv);
		function_tv.setText(bankServer.getDescriptor());
		
		Button send_btn = (Button)findViewById(R.id.send_btn);
		LinearLayout toast_linear = (LinearLayout)findViewById(R.id.toast_linear);
		send_btn.setOnClickListener(this);
		
		// An is_tel of 1 labels the button for sending a message and shows the toast row; any
		// other value labels it for calling and hides that row. onClick uses the same flag: it
		// calls only when the flag is 0 and sends an SMS otherwise.
		if(bankServer.getIs_tel()==1){
			send_btn.setText(R.string.bank_controller_sendmsg);
			toast_linear.setVisibility(LinearLayout.VISIBLE);
		}else{
			send_btn.setText(R.string.bank_controller_tel);
			toast_linear.setVisibility(LinearLayout.GONE);
		}
		
		// set_linear is only made visible when there is at least one field to show.
		this.set_linear = (LinearLayout)findViewById(R.id.set_linear);
		inputtop_edit = (EditText)findViewById(R.id.inputtop_edit);
		inputcenter1_edit = (EditText)findViewById(R.id.inputcenter1_edit);
		inputcenter2_edit = (EditText)findViewById(R.id.inputcenter2_edit);
		inputcenter3_edit = (EditText)findViewById(R.id.inputcenter3_edit);
		inputcenter4_edit = (EditText)findViewById(R.id.inputcenter4_edit);
		inputbottom_edit = (EditText)findViewById(R.id.inputbottom_edit);
		
		inputtop_linear = (LinearLayout)findViewById(R.id.inputtop_linear);
		inputcenter1_linear = (LinearLayout)findViewById(R.id.inputcenter1_linear);
		inputcenter2_linear = (LinearLayout)findViewById(R.id.inputcenter2_linear);
		inputcenter3_linear = (LinearLayout)findViewById(R.id.inputcenter3_linear);
		inputcenter4_linear = (LinearLayout)findViewById(R.id.inputcenter4_linear);
		inputbottom_linear = (LinearLayout)findViewById(R.id.inputbottom_linear);
		
		// If getREGContent returns two entries, size is 2. The top row and the first centre row
		// are then shown and prefilled, and the send button later needs exactly two non-empty
		// values.
		methodList = RegexUtils.getREGContent(bankServer.getStr_method());
		int size = methodList.size();
		// When isNotEmpty rejects tempNum, cNum stays the empty string, so setREGContent always
		// gets a non-null prefill value.
		String cNum = "";//默认为空
		if(StringUtils.isNotEmpty(tempNum))
			cNum = tempNum;//将数字赋予
		if(size > 0)
			editInput = true;
		// Each index maps to a fixed row in screen order: top, then four centre rows, then bottom.
		// Indexes of six and above fall to default and show nothing.
		for(int i=0;i<size;i++){
			switch (i) {
				case 0:
					this.set_linear.setVisibility(View.VISIBLE);
					inputtop_linear.setVisibility(View.VISIBLE);
					RegexUtils.setREGContent(methodList.get(i), inputtop_edit, cNum);
					break;
				case 1:
					inputcenter1_linear.setVisibility(View.VISIBLE);
					RegexUtils.setREGContent(methodList.get(i), inputcenter1_edit, cNum);
					break;
				case 2:
					inputcenter2_linear.setVisibility(View.VISIBLE);
					RegexUtils.setREGContent(methodList.get(i), inputcenter2_edit, cNum);
					break;
				case 3:
					inputcenter3_linear.setVisibility(View.VISIBLE);
					RegexUtils.setREGContent(methodList.get(i), inputcenter3_edit, cNum);
					break;
				case 4:
					inputcenter4_linear.setVisibility(View.VISIBLE);
					RegexUtils.setREGContent(methodList.get(i), inputcenter4_edit, cNum);
					break;
				case 5:
					inputbottom_linear.setVisibility(View.VISIBLE);
					RegexUtils.setREGContent(methodList.get(i), inputbottom_edit, cNum);
					break;
				default:
					break;
			}
		}
		
		// Kept in a field because the overlay's touch handler and all removal paths go through it.
		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);	
		sp = getSharedPreferences("config",Context.MODE_PRIVATE);
		
		// Watchers are attached only after setREGContent has filled the fields. Prefilled text is
		// therefore not checked until the user edits it.
		setListener();
	}	
	
	/**
	 * 给输入框添加监听
	 */
	private void setListener(){
		// Each watcher calls judgetype from both onTextChanged and afterTextChanged, so one
		// keystroke runs the check twice on the same text.
		inputtop_edit.addTextChangedListener(new TextWatcher(){ 
			
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				judgetype(inputtop_edit);
			}
			                         
			public void beforeTextChanged(CharSequence s, int start, 
			                              int count, int after) { 
			} 
			                         
			public void afterTextChanged(Editable s) {
				judgetype(inputtop_edit);
			} 
			});
		inputcenter1_edit.addTextChangedListener(new TextWatcher(){ 
			
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				judgetype(inputcenter1_edit);
			}
			                         
			public void beforeTextChanged(CharSequence s, int start, 
			                              int count, int after) { 
			} 
			                         
			public void afterTextChanged(Editable s) {
				judgetype(inputcenter1_edit);
			} 
			});
		inputcenter2_edit.addTextChangedListener(new TextWatcher(){ 
			
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				judgetype(inputcenter2_edit);
			}
			                         
			public void beforeTextChanged(CharSequence s, int start, 
			                              int count, int after) { 
			} 
			                         
			public void afterTextChanged(Editable s) {
				judgetype(inputcenter2_edit);
			} 
			});
		inputcenter3_edit.addTextChangedListener(new TextWatcher(){ 
			
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				judgetype(inputcenter3_edit);
			}
			                         
			public void beforeTextChanged(CharSequence s, int start, 
			                              int count, int after) { 
			} 
			                         
			public void afterTextChanged(Editable s) {
				judgetype(inputcenter3_edit);
			} 
			});
		inputcenter4_edit.addTextChangedListener(new TextWatcher(){ 
			
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				judgetype(inputcenter4_edit);
			}
			                         
			public void beforeTextChanged(CharSequence s, int start, 
			                              int count, int after) { 
			} 
			                         
			public void afterTextChanged(Editable s) {
				judgetype(inputcenter4_edit);
			} 
			});
		inputbottom_edit.addTextChangedListener(new TextWatcher(){ 
			
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				judgetype(inputbottom_edit);
			}
			                         
			public void beforeTextChanged(CharSequence s, int start, 
			                              int count, int after) { 
			} 
			                         
			public void afterTextChanged(Editable s) {
				judgetype(inputbottom_edit);
			} 
			});
	}

	@Override
	public void onClick(View v) {
		InputMethodManager inputMethodManager;
		switch (v.getId()) {
		case R.id.send_btn:
			//根据不同的内容，设定结果文字替换的方案
			ArrayList<String> resultList = new ArrayList<String>();
			for(int i=0;i<methodList.size();i++){
				String result ;
				switch (i) {
					case 0:
						result = inputtop_edit.getText().toString();
						if(result!=null&&!"".equals(result)){
							resultList.add(result);
						}else{
							inputtop_edit.setHintTextColor(Color.RED);
						}
						break;
					case 1:
						result = inputcenter1_edit.getText().toString();
						if(result!=null&&!"".equals(result)){
							resultList.add(result);
						}else{
							inputcenter1_edit.setHintTextColor(Color.RED);
						}
						break;
					case 2:
						result = inputcenter2_edit.getText().toString();
						if(result!=null&&!"".equals(result)){
							resultList.add(result);
						}else{
							inputcenter2_edit.setHintTextColor(Color.RED);
						}
						break;
					case 3:
						result = inputcenter3_edit.getText().toString();
						if(result!=null&&!"".equals(result)){
							resultList.add(result);
						}else{
							inputcenter3_edit.setHintTextColor(Color.RED);
						}
						break;
					case 4:
						result = inputcenter4_edit.getText().toString();
						if(result!=null&&!"".equals(result)){
							resultList.add(result);
						}else{
							inputcenter4_edit.setHintTextColor(Color.RED);
						}
						break;
					case 5:
						result = inputbottom_edit.getText().toString();
						if(result!=null&&!"".equals(result)){
							resultList.add(result);
						}else{
							inputbottom_edit.setHintTextColor(Color.RED);
						}
						break;
				}
			}
			// Sending happens only when every shown field had text. For example, three entries
			// with the middle field empty give a resultList of size 2, so nothing is sent and only
			// that middle field's hint turns red.
			if(methodList.size() == resultList.size()){
				// replaceREGContent puts the values back into the method string in list order; the
				// is_tel flag is passed along to it as well.
				String sendStr = RegexUtils.replaceREGContent(bankServer.getStr_method(), resultList,bankServer.getIs_tel());
				if(bankServer.getIs_tel() ==0){
					// For a call, the overlay carrying the bank's name is shown right after
					// callPhone returns.
					Ka360Helper.callPhone(this, sendStr);
					//显示悬浮框
					this.showTopWindow(bankServer.getBank_name());
				}else{
				//发送短信
					Ka360Helper.sendSMS(this, bankServer.getNum_to(), sendStr);
				}
			}
			break;
		case R.id.t_left:
			//先隐藏键盘
			inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding is attempted only when input rows exist. It uses the window token of
			// whichever view currently has focus.
			if (inputMethodManager.isActive()&&editInput) { 
	            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
	            		InputMethodManager.HIDE_NOT_ALWAYS); 
	        } 
			// The activity closes after the keyboard has been hidden.
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据edit的hint内容，判断显示的内容颜色，和长度
	 * @param edit
	 */
	public void judgetype(EditText edit){
		// This local copy of the field's text hides the field of the same name inside this method.
		String tempNum = edit.getText().toString();
		// The hint picks the rule. Each branch sets the text red or black and then replaces the
		// field's filters with one LengthFilter of the listed size. A field whose hint matches no
		// branch is left unchanged.
		if(edit.getHint()=="请输入卡号"){
			// Card number rule: red if the text starts with 0, 1 or 2 or has fewer than 15
			// characters. A 16-character number starting with 6 turns black, while
			// 1234567890123456 turns red. Input is capped at 20.
			if(tempNum.startsWith("0")||tempNum.startsWith("1")||tempNum.startsWith("2")||tempNum.length()<15){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}else if(edit.getHint()=="请输入卡号后四位"){
			// Black only for at least four digits. Because the filter caps the field at four, only
			// exactly four digits pass.
			if(tempNum.matches("[0-9]+")&&tempNum.length()>=4){
				edit.setTextColor(Color.BLACK);
			}else{
				edit.setTextColor(Color.RED);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		}else if(edit.getHint()=="请输入卡号后六位"){
			// Same as the four-digit rule, with six: black only for exactly six digits.
			if(tempNum.matches("[0-9]+")&&tempNum.length()>=6){
				edit.setTextColor(Color.BLACK);
			}else{
				edit.setTextColor(Color.RED);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		}else if(edit.getHint()=="请输入Email地址"){
			if(!RegexUtils.isEmail(tempNum)){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
		}else if(edit.getHint()=="请输入金额"){
			// The amount, and the period count below, need just one character to turn black; both
			// are capped at 10.
			if(tempNum == null||tempNum.length()<1){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}else if(edit.getHint() == "请输入期数"){
			if(tempNum == null||tempNum.length()<1){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}else if(edit.getHint() == "请输入身份证号"){
			// Red when personIdValidation returns true or the text is shorter than 15 characters;
			// the cap is 18.
			if(RegexUtils.personIdValidation(tempNum)||tempNum.length()<15){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
		}else if(edit.getHint() == "请输入查询密码"){
			// Query password: needs at least six characters, with a cap of 10.
			if(tempNum == null||tempNum.length()<6){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			// On SDK 11 and later the field takes digits shown as a password; older versions get a
			// text password type. Build.VERSION.SDK is a string, which is why parseInt is used.
			edit.setInputType(Integer.parseInt(Build.VERSION.SDK) >= 11 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
			Editable etable = edit.getText();
			// After the input type changes, the cursor is placed after the last character.
			Selection.setSelection(etable, etable.length());
		}else if(edit.getHint() =="请输入身份证号后六位"){
			// Black only when aftersix accepts the text and it has at least six characters. With
			// the cap of six, that means exactly six.
			if(RegexUtils.aftersix(tempNum) && tempNum.length()>=6){
				edit.setTextColor(Color.BLACK);
			}else{
				edit.setTextColor(Color.RED); 
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		}else if(edit.getHint() =="请输入YYYYMM"){
			// Both year-month hints turn red when isYYYYMM returns true and black otherwise; the
			// cap is 20.
			if(RegexUtils.isYYYYMM(tempNum)){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}else if(edit.getHint()=="请输入账单年月(YYYYMM)"){
			if(RegexUtils.isYYYYMM(tempNum)){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}else if(edit.getHint()=="请输入证件号码后六位"){
			// Here only aftersix decides the colour, with no separate length check; the cap is 6.
			if(!RegexUtils.aftersix(tempNum)){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		}else if(edit.getHint()=="请输入新密码"){
			// New password: digits only, and the input type is forced to numeric on every edit.
			if(tempNum.matches("[0-9]+")){
				edit.setTextColor(Color.BLACK);
			}else{
				edit.setTextColor(Color.RED);
			}
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}else if(edit.getHint()=="请输入电费号"){
			// Electricity, water and gas account numbers each need at least eight characters, with
			// a cap of 30.
			if(tempNum.length()<8){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
		}else if(edit.getHint()=="请输入水费号"){
			if(tempNum.length()<8){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
		}else if(edit.getHint()=="请输入燃气号"){
			if(tempNum.length()<8){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
		}else if(edit.getHint()=="请输入移动手机号"){
			// Colour follows isMobileNO; the cap is 11.
			if(!RegexUtils.isMobileNO(tempNum)){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		}else if(edit.getHint()=="请输入币种代码"){
			// Currency code needs at least two characters.
			if(tempNum == null || tempNum.length()<2){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}else if(edit.getHint()=="请输入理财宝16位卡号"){
			// Black only for all digits and at least 16 of them. With the cap of 16, only exactly
			// sixteen digits pass.
			if(!tempNum.matches("[0-9]+")||tempNum.length()<16){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			
		}else if(edit.getHint()=="请输入银信通密码"){
			// Digits only, with a cap of 20; there is no minimum length.
			if(tempNum.matches("[0-9]+")){
				edit.setTextColor(Color.BLACK);
			}else{
				edit.setTextColor(Color.RED);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}else if(edit.getHint()=="请输入收款人姓名"){
			// The payee name only has to be non-empty.
			if(tempNum.length()<1){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}else if(edit.getHint()=="请输入转入卡号"){
			// Incoming and outgoing card numbers follow the same rule and cap as the card number
			// branch.
			if(tempNum.startsWith("0")||tempNum.startsWith("1")||tempNum.startsWith("2")||tempNum.length()<15){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}else if(edit.getHint()=="请输入转出卡号"){
			if(tempNum.startsWith("0")||tempNum.startsWith("1")||tempNum.startsWith("2")||tempNum.length()<15){
				edit.setTextColor(Color.RED);
			}else{
				edit.setTextColor(Color.BLACK);
			}
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}
	}  
	
	 /**
	  * 显示悬浮框  
	  * @param name
	  */
    public void showTopWindow(String  name){  
        //调用系统的WINDOWS服务  
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
        // Any earlier overlay is removed first, so repeated calls keep at most one attached.
        if (view != null) {
            wm.removeView(view);
            view = null;
        }
        // A fresh params object is made on each call. The touch handler reads this field, so it
        // always moves the newest overlay.
        params = new WindowManager.LayoutParams();  
        
        view = View.inflate(this, R.layout.phone_toast, null);
        toast_tv = (TextView)view.findViewById(R.id.toast_tv);
        toast_tv.setText(name);
        
        view.setOnTouchListener(new OnTouchListener(){  
            //定义手指开始触摸的坐标  
            int startX = 0;
            int startY = 0;
              
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                switch(event.getAction()){  
                    case MotionEvent.ACTION_DOWN:  
                        //手指开始触摸的位置  
                        startX = (int)event.getRawX();  
                        startY = (int)event.getRawY();
                        break;  
                    case MotionEvent.ACTION_MOVE:  
                        //得到移动的坐标  
                        int newX = (int)event.getRawX();  
                        int newY = (int)event.getRawY();  
                        //计算移动的距离  
                        int dx = newX - startX;  
                        int dy = newY - startY;  
                        //告诉窗口移动到新的位置  
                        params.x += dx;  
                        params.y += dy;  
                        //判断有没有移动到屏幕边缘的位置  
                        if(params.x<0){
                            params.x = 0; //设定左边不能超过屏幕
                        }                    
                        if(params.y<0){  
                            params.y=0;  
                        } 
                        // The upper limits are the display height minus the view's height and the
                        // display width minus the view's width.
                        if(params.y>wm.getDefaultDisplay().getHeight()-view.getHeight()){ 
                            params.y= wm.getDefaultDisplay().getHeight() - view.getHeight();
                        }
                        if(params.x>wm.getDefaultDisplay().getWidth()-view.getWidth()){
                            params.x = wm.getDefaultDisplay().getWidth() - view.getWidth();
                        }
                          
                        //改变整个窗口的坐标  
                        wm.updateViewLayout(view, params);  
                          
                        //在次重新赋值  
                        startX = (int)event.getRawX();  
                        startY = (int)event.getRawY();
                        break;  
                    case MotionEvent.ACTION_UP:  
                    	// The position is saved only when the finger lifts. commit writes it
                    	// synchronously, before the handler returns.
                    	SharedPreferences.Editor editor = sp.edit(); //获取编辑器  
                    	editor.putInt("lastx", params.x);
                    	editor.putInt("lasty", params.y);
                    	editor.commit(); //提交修改  
                        break;  
                }  
                // Returning true consumes every event, so the view keeps receiving the rest of the
                // gesture.
                return true;
            }  
        });
        
        // FLAG_NOT_FOCUSABLE keeps key input with whatever is behind the overlay, and
        // FLAG_KEEP_SCREEN_ON keeps the display on while the overlay is shown.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The overlay uses a system window type, so it is added outside this activity's own
        // window.
        params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;  
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;   
        params.height =WindowManager.LayoutParams.WRAP_CONTENT;  
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity= Gravity.CENTER;
        //其它窗口位置是根据gravity参数定义在屏幕哪一个位置的，要把窗口定义在通过坐标值哪定在屏幕任意位置，此参数一定要
        params.x = sp.getInt("lastx", 0);    
        params.y = sp.getInt("lasty", 0);    
        // The overlay is added through the application context's window manager, while removals
        // and moves go through wm; both are obtained from the window service.
        windowManager.addView(view, params); 
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1010 removes the overlay; all results still go on to the superclass.
		if (requestCode == 1010) {
			//移除掉悬浮框
			if (view != null) {
				wm.removeView(view); // 这里删除掉悬浮窗口
				view = null;
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Removing the overlay here stops it from staying on screen after the activity is gone.
		// view is nulled to match the other removal paths.
		if (view != null) {
			wm.removeView(view);
			view = null;
		}
		super.onDestroy();
	}
}
