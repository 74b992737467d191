/*
 * Runs a loan application form for the loan type passed in the launching intent's "type" extra;
 * that type decides which optional rows are shown and which amount is filled in by default.
 * onCreate builds the views, then loads zone and option data plus account data on a pool thread,
 * and posts a prefill of the form back to the UI thread. Row taps open pickers or a city list, and
 * their results are written into the shared applyRequest through onPickerConfirmed and
 * onActivityResult. submitApply checks that request field by field before it is sent on a
 * background thread. A separate button requests a verification code for the entered phone and
 * drives a countdown through timerHandler.
 */
package cn.pelmevia.cardmanager.ui.loan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.listener.OptionSource;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.ApiResponse;
import cn.pelmevia.cardmanager.model.AuthCodeResponse;
import cn.pelmevia.cardmanager.model.LoanApplyRequest;
import cn.pelmevia.cardmanager.model.LoanInfo;
import cn.pelmevia.cardmanager.model.UserInfo2;
import cn.pelmevia.cardmanager.model.UserInfo2.Zone;
import cn.pelmevia.cardmanager.util.AppManager;
import cn.pelmevia.cardmanager.utils.RegexUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Handles clicks for all of its own rows and buttons, and as the OptionSource it receives every
 * picker result through onPickerConfirmed, keyed by the row id it was opened with.
 */
