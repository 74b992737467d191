/*
 * Shows the transaction history of one account, chosen by the BalanceBuff passed in the intent,
 * under a header that shows its balance and monthly figures. The buff's type (0 to 3) picks the
 * header binder, the ApiClient query, the DetailHelper converter and the cache key. loadDetails
 * runs a query on a pool thread and posts the result back through a Handler. On the UI thread the
 * result is turned into DetailItem rows in the shared details list, which DetailAdapter shows with
 * pinned month headers. Scrolling to the end loads the month in DetailHelper.nextMonth, and the
 * month dialog built from DetailHelper.monthList jumps the list to a chosen month.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.AlipayAccount;
import cn.pelmevia.cardmanager.model.AlipayDetail;
import cn.pelmevia.cardmanager.model.AlipayDetailResult;
import cn.pelmevia.cardmanager.model.BalanceBuff;
import cn.pelmevia.cardmanager.model.BankCard;
import cn.pelmevia.cardmanager.model.BankInfo2;
import cn.pelmevia.cardmanager.model.BillResponse;
import cn.pelmevia.cardmanager.model.DetailHelper;
import cn.pelmevia.cardmanager.model.DetailItem;
import cn.pelmevia.cardmanager.model.FinanceAccount;
import cn.pelmevia.cardmanager.model.FundDetail;
import cn.pelmevia.cardmanager.model.FundQueryResult;
import cn.pelmevia.cardmanager.model.MonthItem;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import cn.pelmevia.cardmanager.widget.PinnedSectionListView.PinnedSectionListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 钱包展开后详情
 *
 */
public class IncomeExpandDetailActivity extends Ka360Activity implements OnClickListener {

    private DetailAdapter detailAdapter = null;
    /**
     * Reassigned to DetailHelper.monthList each time the month dialog is built, so it and the
     * dialog's adapter work on that same list object.
     */
    List<MonthItem> months = new ArrayList<>(); // 做pinnedlistview 的给数据以及判断方式
    private MonthAdapter monthAdapter = null;
    /**
     * Rows in display order: month header rows (item type 0) followed by their entries. Refreshes
     * clear it and paging appends to it, always on the UI thread, and DetailAdapter and the scroll
     * listener read it directly.
     */
    private List<DetailItem> details = new ArrayList<DetailItem>();
    /**
     * Copied from DetailHelper.hasMore after each non-empty page; an empty page or a failed
     * request leaves it unchanged.
     */
    private boolean hasMore = false;
    /**
     * True only while a page request (refresh == false) is in flight. It is set in loadDetails and
     * cleared by the completion post, so a second page request made in between returns at once.
     */
    private boolean loadingMore = false;
    private PullToRefreshPinnedSectionListView pullRefreshList;
    private ListView listView;
    /**
     * Read from the intent extras; its getType() value (0 to 3) drives every per-account switch in
     * this class.
     */
    private BalanceBuff balanceBuff;
    private AlertDialog monthDialog;
    /**
     * The "yyyy-MM" key of the month most recently requested, taken from the clock on refresh and
     * from DetailHelper.nextMonth when paging.
     */
    private String monthKey;
    private String balance;
    private LinearLayout headLayout;
    private TextView balanceText;
    private TextView balanceTitle;
    private TextView bankInfo;
    private TextView leftItem;
    private TextView rightItem;
    private TextView yearText;
    /**
     * These four views are assigned only by showYuebaoFields, which bindCard and bindYuebao call,
     * so they stay null for types 1 and 2.
     */
    private TextView outcomeHead;
    private TextView earnBalance;
    private TextView earnYesterdayBalance;
    private TextView incomeHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inherited backgroundColor field is filled before setContentView, from the card's
        // background resource for types 0 and 1 and from fixed colour resources for types 2 and 3.
        // Any other type leaves it unchanged.
        if(getIntent() != null && getIntent().getExtras() != null) {
            balanceBuff = (BalanceBuff) getIntent().getSerializableExtra("balanceBuff");
            balance = getIntent().getStringExtra("balance");

            // 设置顶部背景颜色
            switch(balanceBuff.getType()) {
                case 0:
                    backgroundColor = balanceBuff.getBankCard().getBackgroundRes();
                    break;
                case 1:
                    backgroundColor = balanceBuff.getBankCard().getBackgroundRes();
                    break;
                case 2:
                    backgroundColor = R.color.alipay;
                    break;
                case 3:
                    backgroundColor = R.color.yuebao;
                    break;
            }
        }

