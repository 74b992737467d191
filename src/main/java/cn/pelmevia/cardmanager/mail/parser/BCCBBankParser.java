/*
 * Parses a credit-card statement mail from the bank named in the class comment: parserBankBill
 * reads holder, card digits, dates and amounts from fixed places in the HTML into a BankBill.
 * parser walks the dated transaction rows and hands each one to a MailScanSave callback. Both
 * parse the HTML with Jsoup and locate data by text selectors and column positions.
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
 * 北京银行
 * 
 */
public class BCCBBankParser implements IBankParser {
	
	/**
	 * Set by parserBankBill; parser declares its own local of the same name, so it never reads
	 * this field.
	 */
	private String number = null;

	@Override
	public BankBill parserBankBill(String bodyHtml) {
		Document document = Jsoup.parse(bodyHtml);
		
		String holderText = null;
		String holder = null;
		try {
			holderText = document.select("span:contains(尊敬的)").first().text();
			
			// Group 1 keeps the text between 尊敬的 and the 先生 or 女士 title.
			holderText = RegexUtils.compile(holderText, "", "尊敬的(.*)(?:先生|女士)", 1);
			holder = StringUtils.trim(holderText);
		} catch (Exception e) {
			L.E("持卡人姓名解析错误!" + holderText);
			e.printStackTrace();
			
		}
		
		String numText = null;
		try {
			// The row text must begin with two yyyy/MM/dd dates, each followed by a space, and
			// hold a standalone four-digit group later on. For row text ending in " 1234" with
			// length n, substring(n-4, n) gives "1234".
			numText = document.select("tr:matches(^(\\d{4}/\\d{2}/\\d{2}\\s){2}.*\\b\\d{4}\\b)").first().text();
			int numLen = numText.length();
			number = StringUtils.trim(numText.substring(numLen - 4, numLen));
		} catch (Exception e) {
			L.E("卡号 解析错误!" + numText);
			
			e.printStackTrace();
			
			return null;
		}
		
		
		String billDayText = null;
		
		// The span text is split on single spaces and read by position: piece 0 holds the bill
		// date, piece 1 the repayment date and piece 2 the credit limit.
		String[] spans = document.select("span:contains(本期账单日)").first().text().split(" ");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		
		long billDay = 0;
		int repay = 0;
		try {
			billDayText = (String) RegexUtils.regListDate(spans[0]).get(0);
			billDay = sdf.parse(billDayText).getTime();
			String repayText = null;
			try {
				repayText = (String) RegexUtils.regListDate(spans[1]).get(0);
				SimpleDateFormat sdfdd = new SimpleDateFormat("dd", Locale.CHINA);
				// Only the day of month is kept: the date is reformatted with pattern dd, so a
				// date on the 15th becomes 15. A failure here keeps repay at 0 and still lets the
				// bill date stand.
				repay = StringUtils.parseInteger(sdfdd.format(sdf.parse(repayText)));
			} catch (Exception e) {
				L.E("还款日解析错误!" + repayText);
				e.printStackTrace();
			}
		} catch (Exception e) {
			L.E("账单日解析错误!" + billDayText);
			e.printStackTrace();
			return null;
		}
		
		
		double totlalSum = 0;
		String sumText = null;
		try {
			sumText = RegexUtils.regStr(StringUtils.trim(spans[2]));
			totlalSum = StringUtils.parserMoney(sumText);
		} catch (Exception e) {
			L.E("信用额度 解析错误!" + sumText);
			
			e.printStackTrace();
		}
		double allRepay = 0;
		double minRepay = 0;
		String allRepayText = null;
		try {
			// The full repayment amount is read from the tr that holds the 本期应还款金额 label.
			allRepayText = DomUtils.previousElement(document.select("span:contains(本期应还款金额)").first(), "tr").text();
			allRepay = StringUtils.parserMoney(RegexUtils.regStr(allRepayText));
		} catch (Exception e) {
			L.E("本期全部还款额度解析错误!" + allRepayText);
			e.printStackTrace();
			
			return null;
		}
		String minRepayText = null;
		try {
			minRepayText = DomUtils.previousElement(document.select("span:contains(最低还款金额)").first(), "tr").text();
			minRepay = StringUtils.parserMoney(RegexUtils.regStr(minRepayText));
		} catch (Exception e) {
			L.E("本期最低还款金额解析错误!" + minRepayText);
			e.printStackTrace();
		}
		
		
		BankBill bill = new BankBill();
		bill.setId(StringUtils.gengerateUUID());
		bill.setCard_4no(number);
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
			
			Elements trs = document.select("tr:matches(^(\\d{4}/\\d{2}/\\d{2}\\s){2}.*\\b\\d{4}\\b)");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
			
			for (Element tr : trs) {
				try {
					Elements tds = tr.select("td");
					String timeDay = StringUtils.trim(tds.get(0).text());
					String content = StringUtils.trim(tds.get(2).text());
					
					String money = RegexUtils.regStr(StringUtils.trim(tds.get(3).text()));
					String number = StringUtils.trim(tds.get(4).text());
					
					// A minus sign marks money coming in. "-100.00" is saved with 0 spent and
					// 100.00 in the income slot, while "100.00" is saved as spending.
					if (money.contains("-")) {
						result += mailScanSave.save(number, 0, StringUtils.parserMoney(money.replace("-", "")), content, sdf.parse(timeDay).getTime());
					}else {
						result += mailScanSave.save(number, StringUtils.parserMoney(money), 0, content, sdf.parse(timeDay).getTime());
					}
				} catch (Exception e) {
					L.E("流水：" + e.getMessage());
				}
			
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Reads the sample mail from mail/BCCBBankParser as UTF-8 and prints the bill. It then prints
	 * each transaction through a callback that returns 0.
	 */
	public static void main(String[] args) {
		IBankParser p = new BCCBBankParser();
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
