/*
 * Shows a static explanation screen with the server_transfer_bank_explain layout under the
 * TransferBankExplain title. The left title button is the only click it handles, and it closes the
 * screen.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

public class TransferBankExplain extends Ka360Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_transfer_bank_explain);

		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);

		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.TransferBankExplain);

	}
	
	/**
	 * Only t_left is registered with this listener here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			finish();
			break;

		default:
			break;
		}

	}

}
