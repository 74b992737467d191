/*
 * Shows the banks whose online banking can be added, fetched from the server off the main thread,
 * and opens a login page for the chosen bank. onCreate checks connectivity and either shows the
 * no-network page or calls loadBankList, which runs EbankListCallback on a thread pool. The
 * callback posts back through a Handler created on the main thread, then either fills the list
 * through EbankListAdapter or falls back to showNoNetwork. Tapping the no-network image retries
 * the same load. What the login page returns for request code 400 is passed on to this activity's
 * caller before it finishes.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.model.BankCardInfo;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.widget.ListViewForScrollView;

import java.util.List;

/**
 * 添加网银列表
 */
public class EbankShowListActivity extends Ka360Activity implements View.OnClickListener {

    /**
     * Title-bar buttons; the left one closes the page and the center one carries the page title.
     */
    public Button btnLeft;
    public Button btnCenter;
    public Button btnRight;

    /**
     * Package-visible rather than private so the static EbankListCallback can reach this,
     * progressBar and moreAddLayout through its activity reference.
     */
    ListViewForScrollView bankListView;

    ProgressBar progressBar;

    private LinearLayout listLayout;
    LinearLayout moreAddLayout;
    /**
     * Null until showNoNetwork first inflates the ViewStub; later calls reuse it and only toggle
     * visibility.
     */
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
        btnCenter.setText(R.string.add_ebank);
        btnCenter.setVisibility(View.VISIBLE);

        btnLeft.setVisibility(View.VISIBLE);
        //listener
        btnLeft.setOnClickListener(this);

        bankListView = (ListViewForScrollView) findViewById(R.id.bank_listview);
        listLayout = (LinearLayout) findViewById(R.id.list_ll);
        moreAddLayout = (LinearLayout) findViewById(R.id.ebank_more_add);

        progressBar = (ProgressBar) findViewById(R.id.t_right_pro);
        // The spinner runs from the start and is hidden either by the callback once the list
        // arrives or by showNoNetwork.
        progressBar.setVisibility(View.VISIBLE);

