/*
 * Shows the signed-in user's profile for editing and saves the changes through ApiClient. onCreate
 * binds the views and calls sendRequest, which loads the account on a worker thread and fills the
 * form through noNetsetData, falling back to the locally cached User when the call fails. Saving
 * reads the form back into strings and calls EditsendRequest, which on success updates the cached
 * User and closes the screen. The gender choice drives a flip of the photo container: changehead
 * starts a RotateAnimation, and interpolatedTime calls setHint halfway through to swap which image
 * is visible.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.bean.User;
import cn.pelmevia.cardmanager.dialog.ShowDialogUtils;
import cn.pelmevia.cardmanager.dialog.ShowTimeDialog;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.widget.RotateAnimation;

public class AccountEditActivity extends Ka360Activity implements View.OnClickListener, RotateAnimation.InterpolatedTimeListener{

	private TextView nick_tv;
	private EditText ename_tv;
	private TextView phone_tv;
	private TextView sex_tv;
	private TextView birth_tv; 
	private EditText job_tv; 
	
	private String[] sexs;
	private ShowDialogUtils dialogUtils;
	private ShowTimeDialog showTimeDialog;

	private RelativeLayout photo_linear;
	private ImageView photo_woman_iv;
	private ImageView photo_iv;
	
	private boolean enableRefresh; // 控制是否在旋转角度超过90°之后再刷新界面
	/**
	 * Id of the view passed to the last changehead call; setHint reads it to decide which image to
	 * hide when the flip passes halfway.
	 */
	private int btn_id;
	/**
	 * Current gender index, 0 or 1, or -1 until a gender is known; changeValue uses it to replay
	 * the flip.
	 */
	private int value = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_edit);
		
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.account_edit);
		Button t_right = (Button) findViewById(R.id.t_right);
		t_right.setVisibility(View.VISIBLE);
		t_right.setOnClickListener(this);
		t_right.setBackgroundResource(R.drawable.title_ok_c);
		
		nick_tv = (TextView) findViewById(R.id.nick_tv);
		photo_linear = (RelativeLayout) findViewById(R.id.photo_linear);
		photo_iv = (ImageView) findViewById(R.id.photo_iv);
		photo_iv.setOnClickListener(this);
		photo_woman_iv = (ImageView) findViewById(R.id.photo_woman_iv);
		photo_woman_iv.setOnClickListener(this);
		ename_tv = (EditText) findViewById(R.id.ename_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		findViewById(R.id.sex_rl).setOnClickListener(this);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		// Order matters: position 0 and 1 of this array are mapped to photo_iv and photo_woman_iv
		// in the gender dialog.
		sexs = getResources().getStringArray(R.array.accountedit_sex);
		findViewById(R.id.birth_rl).setOnClickListener(this);
		birth_tv = (TextView) findViewById(R.id.birth_tv);
		job_tv = (EditText) findViewById(R.id.job_tv);
		findViewById(R.id.psw_rl).setOnClickListener(this);
		
		sendRequest();
	}
	
	private void sendRequest() {
		// The Handler is created on the UI thread, so the Runnables posted from the pool thread
		// update views on the main thread.
		final Handler mHandler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			private User user;

			@Override
			public void run() {
				try {
					user = ApiClient.accountInfo(AccountEditActivity.this, Ka360Config.shareUID(AccountEditActivity.this));
					mHandler.post(new Runnable() {
						public void run() {
							// A result of 0 means the server data is used; any other code falls
							// back to the cached User, shows it and shows the no-network toast.
							if (user.getResult() == 0) {
								noNetsetData(user);
							}else{
								user = Ka360Config.shareUser(AccountEditActivity.this);
								noNetsetData(user);
								Ka360Toast.toast(AccountEditActivity.this, getResources().getString(R.string.discount_explain_no_netconnect));
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						public void run() {
							user = Ka360Config.shareUser(AccountEditActivity.this);
							noNetsetData(user);
							Ka360Toast.toast(AccountEditActivity.this, getResources().getString(R.string.discount_explain_no_netconnect));
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
		case R.id.t_right:
			final String name = ename_tv.getText().toString();
			// An empty nick name stops the save with a toast, and no request is sent.
			if(!StringUtils.isNotEmpty(name)){
				Ka360Toast.toast(getApplicationContext(), getResources().getString(R.string.account_edit_psw_nick_name));
				break;
			}
			final String newjob = job_tv.getText().toString();
			String sex_name = sex_tv.getText().toString();
			// The gender is taken from the label text: the sex_1 label gives 1, the sex_0 label
			// gives 0, and any other label, such as the "not set" text, also gives the default 1.
			int sex = 1;
			if(sex_name.equals(getResources().getString(R.string.account_edit_sex_1))){
				sex = 1;
			}else if(sex_name.equals(getResources().getString(R.string.account_edit_sex_0))){
				sex = 0;
			}
			final String sex_c = sex+"";
			// The "no birthday" placeholder text is sent as an empty string, so the placeholder is
			// never saved as a date.
			final String birth = birth_tv.getText().toString().equals(getResources().getString(R.string.account_edit_birth_no)) ? "" : birth_tv.getText().toString();
			EditsendRequest(name, sex_c, birth, newjob);
			
			
			break;
		case R.id.sex_rl://性别选择
			dialogUtils = new ShowDialogUtils(this);
			dialogUtils.showCommonListDialog(sexs, this, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					sex_tv.setText(sexs[position]);
					// Picking item 0 flips from photo_iv and picking item 1 flips from
					// photo_woman_iv; value records the choice for later replays.
					if(position == 0){
						changehead(photo_iv);
						value = 0;
					}else if(position == 1){
						changehead(photo_woman_iv);
						value = 1;
					}
					dialogUtils.dismiss();
				}
			});
			dialogUtils.show();
			break;
		case R.id.birth_rl://生日选择
			showTimeDialog = new ShowTimeDialog(this, false, 480, 3, getResources().getString(R.string.account_edit_birth_no));
			showTimeDialog.setResultInterFace(new ShowTimeDialog.onResultInterFace() {
				@Override
				public void onResult(String result, int t) {
					birth_tv.setText(result);
					birth_tv.setTextColor(getResources().getColor(R.color.word_color));
					showTimeDialog.dismiss();
				}
			});
			showTimeDialog.show();
			break;
		case R.id.photo_iv:
			break;
		case R.id.photo_woman_iv:
			break;
		case R.id.psw_rl://修改密码
			startActivityForResult(new Intent(this, ModifyPSWActivity.class), 1000);
			break;
		}
		// This runs for every click, not just the photo cases; changehead only animates when the
		// clicked view is one of the two photos, so tapping a photo flips it.
		changehead(v);
	}
	
	private void EditsendRequest(final String name, final String sex_c, final String birth, final String newjob) {
		final AlertDialog dialog = Ka360Helper.showLoading(this);
		
		final Handler mHandler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Result result = ApiClient.accountInfoPerfect(AccountEditActivity.this, Ka360Config.shareUID(AccountEditActivity.this), name, 
							sex_c, birth, newjob);
					
					mHandler.post(new Runnable() {
						public void run() {
							// On success only the nick name and gender are written back to the
							// cached User; birthday and job stay as cached.
							if (result.getResult() == 0) {
								dialog.dismiss();
								Ka360Toast.toast(AccountEditActivity.this, getResources().getString(R.string.account_edit_sucess));
								User user = Ka360Config.shareUser(AccountEditActivity.this);
								user.setNick_name(name);
								user.setUser_sex(Integer.parseInt(sex_c));
								Ka360Config.editorUser(AccountEditActivity.this, user);
								// RESULT_OK is set only when the caller passed the extra
								// requestCode 100, so other callers get the default result.
								if(getIntent().getIntExtra("requestCode", 0) == 100){
									setResult(RESULT_OK);
								}
								finish();
							}else{
								dialog.dismiss();
								Ka360Toast.toast(AccountEditActivity.this, getResources().getString(R.string.findback_else));
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							Ka360Toast.toast(AccountEditActivity.this, getResources().getString(R.string.findback_else));
						}
					});
				}
			}
		});
	}
	
	 /**
	  * Called once per flip, at its midpoint, so the image swap is hidden while the container is
	  * edge-on; photo_iv is swapped for photo_woman_iv with the sex_0 label, and the reverse pair
	  * uses sex_1.
	  */
	 public void setHint() {
			if (btn_id == R.id.photo_iv) {
				photo_iv.setVisibility(View.GONE);
				sex_tv.setText(getResources().getString(R.string.account_edit_sex_0));
				photo_woman_iv.setVisibility(View.VISIBLE);
			}else if (btn_id == R.id.photo_woman_iv) {
				photo_woman_iv.setVisibility(View.GONE);
				sex_tv.setText(getResources().getString(R.string.account_edit_sex_1));
				photo_iv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void interpolatedTime(float interpolatedTime) {
			if(enableRefresh) {	// 控制是否在旋转角度超过90°之后再刷新界面
				// 0.5 is half the animation's progress; clearing enableRefresh right after makes
				// sure setHint runs once per flip, not on every later frame.
				if(interpolatedTime > 0.5f) {
					setHint();
					enableRefresh = false;
				}
			}
		}
		
		/**
		 * Sets enableRefresh first so the next animation may call setHint, then records the view
		 * id that setHint will read.
		 */
		public void changehead(View v){
			enableRefresh = true;
			RotateAnimation rotateAnim = null;
			// The pivot is the container's centre at call time, for example 200x120 pixels gives a
			// pivot of (100, 60).
			final float cX = photo_linear.getWidth() / 2.0f;
			final float cY = photo_linear.getHeight() / 2.0f;
			btn_id = v.getId();
			if(btn_id == R.id.photo_iv){
				rotateAnim = new RotateAnimation(cX, cY, true);
				value = 0;
			}else if(btn_id == R.id.photo_woman_iv){
				rotateAnim = new RotateAnimation(cX, cY, false);
				value = 1;
			}
			// Views other than the two photos leave rotateAnim null, so no animation starts and
			// value is unchanged.
			if(rotateAnim!=null){
				rotateAnim.setInterpolatedTimeListener(this);
				rotateAnim.setFillAfter(true);
				photo_linear.startAnimation(rotateAnim);
			}
		}
		
		/**
		 * Replays the flip for a stored gender index; -1, or any value other than 0 or 1, does
		 * nothing.
		 */
		public void changeValue(int value){
			if(value == 0){
				changehead(photo_iv);
			}else if(value == 1){
				changehead(photo_woman_iv);
			}
		}
		
		/**
		 * Fills the form from a User, whether it comes from the server or the cache; empty strings
		 * and a mobile of 0 leave the layout's default text in place.
		 */
		private void  noNetsetData(User user){
			if(!"".equals(user.getNick_name())){
				nick_tv.setText(user.getNick_name());
				ename_tv.setText(user.getNick_name());
				ename_tv.setTextColor(getResources().getColor(R.color.word_color));
			}
			if(user.getMobile() != 0){
				phone_tv.setText(user.getMobile()+"");
				phone_tv.setTextColor(getResources().getColor(R.color.regchangetype));
			}
			
			// Gender 0 and 1 also start the photo flip and set value; any other code shows the
			// "not set" label and leaves value unchanged.
			if(user.getUser_sex() == 0){
				sex_tv.setText(getResources().getString(R.string.account_edit_sex_0));
				changehead(photo_iv);
				value = 0;
				sex_tv.setTextColor(getResources().getColor(R.color.word_color));
			}else if(user.getUser_sex() == 1){
				sex_tv.setText(getResources().getString(R.string.account_edit_sex_1));
				changehead(photo_woman_iv);
				value = 1;
				sex_tv.setTextColor(getResources().getColor(R.color.word_color));
			}else{
				sex_tv.setText(getResources().getString(R.string.account_edit_sex_no));
				sex_tv.setTextColor(getResources().getColor(R.color.regchangetype));
			}
			
			if(!"".equals(user.getUser_birthday())){
				birth_tv.setText(user.getUser_birthday());
				birth_tv.setTextColor(getResources().getColor(R.color.word_color));
			}else{
				birth_tv.setText(getResources().getString(R.string.account_edit_birth_no));
				birth_tv.setTextColor(getResources().getColor(R.color.regchangetype));
			}
			
			if(!"".equals(user.getUser_profession())){
				job_tv.setText(user.getUser_profession());
				job_tv.setTextColor(getResources().getColor(R.color.word_color));
			}else{
				job_tv.setTextColor(getResources().getColor(R.color.word_color));
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 1000:
				// Request 1000 is the password screen; on its return the flip is replayed for the
				// stored gender, whatever the result code.
				changeValue(value);
				break;
			}
		}
		
		
}
