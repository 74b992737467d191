/*
 * Shows two lists of personal loan sites (site type 3): brand 0 rows in one ListView and brand 1
 * rows in the other, each bound and made clickable through GetCardActivity.showSites, so a tap
 * opens that site in WebViewActivity. The left title button closes the screen.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

/**
 * 个人贷款：银行贷款与第三方贷款网站（T_KB_BANK_WEBSITE 站点类型 3，品牌 0 银行、1 第三方）
 */
public class PersonLoanActivity extends Ka360Activity implements View.OnClickListener {

	/** 站点类型：个人贷款 */
	private static final int SITE_LOAN = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_person_loan);

		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.server_personloan);

		DBHelper dbhelper = DBHelper.getInstance(this);
		// Each list gets its own adapter and click listener over its own query result, so
		// positions never mix between the two lists.
		GetCardActivity.showSites(this, (ListView) findViewById(R.id.listview_person),
				dbhelper.queryBankWebSiteTitle(SITE_LOAN, 0));
		GetCardActivity.showSites(this, (ListView) findViewById(R.id.listview_person_third),
				dbhelper.queryBankWebSiteTitle(SITE_LOAN, 1));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.t_left) {
			finish();
		}
	}
}
