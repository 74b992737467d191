/*
 * Two-pane bank service screen. The left list shows every bank from a database cursor, and the
 * right list shows the service numbers of the selected bank. The first selection comes from the
 * intent's bank_id, or else from the first cursor row. Tapping a bank reads its id from the row
 * view's tag, then re-queries its service numbers. Those results are copied into the same
 * SparseArray the right adapter was built with, and both adapters are refreshed. The cursor lives
 * as long as the activity and is closed in onDestroy.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.LeftBankAdapter;
import cn.pelmevia.cardmanager.adapter.RightBankAdapter;
import cn.pelmevia.cardmanager.bean.BankCursor;
import cn.pelmevia.cardmanager.bean.BankServerSimple;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

/**
 * 银行页面
 *
 */
public class BankActivity extends Ka360Activity implements View.OnClickListener {
	private int bank_id;
	/**
	 * Shared with LeftBankAdapter for the whole life of the screen, and closed in onDestroy.
	 */
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_bank_layout);

		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);

		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.server_bank_title);

		bank_id = getIntent().getIntExtra("bank_id", 0);

		final DBHelper dbhelp = DBHelper.getInstance(this);
		//屏幕左侧Listview
		cursor = dbhelp.queryBankCursor();
		final LeftBankAdapter leftAdapter = new LeftBankAdapter(this, cursor);
		// 默认选择第一项，根据得到的bankid选择一项
		if (bank_id > 0) {
			// Counts rows until the id matches, e.g. bank_id 7 in the third row gives mPosition 2.
			// With no match, mPosition keeps the adapter's own value.
			int tempPos = 0;
			while (cursor.moveToNext()) {
				if (BankCursor.getBankId(cursor) == bank_id) {
					leftAdapter.mPosition = tempPos;
					break;
				}
				tempPos++;
			}
		} else {
			// 给bank_id赋初始值
			if (cursor.moveToNext()) {
				// With no bank_id given (0 or less), the first row's id is used. An empty cursor
				// leaves bank_id at 0.
				bank_id = BankCursor.getBankId(cursor);
			}
		}

		//bank_id指定_id 下的所有服务电话
		final SparseArray<BankServerSimple> bankServer = dbhelp.queryBankServerCusror(String.valueOf(bank_id));
		//右侧Listview
		final RightBankAdapter rightAdapter = new RightBankAdapter(this, bankServer, bank_id);
		final ListView subListView = (ListView) findViewById(R.id.subListView);
		//设置适配器
		subListView.setAdapter(rightAdapter);

		final ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(leftAdapter);
		//设置选中Item项
		listView.setSelection(leftAdapter.mPosition);
		//设置listview 的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//刷新界面
				leftAdapter.mPosition = position;
				leftAdapter.notifyDataSetChanged();
				//刷新右侧ListView
				bankServer.clear();
				// The tapped row's tag has to be an Integer bank id. The assignment also updates
				// the bank_id field used below.
				SparseArray<BankServerSimple> tempBss = dbhelp.queryBankServerCusror(String.valueOf(bank_id = (Integer) view.getTag()));
				int size = tempBss.size();
				for (int i = 0; i < size; i++) {
					int key = tempBss.keyAt(i);
					bankServer.put(key, tempBss.get(key));
				}
				// The adapter gets the new id before the refresh, so rows are drawn for the
				// selected bank.
				rightAdapter.setBank_id(bank_id);
				rightAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
	}
}
