/*
 * Reads and writes data sources: bill emails go through DBHelper, and bank accounts live in the
 * T_US_EBANK table, which the constructor creates if needed. importData stores what an account
 * fetched, turning card entries into local cards and bill entries into bills, then records the
 * account. updateState and updateSourceType only queue their changes in memory. Those changes
 * reach the table when commit applies them in one transaction.
 */
package cn.pelmevia.cardmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.model.BankBill;
import cn.pelmevia.cardmanager.model.CardInfo;
import cn.pelmevia.cardmanager.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据源(账单邮箱与网银账户)的本地存取。网银账户存于 T_US_EBANK: 账号(CODE)、银行、卡类型、
 * 来源(SOURCE_TYPE 1 网银, 0 邮箱)、状态(STATE 1 已删除)。updateState/updateSourceType 先记下, commit 时一并写入。
 */
public class BankManager {

	private static BankManager instance;

	private final DBHelper dbHelper;

	/**
	 * Each entry is {code, values}; entries for the same code are applied in the order they were
	 * queued.
	 */
	private final List<Object[]> pending = new ArrayList<Object[]>();

	private BankManager(Context context) {
		dbHelper = DBHelper.getInstance(context);
		dbHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS T_US_EBANK (CODE VARCHAR PRIMARY KEY,"
				+ " BANK_ID INTEGER, BANK_NAME VARCHAR, CARD_TYPE INTEGER, SOURCE_TYPE INTEGER DEFAULT 1,"
				+ " STATE INTEGER DEFAULT 0, MESSAGE VARCHAR)");
	}

	public static synchronized BankManager getInstance(Context context) {
		// When DBHelper.getInstance returns a different object than the one held, a fresh manager
		// is built, so the CREATE statement runs against that helper's database too.
		if (instance == null || DBHelper.getInstance(context) != instance.dbHelper) {
			instance = new BankManager(context);
		}
		return instance;
	}

	/**
	 * 基础数据中的银行; 没有时返回只有 id 的空银行
	 */
	public BankInfo getBank(int bankId) {
		// A bank missing from T_KB_BANK comes back as this object with only the id set.
		BankInfo bank = new BankInfo("");
		bank.setBank_id(bankId);
		Cursor c = dbHelper.getReadableDatabase().rawQuery(
				"SELECT BANK_NAME, LOGO FROM T_KB_BANK WHERE BANK_ID = ?", new String[] { String.valueOf(bankId) });
		try {
			if (c.moveToFirst()) {
				bank.setBank_name(c.getString(0));
				bank.setLogo(c.getString(1));
			}
		} finally {
			c.close();
		}
		return bank;
	}

	/**
	 * 账单邮箱, 各带上它的邮箱服务器(基础数据 T_KB_EMAIL_INFO 中没有该域名时为 null)
	 */
	public List<BillEmail> getBillEmails() {
		List<BillEmail> emails = dbHelper.queryBillEmails();
		for (BillEmail email : emails) {
			String[] parts = email.getEmail().split("@");
			// The lookup uses the second "@"-separated segment, trimmed; a value without "@" gets
			// a null domain.
			email.setMailDomain(parts.length > 1 ? dbHelper.queryEmailDomainByMail(parts[1].trim()) : null);
		}
		return emails;
	}

	public int deleteBillEmail(long id) {
		return dbHelper.deleteBillEmail(String.valueOf(id));
	}

	/**
	 * 网银账户: removed 为 true 时含已删除的, mail 为 true 时含来源标为邮箱的
	 */
	public List<BankBill> getBankBills(boolean removed, boolean mail) {
		List<BankBill> bills = new ArrayList<BankBill>();
		Cursor c = dbHelper.getReadableDatabase().rawQuery(
				"SELECT CODE, BANK_ID, BANK_NAME, CARD_TYPE FROM T_US_EBANK WHERE (STATE = 0 OR ? = 1) AND (SOURCE_TYPE = 1 OR ? = 1)",
				new String[] { removed ? "1" : "0", mail ? "1" : "0" });
		try {
			while (c.moveToNext()) {
				BankBill bill = new BankBill();
				// CODE, the table key, becomes the account name.
				bill.setAccountName(c.getString(0));
				bill.setBankId(c.getInt(1));
				bill.setBankName(c.getString(2));
				bill.setCardType(c.getInt(3));
				bills.add(bill);
			}
		} finally {
			c.close();
		}
		return bills;
	}

