/*
 * Lists the banks of one card type from CardDatabase and opens the matching add-account screen for
 * the tapped bank. The query runs on a pool thread and its result is posted back through a Handler
 * to the main thread. There, for type 0, the cached AssetState is read and the list is built. A
 * tap opens CreditAddModeActivity for type 1; for type 0 it either lets AssetState redirect or
 * opens EBankLoginActivity2. A child result of 605 is passed up as 602 with the same data.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.AppConstants;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.AssetState;
import cn.pelmevia.cardmanager.model.BankInfo;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 项目名称：cardmanager      <br>
 * 类说明：银行/信用卡/储蓄卡/存款卡列表      <br>
 */
public class BankListActivity extends Ka360Activity implements View.OnClickListener {
    private CardDatabase bankDatabase;
    /**
     * Selects title, query and tap target: 1 is credit, 0 is debit. With no extras at all it stays
     * at the field default 0, but with extras lacking "cardtype" it becomes 1.
     */
    private int cardType;
    private ListView bankList;
    /**
     * Loaded only for type 0 and null when nothing is cached; while null, every debit bank goes
     * straight to EBankLoginActivity2.
     */
    private AssetState loginRedirector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);

        Button backBtn = (Button) findViewById(R.id.t_left);
        Button title_center = (Button) findViewById(R.id.t_center);
        bankList = (ListView) findViewById(R.id.lv_bank_list);

        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        if (this.getIntent().getExtras() != null) {
            cardType = this.getIntent().getIntExtra("cardtype", 1);
        }
        // Any other card type leaves the title text unset.
        if (cardType == 1) {
            title_center.setText(ResourceUtils.getString(this, R.string.bank_list_xyk));
        } else if (cardType == 0) {
            title_center.setText(ResourceUtils.getString(this, R.string.bank_list_jjk));
        }

        loadBanks();
    }

    private void showBankList(final ArrayList<BankInfo> banks) {
        final BankAdapter adapter = new BankAdapter(this, banks);
        bankList.setAdapter(adapter);
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Uses the same list the adapter shows, so the tapped position maps directly to
            	// its bank.
            	BankInfo bankInfo = banks.get(position);
            	
                Intent intent = new Intent();
                intent.putExtra("bank", bankInfo);
                if (cardType == 1) {
                    intent.setClass(BankListActivity.this, CreditAddModeActivity.class);
                } else if (cardType == 0) {
                	// A true answer from redirectIfNeeded (bank code, type 0) ends the tap here:
                	// no activity is started and no event is logged.
                	if (loginRedirector == null || !loginRedirector.redirectIfNeeded(BankListActivity.this, bankInfo.getCode(), 0))
                	{
                		intent.setClass(BankListActivity.this, EBankLoginActivity2.class);
                	} else {
                		return;
                	}
                }
                // Request 605 is what onActivityResult matches.
                startActivityForResult(intent, 605);
                
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("cardtype", AppConstants.getCardTypeName(cardType));
                param.put("bank", bankInfo.getName());
                MobclickAgent.onEvent(BankListActivity.this, "添加账户_选择银行", param);
            }
        });
    }

    private void loadBanks() {
        bankDatabase = CardDatabase.getInstance(getApplicationContext());

        // Created on the main thread during onCreate, so posts through it run on the main thread
        // and can touch the views.
        final Handler handler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; cardType was already set in onCreate before loadBanks
                // was called.
                final ArrayList<BankInfo> banks = bankDatabase.queryBanks(cardType);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	if (cardType == 0)
                    	{
                    		// Read on the main thread just before the list is attached, so the
                    		// redirector is in place before any tap can arrive.
                    		loginRedirector = (AssetState) CacheUtils.read(BankListActivity.this, "stateList");
                    	}
                    	
                        showBankList(banks);
                    }
                });
            }
        });
    }

    /**
     * description: 装载银行列表的适配器
     */
    class BankAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<BankInfo> banks;

        public BankAdapter(Context context, ArrayList<BankInfo> banks) {
            this.context = context;
            this.banks = banks;
        }

        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public Object getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is offered, and its holder
            // is kept in the tag so lookups happen once per row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View
                        .inflate(context, R.layout.item_ebank_list, null);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.iv_icon_item_banklist);
                holder.name = (TextView) convertView
                        .findViewById(R.id.tv_bankname_item_banklist);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BankInfo bankBean = banks.get(position);

            // The bank's icon name is resolved to a drawable resource id by Ka360Helper.
            holder.icon.setImageResource(Ka360Helper.getDrawable(context, bankBean.getIcon()));
            holder.name.setText(bankBean.getName());

            return convertView;
        }
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 605:
                // Only result 605 from the child is passed up, recoded as 602 with its data
                // unchanged; any other result keeps the list open.
                if(resultCode==605){
                    setResult(602, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
