/*
 * Parses one card's bill e-mail HTML with jsoup. parserBankBill reads the holder, the card's last
 * four digits, the bill date, the repayment day, the credit limit and the amounts due into a
 * BankBill. parser walks the transaction table, hands each row to the MailScanSave callback and
 * adds up what it returns. The card digits are kept in an instance field that parserBankBill sets
 * and parser reads, so parserBankBill must run first on the same instance. A missing card number,
 * bill date or amounts due makes parserBankBill return null; other failures are logged and leave
 * default values.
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

public class CBCBankParser implements IBankParser {

	/**
	 * Last four card digits from the latest parserBankBill run that got past the card-number step;
	 * parser passes it to every save, so it is null before that.
	 */
	private String number = null;
	/**
	 * Used by both methods for yyyy-MM-dd dates; SimpleDateFormat is not thread-safe, so one
	 * parser instance should not run on two threads at once.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	@Override
	public BankBill parserBankBill(String bodyHtml) {
		Document document = Jsoup.parse(bodyHtml);

		String holder = null;//持卡人
		String holderText = null;

		try {
			// The pattern captures the text between the salutation and the comma before 您好, taken
			// from the first paragraph that contains the salutation.
			holderText = RegexUtils.compile(document.select("p:contains(尊敬的)").first().text(), "", "尊敬的(.*)，(?:您好)", 1);
			holder = StringUtils.trim(holderText);
		} catch (Exception e1) {
			e1.printStackTrace();
			L.E("持卡人姓名解析错误!" + holderText);
		}

		String transDetailsText = null;
		Elements accountInfoTrs = null;
		try {
			// The card number and amounts due sit in the row after this header table; its second
			// cell holds the whole summary line, which is reused below for the amounts.
			transDetailsText = DomUtils.nextElement(DomUtils.matches(document, "table:matches(信用卡卡号.*账户币种.*应还款额/溢缴款.*最低还款额.*账户币种.*应还款额/溢缴款.*最低还款额)"), "tr")
					.children().get(1).text();

			// Group 1 is the four digits after four asterisks, so a masked number ending in
			// ****1234 gives 1234.
			number = RegexUtils.compile(transDetailsText, "\\d+\\*{4}(\\d{4})", 1);
		} catch (Exception e) {
			e.printStackTrace();
			L.E("卡号 解析错误!" + transDetailsText);
			return null;
		}

		//账户信息
		try {
			// If this lookup fails, accountInfoTrs stays null, so the bill-date step below throws
			// and the method returns null.
			accountInfoTrs = DomUtils.nextElement(DomUtils.matches(document, "table:contains(账户信息)"), "tr").children();
		} catch (Exception e2) {
			e2.printStackTrace();
			L.E("账户信息!");
		}

		long billDay;
		int repay = 0;
		double totlalSum = 0;

		String billDayText = null;
		try {
			//账单日
			billDayText = DomUtils.previousElement(accountInfoTrs.select("td:contains(账单日)").first(), "tr").text();
			billDay = sdf.parse(RegexUtils.regDateStr(billDayText)).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			L.E("账单日解析错误!" + billDayText);
			return null;
		}
		//还款日
		String repayText = null;
		try {
			repayText = DomUtils.previousElement(accountInfoTrs.select("td:contains(到期还款日)").first(), "tr").text();
			SimpleDateFormat sdfdd = new SimpleDateFormat("dd", Locale.CHINA);
			// Only the day of month is kept: a due date of 2015-04-08 formats as "08" and parses
			// to 8; on failure repay stays 0.
			repay = StringUtils.parseInteger(sdfdd.format(sdf.parse(RegexUtils.regDateStr(repayText))));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("还款日解析错误!" + repayText);
		}

		//信用额度
		String sumText = null;
		try {
			sumText = DomUtils.previousElement(accountInfoTrs.select("td:contains(信用额度)").first(), "tr").text();
			// On failure totlalSum stays 0.
			totlalSum = StringUtils.parserMoney(RegexUtils.regStr(sumText));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("信用额度 解析错误!" + sumText);
		}

		double allRepay = 0.0;//本期全部还款额度
		double minRepay = 0.0;//本期最低还款金额
		try {
			// The summary line's numbers are taken by position: the third is the full amount due
			// and the fourth, if present, is the minimum; fewer than three numbers throws and the
			// method returns null.
			List<String> strs = RegexUtils.regStrs(transDetailsText);
			int size = strs.size();
			allRepay = StringUtils.parserMoney(strs.get(2));
			if (size > 3) {
				minRepay = StringUtils.parserMoney(strs.get(3));
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.E("本期全部还款额度/本期最低还款额 解析错误!" + transDetailsText);
			return null;
		}

		BankBill bill = new BankBill();
		bill.setCard_4no(number);
		bill.setId(StringUtils.gengerateUUID());
		bill.setAllrepay(allRepay);
		bill.setMinrepay(minRepay);
		bill.setTotlalSum(totlalSum);
		bill.setBill_date(billDay);
		bill.setRepay(repay);
		bill.setC_holder(holder);

		return bill;
	}

	/**
	 * Reads the row after the table whose headers list trade date, posting date, last four digits,
	 * description and amounts, skipping its first four children. Rows with at least eight cells
	 * give the date from cell 0, the description from cell 3 and the amount from cell 7. A failure
	 * before the loop returns 0.
	 */
	@Override
	public int parser(String bodyHtml, final BankMailHandler.MailScanSave mailScanSave) {
		int result = 0;
		try {
			Document document = Jsoup.parse(bodyHtml);

			Elements trs = DomUtils.nextElement(DomUtils.matches(document, "table:matches(交易日.*银行记账日.*卡号后四位.*交易描述.*交易币/金额.*结算币/金额)"), "tr").children();

			int size = trs.size();
			for (int i = 4; i < size; i++) {
				Element child = trs.get(i);
				Elements tds = child.select("td");
				// A row whose date or amount does not parse is skipped; the later rows are still read.
				try {
					if (tds.size() >= 8) {
						String timeDay = StringUtils.trim(tds.get(0).text());

						String content = StringUtils.trim(tds.get(3).text());
						String money = RegexUtils.regStr(StringUtils.trim(tds.get(7).text()));
						// A minus sign marks income, passed as the third save argument; otherwise
						// the amount is passed as spending.
						if (money.contains("-")) {
							result += mailScanSave.save(this.number, 0, StringUtils.parserMoney(money.replace("-", "")), content, sdf.parse(timeDay).getTime());
						} else {
							result += mailScanSave.save(this.number, StringUtils.parserMoney(money), 0, content, sdf.parse(timeDay).getTime());
						}
					}
				} catch (Exception e) {
					L.E(i + "流水：" + e.getMessage());
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return result;
	}

	/**
	 * Manual check: reads a saved mail from mail/CBCBankParser as UTF-8 and runs parserBankBill
	 * before parser, so the card number is set. It then prints the results through a callback that
	 * saves nothing.
	 */
	public static void main(String[] args) {
		IBankParser parser = new CBCBankParser();
		StringBuffer fileContent = new StringBuffer();
		File file = new File("mail/" + parser.getClass().getSimpleName());
		try {
			String encoding = "UTF-8";
			InputStreamReader read = new InputStreamReader(new FileInputStream(file), encoding);// 考虑到编码格式
			BufferedReader bufferedReader = new BufferedReader(read);
			String lineTxt = null;
			while ((lineTxt = bufferedReader.readLine()) != null) {
				fileContent.append(lineTxt + "\n");
			}
			read.close();
			//解析账单
			BankBill bankBill = parser.parserBankBill(fileContent.toString());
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
					return 0;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
