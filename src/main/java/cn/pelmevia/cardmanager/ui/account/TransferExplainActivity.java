/*
 * Shows the details of one transfer record. onCreate reads the transfer id and the origin from the
 * Intent. It then either shows the no-network panel with its animation or calls sendRequest, which
 * fetches the record on a pool thread and posts the result back to the main thread through a
 * Handler. On success showData fills the status, amount, fee, payer, payee, serial and time views,
 * and stores the code that the status image later appends to a local help page URL. The title
 * button and the back key both go through finish, which opens FrameActivity first when the origin
 * is ACCOUNT_TRANSFER_HISTORY.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.TransferExplainHistory;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.WebViewActivity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.text.DecimalFormat;

/**
 * 交易记录详情
 */
public class TransferExplainActivity extends Ka360Activity implements View.OnClickListener {

	//交易对应id
	private String transferId;
	/**
	 * Code from the last loaded record, set by showData and read by onClick as the URL fragment;
	 * it stays null until a load succeeds.
	 */
	private String code;
	/**
	 * Replaced in onCreate by getStringExtra, which returns null when the extra is absent; finish
	 * compares with the constant first, so null is handled.
	 */
	private String from = "";
	/**
	 * Frame animation of the no-network image, started each time the error panel is shown (offline
	 * start, non-zero result or exception).
	 */
	private AnimationDrawable animationsacn;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_transfer_explain);
		//——————————title bar 按钮————
		Button t_left = (Button)findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button)findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.account_transfer_explain);
		
		// The id is read only when extras exist; otherwise it stays null and is passed as is to
		// sendRequest.
		if (getIntent().getExtras() != null) {
			transferId = getIntent().getStringExtra("transferId");
		}
		from = getIntent().getStringExtra("from");
		findViewById(R.id.transfer_state_image).setOnClickListener(this);
		
		findViewById(R.id.no_network).setVisibility(View.GONE);
		ImageView imageView_no = (ImageView)findViewById(R.id.imageView_no);
		findViewById(R.id.no_network_image).setOnClickListener(this);
		imageView_no.setImageResource(R.drawable.nonetwork);
		// The cast requires the nonetwork drawable to be an AnimationDrawable, because start() is
		// called on it in several places.
		animationsacn= (AnimationDrawable) imageView_no.getDrawable();
		// Offline, no request is made; the user retries by tapping no_network_image, which
		// rechecks the network in onClick.
		if (!Ka360Helper.checkNetworkInfo(this)) {
			findViewById(R.id.scrollview).setVisibility(View.GONE);
			findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			animationsacn.start();
		} else {
			sendRequest(transferId);	
		}
	}
	
	private void sendRequest(final String transferId) {
		// The Handler is created on the main thread (onCreate and onClick both run there), so the
		// posted runnables can safely touch views.
		final Handler mHandler = new Handler();
		// The loading dialog is dismissed on every outcome: success, non-zero result and
		// exception.
		final AlertDialog dialog = Ka360Helper.showLoading(this);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final TransferExplainHistory transferExplain = ApiClient.transferExplainHistoryRequest(TransferExplainActivity.this,transferId);
					mHandler.post(new Runnable() {
						public void run() {
							// Only result 0 counts as success; any other value gets the same toast
							// and error panel as a thrown exception.
							if(transferExplain.getResult() == 0){
								showData(transferExplain);
								findViewById(R.id.no_network).setVisibility(View.GONE);
								findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
							}else{
								Ka360Toast.toast(TransferExplainActivity.this,
										getResources().getString(R.string.findback_else));
								findViewById(R.id.scrollview).setVisibility(View.GONE);
								findViewById(R.id.no_network).setVisibility(View.VISIBLE);
								animationsacn.start();
							}
							dialog.dismiss();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							Ka360Toast.toast(TransferExplainActivity.this,
									getResources().getString(R.string.findback_else));
							findViewById(R.id.scrollview).setVisibility(View.GONE);
							findViewById(R.id.no_network).setVisibility(View.VISIBLE);
							animationsacn.start();
						}
					});
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
			//代表转账失败
		case R.id.transfer_state_image:
			Intent in = new Intent();
			in.putExtra("url", "file:///android_asset/transferbreak/transferbreak.html#"+code);
			in.putExtra("title", "转账失败原因");
			in.setClass(this, WebViewActivity.class);
			startActivity(in);
			break;
		case R.id.no_network_image:
			if (!Ka360Helper.checkNetworkInfo(this)) {
				Ka360Toast.toast(getApplicationContext(), getResources()
						.getString(R.string.webview_no_show));
			} else {
				sendRequest(transferId);
			}
			break;
		default:
			break;
		}
		
	}

	private void showData(TransferExplainHistory explain) {
		
		// 转账状态 、成功 、失败、进行中
		TextView transfer_state_s = (TextView) findViewById(R.id.transfer_state_s);
		// The status is matched against localized string resources, so the server text must equal
		// the app string exactly. Only the failure string shows the status image, and an unmatched
		// status keeps the default text colour.
		String statusDesc = explain.getTransStatusDesc();
		if(ResourceUtils.getStrResource(this, R.string.account_transfer_failure).equals(statusDesc)){
			findViewById(R.id.transfer_state_image).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.transfer_state_image).setVisibility(View.GONE);
		}
		
		if(ResourceUtils.getStrResource(this, R.string.account_transfer_scuess).equals(statusDesc)){
			transfer_state_s.setTextColor(ResourceUtils.getColorResource(this, R.color.transfer_sucess));
		}else if(ResourceUtils.getStrResource(this, R.string.account_transfer_failure).equals(statusDesc)){
			transfer_state_s.setTextColor(ResourceUtils.getColorResource(this, R.color.transfer_failure));
		}else if(ResourceUtils.getStrResource(this, R.string.account_transfer_progress).equals(statusDesc)){
			transfer_state_s.setTextColor(ResourceUtils.getColorResource(this, R.color.transfer_progress));
		}
		transfer_state_s.setText(statusDesc);
		
		//转账金额
		TextView transfer_money = (TextView) findViewById(R.id.transfer_money);
		//转账手续费
		TextView transfer_fee = (TextView) findViewById(R.id.transfer_fee);
		// "#0.00" always gives two decimals and at least one integer digit: 5 becomes "5.00",
		// 1234.5 becomes "1234.50", 0.456 becomes "0.46". The fee is not passed through this
		// formatter and goes into the same template as is.
		DecimalFormat formater = new DecimalFormat("#0.00");
		String data = ResourceUtils.getStrResource(this, R.string.account_data);
		String data_money = String.format(data, formater.format(explain.getAmount()));
		String data_fee = String.format(data, explain.getFee());
		transfer_money.setText(data_money);
		transfer_fee.setText(data_fee);
		
		//付款方信息
		TextView transfer_players = (TextView) findViewById(R.id.transfer_players);
		TextView transfer_players_bank = (TextView) findViewById(R.id.transfer_players_bank);
		TextView transfer_players_banknum = (TextView) findViewById(R.id.transfer_players_banknum);
		transfer_players.setText(explain.getOutUserName());
		transfer_players_bank.setText(explain.getOutBankName());
		transfer_players_banknum.setText(explain.getPayAccountCard());
		
		
		//收款方信息
		TextView transfer_manner = (TextView) findViewById(R.id.transfer_manner);
		TextView transfer_manner_bank = (TextView) findViewById(R.id.transfer_manner_bank);
		TextView transfer_manner_banknum = (TextView) findViewById(R.id.transfer_manner_banknum);
		transfer_manner.setText(explain.getInUserName());
		transfer_manner_bank.setText(explain.getInBankName());
		transfer_manner_banknum.setText(explain.getInAccountCard());

		//交易流水号
		TextView transfer_serials = (TextView) findViewById(R.id.transfer_serials);
		//转账时间
		TextView transfers_times = (TextView) findViewById(R.id.transfers_times);
		transfer_serials.setText(explain.getTransId());
		transfers_times.setText(explain.getTransTime());
		
		// Saved so a later tap on the failure image can open the help page anchored at this code.
		code = explain.getCode();
		
	}

	/**
	 * return 键
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// Handling back on ACTION_DOWN and calling finish directly means the hardware back key
		// also gets the origin check in finish; the up event and all other keys go to the
		// superclass.
		boolean flag = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	finish();
    		flag = true;
        } else {
        	flag = super.dispatchKeyEvent(event);
        }
		return flag;
    }

	/** 
	 *返回时执行的方法 从转账历史进入时跳转到 FrameActivity
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// With this origin FrameActivity is started before the screen closes. Any other origin,
		// including null, only closes the screen.
		if("ACCOUNT_TRANSFER_HISTORY".equals(from)){
			Intent i = new Intent(this,FrameActivity.class);
			startActivity(i);
		}
		super.finish();
	}
	
}
