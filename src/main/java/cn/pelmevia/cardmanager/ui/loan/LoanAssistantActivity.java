/*
 * Shows the assistant layout with a back button and a titled centre button in the top bar; the
 * back button finishes the activity.
 */
package cn.pelmevia.cardmanager.ui.loan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

public class LoanAssistantActivity extends Ka360Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_assistant);
		
		initViews();
	}

	private void initViews(){
		Button button = (Button) findViewById(R.id.t_left);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		
		button = (Button) findViewById(R.id.t_center);
		button.setVisibility(View.VISIBLE);
		button.setText(ResourceUtils.getString(this, R.string.assistant_title));
	}
	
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
