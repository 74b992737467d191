/*
 * Shows a credit card's detail screen: loadBalance fills the header from the intent's balanceBuff
 * extra and the local CardDatabase, and loadRecords builds the transaction list on a pool thread.
 * That list merges bills fetched through ApiClient with local detail rows, then posts them into
 * the inherited items and months lists and calls onRecordsLoaded. showPosition and
 * onActivityResult rewrite the month label and repayment amount for the row at the top of the list
 * or the row picked in DateActivity. Each MonthItem stores the list position of its month header,
 * so positions must track the order in which rows are appended. loadRecords reads card, which only
 * loadBalance sets, so it relies on loadBalance having run with extras present.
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
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Overrides the parent detail screen's loading and header hooks for credit cards; the list, month,
 * cursor and header views it touches are inherited.
 */
public class CreditCardDetailActivity2 extends  IncomeExpandDetailActivity2 {
	
	/**
	 * Taken from the balanceBuff extra in loadBalance; stays null if the intent has no extras.
	 */
	private BankCard card; 
	
	/**
	 * Lower date bound for the local detail query, kept across pages; computed on the first page
	 * and overridden by a stored last repayment date when one exists.
	 */
	private String queryStartMonth;
		
	@Override
	protected void loadBalance() {
		if(getIntent() != null && getIntent().getExtras()!= null) {
			// buff is used straight away, so the extra must be present whenever any extras are.
			BalanceBuff buff = (BalanceBuff) getIntent().getSerializableExtra("balanceBuff");
			String balanceStr = getIntent().getStringExtra("balance");
			
			card = buff.getBankCard();
			headLayout.setBackgroundResource(card.getBackgroundRes());
			
			BankInfo2 bank = CardDatabase.getInstance(this).getBankInfo(card.getBankId());
			// Bank name followed by the card alias in full-width parentheses.
			bankInfoText.setText(bank.getName() + "（" + card.getAlias() + "）");
			
			// A balance is derived here only when the intent passed none.
			if(TextUtils.isEmpty(balanceStr)) {
				CardDatabase db = CardDatabase.getInstance(this);
				// time of the balance shown so far, -1 when none is known
				long preRepaymentDate = -1;
				
				if(StringUtils.isNotEmpty(card.getCardNo())) {
					List<BalanceRecord> records = db.getBalanceRecords(buff.getId());
					// Balance records are consulted only for cards with a number and card type 0;
					// the first record in the list supplies both balance and time.
					if(card.getCardType() == 0) {
						if(records.size() > 0) {
							balanceStr = records.get(0).getBalance();	
							preRepaymentDate = records.get(0).getTime();
						} else if(card.getCardType() == 0) {
							if(StringUtils.isNotEmpty(card.getTotalAmount()) && StringUtils.isNotEmpty(card.getUsedAmount())) {
								// BigDecimal keeps the scale of the inputs, so total "10000" minus
								// used "2500.50" gives "7499.50".
								balanceStr = new BigDecimal(card.getTotalAmount()).subtract(new BigDecimal(card.getUsedAmount())).toString();
							}
							
							// With no record, the reference time is periodDays days before
							// DateUtils.longTime().
							preRepaymentDate = DateUtils.longTime() - card.getPeriodDays() * 24 * 60 * 60 * 1000;
						}
					}
				}
				
				// a newer local record replaces the balance found above
				if(StringUtils.isNotEmpty(card.getCardId())) {
					// preRepaymentDate is -1 when nothing set it, so then any latest record with a
					// non-negative time wins.
					if(db.getLatestRecord(card.getCardId()).getTime() > preRepaymentDate) {
						List<DetailItem> list = db.queryDetails(card.getCardId(), null, card.getDateLimit(), true);
						if(list.size() > 0) {
							balanceStr = list.get(0).getRepayAmount();
						}
					}
				}
			}	
			
			// The know_nothing text itself is treated like an empty balance.
			if(TextUtils.isEmpty(balanceStr) || ResourceUtils.getString(this, R.string.know_nothing).equals(balanceStr)) {
				balanceText.setText(ResourceUtils.getString(this, R.string.know_nothing));
			} else {
				// The number is drawn at 30dp and only the one character after it at 16dp; for
				// "7499.50" the spans cover 0–7 and 7–8.
				Spannable span = new SpannableString(balanceStr + ResourceUtils.getString(this, R.string.measure_yuan));
				span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this, 30)),0,balanceStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this, 16)),balanceStr.length(),balanceStr.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				balanceText.setText(span);
			}
			
			balanceTitleText.setText(ResourceUtils.getString(this, R.string.repay_ment));
		
			
			leftItemText.setText(ResourceUtils.getString(this, R.string.left_xyk));
			rightItemText.setText(ResourceUtils.getString(this, R.string.right_xyk));
		}
		
		// Opens DateActivity with the month list; the pick comes back to onActivityResult under
		// request code 1001.
		monthText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			MobclickAgent.onEvent(CreditCardDetailActivity2.this, "钱包_详情_月份选择");
    			
    			Intent intent = new Intent(CreditCardDetailActivity2.this, DateActivity.class);
    			// The cast lets the list go through putExtra as a Serializable, so the runtime
    			// list type must be serializable.
    			intent.putExtra("monthList", (Serializable)months);
    			startActivityForResult(intent, 1001);
			}
		});
	}
	
	@Override
	protected void showPosition(int firstVisibleItem) {
		// Row n shows items[n-1], so row 0 stands for headItem and nothing changes while headItem
		// is null.
		if(items != null && items.size() > 0) {
			L.D("position", "mDetailList.size("+items.size()+"),,position;;" + firstVisibleItem);
		
			DetailItem item = null;
			if(firstVisibleItem == 0) {
				if(headItem == null) {
					return;
				}
				item = headItem;
				if(headItem.getStatus() == 0) {
					monthText.setText("未出");
				} else if (1 == headItem.getStatus()) {
					// Index 1 of the year-month key is the month, so a key ending in "-07" shows
					// 07.
					monthText.setText(item.getMonthKey().split("-")[1]);
				}
			} else {
				item = items.get(firstVisibleItem -1);
				// Rows in headItem's month follow headItem's status; other months always show
				// their month number.
				if (item.getMonthKey().equals(headItem.getMonthKey())) {
					if(headItem.getStatus() == 0) {
						monthText.setText("未出");
					} else if (1 == headItem.getStatus()) {
						monthText.setText(item.getMonthKey().split("-")[1]);
					}
				} else {
					monthText.setText(item.getMonthKey().split("-")[1]);
				}
			}
			
			String[] split = item.getMonthKey().split("-");
			balanceTitleText.setText(split[1] + ResourceUtils.getString(this, R.string.month_repay_ment));
			String balanceStr = item.getRepayAmount();
			if(TextUtils.isEmpty(balanceStr) || ResourceUtils.getString(this, R.string.know_nothing).equals(balanceStr)) {
				// Status 0 shows no_have_bill, status 1 shows know_nothing; any other status
				// leaves the previous text.
				switch (item.getStatus()) {
				case 0:
					balanceText.setText(ResourceUtils.getString(this, R.string.no_have_bill));
					break;
				case 1:
					balanceText.setText(ResourceUtils.getString(this, R.string.know_nothing));
					break;
				default:
					break;
				}
			} else {
				Spannable span = new SpannableString(balanceStr + ResourceUtils.getString(this, R.string.measure_yuan));
				span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this, 30)),0,balanceStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this, 16)),balanceStr.length(),balanceStr.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				balanceText.setText(span);
			}
		}
	}
	
	@Override
	protected void loadRecords() {
		// Created on the calling thread so the result post in finally runs there.
		final Handler handler = new Handler();
    	// The footer is taken off before loading and is not re-added here.
    	if(listView.getFooterViewsCount() > 0){
    		listView.removeFooterView(footerView);
    	}
    	showLoading();
		
		ThreadPoolUtils.execute(new Runnable() {
			
			public void run() {
				final List<DetailItem> loadedItems = new ArrayList<DetailItem>();
				final List<MonthItem> loadedMonths = new ArrayList<MonthItem>();
				try {
					// Results are built in local lists off the main thread; the shared lists are
					// replaced on the main thread just before onRecordsLoaded.
					
					if(card.isSynced()) {
						CardDatabase db = CardDatabase.getInstance(CreditCardDetailActivity2.this);
						if(StringUtils.isNotEmpty(card.getCardNo())) {
							// cursor and hasMore are advanced from the response before its error
							// code is checked.
							BillResponse response = ApiClient.fetchBills(CreditCardDetailActivity2.this, card.getBankId()+"", card.getOwnerId()+"", card.getAlias(), cursor);
							cursor = response.getCursor();
							hasMore = response.getHasMore();
							// Only a successful, non-empty response takes the merge path;
							// otherwise control falls through to the local-only list below.
							if(response.getErrorCode() == 0 && response.getRecords().size() != 0) {
								List<DetailItem> remoteItems = new ArrayList<DetailItem>();  
								List<MonthItem> remoteMonths = new ArrayList<MonthItem>();
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.M.d");
								
								for(int j = 0; j < response.getRecords().size(); j ++) {
									BillRecord record = response.getRecords().get(j);
									DetailItem item = new DetailItem();
									
									item.setTitle(record.getTitle());
									item.setId(record.getId());
									item.setMonthKey(record.getMonthKey());
									item.setAmount(record.getAmount());
									item.setBalance(record.getBalance());
									item.setKind(record.getType());
									item.setType(record.getType());
									// Type 1 records become dated transactions; type 0 records are
									// month headers whose MonthItem position starts as their index
									// j in the response.
									if(record.getType() == 1) {
										// The date string is parsed as epoch milliseconds, using
										// the fallback field when the primary one is empty.
										String timestamp = record.getPrimaryDate();
										if (TextUtils.isEmpty(timestamp)) {
											timestamp = record.getFallbackDate();
										}
										item.setDate(dateFormat.format(new Date(Long.parseLong(timestamp))));
						
										// A settlement text marks the item paid; otherwise it is
										// unpaid with the alternate text or "-".
										if(StringUtils.isNotEmpty(record.getSettlementText())) {
											item.setPaid(1);
											item.setSettlement(record.getSettlementText());
										} else {
											item.setPaid(0);
											item.setSettlement(StringUtils.isNotEmpty(record.getSettlementAlt()) ?  record.getSettlementAlt() : "-");
										}
								    } else if(record.getType() == 0) {
								    	MonthItem monthItem = new MonthItem();
										String[] dateStr = record.getMonthKey().split("-");
										monthItem.setType(1);
										monthItem.setYear(dateStr[0]);
										monthItem.setMonth(dateStr[1]);
										monthItem.setPosition(j);
										remoteMonths.add(monthItem);
								    }
									remoteItems.add(item);
								}
								
								List<BillRecord> records = response.getRecords();
								String day = "00";
								
								// The start bound and day are computed only on the first page or
								// while nothing is pending.
								if(TextUtils.isEmpty(queryStartMonth) || pendingItems.size() == 0) {
									// With several records the first is removed from the
									// response's list, so the later records.get calls see the
									// rest; a three-part period key such as "y-m-15" gives day
									// "15", otherwise day stays "00".
									BillRecord lastRecord = records.size() > 1 ? records.remove(0) : records.get(0);
									String[] dates = lastRecord.getPeriodKey().split("-");
									if(dates.length == 3) {
										day = dates[2];  
									}
									
									// If the next record is a transaction, its date replaces the
									// first-of-month start.
									BillRecord beforeRecord = records.get(0);
				
									String startStr = lastRecord.getMonthKey();
									queryStartMonth = startStr + "-01";
									if (beforeRecord.getType() == 1) {
										String timestamp = beforeRecord.getPrimaryDate();
										if (TextUtils.isEmpty(timestamp)) {
											timestamp = beforeRecord.getFallbackDate();
										}		
										Date date = new Date(Long.parseLong(timestamp));
										queryStartMonth = isoDateFormat.format(date);
									}					
								}
								
								Long lastRepaymentDate = db.getLastRepaymentDate(card.getCardNo());
								if(lastRepaymentDate != -1) {
									queryStartMonth = DateUtils.formatDate(lastRepaymentDate);
								}
								
								// Local rows up to the remote range; cutoffs below are local rows
								// from the last remote record's date on, queried with the opposite
								// flag.
								List<DetailItem> childs = db.queryDetails(card.getCardId(), queryStartMonth, day, true);
				
								String endStr =  records.get(records.size() - 1).getMonthKey();
								String date = endStr + "-01";
								if(records.get(records.size() - 1).getType() == 1) {
									String timestamp = records.get(records.size() - 1).getPrimaryDate();
									if (TextUtils.isEmpty(timestamp)) {
										timestamp = records.get(records.size() - 1).getFallbackDate();
									}					
									Date dt = new Date(Long.parseLong(timestamp));
									date = isoDateFormat.format(dt);
								}
								List<DetailItem> cutoffs = db.queryDetails(card.getCardId(), date, day, false);
								
								// dataSet counts the local rows placed before the remote ones and
								// shifts every remote month position.
								int dataSet = childs.size();
								if(dataSet > 0) {
									// drop the first remote bill (a month header) when the local list already ends with it
									if(remoteItems.get(0).getType() == 0 && childs.get(childs.size() -1).getMonthKey().equals(remoteItems.get(0).getMonthKey())) {
										// Both lists drop their first entry together, since a
										// leading header is also the first month item.
										remoteItems.remove(0);
										remoteMonths.remove(0);
										dataSet -= 1;
									}
									
									for(int i = 0; i < childs.size(); i ++) {
										DetailItem detailItem = childs.get(i);
										if(detailItem.getType() == 0){
											MonthItem monthItem = new MonthItem();
											String[] dateStr = detailItem.getMonthKey().split("-");
											monthItem.setType(1);
											monthItem.setYear(dateStr[0]);
											monthItem.setMonth(dateStr[1]);
											monthItem.setPosition(i);
											loadedMonths.add(monthItem);
										}
									}							
								}
								
								for(int i =0 ; i < remoteMonths.size(); i ++) {
									MonthItem monthItem = remoteMonths.get(i);
									// Shifted by local rows plus rows already pending: a header at
									// j=3 with dataSet 5 and 10 pending lands at 18.
									monthItem.setPosition(monthItem.getPosition() + dataSet + pendingItems.size());
								}	
								
								pendingItems.addAll(remoteItems);
								pendingMonths.addAll(remoteMonths);
								// pendingMonths holds every page's months, so loadedMonths lists
								// local months first, then all remote ones.
								loadedMonths.addAll(pendingMonths);
								
								int realItemNumber = pendingItems.size();
								
								if(cutoffs.size() > 0) {
									// The first cutoff is dropped when it repeats the month of the
									// last remote row.
									if(cutoffs.get(0).getMonthKey().equals(remoteItems.get(remoteItems.size()-1).getMonthKey())) {
										cutoffs.remove(0);
									}
									
									for(int i = 0 ; i < cutoffs.size(); i ++) {
										DetailItem detailItem = cutoffs.get(i);
										if(detailItem.getType() == 0) {
											MonthItem monthItem = new MonthItem();
											String[] dateStr = detailItem.getMonthKey().split("-");
											monthItem.setType(1);
											monthItem.setYear(dateStr[0]);
											monthItem.setMonth(dateStr[1]);
											// Cutoff rows follow all pending rows: i=0, dataSet 5,
											// realItemNumber 20 gives 25.
											monthItem.setPosition(i + dataSet + realItemNumber);
											loadedMonths.add(monthItem);
										}
									}
								}
								// Appending childs, pending, then cutoffs matches the order the
								// month positions assumed.
								loadedItems.addAll(childs);
					
								if(pendingItems.size() != 0) {
									loadedItems.addAll(pendingItems);
								}
								
								loadedItems.addAll(cutoffs);
								// The finally block still runs after this return and posts the
								// lists.
								return;
							}
						}
						
						// Local-only list: each month header's position is simply its index.
						List<DetailItem> list = db.getDetails(card.getCardId());
						loadedItems.addAll(list);
						for (int i = 0; i < list.size(); i++){
							DetailItem item = list.get(i);
					    	if(item.getType() == 0){
					    		//月份指示 
					    		MonthItem monthItem = new MonthItem();
								String[] dateStr = item.getMonthKey().split("-");
								monthItem.setType(1);
								monthItem.setYear(dateStr[0]);
								monthItem.setMonth(dateStr[1]);
								monthItem.setPosition(i);
								loadedMonths.add(monthItem);
							}
					    }
					} else {
						// Unsynced cards list only remote bills; buildTransactions appends their
						// months to pendingMonths and advances the cursor.
						BillResponse response = ApiClient.fetchBills(CreditCardDetailActivity2.this, card.getBankId()+"", card.getOwnerId()+"", card.getAlias(), cursor);
						if(pendingItems == null) {
							pendingItems = buildTransactions(response);
						} else {
							pendingItems.addAll(buildTransactions(response));
						}
						// Months are copied only for a successful, non-empty response, although
						// pending rows are always copied.
						if(response.getErrorCode() == 0 && response.getRecords().size() != 0) {
							loadedMonths.addAll(pendingMonths);
						}
						loadedItems.addAll(pendingItems);
				    }
				} catch (Ka360Exception e) {
					e.printStackTrace();
				} finally {
					handler.post(new Runnable() {
						public void run() {
							// Shared lists are replaced only here, on the handler's thread, right
							// before onRecordsLoaded.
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
	 * Converts one response page into detail items, offsetting header positions by the rows
	 * already pending: index 2 with 30 pending gives 32. An error or empty page returns an empty
	 * list and leaves the cursor unchanged.
	 */
	private List<DetailItem> buildTransactions(BillResponse response) {
		List<DetailItem> remoteList = new ArrayList<DetailItem>();
		if(response.getErrorCode() == 0) {
			hasMore = response.getHasMore();
			int number  =  pendingItems.size();
			
			if(response.getErrorCode() == 0) {
				if(response.getRecords().size() == 0) {
					return remoteList;
				}
			    
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.M.d");
				for(int j = 0; j < response.getRecords().size(); j ++) {
					BillRecord record = response.getRecords().get(j);
					DetailItem item = new DetailItem();
					
					item.setTitle(record.getTitle());
					item.setId(record.getId());
					item.setMonthKey(record.getMonthKey());
					item.setAmount(record.getAmount());
					item.setBalance(record.getBalance());
					item.setKind(record.getType());
					item.setType(record.getType());
					if(record.getType() == 1) {
						String timestamp = record.getPrimaryDate();
						if (TextUtils.isEmpty(timestamp)) {
							timestamp = record.getFallbackDate();
						}
						item.setDate(dateFormat.format(new Date(Long.parseLong(timestamp))));
		
						if(StringUtils.isNotEmpty(record.getSettlementText())) {
							item.setPaid(1);
							item.setSettlement(record.getSettlementText());
						} else {
							item.setPaid(0);
							item.setSettlement(StringUtils.isNotEmpty(record.getSettlementAlt()) ? record.getSettlementAlt() : "-");
						}
				    } else if(record.getType() == 0) {
				    	MonthItem monthItem = new MonthItem();
						String[] dateStr = record.getMonthKey().split("-");
						monthItem.setType(1);
						monthItem.setYear(dateStr[0]);
						monthItem.setMonth(dateStr[1]);
						monthItem.setPosition(j+number);
						pendingMonths.add(monthItem);
				    }
					remoteList.add(item);
				}
				cursor = response.getCursor();
			}
		}
		return remoteList;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			// Result 1101 carries the chosen list index under "index"; -1 means none was sent.
			if(resultCode == 1101){
				int position = data.getIntExtra("index", -1);
				if(position != -1){
					// The list scrolls first; the header is then rebuilt like showPosition, except
					// that rows in headItem's month use their own status.
					listView.setSelection(position);
					try {
						DetailItem item = items.get(position);
						if(position == 0) {
							item = headItem;
							if(headItem.getStatus() == 0) {
								monthText.setText("未出");
							} else if (1 == headItem.getStatus()) {
								monthText.setText(item.getMonthKey().split("-")[1]);
							}
						} else {
							item = items.get(position - 1);
							if (item.getMonthKey().equals(headItem.getMonthKey())) {
								if(item.getStatus() == 0) {
									monthText.setText("未出");
								} else if (1 == item.getStatus()) {
									monthText.setText(item.getMonthKey().split("-")[1]);
								}
							} else {
								monthText.setText(item.getMonthKey().split("-")[1]);
							}
						}
						String[] split = item.getMonthKey().split("-");
						balanceTitleText.setText(split[1] + ResourceUtils.getString(this, R.string.month_repay_ment));
						String balanceStr = item.getRepayAmount();
					
						// Unlike showPosition, this compares against a literal instead of the
						// know_nothing resource.
						if(TextUtils.isEmpty(balanceStr) || "未知".equals(balanceStr)){
							switch (item.getStatus()) {
							case 0:
								balanceText.setText(ResourceUtils.getString(this, R.string.no_have_bill));
								break;
							case 1:
								balanceText.setText(ResourceUtils.getString(this, R.string.know_nothing));
								break;
							default:
								break;
							}
						}else{
							Spannable span = new SpannableString(balanceStr + cn.pelmevia.cardmanager.utils.ResourceUtils.getString(this, R.string.measure_yuan));
							span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this, 30)),0,balanceStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							span.setSpan(new AbsoluteSizeSpan(Ka360Helper.dip2px(this, 16)),balanceStr.length(),balanceStr.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							balanceText.setText(span);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;

		default:
			break;
		}
	}
}
