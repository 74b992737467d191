/*
 * Lets the user pick an asset kind to add, either a debit card, a credit card or one of two
 * account logins, and passes the outcome back to the caller. Each choice button checks the stored
 * user id. Without one, it remembers the choice in selectedAssetType and opens LoginActivity with
 * request 110, and onActivityResult resumes that choice after RESULT_OK. The child screens use
 * requests 602, 603 and 604. A child that answers with its own request code makes this screen
 * finish with result 601 and the child's data. A "WealthTab" extra can hide options or jump
 * straight to a login, and it makes the cancelling paths finish with 801. onCreate also starts a
 * background fetch that caches asset state.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.bean.AssetState;
import cn.pelmevia.cardmanager.service.MessageService;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.util.DrawableTint;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AddAssetOptionActivity extends Ka360Activity implements View.OnClickListener {
	/**
	 * Set whenever a non-empty "WealthTab" extra arrives. While true, the back button and
	 * cancelled child screens finish with result 801 instead of leaving this screen open or
	 * closing with the default result.
	 */
	private boolean fromWealthTab = false;
	private HashMap<String, String> eventParams;
	/**
	 * 0 is debit, 1 is credit, 2 is the zfb button and 3 is the yeb button, matching the branches
	 * in onActivityResult.
	 */
	private int selectedAssetType; // 登录后要添加的资产类型
	int mode=1;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_asset_option_wallet);
		Button titleLeft = (Button) findViewById(R.id.t_left);
    	titleLeft.setVisibility(View.VISIBLE);
    	titleLeft.setOnClickListener(this);
		Button tvTitle = (Button) findViewById(R.id.t_center);
		tvTitle.setText("选择资产");
		findViewById(R.id.but_credit_add_asset).setOnClickListener(this);
		findViewById(R.id.but_debit_add_asset).setOnClickListener(this);
		findViewById(R.id.but_yeb_add_asset).setOnClickListener(this);
		findViewById(R.id.but_zfb_add_asset).setOnClickListener(this);
		ImageView ivAuto = (ImageView) findViewById(R.id.iv_sms_scan);
    	ivAuto.setOnClickListener(this);
    	setIconBackground(ivAuto, R.drawable.more_sms_scan);
		// For example, WealthTab "alifund" acts like a tap on the yeb button: a logged-in user
		// goes straight to AlifundLoginActivity (603) and a logged-out one to LoginActivity (110).
		// "bank" only hides the two account rows, and any other non-empty value only sets
		// fromWealthTab.
		if(getIntent().getExtras()!=null){
			String wealthTab=getIntent().getStringExtra("WealthTab");
			if(StringUtils.isNotEmpty(wealthTab)){
				fromWealthTab=true;
			}
			if("bank".equals(wealthTab)){
				findViewById(R.id.ll_alifund).setVisibility(View.GONE);
				findViewById(R.id.ll_alipay).setVisibility(View.GONE);
			}else if("alifund".equals(wealthTab)){
				onClick(findViewById(R.id.but_yeb_add_asset));//理财--余额宝 直接跳到余额宝登录界面
			}else if("alipay".equals(wealthTab)){
				onClick(findViewById(R.id.but_zfb_add_asset));//理财--支付宝 直接调到支付宝登录界面
			}
		}
		loadStateList();
	}
	
    /**
     * Tints a mutated drawable with the image_selector colour state list in DARKEN mode, so the
     * tint does not spread to other places that use the same drawable resource.
     */
    private void setIconBackground(ImageView v, int resourceId) {
        v.setBackgroundDrawable(
                DrawableTint.tint(
                        getResources().getDrawable(resourceId).mutate(),
                        getResources().getColorStateList(R.drawable.image_selector),
                        PorterDuff.Mode.DARKEN
                )
        );
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			// Result 801 is set only when the screen was opened from a wealth tab; otherwise it
			// closes with the default result.
			if(fromWealthTab){
				setResult(801);
			}
			finish();
			break;
		case R.id.but_debit_add_asset:// 借记卡
			Intent zhengjian0 = new Intent();
			// TextUtils.isEmpty treats null and "" alike, so a missing user id counts as logged
			// out. The choice is remembered so the login result can continue it.
			if (TextUtils.isEmpty(UserSession.getUserId(this))) {
				selectedAssetType = 0;
				zhengjian0.setClass(this, LoginActivity.class);
				zhengjian0.putExtra("requestCode", 110);
				Ka360Toast.toast(getApplicationContext(), ResourceUtils.getString(getApplicationContext(), R.string.please_login));
				startActivityForResult(zhengjian0, 110);
			} else {
				zhengjian0.setClass(this, BankListActivity.class);
				zhengjian0.putExtra("cardtype", 0);
				// Debit and credit share request 602, and only the "cardtype" extra (0 or 1) tells
				// BankListActivity which one was chosen.
				startActivityForResult(zhengjian0, 602);
				eventParams=new HashMap<String, String>();
				eventParams.put("value", "借记卡");
				MobclickAgent.onEvent(this, "添加账户_选择资产", eventParams);
			}
			break;
		case R.id.but_credit_add_asset:// 信用卡
			Intent zhengjian = new Intent();
			if (TextUtils.isEmpty(UserSession.getUserId(this))) {
				selectedAssetType = 1;
				zhengjian.setClass(this, LoginActivity.class);
				zhengjian.putExtra("requestCode", 110);
				Ka360Toast.toast(getApplicationContext(), ResourceUtils.getString(getApplicationContext(), R.string.please_login));
				startActivityForResult(zhengjian, 110);
			} else {
				zhengjian.setClass(this, BankListActivity.class);
				zhengjian.putExtra("cardtype", 1);
				startActivityForResult(zhengjian, 602);
				eventParams=new HashMap<String, String>();
				eventParams.put("value", "信用卡");
				MobclickAgent.onEvent(this, "添加账户_选择资产", eventParams);
			}
			break;
		case R.id.but_yeb_add_asset:// 余额宝
			Intent zhengjian2 = new Intent();
			if (TextUtils.isEmpty(UserSession.getUserId(this))) {
				selectedAssetType = 3;
				zhengjian2.setClass(this, LoginActivity.class);
				zhengjian2.putExtra("requestCode", 110);
				Ka360Toast.toast(getApplicationContext(), ResourceUtils.getString(getApplicationContext(), R.string.please_login));
				startActivityForResult(zhengjian2, 110);
			} else {
				zhengjian2.setClass(this, AlifundLoginActivity.class);
				startActivityForResult(zhengjian2, 603);
				eventParams=new HashMap<String, String>();
				eventParams.put("value", "余额宝");
				MobclickAgent.onEvent(this, "添加账户_选择资产_余额宝", eventParams);
			}
			break;
		case R.id.but_zfb_add_asset:// 支付宝
			Intent zhengjian3 = new Intent();
			if (TextUtils.isEmpty(UserSession.getUserId(this))) {
				selectedAssetType = 2;
				zhengjian3.setClass(this, LoginActivity.class);
				zhengjian3.putExtra("requestCode", 110);
				Ka360Toast.toast(getApplicationContext(), ResourceUtils.getString(getApplicationContext(), R.string.please_login));
				startActivityForResult(zhengjian3, 110);
			} else {
				zhengjian3.setClass(this, AlipayLoginActivity.class);
				startActivityForResult(zhengjian3, 604);
				eventParams=new HashMap<String, String>();
				eventParams.put("value", "支付宝");
				MobclickAgent.onEvent(this, "添加账户_选择资产_支付宝", eventParams);
			}
			break;
		case R.id.iv_sms_scan: {
				// Starts the SMS scan without leaving this screen or setting a result.
				MessageService.getInstance(this).startSmsScan();
				break;
		}
		}
	}
	
	/**
	 * Fetches asset state in the background and caches it under "stateList" only when the response
	 * code is 0. With no network or on Ka360Exception nothing is cached and the old cache stays.
	 */
	private void loadStateList() {
        // The work runs on the shared pool rather than the UI thread, and the Runnable keeps a
        // reference to this activity as its context until the request returns.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (Ka360Helper.checkNetworkInfo(AddAssetOptionActivity.this)) {
                    try {
                        AssetState response = ApiClient.fetchAssetState(AddAssetOptionActivity.this);
                        if (response.getCode() == 0) {
                            CacheUtils.save(AddAssetOptionActivity.this, "stateList", response);
                        }
                    } catch (Ka360Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 110:// 请求登录中
			switch (resultCode) {
			case Activity.RESULT_OK:// 登录成功，进入所选资产的添加界面
				Intent zhengjian = new Intent();
				// Replays the remembered choice with the same request codes the buttons use. A
				// value outside 0–3 starts nothing, and the screen stays open.
				if (selectedAssetType == 0) {
					zhengjian.setClass(this, BankListActivity.class);
					zhengjian.putExtra("cardtype", 0);
					startActivityForResult(zhengjian, 602);
				} else if (selectedAssetType == 1) {
					zhengjian.setClass(this, BankListActivity.class);
					zhengjian.putExtra("cardtype", 1);
					startActivityForResult(zhengjian, 602);
				} else if (selectedAssetType == 2) {
					zhengjian.setClass(this, AlipayLoginActivity.class);
					startActivityForResult(zhengjian, 604);
				} else if (selectedAssetType == 3) {
					zhengjian.setClass(this, AlifundLoginActivity.class);
					startActivityForResult(zhengjian, 603);
				}
				break;
			default:// 用户未登录，维持原样
				// A login that does not return RESULT_OK leaves the choice screen open, unless it
				// was opened from a wealth tab, in which case it closes with 801.
				if(fromWealthTab){
					setResult(801);
					finish();
				}
				break;
			}
			break;
		
		case 602:// 请求添加借记卡 (0，借记卡，1，信用卡)
		case 603:// 请求添加支付宝(余额宝) (3)
		case 604:// 请求添加支付宝(支付宝) (2)
			// Each child reports success by echoing its own request code; for example,
			// AlifundLoginActivity finishes with 603 for request 603. The child's data, including
			// any extras it added, is passed on with result 601.
			if (resultCode == requestCode) {
				setResult(601, data);
				finish();
			} else {
				if(fromWealthTab){
					setResult(801);
					finish();
				}
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the four icon backgrounds before teardown and then asks for a garbage collection.
		findViewById(R.id.iv_pay).setBackgroundResource(0);
		findViewById(R.id.iv_yeb).setBackgroundResource(0);
		findViewById(R.id.iv_jjk).setBackgroundResource(0);
		findViewById(R.id.iv_xyk).setBackgroundResource(0);
	    System.gc();
	    super.onDestroy();
	}

}
