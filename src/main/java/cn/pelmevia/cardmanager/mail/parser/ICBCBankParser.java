/*
 * Extracts a credit-card bill and its transactions from the HTML body of a bank statement email,
 * locating tables through DomUtils by the header text they contain. parserBankBill reads one
 * summary row for the card digits and amounts, and separate cells for the bill period and due
 * date. parser walks the transaction table and passes each row's date, note and amount to the
 * MailScanSave callback, adding up the values it returns. The card digits travel from
 * parserBankBill to parser through the number field, so parser relies on parserBankBill having run
 * first on the same instance.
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
 * 工商银行 解析
 */
public class ICBCBankParser implements IBankParser {

	/**
	 * Card digits set by parserBankBill and reused as the card key for every transaction saved by
	 * parser.
	 */
	private String number = null;

	@Override
	public BankBill parserBankBill(String bodyHtml) {
		Document document = Jsoup.parse(bodyHtml);

		// Dates here have the form yyyy年MM月dd日, which is 11 characters, so the bill-period and
		// due-date texts are cut to their last 11 characters.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",
				Locale.CHINA);

		String holder = null;
		String holderText = null;

		// 持卡人
		try {
			// Only the first paragraph containing 尊敬的 is used; if there is none, first() returns
			// null, the call throws and holder stays null.
			holderText = RegexUtils.compile(document.select(
					"p:contains(尊敬的)").first().text(), "",
					"尊敬的(.*)(?:先生|女士)", 1);
			holder = StringUtils.trim(holderText);
		} catch (Exception e) {
			L.E("持卡人 解析错误!" + holderText);
			e.printStackTrace();
		}

		// 卡号
		String numText = null;
		Element tr;
		String billDayText;
		try {
			// Row 1 of the summary table. Its cells follow the header order matched here: card
			// digits in 0, currency in 1, then full repayment, minimum repayment and credit limit
			// in 2, 3 and 4.
			tr = DomUtils.nextElement(DomUtils.matches(
					document, "table:matches(卡号后四位.*币种 .*应还款额.*最低还款额.*信用额度)"), "tr").children().get(1);
			numText = tr.children().get(0).text();
			// Card digits are pulled out of cell 0 with RegexUtils.regStr; any failure here drops
			// the whole bill by returning null.
			number = RegexUtils.regStr(numText);
			// Assigned so the next catch can log it; because this catch returns, tr and
			// billDayText are definitely assigned for later blocks.
			billDayText = null;
		} catch (Exception e) {
			L.E("卡号 解析错误!" + numText);
			e.printStackTrace();
			return null;
		}

		// 账单日
		long billDay;
		try {
			// The bill date is the last 11 characters of the cell containing 账单周期, so for a
			// start-to-end period it is the end date. Failure returns null.
			billDayText = DomUtils.matches(document, "td:contains(账单周期)").text();
			int billDayLen = billDayText.length();
			billDay = sdf.parse(
					billDayText.substring(billDayLen - 11,
							billDayLen)).getTime();
		} catch (Exception e) {
			L.E("账单日解析错误!" + billDayText);
			e.printStackTrace();
			return null;
		}

		// 还款日
		int repay = 0;
		String repayText = null;
		try {
			// The due date sits in the row before the one labelled 贷记卡到期还款日. Its last 11
			// characters are parsed and reduced to the day of month with the "dd" format; on
			// failure repay stays 0.
			repayText = DomUtils.previousElement(
					DomUtils.matches(document, "tr:contains(贷记卡到期还款日)"), "tr").text();
			int repayLen = repayText.length();
			SimpleDateFormat sdfdd = new SimpleDateFormat("dd",
					Locale.CHINA);
			repay = StringUtils.parseInteger(sdfdd.format(sdf
					.parse(StringUtils.trim(repayText.substring(
							repayLen - 11, repayLen)))));
		} catch (Exception e) {
			L.E("还款日解析错误!" + repayText);
			e.printStackTrace();
		}

		// 信用额度
		double totlalSum = 0;
		String totleText = null;
		try {
			// Each amount block is independent: text is passed through regStr and parserMoney, and
			// a failure leaves only that field at 0.
			totleText = tr.children().get(4).text();

			totlalSum = StringUtils.parserMoney(RegexUtils
					.regStr(totleText));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("信用额度 解析错误!" + totleText);
		}

		// 本期全部还款额度
		double allRepay = 0;
		String allRepayText = null;
		try {
			allRepayText = tr.children().get(2).text();
			allRepay = StringUtils.parserMoney(RegexUtils
					.regStr(allRepayText));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("本期全部还款额度 解析错误!" + allRepayText);
		}

		// 最低还款金额
		double minRepay = 0;
		String minRepayText = null;
		try {
			minRepayText = tr.children().get(3).text();
			minRepay = StringUtils.parserMoney(RegexUtils
					.regStr(minRepayText));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("最低还款金额 解析错误!" + minRepayText);
		}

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
		Element table = null;
		try {
			Document document = Jsoup.parse(bodyHtml);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd", Locale.CHINA);
			// The header order in this pattern fixes the cell indices used below: 1 is the
			// transaction date, 3 the type, 4 the merchant/city and 6 the posted amount with
			// currency.
			table = DomUtils
					.matches(
							document,
							"table:matches(卡号后四位.*交易日.*记账日.*交易类型.*商户名称/城市.*交易金额/币种.*记账金额/币种)");

			Elements trs = DomUtils.nextElement(table, "tr").children();

			int size = trs.size();
			// Starts at 2, so the first two rows of the table are never read as transactions.
			for (int i = 2; i < size; i++) {
				try {
					// Each row gives a yyyy-MM-dd date from cell 1, a note of type and merchant
					// joined by "-", and the cell 6 amount. An amount containing 支出 goes to the
					// expense argument and anything else goes to income.
					Elements tds = trs.get(i).children();

					// 交易日
					long timeDay = sdf.parse(StringUtils.trim(tds.get(1).text())).getTime();

					// 备注
					String content = StringUtils.trim(tds.get(3).text())
							+ "-" + StringUtils.trim(tds.get(4).text());

					// 金额
					String money = StringUtils.trim(tds.get(6).text());
					// 支出
					if (money.contains("支出")) {
						result += mailScanSave.save(number, StringUtils
								.parserMoney(RegexUtils.regStr(money
										.replace("-", ""))), 0, content,
								timeDay);
					} else {
						result += mailScanSave.save(number, 0, StringUtils
								.parserMoney(RegexUtils.regStr(money)),
								content, timeDay);
					}
				} catch (Exception e) {
					// A failing row is logged with its index and skipped; the rows after it are
					// still saved.
					L.E(i + "流水：" + e.getMessage());
				}
			}
		} catch (Exception e) {
			// Reached when the table lookup fails. The table HTML is logged only if the table was
			// found, and the method returns the count so far, which is 0 if nothing was saved.
			L.E("本期全部还款额度/最低还款金额 解析错误!");
			if (table != null) {
				L.E(table.html());
			}
			e.printStackTrace();
		}
		return result;
	}

	public static void main(String[] args) {
		IBankParser parser = new ICBCBankParser();
		StringBuffer str = new StringBuffer();
		// Reads mail/ICBCBankParser as UTF-8, prints the parsed bill, then prints every
		// transaction through a callback that returns 0. A null bill makes the first println
		// throw, which the catch below prints.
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
