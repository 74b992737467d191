/*
 * Parses a Ping An credit-card statement email, given as HTML, with jsoup selectors that match
 * Chinese header text. parserBankBill fills a BankBill with the holder, card tail number, bill
 * date, repayment day, credit limit, and full and minimum repayment amounts. parser walks the
 * transaction table and passes each row to a MailScanSave callback, summing what it returns. Both
 * methods share the number field, so parserBankBill must run first on the same instance or every
 * saved row gets a null card number.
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
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 平安银行信用卡账单邮件解析
 */
public class PABCBankParser implements IBankParser {

	/**
	 * Written only by parserBankBill and read by parser for each saved row.
	 */
	private String number = null;
	/**
	 * No time zone is set, so parsed dates are midnight in the JVM default zone, in epoch
	 * milliseconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	@Override
	public BankBill parserBankBill(String bodyHtml) {
		Document document = Jsoup.parse(bodyHtml);
		// 持卡人
		String holder = null;
		String h_str = null;
		try {
			// The holder is the text captured between 尊敬的 and a following 先生 or 女士.
			h_str = RegexUtils.compile(DomUtils.matches(document, "td:contains(尊敬的)").text(), "尊敬的(.*)(?:先生|女士)", 1);
			holder = StringUtils.trim(h_str);
		} catch (Exception e) {
			L.E("持卡人 解析错误!" + h_str);
			e.printStackTrace();
		}

		// 卡号
		String pa_num = null;
		try {
			// In the element DomUtils.nextElement finds after the header table, the third cell of
			// the second child holds the card digits.
			pa_num = DomUtils.nextElement(
					DomUtils.matches(document,
							"table:matches(交易日期.*记账日期.*卡号末四位.*交易摘要.*交易地点.*交易地币种.*交易地金额)"),
					"tr").children().get(1).children().get(2).text();
			number = RegexUtils.regStr(pa_num);
			
		} catch (Exception e) {
			L.E("卡号 解析错误!" + pa_num);
			e.printStackTrace();
			// Unlike the holder step, a missing card number aborts the whole bill with null.
			return null;
		}
		// 账单日 和 还款日
		long billDay = 0L;
		int repay = 0;
		String bday = null;
		String rp = null;
		try {
			bday = DomUtils.matches(document, "tr:matches(本期账单日.*本期应还金额)").text();
			billDay = sdf.parse(RegexUtils.regDateStr(bday)).getTime();
		} catch (Exception e) {
			L.E("账单日解析错误!" + bday);
			e.printStackTrace();
			// The bill date is also required, and returning here guarantees bday is non-null for
			// the full-repayment step below.
			return null;
		}
		try {
			rp = DomUtils.matches(document, "tr:matches(本期还款日.*本期最低还款额)").text();
			SimpleDateFormat sdfdd = new SimpleDateFormat("dd", Locale.CHINA);
			// Formatting the parsed date with "dd" keeps only the day of month, so a date ending
			// in 08 gives "08" and then 8.
			repay = StringUtils.parseInteger(sdfdd.format(sdf.parse(RegexUtils.regDateStr(rp))));
		} catch (Exception e) {
			L.E("还款日解析错误!" + rp);
			e.printStackTrace();
		}

		// 信用额度
		double totlalSum = 0.0;
		String a_moeny = null;
		try {
			a_moeny = DomUtils.matches(document, "tr:matches(信用额度.*取现额度)").text();
			totlalSum = StringUtils.parserMoney(RegexUtils.regStr(a_moeny));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("信用额度 解析错误!" + a_moeny);
		}

		// 本期全部还款额度
		double allRepay = 0;
		try {
			// The bill-date row also carries the amount due, and the last value found in its text
			// is taken as the full repayment.
			List<String> strs = RegexUtils.regStrs(bday);
			allRepay = StringUtils.parserMoney(strs.get(strs.size() - 1));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("本期全部还款额度 解析错误!" + bday);
		}

		// 最低还款额度
		double minRepay = 0;
		try {
			List<String> strs = RegexUtils.regStrs(rp);
			// The minimum repayment is the last value in the repay-day row; any failure is only
			// logged and leaves 0.
			minRepay = StringUtils.parserMoney(strs.get(strs.size() - 1));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("最低还款金额 解析错误!" + rp);
		}

		// Steps that failed without returning keep their defaults: null holder, repay day 0,
		// amounts 0.0.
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

	@Override
	public int parser(String bodyHtml, final BankMailHandler.MailScanSave mailScanSave) {
		int result = 0;
		Element table = null;
		try {
			// 消费明细
			Document document = Jsoup.parse(bodyHtml);
			table = DomUtils.matches(
					document,
					"table:matches(交易日期.*记账日期.*卡号末四位.*交易摘要.*交易地点.*交易地币种.*交易地金额.*人民币金额)");
			Elements trs = DomUtils.nextElement(table, "tr").children();
			int size = trs.size();
			Elements tds = null;
			int n = 1;
			for (int i = 1; i < size; i++) {
				try {
					tds = trs.get(i).children();
					// Rows with fewer than eight cells are skipped, and n keeps the last full row
					// index for the error log.
					if (tds.size() < 8) {
						continue;
					} else {
						n = i;
					}
					// Used cells are 0 for the date, 3 for the description and 7 for the RMB
					// amount.
					long timeDay = sdf.parse(StringUtils.trim(tds.get(0).text())).getTime();
					String content = StringUtils.trim(tds.get(3).text());
					String money = StringUtils.trim(tds.get(7).text());
					// A minus sign marks a credit, saved as income with the sign stripped; any
					// other amount goes through regStr and is saved as expenditure.
					if (money.contains("-")) {
						// 收入
						result += mailScanSave.save(number, 0.0,
								StringUtils.parserMoney(money.replace("-", "")), content, timeDay);
					} else {
						// 支出
						result += mailScanSave.save(number, StringUtils.parserMoney(RegexUtils.regStr(money)), 0.0,
								content, timeDay);
					}
				} catch (Exception e) {
					// A bad row is logged and the loop moves on to the next one.
					L.E(n + "流水：" + e.getMessage());
				}
			}
		} catch (Exception e) {
			L.E("本期全部还款额度/最低还款金额 解析错误!");
			if (table != null) {
				L.E(table.html());
			}
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads the sample mail mail/PABCBankParser as UTF-8, prints the parsed bill, then prints each
	 * transaction through a callback that returns 0.
	 */
	public static void main(String[] args) {

		IBankParser parser = new PABCBankParser();
		final StringBuffer str = new StringBuffer();
		File file = new File("mail/" + parser.getClass().getSimpleName());
		try {
			InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(read);
			String lineTxt = null;
			while ((lineTxt = bufferedReader.readLine()) != null) {
				str.append(lineTxt + "\n");
			}
			read.close();

			BankBill bankBill = parser.parserBankBill(str.toString());
			System.out.println("持卡人：" + bankBill.getC_holder());
			System.out.println("卡号：" + bankBill.getCard_4no());
			System.out.println("账单日：" + bankBill.getBill_date());
			System.out.println("还款日：" + bankBill.getRepay());
			System.out.println("信用额度：" + bankBill.getTotlalSum());
			System.out.println("本期全部还款额度：" + bankBill.getAllrepay());
			System.out.println("本期最低还款金额：" + bankBill.getMinrepay());
			System.out.println("=========================");
			parser.parser(str.toString(), new BankMailHandler.MailScanSave() {
				@Override
				public long save(String s_num, double s_expend, double s_income, String s_sms, long s_time) {
					System.out.println("s_num:" + s_num + " s_expend:" + s_expend + " s_income:" + 
							s_income + " s_sms:" + s_sms + " s_time:" + s_time);
					return 0;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
