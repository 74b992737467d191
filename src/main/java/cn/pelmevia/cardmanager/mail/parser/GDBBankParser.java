/*
 * Turns the HTML body of a bank statement email into a BankBill and a series of saved
 * transactions, using Jsoup to load the DOM and DomUtils to find tables by their text.
 * parserBankBill reads the holder, card number, dates and amounts from the account-information
 * table. parser walks the transaction table row by row and hands each row to the supplied
 * MailScanSave. The two methods share the number field: parser passes whatever parserBankBill last
 * stored there, so on a fresh instance it must run after parserBankBill or every row is saved with
 * a null card number.
 */
package cn.pelmevia.cardmanager.mail.parser;

import cn.pelmevia.cardmanager.bean.BankBill;
import cn.pelmevia.cardmanager.mail.BankMailHandler;
import cn.pelmevia.cardmanager.mail.IBankParser;
import cn.pelmevia.cardmanager.utils.DomUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.RegexUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 广发银行 解析
 */
public class GDBBankParser implements IBankParser {

	/**
	 * Last four card-number characters, written by parserBankBill and read by parser; kept between
	 * calls on the same instance.
	 */
	private String number = null;

	@Override
	public BankBill parserBankBill(String bodyHtml) {
		Document document = Jsoup.parse(bodyHtml);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",
				Locale.CHINA);

		String holder = null;
		String holderText = null;

		// 持卡人
		try {
			// The holder is the text between 尊敬的 and the 先生/女士 title in the greeting; on failure
			// holder stays null and parsing carries on.
			holderText = RegexUtils.compile(document.select("font:contains(尊敬的)")
					.text(), "", "尊敬的(.*)(?:先生|女士)", 1);
			holder = StringUtils.trim(holderText);
		} catch (Exception e) {
			e.printStackTrace();
			L.E("持卡人 解析错误!" + holderText);
		}

		// 卡号
		String numberText = null;
		Element table;
		String billDayText;
		try {
			// Rows of the account table. Row 1 holds the bill period (cell 1) and credit limit
			// (cell 3); row 3 holds the card number, full repayment, minimum repayment and due
			// date in cells 0 to 3.
			table = DomUtils.nextElement(DomUtils.matches(document,
					"table:matches(信用卡账户信息.*账单周期.*信用额)"), "tr");
			numberText = DomUtils.gt(table.children().get(3), "td").get(0).text();
			int size = numberText.length();
			// Keeps the last four characters, so a masked number ending in 1234 gives "1234"; text
			// shorter than four characters throws and the whole bill is dropped.
			number = numberText.substring(size - 4, size);
			// Assigned here because the next catch logs it; since this catch returns, table and
			// billDayText are definitely assigned in the blocks below.
			billDayText = null;
		} catch (Exception e) {
			e.printStackTrace();
			L.E("卡号 解析错误!" + numberText);
			return null;
		}

		// 账单日
		long billDay;
		try {
			billDayText = DomUtils.gt(table.children().get(1), "td").get(1).text();
			int billDayLen = billDayText.length();
			// Only the trailing 10 characters are parsed, the length of one yyyy/MM/dd date, so
			// when the cell holds a start-to-end period the end date becomes the bill date. A
			// failure returns null, as with the card number.
			billDay = sdf.parse(
					billDayText.substring(billDayLen - 10,
							billDayLen)).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			L.E("账单日解析错误!" + billDayText);
			return null;
		}

		// 还款日
		int repay = 0;
		String repayText = null;
		try {
			repayText = DomUtils.gt(table.children().get(3), "td").get(3).text();
			SimpleDateFormat sdfdd = new SimpleDateFormat("dd",
					Locale.CHINA);
			// Parses the whole due date, then formats it back with "dd" so that only the day of
			// month is kept as an int; on failure repay stays 0.
			repay = StringUtils.parseInteger(sdfdd.format(sdf
					.parse(StringUtils.trim(repayText))));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("还款日解析错误!" + repayText);
		}

		// 信用额度
		double totlalSum = 0;
		String totalText = null;
		try {
			totalText = DomUtils.gt(table.children().get(1), "td").get(3).text();
			totlalSum = StringUtils.parserMoney(totalText);
		} catch (Exception e) {
			e.printStackTrace();
			L.E("信用额度 解析错误!" + totalText);
		}

