/*
 * Shows the detail screen for BalanceBuff type 3: a header with the total asset and earnings, and
 * a month-grouped list of records paged in from ApiClient.queryFundDetail. The base activity's
 * onCreate calls loadBalance and then loadRecords. loadRecords fetches one page on a worker
 * thread, and parseRecords turns it into DetailItems and MonthItem markers. A posted callback then
 * copies all records into items and calls onRecordsLoaded. The cursor and hasMore fields carry
 * paging state from one page to the next. showPosition and onActivityResult both map a list
 * position p to headItem when p is 0 and to items[p-1] otherwise, to fill the month and earnings
 * header.
 */
package cn.pelmevia.cardmanager.ui.wallet.detail;

import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.BillRecord2;
import cn.pelmevia.cardmanager.model.DetailItem;
import cn.pelmevia.cardmanager.model.FinanceAccount;
import cn.pelmevia.cardmanager.model.FundQueryResult;
import cn.pelmevia.cardmanager.model.MonthItem;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FundDetailActivity extends IncomeExpandDetailActivity2 {

    /**
     * Every DetailItem parsed so far across pages, including month markers and the record that
     * later becomes headItem; null until the first page returns, and written only on the worker
     * thread in loadRecords.
     */
    private List<DetailItem> records;

    @Override
    protected void loadBalance() {
        // Only type 3 builds a header here; any other type leaves the header views as the layout
        // inflated them.
        switch (balanceBuff.getType()) {
            // 余额宝详情
            case 3:
                showFundHeader(balanceBuff.getFinanceAccount());
                break;
            default:
                break;
        }
    }

    private void showFundHeader(FinanceAccount financeAccount) {
        // 设置余额收益
        headLayout.setBackgroundColor(ResourceUtils.getColor(this, R.color.yuebao));
        bankInfoText.setText(ResourceUtils.getString(this, R.string.alifund) + financeAccount.getAccountName());
        // A null or empty balance is replaced by the know_nothing text and shown without any size
        // spans.
        if (TextUtils.isEmpty(balance)) {
            balance = ResourceUtils.getString(this, R.string.know_nothing);    //为空 赋值暂无信息。
            balanceText.setText(balance);
        } else {
            // The first span sizes the balance digits at 30dp, and the second covers only the one
            // character after them, the start of the measure_yuan text, at 16dp; for balance
            // "12.50" the spans are [0,5) and [5,6).
            Spannable spannable = new SpannableString(balance + ResourceUtils.getString(this, R.string.measure_yuan));
            spannable.setSpan(
                    new AbsoluteSizeSpan(Ka360Helper.dip2px(this, 30.0F)),
                    0,
                    balance.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new AbsoluteSizeSpan(Ka360Helper.dip2px(this, 16.0F)),
                    balance.length(),
                    balance.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            balanceText.setText(spannable);
        }

        balanceTitleText.setText(ResourceUtils.getString(this, R.string.all_asset));
        // 余额宝部分
        bindYuebaoViews();
        // incomeHeadText and outcomeHeadText are assigned by the bindYuebaoViews call above and
        // are null before it, so these lines must stay after that call; showPosition later
        // replaces both labels with month-prefixed text.
        incomeHeadText.setText("月收入");
        outcomeHeadText.setText("月支出");
        leftItemText.setText(ResourceUtils.getString(this, R.string.left_yuebao));
        rightItemText.setText(ResourceUtils.getString(this, R.string.right_yuebao));
    }

    @Override
    protected void loadRecords() {
        // The Handler binds to the calling thread's Looper, so loadRecords has to be called from
        // the UI thread for the posted update to run there.
        final Handler handler = new Handler();
        // onRecordsLoaded adds a new footer after every load, so the current one is removed first
        // to keep a single footer under the list.
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
        showLoading();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // records is changed on the worker thread; items, which the adapter reads,
                    // is only changed on the UI thread.
                    FundQueryResult loadMoreData = null;
                    switch (balanceBuff.getType()) {
                        case 3:
                            // cursor is null on the first query and after onRefreshFinished;
                            // otherwise it holds the value from the last page that parsed with
                            // status 0.
                            loadMoreData = ApiClient.queryFundDetail(FundDetailActivity.this, balanceBuff.getAccountId(), cursor);
                            break;
                        default:
                            break;
                    }
                    // parseRecords reads records.size() to number month positions, so in both
                    // branches it runs before records is assigned or extended.
                    if (records == null) {
                        records = parseRecords(loadMoreData);
                    } else {
                        records.addAll(parseRecords(loadMoreData));
                    }
                } catch (Ka360Exception e) {
                    e.printStackTrace();
                } finally {
                    // A failed query ends the loading as well, showing the records loaded before
                    // it, or the empty state.
                    final List<DetailItem> loaded = records == null ? new ArrayList<DetailItem>() : new ArrayList<>(records);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // items is replaced by every record loaded so far, not only the new
                            // page; onRecordsLoaded then takes items[0] out again as headItem.
                            items.clear();
                            items.addAll(loaded);
                            onRecordsLoaded();
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns one page into DetailItems. Only status 0 sets hasMore and cursor; any other status
     * gives an empty list and leaves paging as it was. A null result throws NullPointerException,
     * which the worker's Ka360Exception catch does not handle.
     */
    private List<DetailItem> parseRecords(FundQueryResult result) {
        List<DetailItem> detailItemList = new ArrayList<>();
        if (result.getStatus() == 0) {
            hasMore = result.getHasMore();
            cursor = result.getCursor();
            // monthNumber offsets MonthItem positions by the records from earlier pages, so
            // positions index the whole records list: with 20 earlier records, a month marker at i
            // = 2 of this page gets position 22.
            int monthNumber = records == null ? 0 : records.size();
            for (int i = 0; i < result.getRecords().size(); i++) {
                // The cast requires every element of getRecords() to be a BillRecord2.
                BillRecord2 record = (BillRecord2) result.getRecords().get(i);

                DetailItem detaiItem = new DetailItem();
                detaiItem.setTitle(record.getTitle());
                detaiItem.setDescription(record.getDescription());
                detaiItem.setMonth(record.getMonth());
                detaiItem.setKind(record.getKind());
                detaiItem.setIncomeType(record.getIncomeType());
                detaiItem.setAmount(record.getAmount());

                // Kind 1 is a dated entry and kind 0 a month marker; any other kind gets only the
                // common fields set above.
                if (record.getKind() == 1) {
                    try {
                        // Converts yyyy-MM-dd to yyyy.M.d, which drops leading zeros from the
                        // month and day; on a parse error the item's date stays unset.
                        Date d = isoDateFormat.parse(record.getTime());
                        detaiItem.setDate(dateFormat.format(d));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(record.getEarnBalance())) {
                        detaiItem.setEarnBalance("-");
                    } else {
                        detaiItem.setEarnBalance(record.getEarnBalance());
                    }
                    //1:支出  0：收入 2：收益
                    String incomeType = null;
                    switch (record.getIncomeType()) {
                        case 0:
                            incomeType = "收入";
                            break;
                        case 1:
                            incomeType = "支出";
                            break;
                        case 2:
                            incomeType = "收益";
                            break;
                        default:
                            break;
                    }
                    // Income types other than 0, 1 and 2 leave typeName null.
                    detaiItem.setTypeName(incomeType);
                } else if (record.getKind() == 0) {
                    MonthItem monthItem = new MonthItem();
                    try {
                        // Date.getMonth is zero-based and getYear counts from 1900, hence the +1
                        // and +1900; a month part of "03" gives getMonth() 2, so the stored month
                        // is "3".
                        Date date = monthFormat.parse(record.getMonth());
                        int month = date.getMonth() + 1;
                        int year = date.getYear() + 1900;
                        monthItem.setType(1);
                        monthItem.setYear(String.valueOf(year));
                        monthItem.setMonth(String.valueOf(month));
                        monthItem.setPosition(i + monthNumber);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The MonthItem is added to months even when parsing failed, with none of its
                    // fields set; months is appended to from the worker thread.
                    months.add(monthItem);
                }
                // Account type 3 selects the left_yuebao and right_yuebao entries of
                // DetailItemHolder's label arrays in the detail dialog.
                detaiItem.setAccountType(3);
                detailItemList.add(detaiItem);
            }
            cursor = result.getCursor();
        }
        return detailItemList;
    }


    /**
     * Position 0 maps to headItem and position p to items[p-1], the same index the row had in
     * records. Nothing happens before the first load fills items, or when headItem is still null.
     */
    @Override
    protected void showPosition(int position) {
        if (items != null && items.size() > 0) {
            DetailItem monthItem;
            if (position == 0) {
                if (headItem == null) {
                    return;
                }
                monthItem = headItem;
            } else {
                monthItem = items.get(position - 1);
            }
            // The month must contain "-", and [1] is taken as its month part, so a yyyy-MM value
            // gives "MM".
            String[] strings = monthItem.getMonth().split("-");
            String earnMoney = monthItem.getEarnBalance();
            String ystdEarn = monthItem.getYesterdayEarn();
            switch (balanceBuff.getType()) {
                case 3:
                    earnBalanceText.setText(earnMoney);
                    earnYstdText.setText(ystdEarn);
                    incomeHeadText.setText(strings[1] + ResourceUtils.getString(this, R.string.all_income_yuebao));
                    outcomeHeadText.setText(strings[1] + ResourceUtils.getString(this, R.string.all_expend_yuebao));
                    monthText.setText(strings[1]);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is the DateActivity opened from monthText or from a month row. Result 1101
        // carries the chosen "index", and -1 means no index was sent.
        switch (requestCode) {
            case 1001:
                if (resultCode == 1101) {
                    int index = data.getIntExtra("index", -1);
                    if (index != -1) {
                        // index follows the same scheme as showPosition: 0 is headItem, and any
                        // other value n is items[n-1].
                        listView.setSelection(index);
                        try {
                            DetailItem detailItem = index == 0 ? headItem : items.get(index - 1);
                            // Puts the month part ([1]) in monthText, as onRecordsLoaded and
                            // showPosition do.
                            monthText.setText(detailItem.getMonth().split("-")[1]);
                            String[] strings = detailItem.getMonth().split("-");
                            earnBalanceText.setText(detailItem.getEarnBalance());
                            earnYstdText.setText(detailItem.getYesterdayEarn());
                            incomeHeadText.setText(strings[1] + ResourceUtils.getString(this, R.string.all_income_yuebao));
                            outcomeHeadText.setText(strings[1] + ResourceUtils.getString(this, R.string.all_expend_yuebao));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }
}
