/*
 * Keeps the app's single SQLite database and every read and write the app makes against it.
 * getInstance copies a database file from a raw resource on first use, and createTable then adds
 * the user tables for cards, SMS transactions, bank bills, mail accounts and system messages. The
 * T_KB_ reference tables that the queries join (banks, bank services, regexes, rates, mail
 * domains) are not created here, so they exist only if the copied file holds them. Every method
 * asks SQLiteOpenHelper for the same cached connection and closes only its cursor, so the
 * connection stays open between calls. Most writes are synchronized on the one instance, which
 * lets execRecovery hold a single transaction across the insert and delete methods it calls.
 */
package cn.pelmevia.cardmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.AccountCard;
import cn.pelmevia.cardmanager.bean.BankBill;
import cn.pelmevia.cardmanager.bean.BankCurrency;
import cn.pelmevia.cardmanager.bean.BankDeposit;
import cn.pelmevia.cardmanager.bean.BankFiveInsurance;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.BankRegex;
import cn.pelmevia.cardmanager.bean.BankServer;
import cn.pelmevia.cardmanager.bean.BankServerSimple;
import cn.pelmevia.cardmanager.bean.BankServerType;
import cn.pelmevia.cardmanager.bean.BankSmScan;
import cn.pelmevia.cardmanager.bean.BankSmScanRegex;
import cn.pelmevia.cardmanager.bean.BankSms;
import cn.pelmevia.cardmanager.bean.BankSmsWD;
import cn.pelmevia.cardmanager.bean.BankStaging;
import cn.pelmevia.cardmanager.bean.BankWebSite;
import cn.pelmevia.cardmanager.bean.BankWithDraw;
import cn.pelmevia.cardmanager.bean.BillDataBean;
import cn.pelmevia.cardmanager.bean.BillEmail;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.bean.MailDomain;
import cn.pelmevia.cardmanager.bean.Message;
import cn.pelmevia.cardmanager.bean.MessageCount;
import cn.pelmevia.cardmanager.bean.SysParam;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.FileUtils;
import cn.pelmevia.cardmanager.utils.JsonUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DB操作管理
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Kept from the first getInstance call; onCreate uses it to write config, and
	 * queryBankServerCusror uses it to look up the phone provider.
	 */
	private Context context;
	/**
	 * Passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade, whose body is empty,
	 * so a higher number changes no schema on its own.
	 */
	public final static int version = 9;
	/**
	 * File name inside the app's database directory; getInstance checks and fills this same path
	 * before the helper opens it.
	 */
	public final static String name = "ka360_app.db";
	/**
	 * Table names used in the write methods; the query methods spell most table names out directly
	 * in their SQL.
	 */
	public final static String T_US_CARDMANAGER = "T_US_CARDMANAGER";
	public final static String T_US_BANKBILL = "T_US_BANKBILL";
	public final static String T_US_SMS = "T_US_SMS";
	public final static String T_US_EMAIL = "T_US_EMAIL";
	public final static String T_US_SYSMSG = "T_US_SYSMSG"; // 系统消息
	/**
	 * Read and updated through the sys-param methods, but createTable never creates it, so it
	 * comes only from the copied file.
	 */
	public final static String T_KB_SYS_PARAMS = "T_KB_SYS_PARAMS";
	/**
	 * The single instance; only getInstance sets it, and that method is static synchronized so two
	 * threads cannot build two helpers.
	 */
	private static DBHelper dbHelper = null;

	/**
	 * Private so that callers must go through getInstance and the file-copy step runs before the
	 * helper first opens the file.
	 */
	private DBHelper(Context context) {
		super(context, name, null, version);
		this.context = context;
	}

	/**
	 * 单利模式
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized DBHelper getInstance(Context context) {
		// Lazy creation: the copy check and construction happen once per process, and later calls
		// return the cached helper whatever context they pass.
		if (dbHelper == null) {
			try {
				// The copy happens only when no database file exists yet, so an existing database
				// with user data is never overwritten by the bundled one.
				File dbfile = context.getDatabasePath(name);
				if (!dbfile.exists()) {
					// If the copied file already carries a schema version, SQLiteOpenHelper opens
					// it without calling onCreate; if its version is 0, onCreate runs createTable
					// on it.
					InputStream is = context.getResources().openRawResource(R.raw.ka360_sound_3_3);
					FileUtils.copy(is, dbfile);
					L.I(name+" copy success!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The context saved here belongs to whichever caller came first; prefer passing an
			// application context because the singleton keeps it for the life of the process.
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the opened database has version 0, inside the helper's own transaction,
		// so a failing CREATE leaves the version unset.
		createTable(db);
		// Stores the schema version in preferences through Ka360Config alongside the database's
		// own user_version.
		Ka360Config.editorCardManager(context, "DB_VERSION", version);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Called after every write; it passes a null cursor, so in practice it does nothing and the
	 * connection stays cached.
	 */
	private void close(SQLiteDatabase db) {
		close(null, db);
	}

	/**
	 * Closes only the cursor; the database argument is never closed. SQLiteOpenHelper therefore
	 * hands the same open connection to the next getReadableDatabase or getWritableDatabase call,
	 * which execRecovery's transaction relies on.
	 */
	private void close(Cursor c, SQLiteDatabase db) {
		if (c != null) {
			c.close();
		}
	}

	/**
	 * 创建表
	 * @param db
	 */
	public static void createTable(SQLiteDatabase db) {
		// 创建用户信息表
		String cmtable = "CREATE TABLE IF NOT EXISTS " + T_US_CARDMANAGER + " ( " + "C_UUID VARCHAR PRIMARY KEY,"
				+ "C_CARD_ID VARCHAR," + "C_TYPE INTEGER," + "C_NUM VARCHAR," + "C_BANK_ID INTEGER,"
				+ "C_CURRENCY VARCHAR," + "C_VALID VARCHAR," + "C_HOLDER VARCHAR," +
				"C_COMMENTS VARCHAR," + "C_FRONTPATH VARCHAR," + "C_REVERSEPATH VARCHAR," + 
				"C_OPENBANK VARCHAR," + "C_INDUSTRY VARCHAR," + "C_ADD VARCHAR," +
				"C_PHONE VARCHAR," +
				"C_BILLDAY VARCHAR," + // 账单日
				"C_REPAY VARCHAR," + // 还款日
				"C_REPAYTYPE VARCHAR," + // 还款类型
				"C_LIMIT VARCHAR," +
				"C_CARDSNAME VARCHAR," + // 卡种
				"C_NAME VARCHAR," + "C_CARDLEVEL INTEGER,"
				+ "C_CARDBRAND INTEGER,"
				+ "C_TIME VARCHAR," + "C_ORDER INTEGER," + "C_NOTIFYTIME VARCHAR," +
				"C_NOTITYSTATE INTEGER," + 
			    "C_NEW_CARD INTEGER," +
				"C_ISEDITCARDDIALOG INTEGER," +
				"C_RANDOM_BACKGROUND INTEGER," +
				"C_BILLEMAIL VARCHAR," + //账单邮箱
				"C_BILLDAY_MAIL VARCHAR," +
				"C_REPAY_NOTIFY INTEGER," + // 还款提醒
				"C_REPAY_MAIL INTEGER " +
				")";
		// IF NOT EXISTS makes createTable safe to run again on a database that already has the
		// table. C_UUID is a text primary key, so inserting a card with a uuid already present
		// fails and insertCard returns -1.
		db.execSQL(cmtable);
		// 创建银行账单表
		String billtable = "CREATE TABLE IF NOT EXISTS " + T_US_BANKBILL + " ("
			+ "ID VARCHAR PRIMARY KEY,"
			+ "CARD_4NO VARCHAR,"// 卡号末四位
			+ "BILL_DATE VARCHAR,"// 账单日期
			+ "CURRENT_INCOME NUMERIC,"
			+ "CURRENT_OUTLAY NUMERIC,"
			+ "BANK_CARD_ID VARCHAR,"
			+ "MAILBOX VARCHAR,"// 发送邮箱
			+ "ALLREPAY NUMERIC,"
			+ "MINREPAY NUMERIC,"
			+ "BANK_ID INTEGER,"
			+ "TOTLALSUM NUMERIC" + ")";
		// BILL_DATE is declared VARCHAR, but the queries divide it by 1000 and by seconds per day,
		// so it is expected to hold epoch milliseconds.
		db.execSQL(billtable);
		// 创建收支表
		String smstable = "CREATE TABLE IF NOT EXISTS " + T_US_SMS + " ( " + "S_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "S_NUM VARCHAR DEFAULT 0," + "S_EXPEND NUMERIC DEFAULT 0," + "S_INCOME NUMERIC DEFAULT 0," + "S_AMOUNT NUMERIC DEFAULT 0,"
				+ "S_TRANSFER NUMERIC DEFAULT 0," + "S_SMS VARCHAR," + "S_BANK_ID INTEGER," + "S_PHONE VARCHAR," + "S_TIME BIGINT,"
				+ "S_UUID VARCHAR," + "S_REMARK VARCHAR," + "S_STATE INTEGER," + "S_LS_TYPE INTEGER DEFAULT 0," + "S_BILL_ID VARCHAR " + ")";
		// S_ID is assigned by AUTOINCREMENT unless insertSms supplies one. S_TIME holds epoch
		// milliseconds; every date query turns it into local days the same way.
		db.execSQL(smstable);
		// 创建邮箱表
		String emailtable = "CREATE TABLE IF NOT EXISTS " + T_US_EMAIL + " ( " + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "EMAIL VARCHAR DEFAULT 0," + "PASSWORD VARCHAR," + "ALONE_PASSWORD VARCHAR," + "LAST_IMPORT_TIME BIGINT," + "TYPE INTEGER DEFAULT 0" + " "
				+ " )";
		// ID autoincrements; updateEmailPassword and updateEmailtype look rows up by this ID even
		// though their parameter is named email.
		db.execSQL(emailtable);
		// 创建系统消息
		// 创建表 主键不能为空 msg_type=0(类型：普通消息)，msg_type=1(类型：网站活动)
		String sysmsg = "CREATE TABLE IF NOT EXISTS "
				+ T_US_SYSMSG
				+ " ("
				+ "M_ID INTEGER,"
				+ "M_TITLE VARCHAR,"
				+ "M_MSG VARCHAR,"
				+ "MSG_CONTENT VARCHAR,"
				+ "M_PIC VARCHAR,"
				+ "M_CREATE VARCHAR,"
				+ "M_EXPIRE VARCHAR,"
				+ "M_STATE INTEGER," + "M_ISNOTIFY INTEGER DEFAULT '0'," + "M_TYPE INTEGER DEFAULT '0'," + "PRIMARY KEY(M_ID, M_TYPE) ON CONFLICT REPLACE"
				+ "  )";
		// The table-level ON CONFLICT REPLACE on (M_ID, M_TYPE) means a plain insert of a message
		// whose id and type are already stored deletes the old row and writes the new one instead
		// of failing.
		db.execSQL(sysmsg);
		L.D("创建用户信息表成功...");
	}

	
	/**
	 * 执行ＳＱＬ
	 * @param sql
	 */
	public synchronized void execSQL(String sql) {
		// Runs one statement on the cached writable connection; any exception is printed and
		// swallowed, so callers get no sign of failure.
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db);
		}
	}
	/**
	 * 批量sql
	 * @param sqls
	 */
	public synchronized void execSQLS(List<String> sqls) {
		SQLiteDatabase db = null;
		try {
			// No transaction is opened, so if a statement throws partway, the earlier statements
			// stay applied and the remaining ones are skipped.
			db = getWritableDatabase();
			for(String sql : sqls){
				db.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db);
		}
	}
	/**
	 * 执行还原操作
	 * @param jsonObject
	 * @return
	 */
	public synchronized long execRecovery(JSONObject jsonObject){
		SQLiteDatabase db = null;
		long row = 0;
		try {
			// Each key c, s, b and e holds a JSON array serialized as a string; JsonUtils is asked
			// for "[]" as the fallback when a key is absent.
			JSONArray cardJR = new JSONArray(JsonUtils.getString(jsonObject, "c", "[]"));
			JSONArray smsJR = new JSONArray(JsonUtils.getString(jsonObject, "s", "[]"));
			JSONArray billJR = new JSONArray(JsonUtils.getString(jsonObject, "b", "[]"));
			JSONArray emailJR = new JSONArray(JsonUtils.getString(jsonObject, "e", "[]"));
			Card card;
			BankSms bankSms;
			BankBill bankBill;
			BillEmail billEmail;
			
			int cardSize = cardJR.length();
			int smsSize = smsJR.length();
			int billSize = billJR.length();
			int emailSize = emailJR.length();
			// An empty backup returns 0 before anything is deleted, so restoring it never wipes
			// the current data.
			if(cardSize ==0 && smsSize ==0 && billSize ==0 && emailSize ==0){
				return row;
			}
			
			// The nested deleteData and insert calls fetch the same cached connection on the same
			// thread, so they run inside this transaction; synchronized is reentrant, so those
			// calls do not block on this method's lock.
			db = getWritableDatabase();
			db.beginTransaction();
			// All four user tables are cleared before the rows are loaded; system messages are not
			// part of the backup and stay as they are.
			deleteData();//删除现在所有数据
			//card
			for(int i=0;i<cardSize ;i++){
				card = Card.parse(JsonUtils.getJSONObject(cardJR, i));
				// db.insert returns the new rowid or -1, so row accumulates rowids rather than a
				// count: two cards stored at rowids 1 and 2 add 3. A failed insert gives -1
				// without throwing and does not roll anything back.
				row += insertCard(card);
			}
			//sms
			for(int i=0;i<smsSize ;i++){
				bankSms = BankSms.parse(JsonUtils.getJSONObject(smsJR, i));
				row += insertSms(bankSms);
			}
			//bill
			for(int i=0;i<billSize ;i++){
				bankBill = BankBill.parse(JsonUtils.getJSONObject(billJR, i));
				row += insertBankBill(bankBill);
			}
			//email
			for(int i=0;i<emailSize ;i++){
				billEmail = BillEmail.parse(JsonUtils.getJSONObject(emailJR, i));
				row += insertBillEmail(billEmail);
			}
			// Reached only if every array parsed; an exception skips it, so endTransaction rolls
			// back both the delete and all inserts and the old data survives.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// endTransaction is called only when a connection was obtained; an early exception
			// before getWritableDatabase leaves nothing to end.
			if(db != null){
				db.endTransaction();
			}
			close(db);
		}
		return row;
	}
	/**
	 * 插入ＯＢＪ
	 * @param obj bean
	 * @return rownum
	 */
	public synchronized long insertCard(Card obj) {
		SQLiteDatabase db = null;
		try {
			// Builds one row from the bean; the C_UUID key comes from the caller and must be
			// unique.
			ContentValues values = new ContentValues();
				values.put("C_UUID", obj.getC_uuid());
				values.put("C_CARD_ID", obj.getC_card_id());
				values.put("C_TYPE", obj.getC_type());
				values.put("C_NUM", obj.getC_num());
				values.put("C_BANK_ID", obj.getC_bank_id());
				values.put("C_CURRENCY", obj.getC_currency());
				values.put("C_VALID", obj.getC_valid());
				values.put("C_HOLDER", obj.getC_holder());
				values.put("C_COMMENTS", obj.getC_comments());
				values.put("C_FRONTPATH", obj.getC_frontpath());
				values.put("C_REVERSEPATH", obj.getC_reversepath());
				values.put("C_OPENBANK", obj.getC_openbank());
				values.put("C_INDUSTRY", obj.getC_industry());
				values.put("C_ADD", obj.getC_add());
				values.put("C_PHONE", obj.getC_phone());
				values.put("C_BILLDAY", obj.getC_billday());
				values.put("C_REPAY", obj.getC_repay());
				values.put("C_REPAYTYPE", obj.getC_repaytype());
				values.put("C_LIMIT", obj.getC_limit());
				values.put("C_CARDSNAME", obj.getC_cardsname());
				values.put("C_NAME", obj.getC_cardname());
				values.put("C_CARDLEVEL", obj.getC_cardlevel());
				values.put("C_CARDBRAND", obj.getC_cardbrand());
				// C_TIME is always the current time from DateUtils, never the bean's value, so a
				// restored card gets a new timestamp.
				values.put("C_TIME", DateUtils.longTime());
				values.put("C_ORDER", obj.getC_order());
				values.put("C_NOTIFYTIME", obj.getC_notify_time());
				values.put("C_NOTITYSTATE", obj.getC_notity_state());
				values.put("C_NEW_CARD", obj.getC_new_card());
				values.put("C_ISEDITCARDDIALOG", obj.getC_iseditcarddialog());
				// A random background index from 0 to 3 is picked on every insert, so the same
				// card can show a different background after a restore.
				values.put("C_RANDOM_BACKGROUND", new Random().nextInt(4));
				values.put("C_BILLEMAIL", obj.getC_billemail());
				values.put("C_BILLDAY_MAIL", obj.getC_billday_mail());
				values.put("C_REPAY_NOTIFY", obj.getC_repay_notify());
				values.put("C_REPAY_MAIL", obj.getC_repay_mail());
			db = getWritableDatabase();
			// SQLiteDatabase.insert catches the constraint error and returns -1 for a duplicate
			// C_UUID instead of throwing.
			return db.insert(T_US_CARDMANAGER, null, values);
		} finally {
			close(db);
		}
	}

	/**
	 * 批量插入OBJ
	 * @param list 一组bean
	 * @return rownum
	 */
	public synchronized long insertBatchCard(List<Card> list) {
		// Each card goes through insertCard separately with no enclosing transaction; the return
		// value sums rowids, with -1 for each failure.
		long row = 0;
		for (Card bean : list) {
			row += insertCard(bean);
		}
		return row;
	}

	public synchronized long insertSms(BankSms obj) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// A positive id is kept, so restored rows reuse their old S_ID; 0 or a negative id
			// leaves S_ID out and AUTOINCREMENT picks the next one.
			if (obj.getS_id() > 0) {
				values.put("S_ID", obj.getS_id());
			}
			values.put("S_NUM", obj.getS_num());
			values.put("S_EXPEND", obj.getS_expend());
			values.put("S_INCOME", obj.getS_income());
			values.put("S_AMOUNT", obj.getS_amount());
			values.put("S_TRANSFER", obj.getS_transfer());
			values.put("S_SMS", obj.getS_sms());
			values.put("S_BANK_ID", obj.getS_bank_id());
			values.put("S_PHONE", obj.getS_phone());
			values.put("S_TIME", obj.getS_time());
			values.put("S_UUID", obj.getS_uuid());
			values.put("S_REMARK", obj.getS_remark());
			values.put("S_STATE", obj.getS_state());
			values.put("S_LS_TYPE", obj.getS_ls_type());
			// S_BILL_ID links the row to a T_US_BANKBILL ID; queryBillXYKData joins on this link.
			values.put("S_BILL_ID", obj.getS_bill_id());
			db = getWritableDatabase();
			return db.insert(T_US_SMS, null, values);
		} finally {
			close(db);
		}
	}

	public synchronized long insertBatchSms(List<BankSms> list) {
		// Inserts one by one without a transaction and sums the returned rowids.
		long row = 0;
		for (BankSms bean : list) {
			row += insertSms(bean);
		}
		return row;
	}

	public synchronized long insertBankBill(BankBill obj) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// ID is a caller-supplied text primary key, so inserting a bill whose ID is already
			// stored returns -1.
			values.put("ID", obj.getId());
			values.put("CARD_4NO", obj.getCard_4no());
			values.put("BILL_DATE", obj.getBill_date());
			values.put("CURRENT_INCOME", obj.getCurrent_income());
			values.put("CURRENT_OUTLAY", obj.getCurrent_outlay());
			values.put("BANK_CARD_ID", obj.getBank_card_id());
			values.put("MAILBOX", obj.getMailbox());
			values.put("ALLREPAY", obj.getAllrepay());
			values.put("MINREPAY", obj.getMinrepay());
			values.put("BANK_ID", obj.getBank_id());
			values.put("TOTLALSUM", obj.getTotlalSum());
			db = getWritableDatabase();
			return db.insert(T_US_BANKBILL, null, values);
		} finally {
			close(db);
		}
	}

	public synchronized long insertBatchBankBill(List<BankBill> list) {
		// Inserts one by one without a transaction and sums the returned rowids.
		long row = 0;
		for (BankBill bean : list) {
			row += insertBankBill(bean);
		}
		return row;
	}

	public synchronized long insertBillEmail(BillEmail obj) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// Same rule as insertSms: only a positive id is written, otherwise AUTOINCREMENT
			// assigns one.
			if (obj.getId() > 0) {
				values.put("ID", obj.getId());
			}
			// The keys are lower case; SQLite column names are case-insensitive, so they still
			// land in EMAIL, PASSWORD and the other columns.
			values.put("email", obj.getEmail());
			values.put("password", obj.getPassword());
			values.put("alone_password", obj.getAlone_password());
			values.put("last_import_time", obj.getLast_import_time());
			values.put("type", obj.getType());
			db = getWritableDatabase();
			return db.insert(T_US_EMAIL, null, values);
		} finally {
			close(db);
		}
	}

	public synchronized long insertBatchBillEmail(List<BillEmail> list) {
		// Inserts one by one without a transaction and sums the returned rowids.
		long row = 0;
		for (BillEmail bean : list) {
			row += insertBillEmail(bean);
		}
		return row;
	}

	public synchronized long insertSysmsg(Message msg) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// 注:因为允许为空，所以判断不为空时才进行设置值;
			if (StringUtils.isNotEmpty(msg.getMsg_id())) {
				// When M_ID is left out, it is stored as NULL.
				values.put("M_ID", msg.getMsg_id());
			}
			values.put("M_TITLE", msg.getMsg_title());
			values.put("M_MSG", msg.getMsg_generalize());
			values.put("MSG_CONTENT", msg.getMsg_content());
			values.put("M_PIC", msg.getMsg_resource_url());
			values.put("M_CREATE", msg.getCreate_date());
			values.put("M_EXPIRE", msg.getMsg_expire_date());
			values.put("M_STATE", msg.getMsg_state());
			values.put("M_ISNOTIFY", msg.getMsg_isNotify());
			values.put("M_TYPE", msg.getMsg_type());
			db = getWritableDatabase();
			// Because of the table's REPLACE conflict rule, this insert overwrites any stored
			// message with the same M_ID and M_TYPE and returns the new rowid.
			return db.insert(T_US_SYSMSG, null, values);
		} finally {
			close(db);
		}
	}
	
	/**
	 * 删除全部ＯＢＪ
	 * @return ｒｏｗｎｕｍ
	 */
	public synchronized int deleteCard() {
		// A null uuid makes deleteCard drop every card row.
		return deleteCard(null);
	}

	/**
	 * 删除ＯＢＪ
	 * @return ｒｏｗｎｕｍ
	 */
	public synchronized int deleteCard(String uuid) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// null selects the delete-all branch; any other value, including an unknown uuid,
			// deletes only matching rows and returns 0 when none match.
			if (uuid == null) {
				return db.delete(T_US_CARDMANAGER, null, null);
			} else {
				return db.delete(T_US_CARDMANAGER, "C_UUID = ?", new String[] { uuid });
			}
		} finally {
			close(db);
		}
	}

	/**
	 * 删除全部ＯＢＪ
	 * @return ｒｏｗｎｕｍ
	 */
	public synchronized int deleteSms() {
		// A null uuid makes deleteSms drop every SMS row.
		return deleteSms(null);
	}

	/**
	 * 删除ＯＢＪ
	 * @return ｒｏｗｎｕｍ
	 */
	public synchronized int deleteSms(String uuid) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// Rows are matched by S_UUID, the card uuid, so this removes every transaction of that
			// card, not a single message.
			if (uuid == null) {
				return db.delete(T_US_SMS, null, null);
			} else {
				return db.delete(T_US_SMS, "S_UUID = ?", new String[] { uuid });
			}
		} finally {
			close(db);
		}
	}

	/**
	 * 删除全部ＯＢＪ
	 * @return ｒｏｗｎｕｍ
	 */
	public synchronized int deleteBankBill() {
		// A null id makes deleteBankBill drop every bill row.
		return deleteBankBill(null);
	}

	/**
	 * 删除ＯＢＪ
	 * @return ｒｏｗｎｕｍ
	 */
	public synchronized int deleteBankBill(String id) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// A non-null id removes the one bill with that primary key.
			if (id == null) {
				return db.delete(T_US_BANKBILL, null, null);
			} else {
				return db.delete(T_US_BANKBILL, "ID = ?", new String[] { id });
			}
		} finally {
			close(db);
		}
	}
	
	/**
	 * 删除ＯＢＪ
	 * @return ｒｏｗｎｕｍ
	 */
	public synchronized int deleteBankBillUUID(String uuid) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// Unlike deleteBankBill, this matches BANK_CARD_ID, which holds the card uuid, so it
			// removes all bills of one card; null still wipes the table.
			if (uuid == null) {
				return db.delete(T_US_BANKBILL, null, null);
			} else {
				return db.delete(T_US_BANKBILL, "BANK_CARD_ID = ?", new String[] { uuid });
			}
		} finally {
			close(db);
		}
	}

	/**
	 * 删除全部ＯＢＪ
	 * @return ｒｏｗｎｕｍ
	 */
	public synchronized int deleteBillEmail() {
		// A null id makes deleteBillEmail drop every mail account.
		return deleteBillEmail(null);
	}

	/**
	 * 删除ＯＢＪ
	 * @return ｒｏｗｎｕｍ
	 */
	public synchronized int deleteBillEmail(String id) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// The id is passed as text and compared with the integer ID column; SQLite converts
			// numeric text, so "5" matches row 5.
			if (id == null) {
				return db.delete(T_US_EMAIL, null, null);
			} else {
				return db.delete(T_US_EMAIL, "ID = ?", new String[] { id });
			}
		} finally {
			close(db);
		}
	}
	
	/**
	 * 清空所有数据
	 */
	public synchronized int deleteData(){
		// Clears cards, SMS, bills and mail accounts in that order; T_US_SYSMSG is not touched.
		// Each delete runs on its own unless the caller, as execRecovery does, holds a
		// transaction.
		int row = 0;
		row += deleteCard();
		row += deleteSms();
		row += deleteBankBill();
		row += deleteBillEmail();
		return row;
	}
	
	/**
	 * 更新ＯＢＪ
	 * 
	 * @param card
	 * @return rownum
	 */
	public synchronized int updateCard(Card card) {
		SQLiteDatabase db = null;
		try {
			// Writes only the listed columns; C_CARD_ID, C_ADD, C_PHONE, C_NAME, C_TIME,
			// C_NOTIFYTIME, C_NOTITYSTATE, the background and the mail columns keep their stored
			// values.
			ContentValues values = new ContentValues();
				values.put("C_TYPE", card.getC_type());
				values.put("C_NUM", card.getC_num());
				values.put("C_BANK_ID", card.getC_bank_id());
				values.put("C_CURRENCY", card.getC_currency());
				values.put("C_VALID", card.getC_valid());
				values.put("C_HOLDER", card.getC_holder());
				values.put("C_COMMENTS", card.getC_comments());
				values.put("C_FRONTPATH", card.getC_frontpath());
				values.put("C_REVERSEPATH", card.getC_reversepath());
				values.put("C_OPENBANK", card.getC_openbank());
				values.put("C_INDUSTRY", card.getC_industry());
				values.put("C_BILLDAY", card.getC_billday());
				values.put("C_REPAY", card.getC_repay());
				values.put("C_REPAYTYPE", card.getC_repaytype());
				values.put("C_LIMIT", card.getC_limit());
				values.put("C_CARDSNAME", card.getC_cardsname());
				values.put("C_CARDLEVEL", card.getC_cardlevel());
				values.put("C_CARDBRAND", card.getC_cardbrand());
				values.put("C_ORDER", card.getC_order());
				values.put("C_NEW_CARD", card.getC_new_card());
				values.put("C_ISEDITCARDDIALOG", card.getC_iseditcarddialog());
				values.put("C_REPAY_NOTIFY", card.getC_repay_notify());
			db = getWritableDatabase();
			// Returns the number of rows changed, 0 when the uuid does not exist.
			return db.update(T_US_CARDMANAGER, values, "C_UUID = ?", new String[] { card.getC_uuid() });
		} finally {
			close(db);
		}
	}

	/**
	 * 添加成功后，不需要显示new标示 NEW_CARD 从0=>1
	 * @param uuid
	 * @return
	 */
	public synchronized int updateNewCardState(String uuid) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("C_NEW_CARD", 1);
			db = getWritableDatabase();
			return db.update(T_US_CARDMANAGER, values, "C_UUID = ?", new String[] { uuid });
		} finally {
			close(db);
		}
	}

	/**
	 * 更新卡的顺序
	 * @param cardList
	 * @return
	 */
	public synchronized int updateCardOrder(List<Card> cardList) {
		SQLiteDatabase db = null;
		try {
			// Each card's C_ORDER becomes its list position, so the first card gets 0;
			// queryCardBagList sorts the unfiltered list by this column ascending.
			for (int i = 0; i < cardList.size(); i++) {
				ContentValues values = new ContentValues();
					values.put("C_ORDER", i);
				// Fetched on each pass, but it returns the same cached connection every time. The
				// updates run one by one without a transaction, and the method returns 0 whatever
				// was changed.
				db = getWritableDatabase();
				db.update(T_US_CARDMANAGER, values, "C_UUID = ?", new String[] { cardList.get(i).getC_uuid() });
			}
		} finally {
			close(db);
		}
		return 0;
	}

	public synchronized int updateCardType(int i, String uuid) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
				// Only C_TYPE changes; queryCardBagList and queryAccount filter on this value.
				values.put("C_TYPE", i);
			db = getWritableDatabase();
			return db.update(T_US_CARDMANAGER, values, "C_UUID = ?", new String[] { uuid });
		} finally {
			close(db);
		}
	}

	public synchronized int updateCardBillDay(int C_BILLDAY, long bill_date, String uuid) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// The same day number goes into both C_BILLDAY and C_BILLDAY_MAIL, so the two stay
			// equal after this call.
			values.put("C_BILLDAY", C_BILLDAY);
			values.put("C_BILLDAY_MAIL", C_BILLDAY);
			db = getWritableDatabase();

			StringBuffer where = new StringBuffer();
			where.append("C_UUID = ? ");
			return db.update(T_US_CARDMANAGER, values, where.toString(), new String[] { uuid });
		} finally {
			close(db);
		}
	}
	
	/**
	 * 更新卡片还款日
	 * @param C_REPAY
	 * @param uuid
	 * @return
	 */
	public synchronized int updateCardRepay(int C_REPAY, String uuid) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// Any C_REPAYTYPE other than the after-bill-day text makes queryBilldayAndRepay read
			// C_REPAY as a day of the month.
			values.put("C_REPAYTYPE", "每月固定日期");
			values.put("C_REPAY", String.valueOf(C_REPAY));
			// With C_REPAY 20 and this notify value of 3, queryBilldayAndRepay selects the card on
			// day 17, three days before day 20.
			values.put("C_REPAY_NOTIFY", String.valueOf("3"));//3天提前
			// C_REPAY_MAIL receives the same repay day as C_REPAY.
			values.put("C_REPAY_MAIL", String.valueOf(C_REPAY));
			db = getWritableDatabase();
			return db.update(T_US_CARDMANAGER, values, "C_UUID = ?", new String[] {uuid });
		} finally {
			close(db);
		}
	}
	
	/**
	 * 卡片参数更新ＫＥＹ-＞ＶＫＥＹ
	 * @return
	 */
	public synchronized int updateCardParam(String key, String vkey, String uuid) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// key is used as the column name, so it must name an existing T_US_CARDMANAGER column
			// or the update statement fails.
			values.put(key, vkey);
			db = getWritableDatabase();
			return db.update(T_US_CARDMANAGER, values, "C_UUID = ?", new String[] {uuid });
		} finally {
			close(db);
		}
	}

	public synchronized int updateAllMailTime(long time) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("last_import_time", time);
			db = getWritableDatabase();
			// A null where clause updates every mail account, so all share the same last-import
			// time afterwards.
			return db.update(T_US_EMAIL, values, null, null);
		} finally {
			close(db);
		}
	}

	/**
	 * 更新卡片信息
	 * @param c_num
	 * @param c_openbank
	 * @param c_holder
	 * @param uuid
	 * @param i 0时同时更新开户行
	 * @return
	 */
	public synchronized int updateSendCard(String c_num, String c_openbank, String c_holder, String uuid, int i) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// i == 0 also rewrites the opening bank; any other value writes only the holder and
			// number.
			if (i == 0) {
				values.put("C_OPENBANK", c_openbank);
				values.put("C_HOLDER", c_holder);
				values.put("C_NUM", c_num);
			} else {
				values.put("C_HOLDER", c_holder);
				values.put("C_NUM", c_num);
			}
			db = getWritableDatabase();
			return db.update(T_US_CARDMANAGER, values, "C_UUID = ?", new String[] { uuid });
		} finally {
			close(db);
		}
	}

	public synchronized int updateCardAlarmNotify(String uuid, int notityState, String notityTime) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// The time string is written into C_REPAY_NOTIFY, which queryBilldayAndRepay reads as
			// a count of days before repayment; C_NOTIFYTIME is left unchanged.
			values.put("C_NOTITYSTATE", notityState);
			values.put("C_REPAY_NOTIFY", notityTime);
			db = getWritableDatabase();
			return db.update(T_US_CARDMANAGER, values, "C_UUID = ?", new String[] { uuid });
		} finally {
			close(db);
		}
	}

	/**
	 * 更新(由8111 -> uuid)
	 * @param oldSmsToo
	 * @param c_num
	 * @param c_uuid
	 * @return
	 */
	public synchronized int uploadSmsUuidByCardNum(String oldSmsToo, String c_num, String c_uuid) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("S_NUM", c_num);
			values.put("S_UUID", c_uuid);
			db = getWritableDatabase();
			// Every SMS row whose S_NUM equals oldSmsToo gets the new card number and is linked to
			// the card uuid; rows with other numbers are untouched.
			return db.update(T_US_SMS, values, "S_NUM=?", new String[] { oldSmsToo });
		} finally {
			close(db);
		}
	}

	public synchronized int updateSmsState(String uuid) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// State 3 is applied only to the card's rows with a nonzero expend or income, so
			// zero-amount messages keep their state.
			values.put("S_STATE", 3);
			db = getWritableDatabase();
			return db.update(T_US_SMS, values, "S_UUID = ? AND (S_EXPEND<>0 or S_INCOME<>0)", new String[] { uuid });
		} finally {
			close(db);
		}
	}

	public int updateSms(BillDataBean bean) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("S_EXPEND", bean.getExpend());
			values.put("S_INCOME", bean.getIncome());
			values.put("S_REMARK", bean.getRemark());
			db = getWritableDatabase();
			// The bean's id is a string compared with integer S_ID; SQLite's numeric conversion
			// makes "12" match row 12. Unlike most writes, this one is not synchronized.
			return db.update(T_US_SMS, values, "S_ID = ?", new String[] { bean.getId() });
		} finally {
			close(db);
		}
	}
	
	/**
	 * 更新ＳＭＳ列表未读完成
	 * @param uuid
	 * @param state
	 * @return
	 */
	public int updateSmsByUuid(String uuid, int state) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("S_STATE", state);
			db = getWritableDatabase();
			// Only rows still at state 0 change, so states set earlier, such as 3, are not
			// overwritten.
			return db.update(T_US_SMS, values, "S_UUID = ? AND S_STATE = 0", new String[] { uuid });
		} finally {
			close(db);
		}
	}

	/**
	 * 标记未读
	 * @param state 1|4
	 * @param s_id 短信ID
	 * @return
	 */
	public int updateSmsStateById(int state, long s_id) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("S_STATE", state);
			db = getWritableDatabase();
			// Matches one message by S_ID; the state is stored exactly as given.
			return db.update(T_US_SMS, values, "S_ID = ?", new String[] { String.valueOf(s_id) });
		} finally {
			close(db);
		}
	}

	/**
	 * 全部已读
	 * @param bank_id
	 * @return
	 */
	public int updateSmsStateByBankId(int bank_id) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("S_STATE", 3);
			db = getWritableDatabase();
			// Moves the bank's state-0 rows to 3 and then its state-1 rows to 4. Neither target
			// state is an input to the other step, so the order does not matter. With two rows at
			// 0 and one at 1, it returns 3, and querySmsUnRead, which counts states 0 and 1, no
			// longer counts any of them.
			int bi = db.update(T_US_SMS, values, "S_STATE = 0 AND S_BANK_ID = ?", new String[] { String.valueOf(bank_id) });
			values.put("S_STATE", 4);
			return bi + db.update(T_US_SMS, values, "S_STATE = 1 AND S_BANK_ID = ?", new String[] { String.valueOf(bank_id) });
		} finally {
			close(db);
		}
	}

	/**
	 * 更新同步时间
	 * @param syncTime
	 * @return
	 */
	public synchronized int updateSysParamsForSyncTime(long syncTime){
		// Stores the sync time under the ASYNC_TIME key that querySysParamsSyncTime reads back.
		return updateSysParamsByKey("ASYNC_TIME", syncTime);
	}
	
	/**
	 * 更新ｐａｒａｍ值
	 * @param key
	 * @param syncTime
	 * @return
	 */
	public synchronized int updateSysParamsByKey(String key ,long syncTime){
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// This is an update only: if the key has no row, nothing is inserted and 0 is
			// returned.
			values.put("SYS_PARAM_VALUE", syncTime);
			db = getWritableDatabase();
			return db.update(T_KB_SYS_PARAMS, values, "SYS_PARAM_KEY = ?", new String[] { key });
		} finally {
			close(db);
		}
	}
	
	public int updateSystemAll(int msg_type) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// Marks every unread message (state 0) of the given type as read (state 1), leaving
			// the other type alone.
			values.put("M_STATE", 1);
			db = getWritableDatabase();
			return db.update(T_US_SYSMSG, values, "M_STATE = ? And M_TYPE = ?",
					new String[] { String.valueOf(0), String.valueOf(msg_type) });
		} finally {
			close(db);
		}
	}

	public int updateMessage(int M_ID) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// Matches M_ID only, so a message id present under both types is marked read in both.
			values.put("M_STATE", 1);
			db = getWritableDatabase();
			return db.update(T_US_SYSMSG, values, "M_ID = ?", new String[] { String.valueOf(M_ID) });
		} finally {
			close(db);
		}
	}

	public synchronized int updateEmailPassword(String email, String password) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("PASSWORD", password);
			db = getWritableDatabase();
			// The email argument is compared with the ID column, so callers must pass the row id
			// as text, not the address.
			return db.update(T_US_EMAIL, values, "ID = ?", new String[] { email });
		} finally {
			close(db);
		}
	}

	public synchronized int updateEmailtype(String email, int type) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			// Both values are written as strings; the integer columns convert numeric text on
			// storage.
			values.put("TYPE", String.valueOf(type));
			values.put("LAST_IMPORT_TIME", String.valueOf(System.currentTimeMillis()));
			db = getWritableDatabase();
			return db.update(T_US_EMAIL, values, "ID = ?", new String[] { email });
		} finally {
			close(db);
		}
	}

	/*
	 * =============Query================
	 */

	public List<HashMap<String, Object>> query(String sql) {
		// Runs the SQL with no bind arguments.
		return query(sql, null);
	}
	
	/**
	 * 查询通用，返回获取ＭＡＰ
	 * @param sql
	 * @return 获取ＭＡＰ  list
	 */
	public List<HashMap<String, Object>> query(String sql, String[] selectionArgs) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try {
			// The connection is left open; only the cursor is closed in finally.
			c = getReadableDatabase().rawQuery(sql, selectionArgs);
			// On an empty result, moveToFirst fails and isAfterLast is already true, so the loop
			// is skipped and an empty list comes back.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				HashMap<String, Object> maps = new HashMap<String, Object>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Every value is read with getString and passed through StringUtils.nvl, so
					// maps hold strings keyed by column name or alias, whatever the column type.
					maps.put(c.getColumnName(i), StringUtils.nvl(c.getString(i)));
				}
				list.add(maps);
				c.moveToNext();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * 查询数据库中银行卡的数量（总数及按银行统计）
	 * @return { num, bankid, count}
	 */
	public List<String[]> queryBankCardCount() {
		SQLiteDatabase db = null;
		List<String[]> list = new ArrayList<String[]>();
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			// The first SELECT yields one row tagged '2' with bank id '0' and the total card
			// count; the second yields one row tagged '3' per bank. Two cards at bank 5 and one at
			// bank 7 give {2,0,3}, {3,5,2}, {3,7,1}.
			sql.append("SELECT ");
			sql.append("	'2' NUMM, ");
			sql.append("	'0' C_BANK_ID, ");
			sql.append("	COUNT(C_UUID) ");
			sql.append("FROM ");
			sql.append("	T_US_CARDMANAGER union all ");
			sql.append("SELECT ");
			sql.append("	'3' NUMM, ");
			sql.append("	C_BANK_ID, ");
			sql.append("	COUNT(C_BANK_ID) ");
			sql.append("FROM ");
			sql.append("	T_US_CARDMANAGER GROUP BY C_BANK_ID ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			while (c.moveToNext()) {
				list.add(new String[] { c.getString(0), c.getString(1), c.getString(2) });
			}
		} finally {
			close(c, db);
		}
		return list;
	}
	
	/**
	 * Query单个card，基本信息
	 * @param uuid 卡的uuid
	 * @return bean
	 */
	public Card queryCard(String uuid) {
		Card card = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	C_UUID,");
			sql.append("	C_CARD_ID,");
			sql.append("	C_TYPE,");
			sql.append("	C_NUM,");
			sql.append("	C_BANK_ID,");
			sql.append("	C_CURRENCY,");
			sql.append("	C_VALID,");
			sql.append("	C_HOLDER,");
			sql.append("	C_COMMENTS,");
			sql.append("	C_FRONTPATH,");
			sql.append("	C_REVERSEPATH,");
			sql.append("	C_OPENBANK,");
			sql.append("	C_INDUSTRY,");
			sql.append("	C_ADD,");
			sql.append("	C_PHONE,");
			sql.append("	C_BILLDAY,");
			sql.append("	C_REPAY,");
			sql.append("	C_REPAYTYPE,");
			sql.append("	C_LIMIT,");
			sql.append("	C_CARDSNAME,");
			sql.append("	C_CARDLEVEL,");
			sql.append("	C_CARDBRAND,");
			sql.append("	C_TIME,");
			sql.append("	C_ORDER,");
			sql.append("	C_NOTIFYTIME,");
			sql.append("	C_NOTITYSTATE,");
			sql.append("	C_NEW_CARD,");
			sql.append("	C_ISEDITCARDDIALOG,");
			sql.append("	C_RANDOM_BACKGROUND,");
			// The subquery counts the card's state-0 messages, the same unread rule used by the
			// other card queries.
			sql.append("	(SELECT COUNT(*) FROM T_US_SMS WHERE S_STATE=0 AND S_UUID = T_US_CARDMANAGER.C_UUID) UNREADSMSCOUNT ");
			sql.append("FROM ");
			sql.append("	T_US_CARDMANAGER WHERE C_UUID = ?");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), new String[] { uuid });
			if (c.moveToNext()) {
				card = new Card();
				// The setters read columns by running index, so their order must match the SELECT
				// list exactly; inserting a column means shifting every setter after it.
				int i = 0;
				card.setC_uuid(c.getString(i++));
				card.setC_card_id(c.getInt(i++));
				card.setC_type(c.getInt(i++));
				card.setC_num(c.getString(i++));
				card.setC_bank_id(c.getInt(i++));
				card.setC_currency(c.getString(i++));
				card.setC_valid(c.getString(i++));
				card.setC_holder(c.getString(i++));
				card.setC_comments(c.getString(i++));
				card.setC_frontpath(c.getString(i++));
				card.setC_reversepath(c.getString(i++));
				card.setC_openbank(c.getString(i++));
				card.setC_industry(c.getString(i++));
				card.setC_add(c.getString(i++));
				card.setC_phone(c.getString(i++));
				card.setC_billday(c.getString(i++));
				card.setC_repay(c.getString(i++));
				card.setC_repaytype(c.getString(i++));
				card.setC_limit(c.getString(i++));
				card.setC_cardsname(c.getString(i++));
				card.setC_cardlevel(c.getString(i++));
				card.setC_cardbrand(c.getInt(i++));
				card.setC_time(c.getString(i++));
				card.setC_order(c.getInt(i++));
				card.setC_notify_time(c.getString(i++));
				card.setC_notity_state(c.getInt(i++));
				card.setC_new_card(c.getInt(i++));
				card.setC_iseditcarddialog(c.getInt(i++));
				card.setC_random_background(c.getInt(i++));
				card.setUnReadSmsCount(c.getInt(i++));
			}
		} finally {
			close(c, db);
		}
		// null when no card has that uuid.
		return card;
	}

	/**
	 * 查询ＣＡＲＤ
	 * @return
	 */
	public Cursor queryCardCursor() {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		// C_UUID is aliased _id because CursorAdapter requires a column of that name.
		sql.append("	C.C_UUID _id,");
		sql.append("	C.C_CARD_ID,");
		sql.append("	C.C_TYPE,");
		sql.append("	C.C_NUM,");
		sql.append("	C.C_BANK_ID,");
		sql.append("	B.LOGO,");
		sql.append("	B.BANK_NAME,");
		sql.append("	C.C_CURRENCY,");
		sql.append("	C.C_VALID,");
		sql.append("	C.C_HOLDER,");
		sql.append("	C.C_COMMENTS,");
		sql.append("	C.C_FRONTPATH,");
		sql.append("	C.C_REVERSEPATH,");
		sql.append("	C.C_OPENBANK,");
		sql.append("	C.C_INDUSTRY,");
		sql.append("	C.C_ADD,");
		sql.append("	C.C_PHONE,");
		sql.append("	C.C_BILLDAY,");
		sql.append("	C.C_REPAY,");
		sql.append("	C.C_REPAYTYPE,");
		sql.append("	C.C_LIMIT,");
		sql.append("	C.C_CARDSNAME,");
		sql.append("	C.C_CARDLEVEL,");
		sql.append("	C.C_CARDBRAND,");
		sql.append("	C.C_TIME,");
		sql.append("	C.C_ORDER,");
		sql.append("	C.C_NOTIFYTIME,");
		sql.append("	C.C_NOTITYSTATE,");
		sql.append("	C.C_NEW_CARD,");
		sql.append("	C.C_ISEDITCARDDIALOG,");
		sql.append("	C.C_RANDOM_BACKGROUND,");
		sql.append("	(SELECT COUNT(*) FROM T_US_SMS WHERE S_STATE=0 AND S_UUID = C.C_UUID) UNREADSMSCOUNT ");
		sql.append("FROM ");
		// INNER JOIN leaves out any card whose C_BANK_ID has no row in T_KB_BANK.
		sql.append("	T_US_CARDMANAGER C INNER JOIN T_KB_BANK B ON(C.C_BANK_ID=B.BANK_ID) ");
		sql.append("ORDER BY B.ORDER_INDEX, C.C_TYPE DESC ");
		// The cursor is returned open; the caller owns it and must close it.
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(sql.toString(), null);
	}

	/**
	 * 查询卡包列表
	 * @param type 卡类型，-1不限
	 * @param bankid 银行ID，-1不限
	 * @param sorttype 0有账单日｜其他无账单日，-1不限
	 * @return
	 */
	public List<Card> queryCardBagList(int type, int bankid, int sorttype) {
		List<Card> cards = new ArrayList<Card>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	C.C_UUID,");
			sql.append("	C.C_TYPE,");
			sql.append("	C.C_NUM,");
			sql.append("	B.BANK_NAME,");
			sql.append("	B.LOGO,");
			sql.append("	B.ORDER_INDEX,");
			sql.append("	C.C_CURRENCY,");
			sql.append("	C.C_BILLDAY,");
			sql.append("	C.C_REPAY,");
			sql.append("	C.C_REPAYTYPE,");
			sql.append("	C.C_CARDSNAME,");
			sql.append("	C.C_CARDLEVEL,");
			sql.append("	C.C_NEW_CARD,");
			sql.append("	C.C_RANDOM_BACKGROUND,");
			sql.append("	(SELECT COUNT(*) FROM T_US_SMS WHERE S_STATE=0 AND S_UUID = C.C_UUID) UNREADSMSCOUNT ");
			sql.append("FROM ");
			sql.append("	T_US_CARDMANAGER C INNER JOIN T_KB_BANK B ON(C.C_BANK_ID = B.BANK_ID) ");

			// The WHERE clause is built only from the filters that are not -1; when both are -1,
			// no WHERE is added.
			if (type != -1 && bankid != -1) {
				sql.append("	WHERE C_TYPE = " + type + " AND C_BANK_ID = "+bankid);
			} else if (bankid != -1 && type == -1) {
				sql.append("	WHERE C_BANK_ID = "+bankid);
			} else if (bankid == -1 && type != -1) {
				sql.append("	WHERE C_TYPE = "+type);
			}
			
			// The bill-day filter starts with AND, so it is appended only when type is set, which
			// guarantees a WHERE already exists. With type 1, bankid -1 and sorttype 0, the SQL
			// ends WHERE C_TYPE = 1 AND C_BILLDAY <> ''.
			if (type != -1 && sorttype != -1) {
				if (sorttype == 0) {
					sql.append("	AND C_BILLDAY <> '' ");
				} else {
					sql.append("	AND C_BILLDAY is null ");
				}
			}
			// Ordering by C_ORDER and then newest C_TIME applies only to the unfiltered list;
			// filtered results come back in SQLite's own order.
			if (type == -1 && bankid == -1) {
				sql.append("	ORDER BY C.C_ORDER ASC, C.C_TIME DESC");
			}
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				Card card = new Card();
				// Columns are found by name through getColumnIndex, so the SELECT order can change
				// here without breaking the mapping.
				card.setC_uuid(cursor.getString(cursor.getColumnIndex("C_UUID")));
				card.setC_type(cursor.getInt(cursor.getColumnIndex("C_TYPE")));
				card.setC_num(cursor.getString(cursor.getColumnIndex("C_NUM")));
				card.setBankName(cursor.getString(cursor.getColumnIndex("BANK_NAME")));
				card.setBankLogo(cursor.getString(cursor.getColumnIndex("LOGO")));
				card.setC_currency(cursor.getString(cursor.getColumnIndex("C_CURRENCY")));
				card.setC_billday(cursor.getString(cursor.getColumnIndex("C_BILLDAY")));
				card.setC_repay(cursor.getString(cursor.getColumnIndex("C_REPAY")));
				card.setC_repaytype(cursor.getString(cursor.getColumnIndex("C_REPAYTYPE")));
				card.setC_cardsname(cursor.getString(cursor.getColumnIndex("C_CARDSNAME")));
				card.setC_cardlevel(cursor.getString(cursor.getColumnIndex("C_CARDLEVEL")));
				card.setC_new_card(cursor.getInt(cursor.getColumnIndex("C_NEW_CARD")));
				card.setC_random_background(cursor.getInt(cursor.getColumnIndex("C_RANDOM_BACKGROUND")));
				card.setUnReadSmsCount(cursor.getInt(cursor.getColumnIndex("UNREADSMSCOUNT")));
				cards.add(card);
			}
		} finally {
			close(cursor, db);
		}
		return cards;
	}
	
	public List<Card> queryCard() {
		List<Card> cards = new ArrayList<Card>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	C.C_UUID _id,");
			sql.append("	C.C_CARD_ID,");
			sql.append("	C.C_TYPE,");
			sql.append("	C.C_NUM,");
			sql.append("	C.C_BANK_ID,");
			sql.append("	B.LOGO,");
			sql.append("	B.BANK_NAME,");
			sql.append("	C.C_CURRENCY,");
			sql.append("	C.C_VALID,");
			sql.append("	C.C_HOLDER,");
			sql.append("	C.C_COMMENTS,");
			sql.append("	C.C_FRONTPATH,");
			sql.append("	C.C_REVERSEPATH,");
			sql.append("	C.C_OPENBANK,");
			sql.append("	C.C_INDUSTRY,");
			sql.append("	C.C_ADD,");
			sql.append("	C.C_PHONE,");
			sql.append("	C.C_BILLDAY,");
			sql.append("	C.C_REPAY,");
			sql.append("	C.C_REPAYTYPE,");
			sql.append("	C.C_LIMIT,");
			sql.append("	C.C_CARDSNAME,");
			sql.append("	C.C_NAME,");
			sql.append("	C.C_CARDLEVEL,");
			sql.append("	C.C_CARDBRAND,");
			sql.append("	C.C_TIME,");
			sql.append("	C.C_ORDER,");
			sql.append("	C.C_NOTIFYTIME,");
			sql.append("	C.C_NOTITYSTATE,");
			sql.append("	C.C_NEW_CARD,");
			sql.append("	C.C_ISEDITCARDDIALOG,");
			sql.append("	C.C_RANDOM_BACKGROUND,");
			sql.append("	C.C_BILLEMAIL,");
			sql.append("	C.C_BILLDAY_MAIL,");
			sql.append("	C.C_REPAY_NOTIFY,");
			sql.append("	C.C_REPAY_MAIL,");
			sql.append("	(SELECT COUNT(*) FROM T_US_SMS WHERE S_STATE=0 AND S_UUID = C.C_UUID) UNREADSMSCOUNT,");
			// CARDCOUNT has no condition on the card, so it counts unread nonzero-amount messages
			// across all cards, and every returned card carries the same value.
			sql.append("	(SELECT COUNT(*) FROM T_US_SMS WHERE S_STATE=0 AND (ROUND(S_EXPEND,0)<>0 or ROUND(S_INCOME,0)<>0)) CARDCOUNT ");
			sql.append("FROM ");
			sql.append("	T_US_CARDMANAGER C INNER JOIN T_KB_BANK B ON(C.C_BANK_ID=B.BANK_ID) ");
			sql.append("ORDER BY B.ORDER_INDEX, C.C_TYPE DESC ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			while (c.moveToNext()) {
				// The index resets per row and must follow the SELECT order, 39 columns in total,
				// ending with the two counts.
				int i = 0;
				Card card = new Card();
				card.setC_uuid(c.getString(i++));
				card.setC_card_id(c.getInt(i++));
				card.setC_type(c.getInt(i++));
				card.setC_num(c.getString(i++));
				card.setC_bank_id(c.getInt(i++));
				card.setBankLogo(c.getString(i++));
				card.setBankName(c.getString(i++));
				card.setC_currency(c.getString(i++));
				card.setC_valid(c.getString(i++));
				card.setC_holder(c.getString(i++));
				card.setC_comments(c.getString(i++));
				card.setC_frontpath(c.getString(i++));
				card.setC_reversepath(c.getString(i++));
				card.setC_openbank(c.getString(i++));
				card.setC_industry(c.getString(i++));
				card.setC_add(c.getString(i++));
				card.setC_phone(c.getString(i++));
				card.setC_billday(c.getString(i++));
				card.setC_repay(c.getString(i++));
				card.setC_repaytype(c.getString(i++));
				card.setC_limit(c.getString(i++));
				card.setC_cardsname(c.getString(i++));
				card.setC_cardname(c.getString(i++));
				card.setC_cardlevel(c.getString(i++));
				card.setC_cardbrand(c.getInt(i++));
				card.setC_time(c.getString(i++));
				card.setC_order(c.getInt(i++));
				card.setC_notify_time(c.getString(i++));
				card.setC_notity_state(c.getInt(i++));
				card.setC_new_card(c.getInt(i++));
				card.setC_iseditcarddialog(c.getInt(i++));
				card.setC_random_background(c.getInt(i++));
				card.setC_billemail(c.getString(i++));
				card.setC_billday_mail(c.getString(i++));
				card.setC_repay_notify(c.getInt(i++));
				card.setC_repay_mail(c.getInt(i++));
				card.setUnReadSmsCount(c.getInt(i++));
				card.setCardCount(c.getInt(i++));
				cards.add(card);
			}
		} finally {
			close(c, db);
		}
		return cards;
	}
	
	/**
	 * 获取BankInfo根据卡的
	 * return 
	 */
	public List<BankInfo> queryCardBagBankInfo() {
		List<BankInfo> banklist = new ArrayList<BankInfo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	BANK_ID,");
			sql.append("	LOGO,");
			sql.append("	BANK_NAME,");
			sql.append("	ORDER_INDEX ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK ");
			sql.append("WHERE ");
			// Only banks that have at least one stored card are listed, ordered by their display
			// index.
			sql.append("	BANK_ID IN(SELECT DISTINCT C_BANK_ID FROM T_US_CARDMANAGER) ");
			sql.append("ORDER BY ORDER_INDEX ASC ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			while (c.moveToNext()) {
				BankInfo bank = new BankInfo();
				bank.setBank_id(c.getInt(0));
				bank.setLogo(c.getString(1));
				bank.setBank_name(c.getString(2));
				bank.setOrder_index(c.getInt(3));
				banklist.add(bank);
			}
		} finally {
			close(c, db);
		}
		return banklist;
	}
	
	/**
	 * 获取BankInfo根据卡的
	 * return 
	 */
	public SparseArray<BankInfo> queryCardBankInfo() {
		// Same query as queryCardBagBankInfo, but keyed by bank id for lookup.
		SparseArray<BankInfo> mBankInfos = new SparseArray<BankInfo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	BANK_ID,");
			sql.append("	LOGO,");
			sql.append("	BANK_NAME,");
			sql.append("	ORDER_INDEX ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK ");
			sql.append("WHERE ");
			sql.append("	BANK_ID IN(SELECT DISTINCT C_BANK_ID FROM T_US_CARDMANAGER) ");
			sql.append("ORDER BY ORDER_INDEX ASC ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			while (c.moveToNext()) {
				BankInfo bank = new BankInfo();
				bank.setBank_id(c.getInt(0));
				bank.setLogo(c.getString(1));
				bank.setBank_name(c.getString(2));
				bank.setOrder_index(c.getInt(3));
				// Rows arrive in ORDER_INDEX order rather than by id; SparseArray.append falls
				// back to a normal insert when a key is not larger than the last one, so the map
				// stays correct.
				mBankInfos.append(c.getInt(0), bank);
			}
		} finally {
			close(c, db);
		}
		return mBankInfos;
	}

	/**
	 * 查询SMS列表未读
	 * @return
	 */
	public int querySmsUnRead(){
		int count = 0;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	SMSCOUNT + SYSMSGCOUNT ");
			sql.append("FROM (");
			sql.append("	SELECT ");
			// SMS states 0 and 1 both count as unread here, matching updateSmsStateByBankId.
			// Unread system messages (state 0) are added, so the result is one combined badge
			// number.
			sql.append("		(SELECT COUNT(*) FROM T_US_SMS WHERE S_STATE = 0 OR S_STATE = 1) SMSCOUNT,");
			sql.append("		(SELECT COUNT(*) FROM T_US_SYSMSG WHERE M_STATE = 0) SYSMSGCOUNT ");
			sql.append(")");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			// The aggregate always yields exactly one row; the loop reads it and stops.
			while (c.moveToNext()) {
				count = c.getInt(0);
				break;
			}
		} finally {
			close(c, db);
		}
		return count;
	}
	
	/**
	 * 查询电话或是短信号码(卡的类型)
	 * @param bank_id
	 * @return
	 */
	public BankInfo queryBankServer(int bank_id, int cardType, int isp) {
		BankInfo bankInfo = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM ( ");
			sql.append("	SELECT ");
			sql.append("		B.BANK_ID,");
			sql.append("		B.SIMPLE_NAME,");
			sql.append("		BS.SERVER_ID,");
			sql.append("		BS.SERVER_TYPE_ID,");
			sql.append("		BS.SERVER_TYPE_NAME,");
			sql.append("		BS.IS_TEL ");
			sql.append("	FROM ");
			sql.append("		T_KB_BANK B ");
			// The WHERE conditions on BS columns drop banks that have no service row, so the LEFT
			// JOIN acts like an inner join here.
			sql.append("		LEFT JOIN T_KB_BANK_SERVER BS ON(B.BANK_ID = BS.BANK_ID)");
			sql.append("	WHERE");
			sql.append("		BS.CARDTYPE = ? ");
			// ISP 0 marks a service offered on every provider; the other value matches only the
			// given provider.
			sql.append("		AND (ISP=0 OR ISP=?)" );
			sql.append("		AND BS.SERVER_TYPE_ID < 12");
			// A positive bank_id limits the rows to that bank; otherwise every bank's services are
			// grouped together.
			if(bank_id > 0){
				sql.append("		AND B.BANK_ID = "+bank_id+" ORDER BY IS_TEL, SERVER_ORDER ASC)");
			}else{
				sql.append("		ORDER BY IS_TEL, SERVER_ORDER ASC)");
			}
			// GROUP BY keeps one row per service type, so each type appears at most once in the
			// result.
			sql.append("	GROUP BY SERVER_TYPE_ID ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), new String[] { String.valueOf(cardType), String.valueOf(isp)});
			while (c.moveToNext()) {
				int i = 0;
				int bankid = c.getInt(i++);
				String simpleName = c.getString(i++);
				int id = c.getInt(i++);
				int typeid = c.getInt(i++);
				String typename = c.getString(i++);
				int is_tel = c.getInt(i++);
				// The BankInfo takes its bank id and short name from the first row; with no rows,
				// the method returns null.
				if(bankInfo == null){
					bankInfo = new BankInfo();
					bankInfo.setBank_id(bankid);
					bankInfo.setSimple_name(simpleName);
				}
				List<BankServer> bankServers = null;
				// Types 9 to 11 go to the phone list and all lower types to the SMS list; type 10
				// lands in the phone servers and type 3 in the SMS servers.
				if(typeid > 8 && typeid < 12){
					bankServers = bankInfo.getBankTelServers();
					if(bankServers == null){
						bankServers = new ArrayList<BankServer>();
						bankInfo.setBankTelServers(bankServers);
					}
				}else{
					bankServers = bankInfo.getBankSmServers();
					if(bankServers == null){
						bankServers = new ArrayList<BankServer>();
						bankInfo.setBankSmServers(bankServers);
					}
				}
				if(bankServers != null){
					BankServer bankServer = new BankServer();
					bankServer.setServer_id(id);
					bankServer.setServer_type_id(typeid);
					bankServer.setServer_type_name(typename);
					bankServer.setIs_tel(is_tel);
					bankServers.add(bankServer);
				}
			}
		} finally {
			close(c, db);
		}
		return bankInfo;
	}
	
	/**
	 * 获取银行号码
	 * @return numbs;
	 */
	public String queryBankNumStr(){
		return queryBankNumStr(0);
	}
	
	/**
	 * 获取银行号码
	 * @param bank_id
	 * @return numbs;
	 */
	public String queryBankNumStr(int bank_id){
		SQLiteDatabase db = null;
		Cursor c = null;
		String nums = "";
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	DISTINCT ");
			sql.append("	BSN.SMS_NUMBER ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_SMS_NUM BSN ");
			sql.append("	INNER JOIN T_KB_BANK B ON(BSN.BANK_ID = B.BANK_ID) ");
			if(bank_id > 0){
				sql.append("	WHERE BSN.BANK_ID =" + bank_id);
			}
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			while (c.moveToNext()) {
				// Each number is quoted and followed by a comma, and the last comma is trimmed, so
				// numbers A and B give 'A','B', ready for an SQL IN list. No rows give an empty
				// string.
				nums += "'"+c.getString(0)+"',";
			}
			if(nums.length()>0){
				nums = nums.substring(0,nums.length()-1);
			}
		} finally {
			close(c, db);
		}
		return nums;
	}
	
	/**
	 * 分析短信规则
	 * @param num 卡号末位
	 * @param sms_number 短信号码
	 * @param smsBody 短信内容
	 * @param time 短信时间
	 * @return
	 */
	public BankSmScan queryBankSmScan(String num, String sms_number, String smsBody, long time) {
		BankSmScan bankSmScan = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	B.BANK_ID,");
			sql.append("	B.BANK_NAME,");
			sql.append("	B.LOGO,");
			sql.append("	UC.C_UUID,");
			sql.append("	UC.C_TYPE,");
			sql.append("	UC.C_CARDBRAND,");
			sql.append("	UC.C_CARDLEVEL,");
			sql.append("	US.S_ID ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_SMS_NUM BSN ");
			sql.append("	LEFT JOIN T_KB_BANK B ON(BSN.BANK_ID = B.BANK_ID)");
			// The card matches when its stored number ends with num, through the leading %
			// wildcard.
			sql.append("	LEFT JOIN T_US_CARDMANAGER UC ON(B.BANK_ID = UC.C_BANK_ID AND UC.C_NUM LIKE ?)");
			// S_ID comes back non-null only when a message with the same body and time is already
			// stored for that bank, so a caller can tell a repeat message by it.
			sql.append("	LEFT JOIN T_US_SMS US ON(B.BANK_ID = US.S_BANK_ID AND US.S_SMS = ? AND US.S_TIME = '"+time+"')");
			sql.append("WHERE ");
			sql.append("	BSN.SMS_NUMBER = ?");
			db = getReadableDatabase();
			// The bind arguments follow the order of the ? marks: card suffix, message body,
			// sender number.
			c = db.rawQuery(sql.toString(), new String[] { "%" + num, smsBody, String.valueOf(sms_number) });
			// Only the first row is read; if several cards of the bank end with the same digits,
			// one of them is picked. An unknown sender number returns null.
			if (c.moveToNext()) {
				int i = 0;
				bankSmScan = new BankSmScan();
				bankSmScan.setBank_id(c.getInt(i++));
				bankSmScan.setBank_name(c.getString(i++));
				bankSmScan.setLogo(c.getString(i++));
				bankSmScan.setC_uuid(c.getString(i++));
				bankSmScan.setC_type(c.getInt(i++));
				bankSmScan.setC_cardBrand(c.getInt(i++));
				bankSmScan.setC_cardLevel(c.getString(i++));
				bankSmScan.setS_id(c.getString(i++));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(c, db);
		}
		return bankSmScan;
	}
	
	/**
	 * 分析短信规则
	 * @param c_num 卡号末位
	 * @param bank_id
	 * @return
	 */
	public BankSmScan queryBankSmScan(String c_num, int bank_id) {
		BankSmScan bankSmScan = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	B.BANK_ID,");
			sql.append("	B.BANK_NAME,");
			sql.append("	B.LOGO,");
			sql.append("	UC.C_UUID,");
			sql.append("	UC.C_TYPE,");
			sql.append("	UC.C_CARDBRAND,");
			sql.append("	UC.C_CARDLEVEL,");
			sql.append("	UC.C_HOLDER,");
			sql.append("	UC.C_LIMIT,");
			sql.append("	UC.C_REPAY,");
			sql.append("	UC.C_BILLEMAIL,");
			// The subquery takes the card's most recent bill date, or NULL when it has no bills.
			sql.append("	(SELECT BILL_DATE FROM T_US_BANKBILL WHERE BANK_CARD_ID = UC.C_UUID ORDER BY BILL_DATE DESC LIMIT 1) BILL_DATE ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK B ");
			sql.append("	LEFT JOIN T_US_CARDMANAGER UC ON(B.BANK_ID = UC.C_BANK_ID AND UC.C_NUM LIKE ?)");
			sql.append("WHERE ");
			// The bank is always returned when it exists; card columns are NULL when no card of
			// that bank ends with c_num.
			sql.append("	B.BANK_ID = '" + bank_id + "'");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), new String[] { "%" + c_num });
			if (c.moveToNext()) {
				int i = 0;
				bankSmScan = new BankSmScan();
				bankSmScan.setBank_id(c.getInt(i++));
				bankSmScan.setBank_name(c.getString(i++));
				bankSmScan.setLogo(c.getString(i++));
				bankSmScan.setC_uuid(c.getString(i++));
				bankSmScan.setC_type(c.getInt(i++));
				bankSmScan.setC_cardBrand(c.getInt(i++));
				bankSmScan.setC_cardLevel(c.getString(i++));
				bankSmScan.setHolder(c.getString(i++));
				// C_LIMIT is read as a double into the total-sum field, and C_REPAY as an int into
				// the repay field.
				bankSmScan.setTotlalSum(c.getDouble(i++));
				bankSmScan.setRepay(c.getInt(i++));
				bankSmScan.setBillMail(c.getString(i++));
				bankSmScan.setBilldate(c.getLong(i++));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(c, db);
		}
		return bankSmScan;
	}

	/**
	 * 查询SMS分析的数据
	 * @return
	 */
	public List<BankRegex> queryBankRegexs() {
		List<BankRegex> bankRegexs = new ArrayList<BankRegex>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	BANK_ID,");
			sql.append("	EXPEND_REGEX,");
			sql.append("	INCOME_REGEX,");
			sql.append("	AMOUNT_REGEX,");
			sql.append("	CARD_REGEX,");
			sql.append("	TRANSFER_REGEX ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_REGEX ");
			sql.append("ORDER BY BANK_ID ASC ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			// One BankRegex per row of T_KB_BANK_REGEX, in bank id order; the setters follow the
			// SELECT column order.
			while (c.moveToNext()) {
				int i = 0;
				BankRegex bankRegex = new BankRegex();
				bankRegex.setBank_id(c.getInt(i++));
				bankRegex.setExpend_regex(c.getString(i++));
				bankRegex.setIncome_regex(c.getString(i++));
				bankRegex.setAmount_regex(c.getString(i++));
				bankRegex.setCard_regex(c.getString(i++));
				bankRegex.setTransfer_regex(c.getString(i++));
				bankRegexs.add(bankRegex);
			}
		} finally {
			close(c, db);
		}
		return bankRegexs;
	}
	
	/**
	 * 通过数据库加载正则
	 * @return
	 */
	public List<BankSmScanRegex> queryBankSmScanRegexs() {
		List<BankSmScanRegex> bankSmScanRegexs = new ArrayList<BankSmScanRegex>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	BSA_ID,");
			sql.append("	BSA_ANALYTICS,");
			sql.append("	BSA_TYPE ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_SMS_ANALYTICS ");
			sql.append("ORDER BY BSA_ID ASC ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			while (c.moveToNext()) {
				int i = 0;
				// Java evaluates arguments left to right, so the three i++ reads take columns 0, 1
				// and 2 in order.
				bankSmScanRegexs.add(new BankSmScanRegex(c.getInt(i++), c.getString(i++), c.getInt(i++)));
			}
		} finally {
			close(c, db);
		}
		return bankSmScanRegexs;
	}

	public ArrayList<BankInfo> queryBankInfo() {
		// No limit: every bank is returned.
		return queryBankInfo(false, 0);
	}
	
	/**
	 * 获取银行信息
	 * @return 
	 */
	public ArrayList<BankInfo> queryBankInfo(boolean isLimit, int limit) {
		ArrayList<BankInfo> banklist = new ArrayList<BankInfo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	BANK_ID,");
			sql.append("	LOGO,");
			sql.append("	BANK_NAME,");
			sql.append("	ORDER_INDEX,");
			// OI is 0 for banks that have a stored card and 1 otherwise, so sorting by OI first
			// puts the user's banks at the top.
			sql.append("	CASE WHEN BANK_ID IN(SELECT C_BANK_ID FROM T_US_CARDMANAGER) THEN 0 ELSE 1 END OI ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK ");
			sql.append("ORDER BY OI, ORDER_INDEX ASC ");
			// With isLimit set, LIMIT 0, n keeps the first n banks of that order; a limit of 8
			// returns at most 8.
			if(isLimit){
				sql.append("LIMIT 0, "+limit);
			}
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			while (c.moveToNext()) {
				BankInfo bank = new BankInfo();
				bank.setBank_id(c.getInt(0));
				bank.setLogo(c.getString(1));
				bank.setBank_name(c.getString(2));
				bank.setOrder_index(c.getInt(3));
				bank.setOi(c.getInt(4));
				banklist.add(bank);
			}
		} finally {
			close(c, db);
		}
		return banklist;
	}
	
	/**
	 * 通过名字获取ＩＤ
	 * @return
	 */
	public int queryBankInfo(String bankName) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	BANK_ID ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK ");
			sql.append("WHERE BANK_NAME = ?");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), new String[]{bankName});
			if (c.moveToNext()) {
				// Returns the first matching bank id; -1 means no bank has exactly that name.
				return c.getInt(0);
			}
		} finally {
			close(c, db);
		}
		return -1;
	}
	
	public ArrayList<BankInfo> queryBankInfoSimple(){
		// A null table name lists every bank, with no ORDER BY.
		return queryBankInfoSimple(null);
	}
	
	public ArrayList<BankInfo> queryBankInfoSimple(String tableName){
		ArrayList<BankInfo> bankInfos = new ArrayList<BankInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	B.BANK_ID,");
			sql.append("	B.BANK_NAME ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK B ");
			// The table name is placed into the SQL text, so the table must have a BANK_ID column;
			// the result then lists only the banks present in it.
			if(tableName != null){
				sql.append(" WHERE B.BANK_ID IN(SELECT DISTINCT BANK_ID FROM "+tableName+") ORDER BY B.ORDER_INDEX");
			}
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				BankInfo bankInfo = new BankInfo();
				bankInfo.setBank_id(cursor.getInt(0));
				bankInfo.setBank_name(cursor.getString(1));
				bankInfos.add(bankInfo);
			}
		} finally {
			close(cursor, db);
		}
		return bankInfos;
	}

	/**
	 * 适配器使用的银行游标
	 * @return
	 */
	public Cursor queryBankCursor(){
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		// rowid is aliased _id for CursorAdapter; the cursor is returned open and the caller must
		// close it.
		sql.append("	rowid _id,");
		sql.append("	BANK_ID,");
		sql.append("	LOGO,");
		sql.append("	BANK_NAME,");
		sql.append("	ORDER_INDEX,");
		sql.append("	CASE WHEN BANK_ID IN(SELECT C_BANK_ID FROM T_US_CARDMANAGER) THEN 0 ELSE 1 END OI ");
		sql.append("FROM ");
		sql.append("	T_KB_BANK ");
		sql.append("ORDER BY OI, ORDER_INDEX ASC ");
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(sql.toString(), null);
	}

	/**
	 * 获取电话和短信查找
	 * @return
	 */
	public SparseArray<BankServerSimple> queryBankServerCusror(String bank_id){
		SparseArray<BankServerSimple> bsses = new SparseArray<BankServerSimple>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			// The provider id chooses, together with ISP 0, which service rows apply to the
			// current phone.
			int providerID = Ka360Helper.getProvider(context);
			sql.append("SELECT ");
			sql.append("	 B.*,");
			sql.append("	 TBS.SERVER_ID SERVER_ID, ");
			// TC joins IS_TEL and CARDTYPE as text: IS_TEL 1 with CARDTYPE 0 gives "10". Sorting
			// TC ascending lists non-phone services before phone ones.
			sql.append("	 TBS.IS_TEL||TBS.CARDTYPE TC ");
			sql.append("FROM ");
			sql.append("(SELECT ");
			sql.append("	BS.BANK_ID BANK_ID, ");
			sql.append("	BS.SERVER_TYPE_ID SERVER_TYPE_ID,");
			sql.append("	BS.SERVER_TYPE_NAME SERVER_TYPE_NAME ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_SERVER BS ");
			sql.append("WHERE ");
			sql.append("	BS.bank_id = " +bank_id); 
			sql.append("	AND (BS.ISP=0 OR BS.ISP="+providerID+")");
			// Subquery B yields one row per service type of the bank; TBS lists the matching
			// servers, and the join pairs each type with all its servers.
			sql.append("	GROUP BY BS.BANK_ID,BS.SERVER_TYPE_ID,BS.SERVER_TYPE_NAME)B, ");
			sql.append("(Select ");
			sql.append("	SERVER_ID,");
			sql.append("	BANK_ID,");
			sql.append("	SERVER_TYPE_ID,");
			sql.append("	IS_TEL,");
			sql.append("	CARDTYPE ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_SERVER ");
			sql.append("WHERE ");
			sql.append("	 (ISP=0 OR ISP="+providerID+") ");
			sql.append("	 ORDER BY IS_TEL ASC, CARDTYPE DESC)TBS ");
			sql.append("WHERE ");
			sql.append("	TBS.BANK_ID = B.BANK_ID ");
			sql.append("	AND TBS.SERVER_TYPE_ID = B.SERVER_TYPE_ID ");
			sql.append("	ORDER BY B.SERVER_TYPE_ID ASC, TC ASC ");
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				// B.* supplies BANK_ID, SERVER_TYPE_ID and SERVER_TYPE_NAME as columns 0 to 2,
				// then SERVER_ID and TC follow as 3 and 4.
				int server_type_id = cursor.getInt(1);
				String server_type_name = cursor.getString(2);
				int server_id = cursor.getInt(3);
				String tc = cursor.getString(4);
				// Rows are grouped by service type: the first row of a type creates its entry, and
				// every row adds one server and TC pair to it.
				BankServerSimple bss = bsses.get(server_type_id);
				if(bss== null){
					bss = new BankServerSimple();
					bss.setServer_type_id(server_type_id);
					bss.setServer_type_name(server_type_name);
					bsses.put(server_type_id, bss);
				}
				if(bss.getBstes() == null){
					bss.setBstes(new ArrayList<BankServerType>());
				}
				bss.getBstes().add(new BankServerType(server_id, tc));
			}
		} finally {
			close(cursor, db);
		}
		return bsses;
	}	
	
	/**
	 * 获取服务通过ＳＥＲＶＥＲ　ＩＤ
	 * @param server_id
	 * @return
	 */
	public BankServer queryBankServer(int server_id){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		BankServer server = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	BS.NUM_TO,");
			sql.append("	BS.STR_METHOD,");
			sql.append("	BS.DESCRIPTOR,");
			sql.append("	BS.SERVER_TYPE_NAME,");
			sql.append("	BS.IS_TEL,");
			sql.append("	B.BANK_NAME ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_SERVER BS JOIN T_KB_BANK B ON(BS.BANK_ID = B.BANK_ID)");
			sql.append("WHERE ");
			sql.append("	 BS.SERVER_ID = "+server_id);
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			// One service by primary key, joined to its bank for the name; null when no row
			// matches.
			if (cursor.moveToNext()) {
				server = new BankServer();
				server.setNum_to(cursor.getString(0));
				server.setStr_method(cursor.getString(1));
				server.setDescriptor(cursor.getString(2));
				server.setServer_type_name(cursor.getString(3));
				server.setIs_tel(cursor.getInt(4));
				server.setBank_name(cursor.getString(5));
			}
		} finally {
			close(cursor, db);
		}
		return server;
	}
	
	/**
	 * 获取分期表
	 * @param bank_id
	 * @return
	 */
	public ArrayList<BankStaging> queryBankStagingSR(int bank_id){
		ArrayList<BankStaging> staging = new ArrayList<BankStaging>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	SR_QS, ");
			sql.append("	SR_RATE ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_STAGING_RATE ");
			sql.append("WHERE ");
			sql.append("	BANK_ID = "+bank_id);
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				BankStaging banks = new BankStaging();
				// The installment count SR_QS is stored as text through setBank_name; only the
				// rate goes into its own field.
				banks.setBank_name(cursor.getInt(0)+"");
				banks.setSr_rate(cursor.getFloat(1));
				staging.add(banks);
			}
		} finally {
			close(cursor, db);
		}
		return staging;
	}
	
	/**
	 * 提现表
	 * @param bank_id
	 * @return
	 */
	public ArrayList<BankWithDraw> queryBankWithDrawWR(int bank_id){
		ArrayList<BankWithDraw> bankWithDraws = new ArrayList<BankWithDraw>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	BANK_ID, ");
			sql.append("	WR_RATE, ");
			sql.append("	MIN_RATE, ");
			sql.append("	JW_NP_WR_RATE, ");
			sql.append("	JW_FNP_WR_RATE, ");
			sql.append("	JW_NP_MIN_RATE, ");
			sql.append("	JW_FNP_MIN_RATE ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_WITHDRAW_RATE ");
			sql.append("WHERE ");
			sql.append("	BANK_ID = "+bank_id);
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			// One row per matching rate entry; the seven columns are mapped in SELECT order.
			while (cursor.moveToNext()) {
				BankWithDraw bank = new BankWithDraw();
				bank.setBank_id(cursor.getInt(0));
				bank.setWr_rate(cursor.getFloat(1));
				bank.setMin_rate(cursor.getFloat(2));
				bank.setJw_np_wr_rate(cursor.getFloat(3));
				bank.setJw_fnp_wr_rate(cursor.getFloat(4));
				bank.setJw_np_min_rate(cursor.getFloat(5));
				bank.setJw_fnp_min_rate(cursor.getFloat(6));
				bankWithDraws.add(bank);
			}
		} finally {
			close(cursor, db);
		}
		return bankWithDraws;
	}
	
	/**
	 * ＤＥＰＯＳＩＴＯＲ
	 * @param bank_id
	 * @param type
	 * @return
	 */
	public ArrayList<BankDeposit> queryBankDepositType(int bank_id, int type){
		ArrayList<BankDeposit> bankDeposits = new ArrayList<BankDeposit>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	BANK_ID, ");
			sql.append("	DR_TYPE, ");
			sql.append("	DR_TIME, ");
			sql.append("	DR_RATE ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_DEPOSIT_RATE ");
			sql.append("WHERE ");
			sql.append("	BANK_ID = "+bank_id);
			sql.append("	AND DR_TYPE = "+type);
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			// Only entries of the given deposit type are returned; a term is read from DR_TIME.
			while (cursor.moveToNext()) {
				BankDeposit bank = new BankDeposit();
				bank.setBank_id(cursor.getInt(0));
				bank.setDr_type(cursor.getInt(1));
				bank.setDr_time(cursor.getInt(2));
				bank.setDr_rate(cursor.getFloat(3));
				bankDeposits.add(bank);
			}
		} finally {
			close(cursor, db);
		}
		return bankDeposits;
	}
	/**
	 * 存款利率
	 * @param bank_id
	 * @param type
	 * @param time
	 * @return
	 */
	public float queryBankDepositRATE(int bank_id, int type, int time, boolean notTime){
		float flo = 0f;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	DR_RATE ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_DEPOSIT_RATE ");
			sql.append("WHERE ");
			sql.append("	BANK_ID = "+bank_id);
			sql.append("	AND DR_TYPE = "+type);
			// Only when notTime is true is the term added to the filter; otherwise the first rate
			// of that type is returned. With no match, 0 is returned.
			if(notTime){
				sql.append("	AND DR_Time = "+time);
			}
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			if (cursor.moveToNext()) {
				flo = cursor.getFloat(0);
			}
		} finally {
			close(cursor, db);
		}
		return flo;
	}
	
	/**
	 * 五险
	 * @return
	 */
	public ArrayList<BankFiveInsurance> queryBankFiveName(){
		ArrayList<BankFiveInsurance> bankFives = new ArrayList<BankFiveInsurance>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_FIVE_SOCIAL ");
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				BankFiveInsurance five = new BankFiveInsurance();
				// SELECT * is read by position: column 0 is skipped and columns 1 to 31 must
				// follow the table's column order exactly; a reordered table shifts every value.
				five.setArea_name(cursor.getString(1));
				five.setMin_wave(cursor.getFloat(2));
				five.setPension_min(cursor.getFloat(3));
				five.setPension_max(cursor.getFloat(4));
				five.setPension_spread(cursor.getFloat(5));
				five.setPension_company_spread(cursor.getFloat(6));
				five.setUnemployment_min(cursor.getFloat(7));
				five.setUnemployment_max(cursor.getFloat(8));
				five.setUnemployment_spread(cursor.getFloat(9));
				five.setUnemployment_company_spread(cursor.getFloat(10));
				five.setMedical_min(cursor.getFloat(11));
				five.setMedical_max(cursor.getFloat(12));
				five.setMedical_spread(cursor.getFloat(13));
				five.setMedical_value_added(cursor.getFloat(14));
				five.setMedical_company_spread(cursor.getFloat(15));
				five.setInjury_min(cursor.getFloat(16));
				five.setInjury_max(cursor.getFloat(17));
				five.setInjury_spread(cursor.getFloat(18));
				five.setInjury_company_spread(cursor.getFloat(19));
				five.setFertility_min(cursor.getFloat(20));
				five.setFertility_max(cursor.getFloat(21));
				five.setFertility_spread(cursor.getFloat(22));
				five.setFertility_company_spread(cursor.getFloat(23));
				five.setMajor_medical_min(cursor.getFloat(24));
				five.setMajor_medical_max(cursor.getFloat(25));
				five.setMajor_medical_spread(cursor.getFloat(26));
				five.setMajor_medical_company_spread(cursor.getFloat(27));
				five.setProvident_fund_min(cursor.getFloat(28));
				five.setProvident_fund_max(cursor.getFloat(29));
				five.setProvident_fund_spread(cursor.getFloat(30));
				five.setProvident_fund_company_spread(cursor.getFloat(31));
				bankFives.add(five);
			}
		} finally {
			close(cursor, db);
		}
		return bankFives;
	}
	
	/**
	 * 币种汇率
	 * @return
	 */
	public ArrayList<BankCurrency> queryBankCurrencyRATE(){
		ArrayList<BankCurrency> bankCurrencys = new ArrayList<BankCurrency>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT  ");
			sql.append("	CURRENCY_CNAME, ");
			sql.append("	CURRENCY_ENAME, ");
			sql.append("	CURRENCY_SYMBOL, ");
			sql.append("	CURRENCY_RATE ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_CURRENCY ");
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			// One BankCurrency per row, in table order.
			while (cursor.moveToNext()) {
				BankCurrency bankCurrency = new BankCurrency();
				bankCurrency.setCurrency_cname(cursor.getString(0));
				bankCurrency.setCurrency_ename(cursor.getString(1));
				bankCurrency.setCurrency_symbol(cursor.getString(2));
				bankCurrency.setCurrency_rate(cursor.getFloat(3));
				bankCurrencys.add(bankCurrency);
			}
		} finally {
			close(cursor, db);
		}
		return bankCurrencys;
	}
	
	/**
	 * 获取站点
	 * @param type 站点类型
	 * @param brand 品牌类型
	 * @return
	 */
	public ArrayList<BankWebSite> queryBankWebSiteTitle(int type, int brand){
		ArrayList<BankWebSite> bankWebSites = new ArrayList<BankWebSite>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT  ");
			sql.append("	BANK_ID, ");
			sql.append("	BANK_NAME, ");
			sql.append("	ICON, ");
			sql.append("	TITLE, ");
			sql.append("	REMARK, ");
			sql.append("	SITE ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_WEBSITE ");
			sql.append("WHERE ");
			sql.append("	SITE_TYPE = "+type);
			sql.append("	AND BRANDTYPE = "+brand);
			// Sites are ordered by weight and then by oldest update first.
			sql.append(" ORDER BY SERVER_WEIGHT ASC, LAST_UPDATE_TIME ASC ");
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				BankWebSite bankWebSite = new BankWebSite();
				bankWebSite.setBank_id(cursor.getInt(0));
				bankWebSite.setBank_name(cursor.getString(1));
				bankWebSite.setIcon(cursor.getString(2));
				bankWebSite.setTitle(cursor.getString(3));
				bankWebSite.setRemark(cursor.getString(4));
				bankWebSite.setSite(cursor.getString(5));
				bankWebSites.add(bankWebSite);
			}
		} finally {
			close(cursor, db);
		}
		return bankWebSites;
		
	}
	
	/**
	 * 通过邮件地址获取银行
	 * @return bankID
	 */
	public int queryBankByAddress(String address){
		int bankId = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// Returns 0 when the address is not listed; note that queryBankInfo(String) uses -1
			// for not found.
			cursor = db.rawQuery("SELECT BANK_ID FROM T_KB_CREDITCARD WHERE MAIL = ?", new String[]{address});
			if(cursor.moveToNext()){
				bankId = cursor.getInt(0);
			}
		} finally {
			close(cursor, db);
		}
		return bankId;
	}
	
	/**
	 * 通过银行名获取银行
	 * @return bankID
	 */
	public int queryBankBySimpleName(String simpleName){
		int bankId = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// Matches any bank whose full name contains the given text and returns the first; 0
			// when none matches.
			cursor = db.rawQuery("SELECT BANK_ID FROM T_KB_BANK WHERE FULL_NAME LIKE ?", new String[]{"%"+simpleName+"%"});
			if(cursor.moveToNext()){
				bankId = cursor.getInt(0);
			}
		} finally {
			close(cursor, db);
		}
		return bankId;
	}
	
	/**
	 * @param smsId 格式为（“”，“”，"")
	 * @return
	 */
	public List<BankSms> queryScanSms(String smsId){
		List<BankSms> bs = new ArrayList<BankSms>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT  ");
			sql.append("	S_ID, ");
			sql.append("	S_NUM, ");
			sql.append("	S_UUID, ");
			sql.append("	S_SMS, ");
			sql.append("	S_BANK_ID ");
			sql.append("FROM ");
			sql.append("	T_US_SMS ");
			sql.append("WHERE ");
			// smsId is placed inside IN(...) as is, so it must already be a comma-separated list
			// such as 3,7,9.
			sql.append("	S_ID IN("+smsId+")");
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				BankSms bankSms = new BankSms();
				bankSms.setS_id(cursor.getLong(0));
				bankSms.setS_num(cursor.getString(1));
				bankSms.setS_uuid(cursor.getString(2));
				bankSms.setS_sms(cursor.getString(3));
				bankSms.setS_bank_id(cursor.getInt(4));
				bs.add(bankSms);
			}
		} finally {
			close(cursor, db);
		}
		return bs;
	}
	
	/**
	 * 查询卡号规则
	 * @param cardNum
	 * @return
	 */
	public Card searchAutoInputNum(String cardNum){
		Card card = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	BS.BANK_ID, ");
			sql.append("	B.BANK_NAME, ");
			sql.append("	BS.CARDSNAME, ");
			sql.append("	BS.CARDLEVEL, ");
			sql.append("	BS.BRAND, ");
			sql.append("	BS.CARDTYPE ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_CARD BS JOIN T_KB_BANK B ON(BS.BANK_ID = B.BANK_ID)");
			sql.append("WHERE ");
			sql.append("	BS.CARDBIN = ?");
			db = getReadableDatabase();
			
			// CARDBIN must match exactly, so the caller passes the card's prefix, not the full
			// number.
			cursor = db.rawQuery(sql.toString(), new String[]{""+cardNum});
			if (cursor.moveToNext()) {
				card = new Card();
				card.setC_bank_id(cursor.getInt(0));
				card.setBankName(cursor.getString(1));
				card.setC_cardsname(cursor.getString(2));
				card.setC_cardlevel(cursor.getString(3));
				card.setC_cardbrand(cursor.getInt(4));
				// CARDTYPE is read as text and parsed; a non-numeric value throws
				// NumberFormatException to the caller.
				card.setC_type(Integer.parseInt(cursor.getString(5)));
			}
		} finally {
			close(cursor, db);
		}
		return card;
	}
	
	/**
	 * 添加卡号后去匹配数据
	 * @param cardType
	 * @param cardNum
	 * @return
	 */
	public Card searchAutoInput(int cardType, String cardNum){
		Card card = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	BS.BANK_ID, ");
			sql.append("	B.BANK_NAME, ");
			sql.append("	BS.CARDSNAME, ");
			sql.append("	BS.CARDLEVEL, ");
			sql.append("	BS.BRAND, ");
			sql.append("	BS.CARDTYPE ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_CARD BS JOIN T_KB_BANK B ON(BS.BANK_ID = B.BANK_ID)");
			sql.append("WHERE ");
			sql.append("	BS.CARDBIN = ? AND BS.CARDTYPE = ?");
			db = getReadableDatabase();
			// Same lookup as searchAutoInputNum, further limited to the given card type.
			cursor = db.rawQuery(sql.toString(), new String[]{""+cardNum, ""+cardType});
			if (cursor.moveToNext()) {
				card = new Card();
				card.setC_bank_id(cursor.getInt(0));
				card.setBankName(cursor.getString(1));
				card.setC_cardsname(cursor.getString(2));
				card.setC_cardlevel(cursor.getString(3));
				card.setC_cardbrand(cursor.getInt(4));
				card.setC_type(Integer.parseInt(cursor.getString(5)));
			}
		} finally { 
			close(cursor, db);
		}
		return card;
	}
	
	/**
	 * 卡片名称搜索
	 * @param cardType
	 * @param bankId
	 * @return
	 */
	public ArrayList<Card> getCardNames(int cardType, int bankId){
		ArrayList<Card> cardList = new ArrayList<Card>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	CARDNAME, ");
			sql.append("	CARDSNAME, ");
			sql.append("	CARDLEVEL, ");
			sql.append("	BRAND ");
			sql.append("FROM ");
			sql.append("	T_KB_BANK_CARD ");
			sql.append("WHERE ");
			sql.append("	CARDTYPE = ? AND BANK_ID = ?");
			db = getReadableDatabase();
			// Lists every card product of the bank and type, in table order.
			cursor = db.rawQuery(sql.toString(), new String[]{""+cardType, ""+bankId});
			while (cursor.moveToNext()) {
				Card card = new Card();
				card.setC_cardname(cursor.getString(0));
				card.setC_cardsname(cursor.getString(1));
				card.setC_cardlevel(cursor.getString(2));
				card.setC_cardbrand(cursor.getInt(3));
				cardList.add(card);
			}
		} finally { 
			close(cursor, db);
		}
		return cardList;
	}
	
	/**
	 * 短信回调后，更新数据
	 * @param c_num
	 * @return
	 */
	public Card queryCardByCNum(String c_num){
		Cursor cursor = null;
		Card card = null;
		SQLiteDatabase db = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	C_UUID ");
			sql.append("FROM ");
			sql.append("	T_US_CARDMANAGER ");
			sql.append("WHERE ");
			sql.append("	C_NUM like ?");
			db = getReadableDatabase();
			// The leading % matches any stored number ending with c_num; only the first card's
			// uuid is returned, or null.
			cursor = db.rawQuery(sql.toString(), new String[]{"%"+c_num});
			if (cursor.moveToNext()) {
				card = new Card();
				card.setC_uuid(cursor.getString(0));
			}
		} finally { 
			close(cursor, db);
		}
		return card;
	}
	
	/**
	 * 查询账单列表
	 * @return
	 */
	public ArrayList<BillDataBean> queryBillData(String uuid){
		ArrayList<BillDataBean> cardList = new ArrayList<BillDataBean>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM ( ");
			// The first SELECT yields one summary row per local month: TID is the year followed by
			// the two-digit month, the sums are rounded to 2 places, and START_TIME and END_TIME
			// are the first and last active day of that month.
			sql.append("	SELECT DISTINCT '0' S_ID, YC||MC TID, ROUND(SUM(S_EXPEND), 2) S_EXPEND, ROUND(SUM(S_INCOME), 2) S_INCOME, '' S_SMS, S_TIME, '0' PID, ");
			sql.append("	(SELECT MIN(DAY) FROM ( ");
			sql.append("		SELECT ");
			// S_TIME milliseconds divided by 86,400,000 give fractional days since the epoch;
			// those days are added to the epoch and shifted to local time. An S_TIME of 86400000
			// gives exactly one day past the epoch.
			sql.append("		STRFTIME('%Y', datetime('1970-01-01 00:00:00', '+'||(s_time/1000/24/60/60.0)||' day','localtime')) YC, ");
			sql.append("		STRFTIME('%m', datetime('1970-01-01 00:00:00', '+'||(s_time/1000/24/60/60.0)||' day','localtime')) MC, ");
			sql.append("		STRFTIME('%Y.%m.%d', datetime('1970-01-01 00:00:00', '+'||(s_time/1000/24/60/60.0)||' day','localtime')) DAY ");
			sql.append("		FROM T_US_SMS ");
			// Messages whose expend and income both round to 0.00 are excluded here and in every
			// other part, so only money movements appear.
			sql.append("	    WHERE S_UUID = GS.S_UUID AND (ROUND(S_EXPEND,2)<>0 or ROUND(S_INCOME,2)<>0) ");
			sql.append("	) WHERE YC||MC = GS.YC||GS.MC  GROUP BY YC||MC) START_TIME, ");
			sql.append("	(SELECT MAX(DAY) FROM ( ");
			sql.append("		SELECT ");
			sql.append("		STRFTIME('%Y', datetime('1970-01-01 00:00:00', '+'||(s_time/1000/24/60/60.0)||' day','localtime')) YC, ");
			sql.append("		STRFTIME('%m', datetime('1970-01-01 00:00:00', '+'||(s_time/1000/24/60/60.0)||' day','localtime')) MC, ");
			sql.append("		STRFTIME('%Y.%m.%d', datetime('1970-01-01 00:00:00', '+'||(s_time/1000/24/60/60.0)||' day','localtime')) DAY ");
			sql.append("		FROM T_US_SMS ");
			sql.append("		WHERE S_UUID = GS.S_UUID AND (ROUND(S_EXPEND,2)<>0 or ROUND(S_INCOME,2)<>0) ");
			sql.append("	) WHERE YC||MC = GS.YC||GS.MC GROUP BY YC||MC) END_TIME, MC, '' S_REMARK, FS_TIME ");
			sql.append("	FROM ( ");
			sql.append("		SELECT ");
			sql.append("			S_UUID, ");
			sql.append("			STRFTIME('%Y', datetime('1970-01-01 00:00:00', '+'||(s_time/1000/24/60/60.0)||' day','localtime')) YC, ");
			sql.append("			STRFTIME('%m', datetime('1970-01-01 00:00:00', '+'||(s_time/1000/24/60/60.0)||' day','localtime')) MC, ");
			sql.append("			S_TIME, S_EXPEND, S_INCOME, ");
			sql.append("			STRFTIME('%Y.%m.%d', datetime('1970-01-01 00:00:00', '+'||(s_time/1000/24/60/60.0)||' day','localtime')) FS_TIME ");
			sql.append("		FROM T_US_SMS ");
			sql.append("		WHERE S_UUID = '"+uuid+"' AND (ROUND(S_EXPEND,2)<>0 or ROUND(S_INCOME,2)<>0) ");
			sql.append("		ORDER BY S_TIME DESC ");
			// The inner rows are grouped by year and month; each summary row carries PID '0',
			// marking it as a header.
			sql.append("	) GS GROUP BY YC, MC ORDER BY S_TIME DESC ");
			sql.append(") ");
			sql.append("UNION ALL ");
			// The second SELECT yields one row per message, with TID '0' and PID set to its year
			// and month, so a caller can put each detail under the header whose TID equals its
			// PID.
			sql.append("SELECT DISTINCT S_ID, '0' TID, ROUND(S_EXPEND, 2) S_EXPEND, ROUND(S_INCOME, 2) S_INCOME, S_SMS, S_TIME, STRFTIME('%Y%m',TEMP_TIME) PID, '0' START_TIME, '0' END_TIME, STRFTIME('%m',TEMP_TIME) MC, S_REMARK, STRFTIME('%Y.%m.%d',TEMP_TIME)FS_TIME FROM ( ");
			sql.append("	SELECT ");
			sql.append("		S_ID, S_SMS, S_TIME, S_EXPEND, S_INCOME, S_REMARK, ");
			sql.append("		datetime('1970-01-01 00:00:00', '+'||(S_TIME/1000/24/60/60.0)||' day','localtime') TEMP_TIME ");
			sql.append("	FROM T_US_SMS ");
			sql.append("	WHERE S_UUID = '"+uuid+"' AND (ROUND(S_EXPEND,2)<>0 or ROUND(S_INCOME,2)<>0) ORDER BY S_TIME DESC ");
			sql.append(") ");
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				BillDataBean bdb = new BillDataBean();
				// Both SELECTs produce the same 12 columns in the same order, which the
				// index-based mapping below relies on.
				bdb.setId(cursor.getString(0));
				bdb.setTid(cursor.getString(1));
				bdb.setExpend(cursor.getDouble(2));
				bdb.setIncome(cursor.getDouble(3));
				bdb.setSms(cursor.getString(4));
				bdb.setTime(cursor.getString(5));
				bdb.setPid(cursor.getString(6));
				bdb.setStarttime(cursor.getString(7));
				bdb.setEndtime(cursor.getString(8));
				bdb.setMonth(cursor.getString(9));
				bdb.setRemark(cursor.getString(10));
				bdb.setFs_time(cursor.getString(11));
				cardList.add(bdb);
			}
		}finally {
			close(cursor, db);
		}
		return cardList;
	}
	
	/**
	 * 查询信用卡账单列表
	 * @return
	 */
	public ArrayList<BillDataBean> queryBillXYKData(String uuid, String billday, String day){
		ArrayList<BillDataBean> cardList = new ArrayList<BillDataBean>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("	SELECT * FROM (	 ");
			// billday is dereferenced here, so it must not be null. When today's day equals the
			// bill day, stored bills from T_US_BANKBILL become headers, and messages linked by
			// S_BILL_ID become their details.
			if(StringUtils.isNotEmpty(day) && billday.equals(day)){//当账单日正好等于当天需要处理特殊情况才能关联起来，方便统计
				sql.append("	SELECT * FROM (	 ");
				sql.append("	    SELECT 	 ");
				// A bill row becomes a header: expend is ALLREPAY, TID is the bill month minus
				// one, and the period runs from one month before the bill date plus a day to the
				// bill date. A bill on day 15 of month 07 gives 06.16 to 07.15 with TID in month
				// 06.
				sql.append("	       0 S_ID, STRFTIME('%Y%m',datetime(B.BILL_DATE, '-1 month')) TID,B.ALLREPAY S_EXPEND, B.CURRENT_INCOME S_INCOME, '' S_SMS,1 S_LS_TYPE,0 PID, ");
				sql.append("	       STRFTIME('%Y.%m.%d',datetime(datetime(B.BILL_DATE, '-1 month'), '+1 day')) START_TIME,STRFTIME('%Y.%m.%d',B.BILL_DATE) END_TIME, ");
				sql.append("	       STRFTIME('%m',B.BILL_DATE) MC,''REMARK, 0 TNOW_TIME, 0 S_TIME,B.ID S_BILL_ID  ");
				sql.append("	    FROM( ");
				sql.append("	       SELECT ");
				sql.append("	          ID, CARD_4NO,DATETIME('1970-01-01 00:00:00', '+'||(BILL_DATE/1000/24/60/60.0)||' day','localtime') BILL_DATE,CURRENT_INCOME,CURRENT_OUTLAY,ALLREPAY,BANK_CARD_ID,BANK_ID,TOTLALSUM ");
				sql.append("	       FROM  ");
				sql.append("	          T_US_BANKBILL B ");
				sql.append("	       WHERE ");
				sql.append("	          B.BANK_CARD_ID = '"+uuid+"' ");
				sql.append("	    )B ");
				
				sql.append("	    UNION ALL ");
				
				sql.append("	    SELECT ");
				sql.append("	      S.S_ID, 0 TID,S.S_EXPEND,S.S_INCOME,S.S_SMS,S.S_LS_TYPE S_LS_TYPE,STRFTIME('%Y%m',datetime(B.BILL_DATE, '-1 month')) PID, 0 START_TIME, 0 END_TIME, ");
				sql.append("	      STRFTIME('%m',B.BILL_DATE) MC, S.S_REMARK,STRFTIME('%Y%m%d', DATETIME('1970-01-01 00:00:00', '+'||(S.S_TIME/1000/24/60/60.0)||' day','localtime')) TNOW_TIME,S.S_TIME,S.S_BILL_ID	 ");
				sql.append("	    FROM  ");
				sql.append("	       T_US_SMS S, ");
				sql.append("	       ( ");
				sql.append("	           SELECT ");
				sql.append("	              ID, CARD_4NO,DATETIME('1970-01-01 00:00:00', '+'||(BB.BILL_DATE/1000/24/60/60.0)||' day','localtime') BILL_DATE,CURRENT_INCOME,CURRENT_OUTLAY,BANK_CARD_ID,BANK_ID,TOTLALSUM ");
				sql.append("	           FROM ");
				sql.append("	              T_US_BANKBILL BB ");
				sql.append("	           WHERE ");
				sql.append("	              BB.BANK_CARD_ID = '"+uuid+"' ");
				sql.append("	       )B ");
				sql.append("	    WHERE ");
				sql.append("	        S.S_UUID='"+uuid+"' ");
				sql.append("	        AND (ROUND(S.S_EXPEND,2)<>0 or ROUND(S.S_INCOME,2)<>0) ");
				// Only messages already linked to one of this card's bills are listed here, each
				// under PID equal to its bill's TID.
				sql.append("	        AND S.S_BILL_ID = B.ID ");
				sql.append("	        AND S.S_BILL_ID IS NOT NULL	 ");
				sql.append("	    ORDER BY S.S_TIME DESC ");
				sql.append("	) ");
				sql.append("	UNION ALL ");
			}
			sql.append("	SELECT ");
			sql.append("	    S_ID,TID,S_EXPEND,S_INCOME,S_SMS,S_LS_TYPE,PID,START_TIME,END_TIME, ");
			sql.append("	    STRFTIME('%m',replace(END_TIME,'.','-'))MC,'' S_REMARK,'0'TNOW_TIME,'0' S_TIME,0 S_BILL_ID ");
			sql.append("	FROM (  ");
			sql.append("	    SELECT   ");
			sql.append("	        S_ID,TID,ROUND(SUM(S_EXPEND), 2) S_EXPEND, ");
			sql.append("	        ROUND(SUM(S_INCOME), 2) S_INCOME,'' S_SMS,'' S_LS_TYPE, ");
			// START_TIME is the cycle month's bill day plus one day, and END_TIME is the next
			// month's bill day, so TID in month 06 with billday "15" spans 06.16 to 07.15.
			sql.append("	        '0' PID,STRFTIME('%Y.%m.%d',datetime(replace(START_TIME, '.','-'),'+1 day'))START_TIME, ");
			sql.append("	        STRFTIME('%Y.%m',datetime(substr(TID, 1, 4)||'-'||substr(TID, 5, 7)||'-01', '+1 month'))||'."+billday+"' END_TIME,'' S_REMARK,'0'TNOW_TIME,S_UUID ");
			sql.append("	    FROM ( ");
			sql.append("	        SELECT ");
			sql.append("	            DISTINCT S_ID, '0' PID, S_EXPEND, S_INCOME, S_SMS, '' S_LS_TYPE, ");
			// A message dated on or after the bill day of its month belongs to that month's cycle;
			// earlier ones go to the previous month. With billday "15", day 20 of month 06 gives
			// TID in month 06 and day 10 gives month 05. The comparison is on text, so billday
			// must have two digits, such as "05".
			sql.append("	            CASE WHEN TNOW_TIME>= TSTART_TIME THEN STRFTIME('%Y%m',TEMP_TIME) ELSE STRFTIME('%Y%m',datetime(TEMP_TIME, '-1 month')) END TID, ");
			sql.append("	            CASE WHEN TNOW_TIME>= TSTART_TIME THEN STRFTIME('%Y.%m',TEMP_TIME) ELSE STRFTIME('%Y.%m',datetime(TEMP_TIME, '-1 month')) END||'."+billday+"' START_TIME, ");
			sql.append("	            CASE WHEN TNOW_TIME>= TSTART_TIME THEN STRFTIME('%m',TEMP_TIME) ELSE STRFTIME('%m',datetime(TEMP_TIME, '-1 month')) END MC, ");
			sql.append("	            S_REMARK,TNOW_TIME,S_UUID ");
			sql.append("	        FROM ( ");
			sql.append("	            SELECT ");
			sql.append("	              DISTINCT S_ID, '0' TID, ROUND(S_EXPEND, 2) S_EXPEND, ROUND(S_INCOME, 2) S_INCOME, S_SMS, ");
			sql.append("	              '' S_LS_TYPE, S_TIME,STRFTIME('%Y%m%d',TEMP_TIME) TNOW_TIME,STRFTIME('%Y%m',TEMP_TIME)||'"+billday+"' TSTART_TIME, TEMP_TIME,S_REMARK ,S_UUID ");
			sql.append("	            FROM ( ");
			sql.append("	              SELECT ");
			sql.append("	                  S_ID,S_SMS,S_LS_TYPE,S_TIME,S_EXPEND,S_INCOME,datetime('1970-01-01 00:00:00', '+'||(S_TIME/1000/24/60/60.0)||' day','localtime') TEMP_TIME, S_REMARK,S_UUID ");
			sql.append("	              FROM ");
			sql.append("	                  T_US_SMS TS ");
			sql.append("	              WHERE ");
			sql.append("	                s_uuid='"+uuid+"' ");
			sql.append("	                AND (ROUND(S_EXPEND,2)<>0 or ROUND(S_INCOME,2)<>0) ");
			// In the bill-day case, messages already linked to a bill are left out here so that
			// they are not counted twice.
			if(StringUtils.isNotEmpty(day) && billday.equals(day)){
				sql.append("	                AND S_BILL_ID IS NULL ");
			}
			sql.append("	              ORDER BY S_TIME DESC	");
			sql.append("	            ) 	");
			sql.append("	        )	");
			sql.append("	    ) GROUP BY TID ORDER BY TID DESC	");
			sql.append("	)	");
			// Compares the year and month of each summary's END_TIME with the months of the stored
			// bills for the card.
			if(StringUtils.isNotEmpty(day) && billday.equals(day)){
				// 排除已有账单的月份
				sql.append("	WHERE STRFTIME('%Y%m',replace(END_TIME, '.','-')) not in (select DISTINCT STRFTIME('%Y%m',datetime('1970-01-01 00:00:00','+'||(BILL_DATE/1000/24/60/60.0)||' day','localtime')) from t_us_bankbill where bank_card_id = S_UUID) 	");
			}
			sql.append("	UNION ALL 	");
			sql.append("	SELECT  	");
			sql.append("	    DISTINCT S_ID, TID, S_EXPEND, S_INCOME, S_SMS,S_LS_TYPE,	");
			// PID uses the same cycle rule as TID above, so each message sits under the summary of
			// its own billing cycle.
			sql.append("	    CASE WHEN TNOW_TIME>= TSTART_TIME THEN STRFTIME('%Y%m',TEMP_TIME) ELSE STRFTIME('%Y%m',datetime(TEMP_TIME, '-1 month')) END PID,	");
			sql.append("	    '0'START_TIME, '0'END_TIME,MC,S_REMARK,TNOW_TIME,S_TIME,0 S_BILL_ID 	");
			sql.append("	FROM (  	");
			sql.append("	    SELECT  	");
			sql.append("	        DISTINCT S_ID,'0' TID,ROUND(S_EXPEND, 2) S_EXPEND,ROUND(S_INCOME, 2) S_INCOME,S_SMS,S_LS_TYPE,S_TIME,	");
			sql.append("	        '' PID,STRFTIME('%Y%m%d',TEMP_TIME) TNOW_TIME,STRFTIME('%Y%m',TEMP_TIME)||'"+billday+"' TSTART_TIME,	");
			sql.append("	        STRFTIME('%Y%m',datetime(TEMP_TIME, '+1 month'))||'"+billday+"' TEND_TIME,STRFTIME('%m', TEMP_TIME) MC,TEMP_TIME,S_REMARK,S_TIME,S_UUID  	");
			sql.append("	    FROM (  	");
			sql.append("	        SELECT  	");
			sql.append("	            S_ID,S_SMS,S_LS_TYPE,S_TIME,S_EXPEND,S_INCOME,	");
			sql.append("	            datetime('1970-01-01 00:00:00','+'||(S_TIME/1000/24/60/60.0)||' day','localtime') TEMP_TIME, S_REMARK,S_UUID 	");
			sql.append("	        FROM 	");
			sql.append("	            T_US_SMS  	");
			sql.append("	        WHERE 	");
			sql.append("	            S_UUID='"+uuid+"'  	");
			sql.append("	            AND (ROUND(S_EXPEND,2)<>0 or ROUND(S_INCOME,2)<>0)	");
			if(StringUtils.isNotEmpty(day) && billday.equals(day)){
				sql.append("	            AND S_BILL_ID IS NULL	");
			}
			sql.append("	        ORDER BY S_TIME DESC	");
			sql.append("	    )	");
			sql.append("	)	");
			// Every branch of the UNION ALL must keep the same 14 columns in the same order,
			// because the mapping below reads them by index.
			sql.append("	)ORDER BY TID DESC;	");
			
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				int i = 0;
				BillDataBean bdb = new BillDataBean();
				bdb.setId(cursor.getString(i++));
				bdb.setTid(cursor.getString(i++));
				bdb.setExpend(cursor.getDouble(i++));
				bdb.setIncome(cursor.getDouble(i++));
				bdb.setSms(cursor.getString(i++));
				bdb.setLs_type(cursor.getInt(i++));
				bdb.setPid(cursor.getString(i++));
				bdb.setStarttime(cursor.getString(i++));
				bdb.setEndtime(cursor.getString(i++));
				bdb.setMonth(cursor.getString(i++));
				bdb.setRemark(cursor.getString(i++));
				// Message rows carry TNOW_TIME as YYYYMMDD and are turned into YYYY.MM.DD; header
				// rows carry '0' or 0 and pass through unchanged.
				String fsTime = cursor.getString(i++);
				StringBuffer sb = new StringBuffer();
				if(fsTime.length() == 8){
					sb.append(fsTime.substring(0, 4)).append(".").append(fsTime.substring(4, 6)).append(".").append(fsTime.substring(6, 8));
					bdb.setFs_time(sb.toString());
				}else{
					bdb.setFs_time(fsTime);
				}
				bdb.setTime(cursor.getString(i++));
				bdb.setS_BILL_ID(cursor.getString(i++));
				cardList.add(bdb);
			}
		}finally {
			close(cursor, db);
		}
		return cardList;
	}
	
	/**
	 * 短信页面去关联
	 * @return
	 */
	public ArrayList<BankSmsWD> querySmsWD(){
		ArrayList<BankSmsWD> smsWD = new ArrayList<BankSmsWD>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("Select ");
			sql.append("	S.S_ID, ");
			sql.append("	B.BANK_ID, ");
			sql.append("	B.BANK_NAME, ");
			sql.append("	B.LOGO, ");
			sql.append("	S.S_SMS, ");
			// WD counts the bank's messages at state 0 or 1, the unread ones, and AL counts all
			// its messages; the result has one row per bank.
			sql.append("	(SELECT COUNT(*) FROM T_US_SMS WHERE S_BANK_ID = S.S_BANK_ID AND (S_STATE=0 or S_STATE=1))WD,");
			sql.append("	(SELECT COUNT(*) FROM T_US_SMS WHERE S_BANK_ID = S.S_BANK_ID)AL ");
			sql.append("FROM ");
			sql.append("	T_US_SMS S JOIN T_KB_BANK B ON(S.S_BANK_ID = B.BANK_ID)");
			sql.append("GROUP BY ");
			sql.append("	S.S_BANK_ID ");
			sql.append("	HAVING MAX(S.S_TIME) ");
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				BankSmsWD wd = new BankSmsWD();
				wd.setBank_id(cursor.getInt(1));
				wd.setBank_name(cursor.getString(2));
				wd.setLogo(cursor.getString(3));
				wd.setSms(cursor.getString(4));
				wd.setWD(cursor.getInt(5));
				wd.setAL(cursor.getInt(6));
				smsWD.add(wd);
			}
		}finally {
			close(cursor, db);
		}
		return smsWD;
	}
	
	public List<BankSms> queryBankSms(){
		// 0 means no bank filter, so every message is returned.
		return queryBankSms(0);
	}
	
	/**
	 * 报表统计使用
	 * 查询所有ｓｍｓ
	 * 时间降序查询(大->小)
	 * @return
	 */
	public List<BankSms> queryBankSms(int bank_id) {
		List<BankSms> bankSms = new ArrayList<BankSms>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	S.S_ID,");
			sql.append("	S.S_NUM,");
			sql.append("	S.S_EXPEND,");
			sql.append("	S.S_INCOME,");
			sql.append("	S.S_AMOUNT,");
			sql.append("	S.S_TRANSFER,");
			sql.append("	S.S_SMS,");
			sql.append("	S.S_BANK_ID,");
			sql.append("	S.S_PHONE,");
			sql.append("	S.S_TIME,");
			sql.append("	S.S_UUID,");
			sql.append("	S.S_REMARK,");
			sql.append("	S.S_STATE,");
			sql.append("	S.S_LS_TYPE,");
			sql.append("	S.S_BILL_ID ");
			sql.append("FROM ");
			sql.append("	T_US_SMS S ");
			// Only a positive bank_id adds a filter; messages are always ordered newest first.
			if(bank_id > 0){
				sql.append("WHERE ");
				sql.append("	S.S_BANK_ID = "+bank_id);
			}
			sql.append("	ORDER BY S.S_TIME DESC");
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				int i = 0;
				BankSms sms = new BankSms();
				sms.setS_id(cursor.getLong(i++));
				sms.setS_num(cursor.getString(i++));
				sms.setS_expend(cursor.getDouble(i++));
				sms.setS_income(cursor.getDouble(i++));
				sms.setS_amount(cursor.getDouble(i++));
				sms.setS_transfer(cursor.getDouble(i++));
				sms.setS_sms(cursor.getString(i++));
				sms.setS_bank_id(cursor.getInt(i++));
				sms.setS_phone(cursor.getString(i++));
				sms.setS_time(cursor.getLong(i++));
				sms.setS_uuid(cursor.getString(i++));
				sms.setS_remark(cursor.getString(i++));
				sms.setS_state(cursor.getInt(i++));
				sms.setS_ls_type(cursor.getInt(i++));
				sms.setS_bill_id(cursor.getString(i++));
				bankSms.add(sms);
			}
		} finally {
			close(cursor, db);
		}
		return bankSms;
	}
	
	/**
	 * 获取账单-->报表统计
	 * @return
	 */
	public List<BankBill> queryBankBills(){
		List<BankBill> bankBills = new ArrayList<BankBill>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	ID,");
			sql.append("	CARD_4NO,");
			sql.append("	BILL_DATE,");
			sql.append("	CURRENT_INCOME,");
			sql.append("	CURRENT_OUTLAY,");
			sql.append("	BANK_CARD_ID,");
			sql.append("	MAILBOX,");
			sql.append("	ALLREPAY,");
			sql.append("	MINREPAY,");
			sql.append("	BANK_ID,");
			sql.append("	TOTLALSUM ");
			sql.append("FROM ");
			sql.append("	T_US_BANKBILL ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			// Returns every bill with no filter or order; BILL_DATE is read as epoch milliseconds.
			while (c.moveToNext()) {
				int i = 0;
				BankBill bankBill = new BankBill();
				bankBill.setId(c.getString(i++));
				bankBill.setCard_4no(c.getString(i++));
				bankBill.setBill_date(c.getLong(i++));
				bankBill.setCurrent_income(c.getDouble(i++));
				bankBill.setCurrent_outlay(c.getDouble(i++));
				bankBill.setBank_card_id(c.getString(i++));
				bankBill.setMailbox(c.getString(i++));
				bankBill.setAllrepay(c.getDouble(i++));
				bankBill.setMinrepay(c.getDouble(i++));
				bankBill.setBank_id(c.getInt(i++));
				bankBill.setTotlalSum(c.getDouble(i++));
				bankBills.add(bankBill);
			}
		}finally {
			close(c, db);
		}
		return bankBills;
	}
	
	/**
	 * 查询时间段内的账单
	 * @param bank_id
	 * @param cardNoLastFour
	 * @param billDate
	 * @return
	 */
	public boolean queryBankBillForCurrentPeriod(int bank_id,
			String cardNoLastFour, String billDate) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getReadableDatabase();
			// billDate must be a year and month string such as YYYYMM; it is compared with the
			// bill date converted to local time in that format. Any match returns true.
			c = db.rawQuery("SELECT ID FROM T_US_BANKBILL WHERE "
					+ "BANK_ID = ? AND CARD_4NO = ? AND " +
							"STRFTIME('%Y%m',datetime('1970-01-01 00:00:00', '+'||(BILL_DATE/1000/24/60/60.0)||' day','localtime')) = ?",
					new String[] {
					String.valueOf(bank_id), cardNoLastFour, billDate });
			if (c.moveToNext()) {
				return true;
			}
		} finally {
			close(c, db);
		}
		return false;
	}
	
	public List<BillEmail> queryBillEmails(){
		List<BillEmail> billEmails = new ArrayList<BillEmail>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	ID,");
			sql.append("	EMAIL,");
			sql.append("	PASSWORD,");
			sql.append("	ALONE_PASSWORD,");
			sql.append("	LAST_IMPORT_TIME ");
			sql.append("FROM ");
			sql.append("	T_US_EMAIL ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			// Reads the mail accounts without the domain configuration; TYPE is not read here.
			while (c.moveToNext()) {
				BillEmail billEmail = new BillEmail();
				billEmail.setId(c.getLong(0));
				billEmail.setEmail(c.getString(1));
				billEmail.setPassword(c.getString(2));
				billEmail.setAlone_password(c.getString(3));
				billEmail.setLast_import_time(c.getLong(4));
				billEmails.add(billEmail);
			}
		}finally {
			close(c, db);
		}
		return billEmails;
	}

	public BillEmail queryBillEmailByAccount(String email) {
		// Returns the first account whose address matches exactly, or null when there is none.
		List<BillEmail> emails = queryBillEmails(email);
		return emails.size() > 0 ? emails.get(0) : null;
	}

	public List<BillEmail> queryBillEmailsAll() {
		// A null filter lists every account that has a known domain.
		return queryBillEmails(null);
	}
	
	/**
	 * 查询邮件列表
	 * @return
	 */
	public List<BillEmail> queryBillEmails(String email){
		List<BillEmail> billEmails = new ArrayList<BillEmail>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	E.ID,");
			sql.append("	E.EMAIL,");
			sql.append("	E.PASSWORD,");
			sql.append("	E.LAST_IMPORT_TIME,");
			sql.append("	EI.EMAIL_DOMAIN,");
			sql.append("	EI.POP,");
			sql.append("	EI.IMAP,");
			sql.append("	EI.SMTP,");
			sql.append("	EI.POP_PORT,");
			sql.append("	EI.IMAP_PORT,");
			sql.append("	EI.PROTOCOL,");
			sql.append("	EI.ISSSL,");
			sql.append("	EI.DEF,");//0(true) 1(false) 
			sql.append("	E.TYPE ");
			sql.append("FROM ");
			sql.append("	T_US_EMAIL E ");
			sql.append("INNER JOIN ");
			sql.append("	T_KB_EMAIL_INFO EI ");
			// An account joins only when its address ends with @ plus a domain in T_KB_EMAIL_INFO,
			// so accounts on unlisted domains are left out. SQLite's LIKE ignores ASCII case here.
			sql.append("ON(E.EMAIL LIKE '%@'||EI.EMAIL_DOMAIN||'') ");
			sql.append("WHERE ");
			sql.append("	1=1 ");
			String[] args = null;
			// A null or empty email lists all accounts; otherwise the address must match exactly.
			if (!TextUtils.isEmpty(email)) {
				sql.append(" AND E.EMAIL = ?");
				args = new String[] { email };
			}
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), args);
			while (c.moveToNext()) {
				BillEmail billEmail = new BillEmail();
				MailDomain md = new MailDomain();
				billEmail.setId(c.getLong(0));
				billEmail.setEmail(c.getString(1));
				billEmail.setPassword(c.getString(2));
				billEmail.setLast_import_time(c.getLong(3));
				//邮箱域名配置
				billEmail.setMailDomain(md);
				md.setEmail_domail(c.getString(4));
				md.setPop(c.getString(5));
				md.setImap(c.getString(6));
				md.setSmtp(c.getString(7));
				md.setPop_port(c.getInt(8));
				md.setImap_port(c.getInt(9));
				md.setProtocol(c.getString(10));
				// ISSSL 1 means SSL is on; any other value turns it off.
				md.setSSL(c.getInt(11) == 1);
				md.setDef(c.getInt(12) == 0);
				billEmail.setType(c.getInt(13));
				billEmails.add(billEmail);
			}
		}finally {
			close(c, db);
		}
		return billEmails;
	}
	
	/**
	 * 通过邮箱获取登陆配置
	 * @param domain
	 * @return
	 */
	public MailDomain queryEmailDomainByMail(String domain){
		MailDomain md = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	EI.EMAIL_DOMAIN, ");
			sql.append("	EI.POP, ");
			sql.append("	EI.IMAP, ");
			sql.append("	EI.SMTP, ");
			sql.append("	EI.POP_PORT, ");
			sql.append("	EI.IMAP_PORT, ");
			sql.append("	EI.PROTOCOL, ");
			sql.append("	EI.ISSSL, ");
			sql.append("	EI.DEF ");
			sql.append("FROM ");
			sql.append("	T_KB_EMAIL_INFO EI ");
			sql.append("WHERE ");
			// domain must be the bare domain, the part after @, matched exactly; returns null when
			// it is not listed.
			sql.append("	EI.EMAIL_DOMAIN = ? ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), new String[]{domain});
			if (c.moveToNext()) {
				md = new MailDomain();
				md.setEmail_domail(c.getString(0));
				md.setPop(c.getString(1));
				md.setImap(c.getString(2));
				md.setSmtp(c.getString(3));
				md.setPop_port(c.getInt(4));
				md.setImap_port(c.getInt(5));
				md.setProtocol(c.getString(6));
				md.setSSL(c.getInt(7) == 1);
				md.setDef(c.getInt(8) == 0);
			}
		}finally {
			close(c, db);
		}
		return md;
	}
	
	/**
	 * 获取上次同步时间
	 * @return
	 */
	public long querySysParamsSyncTime() {
		// querySysParamsByKey never returns null, but its value is null when the key is missing;
		// what parseLong gives then depends on StringUtils.
		return StringUtils.parseLong(querySysParamsByKey("ASYNC_TIME").getSysParamValue());
	}
	
	public SysParam querySysParamsByKey(String key){
		// A SysParam is always returned, empty when no row has the key.
		SysParam sysParam = new SysParam();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	SYS_PARAM_VALUE ");
			sql.append("FROM ");
			sql.append("	T_KB_SYS_PARAMS ");
			sql.append("WHERE ");
			sql.append("	SYS_PARAM_KEY = ? ");
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), new String[]{key});
			if (cursor.moveToNext()) {
				sysParam.setSysParamValue(cursor.getString(0));
			}
		} finally {
			close(cursor, db);
		}
		return sysParam;
	}
	
	/**
	 * 查询全部系统消息
	 * @param msg_type
	 * @return
	 */
	public List<Message> querySystemAll(int msg_type) {
		List<Message> lists = new ArrayList<Message>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	M_TITLE, ");
			sql.append("	M_MSG, ");
			sql.append("	MSG_CONTENT, ");
			sql.append("	M_PIC, ");
			sql.append("	M_CREATE, ");
			sql.append("	M_EXPIRE, ");
			sql.append("	M_STATE, ");
			sql.append("	M_ID, ");
			sql.append("	M_TYPE ");
			sql.append("FROM ");
			sql.append("	T_US_SYSMSG ");
			sql.append("WHERE ");
			// Messages of one type are returned, newest first by the M_CREATE text. M_TYPE is
			// selected but not copied into the Message.
			sql.append("	M_TYPE = " + msg_type);
			sql.append("	ORDER BY M_CREATE DESC ");
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), new String[] {});
			while (cursor.moveToNext()) {
				Message msg = new Message();
				msg.setMsg_title(cursor.getString(0));
				msg.setMsg_generalize(cursor.getString(1));
				msg.setMsg_content(cursor.getString(2));
				msg.setMsg_resource_url(cursor.getString(3));
				msg.setCreate_date(cursor.getString(4));
				msg.setMsg_expire_date(cursor.getString(5));
				msg.setMsg_state(cursor.getInt(6));
				msg.setMsg_id(cursor.getString(7));
				lists.add(msg);
			}
		} finally {
			close(cursor, db);
		}
		return lists;
	}
	
	public AccountCard queryAccount(){
		AccountCard account = new AccountCard();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			// Counts the cards of type 1 and of type 0 separately. XYKSUM adds up expend on type-1
			// cards only, and JJKSUM adds up income on type-0 cards only, both rounded to 2
			// places.
			sql.append("	(SELECT COUNT(*) FROM T_US_CARDMANAGER WHERE C_TYPE = 1) XYKS, ");  //信用卡账户
			sql.append("	(SELECT COUNT(*) FROM T_US_CARDMANAGER WHERE C_TYPE = 0) JJKS, ");  //借记卡账户
			sql.append("	ROUND((SELECT SUM(S_EXPEND) FROM T_US_SMS WHERE S_UUID IN(SELECT C_UUID FROM T_US_CARDMANAGER WHERE C_TYPE = 1)),2) XYKSUM, ");
			sql.append("	ROUND((SELECT SUM(S_INCOME) FROM T_US_SMS WHERE S_UUID IN(SELECT C_UUID FROM T_US_CARDMANAGER WHERE C_TYPE = 0)),2) JJKSUM ");
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), new String[] {});
			// The scalar SELECT always returns one row; a SUM over no messages is NULL.
			if (cursor.moveToNext()) {
				account.setXyks(cursor.getInt(0));
				account.setJjks(cursor.getInt(1));
				account.setXyksum(cursor.getDouble(2));
				account.setJjksum(cursor.getDouble(3));
			}
		} finally {
			close(cursor, db);
		}
		return account;
	}
	
	public MessageCount queryMessageCount(){
		MessageCount count = new MessageCount();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	(SELECT COUNT(*) FROM T_US_SYSMSG WHERE M_STATE = 0 And M_TYPE = 0) UNREAD,");  //未读取
			// READ counts unread messages of both types and feeds setAll_message; READ_ACTIVITY
			// counts read messages of both types. Each M_TITL column is the newest M_MSG of its
			// type.
			sql.append("	(SELECT COUNT(*) FROM T_US_SYSMSG WHERE M_STATE = 0) READ,");
			sql.append("	(SELECT M_MSG FROM T_US_SYSMSG WHERE M_TYPE = 0 ORDER BY M_CREATE DESC LIMIT 0, 1)M_TITL, ");
			sql.append("	(SELECT COUNT(*) FROM T_US_SYSMSG WHERE M_STATE = 0 And M_TYPE = 1) UNREAD_ACTIVITY,");  //未读取
			sql.append("	(SELECT COUNT(*) FROM T_US_SYSMSG WHERE M_STATE = 1) READ_ACTIVITY,");
			sql.append("	(SELECT M_MSG FROM T_US_SYSMSG WHERE M_TYPE = 1 ORDER BY M_CREATE DESC LIMIT 0, 1)M_TITL_ACTIVITY ");//最新
			db = getReadableDatabase();
			cursor = db.rawQuery(sql.toString(), new String[] {});
			while (cursor.moveToNext()) {
				count.setUnread_message(cursor.getInt(0));
				count.setAll_message(cursor.getInt(1));
				count.setNew_title(cursor.getString(2));
				count.setUnread_activity_msg(cursor.getInt(3));
				count.setAll_activity_msg(cursor.getInt(4));
				count.setNew_activity_title(cursor.getString(5));
			}
		} finally {
			close(cursor, db);
		}
		return count;
	}
	
	/**
	 * 得到支持Email解析列表
	 * @return MailDomain
	 */
	public List<MailDomain> querySupportEmailParse() {
		List<MailDomain> mds = new ArrayList<MailDomain>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	EMAIL_DOMAIN,");
			sql.append("	EMAIL_NAME ");
			sql.append("FROM ");
			sql.append("    T_KB_EMAIL_INFO ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), new String[]{});
			// One entry per supported domain with its display name.
			while (c.moveToNext()) {
				MailDomain md = new MailDomain();
				md.setEmail_domail(c.getString(0));
				md.setEmail_name(c.getString(1));
				mds.add(md);
			}
		}finally {
			close(c, db);
		}
		return mds;
	}
	
	/**
	 * 得到全部的邮箱解析列表
	 * @return
	 */
	public List<String> queryAllEmailParse(){
		List<String> mds = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("	EMAIL_DOMAIN ");
			sql.append("FROM ");
			sql.append("    T_KB_EMAIL_INFO ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), new String[]{});
			while (c.moveToNext()) {
				// Each domain gets an @ prefix, so domain D becomes @D, ready for an ends-with
				// check on an address.
				mds.add("@" + c.getString(0));
			}
		}finally {
			close(c, db);
		}
		return mds;
	}
	
	/**
	 * 查询出mail对应的email客户服务
	 * @param bankNames
	 * @param isp
	 * @return
	 */
	public HashMap<String, List<BankServer>> queryDredgeParseMail(String[] bankNames, int isp) {
		HashMap<String, List<BankServer>> maps = new HashMap<String, List<BankServer>>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			// One query per bank name; every name gets a map entry, and banks without matching
			// services map to an empty list.
			for (int i = 0; i < bankNames.length; i++) {
				List<BankServer> bankInfos = new ArrayList<BankServer>();
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT ");
				sql.append("	E.SERVER_ID,");
				sql.append("	E.BANK_NAME,");
				sql.append("	E.IS_TEL,");
				sql.append("	B.LOGO ");
				sql.append("FROM ");
				sql.append("    T_KB_BANK_SERVER E LEFT JOIN T_KB_BANK B ON(E.BANK_ID=B.BANK_ID) ");
				sql.append("    WHERE E.BANK_NAME = ? ");
				sql.append("    and (E.ISP = '" + isp + "' or E.ISP = 0) ");
				// Only service types 25 and 9 for card type 1 are read, on this provider or on all
				// providers, ordered by SERVER_ORDER.
				sql.append("    and (E.SERVER_TYPE_ID = 25 or E.SERVER_TYPE_ID = 9) ");
				sql.append("    and E.CARDTYPE = 1 order by SERVER_ORDER ");
				db = getReadableDatabase();
				c = db.rawQuery(sql.toString(), new String[]{String.valueOf(bankNames[i])});
				while (c.moveToNext()) {
					BankServer bs = new BankServer();
					bs.setServer_id(c.getInt(0));
					bs.setBank_name(c.getString(1));
					bs.setIs_tel(c.getInt(2));
					bs.setLogo(c.getString(3));
					bankInfos.add(bs);
				}
				maps.put(bankNames[i], bankInfos);
			}
		}finally {
			close(c, db);
		}
		return maps;
	}
	
	/**
	 * 查询当前卡是否存在邮件账单
	 * @param uuid
	 * @return
	 */
	public boolean queryCardIsMailBill(String uuid){
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT BANK_CARD_ID ");
			sql.append(" FROM ");
			sql.append(" T_US_BANKBILL ");
			// Returns true as soon as one bill is linked to the card uuid.
			sql.append(" WHERE BANK_CARD_ID = '" + uuid + "'");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			if (c.moveToNext()) {
				return true;
			}
		}finally {
			close(c, db);
		}
		return false;
	}
	
	/**
	 * 查询关联
	 * @return
	 */
	public List<HashMap<String, Object>> queryBilldayAndRepay(){
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ( ");
		sql.append("SELECT ");
		sql.append("	C.C_UUID, ");
		// Keeps the last four digits: for a 16-digit number, SUBSTR starts at position 13. Numbers
		// of four digits or fewer are kept whole.
		sql.append("	(CASE WHEN LENGTH(C.C_NUM)>4 THEN SUBSTR(C.C_NUM,LENGTH(C.C_NUM)-3,LENGTH(C.C_NUM))ELSE C.C_NUM END)C_NUM, ");
		sql.append("	C.C_BANK_ID, ");
		sql.append("	B.BANK_NAME, ");
		sql.append("	B.SIMPLE_NAME, ");
		sql.append("	C.C_BILLDAY, ");
		sql.append("	C.C_REPAY_NOTIFY, ");
		sql.append("	0 PUSHDATE1, ");
		sql.append("	STRFTIME('%Y%m','now') PUSHDATE, ");
		sql.append("	C.C_BILLDAY_MAIL, ");
		sql.append("	STRFTIME('%m','now') BILLMONGTH, ");
		sql.append("	0 REPAYDATE, ");
		sql.append("	0 TYPE ");
		sql.append("FROM ");
		sql.append("	T_US_CARDMANAGER C JOIN T_KB_BANK B ON(C.C_BANK_ID=B.BANK_ID) ");
		sql.append("WHERE ");
		sql.append("	C.C_BILLDAY > 0 ");
		// TYPE 0 rows are bill-day reminders: a card with C_BILLDAY 10 is chosen when the day of
		// the month is 12. 'now' without a localtime modifier is UTC in SQLite.
		sql.append("AND	C.C_BILLDAY + 2 = CAST(STRFTIME('%d','now') AS INT) ");
		sql.append("UNION ALL ");
		sql.append("SELECT ");
		// DD supplies the same first 10 columns as the first SELECT, and three more follow, so
		// both halves line up to 13 columns.
		sql.append("	DD.*, ");
		sql.append("	0 BILLMONGTH, ");
		sql.append("	STRFTIME('%m月%d日',DATETIME(DD.PUSHDATE1))REPAYDATE, ");
		sql.append("	1 TYPE ");
		sql.append("FROM ( ");
		sql.append("	SELECT ");
		sql.append("		C.C_UUID, ");
		sql.append("		(CASE WHEN LENGTH(C.C_NUM)>4 THEN SUBSTR(C.C_NUM,LENGTH(C.C_NUM)-3,LENGTH(C.C_NUM))ELSE C.C_NUM END)C_NUM, ");
		sql.append("		C.C_BANK_ID, ");
		sql.append("		B.BANK_NAME, ");
		sql.append("		B.SIMPLE_NAME, ");
		sql.append("		C.C_BILLDAY, ");
		sql.append("		C.C_REPAY_NOTIFY, ");
		// With the after-bill-day repay type, the date starts from this month's bill day, and
		// DATETIME applies '+' followed by C_REPAY as a modifier. Otherwise C_REPAY is taken as
		// this month's day, padded to two digits, so 5 becomes 05.
		sql.append("		CASE WHEN C.C_REPAYTYPE = '账单日后固定天数' ");
		sql.append("		THEN ");
		sql.append("			DATETIME(STRFTIME('%Y-%m-','now')||(CASE WHEN CAST(C.C_BILLDAY AS INT)<10 THEN '0'||C.C_BILLDAY ELSE C.C_BILLDAY END),'+'||C.C_REPAY) ");
		sql.append("		ELSE ");
		sql.append("			STRFTIME('%Y-%m-','now')||(CASE WHEN CAST(C.C_REPAY AS INT)<10 THEN '0'||C.C_REPAY ELSE C.C_REPAY END) ");
		sql.append("		END ");
		sql.append("			PUSHDATE1, ");
		sql.append("		STRFTIME('%Y%m','now')PUSHDATE, ");
		sql.append("		C.C_BILLDAY_MAIL ");
		sql.append("	FROM ");
		sql.append("		T_US_CARDMANAGER C JOIN T_KB_BANK B ON(C.C_BANK_ID=B.BANK_ID) ");
		sql.append("	)DD ");
		sql.append("	WHERE ");
		sql.append("		DD.C_REPAY_NOTIFY > 0 ");
		sql.append("	AND ");
		// TYPE 1 rows are repay reminders, chosen when the repay date minus C_REPAY_NOTIFY days is
		// today: repay day 20 with notify 3 fires on day 17.
		sql.append("		STRFTIME('%Y-%m-%d',DATETIME(DD.PUSHDATE1,'-'||DD.C_REPAY_NOTIFY||' DAY')) = STRFTIME('%Y-%m-%d','now') ");
		sql.append("	) ");
		// Goes through query, so each row comes back as a map of strings keyed by the first
		// SELECT's column names.
		return query(sql.toString());
	}
	
	/**
	 * 查询是否存在邮箱记录
	 * @return
	 */
	public boolean queryUsEmail(){
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * ");
			sql.append("FROM ");
			sql.append("	T_US_EMAIL ");
			db = getReadableDatabase();
			c = db.rawQuery(sql.toString(), null);
			// Returns true if any mail account row exists.
			if (c.moveToNext()) {
				return true;
			}
		}finally {
			close(c, db);
		}
		return false;
	}
}
