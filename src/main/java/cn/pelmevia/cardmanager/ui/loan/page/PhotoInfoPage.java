/*
 * Basic info page for name, ID number, mobile, city and ID photos. The text fields go in through
 * bindData and come out through collectInfo, while the city and the photos change info directly.
 * The hosting LoanInfoActivity passes the chosen Zone to setZone and calls the upload methods
 * around its upload. The page starts the city list (9005), album (1) and camera (2) from that host
 * activity, so their results arrive there and not here.
 */
package cn.pelmevia.cardmanager.ui.loan.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.UserInfo2;
import cn.pelmevia.cardmanager.model.UserInfo2.Zone;
import cn.pelmevia.cardmanager.ui.loan.AlbumActivity;
import cn.pelmevia.cardmanager.ui.loan.CityListActivity;
import cn.pelmevia.cardmanager.ui.loan.InfoPage;
import cn.pelmevia.cardmanager.ui.loan.LoanInfoActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 基本信息: 姓名、身份证号、手机、所在城市(CityListActivity, 请求 9005)和证件照片
 * (相册 AlbumActivity 请求 1, 拍照请求 2; LoanInfoActivity 上传后交回照片地址)
 */
public class PhotoInfoPage extends InfoPage implements View.OnClickListener {

	/**
	 * Null until options arrive; tapping the city row does nothing until then.
	 */
	private ArrayList<Zone> zones;

	public PhotoInfoPage(Activity activity, String title) {
		super(activity, title, R.layout.page_photo_info);
		view.findViewById(R.id.ll_zone).setOnClickListener(this);
		view.findViewById(R.id.but_album).setOnClickListener(this);
		view.findViewById(R.id.but_camera).setOnClickListener(this);
	}

	@Override
	public void bindData(UserInfo2 userInfo, AccountInfo2 info) {
		super.bindData(userInfo, info);
		if (userInfo != null) {
			zones = userInfo.getZoneList();
		}
		setText(R.id.et_name, this.info.getName());
		setText(R.id.et_idcard, this.info.getIdNumber());
		setText(R.id.et_phone_num, this.info.getMobile());
		setOption(R.id.tv_zone, this.info.getRegion());
		// Shows how many photos info already holds, for example 2 after two earlier uploads.
		showPhotos(activity.getString(R.string.photo_count, this.info.getPhotos().size()));
	}

	@Override
	public AccountInfo2 collectInfo() {
		info.setName(getText(R.id.et_name));
		info.setIdNumber(getText(R.id.et_idcard));
		info.setMobile(getText(R.id.et_phone_num));
		return info;
	}

	public void setZone(Zone zone) {
		info.setZoneId(zone.getId());
		info.setRegion(zone.getName());
		setOption(R.id.tv_zone, zone.getName());
	}

	public void onUploadStart() {
		showPhotos(activity.getString(R.string.up_photo));
	}

	public void onUploadSuccess(ArrayList<String> urls) {
		// Appends to the existing list, so uploads add up and the count shown is the running
		// total.
		info.getPhotos().addAll(urls);
		showPhotos(activity.getString(R.string.photo_count, info.getPhotos().size()));
	}

	public void onUploadFailed() {
		showPhotos(activity.getString(R.string.photo_failed));
	}

	private void showPhotos(String text) {
		setText(R.id.tv_photo_state, text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_zone:
			if (zones != null) {
				Intent intent = new Intent(activity, CityListActivity.class);
				intent.putExtra("zoneList", zones);
				activity.startActivityForResult(intent, 9005);
			}
			break;
		case R.id.but_album:
			activity.startActivityForResult(new Intent(activity, AlbumActivity.class), 1);
			break;
		case R.id.but_camera:
			// The timestamp in the file name keeps each camera shot separate in the external cache
			// directory.
			File photo = new File(activity.getExternalCacheDir(), "loan_" + System.currentTimeMillis() + ".jpg");
			((LoanInfoActivity) activity).setPendingPhotoPath(photo.getAbsolutePath());
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			activity.startActivityForResult(camera, 2);
			break;
		}
	}
}