public class ApplyLoanOtherActivity extends Ka360Activity implements
		OnClickListener, OptionSource {

	/**
	 * Collects the form's values across the screen's lifetime. Pickers and the city list set zone,
	 * money, use time, policy amount, insured time and collateral type; submitApply adds name, id
	 * card, phone, code and type. An int field still at 0 is treated as not chosen by submitApply.
	 */
	private LoanApplyRequest applyRequest = new LoanApplyRequest();
	/**
	 * Holds the whole UserInfo2 returned by getUserInfo: the zone list and the option lists for
	 * the pickers. It is assigned on a pool thread as soon as the call returns, even when its code
	 * is nonzero, and stays null if the call throws or has not returned yet.
	 */
	private UserInfo2 zoneList;
	private Button authCodeButton;
	/**
	 * Set by showLoadingDialog and cancelled, then reset to null, on each result path of
	 * submitApplication.
	 */
	private AlertDialog loadingDialog;

	/**
	 * Read from the "type" extra, and 0 when there are no extras. It selects the branch in
	 * initViews, adds type-specific checks in submitApply, and is sent as the request type.
	 */
	private int loanType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		backgroundColor = R.color.title_bg;
		setContentView(R.layout.activity_apply_loan_other);
		initViews();
		// Runs after initViews because fillForm writes into views that initViews has set up.
		loadUserInfo();
	}

	/**
	 * Comes from the "loan" extra. It is used for the title image and for the info page opened
	 * from it, and stays null when the intent carries no extras.
	 */
	private LoanInfo loanInfo;

	private void initViews() {
		Button leftButton = (Button) findViewById(R.id.t_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		Button centerButton = (Button) findViewById(R.id.t_center);
		centerButton.setVisibility(View.VISIBLE);
		centerButton.setOnClickListener(this);

		ImageView titleImageImageView = (ImageView) findViewById(R.id.iv_title);

		findViewById(R.id.ll_zone).setOnClickListener(this);
		findViewById(R.id.ll_money).setOnClickListener(this);
		findViewById(R.id.ll_usetime).setOnClickListener(this);

		LinearLayout variable0N = (LinearLayout) findViewById(R.id.ll_variable_0);
		LinearLayout variable1N = (LinearLayout) findViewById(R.id.ll_variable_1);
		LinearLayout variable2N = (LinearLayout) findViewById(R.id.ll_variable_2);

		TextView variable0Title = (TextView) findViewById(R.id.tv_variable_title_0);
		TextView variable1Title = (TextView) findViewById(R.id.tv_variable_title_1);
		TextView addressNameTV = (TextView) findViewById(R.id.tv_address);
		// This default label is replaced for type 3 below, and again once a collateral type is
		// picked.
		addressNameTV.setText("地区");

		TextView moneyTV = (TextView) findViewById(R.id.tv_money);
		TextView usetime = (TextView) findViewById(R.id.tv_usetime);
		TextView zoneTv = (TextView) findViewById(R.id.tv_zone);
		TextView variable2TV = (TextView) findViewById(R.id.tv_variable_2);
		TextView variable1TV = (TextView) findViewById(R.id.tv_variable_1);
		TextView variable0TV = (TextView) findViewById(R.id.tv_variable_0);
		// Every value label starts with the prompt text and is not selected; a label is switched
		// to selected only once a real value is put into it.
		String choose_plz = getString(R.string.choose_plz);

		moneyTV.setText(choose_plz);
		zoneTv.setText(choose_plz);
		variable2TV.setText(choose_plz);
		variable1TV.setText(choose_plz);
		variable0TV.setText(choose_plz);
		usetime.setText(choose_plz);

		moneyTV.setSelected(false);
		zoneTv.setSelected(false);
		variable2TV.setSelected(false);
		variable1TV.setSelected(false);
		variable0TV.setSelected(false);
		usetime.setSelected(false);

		int defaultBg = R.drawable.loan_mortgage;
		Intent intent = getIntent();
		// When any extra is present, loanInfo is used without a null check, so callers that pass
		// extras must also pass "loan".
		if (intent.getExtras() != null) {
			loanType = intent.getIntExtra("type", 0);
			loanInfo = (LoanInfo) (intent.getSerializableExtra("loan"));

			if (!TextUtils.isEmpty(loanInfo.getInfoUrl())) {
				titleImageImageView.setOnClickListener(this);
			}

			// Each known type chooses its visible rows and pre-fills the amount, both as a label
			// and in applyRequest in whole units: for example type 3 shows "20万" and stores
			// "200000". Any other type leaves the rows' visibility as the layout defines it and
			// sets no amount.
			switch (loanType) {
			case 3:
				centerButton.setText(ResourceUtils.getString(getApplicationContext(), R.string.apply_loan_mortgage));
				defaultBg = R.drawable.loan_mortgage;
				variable0N.setVisibility(View.GONE);
				variable1N.setVisibility(View.GONE);
				variable2N.setVisibility(View.VISIBLE);
				addressNameTV.setText("抵押物注册地");
				moneyTV.setText("20万");
				moneyTV.setSelected(true);
				applyRequest.setMoney("200000");
				break;
			case 4:
				centerButton.setText(ResourceUtils.getString(getApplicationContext(), R.string.apply_loan_policy));
				defaultBg = R.drawable.loan_policy;
				variable0N.setVisibility(View.VISIBLE);
				variable1N.setVisibility(View.VISIBLE);
				variable2N.setVisibility(View.GONE);
				variable0Title.setText("保单");
				variable1Title.setText("已投保");
				moneyTV.setText("10万");
				moneyTV.setSelected(true);
				applyRequest.setMoney("100000");
				break;
			case 5:
				centerButton.setText(ResourceUtils.getString(getApplicationContext(), R.string.apply_loan_interest));
				defaultBg = R.drawable.loan_fast;
				variable0N.setVisibility(View.GONE);
				variable1N.setVisibility(View.GONE);
				variable2N.setVisibility(View.GONE);
				moneyTV.setText("5万");
				moneyTV.setSelected(true);
				applyRequest.setMoney("50000");
				break;
			default:
				defaultBg = R.drawable.loan_mortgage;
				break;
			}

			// The remote image is loaded only when a name is given, with the type's local drawable
			// shown as the placeholder until it arrives.
			if (!TextUtils.isEmpty(loanInfo.getImageName())) {
				String titileImgUrl = "http://www.cardapp.example/kb_upload/loan/type/"
						+ loanInfo.getImageName();
				Glide.with(this).load(titileImgUrl).placeholder(defaultBg)
						.into(titleImageImageView);
			}

		}

		// Listeners go only on rows that are still visible after the type switch, so hidden rows
		// can never open a picker.
		if (variable0N.getVisibility() == View.VISIBLE) {
			variable0N.setOnClickListener(this);
		}

		if (variable1N.getVisibility() == View.VISIBLE) {
			variable1N.setOnClickListener(this);
		}

		if (variable2N.getVisibility() == View.VISIBLE) {
			variable2N.setOnClickListener(this);
		}

		authCodeButton = (Button) findViewById(R.id.but_authcode);
		authCodeButton.setOnClickListener(this);
		findViewById(R.id.but_submit).setOnClickListener(this);

		// Checks the name only when focus leaves the field and skips empty input. It only warns;
		// submitApply does the check that blocks sending.
		findViewById(R.id.et_name).setOnFocusChangeListener(
				new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							String name = ((EditText) v).getText().toString()
									.trim();
							if (!TextUtils.isEmpty(name)
									&& !RegexUtils.checkname(name)) {
								Ka360Toast.toast(ApplyLoanOtherActivity.this,
										"请输入正确的姓名", 3);
							}
						}
					}
				});

		// Same pattern as for the name: the phone format warning appears on focus loss for
		// non-empty input, and submitApply repeats the check.
		findViewById(R.id.et_phone_num).setOnFocusChangeListener(
				new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							String moblie = ((EditText) v).getText().toString()
									.trim();
							if (!TextUtils.isEmpty(moblie)
									&& !RegexUtils.isMobileNO(moblie)) {
								Ka360Toast.toast(ApplyLoanOtherActivity.this,
										ResourceUtils.getString(
												getApplicationContext(),
												R.string.login_moblie_check),
										3);
							}
						}
					}
				});
	}

	/**
	 * Copies the name, id card and phone from the account into the fields, skipping any that are
	 * empty. The account's zone id is looked up in the zone list. On a match, the zone label is
	 * filled and applyRequest gets the zone id, so submit passes its zone check without a manual
	 * pick. With no match the zone stays unset, and if ids repeat the last match wins.
	 */
	private void fillForm(UserInfo2 zoneInfo, AccountInfo2 userInfo) {
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.getName())) {
				((EditText) findViewById(R.id.et_name)).setText(userInfo
						.getName());
			}

			if (!TextUtils.isEmpty(userInfo.getIdCard())) {
				((EditText) findViewById(R.id.et_idcard)).setText(userInfo
						.getIdCard());
			}

			if (!TextUtils.isEmpty(userInfo.getPhone())) {
				((EditText) findViewById(R.id.et_phone_num)).setText(userInfo
						.getPhone());
			}

			if (zoneInfo != null && !TextUtils.isEmpty(userInfo.getZoneId())) {
				ArrayList<Zone> zoneList = zoneInfo.getZoneList();
				if (zoneList != null) {
					for (int i = 0; i < zoneList.size(); i++) {
						Zone zoneItem = zoneList.get(i);
						if (userInfo.getZoneId().equals(zoneItem.getId())) {
							TextView zoneTv = (TextView) findViewById(R.id.tv_zone);
							zoneTv.setText(zoneItem.getName());
							zoneTv.setSelected(true);
							applyRequest.setZoneId(zoneItem.getId());
						}
					}

				}
			}
		}
	}

	/**
	 * The Handler is created on the calling UI thread, so the runnables posted to it run there.
	 * Account data is fetched only after user info returns code 0. If the account code is nonzero,
	 * the prefill is skipped with no message. A Ka360Exception on either path ends in the generic
	 * msg_4 toast.
	 */
	private void loadUserInfo() {
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					zoneList = ApiClient.getUserInfo(ApplyLoanOtherActivity.this);
					if (zoneList.getCode() == 0) {
						final AccountInfo2 accountInfo = ApiClient
								.getAccountInfo(ApplyLoanOtherActivity.this);
						if (accountInfo.getCode() == 0) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									fillForm(zoneList, accountInfo);
								}
							});
						}

					} else {
						// A nonzero code is turned into an Ka360Exception so it shares the error
						// toast in the catch block below.
						throw Ka360Exception.run(new RuntimeException());
					}

				} catch (Ka360Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {

						@Override
						public void run() {
							Ka360Toast.toast(ApplyLoanOtherActivity.this,
									ResourceUtils.getString(ApplyLoanOtherActivity.this, R.string.msg_4),
									1);
						}
					});
				}

			}
		});
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast. Values that
	 * pass are stored before later checks run, so after a failed attempt applyRequest keeps them
	 * until the next attempt overwrites them. The amount is not checked here; types 3 to 5 get one
	 * in initViews.
	 */
	private void submitApply() {

		String name = ((EditText) findViewById(R.id.et_name)).getText()
				.toString().trim();
		if (TextUtils.isEmpty(name)) {
			Ka360Toast.toast(this, "请填写姓名", 3);
			return;
		}

		if (!RegexUtils.checkname(name)) {
			Ka360Toast.toast(this, "请填写正确姓名", 3);
			return;
		}

		applyRequest.setName(name);

		String idCard = ((EditText) findViewById(R.id.et_idcard)).getText()
				.toString().trim();
		if (TextUtils.isEmpty(idCard)) {
			Ka360Toast.toast(this, "请填写身份证", 3);
			return;
		}

		if (!RegexUtils.checkIdCardNo(idCard)) {
			Ka360Toast.toast(this, "请填写正确的身份证", 3);
			return;
		}

		applyRequest.setIdCard(idCard);

		if (TextUtils.isEmpty(applyRequest.getZoneId())) {
			Ka360Toast.toast(this, "请选择地区", 3);
			return;
		}

		// Type 3 also needs a collateral type, and type 4 needs both a policy amount and an
		// insured time. Any other type adds no extra checks.
		if (loanType == 3) {
			if (applyRequest.getCollateralType() == 0) {
				Ka360Toast.toast(this, "请选择抵押物", 3);
				return;
			}
		} else if (loanType == 4) {
			if (applyRequest.getPolicyAmount() == 0) {
				Ka360Toast.toast(this, "请选择保单金额", 3);
				return;
			}

			if (applyRequest.getInsuredTime() == 0) {
				Ka360Toast.toast(this, "请选择投保时间", 3);
				return;
			}
		}

		if (applyRequest.getUseTime() == 0) {
			Ka360Toast.toast(this, getString(R.string.choose_usetime_loan), 3);
			return;
		}

		String moblie = ((EditText) findViewById(R.id.et_phone_num)).getText()
				.toString().trim();
		if (TextUtils.isEmpty(moblie) || !RegexUtils.isMobileNO(moblie)) {
			Ka360Toast.toast(this,
					ResourceUtils.getString(getApplicationContext(), R.string.login_moblie_check),
					3);
			return;
		}

		applyRequest.setPhone(moblie);

		String authCodeString = ((EditText) findViewById(R.id.et_authcode))
				.getText().toString().trim();
		if (TextUtils.isEmpty(authCodeString)) {
			Ka360Toast.toast(this, "请输入验证码", 3);
			return;
		}

		applyRequest.setAuthCode(authCodeString);

		applyRequest.setType(loanType);
		// The blocking dialog goes up before the request starts, so the form cannot be tapped
		// again while it is in flight.
		showLoadingDialog();
		submitApplication(applyRequest);
	}

	/**
	 * The custom layout is set on the window after show(), so it replaces the dialog's default
	 * content. The spinner turns one full circle per second around its own centre and repeats
	 * without end.
	 */
	private void showLoadingDialog() {
		loadingDialog = new AlertDialog.Builder(this).create();
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(false);
		Window window = loadingDialog.getWindow();
		window.setContentView(R.layout.dialog_for_loading3);
		ImageView imageView = (ImageView) window.findViewById(R.id.iv_loading);
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		imageView.setAnimation(rotateAnimation);
		rotateAnimation.start();
		// A first back press (repeat count 0) is consumed, and together with the disabled outside
		// touch this keeps the dialog from being dismissed by hand. Only submitApplication closes
		// it.
		loadingDialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Shows a message with a single button. Pressing it closes the dialog, sets result 9102 and
	 * finishes this screen, so the caller learns the application was not taken.
	 */
	private void showMessageDialog(String messageString) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_button);
		Button mybtn = (Button) window.findViewById(R.id.ok_btn);

		// 内容
		TextView txtNot = (TextView) window.findViewById(R.id.mytxt);
		txtNot.setText(messageString);
		final AlertDialog mydialog = dialog;
		// 关闭按钮
		mybtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mydialog.cancel();
				ApplyLoanOtherActivity.this.setResult(9102);
				
				ApplyLoanOtherActivity.this.finish();
			}
		});
	}

	/**
	 * Sends the request on a pool thread and handles the reply on the UI thread through a Handler
	 * made here. Every branch first closes the loading dialog.
	 */
	private void submitApplication(final LoanApplyRequest request) {
		final Handler handler = new Handler();

		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					final ApiResponse applyResponse = ApiClient.applyLoan(
							ApplyLoanOtherActivity.this, request);

					handler.post(new Runnable() {

						@Override
						public void run() {
							// On code 0 the message text picks the outcome. If it matches the
							// success string, the success screen opens with the amount as an int,
							// for example "53000" becomes 53000. If it is the fixed
							// already-applied text, the closing dialog is shown. Any other text is
							// just toasted, and the form stays open.
							if (applyResponse.getCode() == 0) {
								if(loadingDialog!= null && loadingDialog.isShowing()) {
									loadingDialog.cancel();
									loadingDialog = null;
								}
								if (ResourceUtils.getString(ApplyLoanOtherActivity.this, R.string.victory).equals(applyResponse.getMessage())) {
									Intent intent = new Intent(
											ApplyLoanOtherActivity.this,
											ApplySuccessActivity.class);
									intent.putExtra(
											"money",
											Integer.parseInt(request.getMoney()));
									intent.putExtra("type", loanType);
									// Request 9004 is handled in onActivityResult, which finishes
									// this screen with result 9004 whatever the success screen
									// returns.
									startActivityForResult(intent, 9004);
								}else if("您今天已经申请过了，请不要重复申请".equals(applyResponse.getMessage())){
									showMessageDialog(applyResponse.getMessage());
								}
								 else {
									Ka360Toast.toast(ApplyLoanOtherActivity.this,
											applyResponse.getMessage(), 1);
								}
							} else if (applyResponse.getCode() == 12) {
								if(loadingDialog!= null && loadingDialog.isShowing()) {
									loadingDialog.cancel();
									loadingDialog = null;
								}
								Ka360Toast
										.toast(ApplyLoanOtherActivity.this,
												ResourceUtils.getString(ApplyLoanOtherActivity.this, R.string.findback_modile_12111),
												1);
							} else {
								if(loadingDialog!= null && loadingDialog.isShowing()) {
									loadingDialog.cancel();
									loadingDialog = null;
								}
								Ka360Toast.toast(ApplyLoanOtherActivity.this,
										ResourceUtils.getString(ApplyLoanOtherActivity.this, R.string.msg_4),
										1);
							}
						}
					});

				} catch (Ka360Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {

						@Override
						public void run() {
							if(loadingDialog!= null && loadingDialog.isShowing()) {
								loadingDialog.cancel();
								loadingDialog = null;
							}
							Ka360Toast.toast(ApplyLoanOtherActivity.this, "服务器异常",
									1);
						}
					});
				}

			}
		});
	}

	/**
	 * Checks the phone format and network first. With no network, only a toast is shown and the
	 * button stays usable. Otherwise the button is disabled and greyed before the request starts,
	 * so repeated taps are ignored while it runs.
	 */
	private void requestAuthCode() {

		final String phone = ((EditText) findViewById(R.id.et_phone_num))
				.getText().toString().trim();
		if (TextUtils.isEmpty(phone) || !RegexUtils.isMobileNO(phone)) {
			Ka360Toast.toast(this,
					ResourceUtils.getString(getApplicationContext(), R.string.login_moblie_check),
					3);
			return;
		}

		if (!Ka360Helper.checkNetworkInfo(this)) {
			Ka360Toast.toast(this,
					getResources().getString(R.string.findback_modile_notNet));

		} else {
			authCodeButton.setClickable(false);
			authCodeButton
					.setBackgroundResource(R.drawable.cancel_button_normal);

			ThreadPoolUtils.execute(new Runnable() {

				@Override
				public void run() {
					try {
						AuthCodeResponse authCodeResponse = ApiClient
								.requestAuthCode(ApplyLoanOtherActivity.this,
										phone);
						// Code 0 starts the countdown, which re-enables the button when it ends.
						// Code 16 only shows its message. Any other code is turned into a
						// Ka360Exception so it falls into the restore path below.
						if (authCodeResponse.getCode() == 0) {
							L.D("authcode", "authcode sent");
							timerHandler.sendEmptyMessage(0);

						} else if (authCodeResponse.getCode() == 16) {
							timerHandler.post(new Runnable() {

								@Override
								public void run() {
									Ka360Toast
											.toast(ApplyLoanOtherActivity.this,
													ResourceUtils.getString(ApplyLoanOtherActivity.this,
															R.string.findback_modile_16),
													1);
								}
							});

						} else {
							throw Ka360Exception.run(new RuntimeException());
						}

					} catch (Ka360Exception e) {
						e.printStackTrace();

						timerHandler.post(new Runnable() {

							@Override
							public void run() {
								Ka360Toast.toast(ApplyLoanOtherActivity.this,
										ResourceUtils.getString(ApplyLoanOtherActivity.this, R.string.msg_4),
										1);
								authCodeButton.setClickable(true);
								authCodeButton
										.setBackgroundResource(R.drawable.card_button_c);
								// Removing pending tick messages stops a countdown that may be
								// running, so it cannot later overwrite the restored label.
								timerHandler.removeMessages(1);
								authCodeButton.setText(ResourceUtils.getString(ApplyLoanOtherActivity.this, R.string.get_code));
							}
						});
					}

				}
			});

		}
	}

	/**
	 * Built during construction on the UI thread, so handleMessage runs there even when a pool
	 * thread sends the message. Message 0 sets countdown to 60 and schedules a tick. Each tick
	 * lowers the count and reschedules while it is still at least 0. The label reads 60 at start,
	 * 59 after one second and 0 after sixty; the tick after that, when the count reaches -1,
	 * restores the button.
	 */
	private Handler timerHandler = new Handler() {

		private int countdown;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				countdown = 60;
				authCodeButton.setText(countdown + ResourceUtils.getString(ApplyLoanOtherActivity.this, R.string.measure_s));
				timerHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			case 1:
				countdown--;
				if (countdown >= 0) {
					authCodeButton.setText(countdown + ResourceUtils.getString(ApplyLoanOtherActivity.this, R.string.measure_s));
					timerHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					authCodeButton.setClickable(true);
					authCodeButton.setBackgroundResource(R.drawable.card_button_c);
					authCodeButton.setText(ResourceUtils.getString(ApplyLoanOtherActivity.this, R.string.get_code));
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.t_left:
			finish();
			break;

		case R.id.ll_zone:
			// This depends on loadUserInfo having set zoneList. A click made before the fetch
			// returns, or after it failed, finds it null and is ignored.
			if (zoneList == null) {
				break;
			}
			Intent intent = new Intent(ApplyLoanOtherActivity.this,
					CityListActivity.class);
			intent.putExtra("zoneList", zoneList.getZoneList());
			startActivityForResult(intent, 9005);
			break;
		// Builds the whole-unit column 0, 1, 2, 3, then every multiple of 5 up to 100, which is 24
		// entries. The column's start index is the entry whose label the current text begins with,
		// for example "20万3千" selects "20万". When the text is still the prompt, nothing matches
		// and index 0 is used.
		case R.id.ll_money:
			String currentWanQian = ((TextView) findViewById(R.id.tv_money)).getText().toString();
			int indexWan = 0;
			int indexQian = 0;
			
			ArrayList<String> moneyOptionsWan = new ArrayList<String>();
			for (int i = 0; i <= 100; i++) {
				if (i <= 3 || i % 5 == 0) {
					moneyOptionsWan.add(i + ResourceUtils.getString(this, R.string.measure_wan));
				}
				
				if (currentWanQian.startsWith(i + ResourceUtils.getString(this, R.string.measure_wan))) {
					indexWan = moneyOptionsWan.size() - 1;
				}
			}
			
			ArrayList<String> moneyOptionsQian = new ArrayList<String>();
			for (int i = 0; i < 10; i++) {
				moneyOptionsQian.add(i + "千");
			}
			
			// Reads the digit between the unit character and "千" as the second column's index:
			// "5万3千" gives 3. For "3千" alone the unit is not found, indexOf returns -1, the
			// substring starts at 0, and the result is still 3.
			if (currentWanQian.contains("千")) {
				indexQian = Integer.parseInt(currentWanQian.substring(currentWanQian.indexOf(ResourceUtils.getString(this, R.string.measure_wan)) + 1, currentWanQian.indexOf("千")));
			}
			
			AppManager.getInstance().showDoublePicker(this, R.id.ll_money, this,
					moneyOptionsWan, moneyOptionsQian, indexWan, indexQian);
			break;
		case R.id.ll_usetime:
			// Use-time, policy and insured-time options all come from the fetched data, so taps
			// before it loads are ignored.
			if (zoneList == null) {
				break;
			}
			ArrayList<String> usetimeOptions = zoneList.getUseTimeOptions();
			AppManager.getInstance().showPicker(this, v.getId(), this, usetimeOptions, null);
			break;

		case R.id.ll_variable_0:
			if (zoneList == null) {
				break;
			}
			ArrayList<String> variabel0Options = zoneList.getPolicyAmountOptions();
			AppManager.getInstance().showPicker(this, v.getId(), this, variabel0Options, null);
			break;

		case R.id.ll_variable_1:
			// Insured-time options are offered only for type 4, on top of the row being hidden for
			// other types.
			if (loanType == 4 && zoneList != null) {
				ArrayList<String> variabel1Options = zoneList.getInsuredTimeOptions();
				AppManager.getInstance().showPicker(this, v.getId(), this, variabel1Options, null);
			}
			break;

		case R.id.ll_variable_2:
			// Collateral options are fixed here in the same "id_label" form that onPickerConfirmed
			// splits.
			ArrayList<String> variabel2Options = new ArrayList<String>();
			variabel2Options.add("1_房产");
			variabel2Options.add("2_车产");

			AppManager.getInstance().showPicker(this, v.getId(), this, variabel2Options, null);
			break;

		case R.id.but_authcode:
			requestAuthCode();
			break;

		case R.id.but_submit:
			submitApply();
			break;

		// The title image gets a listener only when an info URL exists; the check is repeated here
		// before the page opens.
		case R.id.iv_title:
			if (loanInfo != null && !TextUtils.isEmpty(loanInfo.getInfoUrl())) {

				Intent infoIntent = new Intent(this, WebViewActivity.class);
				infoIntent.putExtra("title", "");
				infoIntent.putExtra("url", loanInfo.getInfoUrl());
				infoIntent.putExtra("script_body", loanInfo.getScriptBody());
				startActivity(infoIntent);
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 9005:
			// The city list must answer with result code 9005 and a "zone" extra. The chosen zone
			// replaces any zone set by fillForm.
			if (resultCode == 9005) {
				Zone returnZone = (Zone) data.getSerializableExtra("zone");
				if (returnZone != null) {
					((TextView) findViewById(R.id.tv_zone)).setText(returnZone.getName());
					applyRequest.setZoneId(returnZone.getId());
				}
			}
			break;
		// Any return from the success screen closes this form too, passing result 9004 on to the
		// caller.
		case 9004:
			setResult(9004);
			finish();
			break;

		default:
			break;
		}
	}


	@Override
	public void onPickerConfirmed(int id, String value, String sendValue, int firstIndex, int secondIndex) {
		switch (id) {
		// value holds the whole-unit label and sendValue the thousands label. An index of 0 drops
		// that part from the text but not from the sum. For example "5万" and "3千" give 5 × 10000 +
		// 3 × 1000 = 53000 with the text "5万3千". "0万" and "0千" give an empty label and 0.
		case R.id.ll_money:
			StringBuffer buffer = new StringBuffer();
			int moneyInt = 0;
			if (firstIndex != 0) {
				buffer.append(value);
			}
			
			if (secondIndex != 0) {
				buffer.append(sendValue);
			}
			
			moneyInt += (Integer.parseInt(value.substring(0, value.indexOf(ResourceUtils.getString(this, R.string.measure_wan)))) * 10000);
			if (StringUtils.isNotEmpty(sendValue)) {
				moneyInt += (Integer.parseInt(sendValue.substring(0, sendValue.indexOf(ResourceUtils.getString(this, R.string.measure_qian)))) * 1000);
			}
			
			TextView moneyTv = (TextView) findViewById(R.id.tv_money);
			moneyTv.setText(buffer.toString());
			moneyTv.setSelected(true);
			applyRequest.setMoney(String.valueOf(moneyInt));
			break;
		// Options come as "id_label". The part before the underscore is parsed as the int sent to
		// the server, and the part after it is shown. A value with no underscore is ignored.
		case R.id.ll_usetime:
			TextView usetime = (TextView) findViewById(R.id.tv_usetime);
			if (value.contains("_")) {
				String[] usetimeResut = value.split("_");
				usetime.setText(usetimeResut[1]);
				usetime.setSelected(true);
				int intUseTime = Integer.parseInt(usetimeResut[0]);
				applyRequest.setUseTime(intUseTime);
			}

			break;
		case R.id.ll_variable_0:
			TextView variabel0 = (TextView) findViewById(R.id.tv_variable_0);
			if (value.contains("_")) {
				String[] variabel0Result = value.split("_");
				variabel0.setText(variabel0Result[1]);
				variabel0.setSelected(true);
				variabel0.setVisibility(View.VISIBLE);
				int baodanId = Integer.parseInt(variabel0Result[0]);
				applyRequest.setPolicyAmount(baodanId);
			}
			break;
		case R.id.ll_variable_1:
			TextView variabel1 = (TextView) findViewById(R.id.tv_variable_1);
			if (value.contains("_")) {
				String[] variabel1Result = value.split("_");
				variabel1.setText(variabel1Result[1]);
				variabel1.setSelected(true);
				variabel1.setVisibility(View.VISIBLE);
				int toubaoId = Integer.parseInt(variabel1Result[0]);
				applyRequest.setInsuredTime(toubaoId);
			}
			break;
		// Choosing a collateral type also renames the zone row's label to that type followed by
		// "注册地".
		case R.id.ll_variable_2:
			TextView variabel2 = (TextView) findViewById(R.id.tv_variable_2);
			TextView addressNameTV = (TextView)findViewById(R.id.tv_address);
			if (value.contains("_")) {
				String[] variabel2Result = value.split("_");
				variabel2.setText(variabel2Result[1]);
				addressNameTV.setText(variabel2Result[1]+"注册地");
				variabel2.setVisibility(View.VISIBLE);
				variabel2.setSelected(true);
				int dipingId = Integer.parseInt(variabel2Result[0]);
				applyRequest.setCollateralType(dipingId);
			}
			break;
		default:
			break;
		}
	}
}
