/*
 * Formats times with SimpleDateFormat in the default time zone and counts calendar days between
 * dates. The card methods build those dates from today's year, month and day and the card's bill
 * and repayment days. They rely on the lenient deprecated Date constructor to roll months past
 * December and days past a month's end.
 */
package cn.pelmevia.cardmanager.utils;

import cn.pelmevia.cardmanager.Constants;
import cn.pelmevia.cardmanager.bean.Card;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	public static String nowTime() {
		return nowTime("yyyy-MM-dd HH:mm:ss");
	}

	public static String nowTime(String pattern) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static long longTime() {
		return System.currentTimeMillis();
	}

	public static String convertToTime(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	public static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 毫秒转秒
	 */
	/** 日期 yyyy-MM-dd */
	public static String formatDate(Long time) {
		// time must not be null, because it is unboxed for format.
		return format("yyyy-MM-dd", time);
	}

	public static double toSeconds(long millis) {
		return millis / 1000.0;
	}

	/**
	 * 两个日期相差的天数(按日历日): date2 在 date1 之后为正, 之前为负
	 */
	public static int daysofTwonew(Date date1, Date date2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		long d1 = Date.UTC(c1.get(Calendar.YEAR) - 1900, c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long d2 = Date.UTC(c2.get(Calendar.YEAR) - 1900, c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// Both sides are UTC midnights of local calendar dates, so the difference is an exact
		// multiple of a day even across daylight-saving changes; March 31 to April 2 gives 2.
		return (int) ((d2 - d1) / (24L * 60 * 60 * 1000));
	}

	/**
	 * 免息天数: 今天消费到对应还款日的天数。
	 * 本期账单日已过(账单日在今天之前), 消费记入下期账单; 否则记入本期账单。
	 * "账单日后固定天数": 还款日 = 账单日 + 固定天数;
	 * 每月固定日期: 还款日在账单日之后的同月, 不在账单日之后则在账单日的下月。
	 * 账单日不能解析时按 10 日, 还款日按 0。
	 */
	public static int getAvoidDay(Card card) {
		int billday = StringUtils.parseInteger(card.getC_billday(), 10);
		int repay = StringUtils.parseInteger(card.getC_repay(), 0);
		Calendar calendar = Calendar.getInstance();
		int c_day = calendar.get(Calendar.DAY_OF_MONTH);
		int c_month = calendar.get(Calendar.MONTH);
		int c_year = calendar.get(Calendar.YEAR);
		Date today = new Date(c_year - 1900, c_month, c_day);
		// 本期账单日已过, 记入下月账单
		int month = daysofTwonew(today, new Date(c_year - 1900, c_month, billday)) < 0 ? c_month + 1 : c_month;
		if (Constants.BILLDAY_AFTER_DAY_WORD.equals(card.getC_repaytype())) {
			// Example: today June 20, bill day 10, 20 days after the bill. The next bill is July
			// 10, which is 20 days away, so the result is 40.
			return daysofTwonew(today, new Date(c_year - 1900, month, billday)) + repay;
		}
		// With a fixed repayment date, a repay day not after the bill day falls in the following
		// month. Example: today June 20, bill day 10, repay 5. The bill day has passed, so the
		// month is July; 5 is before 10, so it moves to August, giving 46.
		if (daysofTwonew(new Date(c_year - 1900, c_month, billday), new Date(c_year - 1900, c_month, repay)) <= 0) {
			month++;
		}
		return daysofTwonew(today, new Date(c_year - 1900, month, repay));
	}

	/**
	 * 距下一个还款日的天数。
	 * "账单日后固定天数": 下一个账单日(今天及之前的取下月)的天数 + 固定天数;
	 * 每月固定日期: 到下一个还款日(今天及之前的取下月)的天数。
	 * 账单日、还款日不能解析时按 10。
	 */
	public static int getRepayDay(Card card) {
		int billday = StringUtils.parseInteger(card.getC_billday(), 10);
		int repay = StringUtils.parseInteger(card.getC_repay(), 10);
		Calendar calendar = Calendar.getInstance();
		int c_day = calendar.get(Calendar.DAY_OF_MONTH);
		int c_month = calendar.get(Calendar.MONTH);
		int c_year = calendar.get(Calendar.YEAR);
		Date today = new Date(c_year - 1900, c_month, c_day);
		if (Constants.BILLDAY_AFTER_DAY_WORD.equals(card.getC_repaytype())) {
			int r = daysofTwonew(today, new Date(c_year - 1900, c_month, billday));
			if (r <= 0) {
				r = daysofTwonew(today, new Date(c_year - 1900, c_month + 1, billday));
			}
			return repay + r;
		}
		int r = daysofTwonew(today, new Date(c_year - 1900, c_month, repay));
		// A repay day that is today counts as passed: on June 25 with repay 25 the result is 30,
		// not 0.
		if (r <= 0) {
			r = daysofTwonew(today, new Date(c_year - 1900, c_month + 1, repay));
		}
		return r;
	}
}