	/**
	 * 记下(或重新启用)导入过数据的网银账户
	 */
	public void saveBankBill(BankBill bill) {
		ContentValues values = new ContentValues();
		values.put("CODE", bill.getAccountName());
		values.put("BANK_ID", bill.getBankId());
		values.put("BANK_NAME", bill.getBankName());
		values.put("CARD_TYPE", bill.getCardType());
		values.put("STATE", 0);
		// CODE is the primary key, so an existing row with that code is replaced. The new values
		// list neither SOURCE_TYPE nor MESSAGE, so the replaced row falls back to SOURCE_TYPE 1
		// and a null MESSAGE, and STATE 0 undoes a deletion.
		dbHelper.getWritableDatabase().insertWithOnConflict("T_US_EBANK", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 存入网银账户取回的数据(data: cards 为卡, bills 为账单, 键同本地表): 本地没有的卡作为新卡加入, 找到的卡放进 found
	 * (键为卡号); 记下这个网银账户; 返回存入的账单条数
	 */
	public int importData(BankBill account, JSONObject data, HashMap<String, CardInfo> found) throws Exception {
		JSONArray cards = data.optJSONArray("cards");
		for (int i = 0; cards != null && i < cards.length(); i++) {
			Card card = Card.parse(cards.getJSONObject(i));
			Card old = dbHelper.queryCardByCNum(card.getC_num());
			// A card number not found locally becomes a new card with a fresh uuid and its new
			// flag set; a known card only lends its uuid and is not rewritten.
			if (old == null) {
				card.setC_uuid(StringUtils.gengerateUUID());
				card.setC_new_card(1);
				dbHelper.insertCard(card);
			} else {
				card.setC_uuid(old.getC_uuid());
			}
			CardInfo info = new CardInfo(card.getC_num(), card.getC_type(), card.getC_uuid(), old != null);
			info.setHidden(cards.getJSONObject(i).optBoolean("hidden"));
			// A number that appears twice keeps only its last entry in found.
			found.put(card.getC_num(), info);
		}
		JSONArray bills = data.optJSONArray("bills");
		for (int i = 0; bills != null && i < bills.length(); i++) {
			// Fully qualified because the imported BankBill is the model class, not the bean that
			// parses a bill.
			dbHelper.insertBankBill(cn.pelmevia.cardmanager.bean.BankBill.parse(bills.getJSONObject(i)));
		}
		// Runs only after every card and bill was stored. An exception above leaves the account
		// unrecorded, while the cards and bills already written stay.
		saveBankBill(account);
		// Counts the bill entries received, for example 3 entries give 3; a missing array gives 0.
		return bills == null ? 0 : bills.length();
	}

	public void updateState(String code, int state, String message) {
		ContentValues values = new ContentValues();
		values.put("STATE", state);
		values.put("MESSAGE", message);
		// Nothing is written here; the change waits in pending until commit.
		pending.add(new Object[] { code, values });
	}

	public void updateSourceType(String code, int sourceType) {
		ContentValues values = new ContentValues();
		values.put("SOURCE_TYPE", sourceType);
		pending.add(new Object[] { code, values });
	}

	/**
	 * 把记下的修改在一个事务里写入
	 */
	public synchronized void commit() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Object[] change : pending) {
				// An update for a code with no row changes nothing and raises no error.
				db.update("T_US_EBANK", (ContentValues) change[1], "CODE = ?", new String[] { (String) change[0] });
			}
			db.setTransactionSuccessful();
			// Cleared only after every update succeeded. If one throws, endTransaction rolls back
			// all of them and the queue is kept for the next commit.
			pending.clear();
		} finally {
			db.endTransaction();
		}
	}
}
