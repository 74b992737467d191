/*
 * Lists the banks whose online banking is supported, using the same ApiClient.ebankList request
 * and the same layout as the add-bank page. It is read-only: rows get no click handler and no
 * result is set for the caller. onCreate checks connectivity, then loadBankList runs
 * SupportEbankListCallback on a thread pool. The callback posts back through a main-thread Handler
 * to either fill the list through SupportEbankAdapter or call showNoNetwork.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.model.BankCardInfo;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.util.List;

/**
 * 支持的网银列表
 */
public class SupportEbankActivity extends Ka360Activity implements View.OnClickListener {

    public Button btnLeft;
    public Button btnCenter;
    public Button btnRight;

    /**
     * Package-visible so the static callback can reach this, progressBar and moreAddLayout through
     * its activity reference.
     */
    ListView bankListView;

    ProgressBar progressBar;

    private LinearLayout listLayout;
    LinearLayout moreAddLayout;
    private View noNetworkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebank_list_activity);

        // 顶部Button
        btnLeft = (Button) findViewById(R.id.t_left);
        btnCenter = (Button) findViewById(R.id.t_center);
        btnRight = (Button) findViewById(R.id.t_right);

        //Center
        btnCenter.setText(R.string.ebank_support_list);
        btnCenter.setVisibility(View.VISIBLE);

        btnLeft.setVisibility(View.VISIBLE);
        //listener
        btnLeft.setOnClickListener(this);

        bankListView = (ListView) findViewById(R.id.bank_listview);
        listLayout = (LinearLayout) findViewById(R.id.list_ll);
        moreAddLayout = (LinearLayout) findViewById(R.id.ebank_more_add);
        // Looked up directly in the layout; when this finds a view, showNoNetwork only toggles
        // visibility and never inflates the stub or sets its text, image or click listener.
        noNetworkView = findViewById(R.id.no_network);

        // Keeps the visibility the layout gives it until the callback or showNoNetwork hides it.
        progressBar = (ProgressBar) findViewById(R.id.t_right_pro);

        if (!Ka360Helper.checkNetworkInfo(this)) {
            showNoNetwork(getResources().getString(R.string.webview_no));
        } else {
            loadBankList(this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_left:
                // No result code is set, so the caller receives the default RESULT_CANCELED.
                finish();
                this.overridePendingTransition(R.anim.tran_pre_in,R.anim.tran_pre_out);
                break;
            case R.id.no_network_image:  //点击重新加载
                // Connectivity is checked again before retrying; on success the loading state is
                // restored before the new request starts.
                if (!Ka360Helper.checkNetworkInfo(this)) {
                    Ka360Toast.toast(getApplicationContext(), getResources().getString(R.string.webview_no_show));
                } else {
                    noNetworkView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.VISIBLE);
                    moreAddLayout.setVisibility(View.GONE);
                    loadBankList(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在后台加载网银列表
     */
    private void loadBankList(Activity act) {
        // Created on the main thread, so the callback's posted update runs where views may be
        // changed.
        Handler handler = new Handler();
        // 页面没显示之前去获取银行列表信息
        ThreadPoolUtils.execute(new SupportEbankListCallback(this, handler));
    }

    /**
     * 银行列表适配器
     */
    class SupportEbankAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private List<BankCardInfo> cards;

        public SupportEbankAdapter(Context context, List<BankCardInfo> cards) {
            inflater = LayoutInflater.from(context);
            this.cards = cards;
        }

        @Override
        public int getCount() {
            // The callback only builds this adapter for a non-null, non-empty list.
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id.
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            SupportEbankItemHolder holder;
            // Only a fresh row is inflated and has its five child views cached in a holder; a
            // recycled row reuses the holder from its tag.
            if (convertView == null) {
                holder = new SupportEbankItemHolder();
                convertView = inflater.inflate(R.layout.item_getcard, null);
                holder.bankImage = (ImageView) convertView.findViewById(R.id.getcard_yinhang_image);
                holder.bankName = (TextView) convertView.findViewById(R.id.getcard_yinhang_textview);
                holder.loanExplain = (TextView) convertView.findViewById(R.id.getcard_loan_explian);
                holder.personLoan = (TextView) convertView.findViewById(R.id.person_loan);
                holder.childArrow = (ImageView) convertView.findViewById(R.id.ls_child_jt);
                convertView.setTag(holder);
            } else {
                holder = (SupportEbankItemHolder) convertView.getTag();
            }

            // Every bind sets the explanation text and the icon that Ka360Helper maps from the
            // bank code.
            holder.loanExplain.setText(cards.get(position).getLoanExplain());
            holder.bankImage.setImageResource(Ka360Helper.getDrawable(SupportEbankActivity.this, cards.get(position).getBankCode()));

            // Name, credit-user label and row arrow are hidden on every bind, so the icon and
            // explanation are the only visible parts, recycled rows included.
            holder.bankName.setVisibility(View.GONE);
            holder.personLoan.setVisibility(View.GONE);
            holder.childArrow.setVisibility(View.GONE);
            
            return convertView;
        }
    }

    static class SupportEbankItemHolder {
        /** 信用卡银行图标 */
        private ImageView bankImage;
        /** 银行卡名称 */
        private TextView bankName;
        /** 是否信贷用户 */
        private TextView personLoan;
        /** 信用卡用途说明 */
        private TextView loanExplain;

        /**
         * Row arrow, hidden on every bind.
         */
        private ImageView childArrow;
    }

    /**
     * 无网络提示
     */

    public void showNoNetwork(String str) {

        // When noNetworkView already exists, the text passed in is not used.
        if (noNetworkView != null) {
            listLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            ViewStub noNetworkStub = (ViewStub) findViewById(R.id.viewStub);
            // One-time inflation; the view is kept so later calls take the branch above.
            noNetworkView = noNetworkStub.inflate();
            noNetworkView.setVisibility(View.VISIBLE);

            // Clicks on the image go to onClick's reload case.
            noNetworkView.findViewById(R.id.no_network_image).setOnClickListener(
                    this);
            // The text view is searched inside the inflated page.
            TextView textView = (TextView) noNetworkView.findViewById(R.id.webview_no);
            textView.setText(str);
            ImageView noNetworkImageView = (ImageView) noNetworkView
                    .findViewById(R.id.imageView_no);
            noNetworkImageView.setImageResource(R.drawable.nonetwork);
            // The cast requires the nonetwork drawable to be an AnimationDrawable; start begins
            // its frames.
            AnimationDrawable ad = (AnimationDrawable) noNetworkImageView.getDrawable();  //获取动画资源
            ad.start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key down is consumed and finishes the page; every other event goes to super and its
        // answer is returned.
        boolean handled = true;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            this.overridePendingTransition(R.anim.tran_pre_in,R.anim.tran_pre_out);

        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * 后台取支持的网银, 回到界面线程列出; 取不到时显示无网络页
     */
    static class SupportEbankListCallback implements Runnable {
        private final SupportEbankActivity activity;
        private final Handler handler;

        SupportEbankListCallback(SupportEbankActivity activity, Handler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        @Override
        public void run() {
            List<BankCardInfo> list = null;
            try {
                // Runs on a pool thread; a Ka360Exception is only logged and leaves list null,
                // which the posted code treats as no network.
                list = ApiClient.ebankList(activity);
            } catch (Ka360Exception e) {
                L.E(e.getMessage());
            }
            // Copied into a final local so the anonymous Runnable can capture it.
            final List<BankCardInfo> banks = list;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed request (null) and an empty list both end on the no-network page.
                    if (banks == null || banks.isEmpty()) {
                        activity.showNoNetwork(activity.getResources().getString(R.string.webview_no));
                        return;
                    }
                    // Only the spinner is hidden and the adapter set; moreAddLayout keeps the
                    // visibility the layout gives it and rows get no click listener.
                    activity.progressBar.setVisibility(View.GONE);
                    activity.bankListView.setAdapter(activity.new SupportEbankAdapter(activity, banks));
                }
            });
        }
    }
}
