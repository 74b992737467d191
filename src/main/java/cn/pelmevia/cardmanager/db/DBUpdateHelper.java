/*
 * Migrates user data from the app's existing SQLite file into a fresh copy of a bundled database,
 * then moves the new file into the old file's name. onUpgrade drives the whole path: it copies the
 * raw resource, creates the tables, reads five tables from the old file through select, writes
 * each row through insert, and then replaces the file. select turns every row into a map from
 * column name to value, and initContentValues feeds those maps back into ContentValues, so old and
 * new tables are matched purely by column name.
 */
package cn.pelmevia.cardmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.utils.FileUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 描述:数据库更新类
 */
public final class DBUpdateHelper {
	
	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private DBUpdateHelper() { }
	
	public static void onUpgrade(Context context) {
		int oldVersion = Ka360Config.shareIntCardManager(context, "DB_VERSION", 0);
		int newVersion = 9;
		L.D("oldVersion:" + oldVersion + " newVersion:" + newVersion);
		
	    // Nothing happens when no version was stored (0, the default read above) or when the
	    // stored version already reaches 9. For example, a stored 8 migrates and a stored 9
	    // returns.
	    if (oldVersion == 0 || oldVersion >= newVersion) return;
		
	    // 2.首先复制一份数据库
	    SQLiteDatabase newDb = null;
	    File oldDbFile;
	    String newName = "ka360_app_new.db";
	    // Any exception in this block is only printed, so a failed migration leaves the old file
	    // in use and the caller is not told.
	    try {
	    	// 复制数据库到应用数据库文件夹下  
	        File newDbFile = context.getDatabasePath(newName);
	    	// The new database starts as a copy of the bundled raw resource, placed in the app's
	    	// database folder.
	    	InputStream is = context.getResources().openRawResource(R.raw.ka360_sound_3_3);
	        FileUtils.copy(is,newDbFile);
	        L.D("新数据库创建成功!" + newDbFile.getPath());
	        
	    	// 打开新复制的数据库
	    	newDb = SQLiteDatabase.openOrCreateDatabase(newDbFile, null);
	    	// 建表
	    	DBHelper.createTable(newDb);
			
	    	// 如果旧的数据文件不存在则放弃更新，新的数据库文件在finally中删除
	    	oldDbFile = context.getDatabasePath("ka360_app.db");
			if (!oldDbFile.exists()) {
				L.D("旧数据库文件不存在!" + oldDbFile.getPath());
				// This early return still runs the finally block, which deletes the copied file
				// because newDb is still open.
				return;
			}

			// 1.首先打开旧数据库，
			SQLiteDatabase oldDb = SQLiteDatabase.openOrCreateDatabase(oldDbFile, null);
			L.D("旧数据库打开成功!" + oldDbFile.getPath());

			// 3.将查询结果插入到新数据库中
			// Batch插入卡片数据
	        ArrayList<HashMap<String, Object>> cards = select(oldDb, "SELECT * FROM T_US_CARDMANAGER");
	        long row = insertBatchCard(newDb, cards);
	        L.D("卡片数据插入成功:" + row);
	        
	        // Batch插入银行短信数据
	        ArrayList<HashMap<String, Object>> sms = select(oldDb, "SELECT * FROM T_US_SMS");
	        row = insertBatchSms(newDb, sms);
	        L.D("银行短信数据插入成功:" + row);
			
			// Batch插入银行月账单账号
			ArrayList<HashMap<String, Object>> bankBills = select(oldDb, "SELECT * FROM T_US_BANKBILL");
			row = insertBatchBankBill(newDb, bankBills);
			L.D("月度账单数据插入成功:" + row);
			
			// Batch插入月账单邮箱账户
			ArrayList<HashMap<String, Object>> billEmails = select(oldDb, "SELECT * FROM T_US_EMAIL");
			row = insertBatchBillEmail(newDb, billEmails);
			L.D("邮箱账户数据插入成功:" + row);
			
			// Batch插入系统消息
			ArrayList<HashMap<String, Object>> SysMsgs = select(oldDb, "SELECT * FROM T_US_SYSMSG");
			row = insertBatchSysMsg(newDb, SysMsgs);
			L.D("系统消息数据插入成功:" + row);
			
			// 关闭数据库
			newDb.close();
			oldDb.close();
			
			// 删除旧数据库
			// The old file is first moved aside and is only removed once the new file has taken
			// its name; if that rename fails, the old file is moved back.
			File backupFile = new File(oldDbFile.getPath() + ".bak");
			if (!oldDbFile.renameTo(backupFile)) {
				throw new IOException("rename failed: " + oldDbFile.getPath());
			}
			// A companion .journal file next to the old name is deleted before the new file takes
			// that name.
			File journal = new File(oldDbFile.getPath() + ".journal");
			journal.delete();
	        
	        // 重命名新数据库
	        if (!newDbFile.renameTo(oldDbFile)) {
	        	// The backup is moved back to the original name before the exception is thrown,
	        	// and the result of this rename is not checked.
	        	backupFile.renameTo(oldDbFile);
	        	throw new IOException("rename failed: " + newDbFile.getPath());
	        }
	        L.D("新数据库重命名成功!");
	        // The backup is deleted only after the new file holds the original name.
	        backupFile.delete();
	        L.D("旧数据库删除成功!");
	        L.D("........数据库更新成功........!");
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } finally {
	    	// Cleanup runs only while newDb is still open, that is, when control left before the
	    	// explicit close. It then deletes the file at newDb.getPath(), the copied
	    	// ka360_app_new.db.
	    	if (null != newDb && newDb.isOpen()) {
	    		newDb.close();
	    		
	    		File newFile = new File(newDb.getPath());
	    		if (newFile.exists()) {
	    			newFile.delete();
	    	    	L.D("新数据库删除成功!");
				}
	    	}
	    }
	    return;
	}
	
