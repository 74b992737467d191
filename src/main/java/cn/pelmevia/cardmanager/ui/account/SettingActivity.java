/*
 * Lets the user edit nickname, sex, birthday and job, with a flipping head photo that also acts as
 * the sex selector. The stored profile is read on a pool thread and posted back through a Handler
 * to fill the form. On save, if the community SDK reports a login, its profile is updated first,
 * and only when errCode is 0 is the local account written by saveProfile; otherwise saveProfile
 * runs directly. The chosen sex is kept in step across sexIndex, selectedHeadId and sexText by
 * changehead and refreshSexView, and a loading dialog covers each save until it ends.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.dialog.ShowTimeDialog;
import cn.pelmevia.cardmanager.dialog.SexPickerDialog;
import cn.pelmevia.cardmanager.bean.User;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.widget.RotateAnimation;
import cn.pelmevia.cardmanager.widget.RotateAnimation.InterpolatedTimeListener;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.utils.CommonUtils;
import com.umeng.comm.core.utils.ToastMsg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 填写个人信息界面
 */
public class SettingActivity extends Ka360Activity implements OnClickListener,
		InterpolatedTimeListener {
	String[] sexOptions;
	/**
	 * Stays -1 until a sex is known; 0 goes with the photo_iv flip and 1 with photo_woman_iv, and
	 * onActivityResult replays it.
	 */
	int sexIndex = -1;
	/**
	 * Holds the id of whatever view was last passed to changehead, not only the photos;
	 * refreshSexView acts only on the two photo ids.
	 */
	private int selectedHeadId;
	private RelativeLayout photoLayout;
	ImageView malePhotoView;
	ImageView femalePhotoView;
	private TextView nickText;
	EditText nickEdit;
	EditText jobEdit;
	private TextView phoneText;
	TextView sexText;
	TextView birthText;
	SexPickerDialog sexDialog;
	ShowTimeDialog birthDialog;
	/**
	 * Set by every changehead call and cleared by interpolatedTime after the first swap, so
	 * refreshSexView runs once per animation.
	 */
	private boolean headSwapPending;
	AlertDialog loadingDialog;
	User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_edit);
		Button back = (Button) findViewById(R.id.t_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		Button title = (Button) findViewById(R.id.t_center);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.account_edit);
		Button ok = (Button) findViewById(R.id.t_right);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(this);
		ok.setBackgroundResource(R.drawable.title_ok_c);
		nickText = (TextView) findViewById(R.id.nick_tv);
		photoLayout = (RelativeLayout) findViewById(R.id.photo_linear);
		malePhotoView = (ImageView) findViewById(R.id.photo_iv);
		malePhotoView.setOnClickListener(this);
		femalePhotoView = (ImageView) findViewById(R.id.photo_woman_iv);
		femalePhotoView.setOnClickListener(this);
		nickEdit = (EditText) findViewById(R.id.ename_tv);
		phoneText = (TextView) findViewById(R.id.phone_tv);
		findViewById(R.id.sex_rl).setOnClickListener(this);
		sexText = (TextView) findViewById(R.id.sex_tv);
		sexOptions = getResources().getStringArray(R.array.accountedit_sex);
		findViewById(R.id.birth_rl).setOnClickListener(this);
		birthText = (TextView) findViewById(R.id.birth_tv);
		jobEdit = (EditText) findViewById(R.id.job_tv);
		findViewById(R.id.psw_rl).setOnClickListener(this);
		loadUserInfo();
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {
		// Created on the thread running onCreate, so the posted runnable fills the views on that
		// thread.
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				final User userInfo = UserSession.getUserInfo(SettingActivity.this);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null user leaves the form at layout defaults and currentUser unset.
						if (userInfo != null) {
							fillUserInfo(userInfo);
							currentUser = userInfo;
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sex_rl:
			// The dialog's items one and two become selectHead(0) and selectHead(1), which drive
			// the same flip as tapping a photo.
			sexDialog = new SexPickerDialog(SettingActivity.this);
			sexDialog.setItems(sexOptions, SettingActivity.this,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.one: {
								selectHead(0);
								sexDialog.dismiss();
								break;
							}
							case R.id.two: {
								selectHead(1);
								sexDialog.dismiss();
								break;
							}
							default:
								break;
							}
						}
					});
			sexDialog.show();
			break;
		case R.id.birth_rl:
			// birthText holds a stored date, a picker result, or the account_edit_birth_no
			// placeholder; the placeholder skips parsing.
			String birth = birthText.getText().toString();
			if (StringUtils.isNotEmpty(birth)
					&& !getResources().getString(R.string.account_edit_birth_no)
							.equals(birth)) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
							Locale.CHINA);
					Date date = sdf.parse(birth);
					// Calendar.MONTH is zero-based, so "1990-05-20" yields MONTH 4 and the dialog
					// is given 1990, 5, 20.
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					// The picker opens on the current date only if it parses as yyyy-MM-dd. If
					// parsing fails, the picker opens without a preset date.
					birthDialog = new ShowTimeDialog(SettingActivity.this, false, 480, 3,
							getResources().getString(R.string.account_edit_birth_no), c.get(Calendar.YEAR),
							c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
				} catch (Exception e) {
					// The parse error is logged and the dialog opens just as for an empty
					// birthday.
					L.D(e.getMessage());
					birthDialog = new ShowTimeDialog(SettingActivity.this, false, 480, 3,
							getResources().getString(R.string.account_edit_birth_no));
				}
			} else {
				birthDialog = new ShowTimeDialog(SettingActivity.this, false, 480, 3,
						getResources().getString(R.string.account_edit_birth_no));
			}
			birthDialog.setResultInterFace(new ShowTimeDialog.onResultInterFace() {
				@Override
				public void onResult(String birth, int type) {
					// The picked text is shown unchanged and recoloured from the placeholder
					// colour.
					birthText.setText(birth);
					birthText.setTextColor(getResources().getColor(
							R.color.word_color));
				}
			});
			birthDialog.show();
			break;
		case R.id.psw_rl:
			// Request code 1000 is matched in onActivityResult to redo the head flip on return.
			startActivityForResult(
					new Intent(SettingActivity.this, ModifyPSWActivity.class),
					1000);
			break;
		case R.id.t_right:
			String nick = nickEdit.getText().toString();
			// An empty nickname stops the save before any loading dialog is shown; break still
			// falls through to changehead(v).
			if (!StringUtils.isNotEmpty(nick)) {
				Ka360Toast.toast(
						SettingActivity.this,
						getResources().getString(
								R.string.account_edit_psw_nick_name));
				break;
			}
			// A nickname rejected by the community SDK's rule is stopped here the same way, before
			// any save starts.
			if (!CommonUtils.isUserNameValid(nick)) {
				Ka360Toast.toast(
					SettingActivity.this,
					getResources().getString(
							R.string.account_edit_nick_name_invalid));
				break;
			}
			String sex = sexText.getText().toString();
            // The loading dialog is shown here and dismissed once the save succeeds or fails.
            loadingDialog = Ka360Helper.showLoading(this);

            // The login state picks the path: SDK update first, then local save, or local save
            // alone.
            if (CommunityFactory.getCommSDK(this).isLogined(this)) {
                CommUser loginedUser = CommConfig.getConfig().loginedUser;
                // loginedUser refers to the SDK's config object, so its name and gender are
                // changed in place before updateProfile sends it.
                loginedUser.name = nick ;
                // The shown sex label becomes a code: sex_1 gives "1", sex_0 gives "0", and
                // anything else, such as the "not set" label, also gives "1".
                if (sex.equals(getResources().getString(R.string.account_edit_sex_1))) {
                    sex = "1";
                }else{
                    if (sex.equals(getResources().getString(R.string.account_edit_sex_0))) {
                        sex = "0";
                    }else{
                        sex = "1";
                    }
                }
                // "1" maps to MALE and "0" to FEMALE; updateProfile maps it back the same way for
                // the local save.
                loginedUser.gender = sex.equals("1")?CommUser.Gender.MALE:CommUser.Gender.FEMALE;
                updateProfile(loginedUser);
            }else{
                String job = jobEdit.getText().toString();
                if (sex.equals(getResources().getString(R.string.account_edit_sex_1))) {
                    sex = "1";
                }else{
                    if (sex.equals(getResources().getString(R.string.account_edit_sex_0))) {
                        sex = "0";
                    }else{
                        sex = "1";
                    }
                }
                // birthValue turns the placeholder into "", so no placeholder text is stored as a
                // birthday.
                saveProfile(nick, sex, birthValue(), job);
            }
			break;
		case R.id.t_left:
			finish();
			break;
		default:
			break;
		}
		// Runs after every click, including title buttons and rows; only the two photo ids start
		// an animation, other ids just set selectedHeadId and headSwapPending.
		changehead(v);
	}

    /**
     * The SDK result is always toasted first; errCode 0 goes on to saveProfile, which dismisses
     * the loading dialog itself, and any other code dismisses it here.
     */
    private void updateProfile(final CommUser user) {
        CommunityFactory.getCommSDK(this).updateUserProfile(user,
		        new Listeners.CommListener() {
			        @Override
			        public void onStart() {
			        }

			        @Override
			        public void onComplete(Response r) {
                        showUpdateResult(r);
                        if (r.errCode == 0 ){
                            // The job is taken from the form on this path, and the gender is
                            // mapped back to "1"/"0".
                            saveProfile(user.name,user.gender == CommUser.Gender.MALE?"1":"0",birthValue(),jobEdit.getText().toString());
                        } else {
                            dismissLoading();
                        }
			        }
		        });
    }

    /**
     * Three SDK error codes get their own SDK message resource; errCode 0 gets the success message
     * and any other nonzero code the generic failure one.
     */
    private void showUpdateResult(Response response) {
        if (response.errCode == 0) {
            ToastMsg.showShortMsgByResName(this, "umeng_comm_update_info_success");
        } else if (response.errCode == 10012) {
            ToastMsg.showShortMsgByResName(this, "umeng_comm_username_sensitive");
        } else if (response.errCode == 10013) {
            ToastMsg.showShortMsgByResName(this, "umeng_comm_duplicate_name");
        } else if (response.errCode == 10016) {
            ToastMsg.showShortMsgByResName(this, "umeng_comm_user_name_illegal_char");
        }else {
            ToastMsg.showShortMsgByResName(this, "umeng_comm_update_userinfo_failed");
        }
    }

	/**
	 * Nulling the field makes a second call do nothing, so the success and failure paths can both
	 * call it.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * The placeholder becomes "", and a real date such as "1990-05-20" is returned unchanged.
	 */
	private String birthValue() {
		String birth = birthText.getText().toString();
		return getResources().getString(R.string.account_edit_birth_no).equals(birth) ? "" : birth;
	}

	/**
	 * Writes the four fields through UserSession.updateAccount on a pool thread. The Handler binds
	 * to the calling thread's Looper, so the toast, result and finish are posted back to whichever
	 * thread called saveProfile.
	 */
	final void saveProfile(
			final String nick,
			final String sex,
			final String birth,
			final String job) {
		
		final Handler handler= new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
                ContentValues values = new ContentValues();
                values.put(UserSession.USER_NICK_NAME, nick);
                values.put(UserSession.USER_BIRTH, birth);
                values.put(UserSession.USER_JOB, job);
                values.put(UserSession.USER_SEX, sex);
                boolean isSuccess = UserSession.updateAccount(SettingActivity.this, values);
                // On success the caller gets RESULT_OK with CHANGE_FLAG set to
                // STATUS_MODIFY_USER_INFO, the INFO_CHANGED preference is set, and the screen
                // closes.
                if (isSuccess) {
                    final int changeFlag = Constants.STATUS_MODIFY_USER_INFO;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Ka360Toast.toast(
                                    SettingActivity.this,
                                    getResources().getString(R.string.account_edit_user_info) + getResources().getString(R.string.success));
                            UserSession.setPrefBoolean(SettingActivity.this, UserSession.INFO_CHANGED, true);
                            Intent intent = new Intent();
                            Bundle b = new Bundle();
                            b.putInt(Constants.CHANGE_FLAG, changeFlag);
                            intent.putExtras(b);
                            setResult(RESULT_OK, intent);
                            dismissLoading();
                            UserSession.setPrefBoolean(SettingActivity.this, UserSession.INFO_CHANGED, true);
                            finish();
                        }
                    });
                } else {
                    // On failure the loading dialog is dismissed but the screen stays open, so the
                    // user can edit and try again.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            Ka360Toast.toast(SettingActivity.this, getResources().getString(R.string.account_edit_user_info) +"!");
                        }
                    });
                }
			}
		});

	}

	/**
	 * photo_iv hides the male photo, shows the female one and sets sex_0; photo_woman_iv does the
	 * reverse with sex_1; any other id leaves the view as is.
	 */
	public void refreshSexView() {
		if (selectedHeadId == R.id.photo_iv) {
			malePhotoView.setVisibility(View.GONE);
			sexText.setText(getResources().getString(
					R.string.account_edit_sex_0));
			femalePhotoView.setVisibility(View.VISIBLE);
		} else if (selectedHeadId == R.id.photo_woman_iv) {
			femalePhotoView.setVisibility(View.GONE);
			sexText.setText(getResources().getString(
					R.string.account_edit_sex_1));
			malePhotoView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void interpolatedTime(float progress) {
		// The first callback past half of the animation swaps the photos; later callbacks see the
		// flag cleared and do nothing.
		if (headSwapPending && progress > 0.5f) {
			refreshSexView();
			headSwapPending = false;
		}
	}
	public void changehead(View view){
		headSwapPending = true;  
        RotateAnimation rotationY = null;  
        // The pivot is the centre of photoLayout at its size when this call runs.
        float centerX = photoLayout.getWidth() / 2.0f;  
        float centerY = photoLayout.getHeight() / 2.0f;  
        selectedHeadId = view.getId();
        // Each photo id fixes the flip direction and the sexIndex that onActivityResult later
        // replays.
        if (selectedHeadId == R.id.photo_iv) {
            // 按钮正面朝向用户 去看背面
            rotationY = new RotateAnimation(centerX, centerY, true);
            sexIndex = 0;
        } else if (selectedHeadId == R.id.photo_woman_iv) {
            // 按钮背面朝向用户 去看正面
            rotationY = new RotateAnimation(centerX, centerY, false);
            sexIndex = 1;
        }
  
        if (rotationY != null) {
            rotationY.setInterpolatedTimeListener(this);  
            // fillAfter keeps the final rotation on the layout once the animation ends.
            rotationY.setFillAfter(true);  
            photoLayout.startAnimation(rotationY);  
        }  
	}

	/**
	 * Only 0 and 1 start a flip; -1 and any other value do nothing.
	 */
	public void selectHead(int position) {
		if (position == 0) {
			changehead(malePhotoView);
		} else if (position == 1) {
			changehead(femalePhotoView);
		}

	}

	/**
	 * 填充用户信息
	 */
	private void fillUserInfo(User userInfo) {
		// A non-empty nickname fills both the label and the edit field; an empty one leaves them
		// at layout defaults.
		if (!"".equals(userInfo.getNick_name())) {
			nickText.setText(userInfo.getNick_name());
			nickEdit.setText(userInfo.getNick_name());
			nickEdit.setTextColor(getResources().getColor(R.color.word_color));
		}
		// A mobile of 0 leaves the phone text untouched.
		if (userInfo.getMobile()!=0) {
			phoneText.setText(""+userInfo.getMobile());
			phoneText.setTextColor(getResources().getColor(R.color.regchangetype));
		}
		// Sex 0 and 1 also start the matching flip, whose refreshSexView sets the same label
		// again; any other value shows the sex_no label and leaves sexIndex at -1.
		if (userInfo.getUser_sex()==0) {
			sexText.setText(getResources().getString(R.string.account_edit_sex_0));
			changehead(malePhotoView);
			sexIndex = 0;
			sexText.setTextColor(getResources().getColor(R.color.word_color));
		} else if(userInfo.getUser_sex()==1){
			sexText.setText(getResources().getString(R.string.account_edit_sex_1));
			changehead(femalePhotoView);
			sexIndex = 1;
			sexText.setTextColor(getResources().getColor(R.color.word_color));
		}else {
			sexText.setText(getResources().getString(R.string.account_edit_sex_no));
			sexText.setTextColor(getResources().getColor(R.color.regchangetype));
		}
		// An empty birthday shows the placeholder that the birth_rl click and birthValue
		// recognise.
		if (!"".equals(userInfo.getUser_birthday())) {
			birthText.setText(userInfo.getUser_birthday());
			birthText.setTextColor(getResources().getColor(R.color.word_color));
		} else {
			birthText.setText(getResources().getString(R.string.account_edit_birth_no));
			birthText.setTextColor(getResources().getColor(R.color.regchangetype));
		}
		if (!"".equals(userInfo.getUser_profession())) {
			jobEdit.setText(userInfo.getUser_profession());
			jobEdit.setTextColor(getResources().getColor(R.color.word_color));
		}else {
			jobEdit.setTextColor(getResources().getColor(R.color.word_color));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After returning from ModifyPSWActivity, with any result code, the flip is replayed for
		// the current sexIndex; -1 does nothing.
		switch (requestCode) {
		case 1000:
			selectHead(sexIndex);
			break;
		default:
			break;
		}
	}

}
