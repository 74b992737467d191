/*
 * Checks bank bill mail parsing under Robolectric. One test wraps an HTML bill in a MimeMessage
 * and runs BankMailHandler over it. It then reads the card the handler put into the given map and
 * the bill and transaction rows stored through DBHelper. The other test calls two bank parsers
 * directly with a counting MailScanSave and checks that a transaction whose date does not parse is
 * skipped while the rows after it are still read.
 */
package cn.pelmevia.cardmanager.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.pelmevia.cardmanager.bean.BankBill;
import cn.pelmevia.cardmanager.bean.BankSms;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.bean.MailHandlerInfo;
import cn.pelmevia.cardmanager.db.DBHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Application context that DBHelper and the handler need.
 */
@RunWith(RobolectricTestRunner.class)
public class BankMailHandlerTest {

	// 中信银行账单：外层排版表格套着汇总表和明细表
	private static final String BILL = "<html><body><table><tr><td>"
			+ "<p>尊敬的张三先生：</p>"
			+ "<table><tr><td>卡号</td><td>账单日</td><td>到期还款日</td><td>信用额度</td><td>本期应还款额</td><td>最低还款额</td></tr>"
			+ "<tr><td>6226 **** **** 1234</td><td>2015-03-05</td><td>2015-03-25</td><td>RMB 10,000.00</td><td>RMB 1,234.56</td><td>RMB 123.46</td></tr></table>"
			+ "<table><tr><td>交易日期</td><td>记账日期</td><td>卡号后四位</td><td>交易描述</td><td>交易金额</td><td>记账金额</td></tr>"
			+ "<tr><td>2015-02-10</td><td>2015-02-11</td><td>1234</td><td>超市购物</td><td>RMB 500.00</td><td>RMB 500.00</td></tr>"
			+ "<tr><td>2015-02-20</td><td>2015-02-20</td><td>1234</td><td>还款</td><td>RMB -1,000.00</td><td>RMB -1,000.00</td></tr></table>"
			+ "</td></tr></table></body></html>";

	@Test
	public void citicBillMailBecomesBillCardAndRecords() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A Session with empty Properties is enough to build the message in memory; nothing is
		// sent.
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setSubject("中信银行信用卡电子账单", "UTF-8");
		msg.setFrom(new InternetAddress("bill@citic.example"));
		msg.setContent(BILL, "text/html; charset=UTF-8");
		// saveChanges updates the headers from the HTML content before the handler reads the
		// message.
		msg.saveChanges();

		MailHandlerInfo mhi = new MailHandlerInfo(msg);
		mhi.setUserName("me@mail.example");
		// The handler fills this map; the lookup by "1234" below shows it is keyed by the card's
		// last four digits.
		HashMap<String, Card> cards = new HashMap<String, Card>();
		BankMailHandler handler = new BankMailHandler(context);
		handler.setMhi(mhi);
		handler.setCards(cards);
		assertTrue(handler.execute(0, null) > 0);

		Card card = cards.get("1234");
		assertEquals("张三", card.getC_holder());
		// The bill day is stored as the day of month alone, with no leading zero.
		assertEquals("5", card.getC_billday());

		DBHelper db = DBHelper.getInstance(context);
		List<BankBill> bills = db.queryBankBills();
		assertEquals(1, bills.size());
		// The same bank id 11 is then used to query the transaction rows.
		assertEquals(11, bills.get(0).getBank_id());
		// The amounts are parsed with the "RMB " prefix and thousands separators removed: "RMB
		// 1,234.56" gives 1234.56, and the credit limit "RMB 10,000.00" gives 10000.
		assertEquals(1234.56, bills.get(0).getAllrepay(), 0.001);
		assertEquals(10000, bills.get(0).getTotlalSum(), 0.001);

		List<BankSms> rows = db.queryBankSms(11);
		assertEquals(2, rows.size());
		// The negative repayment of -1,000.00 is stored as 1000 income, the 500.00 purchase as
		// expense, and the query lists the repayment row first.
		assertEquals(1000, rows.get(0).getS_income(), 0.001);
		assertEquals(500, rows.get(1).getS_expend(), 0.001);
		// The purchase row is linked to the stored bill through the bill's id.
		assertEquals(bills.get(0).getId(), rows.get(1).getS_bill_id());
	}
	@Test
	public void aRowWhoseDateDoesNotParseIsSkippedAndTheLaterRowsAreRead() {
		// A one-element array, so the anonymous MailScanSave can increment a counter that a local
		// variable could not hold.
		final int[] saved = {0};
		BankMailHandler.MailScanSave save = new BankMailHandler.MailScanSave() {
			@Override
			public long save(String s_num, double s_expend, double s_income, String s_sms, long s_time) {
				saved[0]++;
				return 1;
			}
		};
		// The template has eight cells, with the date in the first and the amount in the eighth.
		String row = "<tr><td>%s</td><td></td><td></td><td>购物</td><td></td><td></td><td></td><td>RMB 100.00</td></tr>";
		// After the header come three single-cell "-" rows, then three records whose dates are
		// valid, written in Chinese characters, and valid again.
		String cbc = "<table><tr><td>交易日</td><td>银行记账日</td><td>卡号后四位</td><td>交易描述</td><td>交易币/金额</td><td>结算币/金额</td></tr>"
				+ "<tr><td>-</td></tr><tr><td>-</td></tr><tr><td>-</td></tr>" + String.format(row, "2015-02-10")
				+ String.format(row, "二月十日") + String.format(row, "2015-02-20") + "</table>";
		// The parser's return value counts the records read: the first and third give 2, so the
		// middle record was skipped and the scan went on past it.
		assertEquals(2, new cn.pelmevia.cardmanager.mail.parser.CBCBankParser().parser(cbc, save));

		saved[0] = 0;
		// Each record is five font elements: transaction date, posting date, description, amount
		// and card digits, separated by spaces.
		String record = "<font>%s</font> <font>02/11</font> <font>购物</font> <font>100.00</font> <font>1234</font> ";
		// The bill date line comes before the records, and the middle record's date "二月" cannot be
		// parsed.
		String cmsb = "<table><tr><td>本期账单日 2015/03/20</td></tr><tr><td>" + String.format(record, "02/10")
				+ String.format(record, "二月") + String.format(record, "02/20") + "</td></tr></table>";
		assertEquals(2, new cn.pelmevia.cardmanager.mail.parser.CMSBBankParser().parser(cmsb, save));
	}
}