	/**
	 * 插入信用卡数据
	 * @param db 
	 * @param datas
	 * @return 插入结果
	 */
	private static long insertBatchCard(SQLiteDatabase db, ArrayList<HashMap<String, Object>> datas) {
		
		return insert("T_US_CARDMANAGER", db, datas);
	}
	
	/**
	 * 插入银行短信数据
	 * @param db 
	 * @param datas
	 * @return 插入结果
	 */
	private static long insertBatchSms(SQLiteDatabase db, ArrayList<HashMap<String, Object>> datas) {
		
		return insert("T_US_SMS", db, datas);
	}
	
	/**
	 * 插入月度账单数据
	 * @param db 
	 * @param datas
	 * @return 插入结果
	 */
	private static long insertBatchBankBill(SQLiteDatabase db, ArrayList<HashMap<String, Object>> datas) {
		
		return insert("T_US_BANKBILL", db, datas);
	}
	
	/**
	 * 插入邮箱账户数据
	 * @param db 
	 * @param datas
	 * @return 插入结果
	 */
	private static long insertBatchBillEmail(SQLiteDatabase db, ArrayList<HashMap<String, Object>> datas) {
		
		return insert("T_US_EMAIL", db, datas);
	}
	
	/**
	 * 插入系统消息数据
	 * @param db 
	 * @param datas
	 * @return 插入结果
	 */
	private static long insertBatchSysMsg(SQLiteDatabase db, ArrayList<HashMap<String, Object>> datas) {
		
		return insert("T_US_SYSMSG", db, datas);
	}

	/**
	 * 批量插入数据
	 * @param table
	 * @param db
	 * @param datas
	 * @return 插入结果
	 */
	private static long insert(String table, SQLiteDatabase db, ArrayList<HashMap<String, Object>> datas) {
		// Returns the sum of the SQLiteDatabase.insert results, each being the new row ID or -1 on
		// error. Rows with IDs 1, 2 and 3 give 6, and an empty list gives 0.
		long rowId = 0;
		for (HashMap<String, Object> data : datas) {
			// Each row gets fresh ContentValues, so no column carries over from the previous row.
			ContentValues values = new ContentValues();
			
			initContentValues(values, data);
			rowId += db.insert(table, null, values);
		}
		return rowId;
	}

	/**
	 * 数据库查询
	 * @param db
	 * @param sql
	 * @return
	 */
	private static ArrayList<HashMap<String, Object>> select(SQLiteDatabase db, String sql) {
		// Runs the query with no bind arguments.
		return select(db, sql, null);
	}
	
	/**
	 * 数据库查询
	 * @param db
	 * @param sql
	 * @param params
	 * @return
	 */
	private static ArrayList<HashMap<String, Object>> select(SQLiteDatabase db, String sql, String[] params) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, params);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				HashMap<String, Object> maps = new HashMap<String, Object>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Every column is read with getString, whatever its stored type, and keyed by
					// its column name.
					maps.put(c.getColumnName(i), StringUtils.nvl(c.getString(i)));
				}
				list.add(maps);
				c.moveToNext();
			}
		} catch (SQLException e) {
			// A SQLException, such as a missing table, is printed, and the rows collected so far
			// are returned.
			e.printStackTrace();
		} finally {
			// The cursor is closed on both the normal path and the exception path.
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return list;
	}
	
	private static void initContentValues (ContentValues values,
			HashMap<String, Object> data) {
		Iterator<String> it = data.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			// Every key becomes a column name in the insert. String.valueOf turns a null map value
			// into the text "null" before nvl receives it.
			values.put(key, StringUtils.nvl(String.valueOf((data.get(key)))));
		}
	}
}