        // Without a connection no request is started at all; the no-network page offers a retry
        // through its image.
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
                // Result code 1 is also what dispatchKeyEvent sets for Back, so both exits look
                // the same to the caller.
                setResult(1);
                finish();
                this.overridePendingTransition(R.anim.tran_pre_in,R.anim.tran_pre_out);
                break;
            case R.id.no_network_image:  //点击重新加载
                // Connectivity is checked again before retrying; on success the loading state is
                // restored (spinner and list area shown, extra section hidden), which the callback
                // then undoes.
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
        // Created here on the main thread, so it is bound to the main looper and the callback's
        // posted work runs on the thread that may touch views.
        Handler handler = new Handler();
        // 页面没显示之前去获取银行列表信息
        ThreadPoolUtils.execute(new EbankListCallback(this, handler));
    }


    /**
     * 银行列表适配器
     */
    class EbankListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private List<BankCardInfo> cards;

        public EbankListAdapter(Context context, List<BankCardInfo> cards) {
            inflater = LayoutInflater.from(context);
            this.cards = cards;
        }

        @Override
        public int getCount() {
            // The list comes from the callback and is neither null nor empty here, because the
            // callback shows the no-network page for those cases instead.
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id; the click handler also looks banks up by position.
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            EbankItemHolder holder;
            // Only a fresh row is inflated and has its child views cached in a holder; a recycled
            // row reuses the holder stored in its tag.
            if (convertView == null) {
                holder = new EbankItemHolder();
                convertView = inflater.inflate(R.layout.item_getcard, null);
                holder.bankImage = (ImageView) convertView.findViewById(R.id.getcard_yinhang_image);
                holder.bankName = (TextView) convertView.findViewById(R.id.getcard_yinhang_textview);
                holder.loanExplain = (TextView) convertView.findViewById(R.id.getcard_loan_explian);
                holder.personLoan = (TextView) convertView.findViewById(R.id.person_loan);
                convertView.setTag(holder);
            } else {
                holder = (EbankItemHolder) convertView.getTag();
            }

            // Every bind sets the explanation text and the bank icon; Ka360Helper maps the bank
            // code to a drawable resource.
            holder.loanExplain.setText(cards.get(position).getLoanExplain());
            holder.bankImage.setImageResource(Ka360Helper.getDrawable(EbankShowListActivity.this, cards.get(position).getBankCode()));

            // Name and credit-user label are hidden on each bind, so recycled rows never show them
            // either.
            holder.bankName.setVisibility(View.GONE);
            holder.personLoan.setVisibility(View.GONE);

            return convertView;
        }
    }

    static class EbankItemHolder {
        /** 信用卡银行图标 */
        private ImageView bankImage;
        /** 银行卡名称 */
        private TextView bankName;
        /** 是否信贷用户 */
        private TextView personLoan;
        /** 信用卡用途说明 */
        private TextView loanExplain;
    }

    /**
     * 无网络提示
     */
    public void showNoNetwork(String str) {
        // Second and later calls only toggle visibility; the text passed in is applied only on the
        // first call, when the stub is inflated.
        if (noNetworkView != null) {
            listLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.GONE);
            ViewStub noNetworkStub = (ViewStub) findViewById(R.id.viewStub);
            // A ViewStub can be inflated only once; the result is kept in noNetworkView so the
            // next call takes the branch above.
            noNetworkView = noNetworkStub.inflate();
            noNetworkView.setVisibility(View.VISIBLE);

            TextView textView = (TextView) findViewById(R.id.webview_no);
            textView.setText(str);
            progressBar.setVisibility(View.GONE);

            // Clicks on the image go back to onClick's reload case.
            noNetworkView.findViewById(R.id.no_network_image).setOnClickListener(this);
            ImageView noNetworkImageView = (ImageView) noNetworkView.findViewById(R.id.imageView_no);
            noNetworkImageView.setImageResource(R.drawable.nonetwork);
            // The cast requires the nonetwork drawable to be an AnimationDrawable; start begins
            // its frames.
            AnimationDrawable ad = (AnimationDrawable) noNetworkImageView.getDrawable();  //获取动画资源
            ad.start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on key down only; every other event, including the matching key up,
        // goes to super.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            setResult(1);
            finish();
            this.overridePendingTransition(R.anim.tran_pre_in,R.anim.tran_pre_out);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel and OK from the login page are forwarded and this page finishes too, with OK also
        // passing its data on. Result 200 for request 400 becomes result 1. Any other code leaves
        // this page open.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case Activity.RESULT_OK:
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case 200:
                if (requestCode == 400) {
                    setResult(1);
                    finish();
                }
                break;
        }
    }

    /**
     * 后台取可导入的网银, 回到界面线程列出; 点一家银行打开它的网银登录页(请求码 400)。取不到时显示无网络页。
     */
    static class EbankListCallback implements Runnable {
        /**
         * A strong reference to the activity is held for the length of the request and the posted
         * update.
         */
        private final EbankShowListActivity activity;
        private final Handler handler;

        EbankListCallback(EbankShowListActivity activity, Handler handler) {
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
                    // A failed request (null) and an empty list both end on the no-network page
                    // with the webview_no text.
                    if (banks == null || banks.isEmpty()) {
                        activity.showNoNetwork(activity.getResources().getString(R.string.webview_no));
                        return;
                    }
                    activity.progressBar.setVisibility(View.GONE);
                    activity.moreAddLayout.setVisibility(View.VISIBLE);
                    activity.bankListView.setAdapter(activity.new EbankListAdapter(activity, banks));
                    activity.bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            BankCardInfo bank = banks.get(position);
                            Intent intent = new Intent(activity, EbankLoginActivity.class);
                            // The user id is appended with '&' as one more query parameter: a bank
                            // URL ending in '?a=1' for user 42 becomes '?a=1&userId=42'.
                            intent.putExtra("url", bank.getUrl() + "&userId=" + UserSession.getUserId(activity));
                            intent.putExtra("title", bank.getBankName());
                            intent.putExtra("bank_id", bank.getBankId());
                            // Request code 400 is the one onActivityResult checks before turning
                            // result 200 into result 1.
                            activity.startActivityForResult(intent, 400);
                            activity.overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
                        }
                    });
                }
            });
        }
    }
}
