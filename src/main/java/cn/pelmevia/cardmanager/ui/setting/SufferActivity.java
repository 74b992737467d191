/*
 * Shows a fixed help page whose title button closes it.
 */
package cn.pelmevia.cardmanager.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

public class SufferActivity extends Ka360Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_help_suffer);
		Button t_left = (Button) findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.help_suffer);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			this.finish();
			break;
		}
	}
}
