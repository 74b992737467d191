/*
 * Base screen for one wallet account's income and expense detail. It reads a BalanceBuff, a
 * balance string and a refresh flag from the Intent, builds the header and list views, and leaves
 * loadBalance, loadRecords and showPosition to a subclass. onCreate inflates the layout and runs
 * initViews before loadBalance and loadRecords, so those can use the view fields.
 * FundDetailActivity's loadRecords calls showLoading, fills items and calls onRecordsLoaded, which
 * splits off headItem, adds a load-more footer and refreshes DetailAdapter. DetailAdapter draws
 * items as month rows and detail rows. The month pickers in the header and in the list both start
 * DateActivity with request code 1001 and the shared months list.
 */
package cn.pelmevia.cardmanager.ui.wallet.detail;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelmevia.cardmanager.ActivityCollector;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.model.BalanceBuff;
import cn.pelmevia.cardmanager.model.DetailItem;
import cn.pelmevia.cardmanager.model.MonthItem;
import cn.pelmevia.cardmanager.ui.ActivityObserver;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.ui.wallet.BalanceActivity;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class IncomeExpandDetailActivity2 extends Ka360Activity
        implements View.OnClickListener, BalanceActivity.RefreshListener {

    protected LinearLayout rootLayout;
    protected BalanceBuff balanceBuff;
    protected ProgressBar progressBar;
    protected LinearLayout headLayout;
    protected TextView balanceText;
    protected String balance;
    protected TextView bankInfoText;
    protected TextView balanceTitleText;
    protected TextView earnBalanceText;
    protected TextView incomeHeadText;
    protected TextView earnYstdText;
    protected TextView outcomeHeadText;
    protected TextView leftItemText;
    protected TextView rightItemText;
    protected TextView monthText;
    protected ListView listView;
    /**
     * The first loaded record, taken out of items by onRecordsLoaded and shown in the header; list
     * position 0 stands for it.
     */
    protected DetailItem headItem;
    /**
     * Paging cursor for the next query; null at start and reset to null by onRefreshFinished.
     */
    protected String cursor;
    /**
     * Output format for entry dates, so bind can cut the year off at the first ".".
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.M.d");
    protected SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    protected SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    protected SimpleDateFormat dayDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
    /**
     * First visible position saved when the footer starts another page, restored by
     * onRecordsLoaded; 0 until the footer is first used.
     */
    protected int scrollPosition = 0;
    /**
     * Rows shown by DetailAdapter, month markers (kind 0) and entries mixed in load order, with
     * headItem removed.
     */
    protected List<DetailItem> items = new ArrayList<>();
    /**
     * Month markers handed to DateActivity; the subclass fills it while parsing.
     */
    protected List<MonthItem> months = new ArrayList<>();
    protected List<DetailItem> pendingItems = new ArrayList<>();
    protected List<MonthItem> pendingMonths = new ArrayList<>();
    /**
     * 1 lets the footer load another page and 0 makes it show the no-more toast; any other value
     * makes a footer click do nothing.
     */
    protected int hasMore = 0;
    protected DetailAdapter adapter;
    /**
     * Footer added by the latest addLoadMoreFooter call; FundDetailActivity removes it before
     * loading again.
     */
    protected TextView footerView;
    /**
     * Running loading-dot animators, kept so hideUpdateAnimation can cancel them.
     */
    private List<ObjectAnimator> pointAnims = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isRefresh = false;
        if (getIntent() != null && getIntent().getExtras() != null) {
            balanceBuff = (BalanceBuff) getIntent().getSerializableExtra("balanceBuff");
            isRefresh = getIntent().getBooleanExtra("isRefresh", false);
            balance = getIntent().getStringExtra("balance");
            // backgroundColor is inherited from Ka360Activity. Types 0 and 1 take the card's
            // color, types 2 and 3 use fixed colors, and other types leave it unchanged.
            switch (balanceBuff.getType()) {
                case 0:
                    backgroundColor = balanceBuff.getCard().getColorRes();
                    break;
                case 1:
                    backgroundColor = balanceBuff.getCard().getColorRes();
                    break;
                case 2:
                    backgroundColor = R.color.alipay;
                    break;
                case 3:
                    backgroundColor = R.color.yuebao;
                    break;
                default:
                    break;
            }
        }
        // Order matters: initViews needs this layout, and loadBalance and loadRecords use the view
        // fields that initViews assigns.
        setContentView(R.layout.activity_income_2);
        initViews();
        loadBalance();
        loadRecords();
        // With isRefresh set, every BalanceActivity among ActivityCollector's activities gets this
        // screen as its refresh listener, so it can call onRefreshFinished.
        if (isRefresh) {
            List<ActivityObserver> observers = ActivityCollector.getActivities();
            for (ActivityObserver observer : observers) {
                if (observer instanceof BalanceActivity) {
                    ((BalanceActivity) observer).setRefreshListener(this);
                }
            }
        }
        Ka360Helper.trackPage(this, Ka360Helper.PageType.WalletDetail);
    }

    @Override
    public void onRefreshFinished() {
        L.D("updata", "获取数据完成，开始刷新列表");
        // Clearing cursor makes the next loadRecords query with a null cursor, as on the first
        // load.
        cursor = null;
        pendingItems.clear();
        pendingMonths.clear();
        loadRecords();
        Ka360Toast.toast(this, "您的数据已经更新了");
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        headLayout = (LinearLayout) findViewById(R.id.head_ll);
        ((Button) findViewById(R.id.t_left)).setOnClickListener(this);
        // balance
        balanceText = (TextView) findViewById(R.id.balance_tv);
        balanceTitleText = (TextView) findViewById(R.id.balance_title_tv);
        bankInfoText = (TextView) findViewById(R.id.bank_info);

        leftItemText = (TextView) findViewById(R.id.tv_left_item0);
        rightItemText = (TextView) findViewById(R.id.tv_right_item0);

        monthText = (TextView) findViewById(R.id.month_item0);

        progressBar = (ProgressBar) findViewById(R.id.pb_date_loading);
        progressBar.setVisibility(View.GONE);
        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IncomeExpandDetailActivity2.this, DateActivity.class);
                // months is an ArrayList, so the Serializable cast holds. The result returns to
                // onActivityResult with request 1001.
                intent.putExtra("monthList", (Serializable) months);
                startActivityForResult(intent, 1001);
            }
        });
        // list
        initListView();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setSelector(R.color.white);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback, so the header follows the first visible row; the
                // position uses the same scheme as showPosition.
                int position = view.getFirstVisiblePosition();
                L.D("position11", "position:" + position + ",,count::" + view.getCount() + ",,childcount::" + view.getChildCount());
                L.D("position11", "firstVisibleItem:" + firstVisibleItem + ",,visibleItemCount::" + visibleItemCount + ",,totalItemCount::" + totalItemCount);
                showPosition(position);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * 自定义loading 动画
     */
    protected void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // monthText shows "--" until onRecordsLoaded writes the head month or showEmpty writes
        // "--" again.
        monthText.setText("--");
        startUpdateAnimation();
    }

    /**
     * 开始loading动画
     */
    private void startUpdateAnimation() {
        LinearLayout updateLL = (LinearLayout) findViewById(R.id.ll_update_balance);
        LinearLayout balanceLL = (LinearLayout) findViewById(R.id.ll_balance);
        // The visibility check keeps repeated calls during a load from starting new animators, so
        // pointAnims holds at most three until hideUpdateAnimation clears it.
        if (updateLL.getVisibility() != View.VISIBLE) {
            updateLL.setVisibility(View.VISIBLE);
            balanceLL.setVisibility(View.GONE);
            findViewById(R.id.ll_yuebao_balance).setVisibility(View.GONE);
            ImageView point0 = (ImageView) findViewById(R.id.iv_point_0);
            ImageView point1 = (ImageView) findViewById(R.id.iv_point_1);
            ImageView point2 = (ImageView) findViewById(R.id.iv_point_2);
            ((GradientDrawable) point0.getBackground()).setColor(ResourceUtils.getColor(this, R.color.dialog_loading_point2));
            ((GradientDrawable) point1.getBackground()).setColor(ResourceUtils.getColor(this, R.color.dialog_loading_point1));
            ((GradientDrawable) point2.getBackground()).setColor(ResourceUtils.getColor(this, R.color.qian_qian_hui_color));

            // Each dot fades from transparent to opaque over 1000 ms and repeats without end; all
            // three start together and differ only in color.
            ObjectAnimator point0Anim = ObjectAnimator.ofFloat(point0, "alpha", 0.0f, 1.0f);
            ObjectAnimator point1Anim = ObjectAnimator.ofFloat(point1, "alpha", 0.0f, 1.0f);
            ObjectAnimator point2Anim = ObjectAnimator.ofFloat(point2, "alpha", 0.0f, 1.0f);
            point0Anim.setRepeatCount(ValueAnimator.INFINITE);
            point1Anim.setRepeatCount(ValueAnimator.INFINITE);
            point2Anim.setRepeatCount(ValueAnimator.INFINITE);
            point0Anim.setDuration(1000);
            point1Anim.setDuration(1000);
            point2Anim.setDuration(1000);
            point0Anim.start();
            point1Anim.start();
            point2Anim.start();
            pointAnims.add(point0Anim);
            pointAnims.add(point1Anim);
            pointAnims.add(point2Anim);
        }
    }

    /**
     * 结束loading动画
     */
    private void hideUpdateAnimation() {
        LinearLayout updateLL = (LinearLayout) findViewById(R.id.ll_update_balance);
        LinearLayout balanceLL = (LinearLayout) findViewById(R.id.ll_balance);
        updateLL.setVisibility(View.GONE);
        balanceLL.setVisibility(View.VISIBLE);
        // Cancelling stops the endless repeats, and clearing lets the next startUpdateAnimation
        // begin with an empty list.
        for (ObjectAnimator anim : pointAnims) {
            anim.cancel();
        }
        pointAnims.clear();
        // Only types 0 and 3 get the yuebao block back; startUpdateAnimation hid it for every
        // type.
        switch (balanceBuff.getType()) {
            case 0:
                findViewById(R.id.ll_yuebao_balance).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.ll_yuebao_balance).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Used when a load ends with no rows. It hides both the list and its header row, and it also
     * overwrites balanceText with the no_data text.
     */
    protected void showEmpty() {
        listView.setVisibility(View.GONE);
        findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
        findViewById(R.id.head_listview).setVisibility(View.GONE);
        monthText.setText("--");
        findViewById(R.id.ll_yuebao_balance).setVisibility(View.GONE);
        balanceText.setText(ResourceUtils.getString(this, R.string.no_data));
    }

    //数据加载完毕
    protected void onRecordsLoaded() {
        progressBar.setVisibility(View.GONE);
        hideUpdateAnimation();
        if (items.size() > 0) {
            // Removing items[0] as headItem shifts every list row down by one, which is why
            // position p maps to items[p-1] in showPosition.
            headItem = items.remove(0);
            String[] strings = headItem.getMonth().split("-");
            monthText.setText(strings[1]);

            // A new footer is added on each call, so the caller has to remove the previous one
            // first, as FundDetailActivity.loadRecords does.
            addLoadMoreFooter();

            // The adapter reads items directly, so it is created once, and later loads only notify
            // it.
            if (adapter == null) {
                adapter = new DetailAdapter(this);
                listView.setAdapter(adapter);
            }
            listView.requestLayout();
            adapter.notifyDataSetChanged();
            // Returns to the row that was at the top when the footer was clicked.
            listView.setSelection(scrollPosition);
        } else {
            showEmpty();
        }
    }

    protected View addLoadMoreFooter() {
        // The measure calls use UNSPECIFIED specs, but the heights read are getHeight(), the sizes
        // from the last layout pass, which are 0 before the first layout.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootLayout.measure(w, h);
        int height = rootLayout.getHeight();
        headLayout.measure(w, h);
        int llHeadHeight = headLayout.getHeight();
        LinearLayout llHeadListview = (LinearLayout) findViewById(R.id.head_listview);
        llHeadListview.measure(w, h);
        int llHeadListviewHeight = llHeadListview.getHeight();
        // The list area is what is left below the two header blocks, e.g. 1600 − 400 − 100 = 1100
        // px.
        int listviewHeight = height - llHeadHeight - llHeadListviewHeight;

        L.D("footView", "winHeight:::::" + height + "...." + "llHead的高是：：" + llHeadHeight + ",,llHeadListview:" + llHeadListviewHeight);
        int itemHeight = 0;
        // On the first load, onRecordsLoaded sets the adapter only after this call, so
        // getAdapter() is null here and itemHeight stays 0.
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            View item = adapter.getView(0, null, listView);
            item.measure(0, 0);
            itemHeight = item.getMeasuredHeight();
        }
        // Counts the rows after the last month marker (kind 0), that is, the entries of the last
        // month: a tail of month, entry, entry, entry gives 3.
        int i = items.size() - 1;
        int itemNum = 0;
        while (i >= 0 && items.get(i).getKind() != 0) {
            itemNum++;
            i--;
        }
        // The footer fills what those rows leave of the list area but is at least one row tall:
        // with listviewHeight 1100 and itemHeight 100, 3 rows give 800, and 12 rows give -100,
        // raised to 100.
        int footviewHeight = listviewHeight - (itemHeight * itemNum);
        if (footviewHeight < itemHeight) {
            footviewHeight = itemHeight;
        }
        L.D("footView", "listviewHeight:::::" + listviewHeight + "...." + "footView的高是：：" + footviewHeight + ",,itemNum:" + itemNum + ",,itemHeight:" + itemHeight);
        footerView = new TextView(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footviewHeight);
        footerView.setLayoutParams(layoutParams);
        footerView.setText("获取更多");
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(ResourceUtils.getColor(this, R.color.sharese));
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasMore == 1) {
                    // scrollPosition is saved before loading so onRecordsLoaded can return to this
                    // row after the list is rebuilt.
                    scrollPosition = listView.getFirstVisiblePosition();
                    loadRecords();
                    MobclickAgent.onEvent(IncomeExpandDetailActivity2.this, "钱包_详情_获取更多");
                }
                else if (hasMore == 0) {
                    Ka360Toast.toast(IncomeExpandDetailActivity2.this, ResourceUtils.getString(IncomeExpandDetailActivity2.this, R.string.no_more_data));
                }
            }
        });
        listView.addFooterView(footerView);
        return footerView;
    }

    /**
     * Assigns the four yuebao header text fields, which stay null until this runs;
     * FundDetailActivity calls it from showFundHeader, before showPosition or onActivityResult
     * write to them.
     */
    protected void bindYuebaoViews() {
        findViewById(R.id.ll_yuebao_balance).setVisibility(View.VISIBLE);
        earnBalanceText = (TextView) findViewById(R.id.tv_earn_balance);
        incomeHeadText = (TextView) findViewById(R.id.tv_income_head);
        earnYstdText = (TextView) findViewById(R.id.tv_earn_ystd_balance);
        outcomeHeadText = (TextView) findViewById(R.id.tv_outcome_head);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_left:
                finish();
                break;
        }
    }

    /**
     * Called from onScroll with the first visible position; 0 stands for headItem and p for
     * items[p-1].
     */
    protected abstract void showPosition(int position);

    /**
     * Called once from onCreate, after initViews.
     */
    protected abstract void loadBalance();

    /**
     * Called from onCreate, the footer click and onRefreshFinished. The progress bar and loading
     * dots are cleared only by onRecordsLoaded, so an implementation has to reach it on the UI
     * thread.
     */
    protected abstract void loadRecords();

    /**
     * Reads items directly, so items should change only on the UI thread, followed by
     * notifyDataSetChanged.
     */
    protected class DetailAdapter extends BaseAdapter {
        private Context context;

        public DetailAdapter(Context context) {
            this.context = context;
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
            DetailItem item = items.get(position);
            // Kind 0 rows are month markers and all other kinds are detail rows. Each row type
            // keeps its holder under its own tag key, so a recycled view that lacks that key is
            // dropped and a new one inflated.
            if (item.getKind() == 0) {
                MonthHolder monthHolder = null;
                if (convertView == null) {
                    monthHolder = new MonthHolder();
                    convertView = monthHolder.createView(context);
                    convertView.setTag(R.id.month, monthHolder);
                } else {
                    monthHolder = (MonthHolder) convertView.getTag(R.id.month);
                    if (monthHolder == null) {
                        monthHolder = new MonthHolder();
                        convertView = monthHolder.createView(context);
                        convertView.setTag(R.id.month, monthHolder);
                    }
                }
                // The month must contain "-"; [1] is its month part.
                String[] strings = item.getMonth().split("-");
                monthHolder.monthText.setText(strings[1]);
            } else {
                DetailItemHolder detailItemHolder = null;
                int type = item.getIncomeType();
                if (convertView == null) {
                    detailItemHolder = new DetailItemHolder();
                    convertView = detailItemHolder.createView(context, item.getIncomeType());
                    // Types 0 and 2, and any other type, use the credit_detail_item1 layout, so
                    // they share the R.id.income key. Type 1 uses R.id.expand.
                    if (type == 1) {
                        type = R.id.expand;
                    } else {
                        type = R.id.income;
                    }
                    convertView.setTag(type, detailItemHolder);
                } else {
                    if (type == 1) {
                        type = R.id.expand;
                    } else {
                        type = R.id.income;
                    }
                    detailItemHolder = (DetailItemHolder) convertView.getTag(type);
                    if (detailItemHolder == null) {
                        detailItemHolder = new DetailItemHolder();
                        convertView = detailItemHolder.createView(context, item.getIncomeType());
                        convertView.setTag(type, detailItemHolder);
                    }
                }
                detailItemHolder.bind(item);
            }
            return convertView;
        }

        class DetailItemHolder implements View.OnClickListener {
            TextView typeText;
            TextView dateText;
            TextView moneyText;
            AlertDialog dialog;
            /**
             * Indexed by DetailItem.getAccountType(), which must be 0 to 3; FundDetailActivity
             * always sets 3.
             */
            private int[] leftLabels = new int[]{
                    R.string.left_jjk,
                    R.string.left_xyk,
                    R.string.left_alipay,
                    R.string.left_yuebao
            };
            private int[] rightLabels = new int[]{
                    R.string.right_jjk,
                    R.string.right_xyk,
                    R.string.right_alipay,
                    R.string.right_yuebao
            };
            private Context context;
            private DetailItem item;

            public View createView(Context context, int type) {
                this.context = context;
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // This first inflation is replaced for types 0, 1 and 2, so it is only kept for
                // other types.
                View convertViewX = inflater.inflate(R.layout.credit_detail_item1, null);
                switch (type) {
                    case 0:
                    case 2:
                        convertViewX = View.inflate(context, R.layout.credit_detail_item1, null);
                        break;
                    case 1:
                        convertViewX = View.inflate(context, R.layout.credit_detail_item2, null);
                        break;
                    default:
                }
                typeText = (TextView) convertViewX.findViewById(R.id.type);
                dateText = (TextView) convertViewX.findViewById(R.id.date);
                moneyText = (TextView) convertViewX.findViewById(R.id.tv_money);

                // Tapping the row's balance area opens the dialog for the item last bound to this
                // holder.
                convertViewX.findViewById(R.id.ll_item_detail_balance).setOnClickListener(this);

                return convertViewX;
            }

            public void bind(DetailItem entity) {
                // Stored so the dialog shows the item currently bound, not the one the view was
                // created for.
                item = entity;

                typeText.setText(entity.getDescription());
                moneyText.setText("￥" + entity.getMoney());
                String s3 = entity.getDate();
                // Shows the date after its first ".", so a yyyy.M.d date loses the year and leaves
                // M.d; a date with no "." is shown whole, since indexOf gives -1 and substring
                // starts at 0.
                dateText.setText(s3.substring(s3.indexOf(".") + 1));
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_item_detail_balance:
                        String typeStr = typeText.getText().toString();
                        showDetailDialog();
                        break;
                    default:
                        break;
                }
            }

            private void showDetailDialog() {
                // One dialog per holder, reused across binds; its content is rebuilt on every
                // show.
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(context).create();
                }
                dialog.show();
                Window window = dialog.getWindow();
                dialog.setCanceledOnTouchOutside(true);
                // setContentView comes after show() because AlertDialog installs its own content
                // when it is first shown, which would replace a layout set earlier.
                dialog.setContentView(R.layout.dialog_detail_balance);
                TextView dateText = (TextView) window.findViewById(R.id.tv_date_detail_dialog);
                TextView msgText = (TextView) window.findViewById(R.id.tv_msg_detail_dialog);
                TextView stateText = (TextView) window.findViewById(R.id.tv_state_detail_dialog);
                TextView moneyText = (TextView) window.findViewById(R.id.tv_money_detail_dialog);
                dateText.setText(item.getDate());
                msgText.setText(item.getDescription());
                moneyText.setText(item.getMoney());
                int type = item.getIncomeType();
                // Income types 0 and 2 use the left label and type 1 the right label; other types
                // keep the layout's own text.
                switch (type) {
                    case 0:
                    case 2:
                        stateText.setText(leftLabels[item.getAccountType()]);
                        break;
                    case 1:
                        stateText.setText(rightLabels[item.getAccountType()]);
                        break;
                    default:
                        break;
                }

            }
        }

        class MonthHolder implements View.OnClickListener {
            TextView monthText;

            public View createView(Context context) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View convertViewX = inflater.inflate(R.layout.credit_detail_item0, null);
                monthText = (TextView) convertViewX.findViewById(R.id.month_choser);
                // The holder listens for the month chooser itself, so every month row opens the
                // picker.
                monthText.setOnClickListener(this);
                return convertViewX;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.month_choser:
                        openDatePicker();
                        break;
                    default:
                        break;
                }
            }

            /**
             * Starts DateActivity on the enclosing activity with the shared months list, as the
             * header monthText does, so the result reaches onActivityResult with request 1001.
             */
            private void openDatePicker() {
                Intent intent = new Intent(context, DateActivity.class);
                intent.putExtra("monthList", (Serializable) months);
                startActivityForResult(intent, 1001);
            }
        }

    }
}
