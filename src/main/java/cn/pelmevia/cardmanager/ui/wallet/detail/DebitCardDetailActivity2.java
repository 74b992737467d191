/*
 * Shows a debit card's balance and one merged list of remote bill rows, month rows and local
 * transaction rows, using the views of IncomeExpandDetailActivity2. loadBalance fills the header
 * from the intent and the card database, and wires the month label to DateActivity. loadRecords
 * fetches one remote page per call on the thread pool, merges it with local records, and posts the
 * rows and month markers back through a Handler. pendingDetails and monthMarkers carry the remote
 * rows and markers across pages. Each marker's position is its index in the merged list, which
 * onActivityResult scrolls to.
 */
package cn.pelmevia.cardmanager.ui.wallet.detail;

import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.BalanceBuff;
import cn.pelmevia.cardmanager.model.BalanceRecord;
import cn.pelmevia.cardmanager.model.BankCard;
import cn.pelmevia.cardmanager.model.BankInfo2;
import cn.pelmevia.cardmanager.model.BillRecord;
import cn.pelmevia.cardmanager.model.BillResponse;
import cn.pelmevia.cardmanager.model.DetailItem;
import cn.pelmevia.cardmanager.model.MonthItem;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DebitCardDetailActivity2 extends IncomeExpandDetailActivity2 {

	/**
	 * Set from the intent's BalanceBuff in loadBalance. loadRecords reads its account id, card
	 * number and last query time.
	 */
	private BankCard card;
	/**
	 * Remote rows of every page loaded so far, in page order. Each load places them between the
	 * two local query results.
	 */
	private List<DetailItem> pendingDetails = new ArrayList<DetailItem>();
	/**
	 * Month markers of the remote pages, with positions already shifted to indexes in the merged
	 * list.
	 */
	private List<MonthItem> monthMarkers = new ArrayList<MonthItem>();
	/**
	 * Earliest date for the local rows placed before the remote rows. Once set on a first load, it
	 * is kept for later pages while pendingDetails has rows.
	 */
	private String startDate;

	@Override
	protected void loadBalance() {
		if (getIntent() != null && getIntent().getExtras() != null) {

			BalanceBuff buff = (BalanceBuff) getIntent().getSerializableExtra("balanceBuff");
			String balance = getIntent().getStringExtra("balance");
			card = buff.getCard();
			headLayout.setBackgroundResource(card.getBackgroundRes());
			CardDatabase db = CardDatabase.getInstance(this);
			BankInfo2 info = db.getBankInfo(card.getBankId());
			bankInfoText.setText(info.getName() + "（" + card.getTailNumber() + "）");
			// With no balance passed in, the balance comes from the card when it has an account
			// id. A local balance record replaces it only when that record is newer than the
			// card's last query time.
			if (TextUtils.isEmpty(balance)) {
				db = CardDatabase.getInstance(this);
				BankCard temp = buff.getCard();
				// 获取正确的账单金额
				long lastBill = -1;
				if (!TextUtils.isEmpty(temp.getAccountId())) {
					String queryLastTime = temp.getQueryLastTime();
					SimpleDateFormat fFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						lastBill = fFormat.parse(queryLastTime).getTime();// 上次查询时间

					} catch (ParseException e1) {
						e1.printStackTrace();
					}

					balance = temp.getBalance();
				}

				if (!TextUtils.isEmpty(temp.getCardNumber()) && lastBill > 0) {
					BalanceRecord record = db.getBalanceRecord(temp.getCardNumber());
					if (record.getTime() > lastBill && StringUtils.isNotEmpty(record.getBalance())) {
						balance = record.getBalance();
					}
				}
			}
			if (TextUtils.isEmpty(balance)) {
				String newbala = ResourceUtils.getString(DebitCardDetailActivity2.this, R.string.know_nothing);
				balanceText.setText(newbala);
			} else {
				SpannableString ss;
				ss = new SpannableString(balance + ResourceUtils.getString(DebitCardDetailActivity2.this, R.string.measure_yuan));
				// The number is drawn at 30 dp, and only the first character of the unit string at
				// 16 dp. Example: balance 123.45 has length 6, so characters 0 to 5 are large and
				// character 6 is small.
				ss.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(DebitCardDetailActivity2.this, 30)), 0, balance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(DebitCardDetailActivity2.this, 16)), balance.length(), balance.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				balanceText.setText(ss);
			}
			balanceTitleText.setText(ResourceUtils.getString(DebitCardDetailActivity2.this, R.string.balance));

			bindYuebaoViews();

			incomeHeadText.setText(ResourceUtils.getString(this, R.string.all_income_jjk));
			outcomeHeadText.setText(ResourceUtils.getString(this, R.string.all_expend_jjk));
			leftItemText.setText(ResourceUtils.getString(this, R.string.left_jjk));
			rightItemText.setText(ResourceUtils.getString(this, R.string.right_jjk));
		}

		monthText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(DebitCardDetailActivity2.this, "钱包_详情_月份选择");
				Intent i = new Intent(DebitCardDetailActivity2.this, DateActivity.class);
				// The inherited months list is what the picker shows. Request 1001 is matched in
				// onActivityResult.
				i.putExtra("monthList", (Serializable) months);
				startActivityForResult(i, 1001);
			}
		});
	}

	@Override
	protected void showPosition(int visibleFirstItem) {
		if (items == null || items.size() <= 0)
			return;
		int firstItem = visibleFirstItem;
		DetailItem item1;
		// List position 0 is the header view, which stands for headItem.
		if (firstItem == 0) {
			if (headItem == null)
				return;
			item1 = headItem;
		} else {
			item1 = items.get(firstItem - 1); // 减去header，因此减1
		}

		String date = item1.getDate();
		// Dates are year-month strings split on '-', so dates[1] is the month used as the prefix
		// of the income and expense titles.
		String[] dates = date.split("-");
		String earnBalance = item1.getEarnBalance();
		String earnYstd = item1.getEarnYesterday();
		earnBalanceText.setText(earnBalance);
		earnYstdText.setText(earnYstd);

		incomeHeadText.setText(dates[1] + ResourceUtils.getString(DebitCardDetailActivity2.this, R.string.all_income_jjk));
		outcomeHeadText.setText(dates[1] + ResourceUtils.getString(DebitCardDetailActivity2.this, R.string.all_expend_jjk));
		monthText.setText(dates[1]);
	}

	@Override
	protected void loadRecords() {
		final Handler handler = new Handler();
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerView);
		}
		showLoading();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				final List<DetailItem> loadedItems = new ArrayList<DetailItem>();
				final List<MonthItem> loadedMonths = new ArrayList<MonthItem>();
				try {
					// This runs on a worker thread and fills local lists. The lists the adapter
					// reads are replaced and onRecordsLoaded is posted back on the main thread in
					// finally, even after an Ka360Exception.
					if (card.hasLocalRecords()) {

						CardDatabase db = CardDatabase.getInstance(DebitCardDetailActivity2.this);

						if (StringUtils.isNotEmpty(card.getAccountId())) {
							// The page is fetched from the saved cursor. The cursor and hasMore
							// are overwritten before the response code is checked, so a failed
							// page also replaces them.
							BillResponse response = ApiClient.fetchBillRecords(DebitCardDetailActivity2.this, card.getAccountId(), cursor);
							cursor = response.getCursor();
							hasMore = response.getHasMore();
							if (response.getCode() == 0 && response.getRecords().size() != 0) {
								List<DetailItem> detailItems = new ArrayList<DetailItem>();
								List<MonthItem> months = new ArrayList<MonthItem>();
								SimpleDateFormat format = new SimpleDateFormat("yyyy.M.d");

								for (int i = 0; i < response.getRecords().size(); i++) {
									BillRecord record = (BillRecord) response.getRecords().get(i);
									DetailItem detailItem = new DetailItem();
									detailItem.setSummary(record.getSummary());
									detailItem.setDescription(record.getDescription());
									detailItem.setDate(record.getDate());
									detailItem.setAccountBalance(record.getAccountBalance());
									detailItem.setSource(0);
									detailItem.setType(record.getType());
									// Type 1 is a trade row. Its display date is the trade time,
									// or the creation time when that is empty, read as epoch
									// milliseconds and formatted yyyy.M.d. Direction 1 carries the
									// income, and direction 0 carries the expense, or '-' when
									// neither is set.
									if (record.getType() == 1) {
										String ttime = record.getTradeTime();
										if (TextUtils.isEmpty(ttime)) {
											ttime = record.getCreateTime();
										}
										detailItem.setDisplayDate(format.format(new Date(Long.parseLong(ttime))));
										if (StringUtils.isNotEmpty(record.getIncome())) {
											detailItem.setDirection(1);
											detailItem.setAmount(record.getIncome());
										} else {
											detailItem.setDirection(0);
											if (StringUtils.isNotEmpty(record.getExpense())) {
												detailItem.setAmount(record.getExpense());
											} else {
												detailItem.setAmount("-");
											}
										}
									} else if (record.getType() == 0) {
										// Type 0 is a month row. Its marker first records its
										// index within this page and is shifted further below.
										MonthItem item = new MonthItem();
										String[] dates = record.getDate().split("-");
										item.setType(1);
										item.setYear(dates[0]);
										item.setMonth(dates[1]);
										item.setPosition(i);
										months.add(item);
									}
									detailItems.add(detailItem);
								}

								// 远端账单前后拼接本地数据库中的交易记录
								List<BillRecord> messageRecords = response.getRecords();

								// 查询上一次时
								Long lastTime = -1L;
								// The last query time decides where the local rows before this
								// page begin. An unparsable value leaves lastTime at -1.
								String queryLastTime = card.getQueryLastTime();
								SimpleDateFormat fFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								try {
									lastTime = fFormat.parse(queryLastTime).getTime();// 上次查询时间
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
								L.D("queryLastTime", "queryLastTime:" + lastTime + ",,:" + isoDateFormat.format(lastTime));
								if (lastTime == -1) {
									// On the first load without a query time, the first record is
									// removed from messageRecords when another follows; it must be
									// the month row. startDate becomes the first of that month, or
									// the time of the next trade when the next row is a trade.
									if (TextUtils.isEmpty(startDate) || pendingDetails.size() == 0) {// 说明是第一次去查数据
										BillRecord newRecord = messageRecords.size() > 1 ? messageRecords.remove(0) : messageRecords.get(0);// 第一条
										BillRecord lastRecord = messageRecords.get(0);// 第二条
										String date = newRecord.getDate();
										// Example: a month row dated 2015-03 gives startDate
										// 2015-03-01.
										startDate = date + "-01";
										if (lastRecord.getType() == 1) {
											String lastTime1 = lastRecord.getTradeTime();
											if (TextUtils.isEmpty(lastTime1)) {
												lastTime1 = lastRecord.getCreateTime();
											}

											Date date2 = new Date(Long.parseLong(lastTime1));

											startDate = isoDateFormat.format(date2);
										}
									}
								} else {
									startDate = DateUtils.convertToTime(lastTime);
								}

								// items1 goes ahead of the remote rows in the merged list. items2,
								// queried from the last remote row's date, goes after them.
								List<DetailItem> items1 = db.queryDetails(card.getCardNumber(), startDate, true);

								// The last remote row sets the end date: the first of its month
								// for a month row, or its trade time for a trade row.
								BillRecord billRecord = messageRecords.get(messageRecords.size() - 1);// 取最后一条可用做筛选最后一个月
								String queryEndDate = billRecord.getDate() + "-01";
								if (billRecord.getType() == 1) {
									String lastTime1 = billRecord.getTradeTime();
									if (TextUtils.isEmpty(lastTime1)) {
										lastTime1 = billRecord.getCreateTime();
									}
									Date date2 = new Date(Long.parseLong(lastTime1));
									queryEndDate = isoDateFormat.format(date2);
								}

								List<DetailItem> items2 = db.queryDetails(card.getCardNumber(), queryEndDate, false);

								int first = items1.size();

								if (first > 0) {
									// When the last local row has the same date as the first
									// remote row, that remote row and the first month marker are
									// dropped and first shrinks by one. The shift below then still
									// lands on the right rows. Example: with 5 rows in items1, a
									// dropped duplicate and 10 pending rows, a marker at page
									// index 3 gets 3 + 4 + 10 = 17. That matches 5 local rows, 10
									// pending rows and the page row now at index 2.
									if (items1.get(items1.size() - 1).getDate().equals(detailItems.get(0).getDate())) {
										detailItems.remove(0);
										months.remove(0);
										first--;
									}

									// 整理月份
									for (int i = 0; i < items1.size(); i++) {
										DetailItem item1 = items1.get(i);
										if (item1.getType() == 0) {
											MonthItem item = new MonthItem();
											String[] dates = item1.getDate().split("-");
											item.setType(1);
											item.setYear(dates[0]);
											item.setMonth(dates[1]);
											item.setPosition(i);
											loadedMonths.add(item);
										}
									}
								}

								// This page's markers are shifted past the local rows and the
								// earlier pages. pendingDetails does not yet hold this page at
								// this point.
								for (int i = 0; i < months.size(); i++) {
									MonthItem monthItem = months.get(i);
									monthItem.setPosition(monthItem.getPosition() + first + pendingDetails.size());
								}

								pendingDetails.addAll(detailItems);
								monthMarkers.addAll(months);
								// The markers of every page are sent again, because the months
								// list is replaced on the main thread after each load.
								loadedMonths.addAll(monthMarkers);

								int second = pendingDetails.size();

								// 整理items2
								if (items2.size() > 0) {
									// If the first local row after the page has the same date as
									// the last remote row, that local row is dropped as a
									// duplicate.
									if (items2.get(0).getDate().equals(detailItems.get(detailItems.size() - 1).getDate())) {
										items2.remove(0);
									}
									for (int i = 0; i < items2.size(); i++) {
										DetailItem item1 = items2.get(i);
										if (item1.getType() == 0) {
											MonthItem item = new MonthItem();
											String[] dates = item1.getDate().split("-");
											item.setType(1);
											item.setYear(dates[0]);
											item.setMonth(dates[1]);
											// These positions add the local rows ahead and all the
											// remote rows; second already counts this page.
											item.setPosition(i + first + second);
											loadedMonths.add(item);
										}
									}
								}

								loadedItems.addAll(items1);
								if (pendingDetails.size() != 0) {
									loadedItems.addAll(pendingDetails);
								}
								loadedItems.addAll(items2);
							} else {
								// A failed or empty page ends paging and shows only the remote
								// rows gathered before.
								hasMore = 0;
								if (pendingDetails.size() != 0) {
									loadedItems.addAll(pendingDetails);
								}
							}
						} else {
							// Without an account id only local records are shown, and each month
							// row marks its own index.
							List<DetailItem> items1 = db.queryAllDetails(card.getCardNumber());
							loadedItems.addAll(items1);
							// 整理月份
							for (int i = 0; i < items1.size(); i++) {
								DetailItem item1 = items1.get(i);
								if (item1.getType() == 0) {
									MonthItem item = new MonthItem();
									String[] dates = item1.getDate().split("-");
									item.setType(1);
									item.setYear(dates[0]);
									item.setMonth(dates[1]);
									item.setPosition(i);
									loadedMonths.add(item);
								}
							}
						}
					} else {
						// Without local records the list is built from remote pages only.
						// buildDetailItems appends this page's markers to monthMarkers.
						BillResponse response = ApiClient.fetchBillRecords(DebitCardDetailActivity2.this, card.getAccountId(), cursor);
						if (pendingDetails == null)
							pendingDetails = buildDetailItems(response);
						else
							pendingDetails.addAll(buildDetailItems(response));
						if (response.getCode() == 0 && response.getRecords().size() != 0)
							loadedMonths.addAll(monthMarkers);
						loadedItems.addAll(pendingDetails);
					}
				} catch (Ka360Exception e) {
					e.printStackTrace();
				} finally {
					handler.post(new Runnable() {
						@Override
						public void run() {
							items.clear();
							items.addAll(loadedItems);
							months.clear();
							months.addAll(loadedMonths);
							onRecordsLoaded();
						}
					});
				}
			}
		});
	}

	/**
	 * Turns one remote page into detail rows, the same way loadRecords does. It updates hasMore
	 * only for response code 0, and the cursor only when that page also has records. Month markers
	 * go straight into monthMarkers, offset by the pending row count read before this page is
	 * appended. Example: with 20 pending rows, a month row at page index 0 gets position 20.
	 */
	private List<DetailItem> buildDetailItems(BillResponse response) {
		List<DetailItem> detailItems = new ArrayList<DetailItem>();
		if (response.getCode() == 0) {
			hasMore = response.getHasMore();

			int pendingSize = pendingDetails.size();

			if (response.getCode() == 0 && response.getRecords().size() != 0) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy.M.d");
				for (int i = 0; i < response.getRecords().size(); i++) {
					BillRecord record = (BillRecord) response.getRecords().get(i);
					DetailItem detailItem = new DetailItem();
					detailItem.setSummary(record.getSummary());
					detailItem.setDescription(record.getDescription());
					detailItem.setDate(record.getDate());
					detailItem.setAccountBalance(record.getAccountBalance());
					detailItem.setSource(0);
					detailItem.setType(record.getType());
					if (record.getType() == 1) {
						String ttime = record.getTradeTime();
						if (TextUtils.isEmpty(ttime)) {
							ttime = record.getCreateTime();
						}
						detailItem.setDisplayDate(format.format(new Date(Long.parseLong(ttime))));
						if (StringUtils.isNotEmpty(record.getIncome())) {
							detailItem.setDirection(1);
							detailItem.setAmount(record.getIncome());
						} else {
							detailItem.setDirection(0);
							if (StringUtils.isNotEmpty(record.getExpense())) {
								detailItem.setAmount(record.getExpense());
							} else {
								detailItem.setAmount("-");
							}
						}
					} else if (record.getType() == 0) {
						MonthItem item = new MonthItem();
						String[] dates = record.getDate().split("-");
						item.setType(1);
						item.setYear(dates[0]);
						item.setMonth(dates[1]);
						item.setPosition(i + pendingSize);
						monthMarkers.add(item);
					}
					detailItems.add(detailItem);
				}
				cursor = response.getCursor();
			}
		}
		return detailItems;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a month chosen in DateActivity (result 1101) is handled. index is the chosen
		// marker's position in items.
		if (requestCode == 1001 && resultCode == 1101) {
			int index = data.getIntExtra("index", -1);
			if (index != -1) {
				listView.setSelection(index);

				// An out-of-range index or a malformed date throws here, and the exception is only
				// printed.
				try {
					DetailItem item1 = items.get(index);
					// This sets the month part (split index 1) into monthText, as showPosition
					// does.
					monthText.setText(item1.getDate().split("-")[1]);
					earnBalanceText.setText(item1.getEarnBalance());
					earnYstdText.setText(item1.getEarnYesterday());
					String[] dates = item1.getDate().split("-");
					incomeHeadText.setText(dates[1] + ResourceUtils.getString(DebitCardDetailActivity2.this, R.string.all_income_jjk));
					outcomeHeadText.setText(dates[1] + ResourceUtils.getString(DebitCardDetailActivity2.this, R.string.all_expend_jjk));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
