/*
 * Shows the repayment explanation with two detail links and an agreement checkbox, and reports the
 * choice to RepayActivity through the result code. The next button returns 1, which lets
 * RepayActivity build its page, and it stores the repayExplainAgreed flag only when the box is
 * ticked, so this screen comes back next time if the box was left clear. The left button and the
 * back key return 0, which makes RepayActivity close as well.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;

import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

/**
 *
 * 信用卡管家支付说明
 */

public class RepayExplainActivity extends Ka360Activity
        implements OnClickListener {

    private CheckBox agreeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_explain);
        initViews();
    }

    private void initViews() {
        Button leftButton = (Button) findViewById(R.id.t_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        Button centerButton = (Button) findViewById(R.id.t_center);
        centerButton.setVisibility(View.VISIBLE);
        centerButton.setText(ResourceUtils.getString(getApplicationContext(),
						R.string.repay_explain_title));

        findViewById(R.id.rl_repay_explain_fuyou).setOnClickListener(this);
        findViewById(R.id.rl_repay_explain_support).setOnClickListener(this);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_repay_explain);
        findViewById(R.id.btn_repay_explain_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_repay_explain_fuyou:
                openExplain(1);
                break;
            case R.id.rl_repay_explain_support:
                openExplain(2);

                break;
            case R.id.btn_repay_explain_next:
                // This is the flag RepayActivity reads with UserSession.isEnabled to skip this
                // screen.
                if (agreeCheckBox.isChecked()) {
                    UserSession.setPrefBoolean(getApplicationContext(), "repayExplainAgreed", true);
                }
                // Result 1 is returned whether or not the box is ticked.
                setResult(1);
                finish();
                overridePendingTransition(R.anim.tran_next_in,
						R.anim.tran_next_out);
                break;
            case R.id.t_left:
                setResult(0);
                finish();
                overridePendingTransition(R.anim.tran_pre_in,
						R.anim.tran_pre_out);
                break;
            default:
                break;
        }
    }

    /**
     * Both explanation rows open TransferBankExplain and are told apart only by the state extra, 1
     * or 2.
     */
    private void openExplain(int state) {
        Intent intent = new Intent(this, TransferBankExplain.class);
        intent.putExtra("state", state);
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // Back key down returns the same 0 as the left button, and the event is still passed on to
        // super.
        if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK
                && ev.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(0);
            finish();
            overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
        }
        return super.dispatchKeyEvent(ev);
    }
}
