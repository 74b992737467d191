/*
 * Shows which bill imports failed and why, one list row per mailbox or bank. onCreate reads up to
 * four serialized lists from the intent extras, loadResultItems flattens them into ResultItem rows
 * in a fixed order, and ResultAdapter binds those rows to the ListView through a view holder kept
 * in each row's tag. The title bar back button and the hardware back key both close the page with
 * the same reverse slide animation.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.model.BankBill;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.model.ResultItem;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.util.ArrayList;
import java.util.List;

public class BillResultFailActivity extends Ka360Activity {

    private Button leftButton;

    private Button centerButton;

    private ListView resultListView;

    /**
     * Rows built by loadResultItems; it stays null until one of the four input lists turns out
     * non-empty, and from then on each list appends to this same instance.
     */
    private List<ResultItem> resultItems;
    /**
     * Mailboxes whose import failed, from the extra listEmailError; null when that extra is
     * absent. The three lists below follow the same pattern with listWyError, listWyTimeOut and
     * listMailTimeOut.
     */
    private ArrayList<BillEmail> emailErrorList;
    private ArrayList<BankBill> wyErrorList;
    private ArrayList<BankBill> wyTimeOutList;
    private ArrayList<BillEmail> mailTimeOutList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_result_fail);
        // With no extras at all, every input list stays null and loadResultItems adds nothing.
        if (getIntent().getExtras() != null) {
            emailErrorList = (ArrayList<BillEmail>) getIntent().getSerializableExtra("listEmailError");
            wyErrorList = (ArrayList<BankBill>) getIntent().getSerializableExtra("listWyError");
            wyTimeOutList = (ArrayList<BankBill>) getIntent().getSerializableExtra("listWyTimeOut");
            mailTimeOutList = (ArrayList<BillEmail>) getIntent().getSerializableExtra("listMailTimeOut");
        }
        // initViews must come first because it assigns resultListView. loadResultItems must finish
        // before the adapter is built, since the adapter keeps the list reference it receives at
        // construction.
        initViews();
        loadResultItems();
        ResultAdapter resultAdapter = new ResultAdapter(resultItems);
        resultListView.setAdapter(resultAdapter);
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.t_left);
        centerButton = (Button) findViewById(R.id.t_center);

        //显示导航内容
        leftButton.setVisibility(View.VISIBLE);
        //显示导航的title
        centerButton.setVisibility(View.VISIBLE);
        centerButton.setText(ResourceUtils.getString(getApplicationContext(), R.string.bill_result_fail_title));

        // The listener only finishes the page with the reverse transition, the same as the back
        // key below.
        leftButton.setOnClickListener(new BillResultFailBackListener(this));

        resultListView = (ListView) findViewById(R.id.lv_bill_result_fail);
    }

    /**
     * Rows appear in this order: mailbox errors, online bank errors, online bank timeouts, mailbox
     * timeouts. For example, one mailbox error and two online bank timeouts give three rows: the
     * address with the mailbox failure reason, then two bank names that share the timeout reason.
     */
    private void loadResultItems() {
        if (emailErrorList != null && emailErrorList.size() > 0) {
            // Each block creates the list lazily, so the first non-empty list creates it and later
            // blocks append to it.
            if (resultItems == null) {
                resultItems = new ArrayList<ResultItem>();
            }
            for (int i = 0; i < emailErrorList.size(); i++) {
                String emailName = emailErrorList.get(i).getEmail();
                ResultItem resultItem = new ResultItem();
                resultItem.setName(emailName);
                resultItem.setReason(ResourceUtils.getString(getApplicationContext(), R.string.bill_result_fail_email));

                resultItems.add(resultItem);
            }
        }
        if (wyErrorList != null && wyErrorList.size() > 0) {
            if (resultItems == null) {
                resultItems = new ArrayList<ResultItem>();
            }
            for (int i = 0; i < wyErrorList.size(); i++) {
                // Bank rows are labelled by bank name, mailbox rows by the address.
                String bankName = wyErrorList.get(i).getBankName();
                ResultItem resultItem = new ResultItem();
                resultItem.setName(bankName);
                resultItem.setReason(ResourceUtils.getString(getApplicationContext(), R.string.bill_result_fail_ebank));

                resultItems.add(resultItem);
            }
        }

        if (wyTimeOutList != null && wyTimeOutList.size() > 0) {
            if (resultItems == null) {
                resultItems = new ArrayList<ResultItem>();
            }
            for (int i = 0; i < wyTimeOutList.size(); i++) {
                String bankName = wyTimeOutList.get(i).getBankName();
                ResultItem resultItem = new ResultItem();
                resultItem.setName(bankName);
                // Both timeout lists use the same timeout reason string; only the name column
                // tells a bank from a mailbox.
                resultItem.setReason(ResourceUtils.getString(getApplicationContext(), R.string.bill_result_fail_timeout));

                resultItems.add(resultItem);
            }
        }

        if (mailTimeOutList != null && mailTimeOutList.size() > 0) {
            if (resultItems == null) {
                resultItems = new ArrayList<ResultItem>();
            }
            for (int i = 0; i < mailTimeOutList.size(); i++) {
                String emailName = mailTimeOutList.get(i).getEmail();
                ResultItem resultItem = new ResultItem();
                resultItem.setName(emailName);
                resultItem.setReason(ResourceUtils.getString(getApplicationContext(), R.string.bill_result_fail_timeout));

                resultItems.add(resultItem);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting only on ACTION_DOWN keeps the matching key-up from triggering the close a second
        // time; the event is still passed to the superclass afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each ResultItem is one row, and its position doubles as the row id.
     */
    class ResultAdapter extends BaseAdapter {

        private List<ResultItem> items;

        public ResultAdapter(List<ResultItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder holder;
            // A recycled row already carries its holder in the tag, so the lookups below only
            // happen when a row is first inflated; either way, the texts are then reset for the
            // new position.
            if (convertView != null) {
                holder = (ResultViewHolder) convertView.getTag();
            } else {
                // Inflated with no parent, the layout is returned as its own root rather than
                // being attached to the list.
                convertView = View.inflate(getApplicationContext(), R.layout.item_bill_result_fail, null);
                holder = new ResultViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_bill_fail_name);
                holder.reasonView = (TextView) convertView.findViewById(R.id.tv_item_bill_fail_reason);
                convertView.setTag(holder);
            }
            ResultItem resultItem = items.get(position);
            holder.nameView.setText(resultItem.getName());
            holder.reasonView.setText(resultItem.getReason());

            return convertView;
        }
    }

    static class ResultViewHolder {
        TextView nameView;
        TextView reasonView;
    }

    /**
     * 标题栏返回: 关闭本页
     */
    static class BillResultFailBackListener implements View.OnClickListener {
        private final BillResultFailActivity activity;

        BillResultFailBackListener(BillResultFailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
            activity.overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
        }
    }
}
