/*
 * Lets the user edit the remark of one record, identified by the uddg_id passed in the launching
 * intent along with its current text and list position. Saving rejects empty text and sends the
 * new remark with ApiClient.dataEditor on a pool thread. On result 0 it returns result code 100
 * with the position and new remark so the caller can update that row. The back key and the left
 * title button close the screen without a result.
 */
package cn.pelmevia.cardmanager.ui.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

/**
 * 
 * 描述：修改标签
 * 
 * 
 */
public class RemarkActivity extends Ka360Activity implements View.OnClickListener {

    private EditText remark_edit;
    /**
     * Record id, current remark and list position come from the launching intent; they stay null,
     * null and 0 when the intent has no extras.
     */
    private String uddg_id;
    private String uddg_descr;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copy_remark);

        if (getIntent().getExtras() != null) {
            uddg_id = getIntent().getExtras().getString("uddg_id");
            uddg_descr = getIntent().getExtras().getString("uddg_descr");
            position = getIntent().getExtras().getInt("position");
        }

        Button t_left = (Button) findViewById(R.id.t_left);
        t_left.setVisibility(View.VISIBLE);
        t_left.setOnClickListener(this);

        Button t_center = (Button) findViewById(R.id.t_center);
        t_center.setVisibility(View.VISIBLE);
        t_center.setText(R.string.copy);

        remark_edit = (EditText) findViewById(R.id.remark_edit);
        findViewById(R.id.remark_btn).setOnClickListener(this);
        remark_edit.setText(uddg_descr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.t_left:
            RemarkActivity.this.finish();
            break;
        case R.id.remark_btn:
            String data = remark_edit.getText().toString();
            if (checkData(data)) {
                sendRequest(uddg_id, data);
            }
            break;
        }
    }

    /**
     * Shows a loading dialog during the call and dismisses it on every path; a non-zero result or
     * an exception shows the no-network message and keeps the screen open.
     */
    private void sendRequest(final String uddg_id, final String uddg_descr) {
        final Handler mHandler = new Handler();
        final AlertDialog dialog = Ka360Helper.showLoading(this);
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    final Result result = ApiClient.dataEditor(RemarkActivity.this, uddg_id, uddg_descr);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getResult() == 0) {
                                Intent intent = new Intent();
                                intent.putExtra("position", position);
                                intent.putExtra("uddg_descr", uddg_descr);
                                // The result is set before finish so the caller receives code 100
                                // with the position and remark; the toast is shown after finish,
                                // using this activity as its context.
                                setResult(100, intent);
                                RemarkActivity.this.finish();
                                Ka360Toast.toast(RemarkActivity.this,
                                        getResources().getString(R.string.bz_sucess));
                            } else {
                                Ka360Toast.toast(
                                        RemarkActivity.this,
                                        getResources().getString(
                                                R.string.discount_explain_no_netconnect));
                            }
                            dialog.dismiss();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Ka360Toast.toast(
                                    RemarkActivity.this,
                                    getResources().getString(
                                            R.string.discount_explain_no_netconnect));
                        }
                    });
                }
            }
        };

        ThreadPoolUtils.execute(run);
    }

    /**
     * 
     * 功能：检查数据，保证数据格式和完整性
     * 
     * @param data
     * @return
     */
    private boolean checkData(String data) {
        // Only emptiness is checked, as judged by StringUtils.isNotEmpty; an empty remark shows a
        // toast and returns false.
        boolean boo = true;
        if (!StringUtils.isNotEmpty(data)) {
            Ka360Toast.toast(RemarkActivity.this,
                    RemarkActivity.this.getResources().getString(R.string.remark_no_data));
            boo = false;
        }
        return boo;
    }

    /**
     * The back key finishes directly instead of passing to the superclass; other keys keep the
     * default handling and its return value.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

}
