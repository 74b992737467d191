/*
 * Parses a bill e-mail in a layout with yyyy/MM/dd dates. parserBankBill reads the holder, the
 * card's last four digits, the bill date, the repayment day and the full and minimum amounts due
 * into a BankBill. parser reads the transaction row, whose font elements come in groups of five,
 * and hands each completed group to the MailScanSave callback. Because parser takes the card
 * digits from each group, it needs no earlier parserBankBill call. A missing card number or bill
 * date makes parserBankBill return null, while failures parsing the holder, repayment day or
 * either amount are logged and leave defaults.
 */
package cn.pelmevia.cardmanager.mail.parser;

import cn.pelmevia.cardmanager.bean.BankBill;
import cn.pelmevia.cardmanager.mail.BankMailHandler;
import cn.pelmevia.cardmanager.mail.IBankParser;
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

public class CMSBBankParser implements IBankParser {
	/**
	 * Date format for the bill and repayment dates; parser builds its own local copy with the same
	 * pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

	@Override
	public BankBill parserBankBill(String bodyHtml) {
		Document document = Jsoup.parse(bodyHtml);
		String holder = null;//持卡人
		String holderText = null;
		try {
			// The pattern captures the text between the salutation and the title 先生 or 女士.
			holderText = RegexUtils.compile(document.select("font:contains(尊敬的)").first().text(), "", "尊敬的(.*)(?:先生|女士)", 1);
			holder = StringUtils.trim(holderText);
		} catch (Exception e) {
			L.E("持卡人姓名解析错误!" + holderText);
			e.printStackTrace();
		}

		String numberText = null;
		String number;
		String billTimeText = null;
		try {
			// This is the first row inside span#loopBand3 with a dd/dd date whose text ends in
			// four digits; those last four characters are taken as the card digits.
			numberText = document.select("span#loopBand3 tr:matches(\\d{2}/\\d{2}.*\\d{4}$)").first().text();
			int size = numberText.length();
			number = StringUtils.trim(numberText.substring(size - 4, size));
		} catch (Exception e1) {
			e1.printStackTrace();
			L.E("卡号 解析错误!" + numberText);
			return null;
		}
		//解析账单
		long billTime;
		int repay = 0;
		try {
			billTimeText = document.select("tr:contains(本期账单日)").first().text();
			// The first date found in the bill-date row is the bill date.
			billTime = sdf.parse((String) RegexUtils.regListDate_G(billTimeText).get(0)).getTime();
		} catch (Exception e1) {
			e1.printStackTrace();
			L.E("账单日解析错误!" + billTimeText);
			return null;
		}

		try {
			String repayText = document.select("tr:contains(本期最后还款日)").first().text();
			SimpleDateFormat sdfdd = new SimpleDateFormat("dd", Locale.CHINA);
			// The second date in the row is used, and only its day of month is kept, so 2015/04/08
			// gives 8; on failure repay stays 0.
			int indexOf = 1;
			repay = StringUtils.parseInteger(sdfdd.format(sdf.parse((String) RegexUtils.regListDate_G(repayText).get(indexOf))));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("还款日解析错误!" + e.getMessage());
		}

		// The pattern picks signed numbers with comma or dot separators: the first is the full
		// amount due and the second the minimum. This lookup is outside any try block, so a mail
		// without this cell throws out of parserBankBill.
		List<String> strs = RegexUtils.compileList(document.select("td:contains(人民币/美元账户)").first().text(), "-?(?:\\d+(?:,|\\.){0,1})+");
		double allRepay = 0.0;
		try {
			allRepay = StringUtils.parserMoney(strs.get(0));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("本期全部还款额度解析错误!" + e.getMessage());
		}

		double minRepay = 0.0;
		try {
			minRepay = StringUtils.parserMoney(strs.get(1));
		} catch (Exception e) {
			e.printStackTrace();
			L.E("本期最低还款金额解析错误!" + e.getMessage());
		}
		// totlalSum is never set here.
		BankBill bill = new BankBill();
		bill.setId(StringUtils.gengerateUUID());
		bill.setCard_4no(number);
		bill.setBill_date(billTime);
		bill.setRepay(repay);
		bill.setAllrepay(allRepay);
		bill.setMinrepay(minRepay);
		bill.setC_holder(holder);
		return bill;
	}

	/**
	 * Completes the month/day transaction dates with the bill date's year. It scans the font
	 * elements of the first row that starts with two dd/dd dates and contains a four-digit word,
	 * and returns the summed save results, or 0 if the setup fails.
	 */
	@Override
	public int parser(String bodyHtml, BankMailHandler.MailScanSave mailScanSave) {
		int result = 0;
		try {
			Document document = Jsoup.parse(bodyHtml);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
			SimpleDateFormat yyyy = new SimpleDateFormat("yyyy", Locale.CHINA);

			String billTime = (String) RegexUtils.regListDate_G(document.select("tr:contains(本期账单日)").first().text()).get(0);

			String timeDay = "";
			String content = "";
			String money = "";

			String number = "";

			Element tr = document.select("tr:matches(^(?:\\d{2}/\\d{2}\\s){2}.*\\b\\d{4}\\b)").first();
			Elements fonts = tr.select("font");
			int size = fonts.size();
			for (int i = 0; i < size; i++) {
				//每 5 个itme为一条数据
				int segment = i + 1;
				// This maps index i to a position from 1 to 5 within its group: i=4 gives 5, i=5
				// gives 6 and then 6%5=1, and i=9 gives 10%5=0, which becomes 5.
				if (segment > 4) {
					segment = segment % 5;
				}
				if (segment == 0) {
					segment = 5;
				}

				String text = StringUtils.trim(fonts.get(i).text());
				// A blank item is skipped but still uses up its position, because segment comes
				// from i; a blank fifth item also skips the save for that group.
				if (!StringUtils.isNotEmpty(text)) {
					L.D("=====parser:" + text + " segment:" + segment);
					continue;
				}
				switch (segment) {
				case 1://交易日
					// The mail shows only month and day, so the year comes from the bill date, one
					// year earlier when the month is later than the bill's. For
					// example bill "2015/03/20" with "02/15" gives "2015/02/15".
					int year = Integer.parseInt(yyyy.format(sdf.parse(billTime)));
					// For bill date 2015/03/20 and item 12/28, "12" sorts after "03", so the date
					// becomes 2014/12/28.
					if (text.substring(0, 2).compareTo(new SimpleDateFormat("MM", Locale.CHINA).format(sdf.parse(billTime))) > 0) {
						year--;
					}
					timeDay = year + "/" + text;
					break;
				case 2:

					break;
				case 3://交易摘要
					content = text;
					break;
				case 4:
					money = text;
					break;
				case 5:
					number = text;
					break;
				default:
					break;
				}
				//解析完成一条记录
				if (segment == 5) {
					// A record whose date or amount does not parse is skipped; the later ones are
					// still read.
					try {
						// A minus sign marks income, passed as the third save argument with every
						// minus removed; otherwise the amount is passed as spending.
						if (money.contains("-")) {
							money = money.replaceAll("-", "");
							result += mailScanSave.save(number, 0, StringUtils.parserMoney(money), content, sdf.parse(timeDay).getTime());
						} else {
							result += mailScanSave.save(number, StringUtils.parserMoney(money), 0, content, sdf.parse(timeDay).getTime());
						}
					} catch (Exception e) {
						L.E(i + "流水：" + e.getMessage());
					}
					//重置
					timeDay = "";
					content = "";
					money = "";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Manual check: reads a saved mail from mail/CMSBBankParser as UTF-8, then prints the parsed
	 * bill and each transaction through a callback that saves nothing.
	 */
	public static void main(String[] args) {
		IBankParser parser = new CMSBBankParser();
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
