/*
 * Parses a card statement mail body with jsoup, first into a BankBill summary and then into one
 * save call per transaction row. parserBankBill reads the holder, the last four card digits, the
 * statement date, the due day, the credit limit and the repayment amounts by finding labelled
 * paragraphs and table cells. parser walks the transaction table and hands each row to the
 * MailScanSave callback. Only parserBankBill sets the number field that parser passes on, so
 * parserBankBill must run first on the same instance or parser sends null card digits. Both
 * methods read compact yyyyMMdd dates through the shared sdf.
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
 * 农行信用卡对账单邮件解析：持卡人、卡号、账单日、到期还款日、信用额度、本期全部应还款额、最低还款金额及交易流水
 * */
public class ABCBankParser implements IBankParser{

	/**
	 * Stays null until a parserBankBill call gets past the card-number step.
	 */
	private String number = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

	@Override
	public BankBill parserBankBill(String bodyHtml) {
		Document document = Jsoup.parse(bodyHtml);
		
		//持卡人
		String holder = null;
		{
			String holderText = null;
			try {
				// Group 1 is the text between the greeting and the title. A missing span throws
				// inside the try, which leaves holder null without dropping the bill.
				holderText = RegexUtils.compile(document.select("span:contains(尊敬的)").first().text(), "", "尊敬的(.*)先生/女士", 1);
				holder = StringUtils.trim(holderText);
			} catch (Exception e) {
				e.printStackTrace();
				L.E("持卡人 解析错误!"+ holderText);
			}
		}
		
		//卡号
		{
			String numText = null;
			try {
				numText = document.select("p:contains(主卡卡号)").first().text();
				int numLen = numText.length();
				// The last four characters of the paragraph are kept, so text ending in 1234 gives
				// 1234. A missing paragraph, or text shorter than four characters, throws and the
				// whole bill is abandoned with null.
				number = numText.substring(numLen-4, numLen);
			} catch (Exception e) {
				e.printStackTrace();
				L.E("卡号 解析错误!"+ numText);
				return null;
			}
		}
		
		//账单日
		long billDay = 0;
		{
			String billDayText = null;
			try {
				billDayText = document.select("p:contains(账单日)").first().text();
				int billDayLen = billDayText.length();
				// The paragraph must end with an eight-character yyyyMMdd date, which is stored as
				// epoch milliseconds at midnight in the default time zone.
				billDay = sdf.parse(billDayText.substring(billDayLen-8, billDayLen)).getTime();
			} catch (Exception e) {
				e.printStackTrace();
				L.E("账单日解析错误!"+ billDayText);
				return null;
			}
		}
		
		//本期还款日
		int repay = 0;
		{
			String repayText = null;
			try {
				repayText = document.select("p:contains(到期还款日)").first().text();
				int repayLen = repayText.length();
				SimpleDateFormat sdfdd = new SimpleDateFormat("dd", Locale.CHINA);
				// Only the day of month is kept: the trailing date is parsed, reformatted as dd
				// and read back as an integer, so a date ending in 05 gives 5. On failure repay
				// stays 0 and the bill is still built.
				repay = StringUtils.parseInteger(sdfdd.format(sdf.parse(StringUtils.trim(repayText.substring(repayLen-8, repayLen)))));
			} catch (Exception e) {
				e.printStackTrace();
				L.E("还款日解析错误!"+ repayText);
			}
		}
		
		//信用额度
		double totlalSum = 0;
		//本期全部还款额度
		double allRepay = 0;
		//本期最低还款金额
		double minRepay = 0;
		{
			String rText = null;
			try {
				// Two DomUtils.nextElement steps with tr lead from the header cell to the value
				// row. Cells 1, 2 and 3 of that row's second child are read as the limit, the
				// total due and the minimum due. A failure partway keeps whichever values were
				// already parsed.
				Element table = DomUtils.nextElement(
						document.select("td:matches(账户币种.*信用额度.*本期全部应还款额.*最低还款额)").first(), "tr");
				rText = table.text();
				
				Elements tds = DomUtils.nextElement(table, "tr").children().get(1).children();
				totlalSum = StringUtils.parserMoney(tds.get(1).text());
				// The total due is negated, so a parsed 1200 is stored as -1200, while the minimum
				// due keeps its sign.
				allRepay = 0-StringUtils.parserMoney(tds.get(2).text());
				minRepay = StringUtils.parserMoney(tds.get(3).text());
			} catch (Exception e) {
				e.printStackTrace();
				L.E("信用额度/本期全部还款额度/最低还款金额 解析错误!"+ rText);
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
		// Sums the save return values. save returns long, and += narrows each one into this int.
		int result = 0;
		Element table = null;
		try {
			table = DomUtils.matches(Jsoup.parse(bodyHtml), 
					"table:matches(交易日.*记账日.*卡号后四位.*交易摘要.*交易地点.*交易金额/币种.*入账金额/币种（支出为-）)");
			
			Elements trs = DomUtils.nextElement(table, "tr").children();
			int size = trs.size();
			// Row 0 is skipped. In every later row, cell 0 is the date, cells 3 and 4 are joined
			// with a dash as the description, and cell 6 is the amount.
			for (int i = 1; i < size; i++) {
				try {
					Elements tds = trs.get(i).children();
					long timeDay = sdf.parse(StringUtils.trim(tds.get(0).text())).getTime();
					String content = StringUtils.trim(tds.get(3).text())+"-"+StringUtils.trim(tds.get(4).text());
					String money = RegexUtils.regStr(StringUtils.trim(tds.get(6).text()));
					
					// The minus sign decides the direction. A negative amount is passed as expense
					// with the minus removed, and any other amount is passed as income, with 0 in
					// the other slot.
					if(money.contains("-")){
						result += mailScanSave.save(number, StringUtils.parserMoney(money.replace("-", "")), 0, content, timeDay);
					}else{
						result += mailScanSave.save(number, 0, StringUtils.parserMoney(money), content, timeDay);
					}
				} catch (Exception e) {
					// A bad row is logged with its index and skipped, so one malformed row doesn't
					// stop the rest.
					L.E(i +"流水："+ e.getMessage());
				}
			}
		} catch (Exception e) {
			// Reached when the table or its row can't be found. Rows saved before the failure stay
			// counted in the returned result.
			L.E("本期全部还款额度/最低还款金额 解析错误!");
			if(table != null){
				L.E(table.html());
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Manual check: reads mail/ABCBankParser as UTF-8, prints the parsed bill, then prints each
	 * transaction through a callback whose save returns 0, so nothing is stored.
	 */
	public static void main(String[] args) {
		IBankParser parser = new ABCBankParser();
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
            System.out.println("本期最低还款金额："+ bankBill.getMinrepay());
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
