/*
 * Lets the user choose how to add an account for the bank passed in "bank": by email or by online
 * banking. The bank's login type picks the options shown: 0 shows only online banking, 1 only
 * email, 2 both, and any other value leaves the layout as inflated. Before either login screen
 * starts, the cached AssetState may redirect instead, given the bank code, 1, and 1 for email or 0
 * for online banking. A child result of 605 goes back up unchanged as 605 with its data.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.AssetState;
import cn.pelmevia.cardmanager.model.BankInfo;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 项目名称：cardmanager      <br>
 * 类说明：选择添加账户的方式      <br>
 */
public class CreditAddModeActivity extends Ka360Activity implements View.OnClickListener {
    private BankInfo bankInfo;
    private TextView bankNameView;
    private LinearLayout emailOption;
    private LinearLayout ebankOption;
    private AssetState loginRedirector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_add_mode);
		
        // Pads the title bar by the status bar height so its content sits below the status bar.
        findViewById(R.id.title_ll).setPadding(0, Ka360Helper.getStatusBarHeight(this), 0, 0);
        
        initViews();
        showBankInfo();
    }

    private void initViews() {
        Button backBtn = (Button) findViewById(R.id.t_left);
        bankNameView = (TextView) findViewById(R.id.tv_bankname_add_mode);
        emailOption = (LinearLayout) findViewById(R.id.ll_by_email);
        ebankOption = (LinearLayout) findViewById(R.id.ll_by_ebank);

        ImageView bycardtype = (ImageView) findViewById(R.id.riv_add_by_email);
        ImageView bysms = (ImageView) findViewById(R.id.riv_add_by_ebank);

        backBtn.setOnClickListener(this);
        bycardtype.setOnClickListener(this);
        bysms.setOnClickListener(this);
    }

    private void showBankInfo() {
        // The bank is read and shown only when extras exist; the cached redirector below is read
        // either way.
        if (getIntent().getExtras() != null) {
            bankInfo = (BankInfo) this.getIntent().getSerializableExtra("bank");

            bankNameView.setText(bankInfo.getName());
            
            // The white variant of the icon is looked up by appending "_w", e.g. an icon named
            // "bank_a" resolves "bank_a_w".
            Drawable topDrawable = getResources().getDrawable(Ka360Helper.getDrawable(this, bankInfo.getIcon() + "_w"));
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size before it is placed above the text.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
	    	bankNameView.setCompoundDrawables(null, topDrawable, null, null); 

            switch(bankInfo.getLoginType()) {
            	case 0:
                	emailOption.setVisibility(View.GONE);
                	ebankOption.setVisibility(View.VISIBLE);
            		break;
            	case 1:
                	emailOption.setVisibility(View.VISIBLE);
                	ebankOption.setVisibility(View.GONE);
                	break;
                case 2:
                	emailOption.setVisibility(View.VISIBLE);
                	ebankOption.setVisibility(View.VISIBLE);
                	break;
            }
        }
        
        // Same "stateList" cache entry that BankListActivity reads.
        loginRedirector = (AssetState) CacheUtils.read(this, "stateList");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_left:
                finish();
                break;
            case R.id.riv_add_by_email:
            	// A true answer from redirectIfNeeded ends the tap: no screen is started and no
            	// event is logged.
            	if (loginRedirector == null || !loginRedirector.redirectIfNeeded(this, bankInfo.getCode(), 1, 1))
            	{
            		Intent intent = new Intent(this, EMailLoginActivity.class);
            		intent.putExtra("bank", bankInfo);
            		startActivityForResult(intent, 605);
            		
            		HashMap<String, String> param = new HashMap<String, String>();
                    param.put("bank", bankInfo.getName());
                    param.put("way", "邮箱");
                    MobclickAgent.onEvent(CreditAddModeActivity.this, "添加账户_选择方式", param);
            	}
            	
                break;
            case R.id.riv_add_by_ebank:
            	if (loginRedirector == null || !loginRedirector.redirectIfNeeded(this, bankInfo.getCode(), 1, 0))
            	{
                    Intent intent = new Intent(this, EBankLoginActivity2.class);
                    intent.putExtra("bank", bankInfo);
                    startActivityForResult(intent, 605);
            		
            		HashMap<String, String> param = new HashMap<String, String>();
                    param.put("bank", bankInfo.getName());
                    param.put("way", "网银");
                    MobclickAgent.onEvent(CreditAddModeActivity.this, "添加账户_选择方式", param);
            	}
            	
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 605:
                // Matches 605 only; BankListActivity turns it into 602 for its own caller.
                if(resultCode==requestCode){
                    setResult(605, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