		// 本期全部还款额度
		double allRepay = 0;
		String allRepayText = null;
		try {
			allRepayText = DomUtils.gt(table.children().get(3), "td").get(1)
					.text();
			allRepay = StringUtils.parserMoney(allRepayText);
		} catch (Exception e) {
			e.printStackTrace();
			L.E("本期全部还款额度 解析错误!" + allRepayText);
		}

		// 最低还款金额
		double minRepay = 0;
		String minRepayText = null;
		try {
			minRepayText = DomUtils.gt(table.children().get(3), "td").get(2).text();
			minRepay = StringUtils.parserMoney(minRepayText);
		} catch (Exception e) {
			e.printStackTrace();
			L.E("最低还款金额 解析错误!" + minRepayText);
		}

		// Amount fields whose block failed stay 0 and holder may be null; only the card number and
		// bill date are certain to have parsed.
		BankBill bill = new BankBill();
		bill.setId(StringUtils.gengerateUUID());
		bill.setCard_4no(number);
		bill.setAllrepay(allRepay);
		bill.setMinrepay(minRepay);
		bill.setBill_date(billDay);
		bill.setRepay(repay);
		bill.setTotlalSum(totlalSum);
		bill.setC_holder(holder);

		return bill;
	}

	/**
	 * 流水
	 */
	@Override
	public int parser(String bodyHtml, BankMailHandler.MailScanSave mailScanSave) {
		int result = 0;
		Elements trs = null;
		try {
			Document document = Jsoup.parse(bodyHtml);

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyyMMdd", Locale.CHINA);
			// Selects the table whose text holds two eight-digit dates followed by an amount,
			// which is the shape of a transaction row.
			trs = DomUtils.nextElement(DomUtils.matches(
					document, "table:matches(\\d{8}.*\\d{8}.*-?(?:\\d+(?:,|\\.){0,1})+)"), "tr").children();
			int size = trs.size();
			for (int i = 0; i < size; i++) {
				try {
					Elements tds = trs.get(i).children();
					if (trs.size() >= 3) {
						// 交易日
						long timeDay = sdf.parse(StringUtils.trim(tds.get(0).text())).getTime();
						String content = StringUtils.trim(StringUtils.trim(tds.get(2).text()));
						String money = RegexUtils.regStr(StringUtils.trim(tds.get(3).text()));

						// 带负号的记为收入
						if (money.contains("-")) {
							result += mailScanSave.save(number, 0, StringUtils
									.parserMoney(money.replace("-", "")), content, timeDay);
						} else {
							result += mailScanSave.save(number, StringUtils
									.parserMoney(money), 0, content, timeDay);
						}
					}
				} catch (Exception e) {
					// A row that fails, such as a header whose first cell is not a yyyyMMdd date,
					// is logged and skipped while later rows continue.
					e.printStackTrace();
					L.E(i + "流水：" + e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.E("本期全部还款额度/最低还款金额 解析错误!");
			if (trs != null) {
				L.E(trs.html());
			}
		}
		// Sum of the values returned by save for the stored rows; 0 when the table cannot be
		// found.
		return result;
	}

	public static void main(String[] args) {
		IBankParser parser = new GDBBankParser();
		StringBuffer str = new StringBuffer();
		// Reads the sample body from mail/GDBBankParser relative to the working directory, prints
		// the bill fields, then prints each transaction through a callback that returns 0, so
		// parser's count is 0. A null bill throws in the first println and is caught below.
		File file = new File("mail/" + parser.getClass().getSimpleName());
		try {
			InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(read);
			String lineTxt = null;
			while ((lineTxt = bufferedReader.readLine()) != null) {
				str.append(lineTxt + "\n");
			}
			read.close();

			BankBill bankBill = parser.parserBankBill(str
					.toString());
			System.out.println("持卡人：" + bankBill.getC_holder());
			System.out.println("卡号：" + bankBill.getCard_4no());
			System.out.println("账单日：" + bankBill.getBill_date());
			System.out.println("还款日：" + bankBill.getRepay());
			System.out.println("信用额度：" + bankBill.getTotlalSum());
			System.out.println("本期全部还款额度：" + bankBill.getAllrepay());
			System.out.println("本期最低还款金额："
					+ bankBill.getMinrepay());
			System.out.println("=========================");

			parser.parser(str.toString(),
					new BankMailHandler.MailScanSave() {

						@Override
						public long save(String s_num,
								double s_expend, double s_income,
								String s_sms, long s_time) {
							System.out.println("s_num:" + s_num + " s_expend:"
									+ s_expend + " s_income:" + s_income
									+ " s_sms:" + s_sms + " s_time:" + s_time);
							return 0L;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
