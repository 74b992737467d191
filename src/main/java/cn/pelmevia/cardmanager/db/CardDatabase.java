package cn.pelmevia.cardmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.pelmevia.cardmanager.b.Reminder;
import cn.pelmevia.cardmanager.bean.BillDataBean;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.model.BalanceRecord;
import cn.pelmevia.cardmanager.model.BankCard;
import cn.pelmevia.cardmanager.model.BankInfo;
import cn.pelmevia.cardmanager.model.BankInfo2;
import cn.pelmevia.cardmanager.model.DetailItem;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 钱包的数据, 都在应用的数据库(DBHelper)里:
 * 本机的卡是卡包的卡(T_US_CARDMANAGER), 加上它在服务器上的编号(T_US_WALLET_CARD);
 * 卡的明细是卡的记账短信(T_US_SMS), 按月(信用卡按账单月)分组; 余额记录在 T_US_BALANCE_RECORD;
 * 银行与网银登录方式是基础数据 T_KB_BANK、T_KB_BANK_EBANK; 提醒是系统消息 T_US_SYSMSG.
 * 页面用不同的名字调用同一件事(如 saveRecord/insertRecord/addBalanceRecord), 都在这里.
 */
public class CardDatabase {

	private static final String T_US_BALANCE_RECORD = "T_US_BALANCE_RECORD";
	private static final String T_US_WALLET_CARD = "T_US_WALLET_CARD";

	private static CardDatabase instance;

	private final Context context;
	private DBHelper helper;