        setContentView(R.layout.activity_income);
        // Must come before the bind calls below, which write into the views it looks up.
        initViews();


        // Fills the header for the account type; a type outside 0 to 3 leaves the header as
        // inflated.
        if (getIntent() != null && getIntent().getExtras() != null) {
            switch(balanceBuff.getType()) {
                case 0:
                    bindCard(balanceBuff.getBankCard());
                    break;
                case 1:
                    bindRepay(balanceBuff.getBankCard());
                    break;
                case 2:
                    bindAlipay(balanceBuff.getAlipayAccount());
                    break;
                case 3:
                    bindYuebao(balanceBuff.getFinanceAccount());
                    break;
            }
        }

        // Provisional value; loadDetails(true) below replaces it, and for type 1 it replaces it
        // with the following month.
        monthKey = DateUtils.nowTime("yyyy-MM");

        // The adapter reads the details field directly, so changing that list and calling
        // notifyDataSetChanged is how new rows appear.
        detailAdapter = new DetailAdapter(this);

        pullRefreshList = (PullToRefreshPinnedSectionListView) findViewById(R.id.listview);
        // The pull gesture is enabled only at the bottom edge; the actual page loads come from the
        // scroll listener below.
        pullRefreshList.setMode(Mode.PULL_FROM_END);
        pullRefreshList.setOnScrollListener(new OnScrollListener() {
            // This flag is never read; paging relies on hasMore, the scroll state and loadingMore.
            boolean loading = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With no rows there is nothing to page after, so a fling on an empty list does
                // nothing.
                if (details == null || details.size() <= 0) {
                    return;
                }

                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // Fires once the list comes to rest with its last row in view. getCount()
                        // includes any header or footer rows the refreshable list adds, so a list
                        // of 30 rows with no extras triggers at last visible position 29.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (hasMore) {
                                // Goes through the loadingMore guard in loadDetails, so repeated
                                // idle events at the bottom send only one request at a time.
                                loadDetails(false);
                            } else {
                                Ka360Toast.toast(IncomeExpandDetailActivity.this,
                                        ResourceUtils.getString(IncomeExpandDetailActivity.this,
                                                R.string.no_more_data));
                            }

                        }
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The row at the top of the screen decides which month's totals the header shows.
                int firstVisibleIndex = view.getFirstVisiblePosition();


                if (details == null || details.size() <= 0) {
                    return;
                }

                DetailItem detailItem = details.get(firstVisibleIndex);
                // Splits the row's "yyyy-MM" month on "-", so index 1 is the two-digit month, e.g.
                // "07", which is placed in front of each heading label.
                String[] monthStr = detailItem.getMonth().split("-");

                String earn = detailItem.getIncome();
                String payed = detailItem.getExpense();

                // Blank totals are shown as "0.0" rather than left empty.
                if (TextUtils.isEmpty(earn)) {
                    earn = "0.0";
                }

                if (TextUtils.isEmpty(payed)) {
                    payed = "0.0";
                }

