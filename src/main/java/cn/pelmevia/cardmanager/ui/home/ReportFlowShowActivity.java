/*
 * Explains how report updates work and links to four detail pages. It returns result 1 when the
 * user confirms and result 0 when they back out. Checking the box before confirming stores the
 * reportFlowShown preference as true.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

/**
 * 报告更新流程说明页面
 */
public class ReportFlowShowActivity extends Ka360Activity implements View.OnClickListener {

    /**
     * Read only when the confirm button is pressed.
     */
    private CheckBox selectCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_flow_exp);

        Button btnLeft = (Button) findViewById(R.id.t_left);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
        Button btnCenter = (Button) findViewById(R.id.t_center);
        btnCenter.setVisibility(View.VISIBLE);
        btnCenter.setText(ResourceUtils.getString(getApplicationContext(), R.string.report_update_explain));

        RelativeLayout safeLayout = (RelativeLayout)findViewById(R.id.rl_safe);
        RelativeLayout ebankLayout = (RelativeLayout)findViewById(R.id.rl_ebank);
        RelativeLayout needLayout = (RelativeLayout)findViewById(R.id.rl_need);
        RelativeLayout supportLayout = (RelativeLayout)findViewById(R.id.rl_support);
        safeLayout.setOnClickListener(this);
        ebankLayout.setOnClickListener(this);
        needLayout.setOnClickListener(this);
        supportLayout.setOnClickListener(this);

        selectCheckBox = (CheckBox)findViewById(R.id.select_check);

        Button okBtn = (Button)findViewById(R.id.btn);
        okBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The four row clicks open detail pages on top of this one without finishing it, so the
        // user comes back here afterwards.
        switch (v.getId()) {
            case R.id.rl_safe:
                Intent safeIntent = new Intent(this, SSLActivity.class);
                startActivity(safeIntent);
                this.overridePendingTransition(R.anim.tran_next_in,R.anim.tran_next_out);
                break;
            case R.id.rl_support:
                Intent supportIntent = new Intent(this, SupportCreditBillActivity.class);
                startActivity(supportIntent);
                this.overridePendingTransition(R.anim.tran_next_in,R.anim.tran_next_out);
                break;
            case R.id.rl_ebank:
                Intent ebankIntent = new Intent(this, SupportEbankActivity.class);
                startActivity(ebankIntent);
                this.overridePendingTransition(R.anim.tran_next_in,R.anim.tran_next_out);
                break;
            case R.id.rl_need:
                Intent needIntent = new Intent(this, DredgeCreditBillActivity.class);
                startActivity(needIntent);
                this.overridePendingTransition(R.anim.tran_next_in,R.anim.tran_next_out);
                break;
            case R.id.btn:
                // Only a checked box writes the flag; confirming without it still sets result 1
                // but stores nothing, leaving any earlier value in place.
                if(selectCheckBox.isChecked()){
                    UserSession.setPrefBoolean(getApplicationContext(), "reportFlowShown", true);
                } 
                setResult(1);
                finish();
                this.overridePendingTransition(R.anim.tran_next_in,R.anim.tran_next_out);
                break;
            case R.id.t_left:
                // The title-bar back button returns 0 and finishes without setting a transition
                // animation.
                setResult(0);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key down sets result 0 and finishes; the event is then still handed to super, whose
        // answer is returned.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            setResult(0);
            finish();
            this.overridePendingTransition(R.anim.tran_pre_in,R.anim.tran_pre_out);

        }
        return super.dispatchKeyEvent(event);
    }

}