	private CardDatabase(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized CardDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new CardDatabase(context);
		}
		return instance;
	}

	/** 应用的数据库; 第一次用(或数据库换了)时建钱包的表 */
	private synchronized SQLiteDatabase db() {
		DBHelper h = DBHelper.getInstance(context);
		SQLiteDatabase db = h.getWritableDatabase();
		if (h != helper) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + T_US_BALANCE_RECORD + " ("
					+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "ACCOUNT_KEY VARCHAR," // 卡号或账户编号
					+ "BALANCE VARCHAR,"
					+ "TIME BIGINT," // 记录时间
					+ "UPDATE_TIME BIGINT DEFAULT 0" // 刷新账户得到的余额: 刷新时间
					+ ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + T_US_WALLET_CARD + " ("
					+ "C_UUID VARCHAR PRIMARY KEY," // 卡包里卡的 C_UUID
					+ "SERVER_ID VARCHAR,"
					+ "LOCAL_ONLY INTEGER DEFAULT 1"
					+ ")");
			helper = h;
		}
		return db;
	}

	// ---------------------------------------------------------------- 提醒

	/** 提醒(系统消息), 新的在前 */
	public List<Reminder> getReminders() {
		List<Reminder> list = new ArrayList<Reminder>();
		Cursor c = db().rawQuery("SELECT M_ID, M_MSG, MSG_CONTENT, M_CREATE, M_EXPIRE, M_PIC, M_TYPE FROM T_US_SYSMSG ORDER BY M_CREATE DESC", null);
		try {
			while (c.moveToNext()) {
				Reminder r = new Reminder();
				r.setAutoId(c.getString(0));
				r.setContent(StringUtils.isNotEmpty(c.getString(1)) ? c.getString(1) : c.getString(2));
				r.setCreateTime(c.getString(3));
				r.setExpireTime(c.getString(4));
				r.setTarget(c.getString(5));
				r.setType(c.getInt(6));
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 提醒的条数 */
	public int getCount() {
		return count("SELECT COUNT(*) FROM T_US_SYSMSG", new String[0]);
	}

	// ---------------------------------------------------------------- 银行

	private static final String BANK_SQL = "SELECT B.BANK_ID, E.BANK_CODE, B.BANK_NAME, B.LOGO, E.CARD_TYPE, E.STATUS, E.LOGIN_TYPE"
			+ " FROM T_KB_BANK_EBANK E INNER JOIN T_KB_BANK B ON (E.BANK_ID = B.BANK_ID)";

	/** 某卡种可从网银导入的银行, 按银行的顺序 */
	public ArrayList<BankInfo> queryBanks(int cardType) {
		return banks(BANK_SQL + " WHERE E.CARD_TYPE = ? ORDER BY B.ORDER_INDEX", new String[] { String.valueOf(cardType) });
	}

	/** 银行某卡种的网银导入信息, 没有时为 null */
	public BankInfo getBankInfo(int bankId, int cardType) {
		List<BankInfo> banks = banks(BANK_SQL + " WHERE E.BANK_ID = ? AND E.CARD_TYPE = ?",
				new String[] { String.valueOf(bankId), String.valueOf(cardType) });
		return banks.isEmpty() ? null : banks.get(0);
	}

	public BankInfo findBankInfo(int bankId, int cardType) {
		return getBankInfo(bankId, cardType);
	}

	private ArrayList<BankInfo> banks(String sql, String[] args) {
		ArrayList<BankInfo> list = new ArrayList<BankInfo>();
		Cursor c = db().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				BankInfo bank = new BankInfo();
				bank.setId(c.getInt(0));
				bank.setCode(c.getString(1));
				bank.setName(c.getString(2));
				bank.setIcon(c.getString(3));
				bank.setType(c.getInt(4));
				bank.setStatus(c.getInt(5));
				bank.setLoginType(c.getInt(6));
				list.add(bank);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 网银登录页的登录方式(json 数组, 见基础数据 T_KB_BANK_EBANK), 没有时为 null */
	public String getLoginJson(BankInfo bank) {
		Cursor c = db().rawQuery("SELECT LOGIN_JSON FROM T_KB_BANK_EBANK WHERE BANK_ID = ? AND CARD_TYPE = ?",
				new String[] { String.valueOf(bank.getId()), String.valueOf(bank.getType()) });
		try {
			return c.moveToNext() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public String queryLoginForm(BankInfo bank) {
		return getLoginJson(bank);
	}

	/** 卡片页头上的银行, 银行不在基础数据里时为 null */
	public BankInfo2 getBankInfo(int bankId) {
		Cursor c = db().rawQuery("SELECT B.BANK_NAME, (SELECT E.BANK_CODE FROM T_KB_BANK_EBANK E WHERE E.BANK_ID = B.BANK_ID)"
				+ " FROM T_KB_BANK B WHERE B.BANK_ID = ?", new String[] { String.valueOf(bankId) });
		try {
			if (!c.moveToNext()) {
				return null;
			}
			BankInfo2 bank = new BankInfo2();
			bank.setName(c.getString(0));
			bank.setCode(c.getString(1));
			return bank;
		} finally {
			c.close();
		}
	}

	public BankInfo2 getBank(int bankId) {
		return getBankInfo(bankId);
	}

	public BankInfo2 getBankDetail(int bankId) {
		return getBankInfo(bankId);
	}

	// ---------------------------------------------------------------- 本机的卡

	/** 本机的卡(卡包里的卡), 带上服务器编号 */
	public List<BankCard> getAllCards() {
		List<BankCard> list = new ArrayList<BankCard>();
		for (Card card : DBHelper.getInstance(context).queryCard()) {
			BankCard bankCard = toBankCard(card);
			Cursor c = db().rawQuery("SELECT SERVER_ID, LOCAL_ONLY FROM " + T_US_WALLET_CARD + " WHERE C_UUID = ?",
					new String[] { card.getC_uuid() });
			try {
				if (c.moveToNext()) {
					bankCard.setServerId(c.getString(0));
					bankCard.setLocalOnly(c.getInt(1) == 1);
				}
			} finally {
				c.close();
			}
			list.add(bankCard);
		}
		return list;
	}

	/** 卡包的卡在钱包里的样子: 余额由短信和余额记录得出, 故可信 */
	public static BankCard toBankCard(Card card) {
		BankCard bankCard = new BankCard();
		bankCard.setId(card.getC_uuid());
		bankCard.setUuid(card.getC_uuid());
		bankCard.setLocalOnly(true);
		bankCard.setCardNo(card.getC_num());
		bankCard.setBankId(card.getC_bank_id());
		bankCard.setType(card.getC_type());
		bankCard.setOwnerName(card.getC_holder());
		bankCard.setBillDay(card.getC_billday());
		bankCard.setRepayDay(card.getC_repay());
		bankCard.setCreditLimit(card.getC_limit());
		bankCard.setLocalRecords(card.getUnReadSmsCount() > 0 || card.getSmsCount() > 0);
		bankCard.setTrustedBalance(true);
		if (card.getC_type() == 1) {
			bankCard.setDaysLeft(DateUtils.getRepayDay(card));
		}
		return bankCard;
	}

	/** 记下卡在服务器上的编号和是否只在本机 */
	public void updateCard(BankCard card) {
		ContentValues values = new ContentValues();
		values.put("C_UUID", card.getUuid());
		values.put("SERVER_ID", card.getServerId());
		values.put("LOCAL_ONLY", card.isLocalOnly() ? 1 : 0);
		db().replace(T_US_WALLET_CARD, null, values);
	}

	/** 服务器编号为 serverId 的本机卡的张数 */
	public int countByServerId(String serverId) {
		return count("SELECT COUNT(*) FROM " + T_US_WALLET_CARD + " W INNER JOIN T_US_CARDMANAGER C ON (W.C_UUID = C.C_UUID)"
				+ " WHERE W.SERVER_ID = ?", new String[] { serverId });
	}

	/** 删掉本机的卡 */
	public void removeByUuid(String uuid) {
		DBHelper.getInstance(context).deleteCard(uuid);
		db().delete(T_US_WALLET_CARD, "C_UUID = ?", new String[] { uuid });
	}

	// ---------------------------------------------------------------- 余额记录

	public void saveRecord(BalanceRecord record) {
		ContentValues values = new ContentValues();
		values.put("ACCOUNT_KEY", record.getKey());
		values.put("BALANCE", record.getBalance());
		values.put("TIME", record.getTime());
		values.put("UPDATE_TIME", record.getUpdateTime());
		db().insert(T_US_BALANCE_RECORD, null, values);
	}

	public void insertRecord(BalanceRecord record) {
		saveRecord(record);
	}

	public void addBalanceRecord(BalanceRecord record) {
		saveRecord(record);
	}

	/** 账户(卡号或账户编号)的余额记录, 新的在前 */
	public List<BalanceRecord> getRecordsByKey(String key) {
		List<BalanceRecord> list = new ArrayList<BalanceRecord>();
		Cursor c = db().rawQuery("SELECT ACCOUNT_KEY, BALANCE, TIME, UPDATE_TIME FROM " + T_US_BALANCE_RECORD
				+ " WHERE ACCOUNT_KEY = ? ORDER BY TIME DESC, ID DESC", new String[] { key });
		try {
			while (c.moveToNext()) {
				BalanceRecord record = new BalanceRecord();
				record.setKey(c.getString(0));
				record.setBalance(c.getString(1));
				record.setTime(c.getLong(2));
				if (c.getLong(3) > 0) {
					record.setUpdateTime(c.getLong(3));
				}
				list.add(record);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public List<BalanceRecord> getRecords(String accountId) {
		return getRecordsByKey(accountId);
	}

	public List<BalanceRecord> getBalanceRecords(int accountId) {
		return getRecordsByKey(String.valueOf(accountId));
	}

	/** 最新的余额记录; 没有时是一条空记录(时间 0, 无余额) */
	public BalanceRecord getLatestRecord(String key) {
		List<BalanceRecord> records = getRecordsByKey(key);
		return records.isEmpty() ? new BalanceRecord() : records.get(0);
	}

	public BalanceRecord getBalanceRecord(String key) {
		return getLatestRecord(key);
	}

	/** 上次刷新账户得到余额的时间, 没刷新过为 0 */
	public long getUpdateTime(String key) {
		Cursor c = db().rawQuery("SELECT MAX(UPDATE_TIME) FROM " + T_US_BALANCE_RECORD + " WHERE ACCOUNT_KEY = ?",
				new String[] { key });
		try {
			return c.moveToNext() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/** 删掉的账户不再留余额记录 */
	public void removeAccount(String accountId) {
		deleteAccount(accountId);
	}

	public void deleteAccount(String accountId) {
		db().delete(T_US_BALANCE_RECORD, "ACCOUNT_KEY = ?", new String[] { accountId });
	}

	// ---------------------------------------------------------------- 明细(记账短信)

	/** 借记卡: date(yyyy-MM-dd)起(after)或之前的明细, 按自然月 */
	public List<DetailItem> queryDetails(String cardNo, String date, boolean after) {
		return details(cardNo, date, null, after);
	}

	/** 信用卡: 按账单日 billDay 分的账单月; startDate 为 null 时是全部 */
	public List<DetailItem> queryDetails(String cardNo, String startDate, String billDay, boolean after) {
		return details(cardNo, startDate, billDay(cardNo, billDay), after);
	}

	public List<DetailItem> queryAllDetails(String cardNo) {
		return details(cardNo, null, null, true);
	}

	/** 信用卡的全部明细, 按卡的账单日 */
	public List<DetailItem> getDetails(String cardNo) {
		return details(cardNo, null, billDay(cardNo, null), true);
	}

	/** 上次还款(信用卡的收入短信)的时间, 没有时为 -1 */
	public Long getLastRepaymentDate(String cardNo) {
		Card card = localCard(cardNo);
		if (card == null) {
			return -1L;
		}
		Cursor c = db().rawQuery("SELECT MAX(S_TIME) FROM T_US_SMS WHERE S_UUID = ? AND ROUND(S_INCOME, 2) <> 0",
				new String[] { card.getC_uuid() });
		try {
			return c.moveToNext() && !c.isNull(0) ? c.getLong(0) : -1L;
		} finally {
			c.close();
		}
	}

	/** 卡号对应的卡包里的卡(按尾号) */
	private Card localCard(String cardNo) {
		if (!StringUtils.isNotEmpty(cardNo)) {
			return null;
		}
		String tail = cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
		return DBHelper.getInstance(context).queryCardByCNum(tail);
	}

	/** 有效的账单日(1~31), 给的不能用时取卡包里卡的账单日 */
	private String billDay(String cardNo, String billDay) {
		int day = StringUtils.parseInteger(billDay, 0);
		if (day < 1 || day > 31) {
			Card card = localCard(cardNo);
			Card full = card == null ? null : DBHelper.getInstance(context).queryCard(card.getC_uuid());
			if (full != null) {
				day = StringUtils.parseInteger(full.getC_billday(), 0);
			}
		}
		return day < 1 || day > 31 ? null : String.format(Locale.CHINA, "%02d", day);
	}

	/**
	 * 卡的明细: 每个月一行(type 0, 该月的收支合计), 其后是该月的交易(type 1), 新的在前.
	 * 账单日为 null 时按自然月(DBHelper.queryBillData), 否则按账单月(DBHelper.queryBillXYKData).
	 * date 不为 null 时只要该日起(after)或该日之前的交易, 及有这些交易的月份.
	 */
	private List<DetailItem> details(String cardNo, String date, String billDay, boolean after) {
		List<DetailItem> list = new ArrayList<DetailItem>();
		Card card = localCard(cardNo);
		if (card == null) {
			return list;
		}
		long bound = -1;
		if (StringUtils.isNotEmpty(date)) {
			try {
				bound = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		DBHelper dbHelper = DBHelper.getInstance(context);
		List<BillDataBean> rows = billDay == null ? dbHelper.queryBillData(card.getC_uuid())
				: dbHelper.queryBillXYKData(card.getC_uuid(), billDay, null);
		int kind = billDay == null ? 0 : 1;
		// 月份行的 TID 与交易行的 PID 都是 yyyyMM
		LinkedHashMap<String, DetailItem> months = new LinkedHashMap<String, DetailItem>();
		LinkedHashMap<String, List<DetailItem>> trades = new LinkedHashMap<String, List<DetailItem>>();
		for (BillDataBean row : rows) {
			if (!"0".equals(row.getTid())) {
				months.put(row.getTid(), monthItem(row, kind));
				continue;
			}
			long time = StringUtils.parseLong(row.getTime());
			if (bound >= 0 && (after ? time < bound : time >= bound)) {
				continue;
			}
			List<DetailItem> items = trades.get(row.getPid());
			if (items == null) {
				items = new ArrayList<DetailItem>();
				trades.put(row.getPid(), items);
			}
			items.add(tradeItem(row, kind));
		}
		for (String month : months.keySet()) {
			List<DetailItem> items = trades.get(month);
			if (items != null) {
				list.add(months.get(month));
				list.addAll(items);
			}
		}
		return list;
	}

	private static String monthKey(String yyyyMM) {
		return yyyyMM.length() >= 6 ? yyyyMM.substring(0, 4) + "-" + yyyyMM.substring(4, 6) : yyyyMM;
	}

	/** 月份行: 金额是该月应还(支出减收入) */
	private static DetailItem monthItem(BillDataBean row, int kind) {
		DetailItem item = new DetailItem();
		String key = monthKey(row.getTid());
		String net = new BigDecimal(String.valueOf(row.getExpend())).subtract(new BigDecimal(String.valueOf(row.getIncome())))
				.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		item.setType(0);
		item.setKind(kind);
		item.setSource(1);
		item.setMonthKey(key);
		item.setMonth(key);
		item.setDate(key);
		item.setDisplayDate(key);
		item.setExpense(money(row.getExpend()));
		item.setIncome(money(row.getIncome()));
		item.setAmount(net);
		item.setMoney(net);
		item.setBalance(net);
		item.setRepayAmount(net);
		return item;
	}

	/** 交易行: 一条记账短信 */
	private static DetailItem tradeItem(BillDataBean row, int kind) {
		DetailItem item = new DetailItem();
		boolean income = row.getIncome() != 0;
		String amount = money(income ? row.getIncome() : row.getExpend());
		item.setType(1);
		item.setKind(kind);
		item.setSource(1);
		item.setMonthKey(monthKey(row.getPid()));
		item.setMonth(monthKey(row.getPid()));
		item.setDate(row.getFs_time());
		item.setDisplayDate(row.getFs_time());
		item.setDirection(income ? 1 : 0);
		item.setAmount(amount);
		item.setMoney(amount);
		if (income) {
			item.setIncome(amount);
		} else {
			item.setExpense(amount);
		}
		item.setSummary(row.getSms());
		item.setDescription(StringUtils.isNotEmpty(row.getRemark()) ? row.getRemark() : row.getSms());
		return item;
	}

	private static String money(double value) {
		return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	private int count(String sql, String[] args) {
		Cursor c = db().rawQuery(sql, args);
		try {
			return c.moveToNext() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
