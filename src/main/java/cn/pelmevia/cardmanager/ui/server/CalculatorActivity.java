/*
 * Shows a grid of calculator entries: onCreate reveals the title bar's left button, sets the
 * center title, and fills the grid from the calculator_list string array through
 * CalculatorAdapter, which is also handed the grid itself. Tapping the left button closes the
 * screen.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.CalculatorAdapter;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

/**
 * 生活服务：计算器显示页
 */
public class CalculatorActivity extends Ka360Activity implements
		OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_calculator);

		Button t_left = (Button) this.findViewById(R.id.t_left);
		t_left.setVisibility(View.VISIBLE);
		t_left.setOnClickListener(this);
		Button t_center = (Button) this.findViewById(R.id.t_center);
		t_center.setVisibility(View.VISIBLE);
		t_center.setText(R.string.server_js_more);
		
		// 数据列表
		GridView cal_grid = (GridView) findViewById(R.id.cal_grid);

		String[] calculator_list = getResources().getStringArray(
				R.array.calculator_list);
		CalculatorAdapter adapter = new CalculatorAdapter(this,
				calculator_list, cal_grid);
		cal_grid.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the left title button is registered with this listener, so it is the only id
		// handled.
		case R.id.t_left:
			finish();
			break;
		}
	}

}
