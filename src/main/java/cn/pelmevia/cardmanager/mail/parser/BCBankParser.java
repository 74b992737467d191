/*
 * Parses a statement mail whose fields sit in table rows with yyyy-MM-dd dates. parserBankBill
 * builds a BankBill, and parser passes each transaction row to the MailScanSave callback. Most
 * header values are found by climbing from a labelled paragraph to its row and slicing the row
 * text from the end. Only parserBankBill sets number, so it must run first on the same instance
 * for parser to pass card digits. Holder, due day and amounts fall back to null or 0 on failure,
 * while a failed card number or statement date returns null.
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
 * 信用卡对账单邮件解析：持卡人、卡号、账单日期、到期还款日、信用额度、本期全部应还款额、最低还款额及交易流水
 * */
public class BCBankParser implements IBankParser{

	private String number = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	@Override
	public BankBill parserBankBill(String bodyHtml) {
		Document document = Jsoup.parse(bodyHtml);
		
		//持卡人
		String holder = null;
		{
			String holderText = null;
			try {
				// Group 1 keeps the text before the last title word in the first paragraph that
				// contains either title.
				holderText = RegexUtils.compile(document.select("p:matches(先生|女士)").first().text(), "", "(.*)(?:先生|女士)", 1);
				holder = StringUtils.trim(holderText);
			} catch (Exception e) {
				L.E("持卡人 解析错误!"+ holderText);
				e.printStackTrace();
			}
		}
		
		//卡号
		{
			String numText = null;
			try {
				// The label and the value sit in one row; previousElement climbs from the label to
				// that row.
				numText = DomUtils.previousElement(document.select("p:contains(信用卡号)").first(), "tr").text();
				// The last four characters of the row text are the card digits. Shorter text
				// throws, and the bill is dropped.
				int numLen = numText.length();
				number = numText.substring(numLen-4, numLen);
			} catch (Exception e) {
				L.E("卡号 解析错误!"+ numText);
				e.printStackTrace();
				return null;
			}
		}
		
		//账单日
		long billDay = 0;
		{
			String billDayText = null;
			try {
				billDayText = DomUtils.previousElement(document.select("p:contains(账单日期)").first(), "tr").text();
				int billDayLen = billDayText.length();
				// The row must end with a ten-character yyyy-MM-dd date. Otherwise parsing throws,
				// and null is returned.
				billDay = sdf.parse(billDayText.substring(billDayLen-10, billDayLen)).getTime();
			} catch (Exception e) {
				L.E("账单日解析错误!"+ billDayText);
				e.printStackTrace();
				return null;
			}
		}
		
		//本期还款日
		int repay = 0;
		{
			String repayText = null;
			try {
				repayText = DomUtils.previousElement(document.select("p:contains(到期还款日)").first(), "tr").text();
				int repayLen = repayText.length();
				// A row of ten characters or fewer is treated as carrying no date and leaves repay
				// at 0. A longer row yields the day of month, so a date ending in -08 gives 8.
				if(repayLen > 10){
					SimpleDateFormat sdfdd = new SimpleDateFormat("dd", Locale.CHINA);
					repay = StringUtils.parseInteger(sdfdd.format(sdf.parse(StringUtils.trim(repayText.substring(repayLen-10, repayLen)))));
				}
			} catch (Exception e) {
				L.E("还款日解析错误!"+ repayText);
				e.printStackTrace();
			}
		}
		
		//信用额度
		double totlalSum = 0;
		{
			String sumText = null;
			try {
				// Takes row 1 of the first tbody in a table that mentions the limit label, then
				// that row's second td.
				sumText = document.select("table:contains(信用额度) tbody").first().children().get(1).select("td").get(1).text();
				totlalSum = StringUtils.parserMoney(sumText);
			} catch (Exception e) {
				L.E("信用额度 解析错误!"+ sumText);
				e.printStackTrace();
			}
		}
		
		//本期全部还款额度
		double allRepay = 0;
		//本期最低还款金额
		double minRepay = 0;
		{
			String rText = null;
			try {
				// The row text is split on single spaces, and token 1 is scanned by
				// RegexUtils.regStrs. Its first two matches are the total due and the minimum due,
				// and both are negated, so a parsed 500 and 50 become -500 and -50. With only one
				// match, allRepay is set and minRepay stays 0.
				rText = DomUtils.previousElement(document.select("p:contains(最低还款额)").first(), "tr").text().split(" ")[1];
				List<String> strs = RegexUtils.regStrs(rText);
				allRepay = 0-StringUtils.parserMoney(strs.get(0));
				minRepay = 0-StringUtils.parserMoney(strs.get(1));
			} catch (Exception e) {
				L.E("本期全部还款额度/最低还款金额 解析错误!"+ rText);
				e.printStackTrace();
			}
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

	@Override
	public int parser(String bodyHtml, BankMailHandler.MailScanSave mailScanSave) {
		int result = 0;
		Element table = null;
		try {
			table = DomUtils.matches(Jsoup.parse(bodyHtml), 
					"table:matches(账户类型.*交易日期.*记账日期.*卡号.*交易描述.*存入金额.*支出金额)");
			Elements trs = DomUtils.nextElement(table, "tr").children();
			int size = trs.size();
			
			for (int i = 1; i < size; i++) {
				try {
					Elements tds = trs.get(i).children();
					// A row of exactly six cells has one extra leading cell, so every index shifts
					// right by one: the date moves from 0 to 1, the description from 2 to 3, and
					// the deposit and withdrawal from 3 and 4 to 4 and 5.
					int offset = tds.size()==6?1:0;
					
					long timeDay = sdf.parse(tds.get(offset).text()).getTime();
					String content = tds.get(offset+2).text();
					// When the helper finds a leading run that starts with four digits and runs to
					// a colon, that text is cut from the description.
					String tempStr = RegexUtils.compile(content, "^\\d{4}.*:");
					if(tempStr != null){
						content = content.replace(tempStr, "");
					}
					// Minus signs are stripped from both amount columns. The deposit is passed as
					// income and the withdrawal as expense, so a single row can report both.
					double credMoney = StringUtils.parserMoney(tds.get(offset+3).text().replace("-", ""));
					double debtMoney = StringUtils.parserMoney(tds.get(offset+4).text().replace("-", ""));
					
					result += mailScanSave.save(number, debtMoney, credMoney, content, timeDay);
				} catch (Exception e) {
					// A malformed row is logged with its index and skipped, and the loop moves on.
					L.E(i +"流水："+ e.getMessage());
				}
			}
		} catch (Exception e) {
			// Reached when the transaction table or its row can't be found. Rows saved before the
			// failure stay in the returned count.
			L.E("本期全部还款额度/最低还款金额 解析错误!");
			if(table != null){
				L.E(table.html());
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Manual check: reads mail/BCBankParser as UTF-8 and prints the bill. The anonymous save only
	 * prints each row and returns 0, so parser returns 0 and nothing is stored.
	 */
	public static void main(String[] args) {
		IBankParser parser = new BCBankParser();
        StringBuffer text = new StringBuffer();
        File file = new File("mail/"+ parser.getClass().getSimpleName());
        try {
            InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(read);
            String lineTxt = null;
            while ((lineTxt = bufferedReader.readLine()) != null) {
                text.append(lineTxt + "\n");
            }
            read.close();
            
            //解析账单
            BankBill bankBill = parser.parserBankBill(text.toString());
            System.out.println("持卡人："+ bankBill.getC_holder());
            System.out.println("卡号："+ bankBill.getCard_4no());
            System.out.println("账单日："+ bankBill.getBill_date());
            System.out.println("还款日："+ bankBill.getRepay());
            System.out.println("信用额度："+ bankBill.getTotlalSum());
            System.out.println("本期全部还款额度(已取反)："+ bankBill.getAllrepay());
            System.out.println("本期最低还款金额(已取反)："+ bankBill.getMinrepay());
            System.out.println("=========================");
            
            //存储
            parser.parser(text.toString(), new BankMailHandler.MailScanSave() {
    			@Override
    			public long save(String s_num, double s_expend, double s_income, String s_sms,
    					long s_time) {
    				System.out.println("s_num:"+ s_num +" s_expend:"+ s_expend +
    						" s_income:"+ s_income +" s_sms:"+ s_sms+" s_time:"+ s_time);
    				return 0;
    			}
    		});
            
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