                // Types 0 and 3 write into the income and expense views set up by
                // showYuebaoFields; type 1 reuses the main balance title and text; type 2 keeps
                // its header fixed.
                switch (balanceBuff.getType()) {
                    case 0:
                        earnBalance.setText(earn);
                        earnYesterdayBalance.setText(payed);
                        incomeHead.setText(monthStr[1]
                                + ResourceUtils.getString(IncomeExpandDetailActivity.this,
                                R.string.all_income_jjk));
                        outcomeHead.setText(monthStr[1]
                                + ResourceUtils.getString(IncomeExpandDetailActivity.this,
                                R.string.all_expend_jjk));
                        break;
                    case 1:
                        balanceTitle.setText(monthStr[1]
                                + ResourceUtils.getString(IncomeExpandDetailActivity.this,
                                R.string.month_repay_ment));
                        // Checks the raw expense rather than payed, because payed was already
                        // defaulted to "0.0"; a month with no figure shows the know_nothing text
                        // instead of zero.
                        if (TextUtils.isEmpty(detailItem.getExpense())) {
                            balanceText.setText(ResourceUtils.getString(IncomeExpandDetailActivity.this,
                                    R.string.know_nothing));
                        } else {
                            balanceText.setText(detailItem.getExpense());
                        }
                        break;
                    case 2:
                        break;
                    case 3:
                        earnBalance.setText(earn);
                        earnYesterdayBalance.setText(payed);
                        incomeHead.setText(monthStr[1]
                                + ResourceUtils.getString(IncomeExpandDetailActivity.this,
                                R.string.all_income_yuebao));
                        outcomeHead.setText(monthStr[1]
                                + ResourceUtils.getString(IncomeExpandDetailActivity.this,
                                R.string.all_expend_yuebao));
                        break;
                }
            }
        });

        pullRefreshList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int location, long id) {
                int position = location - 1; // 下拉排序减一

            }
        });

        // Adapter, selector and scroll settings go on the inner ListView that the pull-to-refresh
        // wrapper holds.
        listView = pullRefreshList.getRefreshableView();
        listView.setSelector(R.color.white);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(detailAdapter);
        if (listView.getFooterViewsCount() > 0) {
            L.D("listview", "footerview:" + listView.getFooterViewsCount());
        }
        // First load: a refresh that clears the rows, resets the shared month list and caches the
        // raw records.
        loadDetails(true);

    }

    /**
     * Looks up only the header views used by every account type; the income and expense block is
     * looked up later by showYuebaoFields.
     */
    private void initViews() {
        headLayout = (LinearLayout) findViewById(R.id.head_ll);
        Button back = (Button) findViewById(R.id.t_left);
        back.setOnClickListener(this);

        balanceText = (TextView) findViewById(R.id.balance_tv);
        balanceTitle = (TextView) findViewById(R.id.balance_title_tv);
        bankInfo = (TextView) findViewById(R.id.bank_info);
        leftItem = (TextView) findViewById(R.id.tv_left_item0);
        rightItem = (TextView) findViewById(R.id.tv_right_item0);
    }

    /**
     * Debit card header (type 0): the card's background, the bank name from CardDatabase, the
     * balance passed in the intent, and the cumulative income and expense block.
     */
    private void bindCard(BankCard card) {
        headLayout.setBackgroundResource(card.getBackgroundRes());
        BankInfo2 bankInfo2 = CardDatabase.getInstance(IncomeExpandDetailActivity.this)
                .getBankInfo(card.getBankId());
        // Produces a label such as bank name followed by the card's tail number in full-width
        // parentheses.
        bankInfo.setText(bankInfo2.getName() + "（" + card.getTailNo() + "）");

        balanceText.setText(balance);
        balanceTitle.setText(ResourceUtils.getString(this, R.string.balance));

        // Must run before the two setText calls below, which would otherwise write to null views.
        showYuebaoFields();
        incomeHead.setText("累计收入");
        outcomeHead.setText("累计支出");

        leftItem.setText(ResourceUtils.getString(this, R.string.left_jjk));
        rightItem.setText(ResourceUtils.getString(this, R.string.right_jjk));
    }

    /**
     * Repayment header (type 1): the balance slot shows the amount due, and onScroll later
     * replaces it with the month's expense.
     */
    private void bindRepay(BankCard card) {
        headLayout.setBackgroundResource(card.getBackgroundRes());
        BankInfo2 bankInfo2 = CardDatabase.getInstance(IncomeExpandDetailActivity.this)
                .getBankInfo(card.getBankId());
        bankInfo.setText(bankInfo2.getName() + "（" + card.getTailNo() + "）");

        // A blank balance or the literal "未知" is shown as "未出账单" instead of the raw value.
        if (!TextUtils.isEmpty(balance) && !"未知".equals(balance)) {
            balanceText.setText(balance);
        } else {
            balanceText.setText("未出账单");
        }

        balanceTitle.setText(ResourceUtils.getString(this, R.string.repay_ment));
        leftItem.setText(ResourceUtils.getString(this, R.string.left_xyk));
        rightItem.setText(ResourceUtils.getString(this, R.string.right_xyk));
    }

    /**
     * Alipay header (type 2): a fixed colour, the account name after the alipay label, and the
     * intent balance; the income and expense block is not set up.
     */
    private void bindAlipay(AlipayAccount alipayAccount) {
        headLayout.setBackgroundColor(ResourceUtils
                .getColor(this, R.color.alipay));
        bankInfo.setText(ResourceUtils.getString(this, R.string.alipay)
                + alipayAccount.getAccount());
        balanceText.setText(balance);
        balanceTitle.setText(ResourceUtils.getString(this, R.string.balance));

        leftItem.setText(ResourceUtils.getString(this, R.string.left_alipay));
        rightItem.setText(ResourceUtils.getString(this, R.string.right_alipay));
    }

    /**
     * Yuebao header (type 3): a fixed colour, the account after the alifund label, total assets,
     * and monthly income and expense headings.
     */
    private void bindYuebao(FinanceAccount financeAccount) {
        headLayout.setBackgroundColor(ResourceUtils.getColor(this,
                R.color.yuebao));
        bankInfo.setText(ResourceUtils.getString(this, R.string.alifund)
                + financeAccount.getAccount());
        balanceText.setText(balance);
        balanceTitle.setText(ResourceUtils.getString(this, R.string.all_asset));

        showYuebaoFields();
        incomeHead.setText("月收入");
        outcomeHead.setText("月支出");
        leftItem.setText(ResourceUtils.getString(this, R.string.left_yuebao));
        rightItem.setText(ResourceUtils.getString(this, R.string.right_yuebao));
    }

    /**
     * Makes the income and expense block visible and stores its four views in fields so the scroll
     * listener can update them later.
     */
    private void showYuebaoFields() {
        findViewById(R.id.ll_yuebao_balance).setVisibility(View.VISIBLE);
        earnBalance = (TextView) findViewById(R.id.tv_earn_balance);
        incomeHead = (TextView) findViewById(R.id.tv_income_head);
        earnYesterdayBalance = (TextView) findViewById(R.id.tv_earn_ystd_balance);
        outcomeHead = (TextView) findViewById(R.id.tv_outcome_head);
    }

    /**
     * Shows the refresh indicator and scrolls to the first row; loadLocalDetails calls it after
     * replacing the rows from cache.
     */
    private void resetList() {
        pullRefreshList.setRefreshing();
        listView.setSelection(0);
    }

    /**
     * Same as a scroll-triggered page load, including the loadingMore guard.
     */
    private void reloadMore() {
        loadDetails(false);
    }

    /**
     * Fetches one month of records for the account type on ThreadPoolUtils, then updates rows,
     * hasMore, cache and list state on the UI thread. refresh == true replaces everything and
     * starts from the current month (the next month for type 1); false appends the month in
     * DetailHelper.nextMonth.
     */
    @SuppressLint("HandlerLeak")
    private void loadDetails(final boolean refresh) {
        // Only one page request runs at a time; later requests wait until it completes.
        if (!refresh) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }
        if (refresh) {
            // Type 1 starts one month ahead: Calendar.add rolls the year over, so in December the
            // key becomes January of the next year.
            if (balanceBuff.getType() == 1) {
                Date now = new Date();
                Date selectDate = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                calendar.add(Calendar.MONTH, 1);
                selectDate = calendar.getTime();
                monthKey = DateUtils.format("yyyy-MM",
                        selectDate.getTime());
            } else {
                monthKey = DateUtils.nowTime("yyyy-MM");
            }
        } else {
            // DetailHelper.nextMonth is set by the DetailHelper conversions of earlier pages; this
            // is the only place paging takes its month from.
            monthKey = DetailHelper.nextMonth;
        }
        // Captured in a final local so the background query uses this call's month even if another
        // call changes monthKey first.
        final String pageMonth = monthKey;

        // A Handler built with no arguments binds to the calling thread's Looper; loadDetails runs
        // from onCreate and list callbacks, so every post below runs on the UI thread.
        final Handler uiHandler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {
            // Stays -1 when the type matches no case, so the result post then reports "no new
            // data" or "no more data" instead of changing rows. Of the three response fields, only
            // the one matching the type is ever assigned.
            int resultCode = -1;
            BillResponse billResponse;
            AlipayDetailResult alipayResult;
            FundQueryResult fundResult;

            @Override
            public void run() {
                try {
                    switch (balanceBuff.getType()) {
                        case 0:
                            billResponse = ApiClient.queryDebitDetails(IncomeExpandDetailActivity.this,
                                    balanceBuff.getBankCard().getCardNo(), pageMonth);
                            resultCode = billResponse.getCode();
                            break;
                        case 1:
                            // The credit query takes the bank id and card id as strings, built by
                            // concatenating them onto "".
                            billResponse = ApiClient.queryCreditDetails(IncomeExpandDetailActivity.this, ""
                                            + balanceBuff.getBankCard().getBankId(), "" + balanceBuff.getBankCard().getId(),
                                    balanceBuff.getBankCard().getTailNo(), pageMonth);
                            resultCode = billResponse.getCode();
                            break;
                        case 2:
                            alipayResult = ApiClient.queryAlipayDetails(
                                    IncomeExpandDetailActivity.this, balanceBuff.getAccountId(), pageMonth);
                            resultCode = alipayResult.getCode();
                            break;
                        case 3:
                            fundResult = ApiClient.queryFundDetails(
                                    IncomeExpandDetailActivity.this, balanceBuff.getAccountId(), pageMonth);
                            resultCode = fundResult.getCode();
                            break;
                    }

                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Only code 0 counts as success; any other code keeps the current rows
                            // and only shows a toast.
                            if (resultCode == 0) {
                                // Exactly one response field is non-null for a given type, so this
                                // chain picks the converter; a response with no records falls
                                // through to the final else.
                                if (billResponse != null
                                        && billResponse.getRecords().size() > 0) {
                                    List savingRecords = billResponse
                                            .getRecords();
                                    // On refresh the rows and the shared month list are cleared
                                    // before the conversion below, so both hold only this
                                    // response's data; paging keeps and extends them.
                                    if (refresh) {
                                        DetailHelper.monthList.clear();
                                        L.D("month", "size::"
                                                + DetailHelper.monthList.size());
                                        details.clear();
                                    }

                                    details.addAll(DetailHelper.fromBillResponse(billResponse,
                                            balanceBuff.getType()));
                                    detailAdapter.notifyDataSetChanged();
                                    // Read after the conversion, since DetailHelper sets hasMore
                                    // while converting this response.
                                    hasMore = DetailHelper.hasMore;
                                    // Only refresh results are cached, so the cache holds the
                                    // first page's raw records under the key loadLocalDetails
                                    // reads back.
                                    if (refresh) {
                                        boolean success = CacheUtils.save(
                                                getApplicationContext(),
                                                "tmpcreditDetais",
                                                savingRecords);
                                        L.D("file",
                                                "保存成功了吗：" + success + ",,size:"
                                                        + savingRecords.size());
                                    }
                                } else if (alipayResult != null
                                        && alipayResult.getDetails().size() > 0) {

                                    List<AlipayDetail> alipayDetail = alipayResult
                                            .getDetails();
                                    if (refresh) {
                                        DetailHelper.monthList.clear();
                                        details.clear();
                                    }

                                    details.addAll(DetailHelper.fromAlipayResult(
                                            alipayResult, balanceBuff.getType()));
                                    detailAdapter.notifyDataSetChanged();
                                    hasMore = DetailHelper.hasMore;
                                    if (refresh) {
                                        CacheUtils.save(getApplicationContext(),
                                                "alipayDetails", alipayDetail);
                                    }

                                } else if (fundResult != null
                                        && fundResult.getDetails().size() > 0) {
                                    List<FundDetail> fundRecord = fundResult
                                            .getDetails();
                                    if (refresh) {
                                        DetailHelper.monthList.clear();
                                        details.clear();
                                    }

                                    details.addAll(DetailHelper.fromFundResult(fundResult,
                                            balanceBuff.getType()));
                                    detailAdapter.notifyDataSetChanged();
                                    hasMore = DetailHelper.hasMore;
                                    if (refresh) {
                                        CacheUtils.save(getApplicationContext(),
                                                "mmDetails", fundRecord);
                                    }

                                } else {
                                    // An empty page with code 0 leaves hasMore as it was, so the
                                    // next scroll to the bottom asks for the same month key again.
                                    Ka360Toast.toast(
                                            IncomeExpandDetailActivity.this,
                                            getResources().getString(
                                                    R.string.no_more_data));
                                }
                            } else {
                                // A failed first load says there is no new data; a failed page
                                // load says there is no more data.
                                if (refresh) {
                                    Ka360Toast.toast(
                                            IncomeExpandDetailActivity.this,
                                            getResources().getString(
                                                    R.string.no_new_data));
                                } else {
                                    Ka360Toast.toast(
                                            IncomeExpandDetailActivity.this,
                                            getResources().getString(
                                                    R.string.no_more_data));
                                }
                            }
                        }
                    });
                } catch (Ka360Exception e) {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            Ka360Toast.toast(
                                    IncomeExpandDetailActivity.this,
                                    getResources().getString(
                                            R.string.findback_else));
                        }
                    });
                } finally {
                    try {
                        // Pauses the pool thread briefly before posting the completion, which lets
                        // the result post above run first.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Posts to the same Looper after the result post, and Handler posts run in
                    // order, so loadingMore clears and the refresh ends only after the rows have
                    // been added. It runs on success, on failure and on exceptions alike.
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            L.D("date", "网络数据加载完成");
                            if (!refresh) {
                                loadingMore = false;
                            }
                            if (refresh) {
                                pullRefreshList.onRefreshComplete();
                                // After a refresh the list returns to its first row; page loads
                                // keep the scroll position.
                                listView.setSelection(0);
                            }
                        }

                    });
                }
            }
        });
    }

    /**
     * The month header rows built by DetailAdapter register this activity as their click listener,
     * so month_choser opens the month dialog and t_left closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.month_choser:
                showMonthDialog();
                break;
            case R.id.t_left:
                finish();
                break;
        }
    }

    /**
     * Rebuilds the rows from the raw records that loadDetails(true) cached, on a pool thread, and
     * then swaps them in on the UI thread. It resets DetailHelper.monthList just as a network
     * refresh does.
     */
    private void loadLocalDetails() {
        final Handler uiHandler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    List<DetailItem> tmpDetails = null;
                    switch (balanceBuff.getType()) {
                        case 0:
                        // Types 0 and 1 share one cache key and one converter,
                        // DetailHelper.fromBillRecords, which receives the type.
                        case 1:
                            List detailList = (List) CacheUtils
                                    .read(getApplicationContext(), "tmpcreditDetais");
                            if (detailList != null && detailList.size() > 0) {
                                L.D("file", "获取到的数据：：" + detailList.size());
                                DetailHelper.monthList.clear();
                                tmpDetails = DetailHelper.fromBillRecords(balanceBuff.getType(),
                                        detailList);
                            }

                            break;
                        case 2:
                            List<AlipayDetail> alipayDetailList = (List<AlipayDetail>) CacheUtils
                                    .read(IncomeExpandDetailActivity.this,
                                            "alipayDetails");
                            if (alipayDetailList != null
                                    && alipayDetailList.size() > 0) {
                                DetailHelper.monthList.clear();
                                tmpDetails = DetailHelper
                                        .fromAlipayDetails(alipayDetailList,
                                                balanceBuff.getType());
                            }

                            break;
                        case 3:
                            List<FundDetail> fundList = (List<FundDetail>) CacheUtils
                                    .read(IncomeExpandDetailActivity.this,
                                            "mmDetails");
                            if (fundList != null && fundList.size() > 0) {
                                DetailHelper.monthList.clear();
                                tmpDetails = DetailHelper.fromFundDetails(fundList,
                                        balanceBuff.getType());
                            }

                            break;
                    }
                    // The list and adapter are changed on the UI thread, before resetList. Without
                    // cached rows nothing is posted.
                    if (tmpDetails == null) {
                        return;
                    }
                    final List<DetailItem> loadedDetails = tmpDetails;
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            L.I("date", "本地数据加载完成");
                            // Replaces every row at once rather than appending, matching what a
                            // network refresh does.
                            if (details != null) {
                                details.clear();
                                details.addAll(loadedDetails);
                                detailAdapter.notifyDataSetChanged();
                            }
                            resetList();
                        }
                    });

                } catch (Exception e) {
                    // Any failure while reading or converting the cache is only printed; the
                    // current rows stay as they were.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Builds a new month picker only when none exists or the previous one is no longer showing, so
     * a second tap while it is open does nothing.
     */
    private void showMonthDialog() {
        if (monthDialog == null || !monthDialog.isShowing()) {
            monthDialog = new AlertDialog.Builder(this).create();
            // show() comes before setContentView, so the dialog's window already exists when the
            // custom layout is set on it.
            monthDialog.show();
            monthDialog.setContentView(R.layout.month_choser_dialog);
            monthDialog.setCanceledOnTouchOutside(false);
            Window window = monthDialog.getWindow();
            LinearLayout image_frame = (LinearLayout) window
                    .findViewById(R.id.image_frame);
            // The bitmap from BitmapUtil.getBlurBitmap becomes the background of the dialog's
            // image_frame panel.
            image_frame.setBackgroundDrawable(new BitmapDrawable(BitmapUtil
                    .getBlurBitmap(this)));

            Button close = (Button) window.findViewById(R.id.t_right);
            yearText = (TextView) window.findViewById(R.id.year_dialog);
            L.D("monthss", "monthlist的seize：" + DetailHelper.monthList.size());
            months = DetailHelper.monthList;
            if (months.size() > 0) {
                // Starts the year label from the first entry; the scroll listener keeps it in step
                // afterwards.
                yearText.setText((months.get(0)).getYear());
            }
            ListView monthListView = (ListView) window
                    .findViewById(R.id.listView);

            // The adapter is built only on the first opening; later dialogs reuse it, and the list
            // it removed its first entry from at that time.
            if (monthAdapter == null) {
                monthAdapter = new MonthAdapter(this, months);
            }

            monthListView.setSelector(R.color.transparent);
            monthListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            monthListView.setAdapter(monthAdapter);
            monthListView.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    int firstVisibleIndex = view.getFirstVisiblePosition();
                    if (months == null || months.size() <= 0) {
                        return;
                    }
                    // An entry of type 1 shows its own year. For type 0, the year of the entry
                    // just before it is shown, and nothing changes when that entry is first in the
                    // list.
                    MonthItem monthItem = months.get(firstVisibleIndex);
                    if (monthItem.getItemType() == 1) {
                        yearText.setText(monthItem.getYear());
                    } else if (monthItem.getItemType() == 0) {
                        if (firstVisibleIndex > 0) {
                            yearText.setText(months.get(firstVisibleIndex - 1)
                                    .getYear());
                        }
                    }
                }
            });

            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() closes the dialog; the next tap on a month header then builds a new
                    // one.
                    monthDialog.cancel();
                }
            });

        }
    }

    /**
     * Pins month header rows (item type 0) and draws entry rows from their kind and amount;
     * getViewTypeCount is 2, so every DetailItem's item type must be 0 or 1.
     */
    private class DetailAdapter extends BaseAdapter implements PinnedSectionListAdapter {
        private LayoutInflater inflater;

        public DetailAdapter(Context context) {
            super();
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public Object getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DetailItem item = details.get(position);
            // Header rows carry the month picker trigger; the click goes to the activity's
            // onClick, which opens showMonthDialog.
            if (item.getItemType() == 0) {
                convertView = inflater.inflate(R.layout.credit_detail_item0,
                        null);
                TextView choseMonth = (TextView) convertView
                        .findViewById(R.id.month_choser);
                choseMonth.setOnClickListener(IncomeExpandDetailActivity.this);
                // Only the month part of "yyyy-MM" is shown, e.g. "07".
                choseMonth.setText(item.getMonth().split("-")[1]);
            } else {
                // Kind 1 uses the credit_detail_item2 layout; kinds 0 and 2 share
                // credit_detail_item1. All three show the amount after a "￥" sign.
                if (item.getKind() == 1) {
                    convertView = inflater.inflate(R.layout.credit_detail_item2,
                            null);
                    TextView earnSum = (TextView) convertView
                            .findViewById(R.id.tv_money);
                    earnSum.setText("￥" + item.getAmount());
                } else if (item.getKind() == 0) {
                    convertView = inflater.inflate(R.layout.credit_detail_item1,
                            null);
                    TextView costSum = (TextView) convertView
                            .findViewById(R.id.tv_money);
                    costSum.setText("￥" + item.getAmount());
                } else if (item.getKind() == 2) {
                    convertView = inflater.inflate(R.layout.credit_detail_item1,
                            null);
                    TextView otherCostSum = (TextView) convertView
                            .findViewById(R.id.tv_money);
                    otherCostSum.setText("￥" + item.getAmount());
                }

                // Every entry layout must contain the type and date TextViews, because they are
                // looked up here whatever the kind.
                TextView typeTV = (TextView) convertView
                        .findViewById(R.id.type);
                typeTV.setText(item.getTypeName());
                TextView dataTV = (TextView) convertView
                        .findViewById(R.id.date);
                dataTV.setText(item.getDate());

            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return details.get(position).getItemType();
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only month header rows stay pinned at the top while the list scrolls.
            return viewType == 0;
        }
    }

    /**
     * Lays out the month picker: year header entries (type 0) are pinned, and month entries (type
     * 1) are drawn as size-varying tiles that jump the detail list to the month when tapped.
     */
    private class MonthAdapter extends BaseAdapter implements PinnedSectionListAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<MonthItem> months;

        public MonthAdapter(Context context, List<MonthItem> months) {
            super();
            this.context = context;
            // Removes the first entry from the list it is given, which here is
            // DetailHelper.monthList itself, so the change is seen by every other reader of that
            // list.
            if (months.size() > 0) {
                months.remove(0);
            }
            this.months = months;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MonthItem item = months.get(position);
            if (item.getItemType() == 0) {
                convertView = inflater.inflate(R.layout.month_item0, null);
                TextView yearTV = (TextView) convertView
                        .findViewById(R.id.year);
                yearTV.setText(item.getYear() + "");
            } else {
                // Alternates two tile layouts by position: even positions use month_item1, odd
                // positions month_item2.
                if (position % 2 == 0) {
                    convertView = inflater.inflate(R.layout.month_item1, null);
                } else {
                    convertView = inflater.inflate(R.layout.month_item2, null);
                }

                LinearLayout ll_month = (LinearLayout) convertView
                        .findViewById(R.id.ll_month);
                TextView monthTV = (TextView) convertView
                        .findViewById(R.id.month);
                TextView yueTV = (TextView) convertView
                        .findViewById(R.id.tv_yue);
                Random random = new Random();
                // Random.nextInt() may be negative, and Java's % keeps the sign, so each remainder
                // falls between -(n-1) and n-1. Tiles range from 41 to 69 dp square, month text
                // from 13 to 23 and the "yue" text from 7 to 13; for example, nextInt() % 15 == -7
                // gives 48 dp.
                int randomSize = (random.nextInt() % 15) + 55;
                int monthSize = 18 + random.nextInt() % 6;
                int yueSize = 10 + random.nextInt() % 4;
                LayoutParams params = ll_month.getLayoutParams();
                params.width = Ka360Helper.dip2px(context, randomSize);
                params.height = Ka360Helper.dip2px(context, randomSize);
                ll_month.setLayoutParams(params);
                monthTV.setTextSize(monthSize);
                yueTV.setTextSize(yueSize);

                monthTV.setText(item.getMonth() + "");
                // The tag holds the entry's position value; the click handler reads it back as the
                // row to select in the detail list.
                ll_month.setTag(item.getPosition());
                ll_month.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int monthListPosition = Integer
                                .parseInt(v.getTag().toString());
                        // Scrolls the detail list to that row and closes the dialog, so the pinned
                        // header and the scroll listener's totals follow the chosen month.
                        listView.setSelection(monthListPosition);
                        monthDialog.cancel();
                    }
                });

            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return months.get(position).getItemType();
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 0;
        }
    }

}
