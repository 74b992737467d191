/*
 * Turns trade pages from three sources into display rows. Each source method flattens its trades
 * into four-string arrays (date as yyyy-MM-dd, description, amount, income type) and hands them to
 * group. Only the from...Result methods update hasMore; the Records and Details methods leave it
 * as it was. All state is static and shared across pages: monthList and rows grow until the caller
 * clears monthList, and the next call to group then restarts rows at 0.
 */
package cn.pelmevia.cardmanager.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 把一页收支(网银账单、支付宝、余额宝)排成明细列表: 每个月先一行月份(kind 0), 再是该月的各笔(kind 1,
 * 日期 yyyy.M.d)。monthList 是已排好的月份及其在列表中的位置(调用方刷新时清空), hasMore 与 nextMonth
 * (yyyy-MM, 最早一个月的前一个月)是下一页的条件。
 */
public class DetailHelper {

	public static List<MonthItem> monthList = new ArrayList<MonthItem>();
	public static boolean hasMore;
	public static String nextMonth;
	/** monthList 清空以来排出的行数 */
	private static int rows;

	public static List<DetailItem> fromBillResponse(BillResponse response, int accountType) {
		hasMore = response.getHasMore() == 1;
		return fromBillRecords(accountType, response.getRecords());
	}

	/** 网银账单的交易(type 1): 收入或支出的一笔 */
	public static List<DetailItem> fromBillRecords(int accountType, List records) {
		List<String[]> trades = new ArrayList<String[]>();
		for (Object o : records) {
			BillRecord record = (BillRecord) o;
			if (record.getType() == 1) {
				// tradeTime is preferred over createTime. The value is epoch milliseconds as text,
				// and %tF formats it as yyyy-MM-dd in the default time zone.
				String time = record.getTradeTime() != null ? record.getTradeTime() : record.getCreateTime();
				String date = String.format("%tF", new Date(Long.parseLong(time)));
				// The presence of income, not its value, chooses the amount and the type code: "0"
				// for income and "1" otherwise.
				boolean income = record.getIncome() != null;
				trades.add(new String[] { date, record.getDescription(), income ? record.getIncome() : record.getExpense(), income ? "0" : "1" });
			}
		}
		return group(trades, accountType);
	}

	public static List<DetailItem> fromAlipayResult(AlipayDetailResult result, int accountType) {
		hasMore = result.getHasMore() == 1;
		return fromAlipayDetails(result.getDetails(), accountType);
	}

	public static List<DetailItem> fromAlipayDetails(List<AlipayDetail> details, int accountType) {
		List<String[]> trades = new ArrayList<String[]>();
		for (AlipayDetail d : details) {
			trades.add(new String[] { d.getDate(), d.getDescription(), d.getAmount(), String.valueOf(d.getIncomeType()) });
		}
		return group(trades, accountType);
	}

	public static List<DetailItem> fromFundResult(FundQueryResult result, int accountType) {
		hasMore = result.getHasMore() == 1;
		return fromFundDetails(result.getDetails(), accountType);
	}

	public static List<DetailItem> fromFundDetails(List<FundDetail> details, int accountType) {
		List<String[]> trades = new ArrayList<String[]>();
		for (FundDetail d : details) {
			// Details without a date are dropped, because group needs at least the first 7
			// characters of the date.
			if (d.getDate() != null) {
				trades.add(new String[] { d.getDate(), d.getDescription(), d.getAmount(), String.valueOf(d.getIncomeType()) });
			}
		}
		return group(trades, accountType);
	}

	/** 各笔(日期 yyyy-MM-dd、说明、金额、收支类型), 新的在前, 按月排成行 */
	private static List<DetailItem> group(List<String[]> trades, int accountType) {
		// An empty monthList means the caller has started over, so position counting restarts.
		if (monthList.isEmpty()) {
			rows = 0;
		}
		List<DetailItem> items = new ArrayList<DetailItem>();
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd"), shown = new SimpleDateFormat("yyyy.M.d");
		// month starts as null on every call, so each page opens with its own month header, even
		// when it continues the previous page's month.
		String month = null;
		for (String[] t : trades) {
			// Only adjacent trades are compared, so the input must already be grouped by month; a
			// month that reappears later gets a second header.
			if (!t[0].substring(0, 7).equals(month)) {
				month = t[0].substring(0, 7);
				DetailItem head = new DetailItem();
				head.setKind(0);
				head.setMonth(month);
				head.setAccountType(accountType);
				items.add(head);
				MonthItem item = new MonthItem();
				item.setType(1);
				item.setYear(month.substring(0, 4));
				// parseInt drops the leading zero, so a month part of 03 is stored as "3".
				item.setMonth(String.valueOf(Integer.parseInt(month.substring(5))));
				// Gives the header's index in the combined list across pages. If an earlier page
				// left rows at 5, this page's first header sits at index 0 with size 1, so 5 + 1 -
				// 1 = 5.
				item.setPosition(rows + items.size() - 1);
				monthList.add(item);
			}
			DetailItem row = new DetailItem();
			row.setKind(1);
			row.setMonth(month);
			try {
				row.setDate(shown.format(iso.parse(t[0])));
			} catch (ParseException e) {
				row.setDate(t[0]);
			}
			row.setDescription(t[1]);
			row.setAmount(t[2]);
			row.setIncomeType(Integer.parseInt(t[3]));
			row.setAccountType(accountType);
			items.add(row);
		}
		// Counts headers and trade rows alike, since both occupy positions in the combined list.
		rows += items.size();
		// An empty page leaves nextMonth at its previous value.
		if (month != null) {
			Calendar c = Calendar.getInstance();
			// Calendar months start at 0, hence the minus 1. Setting day 1 keeps the step back a
			// month on a valid day. Month 01 of year Y becomes month 12 of year Y-1, formatted as
			// a zero-padded yyyy-MM through %<tm, which reuses the same Calendar argument.
			c.set(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(5)) - 1, 1);
			c.add(Calendar.MONTH, -1);
			nextMonth = String.format("%tY-%<tm", c);
		}
		return items;
	}
}
