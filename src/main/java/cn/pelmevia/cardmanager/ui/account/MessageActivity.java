/*
 * One activity serves two screens by swapping content views: a grid of banks built from
 * dbHelper.querySmsWD(), and one bank's messages built from queryBankSms. bankId records which
 * screen is showing. onBackPressed uses it together with from to choose between going back to the
 * grid and leaving. The from and isApp extras are read once in onCreate and also steer finish().
 */
package cn.pelmevia.cardmanager.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.MessageGridAdapter;
import cn.pelmevia.cardmanager.adapter.MessageSessionAdapter;
import cn.pelmevia.cardmanager.bean.BankSmsWD;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.FrameActivity;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.util.ArrayList;

/**
 * 消息中心: 按银行分组的银行短信, 点开一个银行看它的短信;
 * 由银行短信通知(from=BLAME_BANK_SMS)进入时直接打开该银行的短信
 */
public class MessageActivity extends Ka360Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private DBHelper dbHelper;
	private ArrayList<BankSmsWD> banks = new ArrayList<BankSmsWD>();
	private String from;
	/**
	 * Defaults to true when the extra is absent, so finish() opens FrameActivity only when a
	 * caller passes false explicitly.
	 */
	private boolean isApp;
	/** 当前显示的银行短信, -1为银行列表 */
	private int bankId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = DBHelper.getInstance(this);
		from = getIntent().getStringExtra("from");
		isApp = getIntent().getBooleanExtra("isApp", true);
		if ("BLAME_BANK_SMS".equals(from)) {
			// A missing bank_id falls back to 10, and the title is bank_name as given.
			showSession(getIntent().getIntExtra("bank_id", 10), getIntent().getStringExtra("bank_name"));
		} else {
			showBanks();
		}
	}

	/**
	 * 银行列表(每个银行的最新短信和未读数)
	 */
	private void showBanks() {
		bankId = -1;
		setContentView(R.layout.message_layout);
		initTitle(getResources().getString(R.string.message));
		// banks is refilled in place rather than replaced, because onItemClick indexes this same
		// list by grid position.
		banks.clear();
		banks.addAll(dbHelper.querySmsWD());
		GridView gridView = (GridView) findViewById(R.id.message_gv);
		gridView.setAdapter(new MessageGridAdapter(this, banks));
		gridView.setOnItemClickListener(this);
		// With zero banks the empty-state text is shown over the empty grid.
		findViewById(R.id.nomsg_tv).setVisibility(banks.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 一个银行的短信
	 */
	private void showSession(int bank_id, String bank_name) {
		bankId = bank_id;
		setContentView(R.layout.message_session);
		initTitle(bank_name);
		ListView listView = (ListView) findViewById(R.id.message_lv);
		listView.setAdapter(new MessageSessionAdapter(this, dbHelper.queryBankSms(bank_id)));
	}

	private void initTitle(String title) {
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BankSmsWD wd = banks.get(position);
		showSession(wd.getBank_id(), wd.getBank_name());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			onBackPressed();
			break;
		}
	}

	/**
	 * When the screen was opened from a bank-SMS notification, back always finishes, since the
	 * grid was never shown.
	 */
	@Override
	public void onBackPressed() {
		// 从银行列表点开的银行短信返回到银行列表
		if (bankId != -1 && !"BLAME_BANK_SMS".equals(from)) {
			showBanks();
		} else {
			finish();
		}
	}

	/**
	 * 应用没有运行时由通知经欢迎界面进入, 返回时进入主界面
	 */
	@Override
	public void finish() {
		if ("BLAME_BANK_SMS".equals(from) && !isApp) {
			// Runs on every way of leaving, including the title's back button, which goes through
			// onBackPressed.
			startActivity(new Intent(this, FrameActivity.class));
		}
		super.finish();
	}
}
