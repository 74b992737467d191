/*
 * Parses a credit-card statement mail from the bank named in the class comment. parserBankBill
 * takes the holder, the card's last four digits, dates and amounts from the account-info and
 * amount tables into a BankBill, and stores the card digits in a field. parser then reads the
 * repayment and spending tables and reports each row through a MailScanSave callback, tagging rows
 * with that field. parserBankBill must therefore run first on the same instance.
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
 * 中国交通银行
 * 
 */
public class BOCMBankParser implements IBankParser {

	/**
	 * If parser runs without a prior parserBankBill on this instance, every saved row carries null
	 * here.
	 */
	private String number = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

	@Override
	public BankBill parserBankBill(String bodyHtml) {
		Document document = Jsoup.parse(bodyHtml);

		String holderText = null;
		String holder = null;
		try {
			holderText = document.select("span:contains(尊敬的)").first().text();

			holderText = RegexUtils.compile(holderText, "", "尊敬的(.*)(?:先生|女士)", 1);
			holder = StringUtils.trim(holderText);
		} catch (Exception e) {
			e.printStackTrace();
			L.E("持卡人姓名解析错误!" + holderText);

		}

		String numText = null;
		try {
			// Takes the last four characters of the first paragraph containing 卡号:, e.g. text
			// ending "8888" gives "8888".
			numText = document.select("p:contains(卡号:)").first().text();
			int numLen = numText.length();
			number = StringUtils.trim(numText.substring(numLen - 4, numLen));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("卡号 解析错误!" + numText);

			return null;
		}

		Elements accountInfoTrs = null;
		// The rows are the children of the tr that DomUtils.nextElement finds from the table
		// containing 账户信息. If this lookup fails, accountInfoTrs stays null, the bill-date read
		// below throws, and the method returns null.
		try {
			// 账户信息
			accountInfoTrs = DomUtils.nextElement(DomUtils.matches(document, "table:contains(账户信息)"), "tr")
					.children();
		} catch (Exception e) {
			e.printStackTrace();

			L.E("账户信息!");
		}

		long billDay = 0;
		int repay = 0;
		String billDayText = null;
		try {
			// Row 2, cell 1 holds two yyyy/MM/dd dates; the second match (index 1) is taken as the
			// bill date.
			billDayText = (String) RegexUtils
					.compileList(accountInfoTrs.get(2).select("td").get(1).text(), "\\d{4}/\\d{2}/\\d{2}").get(1);
			billDay = sdf.parse(billDayText).getTime();
		} catch (Exception e) {
			e.printStackTrace();

			
			L.E("账单日解析错误!" + billDayText);
			return null;
		}
		String repayText = null;
		try {
			// Row 4, cell 1 gives the repayment date. When repayText is null, repay stays 0;
			// otherwise only the day of month is kept through pattern dd.
			repayText = RegexUtils.compile(accountInfoTrs.get(4).select("td").get(1).text(),
					"\\d{4}/\\d{2}/\\d{2}");
			if (repayText != null) {
				SimpleDateFormat sdfdd = new SimpleDateFormat("dd", Locale.CHINA);
				repay = StringUtils.parseInteger(sdfdd.format(sdf.parse(repayText)));
			}
		} catch (Exception e) {
			e.printStackTrace();

			L.E("还款日解析错误!" + repayText);
		}

		double totlalSum = 0;
		String sumText = null;
		try {
			// Row 2, cell 3 holds the credit limit; a failure leaves it at 0.
			sumText = RegexUtils.regStr(accountInfoTrs.get(2).select("td").get(3).text());
			totlalSum = StringUtils.parserMoney(sumText);
		} catch (Exception e) {
			e.printStackTrace();

			L.E("信用额度 解析错误!" + sumText);

		}
		double allRepay = 0;
		double minRepay = 0;
		String allMinRepayText = null;
		try {
			// Both amounts come from cell 1 of the row found after the table whose text has
			// 本期账单应还款额 followed by 本期账单最低还款额. The regStr result is the full amount and entry 2 of
			// regStrs is the minimum; any failure returns null.
			allMinRepayText = DomUtils.nextElement(
					DomUtils.matches(document, "table:matches(本期账单应还款额.*本期账单最低还款额)"), "tr").children().get(1).text();
			allRepay = StringUtils.parserMoney(RegexUtils.regStr(allMinRepayText));
			minRepay = StringUtils.parserMoney((String) RegexUtils.regStrs(allMinRepayText).get(2));
		} catch (Exception e) {
			e.printStackTrace();

			L.E("本期全部还款额度/本期最低还款额 解析错误!" + allMinRepayText);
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

	@Override
	public int parser(String bodyHtml, BankMailHandler.MailScanSave mailScanSave) {
		int result = 0;
		try {
			Document document = Jsoup.parse(bodyHtml);
			Element repayTable = null;
			// This inner try keeps a failure in the repayment section from skipping the spending
			// section below; rows saved before the failure still count.
			try {
			// 还款明细
			repayTable = document.select("b:contains(以下是您的还款、退货及费用返还明细)").first().nextElementSibling().select(
					"table:matches(交易日期.*记账日期.*交易说明.*交易币种/金额.*清算币种/金额)")
					.first();

			Elements repayTrs = DomUtils.nextElement(repayTable, "tr").children();
			int repayTrsSize = repayTrs.size();

			// The first three rows are headers. Unlike the spending loop, one bad row here ends
			// all repayment parsing.
			for (int i = 3; i < repayTrsSize; i++) {// skip the first three rows
				Elements tds = repayTrs.get(i).children();
				String timeDay = StringUtils.trim(tds.get(0).text());
				String content = StringUtils.trim(tds.get(2).text());
				String money = RegexUtils.regStr(StringUtils.trim(tds.get(4).text()));

				// The minus sign is stripped and the amount always goes in the income slot, so
				// "-500.00" is saved as 500.00 received.
				result += mailScanSave.save(number, 0, StringUtils.parserMoney(money.replace("-", "")), content,
						sdf.parse(timeDay).getTime());
			}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 消费明细
			Elements expendTrs = DomUtils.nextElement(document.select("b:contains(以下是您的消费、取现及其他费用明细)").first()
					.nextElementSibling().select("table:matches(交易日期.*记账日期.*交易说明.*交易币种/金额.*清算币种/金额)").first(), "tr")
					.children();
			int expendTrsSize = expendTrs.size();

			for (int i = 3; i < expendTrsSize; i++) {// skip the first three rows
				try {
					Elements tds = expendTrs.get(i).select("td");// skip rows with too few cells
					if(tds.size() < 4) {
						continue;
					}
					String timeDay = StringUtils.trim(tds.get(0).text());
					String content = StringUtils.trim(tds.get(2).text());
					String money = RegexUtils.regStr(StringUtils.trim(tds.get(4).text()));

					// Every spending row is saved as expense with any minus sign removed, e.g.
					// "-20.00" becomes 20.00 spent.
					result += mailScanSave.save(number, StringUtils.parserMoney(money.replace("-", "")), 0, content,
							sdf.parse(timeDay).getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	
	/**
	 * Reads the sample mail from mail/BOCMBankParser as UTF-8 and prints the bill. It then calls
	 * parser, whose rows carry the card digits set by that bill call.
	 */
	public static void main(String[] args) {
		IBankParser p = new BOCMBankParser();
		StringBuffer str = new StringBuffer();
		File file = new File("mail/" + p.getClass().getSimpleName());
		try {
			InputStreamReader read = new InputStreamReader(  
					new FileInputStream(file), "UTF-8");  
			BufferedReader bufferedReader = new BufferedReader(read); 
			String lineTxt = null; 
			while((lineTxt = bufferedReader.readLine()) != null){  
				str.append(lineTxt+"\n");  
			}
			read.close();
			BankBill bankBill = p.parserBankBill(str.toString());
			System.out.println("持卡人：" + bankBill.getC_holder());
			System.out.println("卡号：" + bankBill.getCard_4no());
			System.out.println("账单日：" + bankBill.getBill_date());
			System.out.println("还款日：" + bankBill.getRepay());
			System.out.println("信用额度：" + bankBill.getTotlalSum());
			System.out.println("本期全部还款额度：" + bankBill.getAllrepay());
			System.out.println("本期最低还款金额：" + bankBill.getMinrepay());
			System.out.println("=========================");
			
			p.parser(str.toString(), new BankMailHandler.MailScanSave() {

				@Override
				public long save(String s_num, double s_expend, double s_income, String s_sms, long s_time) {
					System.out.println("s_num:" + s_num + " s_expend:" + s_expend + " s_income:" + s_income + " s_sms:" + s_sms + " s_time:" + s_time);
					return 0;
				}} );
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
