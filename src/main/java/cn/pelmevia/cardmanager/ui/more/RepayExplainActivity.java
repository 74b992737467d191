/*
 * Shows an explanation screen with an agreement checkbox and tells the caller how the user left
 * it. The back title button and the hardware back key both finish with RESULT_CANCELED. The next
 * button finishes with result code 1, and it first stores the "repayExplainAgreed" preference as
 * true only when the box is ticked. Every exit uses the same tran_pre_in/tran_pre_out transition.
 */
package cn.pelmevia.cardmanager.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

public class RepayExplainActivity extends Ka360Activity implements View.OnClickListener{
	private CheckBox agreeCheckBox;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_explain);
        initViews();
    }
    
    private void initViews(){
    	Button titleLeft = (Button) findViewById(R.id.t_left);
        titleLeft.setVisibility(View.VISIBLE);
        titleLeft.setOnClickListener(this);
        Button tvTitle = (Button) findViewById(R.id.t_center);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(ResourceUtils.getString(getApplicationContext(), R.string.repay_explain_title));
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_repay_explain);
        
        findViewById(R.id.btn_repay_explain_next).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			setResult(Activity.RESULT_CANCELED);
			finish();
            overridePendingTransition(R.anim.tran_pre_in,
                    R.anim.tran_pre_out);
			break;
		case R.id.btn_repay_explain_next:
			// An unticked box leaves the stored preference as it is, so an earlier agreement is
			// never cleared here, and the caller still gets result 1 either way.
			if(agreeCheckBox.isChecked()){
	        	UserSession.setPrefBoolean(getApplicationContext(), "repayExplainAgreed", true);
	        } 
			// Result 1 is the value of RESULT_FIRST_USER and differs from RESULT_CANCELED (0), so
			// the caller can tell the next button apart from backing out.
			setResult(1);
			finish();
            overridePendingTransition(R.anim.tran_pre_in,
                    R.anim.tran_pre_out);
			break;
		default:
			break;
		}
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of a back press ends the screen, so the matching key-up does not
        // finish it a second time. The event is still passed to super afterwards.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
        	setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.tran_pre_in,
                    R.anim.tran_pre_out);
        }
        return super.dispatchKeyEvent(event);
    }

}
