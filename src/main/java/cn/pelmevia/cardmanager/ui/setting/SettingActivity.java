/*
 * Builds the settings menu, and its toggle and "change pattern" row drive the pattern lock through
 * two other screens. Turning the toggle on clears any saved pattern and opens SetLockActivity with
 * 120. Turning it off opens UnlockActivity with 119. onActivityResult reads the result codes those
 * screens return and writes the "lock" flag, or puts the toggle back if the user backed out.
 * onResume also picks up an "UnLockActivity" flag that UnlockActivity's reset dialog sets. The
 * screen also shows a marker when a newer stored version string outranks the installed one.
 */
package cn.pelmevia.cardmanager.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.dialog.ArticleShareDialog;
import cn.pelmevia.cardmanager.service.AppUpdateService;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.view.LocusPassWordView;
import cn.pelmevia.cardmanager.widget.ToggleButton;

public class SettingActivity extends Ka360Activity implements View.OnClickListener {
	private ToggleButton setlock_tbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.setting);

		findViewById(R.id.update_rl).setOnClickListener(this);
		findViewById(R.id.updatelock_rl).setOnClickListener(this);
		findViewById(R.id.share_rl).setOnClickListener(this);
		findViewById(R.id.faceback_rl).setOnClickListener(this);
		findViewById(R.id.help_rl).setOnClickListener(this);
		findViewById(R.id.about_rl).setOnClickListener(this);
		findViewById(R.id.remind_rl).setOnClickListener(this);

		// A stand-alone view used only so its resetPassWord can clear the saved pattern before a
		// new one is set.
		final LocusPassWordView lpwv = new LocusPassWordView(this);
		
		setlock_tbtn = (ToggleButton)findViewById(R.id.setlock_tbtn);
		setlock_tbtn.setState(true);
		setlock_tbtn.setImageRes(R.drawable.togglebutton_on,R.drawable.togglebutton_off,R.drawable.button_toggle);
		setlock_tbtn.setOnChangedListener(new ToggleButton.OnChangedListener() {
			
			@Override
			public void OnChanged(ToggleButton toggle, boolean checkState) {
				// The toggle's new state and the saved "lock" flag pick the screen together: on
				// with no lock means set a pattern, anything else means unlock.
				if(checkState && !Ka360Config.shareOther(SettingActivity.this,"lock")){
					lpwv.resetPassWord("");
					Intent intentLock = new Intent();
					intentLock.setClass(SettingActivity.this, SetLockActivity.class);
					intentLock.putExtra("requestCode", 120);
					startActivityForResult(intentLock, 120);
					setlock_tbtn.getState(checkState);
				}else{
					Intent intentunLock = new Intent();
					intentunLock.setClass(SettingActivity.this, UnlockActivity.class);
					intentunLock.putExtra("requestCode", 119);
					startActivityForResult(intentunLock, 119);
					// The change row is hidden at once here; onActivityResult shows it again if
					// unlocking does not return 119.
					findViewById(R.id.updatelock_rl).setVisibility(View.GONE);
					setlock_tbtn.getState(checkState);
				}
				
			}
		});
		//判断是否是设置和关闭密码
		if(Ka360Config.shareOther(this,"lock")){
			setlock_tbtn.setState(true);
			findViewById(R.id.updatelock_rl).setVisibility(View.VISIBLE);
		}else{
			setlock_tbtn.setState(false);
			findViewById(R.id.updatelock_rl).setVisibility(View.GONE);
		}
		
		//判断是否需要更新
		if(Ka360Helper.getChannelIc(this).contains(Constants.NO_UPDATE)){
			findViewById(R.id.update_rl).setVisibility(View.GONE);
		}
		
		String nowVersion = Ka360Helper.getPackageInfo(this).versionName;//获取当前版本
		String newVersion = Ka360Config.shareStringCardManager(this, "newVersion");//保存最新版本号
		// When no newer version has been saved, the marker keeps its layout visibility.
		if(newVersion!=null){
			if(compareVersion(newVersion, nowVersion) > 0){
				findViewById(R.id.update_image).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.update_image).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//判断是否取消密码
		if(Ka360Config.shareCardManager(getApplicationContext(), "UnLockActivity")==1){
			findViewById(R.id.updatelock_rl).setVisibility(View.GONE);
    		setlock_tbtn.getState(false);
			Ka360Config.editorCardManager(getApplicationContext(), "UnLockActivity",0);
		}
	};

	/** Compares dot-separated version strings by the leading number of each part. */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
			if (p.length() != q.length()) {
				return p.length() - q.length();
			}
			int c = p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			this.finish();
			break;

		case R.id.update_rl:
			new AppUpdateService(this,false).askAppUpdate(true);
			break;

		case R.id.updatelock_rl:
			Intent intentLock = new Intent();
			intentLock.setClass(this, SetLockActivity.class);
			// Request 110 asks SetLockActivity for change mode; its result is not handled in
			// onActivityResult.
			intentLock.putExtra("requestCode", 110);
			startActivityForResult(intentLock, 110);
			break;
		case R.id.share_rl:
			String share = getResources().getString(R.string.sinashare);
			ArticleShareDialog sharedialog = new ArticleShareDialog(this, share,true);
			sharedialog.show();
			break;
		case R.id.faceback_rl:
			startActivity(new Intent(this,FaceBackActivity.class));
			break;
		case R.id.help_rl:
			startActivity(new Intent(this,HelpActivity.class));
			break;
		case R.id.about_rl:
			startActivity(new Intent(this,AboutActivity.class));
			break;
		case R.id.remind_rl:
			startActivity(new Intent(this,RemindActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// A result other than 120 (back or title button) means no pattern was saved, so the toggle
		// returns to off.
		case 120:
			if (resultCode == 120) {// 设置成功
				findViewById(R.id.updatelock_rl).setVisibility(View.VISIBLE);
				Ka360Config.editorOther(this, "lock", true);
			} else {
				((ToggleButton)findViewById(R.id.setlock_tbtn)).setState(false);
			}
			break;
		case 119:
			// A failed or cancelled unlock restores the toggle and the change row, since the lock
			// is still in force.
			if (resultCode == 119) {// 关闭成功
				findViewById(R.id.updatelock_rl).setVisibility(View.GONE);
				Ka360Config.editorOther(this, "lock", false);
			} else {
				((ToggleButton)findViewById(R.id.setlock_tbtn)).setState(true);
				findViewById(R.id.updatelock_rl).setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

	}

}
