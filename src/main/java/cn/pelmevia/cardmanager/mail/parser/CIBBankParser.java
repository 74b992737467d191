/*
 * Parses another bank's HTML statement email with jsoup, where each account item sits in its own
 * row with its label. parserBankBill finds each labelled cell, reads the text of its related row
 * and builds a BankBill. parser walks the transaction table and passes each row to a MailScanSave
 * callback as either expense or income. The number field links the two methods, so parserBankBill
 * must run first on the same instance. A missing card number or bill date returns null; other
 * failures leave null or 0.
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
 * 兴业银行 解析：账户信息为一行一项（名称与数值同在一行），日期为 yyyy年MM月dd日；交易明细表
 */
public class CIBBankParser implements IBankParser {

	/**
	 * 卡号末四位，parserBankBill 取得，parser 记入每条流水
	 */
	private String number = null;
	/**
	 * Both methods feed it the first date RegexUtils.regListDate finds, so that date must be in
	 * this Chinese year-month-day form.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

	@Override
	public BankBill parserBankBill(String bodyHtml) {
		Document document = Jsoup.parse(bodyHtml);

		// 持卡人
		String holder = null;
		String holderText = null;
		try {
			// Any failure only logs: holder stays null and the rest of the bill is still parsed.
			holderText = RegexUtils.compile(DomUtils.matches(document, "span:contains(尊敬的)").text(), "",
					"尊敬的(.*)(?:先生|女士)", 1);
			holder = StringUtils.trim(holderText);
		} catch (Exception e) {
			L.E("持卡人 解析错误!" + holderText);
			e.printStackTrace();
		}

		// 卡号
		String numText = null;
		try {
			// Trims the whole paragraph that contains 卡号 and keeps its last four characters, so
			// the number must end that paragraph: text ending in 5678 gives 5678. Fewer than four
			// characters throws and null is returned.
			numText = StringUtils.trim(DomUtils.matches(document, "p:contains(卡号)").text());
			int numLen = numText.length();
			number = numText.substring(numLen - 4, numLen);
		} catch (Exception e) {
			L.E("卡号 解析错误!" + numText);
			e.printStackTrace();
			return null;
		}

		// 账单日
		long billDay;
		String billDayText = null;
		try {
			// Reads the text of the row DomUtils.previousElement returns for the cell labelled 账单日
			// and takes the first date found there. An empty date list makes get(0) throw, which
			// returns null.
			billDayText = DomUtils.previousElement(DomUtils.matches(document, "td:contains(账单日)"), "tr").text();
			billDay = sdf.parse(RegexUtils.regListDate(billDayText).get(0)).getTime();
		} catch (Exception e) {
			L.E("账单日解析错误!" + billDayText);
			e.printStackTrace();
			return null;
		}

		// 还款日
		int repay = 0;
		String repayText = null;
		try {
			repayText = DomUtils.previousElement(DomUtils.matches(document, "td:contains(到期还款日)"), "tr").text();
			SimpleDateFormat sdfdd = new SimpleDateFormat("dd", Locale.CHINA);
			// Keeps only the day of the month: a due date on the 8th formats as "08" and parses to
			// 8. On failure repay stays 0.
			repay = StringUtils.parseInteger(sdfdd.format(sdf.parse(RegexUtils.regListDate(repayText).get(0))));
		} catch (Exception e) {
			L.E("还款日解析错误!" + repayText);
			e.printStackTrace();
		}

		// 信用额度
		double totlalSum = 0;
		String sumText = null;
		try {
			// Parses the amount from what regStr extracts out of the whole row's text, not from a
			// single cell. A failure leaves 0, as for the two repayment amounts below.
			sumText = DomUtils.previousElement(DomUtils.matches(document, "td:contains(信用额度)"), "tr").text();
			totlalSum = StringUtils.parserMoney(RegexUtils.regStr(sumText));
		} catch (Exception e) {
			L.E("信用额度 解析错误!" + sumText);
			e.printStackTrace();
		}

		// 本期应还款总额
		double allRepay = 0;
		String allRepayText = null;
		try {
			// The label 本期应还款总额 must appear in a td of its own, or the matches lookup fails and
			// allRepay stays 0.
			allRepayText = DomUtils.previousElement(DomUtils.matches(document, "td:contains(本期应还款总额)"), "tr").text();
			allRepay = StringUtils.parserMoney(RegexUtils.regStr(allRepayText));
		} catch (Exception e) {
			L.E("本期全部还款额度 解析错误!" + allRepayText);
			e.printStackTrace();
		}

		// 最低还款额
		double minRepay = 0;
		String minRepayText = null;
		try {
			minRepayText = DomUtils.previousElement(DomUtils.matches(document, "td:contains(最低还款额)"), "tr").text();
			minRepay = StringUtils.parserMoney(RegexUtils.regStr(minRepayText));
		} catch (Exception e) {
			L.E("最低还款金额 解析错误!" + minRepayText);
			e.printStackTrace();
		}

		// Each call generates a new id, so parsing the same email twice yields two bills with
		// different ids.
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
	 * 流水：人民币金额带负号的为还款、退货（收入），其余为支出
	 */
	@Override
	public int parser(String bodyHtml, BankMailHandler.MailScanSave mailScanSave) {
		// Sum of the values save returns for each row; the compound assignment narrows each long
		// result to int.
		int result = 0;
		Element table = null;
		try {
			Document document = Jsoup.parse(bodyHtml);
			table = DomUtils.matches(document, "table:matches(交易日期.*记账日期.*交易摘要.*卡号末四位.*人民币金额)");
			Elements trs = DomUtils.nextElement(table, "tr").children();
			int size = trs.size();
			// 第一行为表头
			for (int i = 1; i < size; i++) {
				try {
					// Uses only td cells: 0 is the trade date, 2 the summary and 4 the RMB amount.
					// The posting-date and last-four cells are skipped in favour of the number
					// taken from the bill.
					Elements tds = DomUtils.gt(trs.get(i), "td");
					// Takes the first date in the cell; a cell with no date throws from get(0) and
					// only this row is skipped.
					long timeDay = sdf.parse(RegexUtils.regListDate(tds.get(0).text()).get(0)).getTime();
					String content = StringUtils.trim(tds.get(2).text());
					String money = RegexUtils.regStr(StringUtils.trim(tds.get(4).text()));

					// Any '-' makes the row income and every '-' is removed: -300.00 is saved as
					// income parsed from 300.00 with expense 0.
					if (money.contains("-")) {
						result += mailScanSave.save(number, 0, StringUtils.parserMoney(money.replace("-", "")), content, timeDay);
					} else {
						result += mailScanSave.save(number, StringUtils.parserMoney(money), 0, content, timeDay);
					}
				} catch (Exception e) {
					L.E(i + "流水：" + e.getMessage());
				}
			}
		} catch (Exception e) {
			// The table was missing or malformed before any row was read, so nothing is saved and
			// 0 is returned.
			L.E("流水 解析错误!");
			if (table != null) {
				L.E(table.html());
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 读取 mail/CIBBankParser 样例邮件（UTF-8），打印账单与流水
	 */
	public static void main(String[] args) {
		IBankParser parser = new CIBBankParser();
		StringBuffer fileContent = new StringBuffer();
		// Resolves relative to the working directory, as mail/CIBBankParser.
		File file = new File("mail/" + parser.getClass().getSimpleName());
		try {
			InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(read);
			String lineTxt = null;
			while ((lineTxt = bufferedReader.readLine()) != null) {
				fileContent.append(lineTxt + "\n");
			}
			read.close();
			//解析账单
			BankBill bankBill = parser.parserBankBill(fileContent.toString());
			// A null bill throws here; the outer catch prints it and the transaction pass never
			// runs.
			System.out.println("持卡人：" + bankBill.getC_holder());
			System.out.println("卡号：" + bankBill.getCard_4no());
			System.out.println("账单日：" + bankBill.getBill_date());
			System.out.println("还款日：" + bankBill.getRepay());
			System.out.println("信用额度：" + bankBill.getTotlalSum());
			System.out.println("本期全部还款额度：" + bankBill.getAllrepay());
			System.out.println("本期最低还款金额：" + bankBill.getMinrepay());
			System.out.println("=========================");
			//解析流水
			parser.parser(fileContent.toString(), new BankMailHandler.MailScanSave() {
				@Override
				public long save(String s_num, double s_expend, double s_income, String s_sms, long s_time) {
					System.out.println("s_num:" + s_num + " s_expend:" + s_expend + " s_income:" + s_income + " s_sms:" + s_sms + " s_time:" + s_time);
					// Because this returns 0, parser's count is always 0 in this sample run.
					return 0;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
