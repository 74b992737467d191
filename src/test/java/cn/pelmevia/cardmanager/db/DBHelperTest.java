/*
 * Checks DBHelper against the database shipped with the app: the first getInstance copies it into
 * the app's database path, card-number prefixes and bank SMS regexes resolve from its tables, and
 * user cards join its banks. Each test first clears DBHelper's static singleton, so getInstance
 * runs its first-start path again.
 */
package cn.pelmevia.cardmanager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.pelmevia.cardmanager.bean.BankRegex;
import cn.pelmevia.cardmanager.bean.BankSmScan;
import cn.pelmevia.cardmanager.bean.Card;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	private Context context;

	@Before
	public void freshStart() throws Exception {
		// each test is a first start: no singleton left from an earlier test
		Field f = DBHelper.class.getDeclaredField("dbHelper");
		f.setAccessible(true);
		f.set(null, null);
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Only uuid, number and bank id are set; other Card fields keep their defaults.
	 */
	private static Card card(String uuid, String num, int bankId) {
		Card c = new Card();
		c.setC_uuid(uuid);
		c.setC_num(num);
		c.setC_bank_id(bankId);
		return c;
	}

	@Test
	public void firstStartCopiesShippedDatabaseAndFindsBankByCardPrefix() {
		assertTrue(!context.getDatabasePath(DBHelper.name).exists());
		DBHelper db = DBHelper.getInstance(context);
		assertTrue(context.getDatabasePath(DBHelper.name).exists());

		// Looked up by a six-digit card-number prefix from the shipped tables.
		Card found = db.searchAutoInputNum("622202");
		assertNotNull(found);
		assertEquals("工商银行", found.getBankName());
		assertEquals(0, found.getC_type());

		// the user tables come from onCreate on the copied file, and join the shipped banks
		db.insertCard(card("u1", "6222020200112345678", found.getC_bank_id()));
		List<Card> cards = db.queryCard();
		assertEquals(1, cards.size());
		assertEquals("工商银行", cards.get(0).getBankName());
	}

	@Test
	public void bankSmsIsMatchedByShippedRegexAndNumber() {
		DBHelper db = DBHelper.getInstance(context);
		db.insertCard(card("u2", "6225750012341234", 1));
		String body = "您尾号1234的招商银行信用卡12月05日10:20消费人民币1,128.50元。【招商银行】";

		// Bank numbers come back as one string with each number quoted.
		assertTrue(db.queryBankNumStr().contains("'95555'"));
		BankRegex br = db.queryBankRegexs().get(0);
		// Each shipped regex captures in group 1: the card tail and the spent amount; this message
		// carries no income, so that regex finds nothing.
		assertEquals("1234", find(body, br.getCard_regex()));
		assertEquals("1,128.50", find(body, br.getExpend_regex()));
		assertNull(find(body, br.getIncome_regex()));

		// Matched by card tail, sender number, body and a time in epoch milliseconds; the card
		// inserted above supplies the uuid.
		BankSmScan scan = db.queryBankSmScan("1234", "95555", body, 1765000000000L);
		assertEquals(1, scan.getBank_id());
		assertEquals("u2", scan.getC_uuid());
		assertNull(scan.getS_id());
	}

	@Test
	public void aCardWithNoKnownBankStillGetsTheBankServicesItsBillPageNeeds() {
		// HomeActivity opens a card's bill page with queryBankServer(card's bank id, ...)
		assertNotNull(DBHelper.getInstance(context).queryBankServer(0, 0, 0));
	}

	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// Group 1 of the first match, or null when the pattern matches nowhere.
		return m.find() ? m.group(1) : null;
	}
}
