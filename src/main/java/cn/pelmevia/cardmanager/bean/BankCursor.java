/*
 * Static helpers for reading bank rows from an Android Cursor by column name. Five methods take a
 * cursor and read the current row's value, looking up the column index on each call. The others
 * take no cursor and only return a column-name constant.
 */
package cn.pelmevia.cardmanager.bean;

import android.database.Cursor;

public class BankCursor {
	private static final String _ID = "_id";
	private static final String BANK_ID = "BANK_ID";
	private static final String OI = "OI";
	private static final String BANK_NAME = "BANK_NAME";
	private static final String SIMPLE_NAME = "SIMPLE_NAME";
	private static final String FULL_NAME = "FULL_NAME";
	private static final String SHORT_TEL = "SHORT_TEL";
	private static final String LONG_TEL = "LONG_TEL";
	private static final String MAX_FREE_PERIOD = "MAX_FREE_PERIOD";
	private static final String LOGO = "LOGO";
	private static final String ORDER_INDEX = "ORDER_INDEX";
	private static final String WEB_ADDR = "WEB_ADDR";
	private static final String WAP_ADDR = "WAP_ADDR";
	private static final String APP_ADDR = "APP_ADDR";
	private static final String IS_DELETED = "IS_DELETED";
	private static final String CREATE_TIME = "CREATE_TIME";
	private static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
	
	/**
	 * The cursor must already be positioned on a row; get_id, getBankId and getOi read int values,
	 * while getBankName and getLogo read strings.
	 */
	public static int get_id(Cursor cursor) {	
		// getColumnIndex returns -1 when the cursor lacks the column, so the column must be in the
		// cursor's projection.
		return cursor.getInt(cursor.getColumnIndex(_ID));
	}
	
	public static int getBankId(Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex(BANK_ID));
	}
	
	public static int getOi(Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex(OI));
	}
	
	public static String getBankName(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(BANK_NAME));
	}
	
	/**
	 * Unlike the readers above, this and the other no-argument getters return the column name
	 * itself, not a row value.
	 */
	public static String getSimpleName() {
		return SIMPLE_NAME;
	}

	public static String getFullName() {
		return FULL_NAME;
	}

	public static String getShortTel() {
		return SHORT_TEL;
	}

	public static String getLongTel() {
		return LONG_TEL;
	}

	public static String getMaxFreePeriod() {
		return MAX_FREE_PERIOD;
	}
	
	public static String getLogo(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(LOGO));
	}

	public static String getOrderIndex() {
		return ORDER_INDEX;
	}

	public static String getWebAddr() {
		return WEB_ADDR;
	}

	public static String getWapAddr() {
		return WAP_ADDR;
	}
	
	public static String getAppAddr() {
		return APP_ADDR;
	}
	
	public static String getIsDeleted() {
		return IS_DELETED;
	}
	
	public static String getCreateTime() {
		return CREATE_TIME;
	}
	
	public static String getLastUpdateTime() {
		return LAST_UPDATE_TIME;
	}
	
}
